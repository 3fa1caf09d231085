package com.application.inplaces

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.application.inplaces.adapters.PhotographersAdapter
import com.application.inplaces.models.CityDetails
import com.application.inplaces.models.Location
import com.application.inplaces.models.Photographer
import com.application.inplaces.singletons.CityDetailSingleton
import com.application.inplaces.singletons.PaymentSingleton

import java.util.Locale

class Photographers : AppCompatActivity(){
    private var payment : PaymentSingleton? = null
    /**
     * This is read when the activity is constructed, so CityDetailSingleton.cityDetails must
     * already be set.
     */
    private val cityDetail: CityDetails = CityDetailSingleton.cityDetails!!
    private val locations: ArrayList<Location> = cityDetail.locations

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)

        // get city payment
        payment = PaymentSingleton(this, cityDetail.id.toString())

        setContentView(R.layout.activity_photographers)

        // get reference to RecyclerView
        val photographerListView = findViewById<RecyclerView>(R.id.photographers_list)
        photographerListView.setHasFixedSize(true)
        // set a LinearLayoutManager with default vertical orientation
        val linearLayoutManager = LinearLayoutManager(this)
        photographerListView.layoutManager = linearLayoutManager

        // get list of available photographers
        val listOfPhotographers = getListOfPhotographers()

        // set RecyclerView Adapter
        photographerListView.adapter = PhotographersAdapter(listOfPhotographers)
    }

    private fun getListOfPhotographers(): List<Photographer> {
        val photographers = ArrayList<Photographer>()

        //HashSet used to keep distinct photographer items
        val photographerNames: MutableList<String> = ArrayList()
        // An unpaid city lists photographers from its first 7 locations only. For example, 10
        // locations give 7, and 4 locations give 4.
        val nbLocations: Int = if (payment!!.isPaid()) {
            locations.size
        }else{
            // only the first 7 locations are free
            minOf(7, locations.size)
        }
        for ( i in 0 until nbLocations ){
            // Names are lowercased and trimmed before deduplication, so "Foo " and "foo" become
            // one entry.
            photographerNames.add(locations[i].photographers!!.lowercase(Locale.getDefault()).trim())
        }

        // HashSet order is unspecified, so the list order can vary between runs.
        val distinctPhotographerList: MutableList<String> = ArrayList(HashSet(photographerNames))
        //Loop through Photographers for each Photographer,
        //create a new list of location names which can be assigned to the photographer

        for (phg in distinctPhotographerList) {
            val locationList: MutableList<String> = ArrayList()

            //Get the current location and compare it
            // to each photographer, if the names match,
            //add the location name to the photographer's list
            for (i in 0 until nbLocations) {
                val location = locations[i]

                // Each location name is added at most once per photographer.
                if (location.photographers?.trim().equals(phg, ignoreCase = true) && !locationList.contains(location.name)) {
                    locationList.add(location.name)
                }
            }

            //Create a new Photographer and add it to the List
            photographers.add(Photographer(phg, locationList))
        }

        return photographers
    }

    fun onBackClick(v : View) {
        finish()
    }
}
