/*
 * Displays a list of drawable resource ids, each loaded by Glide into the item's logo view with a
 * cross-fade. Clicks pass the item's adapter position to the context, which must implement
 * ItemClickListener; otherwise construction throws ClassCastException.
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
import com.bumptech.glide.request.RequestOptions
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R

class ImageItemAdapter(private val context: Context, private val images: List<Int>, private val layoutResId: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private var TAG = "ImagesAdapter"
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val resId = images[position]
        val imageViewHolder = holder as ImageViewHolder
        // Both the disk and memory caches are bypassed, so every bind decodes the resource again.
        Glide.with(context).load(resId)
                .apply(RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageViewHolder.logoView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(layoutResId, parent, false)
        return ImageViewHolder(itemView)
    }

    /**
     * The cast runs when the adapter is built, not on the first click.
     */
    private val listener : ItemClickListener = context as ItemClickListener

    inner class ImageViewHolder(itemView: View): RecyclerView.ViewHolder(itemView),
            View.OnClickListener {

        val logoView: ImageView

        init {
            itemView.setOnClickListener(this)
            logoView = itemView.findViewById(R.id.logo) as ImageView
        }
        /**
         * adapterPosition is RecyclerView.NO_POSITION (-1) when the item has been removed but the
         * layout has not yet updated, and the listener receives that value unchanged.
         */
        override fun onClick(view: View) {
            Log.e(TAG, "onClick: $adapterPosition")
            listener.onImageClick(adapterPosition);
        }

    }

    interface ItemClickListener{
        fun onImageClick(position: Int)
    }



}
