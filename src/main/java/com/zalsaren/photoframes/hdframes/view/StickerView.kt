/*
 * Draws one bitmap through a matrix that touch gestures edit incrementally. A DOWN event picks
 * delete, rotate-scale or drag from where it lands, each MOVE changes the matrix relative to the
 * previous point, and UP or CANCEL ends the gesture. The bitmap is centred as soon as both an
 * image and a non-zero width exist, whichever arrives last. The view reports selection, movement,
 * deletion and idleness to its listener, but it never removes itself or changes its own edit mode;
 * the caller does that through setInEdit.
 */
package com.zalsaren.photoframes.hdframes.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View

/**
 * One sticker over the photo. It fills its parent and draws its image where the user puts it: a
 * touch on the image selects and drags it. In edit mode it draws its outline, a red delete handle
 * at the top-left corner and a blue handle at the bottom-right corner that rotates and scales it.
 * Touches that miss the sticker pass through to the views below.
 */
class StickerView(context: Context) : View(context) {

    interface StickerListener {
        fun onIdle()
        fun onStickerSelected(stickerView: StickerView)
        fun onStickerDeleted()
        fun onStickerMoved(stickerView: StickerView)
    }

    private enum class Mode { NONE, DRAG, ROTATE_SCALE }

    private var bitmap: Bitmap? = null
    private val stickerMatrix = Matrix()
    /**
     * Stays true after the first centring so later size changes keep the user's placement; only a
     * new image resets it.
     */
    private var placed = false
    private var inEdit = false
    private var listener: StickerListener? = null
    private var mode = Mode.NONE
    private var lastX = 0f
    private var lastY = 0f
    /**
     * At density 2 this is 24 px, so the handles are drawn 24 px in radius and a touch counts as
     * on a handle within 48 px of its centre.
     */
    private val handleRadius = 12 * resources.displayMetrics.density
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val deletePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val rotateScalePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLUE }

    fun setImageResource(resId: Int) {
        bitmap = BitmapFactory.decodeResource(resources, resId)
        placed = false
        place()
        invalidate()
    }

    fun setOperationListener(listener: StickerListener) {
        this.listener = listener
    }

    fun setInEdit(inEdit: Boolean) {
        this.inEdit = inEdit
        invalidate()
    }

    /** Centres the image once the view has a size. */
    private fun place() {
        val image = bitmap ?: return
        // A width of 0 means the view is not laid out yet; onSizeChanged calls place again later.
        // Example: a 400x600 view and a 100x100 image give a translation of (150, 250).
        if (placed || width == 0) return
        stickerMatrix.setTranslate((width - image.width) / 2f, (height - image.height) / 2f)
        placed = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        place()
    }

    /** The image's corners on the view, clockwise from the top-left, as x, y pairs. */
    private fun corners(image: Bitmap): FloatArray {
        val points = floatArrayOf(0f, 0f, image.width.toFloat(), 0f,
                image.width.toFloat(), image.height.toFloat(), 0f, image.height.toFloat())
        stickerMatrix.mapPoints(points)
        return points
    }

    override fun onDraw(canvas: Canvas) {
        val image = bitmap ?: return
        canvas.drawBitmap(image, stickerMatrix, null)
        if (inEdit) {
            val c = corners(image)
            for (i in 0 until 4) {
                // The modulo wraps the last edge back to the start: for i = 3 it joins the
                // bottom-left corner (indices 6, 7) to the top-left corner (0, 1).
                canvas.drawLine(c[2 * i], c[2 * i + 1], c[(2 * i + 2) % 8], c[(2 * i + 3) % 8], outlinePaint)
            }
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint)
            canvas.drawCircle(c[4], c[5], handleRadius, rotateScalePaint)
        }
    }

    private fun isNear(x: Float, y: Float, px: Float, py: Float) = Math.hypot((x - px).toDouble(), (y - py).toDouble()) <= 2 * handleRadius

    private fun isOnImage(image: Bitmap, x: Float, y: Float): Boolean {
        val inverse = Matrix()
        // Mapping the touch back into bitmap pixels makes a rotated or scaled sticker hit-test
        // against its real shape rather than its bounding box.
        stickerMatrix.invert(inverse)
        val point = floatArrayOf(x, y)
        inverse.mapPoints(point)
        return point[0] in 0f..image.width.toFloat() && point[1] in 0f..image.height.toFloat()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val image = bitmap ?: return false
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val c = corners(image)
                // Delete is checked before anything else, so where the delete handle overlaps the
                // image, a tap deletes instead of dragging. The view only tells the listener.
                if (inEdit && isNear(x, y, c[0], c[1])) {
                    listener?.onStickerDeleted()
                    return true
                }
                mode = when {
                    inEdit && isNear(x, y, c[4], c[5]) -> Mode.ROTATE_SCALE
                    isOnImage(image, x, y) -> Mode.DRAG
                    else -> return false
                }
                lastX = x
                lastY = y
                listener?.onStickerSelected(this)
            }
            MotionEvent.ACTION_MOVE -> {
                // Reached after a delete tap, whose DOWN returned true without setting a mode. The
                // rest of that gesture is consumed but ignored.
                if (mode == Mode.NONE) return true
                if (mode == Mode.DRAG) {
                    stickerMatrix.postTranslate(x - lastX, y - lastY)
                } else if (mode == Mode.ROTATE_SCALE) {
                    val centre = floatArrayOf(image.width / 2f, image.height / 2f)
                    stickerMatrix.mapPoints(centre)
                    val cx = centre[0]
                    val cy = centre[1]
                    // Scale is the ratio of the finger's distances from the sticker centre, and
                    // the rotation is the change in its angle around that centre. Example: moving
                    // from (48, 48) to (96, 96) off the centre gives a scale of 2 and 0 degrees.
                    val scale = Math.hypot((x - cx).toDouble(), (y - cy).toDouble()) /
                            Math.hypot((lastX - cx).toDouble(), (lastY - cy).toDouble())
                    val degrees = Math.toDegrees(Math.atan2((y - cy).toDouble(), (x - cx).toDouble()) -
                            Math.atan2((lastY - cy).toDouble(), (lastX - cx).toDouble()))
                    // Both transforms pivot on the current centre, so the centre stays put. A
                    // uniform scale and a rotation about the same point commute, so their order
                    // does not matter.
                    stickerMatrix.postScale(scale.toFloat(), scale.toFloat(), cx, cy)
                    stickerMatrix.postRotate(degrees.toFloat(), cx, cy)
                }
                // The last point is updated on every move, so each step applies only the change
                // since the previous event.
                lastX = x
                lastY = y
                listener?.onStickerMoved(this)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mode = Mode.NONE
                // Fires on every UP or CANCEL, including a tap that never moved.
                listener?.onIdle()
            }
        }
        return true
    }
}
