/*
 * Settings screen whose click handlers change the app language through Localization, reopen the
 * city detail screen, or reset the onboarding flag so the tutorial can run again. The back handler
 * finishes the activity.
 */
package com.application.inplaces

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.application.inplaces.services.Constants
import com.application.inplaces.services.Localization
import com.application.inplaces.singletons.CityDetailSingleton

class Settings : AppCompatActivity() {
    private var loc : Localization? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Created after setContentView; the language handlers use it with !! and rely on onCreate
        // having run.
        loc = Localization(this)
    }

    fun onEnglishClick(v : View) {
        loc!!.changeLanguage("en")
    }

    fun onFrenchClick(v : View) {
        loc!!.changeLanguage("fr")
    }

    fun onRestorePurchasedClick(v : View) {
        openCityDetailActivity()
    }

    private fun removePayment() {
        val cityDetails = CityDetailSingleton.cityDetails!!
        val id = cityDetails.id
        // Per-city payment flag: both the file and the key are Constants.PAYMENT followed by the
        // city id, and writing false marks the city as unpaid.
        val preferences = getSharedPreferences(Constants.PAYMENT + id, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean(Constants.PAYMENT + id, false)
        editor.apply()
    }

    fun onRestartTutorialClick(v : View) {
        // The flag is cleared before the activity starts, so it already reads false when
        // CityDetail opens.
        clearOnboardingState()
        openCityDetailActivity()
    }

    private fun openCityDetailActivity() {
        val intent = Intent(this, CityDetail::class.java)
        startActivity(intent)
    }

    private fun clearOnboardingState() {
        val preferences = getSharedPreferences(Constants.ONBOARDING, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean(Constants.ONBOARDING, false)
        editor.apply()
    }

    fun onBackClick(v : View) {
        finish()
    }
}
