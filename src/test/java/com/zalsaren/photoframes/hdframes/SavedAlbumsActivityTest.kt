/*
 * Checks the saved-albums screen against real files in the folder that albumDir names. The first
 * test writes two photos, launches SavedAlbumsActivity, taps the first cell's image and expects
 * FullImageActivity to be started for a result with that file's path. It then deletes the file and
 * returns RESULT_OK, after which the grid must hold only the other file. The second test calls
 * GalleryUtils.loadAlbum directly, checks the empty-folder screen and checks which names count as
 * images.
 */
package com.zalsaren.photoframes.hdframes

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R
import com.zalsaren.photoframes.hdframes.util.GalleryUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SavedAlbumsActivityTest {

    /**
     * Collects each cell's file-name label by adapter position; a cell that is not laid out has no
     * view holder, so the !! makes this throw unless every item is on screen.
     */
    private fun names(grid: RecyclerView) = (0 until grid.adapter!!.itemCount).map {
        grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_file_name).text.toString()
    }

    @Test
    fun listsSavedImagesOpensOneAndDropsItAfterItsDelete() {
        writePhoto(File(albumDir(), "1000.jpg"), Color.RED)
        writePhoto(File(albumDir(), "2000.jpg"), Color.BLUE)
        val albums = Robolectric.buildActivity(SavedAlbumsActivity::class.java).setup().get()
        val grid = albums.findViewById<RecyclerView>(R.id.coll_recyclerView)
        assertEquals(View.GONE, albums.findViewById<View>(R.id.emptyTextView).visibility)
        val shown = names(grid)
        // Sorting makes the check independent of the order in which the adapter lists the files.
        assertEquals(listOf("1000.jpg", "2000.jpg"), shown.sorted())

        // The click goes to the image view inside the cell, not to the whole item view.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_file_img).performClick()
        val viewer = shadowOf(albums).nextStartedActivityForResult
        assertEquals(FullImageActivity::class.java.name, viewer.intent.component!!.className)
        val opened = File(viewer.intent.getStringExtra(GalleryUtils.selectedImagePathKey)!!)
        // shown[0] is the label of cell 0, so this ties the tapped cell to the path the viewer
        // received.
        assertEquals(shown[0], opened.name)

        // The file is removed before the result arrives, so a list reloaded from disk on RESULT_OK
        // no longer contains it.
        opened.delete()
        shadowOf(albums).receiveResult(viewer.intent, Activity.RESULT_OK, Intent())
        // Runs the posted work so the grid has refreshed before names reads it again.
        idleMain()
        assertEquals(listOf(shown[1]), names(grid))
    }

    @Test
    fun albumHoldsImagesOnlyAndAnEmptyFolderShowsTheEmptyText() {
        val app = RuntimeEnvironment.getApplication()
        // Before the folder exists at all, loadAlbum returns an empty list and raises no toast.
        assertEquals(emptyList<LabelledPackage>(), GalleryUtils.loadAlbum(app))
        assertNull(ShadowToast.getLatestToast())

        // With the folder present but empty, the screen shows its empty text and a toast.
        albumDir().mkdirs()
        val albums = Robolectric.buildActivity(SavedAlbumsActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, albums.findViewById<View>(R.id.emptyTextView).visibility)
        assertEquals("Album is empty.Please Save some images in it !", ShadowToast.getTextOfLatestToast())

        writePhoto(File(albumDir(), "1000.jpg"), Color.RED)
        // The upper-case PNG extension is still expected to count as an image.
        writePhoto(File(albumDir(), "frame.PNG"), Color.RED)
        File(albumDir(), "notes.txt").writeText("not an image")
        // A name that contains jpg but ends in tmp must be left out, just like the txt file.
        File(albumDir(), "2000.jpg.tmp").writeText("not an image")
        val album = GalleryUtils.loadAlbum(app)
        assertEquals(listOf("1000.jpg", "frame.PNG"), album.map { it.label }.sorted())
        // The packageName field of a LabelledPackage carries the file's full path.
        assertEquals(File(albumDir(), "1000.jpg").path, album.single { it.label == "1000.jpg" }.packageName)
    }
}
