/*
 * Reaches CityDetail for city 1 through loadCity, then follows its photographers and settings
 * links. The photographers helper binds each adapter item into a new holder and maps each shown
 * name to its locations text, so the checks cover what the rows display. The settings test goes
 * through the language buttons, the tutorial restart and back, in that order. After each step it
 * takes the started intent off the queue, so the next check reads only its own.
 */
package com.application.inplaces

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.inplaces.adapters.PhotographersAdapter
import com.application.inplaces.services.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Photographers and settings, opened from CityDetail's links on the stand-in's Lisbon. */
@RunWith(RobolectricTestRunner::class)
class PhotographersAndSettingsTest {
    /**
     * Idles after opening so that work CityDetail posts while starting has run before a link is
     * clicked.
     */
    private fun cityDetail(): CityDetail {
        val city = open(loadCity(1), CityDetail::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        return city
    }

    /**
     * Maps each shown name to its locations text; if two items showed the same name, associate
     * would keep only the last one.
     */
    private fun photographers(city: CityDetail): Map<String, String> {
        city.onPhotographersClick(city.findViewById(R.id.photographers))
        val list = open(shadowOf(city).nextStartedActivity, Photographers::class.java)
            .findViewById<RecyclerView>(R.id.photographers_list)
        val adapter = list.adapter as PhotographersAdapter
        // Binding every position into its own new holder reads all items, not only the rows the
        // list has laid out.
        return (0 until adapter.itemCount).map { adapter.createViewHolder(list, 0).also { row -> adapter.bindViewHolder(row, it) }.itemView }.associate {
            it.findViewById<TextView>(R.id.name).text.toString() to it.findViewById<TextView>(R.id.locations).text.toString() }
    }

    @Test
    fun anUnpaidCityListsThePhotographersOfItsFirstSevenLocationsMergedIgnoringCaseAndSpaces() {
        // The locations of ana costa are trimmed, split into lines and sorted, so the check covers
        // which places appear but not their order.
        val unpaid = photographers(cityDetail())
        assertEquals(setOf("ana costa", "rui mendes", "marta sousa", "joao pires"), unpaid.keys)
        assertEquals("Hotel Avenida\nTasca do Chico", unpaid.getValue("ana costa").trim().lines().sorted().joinToString("\n"))

        // After city 1 is marked paid, a freshly loaded CityDetail also lists carla reis, who is
        // not among the photographers of the unpaid city.
        setPaid(1, true)
        assertTrue("carla reis" in photographers(cityDetail()).keys)
    }

    @Test
    fun frenchChangesTheTextsAndReturnsToTheCityListAndTheTutorialCanRestart() {
        val city = cityDetail()
        city.onSettingsClick(city.findViewById(R.id.settings))
        val settings = open(shadowOf(city).nextStartedActivity, Settings::class.java)

        // French changes the strings the activity reads, and then CitySelect is started.
        settings.findViewById<TextView>(R.id.french).performClick()
        assertEquals("Hôtels", settings.getString(R.string.Hotels))
        assertEquals(CitySelect::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        settings.findViewById<TextView>(R.id.english).performClick()
        assertEquals("Hotels", settings.getString(R.string.Hotels))
        // Takes the CitySelect intent started by switching back to English off the queue, so the
        // next read gets what the tutorial restart opens.
        shadowOf(settings).nextStartedActivity

        settings.findViewById<TextView>(R.id.restart_tutorial).performClick()
        // The default of true would come back if the key were missing, so false shows that the
        // restart wrote the flag.
        assertFalse(app().getSharedPreferences(Constants.ONBOARDING, Context.MODE_PRIVATE).getBoolean(Constants.ONBOARDING, true))
        val again = open(shadowOf(settings).nextStartedActivity, CityDetail::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        // The reopened CityDetail shows the Onboarding fragment under the ONBOARDING tag.
        assertTrue(again.supportFragmentManager.findFragmentByTag(Constants.ONBOARDING) is Onboarding)

        settings.findViewById<TextView>(R.id.back).performClick()
        assertTrue(settings.isFinishing)
    }
}
