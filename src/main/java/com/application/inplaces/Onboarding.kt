/*
 * Full-screen transparent dialog that walks the user through the app's gestures in a fixed order:
 * tap, tap-and-hold, tilt right, tilt left, swipe left. Touches on the root layout go to a gesture
 * listener whose callbacks act only when the matching boolean step flag is set. Each step handler
 * swaps the GIF and hint text, clears its own flag and sets the next one. The tilt steps are
 * driven by accelerometer readings, which are registered after the long tap and unregistered on
 * dismissal. Tap, long tap and swipe are reported to the host activity, and the final swipe
 * records completion in shared preferences before dismissing.
 */
package com.application.inplaces

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment

import com.application.inplaces.services.Constants
import com.application.inplaces.services.ownElements.OnGestureListener

import kotlin.math.abs
import kotlin.math.floor

import pl.droidsonroids.gif.GifImageView

class Onboarding() : DialogFragment(), SensorEventListener {
    /**
     * Step flags. Only tap starts true, and each handler clears its own flag while setting the
     * next, so at most one step is active at any point of the flow.
     */
    internal var tapAndHold:Boolean = false
    internal var swipe:Boolean = false
    internal var tap:Boolean = true
    private var tiltRight:Boolean = false
    private var tiltLeft:Boolean = false
    private var onboardingText: TextView? = null
    private var image_animation:GifImageView? = null
    private var listener: NoticeDialogListener? = null
    private var sm: SensorManager? = null

    /**
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it.
     */
    interface NoticeDialogListener {
        fun onDialogClick(dialog: DialogFragment)
        fun onDialogLongClick(dialog: DialogFragment)
        fun onDialogSwipe(dialog: DialogFragment)
    }

    override fun onStart() {
        super.onStart()
        //clear background
        clearBackgrounds(view)

        // Stretches the dialog window to fill the screen; this runs in onStart because the dialog
        // and its window exist by then.
        dialog!!.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    // Override the Fragment.onAttach() method to instantiate the NoticeDialogListener
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            listener = context as NoticeDialogListener
        } catch (e: ClassCastException) {
            // The context doesn't implement the interface, throw exception
            throw ClassCastException("$activity must implement NoticeDialogListener")
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view: View = inflater.inflate(R.layout.onboarding, container, false)

        // Touches are caught on the root layout, so a gesture anywhere on the screen counts for
        // the current step.
        val onboardingLayout: CoordinatorLayout = view.findViewById(R.id.on_boarding)
        image_animation = view.findViewById<GifImageView>(R.id.image_animation)
        onboardingText = view.findViewById<TextView>(R.id.onboarding_text)

        //add swipe listener
        onboardingLayout.setOnTouchListener(attachGestureListener())

        return view
    }

    /***
     * Gesture Listener used for tap, longTap and swipe actions
     */
    private fun attachGestureListener(): OnGestureListener {
        // activity!! needs the fragment to be attached, which holds because this is called from
        // onCreateView.
        return object : OnGestureListener(activity!!){
            /**
             * Only a left swipe is handled, and only once the swipe step is active.
             */
            override fun onSwipeLeft() {
                if(swipe){
                    onSwipe()
                }
            }
            override fun onTap() {
                if(tap){
                    this@Onboarding.onTap()
                }
            }

            override fun onLongTap() {
                if(tapAndHold){
                    this@Onboarding.onLongTap()
                }
            }
        }
    }

    /**
     * First step: notifies the host, then switches to the tap-and-hold hint and enables that step.
     */
    private fun onTap() {

        listener!!.onDialogClick(this)

        image_animation!!.setImageResource(R.drawable.tap_and_hold)
        onboardingText!!.setText(R.string.tap_and_hold)

        tap = false
        tapAndHold = true
    }

    /**
     * The tilt steps begin after the long tap. The accelerometer is registered here rather than at
     * creation, so readings only arrive once tilting is expected.
     */
    private fun onLongTap() {
        listener!!.onDialogLongClick(this)

        image_animation!!.setImageResource(R.drawable.tilt_right)
        onboardingText!!.setText(R.string.tilt_right)

        tapAndHold = false
        tiltRight = true

        startSensorListener()
    }

    private fun onTiltRight() {
        image_animation!!.setImageResource(R.drawable.tilt_left)
        onboardingText!!.setText(R.string.tilt_left)

        tiltRight = false
        tiltLeft = true
    }

    private fun onTiltLeft() {
        image_animation!!.setImageResource(R.drawable.swipe)
        onboardingText!!.setText(R.string.swipe_left)

        tiltLeft = false
        swipe = true
    }

    /**
     * Last step: notifies the host, saves completion, then dismisses, which leads to onDismiss
     * unregistering the sensor.
     */
    private fun onSwipe() {
        listener!!.onDialogSwipe(this)

        tapAndHold = false
        saveOnboardingCompletion()
        dismiss()
    }

    /**
     * Tilting sensor listener
     */
    private fun startSensorListener(){
        // Get an instance of the SensorManager
        sm = activity!!.getSystemService(Context.SENSOR_SERVICE) as SensorManager?

        if (sm!!.getSensorList(Sensor.TYPE_ACCELEROMETER).size != 0) {
            // The listener is registered only when at least one accelerometer exists. Without one,
            // no readings arrive and the flow stays at the tilt-right hint.
            sm!!.registerListener(this, sm!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // sm is still null when the long-tap step was never reached, and the ?. call then skips
        // unregistering.
        sm?.unregisterListener(this)
    }

    /**
     * values[0] is the accelerometer's x axis and values[1] its y axis. An x below -2 advances the
     * tilt-right step and an x above 2 advances the tilt-left step. One reading cannot meet both
     * conditions, so a single event never completes both tilts.
     */
    override fun onSensorChanged(event: SensorEvent) {
        val xVal = event.values[0]
        val yVal = event.values[1]

        if(isTilting(xVal,yVal)){
            if (xVal<-2.0 && tiltRight) {
                onTiltRight()
            }
            if (xVal>2.0 && tiltLeft) {
                onTiltLeft()
            }
        }
    }

    /**
     * Compares the floored magnitudes of the two axes. It counts as tilting when |x| is larger, or
     * when |y| is larger by at most 8. Example: x=-2.5, y=6.3 gives 3 and 6, a difference of 3, so
     * the result is true. Example: x=0.5, y=9.8 gives 0 and 9, a difference of 9, so the result is
     * false.
     */
    private fun isTilting(x: Float, y: Float):Boolean {
        return (abs(floor(y.toDouble())) > abs(floor(x.toDouble()))
                && abs(floor(y.toDouble())) - abs(floor(x.toDouble()))<=8
                || abs(floor(x.toDouble())) > abs(floor(y.toDouble())))
    }

    /**
     * Accuracy changes need no handling; the method exists only because SensorEventListener
     * requires it.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    /**
     * Possible background boxes are cleared
     *
     * @param v            parent view
     */
    private fun clearBackgrounds(v: View?) {
        // Walks from the given view up through each View parent and makes each one transparent.
        // The loop stops at the first parent that is not a View, or at once when v is null.
        var v = v
        while (v != null) {
            v.setBackgroundColor(Color.TRANSPARENT)
            v = if (v.parent is View) v.parent as View else null
        }
    }

    private fun saveOnboardingCompletion() {
        // Settings.clearOnboardingState resets this same file and key to false, which lets the
        // tutorial run again.
        val preferences = activity!!.getSharedPreferences(Constants.ONBOARDING, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean(Constants.ONBOARDING, true)
        editor.apply()
    }
}
