/*
 * Launches SelectImageActivity with a photo path, expects ten frames in its grid, and checks that
 * tapping frame 3 opens GarnishActivity with that path and frame index and then finishes the
 * chooser.
 */
package com.zalsaren.photoframes.hdframes

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R
import com.zalsaren.photoframes.hdframes.util.GalleryUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectImageActivityTest {

    @Test
    fun tappedFrameOpensTheEditorWithThePhotoAndThatFrame() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectImageActivity::class.java)
                .putExtra(GalleryUtils.selectedImagePathKey, "/photos/shot.jpg")
        val chooser = Robolectric.buildActivity(SelectImageActivity::class.java, intent).setup().get()
        val grid = chooser.findViewById<RecyclerView>(R.id.recyclerView)
        // The grid offers exactly ten frames.
        assertEquals(10, grid.adapter!!.itemCount)

        // Here the whole item view takes the click, unlike the image view in the album test.
        grid.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        val editor = shadowOf(chooser).nextStartedActivity
        assertEquals(GarnishActivity::class.java.name, editor.component!!.className)
        assertEquals("/photos/shot.jpg", editor.getStringExtra(GalleryUtils.selectedImagePathKey))
        // The default of -1 tells a missing extra apart from a real frame index such as 0.
        assertEquals(3, editor.getIntExtra(GalleryUtils.selectedFrameKey, -1))
        assertTrue(chooser.isFinishing)
    }
}
