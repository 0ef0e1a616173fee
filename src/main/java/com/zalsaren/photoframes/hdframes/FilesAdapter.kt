/*
 * RecyclerView adapter that shows each LabelledPackage as a grid cell with its label as text and a
 * Glide thumbnail. The list is held by reference, and the adapter never changes it, so the owner
 * edits the list and then calls removeItem to refresh the grid. A tap on a thumbnail passes the
 * cell's current adapter position to the context, which must implement
 * ImageItemAdapter.ItemClickListener.
 */
package com.zalsaren.photoframes.hdframes

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R

class FilesAdapter(private val context: Context,private val files: ArrayList<LabelledPackage>?,
    private val itemLayoutRes: Int): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The cast runs when the adapter is built, so a context that does not implement
     * ItemClickListener throws ClassCastException at once.
     */
    private val listener: ImageItemAdapter.ItemClickListener = context as ImageItemAdapter.ItemClickListener

    companion object {
        private val TAG = "FilesAdapter"
    }

    override fun getItemCount(): Int {
        // A null list throws here, so callers must pass a non-null list even though the type
        // allows null.
        return files!!.size
    }

    /**
     * Precondition: the entry at position must already be gone from the list. Example: the list
     * had 5 items and the caller removed index 2, so the size is now 4 and
     * notifyItemRangeChanged(2, 4) rebinds the cells that shifted up.
     */
    fun removeItem(position: Int) {
        this.notifyItemRemoved(position)
        this.notifyItemRangeChanged(position, files!!.size)
        var item:String = "Robin Check Items Size ${files!!.size}"
        System.out.print(item)
        Log.e(TAG, "Robin Check Items Size "+files!!.size)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Holders of any other type are left unbound.
        if (holder !is FileViewHolder)
        {
            return
        } else {
            val labelledPackage = files?.get(position)
            if (labelledPackage != null) {
                holder.nameView.text = labelledPackage.label
                // The thumbnail is loaded from the packageName value, which SavedAlbumsActivity
                // also passes on as the image path.
                Glide.with(context)
                        .load(labelledPackage.packageName)
                        .into(holder.thumbnail)
            }
            else
            {
                var item:String = "Error occured $labelledPackage"
                System.out.print(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false)
        return FileViewHolder(view)
    }

    internal inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        val thumbnail: ImageView
        val nameView: TextView

        /**
         * The position is read at tap time, so it reflects removals made since the cell was bound.
         */
        override fun onClick(view: View) {
            val adapterPosition = adapterPosition
            Log.e(TAG, "onClick: $adapterPosition")
            listener.onImageClick(getAdapterPosition())

        }

        /**
         * Only the thumbnail gets the click listener, so taps on the name text are not passed on.
         */
        init {
            this.thumbnail = itemView.findViewById<View>(R.id.iv_file_img) as ImageView
            this.nameView = itemView.findViewById<View>(R.id.tv_file_name) as TextView
            this.thumbnail.setOnClickListener(this)
            this.thumbnail.setOnClickListener(this)
        }
    }
}
