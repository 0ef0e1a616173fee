/*
 * Edits a framed photo: the user's picture sits in a draggable ImageView under a frame image
 * inside mainFrame, and stickers are stacked on top. Toolbar buttons open a frame picker, the
 * camera or gallery, or a sticker grid, and each sticker pick or sticker-dialog close adds one to
 * a shared ad counter. Only currentSticker is in edit mode. Selecting a sticker turns off dragging
 * of the photo, and a two-second idle timer in scheduleDelayedWork turns dragging back on and
 * hides the sticker controls. Next captures mainFrame as a bitmap, stores it in
 * GalleryUtils.frameBitmap and opens SavingActivity.
 */
package com.zalsaren.photoframes.hdframes

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.FragmentManager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf
import com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R
import com.zalsaren.photoframes.hdframes.listener.MovableTouchListener
import com.zalsaren.photoframes.hdframes.util.AdCounterPrefs
import com.zalsaren.photoframes.hdframes.util.GalleryUtils
import com.zalsaren.photoframes.hdframes.view.StickerView

/**
 * onImageClick and onPositionChanged are the callbacks of the two interfaces: a frame pick and a
 * sticker pick.
 */
class GarnishActivity : BaseActivity(),
    ImageItemAdapter.ItemClickListener, PositionCallback {
    var cameraButton: ImageView? = null
    var galleryButton: ImageView? = null
    var framesButton: ImageView? = null
    var stickerButton: ImageView? = null
    var mainFrame: FrameLayout? = null
    var frameImage: ImageView? = null
    /**
     * The user's photo. Its MovableTouchListener is removed while a sticker is selected and
     * attached again by the delayed work in scheduleDelayedWork.
     */
    private var movableImage: ImageView? = null

    var selectDialog: AlertDialog?=null
    var dialogBuilder: AlertDialog.Builder?=null

    var screenWidth = 0
    var screenHeight = 0
    private var fragmentManager: FragmentManager? = null
    /**
     * Stickers in the order they were added, reordered by onStickerMoved. It is null until
     * onCreate runs, so the ?. calls do nothing before then.
     */
    private var stickerViews: ArrayList<View>?=null
    /**
     * The one sticker in edit mode. Each path that picks a sticker turns the previous one's edit
     * mode off first.
     */
    private var currentSticker: StickerView?=null

    private var stickerDialog: Dialog? = null
    var stickerAdapter: StickerAdapter? = null
    var gridLayoutManager: GridLayoutManager? = null
    /**
     * Built on the first read and kept afterwards, so the getter never returns null. The order of
     * these 50 drawables is the order of the sticker grid.
     */
    private var stickerIds: ArrayList<Int>? = null
        get() {
            if (field == null) {
                field = ArrayList()
                field?.add(R.drawable.stickers1)
                field?.add(R.drawable.stickers2)
                field?.add(R.drawable.stickers3)
                field?.add(R.drawable.stickers4)
                field?.add(R.drawable.stickers5)
                field?.add(R.drawable.stickers6)
                field?.add(R.drawable.stickers7)
                field?.add(R.drawable.stickers8)
                field?.add(R.drawable.stickers9)
                field?.add(R.drawable.stickers10)
                field?.add(R.drawable.stickers11)
                field?.add(R.drawable.stickers12)
                field?.add(R.drawable.stickers13)
                field?.add(R.drawable.stickers14)
                field?.add(R.drawable.stickers15)
                field?.add(R.drawable.stickers16)
                field?.add(R.drawable.stickers17)
                field?.add(R.drawable.stickers18)
                field?.add(R.drawable.stickers19)
                field?.add(R.drawable.stickers20)
                field?.add(R.drawable.stickers21)
                field?.add(R.drawable.stickers22)
                field?.add(R.drawable.stickers23)
                field?.add(R.drawable.stickers24)
                field?.add(R.drawable.stickers25)
                field?.add(R.drawable.stickers26)
                field?.add(R.drawable.stickers27)
                field?.add(R.drawable.stickers28)
                field?.add(R.drawable.stickers29)
                field?.add(R.drawable.stickers30)
                field?.add(R.drawable.stickers31)
                field?.add(R.drawable.stickers32)
                field?.add(R.drawable.stickers33)
                field?.add(R.drawable.stickers34)
                field?.add(R.drawable.stickers35)
                field?.add(R.drawable.stickers36)
                field?.add(R.drawable.stickers37)
                field?.add(R.drawable.stickers38)
                field?.add(R.drawable.stickers39)
                field?.add(R.drawable.stickers40)
                field?.add(R.drawable.stickers41)
                field?.add(R.drawable.stickers42)
                field?.add(R.drawable.stickers43)
                field?.add(R.drawable.stickers44)
                field?.add(R.drawable.stickers45)
                field?.add(R.drawable.stickers46)
                field?.add(R.drawable.stickers47)
                field?.add(R.drawable.stickers48)
                field?.add(R.drawable.stickers49)
                field?.add(R.drawable.stickers50)
            }
            return field
        }

    var linearLayoutManager: LinearLayoutManager? = null

    var backButton: Button? = null
    var nextButton: Button? = null
    /**
     * Non-null only while an idle timer is pending. It is the flag that keeps at most one timer
     * queued.
     */
    private var handler: Handler? = null

    companion object {
        val tag = "GarnishActivity"
    }

    /**
     * Turns edit mode off on the previous sticker and on for the new one, so only one sticker
     * shows controls.
     */
    private fun selectSticker(stickerView: StickerView) {
        if (currentSticker != null) {
            currentSticker?.setInEdit(false)
        }
        currentSticker = stickerView
        stickerView.setInEdit(true)
    }

    /**
     * Builds a new dialog on every call with a three-column grid of the given drawables. The
     * stickers!! cannot fail when it gets stickerIds, whose getter never returns null.
     */
    private fun showStickerDialog(stickers: ArrayList<Int>?) {

        val context: Context = this
        stickerDialog = Dialog(context, R.style.AppTheme_Dialog)
        stickerDialog?.setContentView(R.layout.stickers_dialog)


        val fab = stickerDialog?.findViewById(R.id.fab) as Button

        fab.setOnClickListener {
            stickerDialog?.dismiss()
            // The counter is read before it is increased, so the ad shows at stored counts 0, 4, 8
            // and so on. With 3 stored there is no ad and 4 is stored; on the next close 4 % 4 ==
            // 0 shows the ad and 5 is stored.
            val count: Int = AdCounterPrefs.getCount(this, AdCounterPrefs.countKey, 0)
            val number_to_show = 4
            if (count % number_to_show == 0) {
                Log.e(tag, "ad Condition Satisfied" + count)
                showInterstitialAd()
            }
            AdCounterPrefs.setCount(this, AdCounterPrefs.countKey, count + 1)
        }

        val recyclerView: RecyclerView =
            stickerDialog?.findViewById(R.id.dialog_recyclerView) as RecyclerView

        val titleText: TextView = stickerDialog?.findViewById(R.id.title_text) as TextView


        recyclerView.setHasFixedSize(true)
        stickerAdapter = StickerAdapter(context, stickers!!)
        gridLayoutManager = GridLayoutManager(context, 3)

        recyclerView.setLayoutManager(gridLayoutManager)
        recyclerView.setAdapter(stickerAdapter)

        recyclerView.addItemDecoration(SpacingItemDecoration(10))

        stickerDialog?.show()
        // The transparent background is set after show(), when the dialog's window exists.
        stickerDialog?.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)

    }

    /**
     * Copies the view's drawing cache into a bitmap and then switches caching off again.
     */
    protected fun captureViewBitmap(view: View): Bitmap {
        view.buildDrawingCache()
        view.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(view.drawingCache)
        view.isDrawingCacheEnabled = false
        return bitmap
    }

    override fun onImageClick(position: Int) {
        // The position indexes GalleryUtils.frameResIds. frameIds is copied from the same
        // array in the same order, so adapter positions line up with it.
        frameImage?.setBackgroundResource(GalleryUtils.frameResIds[position])
        selectDialog?.dismiss()
    }

    /**
     * The id is used as a drawable resource for the new sticker. The ad counter uses the same key
     * as the sticker dialog's button, so closes and picks count toward one total.
     */
    override fun onPositionChanged(stickerId: Int) {
        stickerDialog?.dismiss()
        addStickerView(stickerId)
        val count: Int = AdCounterPrefs.getCount(this, AdCounterPrefs.countKey, 0)
        Log.e(tag,"Alex Count = "+count)
        val number_to_show = 4
        if (count % number_to_show == 0) {
            Log.e(tag, "ad Condition Satisfied" + count)
            showInterstitialAd()
        }
        AdCounterPrefs.setCount(this, AdCounterPrefs.countKey, count + 1)

    }

    /**
     * Makes a new StickerView for each pick and adds it as the last child of mainFrame, so it
     * draws above earlier stickers. It is selected at once.
     */
    private fun addStickerView(stickerImageId: Int) {
        val sticker = StickerView(this)
        sticker.setImageResource(stickerImageId)
        sticker.setOperationListener(object : StickerView.StickerListener {


            // An idle sticker starts the timer that hides its controls and lets the photo be
            // dragged again.
            override fun onIdle() {
                scheduleDelayedWork()
            }

            // Touches now reach the sticker and not the photo. Only the delayed work in
            // scheduleDelayedWork reattaches the photo's listener.
            override fun onStickerSelected(stickerView: StickerView) {
                movableImage!!.setOnTouchListener(null)

                currentSticker?.setInEdit(false)


                currentSticker = stickerView
                currentSticker?.setInEdit(true)


            }


            // Removes the sticker captured by this listener from both the list and the view tree.
            override fun onStickerDeleted() {

                stickerViews?.remove(sticker)
                mainFrame?.removeView(sticker)

            }

            // Moves the touched sticker to the end of stickerViews and leaves an already-last one
            // alone. Example: with [a, b, c] and b moved, index 1 is removed and b is added at
            // size 2, giving [a, c, b]. Only the list changes, not the child order in mainFrame.
            override fun onStickerMoved(stickerView: StickerView) {
                val index = stickerViews?.indexOf(stickerView)
                if (index == stickerViews?.size?.minus(1)) {
                    return
                }
                val removeAt = stickerViews?.removeAt(index!!) as StickerView
                stickerViews?.add(stickerViews!!.size, removeAt)
            }
        })



        // MATCH_PARENT in both sizes makes each sticker fill mainFrame, so it can be dragged
        // anywhere over it.
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mainFrame?.addView(sticker, layoutParams)
        // The list matches mainFrame's children here, since both get the sticker appended.
        stickerViews?.add(sticker)
        selectSticker(sticker)
    }


    /**
     * Controls are hidden first so that edit borders are not captured. The bitmap goes to the next
     * screen through the static GalleryUtils field and not through the intent.
     */
    private fun saveImage() {
        removeControls()
        mainFrame?.isDrawingCacheEnabled = true
        // mainFrame!! needs onCreate to have run.
        GalleryUtils.frameBitmap = captureViewBitmap(mainFrame!!)
        openActivity(SavingActivity::class.java)
    }

    private var frameIds: ArrayList<Int>? = null
    /**
     * Copies GalleryUtils.frameResIds into a list in the same order for ImageItemAdapter. It must
     * run before showSelectImagesDialog, which uses frameIds!!; onCreate calls it.
     */
    private fun loadFrameIds() {
        frameIds = ArrayList<Int>()
        for (id in GalleryUtils.frameResIds) {
            frameIds?.add(id)
        }
    }

    /**
     * Builds a new full-screen frame picker with a horizontal list each time. Tapping an item
     * reaches onImageClick, which sets the frame and dismisses this dialog.
     */
    private fun showSelectImagesDialog() {
        val context: Context = this
        val inflater = LayoutInflater.from(context)
        val dialogLayout = inflater.inflate(R.layout.activity_select_images, null)

        dialogBuilder = AlertDialog.Builder(context)
            .setView(dialogLayout)
            .setTitle(
                "Select Frame..."
            )

        val recyclerView = dialogLayout.findViewById(R.id.recyclerView) as RecyclerView
        val cancelButton = dialogLayout.findViewById(R.id.btn_cancel) as Button

        cancelButton.visibility = View.VISIBLE
        recyclerView.setHasFixedSize(true)
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.setLayoutManager(linearLayoutManager)
        recyclerView.setAdapter(
            ImageItemAdapter(
                context,
                frameIds!!,
                R.layout.item_image_dialog
            )
        )

        cancelButton.setOnClickListener(View.OnClickListener {
            selectDialog?.dismiss()
        })

        selectDialog = dialogBuilder?.create()

        // MATCH_PARENT makes the dialog fill the screen. The attributes are applied after
        // show(), once the window is set up.
        val layoutParams = WindowManager.LayoutParams()
        // Copying the current attributes keeps the window's other settings and changes only width
        // and height.
        val attributes = selectDialog?.getWindow()?.getAttributes()

        layoutParams.copyFrom(attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT

        selectDialog?.show()

        selectDialog?.getWindow()?.setAttributes(layoutParams)
    }

    /**
     * Only turns edit mode off. currentSticker keeps its reference, so a later selection turns it
     * off again before switching.
     */
    private fun removeControls() {
        Log.e(tag, "removeControls() Called")
        if (currentSticker != null) {
            currentSticker?.setInEdit(false)
        } else {
            Log.e(tag, "removeControls() mCurrentView not null")
        }
    }

    /**
     * One-shot timer of 2000 ms. Idle calls while it is pending are only logged, so it counts from
     * the first idle call: calls at 0 ms and 1500 ms give one run at 2000 ms.
     */
    private fun scheduleDelayedWork() {
        Log.e(tag, "workAfterSomeTime Called")
        if (handler == null) {
            val some_time_in_ms = 2000
            handler = Handler()
            handler?.postDelayed(object : Runnable {
                override fun run() {
                    movableImage!!.setOnTouchListener(MovableTouchListener(this@GarnishActivity))
                    // runs after 2 sec of inactivity
                    removeControls()
                    // Clearing the flag lets the next onIdle schedule a new timer.
                    handler = null
                }
            }, some_time_in_ms.toLong())
        } else {
            Log.e(tag, "Handler is Running")
        }
    }

    /**
     * When resultImagePath returns null, nothing is loaded and the current photo stays.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, intent)
        resultImagePath(requestCode, resultCode, intent)?.let { loadImage(it) }
    }

    /**
     * Skips Glide's memory and disk caches, so each call decodes the file again, and cross-fades
     * the result into the draggable photo.
     */
    private fun loadImage(filePath: String?) {
        Glide.with(this).load(filePath)
            .apply(skipMemoryCacheOf(true))
            .apply(diskCacheStrategyOf(DiskCacheStrategy.NONE))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(movableImage!!)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature must be requested before setContentView, or the window rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_garnish)
        // The interstitial that every fourth sticker pick or dialog close shows.
        initInterstitialAd(true)

        loadFrameIds()
        screenWidth = windowManager.defaultDisplay.width
        screenHeight = windowManager.defaultDisplay.height

        stickerViews = ArrayList<View>()

        // Every view must be looked up before the listener and Glide calls below use
        // movableImage!!.
        movableImage = findViewById<ImageView>(R.id.img_movable)
        mainFrame = findViewById<FrameLayout>(R.id.mainframe)
        frameImage = findViewById<ImageView>(R.id.image_frame)

        cameraButton = findViewById<ImageView>(R.id.btnCamera)
        galleryButton = findViewById<ImageView>(R.id.btnGallery)
        stickerButton = findViewById<ImageView>(R.id.btnSticker)
        framesButton = findViewById<ImageView>(R.id.btnFrames)

        backButton = findViewById<Button>(R.id.btnBack)
        nextButton = findViewById<Button>(R.id.btnNext)

        fragmentManager = supportFragmentManager

        // The photo can be dragged from the start, before any sticker exists.
        movableImage!!.setOnTouchListener(MovableTouchListener(this))

        // The frame index comes from the launching intent. Without the extra it defaults to 0, the
        // first frame.
        frameImage?.setBackgroundResource(
            GalleryUtils.frameResIds[intent.getIntExtra(
                GalleryUtils.selectedFrameKey,
                0
            )]
        )

        loadImage(intent.getStringExtra(GalleryUtils.selectedImagePathKey))

        // One listener class serves all four toolbar buttons and tells them apart by which view
        // was clicked.
        framesButton?.setOnClickListener(ToolbarClickListener())
        cameraButton?.setOnClickListener(ToolbarClickListener())
        galleryButton?.setOnClickListener(ToolbarClickListener())
        stickerButton?.setOnClickListener(ToolbarClickListener())
        backButton?.setOnClickListener { onBackPressed() }
        nextButton?.setOnClickListener { saveImage() }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Compares the clicked view with the stored buttons. A view that matches none of them does
     * nothing. Camera and gallery results come back through onActivityResult.
     */
    internal inner class ToolbarClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            if (view == framesButton) {
                showSelectImagesDialog()
            } else if (view == cameraButton) {
                openCamera()
            } else if (view == galleryButton) {
                openGallery()
            } else if (view == stickerButton) {
                showStickerDialog(stickerIds)
            }
        }
    }

}
