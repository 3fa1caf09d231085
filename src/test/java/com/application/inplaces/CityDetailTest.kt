/*
 * Runs CityDetail under Robolectric on city 1. openCity loads the city, writes the payment and
 * tutorial flags before the activity starts, then runs the main looper briefly so posted work
 * finishes. Helpers reach the fragment the pager shows, build and pick options-menu items by hand,
 * and dig rows out of the drawer's nested lists. The tests cover page contents, images and tilt,
 * favourites, drawer locks, search, the map dialog, payment and the tutorial.
 */
package com.application.inplaces

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.URLSpan
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ImageSwitcher
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.application.inplaces.adapters.CityDetailFragmentAdapter
import com.application.inplaces.adapters.SearchableListAdapter
import com.application.inplaces.services.Constants
import com.application.inplaces.services.Favourite
import com.application.inplaces.services.ownElements.ManualWindowView
import com.application.inplaces.services.ownElements.SecondLevelExpandableListView
import com.application.inplaces.singletons.CityDetailSingleton
import com.application.inplaces.singletons.CurrentPositionSingleton
import com.application.inplaces.singletons.PaymentSingleton
import com.application.inplaces.stubs.ShadowBillingClient
import com.application.inplaces.stubs.ShadowGoogleMaps.ShadowGoogleMap
import com.application.inplaces.stubs.ShadowGoogleMaps.ShadowMarker
import com.application.inplaces.stubs.ShadowGoogleMaps.ShadowSupportMapFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.time.Duration

/** CityDetail as CityDetailDataLoader opens it on the stand-in's Lisbon. */
@RunWith(RobolectricTestRunner::class)
class CityDetailTest {
    /**
     * Set by openCity and replaced after recreate; pager looks its view up through it on each
     * read.
     */
    private lateinit var city: CityDetail
    private lateinit var screen: ActivityController<CityDetail>
    private val pager get() = city.findViewById<ViewPager>(R.id.pager)
    /**
     * The loaded city's locations, whose order fixes the page numbers.
     */
    private val locations get() = CityDetailSingleton.cityDetails!!.locations

    @Before
    fun phone() {
        // The tilt tests need an accelerometer for ManualWindowView to register on, and the shadow
        // sensor manager has none unless one is added.
        shadowOf(app().getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        // A fixed current position lets location pages show a distance.
        CurrentPositionSingleton.setLatAndLon(38.7223, -9.1393)
    }

    /**
     * The flags are written before start because onCreate reads the tutorial flag.
     */
    private fun openCity(paid: Boolean = false, tutorialDone: Boolean = true) {
        val intent = loadCity(1)
        setPaid(1, paid)
        app().getSharedPreferences(Constants.ONBOARDING, Context.MODE_PRIVATE).edit().putBoolean(Constants.ONBOARDING, tutorialDone).commit()
        screen = start(intent, CityDetail::class.java)
        city = screen.get()
        idle()
    }

    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Mirrors CityDetail's page order: the location at index i is page i + 1, and an unknown name
     * gives -1 + 1 = 0, the main story.
     */
    private fun pageOf(name: String) = 1 + locations.indexOfFirst { it.name == name }
    private fun shown() = (pager.adapter as CityDetailFragmentAdapter).getRegisteredFragment(pager.currentItem) as CityDetailFragment
    private fun show(page: Int) { pager.currentItem = page; idle() }
    private fun text(id: Int) = shown().requireView().findViewById<TextView>(id)
    /**
     * A PopupMenu only supplies an empty Menu; onCreatePanelMenu fills it from the activity's
     * options menu so that items can be read and chosen.
     */
    private fun menu(): Menu = PopupMenu(city, View(city)).menu.also { city.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, it) }
    private fun choose(menu: Menu, id: Int) = city.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id))
    /**
     * Finds the top group whose rendered title is name, throwing if there is none, and returns its
     * child 0, the nested list that holds that group's rows.
     */
    private fun navigationGroup(name: String): SecondLevelExpandableListView {
        val list = city.findViewById<ExpandableListView>(R.id.navigation_list)
        val adapter = list.expandableListAdapter
        val group = (0 until adapter.groupCount).first { (adapter.getGroupView(it, false, null, list)
            .findViewById<TextView>(R.id.textViewList)).text == name }
        return adapter.getChildView(group, 0, true, null, list) as SecondLevelExpandableListView
    }
    /**
     * Rows of a nested list are its group views, rendered fresh on each call.
     */
    private fun row(list: SecondLevelExpandableListView, position: Int) =
        list.expandableListAdapter.getGroupView(position, false, null, list)
    /**
     * x becomes values[0], which ManualWindowView subtracts, so a negative x is a right tilt.
     */
    private fun tilt(x: Float, y: Float) = shadowOf(app().getSystemService(SensorManager::class.java)).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(floatArrayOf(x, y, 0f)).build())
    /**
     * All events of one gesture share downTime; y stays at 300 so only x moves.
     */
    private fun touch(view: View, action: Int, x: Float, downTime: Long, time: Long = downTime) =
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, 300f, 0))

    @Test
    fun aLocationPageShowsItsDetailsInItsTypesColours() {
        openCity()
        show(pageOf("Livraria Bertrand"))

        assertEquals("Livraria Bertrand", text(R.id.locationName).text.toString())
        // The recommendation text takes the type colour that also fills base_info, while the
        // drawer keeps the app's dark colour.
        assertEquals(android.graphics.Color.parseColor("#FEED01"), text(R.id.locationRecommendation).currentTextColor)
        // The distance is in whole kilometres from the position set in phone().
        assertTrue(text(R.id.distanceToLocation).text.matches(Regex("\\d+ KM")))
        assertEquals(android.graphics.Color.BLACK, text(R.id.tram).currentTextColor)
        assertEquals(View.GONE, text(R.id.phoneNumber).visibility)
        fun background(view: View) = (view.background as ColorDrawable).color
        assertEquals(android.graphics.Color.parseColor("#FEED01"), background(shown().requireView().findViewById(R.id.base_info)))
        assertEquals(city.getColor(R.color.inPlacesDarkColor), background(city.findViewById(R.id.navigation)))
        // A location of another type has white address text and a web link rewritten as one span
        // without underline.
        show(pageOf("Hotel Avenida"))
        assertEquals(android.graphics.Color.WHITE, text(R.id.address).currentTextColor)
        val link = (text(R.id.www).text as Spanned).getSpans(0, text(R.id.www).length(), URLSpan::class.java).single()
        assertEquals("URLSpanNoUnderline", link.javaClass.simpleName)
        idleUntil { shown().imageView!!.drawable != null }
    }

    @Test
    fun tapShowsTheNextImageAndWrapsLongPressFadesToHalfAndBack() {
        openCity()
        val switcher = shown().requireView().findViewById<ImageSwitcher>(R.id.image_switcher)
        // The switcher has two images: a tap on the shown one moves to child 1, and a tap on the
        // next wraps back to 0.
        shown().imageView!!.performClick()
        assertEquals(1, switcher.displayedChild)
        shown().imageViewNext!!.performClick()
        assertEquals(0, switcher.displayedChild)

        // A long press animates alpha to 0.5, and two seconds let the fade end; a second long
        // press returns it to 1.
        shown().imageView!!.performLongClick()
        idle(2000)
        assertEquals(0.5f, shown().imageView!!.alpha)
        shown().imageView!!.performLongClick()
        idle(2000)
        assertEquals(1f, shown().imageView!!.alpha)
    }

    @Test
    fun tiltingPansTheShownImageOnlyWhileItsPageIsResumed() {
        openCity()
        val image = shown().imageView!!
        idleUntil { image.drawable != null }
        val sensors = shadowOf(app().getSystemService(SensorManager::class.java))
        fun panAfterTilt(x: Float): Float {
            tilt(x, 0f)
            return FloatArray(9).also { image.imageMatrix.getValues(it) }[Matrix.MTRANS_X]
        }
        // At 0.005 per reading, a -5 tilt moves the window from 0.5 to 0.525 and then to 0.55, so
        // the X translation (spare width times position, negated) drops each time. A +5 tilt
        // brings the window back to 0.525 and the translation rises.
        val tiltedRight = panAfterTilt(-5f)
        val furtherRight = panAfterTilt(-5f)
        assertTrue(furtherRight < tiltedRight)
        assertTrue(panAfterTilt(5f) > furtherRight)
        assertTrue(sensors.hasListener(image))
        // Leaving the page unregisters its image from the sensor.
        show(1)
        assertFalse(sensors.hasListener(image))

        // A page left with its next image shown tilts that image when it is back.
        show(0)
        // After this tap the next image view is the shown one, and only that view is registered
        // once the page resumes.
        image.performClick()
        show(1)
        show(0)
        assertTrue(sensors.hasListener(shown().imageViewNext) && !sensors.hasListener(image))
    }

    @Test
    fun theHeartTogglesTheFavouriteAndTheFavouritesGroupFollows() {
        openCity()
        show(pageOf("Museu Gulbenkian"))
        val menu = menu()
        // The heart flips between the full and empty icons, and the Favourites group follows only
        // because the drawer is rebuilt on each change.
        choose(menu, R.id.navFavouritesIcon)
        assertEquals(R.drawable.ic_heart_full, shadowOf(menu.findItem(R.id.navFavouritesIcon).icon).createdFromResId)
        val favourites = navigationGroup("Favourites")
        assertEquals(1, favourites.expandableListAdapter.groupCount)
        assertEquals("Museu Gulbenkian", row(favourites, 0).findViewById<TextView>(R.id.Title).text.toString())

        choose(menu, R.id.navFavouritesIcon)
        assertEquals(R.drawable.ic_heart_empty, shadowOf(menu.findItem(R.id.navFavouritesIcon).icon).createdFromResId)
        assertEquals(0, navigationGroup("Favourites").expandableListAdapter.groupCount)
    }

    @Test
    fun navigationLocksRowsAfterEachGroupsFirstAndAChosenRowShowsItsPage() {
        openCity()
        val restaurants = navigationGroup("Restaurants")
        // When unpaid, each type group shows its first row in full; later rows are cut short and
        // show the get-full-access text instead of a recommendation.
        assertEquals("Cervejaria Ramiro", row(restaurants, 0).findViewById<TextView>(R.id.Title).text.toString())
        assertEquals("Tas...", row(restaurants, 1).findViewById<TextView>(R.id.Title).text.toString())
        assertEquals(city.getString(R.string.get_full_access), row(restaurants, 1).findViewById<TextView>(R.id.tvRecommendation).text.toString())

        // A locked row still opens its location's page.
        restaurants.performItemClick(row(restaurants, 1), 1, 1)
        assertEquals(pageOf("Tasca do Chico"), pager.currentItem)

        val districts = navigationGroup("Districts")
        // Districts nest a level deeper: child 0 of district 1 opens the first location in list
        // order with that district.
        districts.expandGroup(1)
        districts.performItemClick(View(city), districts.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0)
        assertEquals(pageOf(locations.first { it.district == "Alfama" }.name), pager.currentItem)

        // Saved favourites are not locked: the second favourite row keeps its full name.
        Favourite(app()).saveFavourites(locations[9], "1")
        Favourite(app()).saveFavourites(locations[10], "1")
        city.onFavouriteClick()
        assertFalse(row(navigationGroup("Favourites"), 1).findViewById<TextView>(R.id.Title).text.endsWith("..."))

        val stories = navigationGroup("Stories")
        // The second story opens page 1 + locations.size + 1.
        stories.performItemClick(row(stories, 1), 1, 1)
        assertEquals(1 + locations.size + 1, pager.currentItem)
    }

    @Test
    fun searchFiltersLocationsIgnoringCaseAndARowShowsItsPage() {
        openCity()
        // Matching ignores case, and any non-empty query hides the drawer tree.
        city.findViewById<EditText>(R.id.search).setText("HOTEL")
        idle()
        val results = city.findViewById<RecyclerView>(R.id.search_results)
        assertEquals(2, results.adapter!!.itemCount)
        assertEquals(View.GONE, city.findViewById<View>(R.id.navigation_list).visibility)

        // The row's id goes through a location lookup to its page.
        results.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(pageOf("Hotel Tivoli Garden"), pager.currentItem)

        // The Avenida row reused for the Tivoli, which has no coordinates and no recommendation, keeps neither.
        val reused = results.findViewHolderForAdapterPosition(0) as SearchableListAdapter.ViewHolder
        // Rebinding a row that had a distance and a recommendation to a result without them must
        // clear both.
        assertTrue(reused.distance.text.isNotEmpty() && reused.longText.text.isNotEmpty())
        (results.adapter as SearchableListAdapter).onBindViewHolder(reused, 1)
        assertEquals(listOf("Hotel Tivoli Garden", "", ""), listOf(reused.shortText, reused.distance, reused.longText).map { it.text.toString() })
    }

    /**
     * Only locations with both coordinates non-empty get pins, in the city's order.
     */
    private val located get() = locations.filter { it.lat != "" && it.lon != "" }
    private fun mapShown(): GoogleMap = Shadow.extract<ShadowSupportMapFragment>(city.supportFragmentManager.findFragmentById(R.id.map)).map
    private fun openMap(): GoogleMap {
        choose(menu(), R.id.navMapIcon)
        idle()
        return mapShown()
    }
    private fun pins(map: GoogleMap) = Shadow.extract<ShadowGoogleMap>(map).markers
    /**
     * The MapModal added under the tag "map view"; the !! fails once it is dismissed.
     */
    private fun mapDialog() = (city.supportFragmentManager.findFragmentByTag("map view") as MapModal).dialog!!
    private fun filters() = mapDialog().findViewById<LinearLayout>(R.id.filters)
    private fun tapFilter(index: Int) = (filters().getChildAt(index) as LinearLayout).getChildAt(0).performClick()
    private fun closeMap() { mapDialog().findViewById<View>(R.id.cancel_button).performClick(); idle() }

    @Test
    fun theMapPinsLocatedPlacesWithATogglingFilterPerTypeAndAnInfoWindowShowsItsPage() {
        // Permission is granted before opening so that pins and the my-location layer appear.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        openCity()
        show(pageOf("Hotel Tivoli Garden"))
        // A location without coordinates hides the map icon.
        assertFalse(menu().findItem(R.id.navMapIcon).isVisible)
        val avenida = locations.first { it.name == "Hotel Avenida" }
        show(pageOf(avenida.name))
        val map = openMap()
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        // While the map is open the pager refuses touches, which is the effect of onMapCreate.
        assertFalse(pager.onInterceptTouchEvent(down) || pager.onTouchEvent(down))
        val pin = mapOf(Constants.HOTELS to R.drawable.ic_map_pin_hotels, Constants.RESTAURANTS to R.drawable.ic_map_pin_restaurants,
            Constants.SHOPS to R.drawable.ic_map_pin_shops, Constants.BARS_CLUBS to R.drawable.ic_map_pin_bars_and_clubs,
            Constants.ART to R.drawable.ic_map_pin_arts, Constants.COFFEE to R.drawable.ic_map_pin_cafes, Constants.PLUS to R.drawable.ic_map_pin_dont_miss)
        // When unpaid, the pins are the first seven located locations in order, each with its
        // type's pin icon.
        assertEquals(located.take(7).map { it.id }, pins(map).map { it.tag })
        assertEquals(located.take(7).map { pin[it.type] }, pins(map).map { Shadow.extract<ShadowMarker>(it).iconResource })
        // The location whose page opened the map has its info window up and is the camera target.
        assertEquals(listOf(avenida.id), pins(map).filter { it.isInfoWindowShown }.map { it.tag })
        assertEquals(LatLng(avenida.lat!!.toDouble(), avenida.lon!!.toDouble()), map.cameraPosition.target)
        assertTrue(map.isMyLocationEnabled)

        val filter = filters().getChildAt(2) as LinearLayout
        tapFilter(2)
        // A filter's tag is its type: a tap dims it to half alpha and drops that type's pins, and
        // a second tap restores both.
        assertEquals(0.5f, filter.alpha)
        assertTrue(pins(map).none { pin -> locations.first { it.id == pin.tag }.type == filter.tag })
        tapFilter(2)
        assertEquals(1f, filter.alpha)
        assertEquals(located.take(7).map { it.id }, pins(map).map { it.tag })

        // An info window click opens that location's page, dismisses the map and lets the pager
        // take touches again.
        Shadow.extract<ShadowGoogleMap>(map).clickInfoWindow(pins(map).first { it.tag == locations.first { it.name == "Museu Gulbenkian" }.id })
        idle()
        assertEquals(pageOf("Museu Gulbenkian"), pager.currentItem)
        assertNull(city.supportFragmentManager.findFragmentByTag("map view"))
        assertTrue(pager.onTouchEvent(down))
    }

    @Test
    fun mapPinsNeedLocationPermissionAndAreCappedAtSevenLessTheHiddenTypesUntilPaid() {
        openCity()
        show(pageOf("Hotel Avenida"))
        val denied = openMap()
        // Without permission the map has no pins and no my-location layer.
        assertTrue(pins(denied).isEmpty())
        assertFalse(denied.isMyLocationEnabled)
        closeMap()

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        choose(menu(), R.id.navMapIcon)
        // Running the pending transaction adds the dialog, so its filters exist before the map is
        // ready.
        city.supportFragmentManager.executePendingTransactions()
        tapFilter(0) // before the map is ready: the pins wait for it
        idle()
        val map = mapShown()
        tapFilter(1)
        val hidden = listOf(filters().getChildAt(0).tag, filters().getChildAt(1).tag)
        // With two types hidden, the cap drops to 7 - 2 = 5, taken from the located locations of
        // the other types.
        assertEquals(located.filter { it.type !in hidden }.take(5).map { it.id }, pins(map).map { it.tag })
        closeMap()

        setPaid(1, true)
        // Once the city is paid, every located location gets a pin.
        assertEquals(located.map { it.id }, pins(openMap()).map { it.tag })
    }

    @Test
    fun theMapStaysOnTheCurrentLocationWhenTheScreenTurns() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        openCity()
        val avenida = locations.first { it.name == "Hotel Avenida" }
        show(pageOf(avenida.name))
        openMap()
        // recreate rebuilds the activity as a rotation would, and the restored map still opens the
        // info window of the page's location.
        city = screen.recreate().get()
        idle()

        val map = mapShown()
        assertEquals(listOf(avenida.id), pins(map).filter { it.isInfoWindowShown }.map { it.tag })
    }

    @Test
    fun anUnpaidCityAsksForPaymentAfterPageSevenAndAPurchaseUnlocksIt() {
        openCity()
        // Pages 1 to 7 are the first seven locations; page 8 brings up the payment dialog when the
        // city is unpaid.
        show(8)
        val payment = city.supportFragmentManager.findFragmentByTag(Constants.PAYMENT_VIEW) as DialogFragment
        val dialog = payment.dialog!!
        assertEquals("12 " + city.getString(R.string.payment_description) + " Lisbon",
            dialog.findViewById<TextView>(R.id.payment_description).text.toString())
        dialog.findViewById<View>(R.id.back_button).performClick()
        idle()
        assertEquals(0, pager.currentItem)

        show(8)
        val buy = (city.supportFragmentManager.findFragmentByTag(Constants.PAYMENT_VIEW) as DialogFragment).dialog!!.findViewById<View>(R.id.buy_button)
        assertEquals(View.VISIBLE, buy.visibility)
        // An unpaid flow starts one billing flow for the city's product yet leaves the city unpaid
        // and the dialog up.
        buy.performClick()
        idle()
        assertEquals(listOf("com.application.inplaces.lisbon"), ShadowBillingClient.flows())
        assertFalse(PaymentSingleton(app(), "1").isPaid())
        assertTrue(city.supportFragmentManager.findFragmentByTag(Constants.PAYMENT_VIEW)!!.isAdded)

        // A paid flow reaches onPurchasesUpdated, which sets the flag, dismisses the dialog, turns
        // swiping on and unlocks the drawer rows.
        ShadowBillingClient.payNextFlow()
        buy.performClick()
        idle()
        assertTrue(PaymentSingleton(app(), "1").isPaid())
        assertNull(city.supportFragmentManager.findFragmentByTag(Constants.PAYMENT_VIEW))
        assertTrue(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)))
        assertEquals("Tasca do Chico", row(navigationGroup("Restaurants"), 1).findViewById<TextView>(R.id.Title).text.toString())

        // With the flag cleared, CitySelect writes it back from the purchase record for city 1
        // only.
        setPaid(1, false)
        open(Intent(app(), CitySelect::class.java), CitySelect::class.java)
        idleUntil { PaymentSingleton(app(), "1").isPaid() }
        assertFalse(PaymentSingleton(app(), "2").isPaid())
    }

    @Test
    fun aPaidCityShowsEveryPage() {
        openCity(paid = true)
        // Page 9 shows locations[8], since page = index + 1, with no payment dialog.
        show(9)
        assertNull(city.supportFragmentManager.findFragmentByTag(Constants.PAYMENT_VIEW))
        assertEquals(locations[8].name, text(R.id.locationName).text.toString())
    }

    @Test
    fun theTutorialRunsItsStepsInOrderAndIsSavedWhenDone() {
        openCity(tutorialDone = false)
        val tutorial = city.supportFragmentManager.findFragmentByTag(Constants.ONBOARDING) as Onboarding
        val layout = tutorial.requireView().findViewById<View>(R.id.on_boarding)
        val step = { tutorial.requireView().findViewById<TextView>(R.id.onboarding_text).text.toString() }
        val switcher = shown().requireView().findViewById<ImageSwitcher>(R.id.image_switcher)
        // A leftward drag from x 600 to x 100 within 20 ms.
        fun swipe() { val t = SystemClock.uptimeMillis()
            touch(layout, MotionEvent.ACTION_DOWN, 600f, t); touch(layout, MotionEvent.ACTION_MOVE, 400f, t, t + 10)
            touch(layout, MotionEvent.ACTION_UP, 100f, t, t + 20) }

        // Steps run in order: a swipe or tilt before its step leaves the page and the tap step as
        // they were.
        swipe()
        tilt(-5f, 7f)
        assertEquals(0, pager.currentItem)
        assertEquals(city.getString(R.string.tap), step())

        val t = SystemClock.uptimeMillis()
        touch(layout, MotionEvent.ACTION_DOWN, 300f, t); touch(layout, MotionEvent.ACTION_UP, 300f, t, t + 50)
        assertEquals(city.getString(R.string.tap_and_hold), step())
        assertEquals(1, switcher.displayedChild)
        val hold = SystemClock.uptimeMillis()
        // Holding for a second passes the long-press timeout, so the image fades and the
        // tilt-right step comes up.
        touch(layout, MotionEvent.ACTION_DOWN, 300f, hold)
        idle(1000)
        touch(layout, MotionEvent.ACTION_UP, 300f, hold, SystemClock.uptimeMillis())
        assertTrue(shown().imageView!!.alpha < 1f)
        assertEquals(city.getString(R.string.tilt_right), step())
        // A tilt the wrong way keeps the step; a negative x, which is a right tilt, moves on to
        // tilt left, and a positive x then moves on to the swipe step.
        tilt(5f, 7f)
        assertEquals(city.getString(R.string.tilt_right), step())
        tilt(-5f, 7f)
        assertEquals(city.getString(R.string.tilt_left), step())
        tilt(5f, 7f)
        assertEquals(city.getString(R.string.swipe_left), step())
        // The last swipe turns to page 1, saves the tutorial flag and removes the dialog.
        swipe()
        idle()

        assertEquals(1, pager.currentItem)
        assertTrue(app().getSharedPreferences(Constants.ONBOARDING, Context.MODE_PRIVATE).getBoolean(Constants.ONBOARDING, false))
        assertFalse(tutorial.isAdded)
    }

    @Test
    fun theTutorialClosedWithBackBeforeItsTiltStepsLeavesThePages() {
        openCity(tutorialDone = false)
        val tutorial = city.supportFragmentManager.findFragmentByTag(Constants.ONBOARDING) as Onboarding
        tutorial.requireDialog().onBackPressed()
        idle()
        assertFalse(tutorial.isAdded)
    }
}
