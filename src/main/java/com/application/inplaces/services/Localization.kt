/*
 * Switches the app's locale on the given context's resources and then starts CitySelect, so that
 * screen is created again using the new language.
 */
package com.application.inplaces.services

import android.content.Context
import android.content.Intent
import com.application.inplaces.CitySelect
import java.util.Locale

class Localization(context: Context) {
    var ctx : Context? = null

    init {
        ctx = context
    }

    fun changeLanguage(lang: String){
        val myLocale = Locale(lang)
        val res = ctx!!.resources
        val dm = res.displayMetrics
        val conf = res.configuration
        // This mutates the resources' own configuration, and updateConfiguration then applies it
        // to ctx's resources.
        conf.locale = myLocale
        res.updateConfiguration(conf, dm)
        // Views that already exist keep their old text, so CitySelect is launched again to load
        // strings in the new locale.
        val refresh = Intent(ctx!!, CitySelect::class.java)
        ctx!!.startActivity(refresh)
    }
}
