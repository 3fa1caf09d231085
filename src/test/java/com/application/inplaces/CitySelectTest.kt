/*
 * Drives CitySelect under Robolectric: it opens the screen, runs the main looper until both city
 * rows show their names, then checks the names, the image loader, the paid flags, a row rebound to
 * another city, and what a row click starts. The steps depend on their order: the rebind reuses
 * row 0 after the first checks, and the click reads the next activity CitySelect started.
 */
package com.application.inplaces

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.inplaces.adapters.CitiesRecyclerAdapter
import com.application.inplaces.singletons.PaymentSingleton
import com.squareup.picasso.Picasso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The city list, read from the stand-in API. */
@RunWith(RobolectricTestRunner::class)
class CitySelectTest {
    @Test
    fun listsPaidForCitiesByNameAndARowOpensTheCityLoader() {
        val citySelect = open(Intent(app(), CitySelect::class.java), CitySelect::class.java)
        val list = citySelect.findViewById<RecyclerView>(R.id.citiesRecyclerView)
        val name = { row: Int -> list.getChildAt(row).findViewById<TextView>(R.id.cityName) }
        // The wait checks visibility as well as childCount, because rows exist before their names
        // show; a name appears only once its image has loaded.
        idleUntil { list.childCount == 2 && name(0).visibility == View.VISIBLE && name(1).visibility == View.VISIBLE }

        assertEquals(listOf("Lisbon", "Porto"), listOf(name(0).text.toString(), name(1).text.toString()))
        // Once the name in a row shows, that row's image loader is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.cityImageLoader).visibility)
        // Nothing was bought in this test: once the purchase history has answered, no city is paid.
        shadowOf(Looper.getMainLooper()).idle()
        // Ids 1 and 2 are the two listed cities; the click at the end shows that row 1, Porto, is
        // cityId 2.
        assertFalse(PaymentSingleton(app(), "1").isPaid() || PaymentSingleton(app(), "2").isPaid())

        // A row reused for another city shows no name until that city's image has loaded.
        Picasso.get().invalidate("https://api.cityapp.example/images/porto.png")
        // Porto's image was dropped from Picasso's cache just above, so binding position 1 into
        // row 0's holder has to fetch it again, and the hidden name can be seen before it arrives.
        val reused = list.getChildViewHolder(list.getChildAt(0)) as CitiesRecyclerAdapter.CityHolder
        (list.adapter as CitiesRecyclerAdapter).onBindViewHolder(reused, 1)
        assertEquals(View.GONE, name(0).visibility)
        idleUntil { name(0).visibility == View.VISIBLE }
        assertEquals("Porto", name(0).text.toString())

        // Row 1 is Porto, so the loader intent must carry cityId 2; the default of 0 in
        // getIntExtra would show that the extra is missing.
        list.getChildAt(1).performClick()
        val opened = shadowOf(citySelect).nextStartedActivity
        assertEquals(CityDetailDataLoader::class.java.name, opened.component!!.className)
        assertEquals(2, opened.getIntExtra("cityId", 0))
    }

}
