/*
 * Shows the splash logo, makes sure location access is allowed, then opens the city list. On
 * creation it checks the permissions. If neither fine nor coarse location is granted, it requests
 * both with code 100, and start-up resumes in onRequestPermissionsResult. Once allowed,
 * runGpsService starts GpsService, seeds CurrentPositionSingleton from the last known location,
 * and plays a fade-in on the logo. A listener chains that fade-in to a fade-out, and a second
 * listener hides the logo, opens CitySelect and finishes this activity.
 */
package com.application.inplaces

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.application.inplaces.services.GpsService
import com.application.inplaces.singletons.CurrentPositionSingleton

class SplashScreen : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash_screen)

        // runtimePermissions returns true only when it has just sent a request; the start is then
        // left to onRequestPermissionsResult.
        if(!runtimePermissions())
            runGpsService()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 100) {
            // Indices 0 and 1 follow the order of the requested array (fine, then coarse); a
            // cancelled request gives none. Both granted starts at once. Otherwise it asks again,
            // unless either one is granted, such as approximate location alone.
            if ((grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED && grantResults.getOrNull(1) == PackageManager.PERMISSION_GRANTED) || !runtimePermissions()) {
                runGpsService()
            }
        }
    }

    /**
     * The service is started before the cached fix is read. The animation, and so the move to
     * CitySelect, runs whether or not a fix was found.
     */
    private fun runGpsService() {
        val intent = Intent(applicationContext, GpsService::class.java)
        startService(intent)

        val criteria = Criteria()
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // An empty Criteria with enabledOnly=true picks any enabled provider, or null if none is
        // enabled; null skips the lookup.
        val bestProvider: String? = locationManager.getBestProvider(criteria, true)
        val location: Location? = bestProvider?.let { locationManager .getLastKnownLocation(it) }

        // If there is no provider or no cached fix, the singleton keeps whatever position it held
        // before.
        if(location != null)
            CurrentPositionSingleton.setLatAndLon(location.latitude, location.longitude)

        startFadeInFadeOutAnimation()
    }

    /**
     * Returns true only when both fine and coarse are denied, after sending the request. If either
     * one is granted, it sends no request and returns false. The code 100 must match the check in
     * onRequestPermissionsResult.
     */
    private fun runtimePermissions(): Boolean {
        if  (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION), 100)

            return true
        }

        return false
    }

    /**
     * Both listeners are attached before the fade-in starts, so the whole fade-in, fade-out,
     * navigate sequence follows from this one startAnimation call.
     */
    private fun startFadeInFadeOutAnimation() {
        val fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        val fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out)
        fadeOut.setAnimationListener(fadeOutListener())

        fadeIn.setAnimationListener(fadeInListener(fadeOut))

        val logo = findViewById<ImageView>(R.id.splashLogo)

        logo.startAnimation(fadeIn)
    }

    private fun fadeInListener(fadeOutAnimation: Animation): Animation.AnimationListener {
        return object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<ImageView>(R.id.splashLogo).startAnimation(fadeOutAnimation)
            }
        }
    }

    private fun fadeOutListener(): Animation.AnimationListener {
        return object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}

            /**
             * The move to the next screen happens only here, after the fade-out has run to its
             * end.
             */
            override fun onAnimationEnd(animation: Animation?) {
                hideLogo()
                openCitySelectActivity()
            }
        }
    }

    private fun hideLogo() {
        val logo = findViewById<ImageView>(R.id.splashLogo)
        logo.visibility = View.GONE
    }

    private fun openCitySelectActivity() {
        val citySelectActivityIntent = Intent(this, CitySelect::class.java)
        startActivity(citySelectActivityIntent)

        // Finishing removes the splash from the back stack, so Back from CitySelect does not
        // return to it.
        finish();
    }
}
