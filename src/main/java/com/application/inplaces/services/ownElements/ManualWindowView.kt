package com.application.inplaces.services.ownElements

import android.content.Context
import android.graphics.Matrix
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.AttributeSet
import android.widget.ImageView
import kotlin.math.max

/**
 * An image view that shows a window over an image wider than itself; while tilting, the phone's
 * accelerometer moves the window: tilted right the image moves left, tilted left it moves right.
 */
class ManualWindowView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs), SensorEventListener {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /** Where the window stands over the image's spare width: 0 at its left edge, 1 at its right. */
    private var windowPosition = 0.5f

    fun startTilting() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME)
    }

    fun stopTiltTracking() {
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        // values[0] is negative while the phone is tilted to the right.
        windowPosition = (windowPosition - event.values[0] * PAN_PER_READING).coerceIn(0f, 1f)
        showWindow()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private fun showWindow() {
        val image = drawable ?: return
        if (width == 0 || height == 0 || image.intrinsicWidth <= 0 || image.intrinsicHeight <= 0) return
        val scale = max(width.toFloat() / image.intrinsicWidth, height.toFloat() / image.intrinsicHeight)
        val spareWidth = image.intrinsicWidth * scale - width
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        matrix.postTranslate(-spareWidth * windowPosition, (height - image.intrinsicHeight * scale) / 2)
        scaleType = ScaleType.MATRIX
        imageMatrix = matrix
    }

    companion object {
        private const val PAN_PER_READING = 0.005f
    }
}
