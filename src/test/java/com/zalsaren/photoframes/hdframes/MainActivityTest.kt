/*
 * Walks home's buttons. Both the camera capture and the gallery pick must open SelectImageActivity
 * with a file path, the albums button opens the albums screen, and Back finishes home when no
 * promotion is cached. Other apps are never run: the started intents are captured, and their
 * results are fed back with receiveResult.
 */
package com.zalsaren.photoframes.hdframes

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R
import com.zalsaren.photoframes.hdframes.util.GalleryUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun cameraAndGalleryPhotosOpenTheFrameChooserAlbumsOpensAndBackLeaves() {
        forgetFileProviderRoots()
        // As on a device, Pictures lies under the external storage root that the FileProvider shares.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        home.findViewById<View>(R.id.btnCamera).performClick()
        val capture = shadowOf(home).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The camera writes its photo through the content URI that it was given.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val shot = writePhoto(File(home.cacheDir, "shot.jpg"), Color.RED)
        home.contentResolver.openOutputStream(output)!!.use { it.write(shot.readBytes()) }
        // The camera result carries no data, so the path comes from the file home chose before
        // launching it.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null)
        val cameraPath = shadowOf(home).nextStartedActivity.run {
            assertEquals(SelectImageActivity::class.java.name, component!!.className)
            getStringExtra(GalleryUtils.selectedImagePathKey)!!
        }
        // The frame chooser receives a plain file path under Pictures, not the content URI.
        assertEquals(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photo Frames/image.tmp").path, cameraPath)
        // Matching bytes show that the content URI and the path name the same file.
        assertTrue(File(cameraPath).readBytes().contentEquals(shot.readBytes()))

        home.findViewById<View>(R.id.btnGallery).performClick()
        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picked = writePhoto(File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg"), Color.BLUE)
        // The gallery returns a file URI, and its path is passed on unchanged.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        shadowOf(home).nextStartedActivity.run {
            assertEquals(SelectImageActivity::class.java.name, component!!.className)
            assertEquals(picked.path, getStringExtra(GalleryUtils.selectedImagePathKey))
        }

        home.findViewById<View>(R.id.btnAlbums).performClick()
        assertEquals(SavedAlbumsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // No promotion is cached, so Back leaves.
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}
