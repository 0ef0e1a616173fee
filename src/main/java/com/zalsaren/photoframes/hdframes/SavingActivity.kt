/*
 * Shows the framed bitmap from GalleryUtils.frameBitmap and offers three actions, wired through
 * public View handlers. Save writes a JPEG to a folder named after the app and asks the media
 * scanner to index it. Share writes temp.jpg, wraps it in a FileProvider URI and opens a chooser
 * with the store URL as text. Wallpaper asks for confirmation, scales the bitmap to the display
 * size and applies it. Progress and result messages go through BaseActivity's runAfterDelay, and
 * onOutputReady turns a message into a toast.
 */
package com.zalsaren.photoframes.hdframes

import android.app.WallpaperManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.FileProvider
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R
import com.zalsaren.photoframes.hdframes.util.GalleryUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class SavingActivity : BaseActivity() {
    /**
     * Display size captured in onCreate; setWallpaper scales to these values, so they stay 0 until
     * onCreate has run.
     */
    private var windowWidth: Int = 0
    private var windowHeight: Int = 0
    private var imageView: ImageView? = null
    private var bitmap: Bitmap? = null

    private var imageName: String? = null
    /**
     * Holds the last confirmation dialog so both button handlers can dismiss it.
     */
    var dialog: android.app.AlertDialog? = null
        get():android.app.AlertDialog? {
            return field
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saving)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        initAdContainer(R.id.rootViewGroup)
        initInterstitialAd(true)

        windowWidth = windowManager.defaultDisplay.width
        windowHeight = windowManager.defaultDisplay.height
        imageView = findViewById<ImageView>(R.id.imgSave)
        bitmap = GalleryUtils.frameBitmap
        if (imageView != null) {
            imageView!!.setImageBitmap(GalleryUtils.frameBitmap)
        }
    }

    override fun onBackPressed() {
        showInterstitialAd()
        super.onBackPressed()
    }

    /**
     * Scan results are ignored; the scan only makes the new file visible to gallery apps.
     */
    object NoOpScanListener : MediaScannerConnection.OnScanCompletedListener {
        override fun onScanCompleted(path: String?, uri: Uri?) {

        }

    }

    /**
     * BaseActivity hook; each message it receives is shown as a toast.
     */
    override fun onOutputReady(message: String) {
        showToast(message)
    }

    fun onSaveClicked(view: View) {

        try {
            val bmp = GalleryUtils.frameBitmap
            // Example: if app_name is "Frames", files go to the external storage root plus
            // "/Frames/".
            val root = Environment.getExternalStorageDirectory().toString() + "/" + resources.getString(R.string.app_name) + "/"
            val dir = File(root)
            // The result is ignored; if the folder is still missing, FileOutputStream throws and
            // the catch below shows the failure toast.
            dir.mkdirs()
            // Named by the current time in milliseconds, so each save makes a new file rather than
            // overwriting one.
            imageName = System.currentTimeMillis().toString() + ".jpg"
            Log.d("image", "" + imageName)
            val file = File(dir, imageName)
            val fOut = FileOutputStream(file)
            // If frameBitmap is null, compress is skipped and a zero-length file is still written
            // and scanned.
            bmp?.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
            fOut.flush()
            fOut.close()
            val paths = arrayOf(file.toString())
            MediaScannerConnection.scanFile(this@SavingActivity, paths, null, NoOpScanListener)
            // The progress and done messages are started only once the file is written.
            runAfterDelay(3000, "Saving Image in to Gallery", "Final Image Saved in  " + resources.getString(R.string.app_name))
        } catch (e: Exception) {
            // Any failure in the steps above ends here with one generic toast.
            e.printStackTrace()
            showToast("Unable to save Image,Try Again...")
        }

    }

    fun onShareClicked(view: View) {
        shareImage()
    }

    fun onWallClicked(view: View) {
        showWallpaperDialog()
    }

    /**
     * The JPEG is compressed into memory first, then written to disk; if frameBitmap is null,
     * temp.jpg ends up empty.
     */
    fun shareImage() {
        val bitmap = GalleryUtils.frameBitmap
        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/jpeg"
        val bytes = ByteArrayOutputStream()
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        }
        // The name is fixed, so each share overwrites the previous temp.jpg.
        val f = File(Environment.getExternalStorageDirectory().toString() + File.separator + "temp.jpg")
        try {
            f.createNewFile()
            val fo = FileOutputStream(f)
            fo.write(bytes.toByteArray())
            fo.close()
        } catch (e: IOException) {
            e.printStackTrace()
            showToast("Unable to share image,Try Again...")
            return
        }

        // getUriForFile throws IllegalArgumentException if this authority or the file's folder is
        // not set up for the provider.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.playapps.waterfall.mountain.waterfallphotoframeshd.provider", f))
        share.putExtra(Intent.EXTRA_TEXT, getStoreUrl())
        startActivity(Intent.createChooser(share, "Export Image"))
    }

    fun showWallpaperDialog() {
        val builder = android.app.AlertDialog.Builder(this)
        // Not cancelable, so only Yes or Cancel can close the dialog.
        builder.setCancelable(false)
        builder.setMessage("Do you want to use this image as Mobile WallPaper?")
        builder.setTitle("Confirmation!!")
        builder.setPositiveButton("Yes", object : DialogInterface.OnClickListener {

            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                // setWallpaper runs in full before the dialog is dismissed.
                setWallpaper()
                if (dialog != null) {
                    dialog!!.dismiss()
                }
            }
        })
        builder.setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                if (this@SavingActivity.dialog != null) {
                    this@SavingActivity.dialog!!.dismiss()
                }
            }
        })
        dialog = builder.create()
        if (dialog != null) {
            dialog!!.show()
        }
    }

    private fun setWallpaper() {
        try {
            // Scales to the display size read in onCreate. Any exception from scaling or from the
            // WallpaperManager calls falls to the outer catch and its toast.
            val scaledBitmap = Bitmap.createScaledBitmap(GalleryUtils.frameBitmap, windowWidth, windowHeight, true)
            val wallpaperManager = WallpaperManager.getInstance(this@SavingActivity)
            wallpaperManager.setWallpaperOffsetSteps(1F, 1F)
            wallpaperManager.suggestDesiredDimensions(windowWidth, windowHeight)

            val wallpaperMngr = WallpaperManager.getInstance(applicationContext)
            try {
                // An IOException from setBitmap is caught here and gets the same failure toast.
                wallpaperMngr.setBitmap(scaledBitmap)
                wallpaperMngr.suggestDesiredDimensions(windowWidth, windowHeight)
                // Shown only after setBitmap has returned without throwing.
                runAfterDelay(3000, "Processing Pls Wait..", "Mobile Wallpaper Changed Successfully")

            } catch (e: IOException) {
                e.printStackTrace()
                showToast("Unable to apply WallPaper,Try Again...")
            }

        } catch (e: Exception) {
            showToast("Unable to apply WallPaper,Try Again...")
        }

    }
}
