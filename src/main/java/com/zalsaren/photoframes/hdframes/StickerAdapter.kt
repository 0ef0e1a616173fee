/*
 * RecyclerView adapter that shows sticker drawable resource ids as grid cells loaded by Glide. A
 * half-size thumbnail loads first, no memory or disk cache is used, and cells cross-fade in. A tap
 * passes the sticker's resource id, not its position, to the context, which must implement
 * PositionCallback. The list passed in is held by reference.
 */
package com.zalsaren.photoframes.hdframes

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf
import com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R

class StickerAdapter(private val context: Context, stickers:ArrayList<Int>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set twice in init; the second assignment keeps the caller's list, so changes the caller
     * makes show up here.
     */
    private var stickers: ArrayList<Int>
    private val clickListener: PositionCallback

    override fun getItemCount():Int {
        return this.stickers.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder !is ImageViewHolder)
        {
            return
        } else {
            val sticker = stickers[position]
            if (sticker != null) {
                // With both caches off, every bind decodes the resource again; the 0.5 thumbnail
                // is shown until the full image is ready.
                Glide.with(context)
                        .load(sticker)
                        .thumbnail(0.5F)
                        .apply(skipMemoryCacheOf(true))
                        .apply(diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.imageView)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false)
        return ImageViewHolder(view)
    }

    companion object {
        private val TAG = "ImagesAdapter"
        private val VIEW_TYPE_ONE = 1
        private val VIEW_TYPE_TWO = 2
    }

    init {
        this.stickers = ArrayList()
        this.stickers = stickers
        // Throws ClassCastException at construction if the context does not implement
        // PositionCallback.
        this.clickListener = context as PositionCallback
    }

    inner class ImageViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val imageView:ImageView

        init {
            this.imageView = itemView.findViewById<View>(R.id.iv_like_image) as ImageView
            this.imageView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            val adapterPosition = getAdapterPosition()
            Log.e(TAG, "onClick: $adapterPosition")
            // Example: with stickers [a, b, c], a tap on the second cell reads position 1 and
            // sends b.
            clickListener.onPositionChanged(stickers[adapterPosition])
        }
    }
}
