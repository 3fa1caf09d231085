/*
 * Fetches one city's details before opening CityDetail and shows simulated progress while waiting.
 * onCreate reads cityId from the extras, which throws if there are none. It then starts the
 * request and schedules a runnable that raises the bar every 500ms. onParsingDone reorders
 * locations, filters stories, builds mainStory and stores the result in CityDetailSingleton. It
 * then stops the ticks, fills the bar, starts CityDetail and finishes this screen.
 */
package com.application.inplaces

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.application.inplaces.models.CityDetails
import com.application.inplaces.models.Location
import com.application.inplaces.services.LocationSort
import com.application.inplaces.services.apis.ApiHandler
import com.application.inplaces.services.apis.ApiHandlerInterface
import com.application.inplaces.singletons.CityDetailSingleton
import com.google.gson.Gson

class CityDetailDataLoader: AppCompatActivity(), ApiHandlerInterface {
    /**
     * Created on the main looper in onCreate, and it must exist before onParsingDone uses it with
     * !!.
     */
    var progressBarHandler: Handler? = null
    var loaderProgress = 1

    override fun onParsingDone(data: String) {
        val intent = Intent(this, CityDetail::class.java)
        // Gson returns null for an empty response, which the !! below turns into an exception.
        val cityDetails = Gson().fromJson(data, CityDetails::class.java)

        cityDetails!!.locations = LocationSort.setFirstElementsFromEachTypeOnTheBeginning(cityDetails.locations)
        // remove element name 'All' and elements without images on stories array
        cityDetails.stories = ArrayList(
            cityDetails
                .stories
                .filter { e -> e.name != "All" && e.images!!.isNotEmpty() })

        // The city itself is wrapped as a Location with its id, name, both descriptions and
        // images, and every other slot left null.
        cityDetails.mainStory = Location(cityDetails.id, null, cityDetails.name, null, null, null, null, null, null, null, null, null, null, cityDetails.shortDescription, cityDetails.longDescription, null, null, cityDetails.images, null)

        // The intent carries no extras, so CityDetail can only get these details through the
        // singleton.
        CityDetailSingleton.cityDetails = cityDetails

        // Clears any pending progress tick so the runnable cannot run after this activity
        // finishes.
        progressBarHandler!!.removeCallbacksAndMessages(null)
        val loader = findViewById<ProgressBar>(R.id.progressBar)
        loader.progress = 100
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_detail_data_loader)
        progressBarHandler = Handler(mainLooper)
        val extras = intent.extras
        val cityId = extras!!.getInt("cityId")
        ApiHandler(this).execute("https://api.cityapp.example/cities.php?id=$cityId")

        // Inside the object, `this` is the runnable itself, which lets each tick reschedule the
        // same instance.
        val goFarther : Runnable = object : Runnable {
            override fun run() {
                increaseProgressBarState(this)
            }
        }

        progressBarHandler!!.postDelayed(goFarther, 500)
    }

    /**
     * Each tick posts the next one and then removes it once the threshold is reached. Starting
     * from 1, progress goes to 21, 41, 61 and 81. At 81 the pending post is removed, so the bar
     * rests at 81 until the response sets it to 100.
     */
    private fun increaseProgressBarState(runnable: Runnable) {
        loaderProgress += 20
        val loader = findViewById<ProgressBar>(R.id.progressBar)
        loader.progress = loaderProgress
        progressBarHandler!!.postDelayed(runnable, 500)
        if (loaderProgress >= 80) {
            progressBarHandler!!.removeCallbacks(runnable)
        }
    }
}
