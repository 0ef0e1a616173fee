/*
 * Drives the editor that stacks a movable photo, a frame background and stickers inside mainframe.
 * Native graphics are enabled so that drawn pixels can be read back. The helpers open the editor
 * with a photo path and a frame index, wait for the photo to load, pick stickers from the sticker
 * dialog, render mainframe into a bitmap and send synthetic touches through dispatchTouchEvent.
 * Going through dispatchTouchEvent exercises the editor's own routing of a touch between stickers
 * and photo. The tests cover what Next captures, the sticker gestures with their two-second idle
 * timeout, and the stored ad counter.
 */
package com.zalsaren.photoframes.hdframes

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R
import com.zalsaren.photoframes.hdframes.util.AdCounterPrefs
import com.zalsaren.photoframes.hdframes.util.GalleryUtils
import com.zalsaren.photoframes.hdframes.view.StickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GarnishActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A reference colour sampled from the sticker art, used to recognise the sticker in the
     * rendered screen.
     */
    private val stickerColor = BitmapFactory.decodeResource(app.resources, R.drawable.stickers1).getPixel(48, 48)

    private fun openEditor(photo: File, frame: Int): GarnishActivity {
        val intent = Intent(app, GarnishActivity::class.java)
                .putExtra(GalleryUtils.selectedImagePathKey, photo.path)
                .putExtra(GalleryUtils.selectedFrameKey, frame)
        return Robolectric.buildActivity(GarnishActivity::class.java, intent).setup().get()
    }

    /** The colour of the photo that Glide has put in the view, or null before it has. */
    private fun shownPhoto(view: ImageView): Int? {
        val drawable = view.drawable ?: return null
        // During a cross-fade the view holds a LayerDrawable whose last layer is the incoming
        // image, so that layer is the one read.
        val last = if (drawable is LayerDrawable) drawable.getDrawable(drawable.numberOfLayers - 1) else drawable
        // Returns null until the shown drawable is backed by a bitmap.
        return (last as? BitmapDrawable)?.bitmap?.getPixel(1, 1)
    }

    private fun pickSticker(editor: GarnishActivity, position: Int) {
        editor.findViewById<View>(R.id.btnSticker).performClick()
        idleMain()
        val stickers = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.dialog_recyclerView)
        // The sticker dialog lists 50 stickers.
        assertEquals(50, stickers.adapter!!.itemCount)
        stickers.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idleMain()
    }

    private fun screen(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        // Coordinates are relative to the view; down time, event time and meta state are all 0.
        val event = MotionEvent.obtain(0, 0, action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    /**
     * Each drag sends one MOVE, so a sticker gesture is applied as a single incremental step.
     */
    private fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY)
        touch(view, MotionEvent.ACTION_MOVE, toX, toY)
        touch(view, MotionEvent.ACTION_UP, toX, toY)
    }

    @Test
    fun composesPhotoFrameAndStickerAndNextOpensTheSavingScreen() {
        val editor = openEditor(writePhoto(File(app.cacheDir, "red.jpg"), Color.RED), 3)
        val photo = editor.findViewById<ImageView>(R.id.img_movable)
        val frame = editor.findViewById<ImageView>(R.id.image_frame)
        waitUntil { shownPhoto(photo) == Color.RED }
        // Frame extra 3 shows res04, and below, list position 1 shows res02.
        assertEquals(R.drawable.res04, shadowOf(frame.background).createdFromResId)

        editor.findViewById<View>(R.id.btnFrames).performClick()
        idleMain()
        val framesDialog = ShadowAlertDialog.getLatestAlertDialog()
        framesDialog.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(R.drawable.res02, shadowOf(frame.background).createdFromResId)
        // Choosing a frame also closes the frames dialog.
        assertFalse(framesDialog.isShowing)

        editor.findViewById<View>(R.id.btnGallery).performClick()
        val pick = shadowOf(editor).nextStartedActivityForResult
        val blue = writePhoto(File(app.cacheDir, "blue.jpg"), Color.BLUE)
        // A gallery result inside the editor replaces the photo without leaving the screen.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(blue)))
        waitUntil { shownPhoto(photo) == Color.BLUE }

        pickSticker(editor, 0)
        val mainFrame = editor.findViewById<FrameLayout>(R.id.mainframe)
        // mainframe holds two views before any sticker, so the first sticker is child 2. The other
        // test sees the count return to 2 after a delete.
        assertTrue(mainFrame.getChildAt(2) is StickerView)

        // The screen draws, which starts the photo's cross-fade; once it ends, Next captures
        // photo, frame and sticker.
        screen(mainFrame)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        editor.findViewById<View>(R.id.btnNext).performClick()
        assertEquals(SavingActivity::class.java.name, shadowOf(editor).nextStartedActivity.component!!.className)
        // Next leaves the captured picture in GalleryUtils.frameBitmap at the width of mainframe.
        val picture = GalleryUtils.frameBitmap!!
        assertEquals(mainFrame.width, picture.width)
        // The edge shows the frame's own corner pixel, so the frame is drawn over the photo there.
        assertEquals(BitmapFactory.decodeResource(app.resources, R.drawable.res02).getPixel(0, 0), picture.getPixel(2, 2))
        // 60 px above the centre the photo shows through; at the centre the sticker covers it.
        assertEquals(Color.BLUE, picture.getPixel(picture.width / 2, picture.height / 2 - 60))
        assertEquals(stickerColor, picture.getPixel(picture.width / 2, picture.height / 2))

        editor.onBackPressed()
        assertTrue(editor.isFinishing)
    }

    @Test
    fun stickerSelectsMovesRotatesScalesAndDeletesAndItsHandlesHideAfterTwoSecondsIdle() {
        val editor = openEditor(writePhoto(File(app.cacheDir, "green.jpg"), Color.GREEN), 0)
        val photo = editor.findViewById<ImageView>(R.id.img_movable)
        val mainFrame = editor.findViewById<FrameLayout>(R.id.mainframe)
        pickSticker(editor, 0)
        val cx = mainFrame.width / 2f
        val cy = mainFrame.height / 2f
        // The picked sticker is in edit mode: its delete handle shows at its top-left corner.
        assertEquals(Color.RED, screen(mainFrame).getPixel((cx - 48).toInt(), (cy - 48).toInt()))

        // After moving 60 px right the sticker spans cx+12 to cx+108, so cx+60 shows the sticker
        // and cx-30 does not.
        drag(mainFrame, cx, cy, cx + 60, cy)
        assertEquals(stickerColor, screen(mainFrame).getPixel((cx + 60).toInt(), cy.toInt()))
        assertNotEquals(stickerColor, screen(mainFrame).getPixel((cx - 30).toInt(), cy.toInt()))
        // While a sticker is edited the photo does not drag; after 2 s idle it does, and the
        // sticker's handles are gone.
        drag(mainFrame, 10f, 10f, 40f, 10f)
        assertEquals(0f, photo.translationX)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The delete handle would now be at (cx+12, cy-48); no red there means edit mode is off.
        assertNotEquals(Color.RED, screen(mainFrame).getPixel((cx + 12).toInt(), (cy - 48).toInt()))
        drag(mainFrame, 10f, 10f, 40f, 10f)
        assertEquals(30f, photo.translationX)

        // A tap selects it again; the bottom-right handle, dragged twice as far from the centre,
        // doubles its size; the top-left handle deletes it.
        drag(mainFrame, cx + 60, cy, cx + 60, cy)
        // The rotate-scale handle is at (cx+108, cy+48), that is (48, 48) from the centre. Moving
        // it to (96, 96) doubles the distance at the same 45 degrees, so the sticker grows to 192
        // px, spanning cx-36 to cx+156, with no rotation.
        drag(mainFrame, cx + 108, cy + 48, cx + 156, cy + 96)
        assertEquals(stickerColor, screen(mainFrame).getPixel((cx + 140).toInt(), cy.toInt()))
        // The doubled sticker's top-left corner, and so its delete handle, is at (cx+60-96,
        // cy-96).
        drag(mainFrame, cx - 36, cy - 96, cx - 36, cy - 96)
        assertEquals(2, mainFrame.childCount)
    }

    @Test
    fun interstitialShowsOnEveryFourthStickerPickOrDialogClose() {
        val editor = openEditor(writePhoto(File(app.cacheDir, "red.jpg"), Color.RED), 0)
        // Starting from 2, the pick makes 3 and closing the dialog with fab makes 4, where the
        // interstitial is ready. The next pick makes 5, and the ad is no longer loaded.
        AdCounterPrefs.setCount(editor, AdCounterPrefs.countKey, 2)
        pickSticker(editor, 0)
        editor.findViewById<View>(R.id.btnSticker).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.fab).performClick()
        assertTrue(editor.interstitialAd!!.isLoaded())

        pickSticker(editor, 1)
        assertFalse(editor.interstitialAd!!.isLoaded())
        assertEquals(5, AdCounterPrefs.getCount(editor, AdCounterPrefs.countKey, 0))
    }
}
