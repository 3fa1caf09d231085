/*
 * Binds a list of City models to RecyclerView rows. Each row loads the city image with Picasso and
 * shows the translated name once the image arrives. Tapping a row starts CityDetailDataLoader with
 * the city id under "cityId" and finishes the hosting activity. The holder sets its click listener
 * once, in init, and keeps the bound city in a field, so a click always uses the city bound to
 * that row at that moment.
 */
package com.application.inplaces.adapters

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.inplaces.CityDetailDataLoader
import com.application.inplaces.CitySelect
import com.application.inplaces.R
import com.application.inplaces.models.City
import com.application.inplaces.services.Translation
import com.application.inplaces.services.extensions.inflate
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import pl.droidsonroids.gif.GifImageView

class CitiesRecyclerAdapter(private val cities: ArrayList<City>) : RecyclerView.Adapter<CitiesRecyclerAdapter.CityHolder>() {
    override fun getItemCount() = cities.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityHolder {
        return CityHolder(parent.inflate(R.layout.cities_recycler_view_item_row, false))
    }

    override fun onBindViewHolder(holder: CityHolder, position: Int) {
        val city: City = cities[position]

        holder.bindCity(city)
    }

    class CityHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private var view: View = v
        /**
         * Replaced on every bind, since holders are recycled across positions; it stays null only
         * until the first bind.
         */
        private var city: City? = null

        init {
            v.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Precondition: the list must be hosted by a CitySelect activity, because the row's
            // context is cast to it.
            val currentActivity = view.context as CitySelect
            val activityIntent = Intent(currentActivity, CityDetailDataLoader::class.java)
            activityIntent.putExtra("cityId", city?.id)

            currentActivity.startActivity(activityIntent)
            // Finishing the list means going back from the detail screen does not land on this
            // list.
            currentActivity.finish()
        }

        fun bindCity(city: City) {
            this.city = city

            // The name is shown and the loader GIF hidden only when the image loads. Until then,
            // and on error, the row shows the loader and no name, even if reused from another city.
            view.findViewById<GifImageView>(R.id.cityImageLoader).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.cityName).visibility = View.GONE
            Picasso.get()
                .load(city.image)
                .into(view.findViewById<ImageView>(R.id.cityImage), object: Callback {
                    override fun onSuccess() {
                        setViewContent(view, city)
                    }

                    override fun onError(e: Exception) {
                    }

                })
        }

        /**
         * The name shown is a string resource looked up by city.name through Translation, not the
         * raw name.
         */
        private fun setViewContent(view: View, city: City) {
            view.findViewById<GifImageView>(R.id.cityImageLoader).visibility = View.GONE
            view.findViewById<TextView>(R.id.cityName).visibility = View.VISIBLE

            view.findViewById<TextView>(R.id.cityName).text = Translation.getStringResourceByName(city.name, view.context)
        }
    }
}
