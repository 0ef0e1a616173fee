/*
 * Opens the full-image viewer on a red JPEG written into the album folder and drives its three
 * buttons through confirmation dialogs and toasts. btnSave shares the image, btnWall sets it as
 * wallpaper and btnShare deletes it. The viewer's result code on Back is checked in both cases:
 * RESULT_OK after a delete and RESULT_CANCELED when the image was kept.
 */
package com.zalsaren.photoframes.hdframes

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R
import com.zalsaren.photoframes.hdframes.util.GalleryUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FullImageActivityTest {

    /**
     * A property initialiser runs for each new test instance, and JUnit makes one instance per
     * test, so every test starts with the file present.
     */
    private val saved = writePhoto(File(albumDir(), "1000.jpg"), Color.RED)

    private fun openViewer() = Robolectric.buildActivity(FullImageActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FullImageActivity::class.java)
                    .putExtra(GalleryUtils.selectedImagePathKey, saved.path)).setup().get()

    private fun answer(button: Int) {
        // Answers the most recent confirmation dialog, then runs the main-thread work the click
        // queued.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        idleMain()
    }

    @Test
    fun showsSharesSetsWallpaperAndDeletesTheImage() {
        forgetFileProviderRoots()
        val viewer = openViewer()
        // The image loads asynchronously, so the buttons are pressed only after the view has a
        // drawable.
        waitUntil { viewer.findViewById<ImageView>(R.id.imgSave).drawable != null }

        viewer.findViewById<View>(R.id.btnSave).performClick()
        // Sharing goes through a chooser; the actual send intent is carried inside it as
        // EXTRA_INTENT.
        val send = shadowOf(viewer).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://play.google.com/store/apps/details?id=" + viewer.packageName, send.getStringExtra(Intent.EXTRA_TEXT))
        // The stream is a content URI under the app's FileProvider authority, not a raw file path.
        assertEquals("com.playapps.waterfall.mountain.waterfallphotoframeshd.provider", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

        viewer.findViewById<View>(R.id.btnWall).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        // The wallpaper that was set is as wide as the display.
        assertEquals(viewer.windowManager.defaultDisplay.width, WallpaperShadow.wallpaper!!.width)
        // The success toast appears only after three seconds of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("Mobile Wallpaper Changed Successfully", ShadowToast.getTextOfLatestToast())

        viewer.findViewById<View>(R.id.btnShare).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        assertFalse(saved.exists())
        assertEquals("Image Successfully deleted from Albums", ShadowToast.getTextOfLatestToast())

        // Once the file is gone, each button says so.
        viewer.findViewById<View>(R.id.btnSave).performClick()
        assertEquals("Unable to share image possibly image not available", ShadowToast.getTextOfLatestToast())
        viewer.findViewById<View>(R.id.btnWall).performClick()
        assertEquals("Sorry, Image is not available to set wallpaper", ShadowToast.getTextOfLatestToast())
        viewer.findViewById<View>(R.id.btnShare).performClick()
        assertEquals("Image already deleted...", ShadowToast.getTextOfLatestToast())

        viewer.onBackPressed()
        // Back after a delete reports RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).resultCode)
    }

    @Test
    fun backReportsCanceledWhileTheImageIsKept() {
        val viewer = openViewer()
        viewer.findViewById<View>(R.id.btnShare).performClick()
        // Answering no keeps the file.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(saved.exists())

        viewer.onBackPressed()
        // Back with the image still there reports RESULT_CANCELED and finishes the viewer.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).resultCode)
        assertTrue(viewer.isFinishing)
    }
}
