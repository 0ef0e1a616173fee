/*
 * Runs home against a loopback HTTP server that serves files from stubs/promo and counts requests
 * for promo.json. It then checks the promotion dialog's rows and buttons, the rule that a cached
 * feed is fetched again only after a day, and what a cached feed with no apps does. PromoLoader's
 * background thread is joined before each server starts and after home opens, so no fetch is still
 * running when the assertions run or when the next test binds the port.
 */
package com.zalsaren.photoframes.hdframes

import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R
import com.sun.net.httpserver.HttpServer
import com.zalsaren.photoframes.hdframes.util.AdCounterPrefs
import com.zalsaren.photoframes.hdframes.util.PromoLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/** Home fetches the feed of stubs/promo from the promo_url setting, served here on loopback. */
@RunWith(RobolectricTestRunner::class)
class CrossPromotionTest {

    private val app = RuntimeEnvironment.getApplication()
    private val feedRequests = AtomicInteger()
    private lateinit var server: HttpServer

    @Before
    fun serveFeed() {
        // Joining the previous test's loader first keeps a late fetch from reaching this test's
        // server or changing its prefs.
        PromoLoader.loaderThread?.join()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 8080), 0)
        server.createContext("/") { exchange ->
            val file = File("stubs/promo" + exchange.requestURI.path)
            if (file.name == "promo.json") feedRequests.incrementAndGet()
            val body = file.readBytes()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stopFeed() {
        server.stop(0)
    }

    private fun openHome(): MainActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the fetch that onCreate may have started, so the request count and the cached
        // JSON are final when read.
        PromoLoader.loaderThread?.join()
        return home
    }

    private fun promotedApps(home: MainActivity): RecyclerView {
        assertTrue(home.promotionDialog!!.isShowing)
        idleMain()
        return home.promotionDialog!!.findViewById(R.id.crossRecycler)
    }

    @Test
    fun backOnHomeListsTheFetchedAppsWhoseButtonsOpenListingsExitAndCancel() {
        val home = openHome()
        // With nothing cached, opening home makes exactly one feed request.
        assertEquals(1, feedRequests.get())

        home.onBackPressed()
        val apps = promotedApps(home)
        assertEquals(2, apps.adapter!!.itemCount)
        val first = apps.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Frame Maker", first.findViewById<TextView>(R.id.promo_label).text.toString())
        first.performClick()
        // A row click opens the store listing for that row's package.
        assertEquals(Uri.parse("market://details?id=com.example.framemaker"), shadowOf(home).nextStartedActivity.data)

        home.promotionDialog!!.findViewById<View>(R.id.rateBtn).performClick()
        // The rate button opens the listing for this app's own package and closes the dialog.
        assertEquals(Uri.parse("market://details?id=" + home.packageName), shadowOf(home).nextStartedActivity.data)
        assertFalse(home.promotionDialog!!.isShowing)

        home.onBackPressed()
        home.promotionDialog!!.findViewById<View>(R.id.cancelBtn).performClick()
        assertFalse(home.promotionDialog!!.isShowing)
        // Cancel closes the dialog but leaves home running; only exit finishes it.
        assertFalse(home.isFinishing)

        home.onBackPressed()
        home.promotionDialog!!.findViewById<View>(R.id.exitBtn).performClick()
        assertTrue(home.isFinishing)
    }

    @Test
    fun promotionIsFetchedAtMostOnceADay() {
        AdCounterPrefs.saveString(app, AdCounterPrefs.promoJsonKey, "{}")
        // This time is 400 000 ms short of a full day (86 400 000 ms), so the cache counts as
        // fresh and nothing is requested. At a full day, on the next step, one request is made.
        AdCounterPrefs.putLong(app, AdCounterPrefs.promoTimeKey, System.currentTimeMillis() - 86_000_000L)
        openHome()
        assertEquals(0, feedRequests.get())

        AdCounterPrefs.putLong(app, AdCounterPrefs.promoTimeKey, System.currentTimeMillis() - 86_400_000L)
        openHome()
        assertEquals(1, feedRequests.get())
        // The fetched feed replaces the "{}" placeholder cache.
        assertTrue(AdCounterPrefs.getString(app, AdCounterPrefs.promoJsonKey)!!.contains("CrossApps"))
    }

    @Test
    fun anEmptyOrMissingAppListResetsTheFetchTime() {
        // Two kinds of cached feed, an empty app array and no array at all, must each produce an
        // empty dialog list.
        for (json in listOf("""{"CrossPromotion":{"CrossApps":[]}}""", """{"CrossPromotion":{}}""")) {
            AdCounterPrefs.saveString(app, AdCounterPrefs.promoJsonKey, json)
            AdCounterPrefs.putLong(app, AdCounterPrefs.promoTimeKey, System.currentTimeMillis())
            val home = openHome()
            home.onBackPressed()
            assertEquals(0, promotedApps(home).adapter!!.itemCount)
            // A stored time of 0 is far older than a day, so the next open fetches again.
            assertEquals(0L, AdCounterPrefs.getLong(app, AdCounterPrefs.promoTimeKey, -1L))
        }
        // No request happens in either pass because the saved time was current when home opened.
        assertEquals(0, feedRequests.get())
    }
}
