/*
 * Moves the view it is attached to by however far the finger has travelled on screen since the
 * previous event. It uses raw screen coordinates so the view's own shift does not feed back into
 * the next delta.
 */
package com.zalsaren.photoframes.hdframes.listener

import android.content.Context
import android.view.MotionEvent
import android.view.View

/**
 * Drags the view it is set on with the finger.
 */
class MovableTouchListener(context: Context) : View.OnTouchListener {

    private var lastX = 0f
    private var lastY = 0f

    /**
     * Returning true for every action, DOWN included, claims the gesture so that later MOVE events
     * reach this listener.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                view.translationX += event.rawX - lastX
                view.translationY += event.rawY - lastY
                lastX = event.rawX
                lastY = event.rawY
            }
        }
        return true
    }
}
