/*
 * Stand-in for the Google Mobile Ads SDK, with the members the app calls. There is no
 * network: an ad loads at once, just after the caller's current step (BaseActivity sets its
 * listener after it asks for the load), and the listener is called as the SDK would call it. The
 * banner is an empty view; showing an interstitial closes it again, and it must load anew.
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

class AdRequest private constructor(val testDevices: List<String>) {

    class Builder {
        private val testDevices = ArrayList<String>()

        fun addTestDevice(deviceId: String): Builder {
            testDevices.add(deviceId)
            return this
        }

        fun build() = AdRequest(testDevices)
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        /** Here a plain 320x50 dp banner. */
        val SMART_BANNER = AdSize(320, 50)
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}

    open fun onAdClosed() {}

    open fun onAdFailedToLoad(errorCode: Int) {}
}

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

class AdView(context: Context) : View(context) {
    private var adSize = AdSize.SMART_BANNER
    private var adUnitId: String? = null
    private var adListener: AdListener? = null

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
    }

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun setAdListener(adListener: AdListener) {
        this.adListener = adListener
    }

    fun loadAd(request: AdRequest) {
        // The request and unit id are ignored and the load always succeeds, unlike the SDK, which
        // fetches over the network and can fail.
        mainHandler.post { adListener?.onAdLoaded() }
    }

    /** Nothing runs in the background here. */
    fun resume() {}
    fun pause() {}
    fun destroy() {
        adListener = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension((adSize.width * density).toInt(), (adSize.height * density).toInt())
    }
}

class InterstitialAd(context: Context) {
    private var adUnitId: String? = null
    private var adListener: AdListener? = null
    private var loaded = false

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun setAdListener(adListener: AdListener) {
        this.adListener = adListener
    }

    fun loadAd(request: AdRequest) {
        mainHandler.post {
            loaded = true
            adListener?.onAdLoaded()
        }
    }

    /** Whether an ad is loaded and not shown yet. */
    fun isLoaded() = loaded

    /** Shows the loaded ad, which the user then closes. */
    fun show() {
        if (!loaded) return
        loaded = false
        mainHandler.post { adListener?.onAdClosed() }
    }
}
