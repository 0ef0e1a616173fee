/*
 * Shows one image file full screen and offers three actions on it: share, delete and set as
 * wallpaper. The file's path comes from the launching intent in onCreate, which loads it into the
 * image view with Glide. Every action handler first checks that the file at imagePath still
 * exists, then opens a confirmation dialog or the share chooser. onBackPressed turns whether the
 * file still exists into the activity result, so the caller can tell that a delete happened.
 */
package com.zalsaren.photoframes.hdframes

import android.app.Activity
import android.app.AlertDialog
import android.app.WallpaperManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R
import com.zalsaren.photoframes.hdframes.util.GalleryUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap

class FullImageActivity : BaseActivity() {

    /**
     * Created on the first findViewCached call; maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private var shareButton: ImageView? = null
    private var wallButton: ImageView? = null
    private var deleteButton: ImageView? = null
    var saveImageView: ImageView? = null
        private set
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Set only in onCreate, and only when the intent carries the path extra; otherwise it stays
     * null.
     */
    var imagePath: String? = null
        private set

    var dialog: AlertDialog? = null
        private set

    /**
     * Looks each id up once and then serves it from the cache. A lookup that found nothing is
     * stored as null and is therefore retried on the next call.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        if (viewCache!![Integer.valueOf(id)] == null) {
            viewCache!!.put(id, findViewById(id))
        }
        return viewCache!![Integer.valueOf(id)]
    }

    /**
     * Every message handed in by the base class is shown as a toast.
     */
    override fun onOutputReady(message: String) {
        showToast(message)
    }


    /**
     * Decodes the image and re-encodes it in memory as JPEG at quality 100. It writes the bytes to
     * temp.jpg at the external storage root and shares that file through a FileProvider content
     * URI, adding the store URL as text. Each share overwrites the same temp file.
     */
    fun shareImage() {

        if (File(imagePath).exists()) {
            val bitmap = BitmapFactory.decodeFile(imagePath!!)

            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/jpeg"

            val bytes = ByteArrayOutputStream()
            // If decoding returns null, nothing is compressed and the temp file is written with
            // zero bytes.
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bytes)

            var f = File(Environment.getExternalStorageDirectory().toString() + File.separator + "temp.jpg")
            try {
                // createNewFile returns false when temp.jpg already exists; the stream below then
                // overwrites it.
                f.createNewFile()
                //write the bytes in file
                var fo = FileOutputStream(f)
                fo.write(bytes.toByteArray())
                fo.close()
            } catch (e: IOException) {
                e.printStackTrace()
                showToast("Unable to share image,Try Again...")
                // Returning here keeps the chooser from opening on a file that was not fully
                // written.
                return
            }

            // The authority has to match a FileProvider declared for the app, or getUriForFile
            // throws.
            val contentUri = FileProvider.getUriForFile(this, "com.playapps.waterfall.mountain.waterfallphotoframeshd.provider", f)
          share.putExtra(Intent.EXTRA_STREAM, contentUri)

            share.putExtra(Intent.EXTRA_TEXT, getStoreUrl())
            startActivity(Intent.createChooser(share, "Export Image"))
        } else {
            showToast("Unable to share image possibly image not available")
        }

    }


    /**
     * One listener serves both buttons and switches on which. On Yes, a successful delete swaps
     * the preview for the launcher icon. The activity stays open, and onBackPressed later reports
     * the delete as RESULT_OK.
     */
    private fun showDeleteConfirmation() {

        val dialogCloseListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    val isDeleted = File(imagePath).delete()
                    if (isDeleted) {
                        if (saveImageView != null)
                            saveImageView!!.setImageResource(R.mipmap.ic_launcher)
                        showToast("Image Successfully deleted from Albums")
                    } else {
                        showToast("Something Wrong,try again...")
                    }


                }

                DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
            }
        }
        AlertDialog.Builder(this)
                .setTitle("Confirmation!!")
                .setMessage("Are you sure you want to delete this Image?")
                .setPositiveButton("Yes", dialogCloseListener)
                .setNegativeButton("No", dialogCloseListener)
                .show()


    }


    /**
     * Scales the decoded image to exactly the screen size measured in onCreate, without keeping
     * its aspect ratio. For example, a 1000x500 image on a 1080x1920 screen is stretched to
     * 1080x1920. The outer catch turns any other exception, such as a failed decode, into the same
     * toast.
     */
    private fun setAsWallpaper() {
        try {
            val bm = BitmapFactory.decodeFile(imagePath!!)

            val bitmap = Bitmap.createScaledBitmap(bm, screenWidth, screenHeight, true)
            val m = WallpaperManager.getInstance(this)
            // One offset step and desired dimensions equal to the screen ask for a single,
            // non-scrolling wallpaper page.
            m.setWallpaperOffsetSteps(1f, 1f)
            m.suggestDesiredDimensions(screenWidth, screenHeight)
            val myWallpaperManager = WallpaperManager
                    .getInstance(applicationContext)
            try {
                myWallpaperManager.setBitmap(bitmap)
                myWallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight)
                // The progress and done messages are shown only once the wallpaper is set.
                runAfterDelay(3000, "Processing Pls Wait..", "Mobile Wallpaper Changed Successfully")
            } catch (e: IOException) {
                e.printStackTrace()
                showToast("Unable to set Mobile WallPaper,Try Again...")
            }


        } catch (e: Exception) {
            showToast("Unable to set Mobile WallPaper,Try Again...")
        }

    }


    /**
     * The dialog cannot be cancelled, so only its buttons close it. It is kept in the dialog field
     * so that both button handlers can dismiss it.
     */
    fun showWallpaperConfirmation() {

        val builders = AlertDialog.Builder(this)
        builders.setCancelable(false)
        builders.setMessage("Do you want to use this image as Mobile WallPaper?")

        builders.setTitle("Confirmation!!")
        builders.setPositiveButton("Yes") { _, _ ->
            setAsWallpaper()
            dialog?.dismiss()
        }

        builders.setNegativeButton("Cancel") { _, _ -> dialog?.dismiss() }

        dialog = builders.create()
        dialog?.show()
    }


    override fun onBackPressed() {

        // A still existing image reports RESULT_CANCELED, a deleted one RESULT_OK
        if (File(imagePath).exists()) {
            setResult(Activity.RESULT_CANCELED, Intent())
        } else {
            setResult(Activity.RESULT_OK, Intent())
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saving)
        initAdContainer(R.id.rootViewGroup)


        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // These are pixel sizes of the default display, used only by setAsWallpaper.
        screenWidth = windowManager.defaultDisplay.width
        screenHeight = windowManager.defaultDisplay.height


        saveImageView = findViewById<ImageView>(R.id.imgSave)
        shareButton = findViewById<ImageView>(R.id.btnSave)
        wallButton = findViewById<ImageView>(R.id.btnWall)
        // The view with id btnShare gets the delete icon, and its handler onShareClicked opens the
        // delete confirmation. btnSave likewise gets the share icon and its handler shares.
        deleteButton = findViewById<ImageView>(R.id.btnShare)


        deleteButton?.setImageResource(R.drawable.icon_delete)
        shareButton?.setImageResource(R.drawable.icon_share)
        wallButton?.setImageResource(R.drawable.icon_set_wall)


        if (intent.getStringExtra(GalleryUtils.selectedImagePathKey) != null)
            imagePath = intent.getStringExtra(GalleryUtils.selectedImagePathKey)


        // Glide loads straight from the path string and cross-fades the image into the preview.
        Glide.with(this).load(imagePath).transition(DrawableTransitionOptions.withCrossFade()).into(saveImageView!!)

    }


    /**
     * Takes the clicked View, as Android click handlers do, and only starts sharing.
     */
    fun onSaveClicked(v: View) {
        shareImage()
    }

    fun onShareClicked(v: View) {
        // The file is checked first, so a file that is already deleted gives a toast instead of a
        // second confirmation.
        if (File(imagePath).exists())
            showDeleteConfirmation()
        else
            showToast("Image already deleted...")

    }

    fun onWallClicked(v: View) {
        if (File(imagePath).exists())
            showWallpaperConfirmation()
        else
            showToast("Sorry, Image is not available to set wallpaper")

    }


}
