/*
 * Exercises SavingActivity's Save, Share and Wallpaper buttons, its error toast and its ads.
 * Before each test a 60x80 green bitmap is placed in GalleryUtils.frameBitmap as the picture to
 * save. NATIVE graphics mode makes bitmaps really encode and decode, so widths read back from
 * files are meaningful. Save is checked on disk and in the media scanner's paths, Share through
 * the chooser intent and its FileProvider uri, and Wallpaper through WallpaperShadow, which keeps
 * the bitmap passed to setBitmap. The ad test depends on the ad classes posting onAdLoaded and
 * onAdClosed to the main looper.
 */
package com.zalsaren.photoframes.hdframes

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import com.google.android.gms.ads.AdView
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R
import com.zalsaren.photoframes.hdframes.util.GalleryUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SavingActivityTest {

    @Before
    fun framedPicture() {
        // A width of 60 is later read back from files and uris to prove they hold this picture.
        val picture = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.GREEN)
        GalleryUtils.frameBitmap = picture
    }

    @Test
    fun savesSharesAndSetsTheWallpaper() {
        // Clears FileProvider's static root cache so that the share uri resolves against this
        // test's storage.
        forgetFileProviderRoots()
        val saving = Robolectric.buildActivity(SavingActivity::class.java).setup().get()

        saving.findViewById<View>(R.id.btnSave).performClick()
        // Exactly one file must appear in the album folder after one Save.
        val saved = albumDir().listFiles()!!.single()
        // The saved name must be all digits followed by .jpg.
        assertTrue(saved.name.matches(Regex("\\d+\\.jpg")))
        assertEquals(60, BitmapFactory.decodeFile(saved.path).width)
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.path))
        // The toast is delayed: none is shown after 2900 ms, yet one is present by 3000 ms, so it
        // is due in the last 100 ms of that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertEquals(null, ShadowToast.getLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("Final Image Saved in  Photo Frames", ShadowToast.getTextOfLatestToast())

        saving.findViewById<View>(R.id.btnShare).performClick()
        val chooser = shadowOf(saving).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/jpeg", send.type)
        assertEquals("https://play.google.com/store/apps/details?id=" + saving.packageName, send.getStringExtra(Intent.EXTRA_TEXT))
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.playapps.waterfall.mountain.waterfallphotoframeshd.provider", stream.authority)
        // Reading the uri back through the content resolver proves the provider serves the same
        // 60-pixel-wide picture.
        assertEquals(60, BitmapFactory.decodeStream(saving.contentResolver.openInputStream(stream)).width)

        saving.findViewById<View>(R.id.btnWall).performClick()
        // Wallpaper asks for confirmation first, and only the positive button goes on to set it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val display = saving.windowManager.defaultDisplay
        // Running the posted work lets setBitmap be called before the result is read.
        idleMain()
        val wallpaper = WallpaperShadow.wallpaper!!
        // The 60x80 picture reaches the wallpaper scaled to the display's full width and height.
        assertEquals(display.width, wallpaper.width)
        assertEquals(display.height, wallpaper.height)
        // The success toast is also delayed and is checked after 3 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("Mobile Wallpaper Changed Successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun saveThatCannotBeWrittenSaysSo() {
        // A file where the album folder belongs leaves the image nowhere to go.
        albumDir().parentFile!!.mkdirs()
        albumDir().writeText("")
        val saving = Robolectric.buildActivity(SavingActivity::class.java).setup().get()
        saving.findViewById<View>(R.id.btnSave).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The failure surfaces only as this toast, after the same 3 s wait as a successful save.
        assertEquals("Unable to save Image,Try Again...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bannerShowsOnceLoadedAndBackShowsTheInterstitialWhoseCloseDismissesTheProgress() {
        val saving = Robolectric.buildActivity(SavingActivity::class.java).setup().get()
        val banner = saving.findViewById<LinearLayout>(R.id.rootViewGroup)
        // These checks directly after setup need the posted onAdLoaded callbacks of both ads to
        // have run already.
        assertEquals(View.VISIBLE, banner.visibility)
        assertTrue(banner.getChildAt(0) is AdView)
        assertTrue(saving.interstitialAd!!.isLoaded())

        saving.findViewById<View>(R.id.btnSave).performClick()
        // Save shows a ProgressDialog, which is still open when Back is pressed.
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(progress.isShowing)
        saving.onBackPressed()
        // Back calls show(), which clears loaded at once and posts onAdClosed.
        assertFalse(saving.interstitialAd!!.isLoaded())
        assertTrue(saving.isFinishing)
        idleMain()
        // Only after the posted onAdClosed runs is the progress dialog dismissed.
        assertFalse(progress.isShowing)

        // SavedAlbumsActivity must show the same banner and use up its interstitial on Back.
        val albums = Robolectric.buildActivity(SavedAlbumsActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, albums.findViewById<View>(R.id.rootViewGroup).visibility)
        albums.onBackPressed()
        assertFalse(albums.interstitialAd!!.isLoaded())
    }
}
