/*
 * Opens the essential info screen for one city name, waits until its container has children, then
 * checks the headers, texts, links and loader.
 */
package com.application.inplaces

import android.content.Intent
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Essential info, read from the stand-in API. */
@RunWith(RobolectricTestRunner::class)
class BasicInfoTest {
    @Test
    fun showsOnlyTheCitysHeadersAndTextsWithLinksSkippingCoordinates() {
        val info = open(Intent(app(), BasicInfo::class.java).putExtra("cityName", "Lisbon"), BasicInfo::class.java)
        val container = info.findViewById<LinearLayout>(R.id.essential_info_container)
        idleUntil { container.childCount > 0 }

        val texts = (0 until container.childCount).map { (container.getChildAt(it) as TextView).text }
        assertEquals(listOf("Transport", "Money"), listOf(texts[0].toString(), texts[2].toString()))
        // There are five children in all; headers sit at 0 and 2, and the last child is a text.
        assertEquals(listOf(5, "Tipping is optional"), listOf(texts.size, texts[4].toString()))
        val links = (texts[1] as Spanned).getSpans(0, texts[1].length, URLSpan::class.java).map { it.url }
        // The first text carries clickable URL spans, one a web link and one a tel: link.
        assertTrue(links.any { it.contains("metrolisboa") } && links.any { it.startsWith("tel:") })
        // The loader is hidden once the content is in.
        assertEquals(View.GONE, info.findViewById<View>(R.id.loader).visibility)
    }
}
