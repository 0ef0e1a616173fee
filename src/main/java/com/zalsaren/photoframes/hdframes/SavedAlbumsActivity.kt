/*
 * Shows the saved albums from GalleryUtils.loadAlbum in a two-column grid, and shows the
 * empty-text view when there are none. A tap opens FullImageActivity for that entry with request
 * code 9. If that activity returns RESULT_OK, the remembered entry is removed from the list, which
 * is the same instance the FilesAdapter holds, and the adapter is then told so the grid stays in
 * step.
 */
package com.zalsaren.photoframes.hdframes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.TextView
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R
import com.zalsaren.photoframes.hdframes.util.GalleryUtils

class SavedAlbumsActivity:BaseActivity(), ImageItemAdapter.ItemClickListener{

    private var recyclerView: RecyclerView? = null
    private var filesAdapter: FilesAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    /**
     * Index of the last tapped album, kept until onActivityResult so removeSelectedAlbum knows
     * which entry to drop.
     */
    private var selectedPosition = 0
    /**
     * This list is shared with filesAdapter, so any change to it must be followed by an adapter
     * notification.
     */
    private var albums = ArrayList<LabelledPackage>()
    private val tag = "SavedAlbumsActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved_albums)

        initAdContainer(R.id.rootViewGroup)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        setTitle("Saved Albums");

        initInterstitialAd(true)

        recyclerView = findViewById<RecyclerView>(R.id.coll_recyclerView)

       // This replaces the list before the adapter is built, so the adapter receives the loaded
       // list, not the initial empty one.
       albums = GalleryUtils.loadAlbum(this)
        Log.e(tag, "Robin fileList Check Size " +albums.size)

        if(albums.size >0){
            findViewById<TextView>(R.id.emptyTextView).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.emptyTextView).visibility = View.VISIBLE
        }
        layoutManager = GridLayoutManager(this, 2)
        recyclerView!!.setLayoutManager(layoutManager)
        filesAdapter = FilesAdapter(this, albums, R.layout.file_list_item)
        recyclerView!!.setAdapter(filesAdapter)
    }

    /**
     * An out-of-range position makes albums.get throw, and the catch below only prints the stack
     * trace.
     */
    override fun onImageClick(position: Int) {
        try {
            selectedPosition = position
            var intent = Intent(this, FullImageActivity::class.java)
            intent.putExtra(GalleryUtils.selectedImagePathKey, albums.get(position).packageName)
            // Request code 9 must match the check in onActivityResult.
            startActivityForResult(intent, 9)
            Log.e(tag, "Robin before fileList Check Size " +albums.size)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun removeSelectedAlbum() {
        // The list shrinks before removeItem so the adapter sees the new size. Example: with 3
        // albums and index 1 selected, the size becomes 2 and positions 1 onward are rebound.
        albums.removeAt(selectedPosition)
        filesAdapter?.removeItem(selectedPosition)
        if(albums.size >0){
            findViewById<TextView>(R.id.emptyTextView).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.emptyTextView).visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        kotlin.run {
            // Any other result, such as a cancel, leaves the list as it was.
            if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
                removeSelectedAlbum()
            }
        }


    }

    override fun onBackPressed() {
        showInterstitialAd()
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }
}
