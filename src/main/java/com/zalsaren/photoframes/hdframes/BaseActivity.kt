/*
 * Gives activities that extend it shared banner and interstitial ads, progress dialogs, store
 * links, a cross-promotion dialog and photo capture or pick flows. A subclass calls
 * initAdContainer with a LinearLayout id to load a smart banner, and initInterstitialAd to load an
 * interstitial whose closing dismisses the progress dialog and calls onInterstitialClosed.
 * runAfterDelay shows a progress dialog, then passes its output to onOutputReady. Promotion JSON
 * is fetched through PromoLoader into AdCounterPrefs and read back by showDialog. The lifecycle
 * overrides pause, resume and destroy the banner, and drop the interstitial when ads are disabled.
 */
package com.zalsaren.photoframes.hdframes

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.gson.Gson
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R
import com.zalsaren.photoframes.hdframes.custom.CrossAppsModel
import com.zalsaren.photoframes.hdframes.custom.ResponseModel
import com.zalsaren.photoframes.hdframes.util.AdCounterPrefs
import com.zalsaren.photoframes.hdframes.util.GalleryUtils
import com.zalsaren.photoframes.hdframes.util.PromoLoader
import java.io.File

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {

    companion object {

        private const val DEFAULT_TIMEOUT = 100

        private var TAG = "BaseActivity"

    }

    /**
     * Readable by subclasses but set only here: each initInterstitialAd call replaces it, and
     * onPause or onBackPressed clears it when adsEnabled is false.
     */
    var interstitialAd: InterstitialAd? = null
        private set
    private var progressDialog: ProgressDialog? = null
    private var adView: AdView? = null
    private var adContainer: LinearLayout? = null
    /**
     * Set by initInterstitialAd; when false, a loaded interstitial is reported through
     * onInterstitialLoaded and the ad is dropped on pause and back.
     */
    private var adsEnabled: Boolean = false
    private var delayMillis: Long = 0

    private var crossApps: List<CrossAppsModel>? = null
    var promotionDialog: Dialog? = null
        private set

    /**
     * Needs adContainer to be set first, so it runs through initAdContainer. The container stays
     * hidden until the listener reports a loaded ad, so a failed load leaves no empty banner
     * space.
     */
    private fun setupBannerAd() {
        adContainer!!.visibility = View.GONE
        adView = AdView(getActivity())
        adView!!.setAdSize(AdSize.SMART_BANNER)
        adView!!.setAdUnitId(resources.getString(R.string.admob_ad_banner))
        adView!!.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                adContainer!!.visibility = View.VISIBLE
                super.onAdLoaded()
            }
        })
        adView!!.loadAd(GalleryUtils.buildAdRequest())
        adContainer!!.addView(adView)
    }

    /**
     * Called by runAfterDelay when its delay ends, with the output string passed through
     * unchanged.
     */
    open fun onOutputReady(output: String) {

    }

    open fun onInterstitialLoaded(interstitialAd: InterstitialAd?) {
    }

    open fun onInterstitialClosed() {
        // override this function to perform actions on ad close
    }

    /**
     * Each call builds a new ad object and replaces any earlier one, along with its listener.
     */
    fun initInterstitialAd(showAd: Boolean) {
        adsEnabled = showAd
        interstitialAd = InterstitialAd(this)
        interstitialAd!!.setAdUnitId(resources.getString(R.string.admob_ad_interstitial))
        interstitialAd!!.loadAd(GalleryUtils.buildAdRequest())

        interstitialAd!!.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // The subclass is told the ad is ready only when ads are disabled; with ads
                // enabled the ad waits for showInterstitialAd.
                if (!adsEnabled) {
                    onInterstitialLoaded(interstitialAd)
                }
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
            }

            override fun onAdClosed() {
                super.onAdClosed()
                // The progress dialog is dismissed before the callback, so a spinner shown before
                // the ad does not stay on screen afterwards.
                dismissProgress()
                onInterstitialClosed()
            }
        })
    }

    /**
     * For example, runAfterDelay(1500, "Saving", path) shows "Saving" for 1.5 s, then calls
     * onOutputReady(path). Handler() binds to the calling thread's Looper, so this must be called
     * from a thread that has one, such as the main thread.
     */
    fun runAfterDelay(timeOut: Long, message: String, output: String) {
        showProgress(message)
        delayMillis = timeOut
        Handler().postDelayed({
            dismissProgress()
            onOutputReady(output)
        }, delayMillis)
    }

    protected fun showToast(showMsg: String) {
        Toast.makeText(this, showMsg, Toast.LENGTH_SHORT).show()
    }

    protected fun showProgress(s: String) {
        // The dialog is indeterminate and cannot be cancelled, so only dismissProgress or the
        // interstitial closing removes it.
        progressDialog = ProgressDialog.show(this, "", s, true, false)
    }

    fun initAdContainer(adContainerId: Int) {
        adContainer = findViewById<LinearLayout>(adContainerId)
        setupBannerAd()
    }

    fun openStoreListing(appName: String) {
        try {
            val uri = "market://details?id=$appName"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(uri)
            startActivity(intent)
        } catch (e: Exception) {
            val uri = "https://play.google.com/store/apps/details?id=$appName"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(uri)
            startActivity(intent)
        }
    }

    /**
     * Fetches only when online and when there is no cached JSON or the stored time is at least a
     * day old. For example, with a stored time of 1,000 ms a refresh happens once the current time
     * reaches 1,000 + 86,400,000.
     */
    protected fun loadCrossPromotion(urlString: String) {
        if (PromoLoader.isOnline(this)) {
            val isJsonNull = AdCounterPrefs.getString(this, AdCounterPrefs.promoJsonKey) == null
            // the cached promotion is refreshed once a day
            val isExpired = AdCounterPrefs.getLong(this, AdCounterPrefs.promoTimeKey, 0L) + DateUtils.DAY_IN_MILLIS <= System.currentTimeMillis()
            Log.e(TAG, "loadCrossPromotion: isJsonNull :$isJsonNull")
            Log.e(TAG, "loadCrossPromotion: isItOneWeek :$isExpired")
            if (isJsonNull || isExpired) {
                PromoLoader.load(this, urlString)
            }
        }
    }

    fun getActivity(): Activity {
        return this
    }

    /**
     * Does nothing when no dialog exists or it is already closed; exceptions thrown by dismiss are
     * swallowed.
     */
    protected fun dismissProgress() {
        try {
            progressDialog?.apply {
                if (isShowing) {
                    dismiss()
                }
            }
        } catch (e: Exception) {
        }
    }

    protected fun getStoreUrl(): String {
        return "https://play.google.com/store/apps/details?id=$packageName"
    }

    /**
     * Shows only an ad that has finished loading; otherwise nothing happens and
     * onInterstitialClosed is not called.
     */
    fun showInterstitialAd() {
        try {
            if (interstitialAd != null) {
                if (interstitialAd!!.isLoaded()) {
                    interstitialAd!!.show()
                }
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }

    }

    /**
     * Builds the full-screen promotion dialog from the cached JSON. When the cached app list is
     * null or empty, the stored time is reset to 0 so the next loadCrossPromotion fetches again,
     * and crossApps keeps any earlier value, or gives an empty grid if it was never set. Exit
     * dismisses the dialog and finishes the activity, cancel only dismisses, and rate opens this
     * app's own listing.
     */
    fun showDialog() {
        Log.e(TAG, "showDialog: Called")
        promotionDialog = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) Dialog(this, R.style.AppTheme_NoActionBar)
        else Dialog(this, R.style.AppTheme_NoActionBar)
        promotionDialog?.setContentView(R.layout.dialog_promotion)
        val crossRecycler = promotionDialog?.findViewById(R.id.crossRecycler) as RecyclerView

        val responseModel: ResponseModel? = Gson().fromJson(AdCounterPrefs.getString(this, AdCounterPrefs.promoJsonKey), ResponseModel::class.java)
        Log.e(TAG, "showDialog:crossResponseModel " + responseModel!!)
        if (responseModel.CrossPromotion!!.CrossApps != null) {
            if (responseModel.CrossPromotion!!.CrossApps!!.size != 0) {
                crossApps = responseModel.CrossPromotion!!.CrossApps
            } else {
                AdCounterPrefs.putLong(this, AdCounterPrefs.promoTimeKey, 0L)
            }
        } else {
            AdCounterPrefs.putLong(this, AdCounterPrefs.promoTimeKey, 0L)
        }

        // Three columns; the adapter casts this activity to its click listener.
        crossRecycler.layoutManager = GridLayoutManager(applicationContext, 3)
        crossRecycler.setHasFixedSize(true)
        crossRecycler.itemAnimator = DefaultItemAnimator()
        crossRecycler.adapter = ItemArrayAdapter(R.layout.promo_list_item, crossApps, this)

        val exitButton = promotionDialog?.findViewById(R.id.exitBtn) as Button
        exitButton.setOnClickListener {
            promotionDialog?.dismiss()
            finish()
        }

        val cancelButton = promotionDialog?.findViewById(R.id.cancelBtn) as Button
        cancelButton.setOnClickListener {
            promotionDialog?.dismiss()
        }

        val rateButton = promotionDialog?.findViewById(R.id.rateBtn) as Button
        rateButton.setOnClickListener {
            openStoreListing(packageName)
            promotionDialog?.dismiss()
        }

        promotionDialog?.show()
    }




    /**
     * Each access rebuilds Pictures/<app_name>/image.tmp and creates the album folder if it is
     * missing; a failed mkdirs is only logged. openCamera writes there and resultImagePath returns
     * the same path, so the two must agree.
     */
    private val tempFile: File
        private get() {
            val dir = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                resources.getString(R.string.app_name)
            )
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    Log.e("ActivityHome", "Album directory not created")
                }
            }
            return File(dir, "image.tmp")
        }

    /**
     * The camera writes the full-size photo to tempFile through a FileProvider content URI passed
     * under the "output" extra. The authority string must match the one the FileProvider is
     * registered with, or getUriForFile throws.
     */
    protected fun openCamera() {
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        intent.putExtra(
            "output", FileProvider.getUriForFile(
                this,
                "com.playapps.waterfall.mountain.waterfallphotoframeshd.provider",
                tempFile
            )
        )
        startActivityForResult(intent, MainActivity.captureRequestCode)
    }

    protected fun openGallery() {
        val photoPickerIntent = Intent(
            "android.intent.action.PICK",
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(photoPickerIntent, MainActivity.pickRequestCode)
    }

    /**
     * The photo's path from a camera or gallery result, or null for any other result.
     */
    protected fun resultImagePath(requestCode: Int, resultCode: Int, intent: Intent?): String? {
        // For a gallery pick it reads the "_data" column to get a file path; if the query or read
        // throws, it falls back to the URI's own path.
        if (requestCode == MainActivity.pickRequestCode && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                val imageUri = intent.data
                var filePath: String?
                filePath = try {
                    val cursor =
                        contentResolver.query(imageUri!!, arrayOf("_data"), null, null, null)
                    cursor!!.moveToFirst()
                    val columnIndex = cursor.getColumnIndex(arrayOf("_data")[0])
                    val filePathStorage = cursor.getString(columnIndex)
                    cursor.close()
                    filePathStorage
                } catch (e: Exception) {
                    e.printStackTrace()
                    imageUri!!.path
                }
                return filePath
            }
        }
        // The camera result's intent is not read; the photo is already at tempFile.
        if (requestCode == MainActivity.captureRequestCode && resultCode == Activity.RESULT_OK) {
            return tempFile.absolutePath
        }
        return null
    }

    protected fun openActivity(c: Class<*>) {
        val newIntent = Intent(this, c)
        startActivity(newIntent)
    }




    override fun onBackPressed() {
        super.onBackPressed()
        if (!adsEnabled) {
            interstitialAd = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        adView?.destroy()
        dismissProgress()
        super.onDestroy()
    }

    /**
     * The home (up) button finishes the activity and reports the item as handled; any other item
     * returns false whatever the superclass returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        when (item.itemId) {
            android.R.id.home -> {
                try {
                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return true
            }
        }
        return false
    }

    /**
     * With ads disabled the interstitial is dropped here, so initInterstitialAd must run again
     * before another one can be shown.
     */
    override fun onPause() {
        adView?.pause()
        if (!adsEnabled) {
            interstitialAd = null
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

}
