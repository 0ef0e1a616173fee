package com.zalsaren.photoframes.hdframes

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Leaves space pixels around every item of a grid.
 */
class SpacingItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every side gets the same gap, so neighbouring items end up 2 × space apart: space 8
        // leaves 16 px between them.
        outRect.set(space, space, space, space)
    }
}
