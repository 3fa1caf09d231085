/*
 * Checks the city loader. The intent it produces opens CityDetail with the city placed in
 * CityDetailSingleton, and progress shows while a load is pending. LocationSort moves one located
 * location per type to the front.
 */
package com.application.inplaces

import android.widget.ProgressBar
import com.application.inplaces.models.Location
import com.application.inplaces.services.LocationSort
import com.application.inplaces.singletons.CityDetailSingleton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Loading a city. */
@RunWith(RobolectricTestRunner::class)
class CityDetailDataLoaderTest {
    @Test
    fun loadsTheCityReordersItAndOpensCityDetail() {
        assertEquals(CityDetail::class.java.name, loadCity(1).component!!.className)

        val city = CityDetailSingleton.cityDetails!!
        // The first seven locations span the seven types, one each.
        assertEquals(setOf("Hotels", "Restaurants", "Shops", "Bars & Clubs", "Art", "Coffee", "Plus"),
            city.locations.take(7).map { it.type }.toSet())
        assertEquals(listOf("Tiles of Lisbon", "Night Walk"), city.stories.map { it.name })
        assertEquals("Lisbon", city.mainStory.name)
        // The main story reuses the city's own images.
        assertEquals(city.images.toList(), city.mainStory.images!!.toList())
    }

    @Test
    fun showsProgressWhileLoading() {
        val loader = open(android.content.Intent(app(), CityDetailDataLoader::class.java).putExtra("cityId", 404),
            CityDetailDataLoader::class.java)
        // The bar keeps advancing while the loader stays open.
        idleUntil { loader.findViewById<ProgressBar>(R.id.progressBar).progress >= 81 }
        assertEquals(false, loader.isFinishing)
    }

    @Test
    fun promotionTakesTheFirstLocatedItemOfEachTypeAndKeepsTheRestInOrder() {
        fun location(id: Int, type: String?, lat: String) =
            Location(id, null, "L$id", type, null, lat, lat, null, null, null, null, null, null, "", "", null, null, null, null)
        // Location 1 has an empty latitude, so the first located Hotels entry is 2; Art gives 3,
        // Coffee gives 6 and the null type gives nothing, leaving 1, 4, 5, 7 in their order. The
        // input list keeps its seven items.
        val given = arrayListOf(location(1, "Hotels", ""), location(2, "Hotels", "1"), location(3, "Art", "1"),
            location(4, null, "1"), location(5, "Art", "1"), location(6, "Coffee", "1"), location(7, "Hotels", "1"))

        val sorted = LocationSort.setFirstElementsFromEachTypeOnTheBeginning(given)

        assertEquals(setOf(2, 3, 6), sorted.take(3).map { it.id }.toSet())
        assertEquals(listOf(1, 4, 5, 7), sorted.drop(3).map { it.id })
        assertEquals(7, given.size)
    }
}
