/*
 * Runs as a started (not bound) Android service that subscribes to GPS updates when created and
 * unsubscribes when destroyed. Each fix is pushed into CurrentPositionSingleton, which serves as
 * the shared source of the current position. If the GPS provider is turned off, the service opens
 * the system location settings screen.
 */
package com.application.inplaces.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import com.application.inplaces.singletons.CurrentPositionSingleton

class GpsService : Service() {

    private var locationManager: LocationManager? = null
    private var listener: LocationListener? = null

    /**
     * Returning null means clients can only start this service and cannot bind to it.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                // Each new fix overwrites the stored latitude and longitude.
                CurrentPositionSingleton.setLatAndLon(location.latitude, location.longitude)
            }
            override fun onProviderDisabled(provider: String) {
                val i = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // This flag is needed because the activity is started from a Service context
                // rather than from an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(i)
            }

            override fun onProviderEnabled(provider: String) {}
            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
        }

        locationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Requests fixes at intervals of at least 3000 ms with no minimum distance. The location
        // permission must already be granted, or the call throws SecurityException.
        locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0f, listener!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops callbacks from arriving after the service is gone.
        if (locationManager != null && listener != null) {
            locationManager!!.removeUpdates(listener!!)
        }
    }

}
