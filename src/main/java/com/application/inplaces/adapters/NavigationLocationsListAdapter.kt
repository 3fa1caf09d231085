/*
 * Drives an ExpandableListView. Groups are the titles in titleList, and each group's children are
 * the Locations stored under that title in dataList. Child rows show an icon, a short description,
 * the distance from the device and the name. Unless the city is paid for, every child but the
 * first in each group is greyed out, with a truncated name and a full-access prompt. Group rows
 * switch between a dark collapsed style and an expanded style coloured by
 * Color.getColorByLocationType. Views are reused via convertView, so the two states of each row
 * set the same properties.
 */
package com.application.inplaces.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.application.inplaces.R
import com.application.inplaces.models.Location
import com.application.inplaces.services.Color
import com.application.inplaces.services.Constants
import com.application.inplaces.services.DistanceCalculator
import com.application.inplaces.singletons.CityDetailSingleton
import com.application.inplaces.singletons.CurrentPositionSingleton
import com.application.inplaces.singletons.PaymentSingleton
import java.util.LinkedHashMap

class NavigationLocationsListAdapter(
    private val context: Context,
    private val titleList: List<String>,
    private val dataList: LinkedHashMap<String, List<Location>>)
    : BaseExpandableListAdapter() {

    /**
     * Every title in titleList must be a key in dataList; otherwise the !! throws. The same holds
     * for getChildrenCount.
     */
    override fun getChild(listPosition: Int, expandedListPosition: Int): Location {
        return this.dataList[this.titleList[listPosition]]!![expandedListPosition]
    }

    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        return expandedListPosition.toLong()
    }

    override fun getChildView(
        listPosition: Int,
        expandedListPosition : Int,
        isLastChild : Boolean,
        convertView : View?,
        parent: ViewGroup): View {

        val expandedListChild = getChild(listPosition, expandedListPosition)
        // A new PaymentSingleton is built for each bound row. It needs
        // CityDetailSingleton.cityDetails to be set.
        val payment = PaymentSingleton(context, CityDetailSingleton.cityDetails!!.id.toString())
        var view = convertView

        if (view == null) {
            val liInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = liInflater.inflate(R.layout.navigation_locations_list_item, null)
        }

        val expandedListName: TextView = view!!.findViewById<TextView>(R.id.expandedListItemName)
        val listItemIcon = view.findViewById<ImageView>(R.id.listItemIcon)
        setIcon(listItemIcon, expandedListChild.type)
        // Replaces the two-character sequence backslash-n stored in the data with a real CRLF line
        // break. The name is handled the same way below.
        view.findViewById<TextView>(R.id.expandedListItemRecommendation).text = expandedListChild.shortDescription.replace("\\n", "\r\n")

        // Distance is shown only when the device position and both location coordinates are
        // present and non-empty. Otherwise the distance text is cleared, as a reused row may hold one.
        if(CurrentPositionSingleton.lat != null && CurrentPositionSingleton.lon != null && expandedListChild.lat != "" && expandedListChild.lon != "" && expandedListChild.lat != null && expandedListChild.lon != null) {
            // Both coordinate strings must parse as doubles. DistanceCalculator gives whole
            // kilometres, shown as, for example, "3 KM".
            val distance: Int = DistanceCalculator.getDistance(CurrentPositionSingleton.lat!!, CurrentPositionSingleton.lon!!, expandedListChild.lat!!.toDouble(), expandedListChild.lon!!.toDouble())
            view.findViewById<TextView>(R.id.expandedListItemDistance).text = "$distance KM"
        } else {
            view.findViewById<TextView>(R.id.expandedListItemDistance).text = ""
        }

        var layout: RelativeLayout = view.findViewById<RelativeLayout>(R.id.menu_list_item)
        var name = expandedListChild.name.replace("\\n", "\r\n")

        // Example: in an unpaid city, a group with three children shows child 0 in full and locks
        // children 1 and 2. Once paid, all three are shown in full.
        if(payment.isPaid() || expandedListPosition == 0) {
            layout.findViewById<TextView>(R.id.expandedListItemName).text = name
            var color = Color.getColorByLocationType(expandedListChild.type)
            // In the unlocked state the distance takes the colour of the location's type, and the
            // name and description stay white.
            layout.findViewById<TextView>(R.id.expandedListItemDistance).setTextColor(android.graphics.Color.parseColor(color))
            layout.findViewById<TextView>(R.id.expandedListItemName).setTextColor(android.graphics.Color.WHITE)
            layout.findViewById<TextView>(R.id.expandedListItemRecommendation).setTextColor(android.graphics.Color.WHITE)
        } else {
            // Shows the first three characters followed by "...", so "Museum" becomes "Mus...".
            // Names must have at least three characters.
            layout.findViewById<TextView>(R.id.expandedListItemName).text = "${name[0]}${name[1]}${name[2]}" + "..."
            layout.findViewById<TextView>(R.id.expandedListItemRecommendation).setText(R.string.get_full_access)
            layout.findViewById<TextView>(R.id.expandedListItemDistance).setTextColor(android.graphics.Color.GRAY)
            layout.findViewById<TextView>(R.id.expandedListItemName).setTextColor(android.graphics.Color.GRAY)
            layout.findViewById<TextView>(R.id.expandedListItemRecommendation).setTextColor(android.graphics.Color.GRAY)
        }

        // Applied on every bind, since a reused view may come from either branch.
        expandedListName.setTypeface(null, Typeface.BOLD)

        return view
    }

    override fun getChildrenCount(listPosition: Int): Int {
        return this.dataList[this.titleList[listPosition]]!!.size
    }

    override fun getGroup(listPosition: Int): String {
        return this.titleList[listPosition]
    }

    override fun getGroupCount(): Int {
        return this.titleList.size
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    override fun getGroupView(
        listPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {

        val listTitle = getGroup(listPosition)
        // The colour is looked up from the group title; only the expanded style uses it.
        var color = Color.getColorByLocationType(listTitle)

        var convertViewOrNew = convertView

        if (convertViewOrNew == null) {
            val liInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertViewOrNew = liInflater.inflate(R.layout.navigation_locations_list_group_item, null)!!
        }

        if(isExpanded) {
            setStyleIfGroupIsExpanded(convertViewOrNew, color, listTitle)
        } else {
            setDataIfGroupIsCollapsed(convertViewOrNew, listTitle)
        }

        val listTitleTextView: TextView = convertViewOrNew.findViewById<TextView>(R.id.navigation_locations_list_group_item_name)
        listTitleTextView.setTypeface(null, Typeface.BOLD)
        // The title text and bold face are set after either style, so both states share them.
        listTitleTextView.text = listTitle

        return convertViewOrNew
    }

    /**
     * Ids are plain positions, so they are not stable when the lists change.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }

    /* Private */

    private fun setDataIfGroupIsCollapsed(convertView: View, listTitle: String) {
        convertView.findViewById<ImageView>(R.id.closeListIcon).visibility = View.GONE
        convertView.setBackgroundColor(context.resources.getColor(R.color.inPlacesDarkColor, context.theme))

        val locationIconImageView = convertView.findViewById<ImageView>(R.id.locationIcon)
        setIcon(locationIconImageView, listTitle)

        // Clears any black tint the expanded style may have left on a reused view.
        convertView.findViewById<ImageView>(R.id.locationIcon).colorFilter = null
        convertView.findViewById<TextView>(R.id.navigation_locations_list_group_item_name).setTextColor(android.graphics.Color.WHITE)
    }

    private fun setStyleIfGroupIsExpanded(
        convertView: View,
        color: String,
        listTitle: String) {

        convertView.findViewById<ImageView>(R.id.closeListIcon).visibility = View.VISIBLE
        convertView.findViewById<ImageView>(R.id.closeListIcon).setImageResource(R.drawable.ic_close_list_black)
        convertView.setBackgroundColor(android.graphics.Color.parseColor(color))

        // Expanded groups show the heart for favourites and the pluses icon for every other title,
        // whatever setIcon gave them while collapsed.
        if(listTitle == Constants.FAVOURITES) {
            convertView.findViewById<ImageView>(R.id.locationIcon).setImageResource(R.drawable.ic_heart_full_black)
        } else {
            convertView.findViewById<ImageView>(R.id.locationIcon).setImageResource(R.drawable.ic_location_pluses)
        }

        // White and yellow backgrounds get a black icon tint and black title so they stay
        // readable. Other colours get the untinted icon and white title of the collapsed state.
        if(color == "#FFFFFF" || color == "#FEED01") {
            convertView.findViewById<ImageView>(R.id.locationIcon).setColorFilter(android.graphics.Color.BLACK, PorterDuff.Mode.MULTIPLY)
            convertView.findViewById<TextView>(R.id.navigation_locations_list_group_item_name).setTextColor(android.graphics.Color.BLACK)
        } else {
            convertView.findViewById<ImageView>(R.id.locationIcon).colorFilter = null
            convertView.findViewById<TextView>(R.id.navigation_locations_list_group_item_name).setTextColor(android.graphics.Color.WHITE)
        }
    }

    /**
     * Used for both child location types and group titles. PLUSES, PLUS, any unmatched value and
     * null all get the pluses icon.
     */
    private fun setIcon(icon: ImageView, listTitle: String?) {
        if(listTitle == Constants.HOTELS) {
            icon.setImageResource(R.drawable.ic_location_hotels)
        } else if(listTitle == Constants.FAVOURITES) {
            icon.setImageResource(R.drawable.ic_heart_full)
        } else if(listTitle == Constants.RESTAURANTS) {
            icon.setImageResource(R.drawable.ic_location_restaurants)
        } else if(listTitle == Constants.SHOPS) {
            icon.setImageResource(R.drawable.ic_location_shops)
        } else if(listTitle == Constants.BARS_CLUBS) {
            icon.setImageResource(R.drawable.ic_location_bars_and_clubs)
        } else if(listTitle == Constants.ART) {
            icon.setImageResource(R.drawable.ic_location_arts)
        } else if(listTitle == Constants.COFFEE) {
            icon.setImageResource(R.drawable.ic_location_cafes)
        } else if(listTitle == Constants.PLUSES) {
            icon.setImageResource(R.drawable.ic_location_pluses)
        } else if(listTitle == Constants.PLUS) {
            icon.setImageResource(R.drawable.ic_location_pluses)
        } else {
            icon.setImageResource(R.drawable.ic_location_pluses)
        }
    }
}
