/*
 * Checks GpsService and DistanceCalculator. With fine location granted, a created service writes
 * each simulated GPS fix into CurrentPositionSingleton once the main looper idles, and switching
 * the GPS provider off makes it start the location settings screen. Distances come back as whole
 * kilometres, rounded down.
 */
package com.application.inplaces

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import com.application.inplaces.services.DistanceCalculator
import com.application.inplaces.services.GpsService
import com.application.inplaces.singletons.CurrentPositionSingleton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The position. */
@RunWith(RobolectricTestRunner::class)
class GpsServiceTest {
    @Test
    fun eachFixIsTheCurrentPositionAndADisabledProviderOpensLocationSettings() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        Robolectric.buildService(GpsService::class.java).create()
        val locationManager = shadowOf(app().getSystemService(LocationManager::class.java))

        locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 41.15; longitude = -8.61 })
        // The fix reaches the singleton only after the main looper runs its queued callbacks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(41.15, CurrentPositionSingleton.lat!!, 1e-9)
        assertEquals(-8.61, CurrentPositionSingleton.lon!!, 1e-9)

        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(Looper.getMainLooper()).idle()
        // The intent is read from the application's shadow because the service, not an activity,
        // starts the settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).nextStartedActivity.action)
    }

    @Test
    fun distancesAreFlooredToWholeKilometres() {
        // One degree of latitude is about 111.2 km.
        assertEquals(111, DistanceCalculator.getDistance(38.0, -9.0, 39.0, -9.0))
        // 0.008 degrees of latitude is about 0.89 km, which floors to 0; the 111.2 km above floors
        // to 111.
        assertEquals(0, DistanceCalculator.getDistance(38.0, -9.0, 38.008, -9.0))
    }
}
