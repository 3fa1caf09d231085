/*
 * Starts SplashScreen the way the launcher does, answers its location permission request and
 * follows it until it finishes into CitySelect. The first test simulates a GPS fix before the
 * splash exists, so the position is already known when permission is granted. The second test
 * grants only approximate location. With the start.app property set, the first test also opens
 * CitySelect and prints the names it lists. A third test reads OneSignal's private appContext by
 * reflection to confirm the application set it up.
 */
package com.application.inplaces

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RobolectricTestRunner
import com.application.inplaces.services.GpsService
import com.application.inplaces.singletons.CurrentPositionSingleton
import com.onesignal.OneSignal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The start, as the phone starts the app: the manifest's launcher activity. `run.sh start` runs it. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherAsksForLocationStartsGpsAndOpensCitySelectAfterTheFade() {
        // The launch intent resolves to the manifest's launcher activity; the !! fails the test if
        // there is none.
        val launch = app().packageManager.getLaunchIntentForPackage(app().packageName)!!
        shadowOf(app().getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 38.72; longitude = -9.14 })
        val splash = Robolectric.buildActivity(SplashScreen::class.java, launch).setup().get()

        // The splash asks with request code 100, and the same code is passed back in the answer
        // below.
        assertEquals(100, shadowOf(splash).lastRequestedPermission.requestCode)
        // The permissions are granted on the shadow as well as reported in the results array
        // passed to the callback.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        splash.onRequestPermissionsResult(100, shadowOf(splash).lastRequestedPermission.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))

        // nextStartedService takes from the queue the service intent the splash started after the
        // grant.
        assertEquals(GpsService::class.java.name, shadowOf(app()).nextStartedService.component!!.className)
        assertEquals(38.72, CurrentPositionSingleton.lat!!, 1e-9)
        // Moving to CitySelect waits for the fade, so the looper is idled until the splash
        // finishes.
        idleUntil { splash.isFinishing }
        val citySelect = shadowOf(splash).nextStartedActivity
        assertEquals(CitySelect::class.java.name, citySelect.component!!.className)

        // Runs only when the start.app system property is set; it waits until every row's name is
        // non-empty before printing them.
        if (System.getProperty("start.app") != null) {
            val cities = open(citySelect, CitySelect::class.java).findViewById<RecyclerView>(R.id.citiesRecyclerView)
            val names = { (0 until cities.childCount).map { cities.getChildAt(it).findViewById<TextView>(R.id.cityName).text } }
            idleUntil { names().isNotEmpty() && names().all { it.isNotEmpty() } }
            println("The app landed on CitySelect, listing: " + names().joinToString())
        }
    }

    @Test
    fun approximateLocationAloneIsEnoughToGoOn() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Fine location denied with coarse location granted still starts GpsService and lets the
        // splash finish.
        splash.onRequestPermissionsResult(100, shadowOf(splash).lastRequestedPermission.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))

        assertEquals(GpsService::class.java.name, shadowOf(app()).nextStartedService.component!!.className)
        idleUntil { splash.isFinishing }
    }

    /** ApplicationClass, the manifest's application, sets OneSignal up as the process starts. */
    @Test
    fun applicationSetsUpOneSignal() {
        // get(null) works because appContext is a static field; setting isAccessible is needed
        // because the field is private.
        val appContext = OneSignal::class.java.getDeclaredField("appContext").apply { isAccessible = true }.get(null)
        assertEquals(app(), appContext)
    }
}
