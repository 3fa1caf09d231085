/*
 * Keeps a per-city favourites list as JSON in SharedPreferences. saveFavourites reads the stored
 * list through loadFavourites, toggles the given item by id, and writes the result back. Both
 * methods return the list in its current state.
 */
package com.application.inplaces.services

import android.content.Context
import com.application.inplaces.models.Location
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class Favourite(private val context: Context) {
    fun loadFavourites(cityId: String): ArrayList<Location> {
        // Each city uses its own preferences file and key, both named "favourites" followed by the
        // city id.
        val sharedPrefs = context.getSharedPreferences("favourites" + cityId, Context.MODE_PRIVATE)
        val gson = Gson()
        val json = sharedPrefs.getString("favourites" + cityId, null)
        val type = object : TypeToken<ArrayList<Location>>(){}.type
        // When the key is missing, fromJson receives null and returns null, so the fallback yields
        // an empty list.
        var list: ArrayList<Location> = gson.fromJson(json, type) ?: ArrayList()
        // Sorting by type groups favourites of the same type together, and compareValues puts null
        // types first.
        list = ArrayList(list.sortedWith(Comparator { a, b -> compareValues(a.type, b.type) }))
        return list
    }
    fun saveFavourites(item: Location, cityId: String): ArrayList<Location> {
        val sharedPrefs = context.getSharedPreferences("favourites" + cityId, Context.MODE_PRIVATE)
        val editor = sharedPrefs.edit()
        var list = loadFavourites(cityId)
        // Saving acts as a toggle: an absent id is appended, and a present id is removed.
        if (!isItemExistInFavourites(item, list)) {
            list.add(item)
        }
        else {
           list = list.filter { it.id != item.id } as ArrayList<Location>
        }
        val gson = Gson()
        val json = gson.toJson(list)
        editor.putString("favourites" + cityId, json)
        // apply writes in the background, but the returned list already reflects the change.
        editor.apply()
        return list
    }

    /**
     * Matches on id alone and scans the whole list even after it finds a match.
     */
    fun isItemExistInFavourites(item: Location, favourites: ArrayList<Location>) : Boolean {
        var isExistInFavourites = false
        for (favourite in favourites) {
            if (favourite.id == item.id) isExistInFavourites = true
        }
        return isExistInFavourites
    }
}
