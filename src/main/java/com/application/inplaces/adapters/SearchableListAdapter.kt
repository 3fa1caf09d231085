/*
 * Shows Location rows with a name, an optional recommendation, an icon chosen by type and a
 * distance from the current position, and reports taps through an optional listener. ViewHolder
 * finds its views and installs the click handler once, and onBindViewHolder rewrites every field
 * on each bind so that values from a recycled row never remain. A tap passes the adapter position
 * plus that Location's id from data. Taps do nothing until setOnItemClickListener has been called.
 */
package com.application.inplaces.adapters

import android.annotation.SuppressLint
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.application.inplaces.R
import com.application.inplaces.models.Location
import com.application.inplaces.services.Constants
import com.application.inplaces.services.DistanceCalculator
import com.application.inplaces.singletons.CurrentPositionSingleton

class SearchableListAdapter(private val data: ArrayList<Location>)
    : RecyclerView.Adapter<SearchableListAdapter.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called; a later call replaces the earlier
     * listener.
     */
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int, id: Int)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.navigation_locations_list_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Declared inner so the click handler can reach the adapter's listener and getId.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var longText: TextView = itemView.findViewById(R.id.expandedListItemRecommendation)
        var shortText: TextView = itemView.findViewById(R.id.expandedListItemName)
        var distance: TextView = itemView.findViewById(R.id.expandedListItemDistance)
        var icon: ImageView = itemView.findViewById(R.id.listItemIcon)
        var container: RelativeLayout = itemView.findViewById(R.id.menu_list_item)

        init {
            itemView.setOnClickListener {
                if (listener != null) {
                    // Position is read at click time, so it follows inserts and moves; taps are
                    // dropped when the row no longer maps to an item and NO_POSITION comes back.
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        listener!!.onItemClick(position, getId(position))
                    }
                }
            }
        }
    }

    /**
     * The position must lie within data, which the NO_POSITION check above keeps for clicks.
     */
    private fun getId(position: Int): Int {
        return data[position].id
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // Each row is set to full width and 60 dp high; for example, density 2.0 gives 120 pixels.
        viewHolder.container.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPixels(60))

        val item = data[position]

        if (CurrentPositionSingleton.lat != null && CurrentPositionSingleton.lon != null &&
            item.lat.isNullOrBlank().not() && item.lon.isNullOrBlank().not()) {

            val dist = DistanceCalculator.getDistance(
                    CurrentPositionSingleton.lat!!, CurrentPositionSingleton.lon!!,
                    item.lat!!.toDouble(), item.lon!!.toDouble()
            )
            // Shows getDistance's value unformatted, followed by a space and KM.
            viewHolder.distance.text = "$dist KM"
        } else {
            viewHolder.distance.text = ""
        }

        setIcon(viewHolder.icon, item.type)
        viewHolder.shortText.text = item.name
        // Recommendation text is only written when present and non-empty; else a recycled row's is cleared.
        if (item.recommendation != null && item.recommendation.isNotEmpty()) {
            viewHolder.longText.text = item.recommendation
        } else {
            viewHolder.longText.text = ""
        }
    }

    /**
     * PLUSES, PLUS and any unmatched or null type all get the same pluses icon.
     */
    private fun setIcon(icon: ImageView, listTitle: String?) {
        when {
            listTitle == Constants.HOTELS -> icon.setImageResource(R.drawable.ic_location_hotels)
            listTitle == Constants.FAVOURITES -> icon.setImageResource(R.drawable.ic_heart_full)
            listTitle == Constants.RESTAURANTS -> icon.setImageResource(R.drawable.ic_location_restaurants)
            listTitle == Constants.SHOPS -> icon.setImageResource(R.drawable.ic_location_shops)
            listTitle == Constants.BARS_CLUBS -> icon.setImageResource(R.drawable.ic_location_bars_and_clubs)
            listTitle == Constants.ART -> icon.setImageResource(R.drawable.ic_location_arts)
            listTitle == Constants.COFFEE -> icon.setImageResource(R.drawable.ic_location_cafes)
            listTitle == Constants.PLUSES -> icon.setImageResource(R.drawable.ic_location_pluses)
            listTitle == Constants.PLUS -> icon.setImageResource(R.drawable.ic_location_pluses)
            else -> icon.setImageResource(R.drawable.ic_location_pluses)
        }
    }

    companion object {
        /**
         * Uses the system display density, not a view's context, and truncates; for example, 60 dp
         * at density 2.625 gives 157.
         */
        fun dpToPixels(dp: Int): Int {
            return (dp * Resources.getSystem().displayMetrics.density).toInt()
        }
    }
}
