package com.zalsaren.photoframes.hdframes

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R
import com.zalsaren.photoframes.hdframes.custom.CrossAppsModel
import com.zalsaren.photoframes.hdframes.util.AdCounterPrefs
import com.zalsaren.photoframes.hdframes.util.GalleryUtils

/**
 * Home: a photo from the camera or the gallery opens the frame chooser with its path, and Saved
 * Albums lists what was saved. Back shows the cross-promotion dialog once a promotion is cached.
 */
class MainActivity : BaseActivity(), ItemArrayAdapter.CrossAppListener {

    /**
     * Request codes for the camera capture and the gallery pick.
     */
    companion object {
        const val captureRequestCode = 1
        const val pickRequestCode = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<View>(R.id.btnCamera).setOnClickListener { openCamera() }
        findViewById<View>(R.id.btnGallery).setOnClickListener { openGallery() }
        findViewById<View>(R.id.btnAlbums).setOnClickListener { openActivity(SavedAlbumsActivity::class.java) }

        // Starts loading the promotion. Back shows the promotion dialog only once the promotion
        // JSON has been cached.
        loadCrossPromotion(resources.getString(R.string.promo_url))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a non-null path opens the frame chooser; a null path leaves the result ignored.
        resultImagePath(requestCode, resultCode, data)?.let {
            startActivity(Intent(this, SelectImageActivity::class.java).putExtra(GalleryUtils.selectedImagePathKey, it))
        }
    }

    override fun onAppLinkClick(position: Int, crossAppsModel: CrossAppsModel) {
        openStoreListing(crossAppsModel.crosspackage)
    }

    override fun onBackPressed() {
        // showDialog reads the cached promotion, so without one Back simply leaves.
        if (AdCounterPrefs.getString(this, AdCounterPrefs.promoJsonKey) != null) {
            showDialog()
        } else {
            super.onBackPressed()
        }
    }
}
