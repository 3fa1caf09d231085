/*
 * Shows a city's essential-information texts as a vertical list of styled text views. onCreate
 * inflates the layout and starts an ApiHandler request. When the handler calls back onParsingDone
 * with the response, the JSON becomes BasicInfo models, which are filtered to the city named in
 * the intent extras. Each kept entry is turned into a header or content TextView and appended to
 * the container, then the loader animation is hidden. onParsingDone dereferences loader and
 * essentialInfoContainer with !!, so both must already be assigned in onCreate.
 */
package com.application.inplaces

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.util.Linkify
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.application.inplaces.models.BasicInfo as BasicInfoClass
import com.application.inplaces.services.apis.ApiHandler
import com.application.inplaces.services.apis.ApiHandlerInterface
import com.application.inplaces.services.ownElements.URLSpanNoUnderline
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.Locale

import pl.droidsonroids.gif.GifImageView

class BasicInfo: AppCompatActivity(), ApiHandlerInterface {
    private var loader: GifImageView? = null

    /**
     * Built with this activity as its ApiHandlerInterface, so the response body comes back through
     * onParsingDone.
     */
    private val essentialInfoHandler = ApiHandler(this)

    private var essentialInfoContainer: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_basic_info)
        loader = findViewById(R.id.loader)
        essentialInfoHandler.execute("https://api.cityapp.example/texts.php")
        essentialInfoContainer = findViewById(R.id.essential_info_container)
    }

    override fun onParsingDone(data: String) {
        prepareTextViews(prepareEssentialInfo(data))
        loader!!.visibility = View.GONE
    }

    /**
     * Header style: the sygnet drawable at the start, large bold thin font and a 100px top gap.
     * Literal two-character "\n" sequences in the text become real CRLF line breaks.
     */
    private fun prepareHeader(textView: TextView, element: BasicInfoClass) {
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sygnet_small, 0, 0, 0)
        textView.setCompoundDrawablePadding(30)
        textView.setPadding(40, 100, 0, 20)
        textView.text = element.textDescription.replace("\\n", "\r\n")
        textView.textSize = 24F
        textView.typeface = Typeface.create("sans-serif-thin", Typeface.BOLD)
    }

    /**
     * Content style: web URLs and phone numbers become clickable white links before
     * URLSpanNoUnderline.stripUnderlines runs on the view. The text is indented further than
     * headers (left padding 140 against 40).
     */
    private fun prepareContent(textView: TextView, element: BasicInfoClass) {
        textView.text = element.textDescription.replace("\\n", "\r\n")
        Linkify.addLinks(textView, Linkify.WEB_URLS or Linkify.PHONE_NUMBERS)
        textView.linksClickable = true
        textView.setLinkTextColor(Color.WHITE)
        URLSpanNoUnderline.stripUnderlines(textView)
        textView.textSize = 16f
        textView.setTextColor(Color.WHITE)
        textView.setPadding(140, 10, 40, 20)
        textView.typeface = Typeface.create("sans-serif-thin", Typeface.NORMAL)
    }

    /**
     * A textName splitting on "_" into exactly two parts is a header, unless its first part is
     * long, lat, placecount, mb or price. Those entries are skipped and add no view, so "lat_x" is
     * dropped while a name with no underscore becomes content. An empty list gives the empty range
     * 0..-1 and adds nothing.
     */
    private fun prepareTextViews(data: ArrayList<BasicInfoClass>) {
        for (item in 0..(data.size -1)) {
            val tView = TextView(this)
            val element = data[item]
            val splittedProp = element.textName.split("_")

            if (splittedProp.size == 2) {
                if (splittedProp[0] == "long" || splittedProp[0] == "lat" || splittedProp[0] == "placecount" || splittedProp[0] == "mb" || splittedProp[0] == "price")  {
                    continue
                }

                prepareHeader(tView, element)
            } else {
                prepareContent(tView, element)
            }

            // The index also counts skipped entries, so if entry 0 was skipped, no view gets this
            // reduced top padding of 30.
            if (item == 0) {
                tView.setPadding(40, 30, 0, 20)
            }

            essentialInfoContainer!!.addView(tView)
        }
    }

    /**
     * The TypeToken supplies the generic ArrayList type that Gson needs. With no extras the name
     * is empty. With extras but no "cityName" key, getString returns null and the !! below throws.
     */
    private fun prepareEssentialInfo(data: String): ArrayList<BasicInfoClass> {
        val listType = object : TypeToken<ArrayList<BasicInfoClass>>() {}.type
        val basicInformations: ArrayList<BasicInfoClass> = Gson().fromJson(data, listType)
        val extras = intent.extras
        val selectedCityName = if (extras != null) extras.getString("cityName") else ""

        return filterEssentialInfoByCityName(selectedCityName!!, basicInformations)
    }

    /**
     * Lowercases the city name with the default locale and keeps, in original order, entries whose
     * textName contains it. textName itself is not lowercased, so an uppercase letter in it
     * prevents a match.
     */
    private fun filterEssentialInfoByCityName(cityName: String, allEssentialInfo: List<BasicInfoClass>): ArrayList<BasicInfoClass> {
        val array = ArrayList<BasicInfoClass>()
        val cName = cityName.toLowerCase(Locale.getDefault())

        for (item in 0..(allEssentialInfo.size - 1)) {
            if (allEssentialInfo[item].textName.contains(cName)) {
                array.add(allEssentialInfo[item])
            }
        }

        return array
    }

    /**
     * Takes a View so it can be bound as an onClick handler, and simply closes the screen.
     */
    public fun onBackClick(@Suppress("UNUSED_PARAMETER") view: View) {
        finish()
    }
}
