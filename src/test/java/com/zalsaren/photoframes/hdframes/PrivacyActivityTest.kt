/*
 * Checks the start screen in both of its states, keyed on the boolean privacycheck1 in the
 * preferences named after the package. On first run the consent layout shows with one link, and
 * Start saves the flag, opens home with myvalue set to true and finishes. On later runs the layout
 * is hidden and home opens only after a delay.
 */
package com.zalsaren.photoframes.hdframes

import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyActivityTest {

    @Test
    fun firstStartShowsConsentAndStartOpensHome() {
        val privacy = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, privacy.findViewById<View>(R.id.privacyLayout).visibility)
        val text = privacy.findViewById<TextView>(R.id.myprivacytext).text as Spanned
        // single() also asserts that the text carries exactly one link.
        assertEquals(privacy.getString(R.string.privacy_url), text.getSpans(0, text.length, URLSpan::class.java).single().url)

        privacy.findViewById<View>(R.id.getstart).performClick()
        // Start saves the flag, so the next launch skips the consent layout.
        assertTrue(privacy.getSharedPreferences(privacy.packageName, 0).getBoolean("privacycheck1", false))
        val home = shadowOf(privacy).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra("myvalue", false))
        assertTrue(privacy.isFinishing)
    }

    @Test
    fun laterStartOpensHomeAfterThreeSeconds() {
        val app = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so the flag is stored before the activity reads it.
        app.getSharedPreferences(app.packageName, 0).edit().putBoolean("privacycheck1", true).commit()
        val started = System.currentTimeMillis()
        val privacy = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
        assertEquals(View.GONE, privacy.findViewById<View>(R.id.privacyLayout).visibility)
        assertNull(shadowOf(privacy).peekNextStartedActivity())

        waitUntil { shadowOf(privacy).peekNextStartedActivity() != null }
        // The elapsed time is read from the system clock, so at least three seconds of real time
        // must pass before home is started.
        assertTrue(System.currentTimeMillis() - started >= 3000)
        assertEquals(MainActivity::class.java.name, shadowOf(privacy).nextStartedActivity.component!!.className)
    }
}
