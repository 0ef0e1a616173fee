/*
 * Fills the promotion dialog's grid, putting each CrossAppsModel's label in a TextView and loading
 * its crossImage into an ImageView with Glide. A null list gives zero items. The context must
 * implement CrossAppListener, and a click passes both the position and its model.
 */
package com.zalsaren.photoframes.hdframes

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R
import com.zalsaren.photoframes.hdframes.custom.CrossAppsModel

class ItemArrayAdapter(private val layoutResId: Int, private val items: List<CrossAppsModel>?, private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The cast runs when the adapter is built, so passing a context that does not implement
     * CrossAppListener throws ClassCastException immediately.
     */
    private val listener : CrossAppListener = context as CrossAppListener

    fun createPromoViewHolder(parent: ViewGroup, viewType: Int): PromoViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(layoutResId, parent, false)
        return PromoViewHolder(itemView)
    }

    fun bindPromoViewHolder(holder: PromoViewHolder, position: Int) {
        // The !! holds because getItemCount returns 0 for a null list, so no bind happens in that
        // case.
        val crossModel = items!![position]
        holder.labelView.text = crossModel.crosslabel
        Glide.with(context).load(crossModel.crossImage).into(holder.logoView)
    }


    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindPromoViewHolder(holder as PromoViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
       return createPromoViewHolder(parent, viewType)
    }
    inner class PromoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val labelView: TextView
        val logoView: ImageView

        init {
            itemView.setOnClickListener(this)
            labelView = itemView.findViewById(R.id.promo_label) as TextView
            logoView = itemView.findViewById(R.id.promo_logo) as ImageView
        }

        override fun onClick(view: View) {
            // adapterPosition is -1 when the item is no longer in the adapter, in which case
            // indexing items throws.
            listener.onAppLinkClick(adapterPosition, items!![adapterPosition]);
        }

    }

    interface CrossAppListener{
        fun onAppLinkClick(position: Int, crossAppsModel: CrossAppsModel)
    }
}
