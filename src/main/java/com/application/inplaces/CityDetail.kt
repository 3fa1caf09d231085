/*
 * Shows the city held in CityDetailSingleton as one pager page per main story, location and story,
 * in that order, with a drawer tree built from the same data. Drawer rows, search results and map
 * info windows all reach changeCurrentFragment, whose index arithmetic depends on that page order.
 * The drawer is rebuilt when a favourite changes or a purchase completes. Swiping is off while the
 * map is up, and dialog tap, hold and swipe callbacks act on the page being shown.
 */
package com.application.inplaces

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.application.inplaces.adapters.CityDetailFragmentAdapter
import com.application.inplaces.adapters.SearchableListAdapter
import com.application.inplaces.adapters.ThreeLevelListAdapter
import com.application.inplaces.models.CityDetails
import com.application.inplaces.models.ExpandableListItem
import com.application.inplaces.models.Location
import com.application.inplaces.services.CityDetailFragmentCallbacks
import com.application.inplaces.services.Constants
import com.application.inplaces.services.Favourite
import com.application.inplaces.services.LocationSort
import com.application.inplaces.services.ownElements.ViewPagerWithBlockSwipe
import com.application.inplaces.singletons.CityDetailSingleton

/**
 * The city guide: a page per location (main story, locations, stories) and the navigation drawer
 * with its search, the three-level list and the links to essential info, photographers and settings.
 */
class CityDetail : AppCompatActivity(), CityDetailFragmentCallbacks, Onboarding.NoticeDialogListener,
    MapModal.NoticeDialogListener, PurchasesUpdatedListener {

    private lateinit var cityDetails: CityDetails
    private lateinit var pager: ViewPagerWithBlockSwipe
    private lateinit var adapter: CityDetailFragmentAdapter
    private lateinit var drawer: DrawerLayout
    private lateinit var navigation: ExpandableListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_detail)
        // CityDetailSingleton must hold the loaded city before this activity starts; the !! throws
        // otherwise.
        cityDetails = CityDetailSingleton.cityDetails!!
        title = cityDetails.name
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        drawer = findViewById(R.id.drawer_layout)
        navigation = findViewById(R.id.navigation_list)
        pager = findViewById(R.id.pager)
        // Page 0 is the main story, pages 1 to n are the n locations in list order, and the
        // stories follow.
        val pages = ArrayList(listOf(cityDetails.mainStory) + cityDetails.locations + cityDetails.stories)
        adapter = CityDetailFragmentAdapter(supportFragmentManager, pages, this, pager)
        pager.adapter = adapter

        showNavigation()
        initSearch()

        // The flag's preference file and key are both Constants.ONBOARDING; an absent flag means
        // the tutorial has not been done.
        val onboarding = getSharedPreferences(Constants.ONBOARDING, MODE_PRIVATE)
        if (!onboarding.getBoolean(Constants.ONBOARDING, false)) {
            Onboarding().show(supportFragmentManager, Constants.ONBOARDING)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.city_detail_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The home button enabled in onCreate opens the drawer instead of going up.
            drawer.openDrawer(GravityCompat.START)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the page of the item with this id: the main story, a story, or else a location.
     */
    fun changeCurrentFragment(id: Int, type: String?) {
        // With 20 locations, the story at index 1 is page 1 + 20 + 1 = 22 and the location at
        // index 4 is page 5. An id that is not found gives indexOfFirst -1, so a location lookup
        // lands on page 0 and a story lookup on the last location page. Search and the map pass a
        // null type, which takes the location branch.
        pager.currentItem = when (type) {
            Constants.MAIN_STORY -> 0
            Constants.MORE_STORIES -> 1 + cityDetails.locations.size + cityDetails.stories.indexOfFirst { it.id == id }
            else -> 1 + cityDetails.locations.indexOfFirst { it.id == id }
        }
        drawer.closeDrawers()
    }

    /**
     * Builds a fresh tree and adapter on every call. The groups come in this order: main story,
     * stories, favourites saved under this city's id, one group per location type in the order its
     * first location appears in the sorted list, then districts.
     */
    private fun showNavigation() {
        val groups = arrayListOf(
            ExpandableListItem(Constants.MAIN_STORY, listOf(leaf(cityDetails.mainStory, Constants.MAIN_STORY))),
            ExpandableListItem(Constants.MORE_STORIES, cityDetails.stories.map { leaf(it, Constants.MORE_STORIES) }),
            ExpandableListItem(Constants.FAVOURITES,
                Favourite(this).loadFavourites(cityDetails.id.toString()).map { leaf(it, it.type) }))
        // PLUS locations are listed under PLUSES, whose name, icon and colour go with them.
        for ((type, locations) in LocationSort.sortLocationsByTypes(cityDetails.locations).groupBy { it.type }) {
            // Untyped locations get no type group but can still appear under their district.
            if (type != null) {
                groups.add(ExpandableListItem(if (type == Constants.PLUS) Constants.PLUSES else type, locations.map { leaf(it, it.type) }))
            }
        }
        // Each district is a nested group of the locations whose district equals its name, which
        // makes the third level.
        groups.add(ExpandableListItem(Constants.DISTRICTS, cityDetails.districts.map { district ->
            ExpandableListItem(district, cityDetails.locations.filter { it.district == district }.map { leaf(it, it.type) })
        }))
        navigation.setAdapter(ThreeLevelListAdapter(this, groups.toTypedArray()))
    }

    /**
     * A leaf with no children; for the main story and the stories, type is the group constant
     * rather than the location's own type.
     */
    private fun leaf(location: Location, type: String?) = ExpandableListItem(
        location.name, null, location.id, location.lat, location.lon, location.recommendation, type)

    /**
     * Each edit builds a new adapter over the locations whose names contain the text, ignoring
     * case; stories are not searched. Empty text matches every name, but the results are hidden
     * and the drawer tree is shown instead.
     */
    private fun initSearch() {
        val results = findViewById<RecyclerView>(R.id.search_results)
        results.layoutManager = LinearLayoutManager(this)
        findViewById<EditText>(R.id.search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                val found = SearchableListAdapter(ArrayList(cityDetails.locations.filter { it.name.contains(text, ignoreCase = true) }))
                found.setOnItemClickListener(object : SearchableListAdapter.OnItemClickListener {
                    override fun onItemClick(position: Int, id: Int) {
                        changeCurrentFragment(id, null)
                    }
                })
                results.adapter = found
                results.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
                navigation.visibility = if (text.isEmpty()) View.VISIBLE else View.GONE
            }
        })
    }

    fun onEssentialInfoClick(v: View) {
        startActivity(Intent(this, BasicInfo::class.java).putExtra("cityName", cityDetails.name))
    }

    fun onPhotographersClick(v: View) {
        startActivity(Intent(this, Photographers::class.java))
    }

    fun onSettingsClick(v: View) {
        startActivity(Intent(this, Settings::class.java))
    }

    override fun onFavouriteClick() {
        showNavigation()
    }

    /**
     * The cast expects the adapter's fragment at the current index to be a CityDetailFragment.
     */
    private fun shownPage() = adapter.getRegisteredFragment(pager.currentItem) as CityDetailFragment

    override fun onDialogClick(dialog: DialogFragment) {
        shownPage().onImageClick()
    }

    override fun onDialogLongClick(dialog: DialogFragment) {
        shownPage().onImageLongClick()
    }

    override fun onDialogSwipe(dialog: DialogFragment) {
        pager.currentItem = pager.currentItem + 1
    }

    /**
     * Swiping stays off while the map is up, so drags go to the map; onMapDestroy turns it back
     * on.
     */
    override fun onMapCreate() {
        pager.setPagingEnabled(false)
    }

    override fun onMapDestroy() {
        pager.setPagingEnabled(true)
    }

    override fun onMapsInfoClick(dialog: MapModal, locationId: String?) {
        dialog.dismiss()
        // The info window gives the id as a string, and it must parse to the location's Int id.
        changeCurrentFragment(locationId!!.toInt(), null)
    }

    /**
     * A completed purchase marks the city paid, with the flag that PaymentSingleton reads.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Only an OK result with at least one purchased item counts; anything else changes
        // nothing. Turning swiping on and rebuilding the drawer lift the locks an unpaid city
        // shows, and a payment dialog that is not showing is skipped.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && purchases?.any { it.purchaseState == Purchase.PurchaseState.PURCHASED } == true) {
            val key = Constants.PAYMENT + cityDetails.id
            getSharedPreferences(key, MODE_PRIVATE).edit().putBoolean(key, true).apply()
            (supportFragmentManager.findFragmentByTag(Constants.PAYMENT_VIEW) as DialogFragment?)?.dismiss()
            pager.setPagingEnabled(true)
            showNavigation()
        }
    }
}
