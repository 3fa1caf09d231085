/*
 * Passes each touch on its view to one GestureDetector, whose callbacks call the open hooks onTap,
 * onLongTap and onSwipeLeft; a subclass overrides only those it needs.
 */
package com.application.inplaces.services.ownElements

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Touch listener that recognises a tap, a long tap and a swipe to the left.
 */
open class OnGestureListener(context: Context) : View.OnTouchListener {
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event lets the moves and the up of the gesture reach the detector.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            onTap()
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            onLongTap()
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val dx = e2.x - (e1 ?: return false).x
            // Left means more than 100 px leftward and more sideways than vertical: dx -150 with
            // dy 40 passes, but dx -150 with dy 200 does not.
            if (dx < -SWIPE_DISTANCE && abs(dx) > abs(e2.y - e1.y)) {
                onSwipeLeft()
                return true
            }
            return false
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)

    open fun onTap() {}
    open fun onLongTap() {}
    open fun onSwipeLeft() {}

    companion object {
        private const val SWIPE_DISTANCE = 100
    }
}
