/*
 * Fills a RecyclerView with one row per Photographer from a fixed list. onCreateViewHolder
 * inflates the row layout, ViewHolder looks up its two TextViews once, and onBindViewHolder writes
 * the name and a multi-line block of location names for the bound position.
 */
package com.application.inplaces.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.application.inplaces.R
import com.application.inplaces.models.Photographer

class PhotographersAdapter(private val data: List<Photographer>)
    : RecyclerView.Adapter<PhotographersAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.photographer_list_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.name)
        var locationsName: TextView = itemView.findViewById(R.id.locations)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Turn literal "\n" sequences into real line breaks
        viewHolder.name.text = data[position].name.replace("\\n", "\r\n")
        // Each location name gets its escaped breaks converted and is followed by a newline, so
        // the text always ends with a newline; an empty list gives empty text.
        val locationNames = StringBuilder()
        for (index in data[position].locationNames.indices) {
            locationNames
                .append(data[position].locationNames[index].replace("\\n", "\r\n"))
                .append(
                    "\n"
                )
        }
        viewHolder.locationsName.text = locationNames.toString()
        // Puts the small drawable at the start of the name; the zeros mean no drawable on the
        // other three sides.
        viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_sygnet_small,
            0,
            0,
            0
        )
        // The gap between drawable and text is in raw pixels, not dp, so it looks smaller on
        // denser screens.
        viewHolder.name.compoundDrawablePadding = 30
    }
}
