package com.application.inplaces

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.application.inplaces.models.Location
import com.application.inplaces.services.Constants
import com.application.inplaces.singletons.CityDetailSingleton
import com.application.inplaces.singletons.PaymentSingleton
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson

class MapModal : AppCompatDialogFragment() {
    private var alertDialog: AlertDialog? = null
    private var listener: NoticeDialogListener? = null
    private var mapsActivity: MapsActivity? = null
    private var currentLocation: Location? = null
    private val removedTypes = ArrayList<String>()
    private var mapView: View? = null

    /**
     * The location is stored before super.show(), so it is set by the time onMapReady and
     * setPinsOnMap read it with !!. It is kept in the arguments too, for a dialog re-created
     * after a configuration change.
     */
    fun show(manager: FragmentManager, tag: String, currentLocation: Location) {
        this.currentLocation = currentLocation
        arguments = Bundle().apply { putString("location", Gson().toJson(currentLocation)) }
        super.show(manager, tag)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            listener = context as NoticeDialogListener
        } catch (e: ClassCastException) {
            // The context doesn't implement the interface, throw exception
            throw ClassCastException(requireActivity().toString()
                    + " must implement NoticeDialogListener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The listener is assigned in onAttach, which runs before onCreateDialog, so !! holds
        // here.
        listener!!.onMapCreate()
        currentLocation = currentLocation ?: Gson().fromJson(requireArguments().getString("location"), Location::class.java)
        val builder = AlertDialog.Builder(requireActivity(), R.style.AlertDialogCustom)
        val inflater = requireActivity().layoutInflater

        mapView = inflater.inflate(R.layout.map_modal, null)
        // This instance only serves as the map-ready and info-window callback. As an inner class
        // it reads this fragment's removedTypes, context and currentLocation.
        mapsActivity = MapsActivity()
        val cancelButton: ImageButton = mapView!!.findViewById(R.id.cancel_button)
        val filters: LinearLayout = mapView!!.findViewById(R.id.filters)

        // Set the dialog content
        builder.setView(mapView)

        // Create map
        mapsActivity!!.create(this)
        // Create filters
        createFilters(filters)
        alertDialog = builder.create()

        // Add listener to cancel button
        cancelButton.setOnClickListener { alertDialog!!.dismiss() }
        return alertDialog!!
    }

    /**
     * This returns the distinct non-null types in first-seen order. For example, [HOTELS, null,
     * ART, HOTELS] gives [HOTELS, ART].
     */
    private fun filterLocationsTypesWithoutRepetitions(): ArrayList<String> {
        val cityDetails = CityDetailSingleton.cityDetails!!
        val locations = cityDetails.locations
        val types = ArrayList<String>()
        for (x in locations.indices) {
            val type = locations[x].type
            if (!types.contains(type) && type != null) {
                types.add(type)
            }
        }
        return types
    }

    override fun onStart() {
        super.onStart()
        // By onStart the dialog window is in place, so every ancestor of the content view can be
        // made transparent.
        clearBackgrounds(this.mapView)
    }

    override fun onDestroyView() {
        listener!!.onMapDestroy()
        super.onDestroyView()
        // The map fragment is looked up in the same manager create() used, and removed when this
        // view is destroyed.
        val fragment: Fragment? = parentFragmentManager.findFragmentById(R.id.map)
        if (fragment != null) {
            parentFragmentManager.beginTransaction()
                .remove(fragment).commitAllowingStateLoss()
        }
    }

    /**
     * This walks from the view up to the root.
     */
    private fun clearBackgrounds(view: View?) {
        var view : View? = view
        while (view != null) {
            view.setBackgroundColor(Color.TRANSPARENT)
            val parent = view.parent
            view = if (parent is View) parent else null
        }
    }

    private fun createFilters(filters: LinearLayout) {
        // Get types without repetitions
        val types = filterLocationsTypesWithoutRepetitions()
        // Create filters
        val filterLinearLayouts = arrayOfNulls<LinearLayout>(types.size)
        // All filters share weight 1, so they split the row equally.
        val filterLinearLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f
        )
        for (x in types.indices) {
            filterLinearLayouts[x] = LinearLayout(context)
            filterLinearLayouts[x]!!.layoutParams = filterLinearLayoutParams
            val filter = ImageButton(context)
            setPinFilters(types, x, filter)
            filterLinearLayouts[x]!!.gravity = Gravity.CENTER
            // Types are distinct, so the tag finds exactly one layout in the click handler.
            filterLinearLayouts[x]!!.tag = types[x]
            // Types hidden before this dialog was built start dimmed.
            if (removedTypes.contains(types[x])) {
                filterLinearLayouts[x]!!.alpha = 0.7f
            }
            filter.setOnClickListener {
                val type = types[x]

                // Filter pressed. If it is in removedTypes set it active again, otherwise deactivate it.
                if (removedTypes.contains(type)) {
                    removedTypes.remove(type)
                    val filterLayout:LinearLayout? = mapView!!.findViewWithTag(type)
                    filterLayout!!.alpha = 1.0f
                } else {
                    removedTypes.add(type)
                    val filterLayout:LinearLayout? = mapView!!.findViewWithTag(type)
                    filterLayout!!.alpha = 0.5f
                }
                // Pins are redrawn so the updated removedTypes takes effect.
                mapsActivity!!.setPinsOnMap()
            }
            filterLinearLayouts[x]!!.addView(filter)
            filters.addView(filterLinearLayouts[x])
        }
    }

    private fun setPinFilters(types: ArrayList<String>, i: Int, imageButton: ImageButton) {
        // A type with no matching constant gets no image.
        when (types[i]) {
            Constants.HOTELS -> { imageButton.setImageResource(R.drawable.ic_navigation_filter_hotels) }
            Constants.RESTAURANTS -> { imageButton.setImageResource(R.drawable.ic_navigation_filter_restaurants) }
            Constants.SHOPS -> { imageButton.setImageResource(R.drawable.ic_navigation_filter_shops) }
            Constants.BARS_CLUBS -> { imageButton.setImageResource(R.drawable.ic_navigation_filter_bars_and_clubs) }
            Constants.ART -> { imageButton.setImageResource(R.drawable.ic_navigation_filter_arts) }
            Constants.COFFEE -> { imageButton.setImageResource(R.drawable.ic_navigation_filter_cafes) }
            Constants.PLUS -> { imageButton.setImageResource(R.drawable.ic_navigation_filter_dont_miss) }
        }
        imageButton.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * A type with no matching constant keeps the default marker icon.
     */
    private fun setMarkerIcon(location: Location, marker: MarkerOptions) {
        val type = location.type
        when (type) {
            Constants.HOTELS -> { marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_hotels)) }
            Constants.RESTAURANTS -> { marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_restaurants)) }
            Constants.SHOPS -> { marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_shops)) }
            Constants.BARS_CLUBS -> { marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_bars_and_clubs)) }
            Constants.ART -> { marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_arts)) }
            Constants.COFFEE -> { marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_cafes)) }
            Constants.PLUS -> { marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_dont_miss)) }
        }
    }

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    interface NoticeDialogListener {
        fun onMapCreate()
        fun onMapDestroy()
        fun onMapsInfoClick(dialog: MapModal, locationId: String?)
    }

    private inner class MapsActivity : FragmentActivity(), OnMapReadyCallback, OnInfoWindowClickListener {
        private var mMap : GoogleMap? = null

        /** Requests the map from the map fragment.  */
        fun create(mapModal: MapModal) {
            // Obtain the SupportMapFragment and get notified when the map is ready to be used.
            val mapFragment =
                mapModal.parentFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?

            mapFragment!!.getMapAsync(this)
        }

        /**
         * Manipulates the map once available.
         * This callback is triggered when the map is ready to be used.
         * This is where we can add markers or lines, add listeners or move the camera.
         * If Google Play services is not installed on the device, the user will be prompted to install
         * it inside the SupportMapFragment. This method will only be triggered once the user has
         * installed Google Play services and returned to the app.
         */
        override fun onMapReady(googleMap: GoogleMap) {
            mMap = googleMap

            // Check if we have permission
            if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Without fine or coarse location permission the method ends here, so no pins,
                // camera move or info-window listener are set up.
                return
            }

            // Activate my location
            mMap!!.isMyLocationEnabled = true

            // Put pins
            setPinsOnMap()

            // Move the camera
            val currentPosition = LatLng(currentLocation!!.lat!!.toDouble(), currentLocation!!.lon!!.toDouble())
            // Zoom 50 is above the map's maximum, so the camera ends at the closest zoom the map
            // allows.
            mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 50.0f))

            // Manage on info window click
            mMap!!.setOnInfoWindowClickListener (this)
        }

        fun setPinsOnMap() {
            // The pins wait for the map: a filter tapped before onMapReady only dims its button.
            if (mMap == null) return
            // Every marker is cleared first, so redrawing after a filter toggle does not stack
            // duplicates.
            mMap!!.clear()
            val cityDetails = CityDetailSingleton.cityDetails
            val locations = ArrayList(cityDetails!!.locations)
            // Filter locations that have lat, lon and, not removed types
            val filteredLocations = ArrayList<Location>()
            for (location in locations) {
                // Locations with an empty lat or lon, or a hidden type, are skipped.
                if (location.lat != "" && location.lon != "" && (!removedTypes.contains(location.type))) {
                    filteredLocations.add(location)
                }
            }
            var maxPins = filteredLocations.size
            // Check if it´s paid
            if (!PaymentSingleton(context!!, CityDetailSingleton.cityDetails!!.id.toString()).isPaid) {
                // Unless paid, the pin count is capped at 7 minus the number of hidden types. For
                // example, 12 visible locations with 2 types hidden give 5 pins. With 7 or more
                // hidden the cap is zero or negative and no pins are drawn. Pins are taken in list
                // order.
                maxPins = minOf(maxPins, 7 - removedTypes.size)
            }
            for (x in 0 until maxPins) {
                val location = filteredLocations[x]
                val position = LatLng(location.lat!!.toDouble(), location.lon!!.toDouble())
                // This turns each literal backslash-n pair in the name into a CRLF line break.
                val marker = MarkerOptions().position(position).title(location.name.replace("\\n", "\r\n"))
                setMarkerIcon(location, marker)

                // Add marker & Manage marker id
                val locationMarker = mMap!!.addMarker(marker)
                if (locationMarker != null) {
                    // The tag carries the location id, which onInfoWindowClick reads back.
                    locationMarker.tag = location.id
                }

                // Show the info window of the current location's pin.
                if (location.id == currentLocation!!.id &&
                    locationMarker != null) {
                    // Only the marker whose id matches the current location opens its info window.
                    // If that location is filtered out or beyond the cap, none opens.
                    locationMarker.showInfoWindow()
                }
            }
        }

        override fun onInfoWindowClick(marker: Marker) {
            // The tag was set to the location id when the marker was added in setPinsOnMap.
            listener!!.onMapsInfoClick(this@MapModal, marker.tag!!.toString())
        }
    }
}
