/*
 * Gathers helpers for the photo-frame screens: listing saved images, checking file extensions,
 * building HTML text and building ad requests. loadAlbum scans the app's own folder on external
 * storage and uses isImageFile to keep only image files, wrapping each one as a LabelledPackage.
 * The object also holds shared state in frameBitmap, plus the keys and the frame drawable list
 * that other code reads.
 */
package com.zalsaren.photoframes.hdframes.util

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.text.Html
import android.text.Spanned
import android.widget.Toast
import com.b.a.a.a_2
import com.google.android.gms.ads.AdRequest
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R
import com.zalsaren.photoframes.hdframes.LabelledPackage
import java.io.File
import java.util.Locale

object GalleryUtils {

    /**
     * Process-wide holder for a frame bitmap; it starts null and is shared by whatever code sets
     * and reads it.
     */
    var frameBitmap: Bitmap? = null
    val selectedImagePathKey = "sel_img_path"
    val selectedFrameKey = "sel_frame_img"

    val frameResIds = arrayOf(R.drawable.res01, R.drawable.res02, R.drawable.res03, R.drawable.res04, R.drawable.res05,
            R.drawable.res06, R.drawable.res07, R.drawable.res08, R.drawable.res09, R.drawable.res10
    )

    /**
     * Returns the images in the folder named by app_name under the external storage root, with
     * label set to the file name and packageName set to the absolute path; the list is empty if
     * that folder does not exist.
     */
    fun loadAlbum(_context: Context): ArrayList<LabelledPackage> {
        val albumSet = ArrayList<LabelledPackage>()
        val file = File(Environment.getExternalStorageDirectory().toString() + File.separator + _context.resources.getString(R.string.app_name))
        if (file.isDirectory) {
            // listFiles() returns null when the folder cannot be read, e.g. without the storage
            // permission; the album is then empty.
            val files = file.listFiles() ?: return albumSet
            if (files.isNotEmpty()) {
                for (file1 in files) {
                    val path = file1.absolutePath
                    val album = file1.name

                    if (isImageFile(path)) {
                        val labelledPackage = LabelledPackage()
                        labelledPackage.label = album
                        labelledPackage.packageName = path
                        albumSet.add(labelledPackage)
                    }
                }
                albumSet.reverse()
            } else {
                // The toast shows only when the folder has no entries at all; a folder holding
                // only non-image files returns an empty list silently.
                Toast.makeText(_context, "Album is empty.Please Save some images in it !", Toast.LENGTH_LONG).show()

            }

        }
        return albumSet
    }

    fun isImageFile(filePath: String): Boolean {
        // Takes everything after the last dot, so "a.b.jpg" yields "jpg".
        val fileName = filePath.substring(filePath.lastIndexOf(".") + 1)
        // The extension is lowercased with the device locale, so "JPG" and "jpg" match alike.
        return fileName.toLowerCase(Locale.getDefault()) in a_2.a.a()
    }
    fun toHtml(html: String): Spanned {
        // Use this function to include legacyMode where necessary
        return if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY)
        else Html.fromHtml(html)
    }

    /**
     * Marks two devices as test devices, so those devices get test ads.
     */
    fun buildAdRequest(): AdRequest {
        return AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("A22F65CE2C384F250E82B7B511F0DDEE")
                .build()
    }


}
