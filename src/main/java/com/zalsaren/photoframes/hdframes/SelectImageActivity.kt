/*
 * Shows the frame images from GalleryUtils.frameResIds in a two-column grid for the image path
 * received in the intent. A tap starts GarnishActivity with that path and the tapped grid position
 * as the frame index, then finishes this screen so Back does not return to it.
 */
package com.zalsaren.photoframes.hdframes

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R
import com.zalsaren.photoframes.hdframes.util.GalleryUtils

class SelectImageActivity : BaseActivity(), ImageItemAdapter.ItemClickListener {
    private var layoutManager: GridLayoutManager? = null
    private var imageIds: ArrayList<Int>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_images)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        // Stored in the companion object, so the value is shared by all instances; it is null if
        // the extra is absent.
        imagePath = intent.getStringExtra(GalleryUtils.selectedImagePathKey)
        // Created before setupFrameGrid, which attaches it to the RecyclerView.
        layoutManager = GridLayoutManager(this, 2)
        setupFrameGrid()
    }

    /**
     * The grid position sent on a click indexes this list, which keeps the order returned by
     * GalleryUtils.frameResIds.
     */
    private fun setupFrameGrid() {
        val recyclerView = findViewById<View>(R.id.recyclerView) as RecyclerView
        imageIds = ArrayList()
        for (res in GalleryUtils.frameResIds) {
            imageIds?.add(res)
        }
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = ImageItemAdapter(this, imageIds!!, R.layout.item_image)
    }

    override fun onImageClick(position: Int) {
        // The grid position is sent, not a resource id, so GarnishActivity must index the same
        // frameResIds order.
        startActivity(Intent(this, GarnishActivity::class.java).putExtra(GalleryUtils.selectedImagePathKey, imagePath).putExtra(GalleryUtils.selectedFrameKey, position))
        finish()
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    companion object {
        private var imagePath: String? = null
        private val TAG = "SelectImageActivity"
    }
}
