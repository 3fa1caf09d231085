/*
 * Shows the detail screen for one place, which arrives as JSON in the fragment arguments, with a
 * tappable two-image gallery, info panels tinted by place type and a favourites/map options menu.
 * onAttach keeps the host callback, onCreate loads the favourites for the current city, and
 * onViewCreated parses the place and fills every panel before loading the first two gallery
 * images. Gallery taps load the next picture into whichever child of the ImageSwitcher is hidden
 * and then flip to it, so tilt tracking runs only on the visible child. The host pager is blocked
 * from paging until the top panel has been measured and the sliding panel sized from it.
 */
package com.application.inplaces

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment

import com.application.inplaces.models.Location
import com.application.inplaces.services.CityDetailFragmentCallbacks
import com.application.inplaces.services.Color
import com.application.inplaces.services.Constants
import com.application.inplaces.services.DistanceCalculator
import com.application.inplaces.services.Favourite
import com.application.inplaces.services.ownElements.ManualWindowView
import com.application.inplaces.services.ownElements.URLSpanNoUnderline
import com.application.inplaces.services.ownElements.ViewPagerWithBlockSwipe
import com.application.inplaces.singletons.CityDetailSingleton
import com.application.inplaces.singletons.CurrentPositionSingleton
import com.google.gson.Gson
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.sothree.slidinguppanel.SlidingUpPanelLayout

class CityDetailFragment : Fragment() {
    /**
     * Index into gallery of the picture last requested; onImageClick wraps it back to 0 after the
     * last index.
     */
    private var imageNumber: Int = 0
    /**
     * Image URLs filled by initLocation; every index passed to setImageIntoView must fall inside
     * it.
     */
    private lateinit var gallery: Array<String>
    lateinit var location: Location
    /**
     * Hex colour for the place type; when null, the recommendation line and the base info
     * background keep what the layout gives them.
     */
    private var color: String? = null
    /**
     * Both image views are assigned in onViewCreated and force-unwrapped in onResume, onPause and
     * onDestroy, so those callbacks rely on the view having been created first.
     */
    var imageView: ManualWindowView? = null
    var imageViewNext: ManualWindowView? = null
    private lateinit var fragmentCallback: CityDetailFragmentCallbacks
    var favouriteService: Favourite? = null
    /**
     * Favourites of the current city; replaced by the list that saveFavourites returns each time
     * the heart item is pressed.
     */
    var favouritesLocations: ArrayList<Location>? = null
    /**
     * Host activity's pager, looked up by id; every call on it is a safe call, so a missing pager
     * is skipped.
     */
    var pager: ViewPagerWithBlockSwipe? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement CityDetailFragmentCallbacks fails here with a
        // ClassCastException.
        fragmentCallback = context as CityDetailFragmentCallbacks
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Get stored favourite list
        favouriteService = Favourite(context!!)
        // Favourites are keyed by the city id as a string, so CityDetailSingleton.cityDetails must
        // be set before this fragment is created.
        favouritesLocations = favouriteService!!.loadFavourites(CityDetailSingleton.cityDetails!!.id.toString())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.city_detail_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Start tilt tracking on the shown image (child 1 of the switcher is imageViewNext)
        val nextShown = requireView().findViewById<ImageSwitcher>(R.id.image_switcher).displayedChild == 1
        (if (nextShown) imageViewNext else imageView)!!.startTilting();

        // Stop tilt tracking on other image
        (if (nextShown) imageView else imageViewNext)!!.stopTiltTracking();
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        pager = activity?.findViewById(R.id.pager)
        // Paging stays off until the global layout listener below has sized the sliding panel.
        pager?.setPagingEnabled(false)

        imageView = view.findViewById(R.id.locationImageBackground)
        imageViewNext = view.findViewById(R.id.locationImageNext)
        // initLocation must run first because the next steps read location, gallery and color; it
        // returns early if the arguments hold no "location" key.
        initLocation()
        setTopPanel()
        setBaseInfo()
        setLongDescription()

        // Heights are only known after layout, so the sliding panel's collapsed height is set from
        // the top panel's measured height plus 120 px, after which paging is enabled again.
        val vto: ViewTreeObserver = requireView().findViewById<LinearLayout>(R.id.topPanel).viewTreeObserver
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Unregistered on the first call so the sizing runs once per view creation.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this);

                if (requireView().findViewById<SlidingUpPanelLayout>(R.id.slide_panel) != null) {
                    requireView().findViewById<SlidingUpPanelLayout>(R.id.slide_panel).panelHeight =
                        requireView().findViewById<LinearLayout>(R.id.topPanel).height + 120
                }

                pager?.setPagingEnabled(true)
            }
        })

        // Preloads the current and following pictures; for a gallery of 3 at index 0 the views get
        // 0 and 1, and with one picture both get 0.
        setImageIntoView(imageView!!, imageNumber)

        if (imageNumber + 1 < gallery.size) {
            setImageIntoView(imageViewNext!!, imageNumber + 1)
        } else {
            setImageIntoView(imageViewNext!!, imageNumber)
        }

        // Both children share the same handlers, so whichever one is visible reacts.
        imageView!!.setOnClickListener { onImageClick() }
        imageView!!.setOnLongClickListener { onImageLongClick(); true }
        imageViewNext!!.setOnClickListener { onImageClick() }
        imageViewNext!!.setOnLongClickListener { onImageLongClick(); true }
    }

    override fun onDestroy() {
        super.onDestroy()
        imageView!!.stopTiltTracking()
        imageViewNext!!.stopTiltTracking()
    }

    override fun onPause() {
        super.onPause()
        imageView!!.stopTiltTracking()
        imageViewNext!!.stopTiltTracking()
    }

    fun onImageLongClick() {
        // Each view is toggled on its own by an exact match with 0.5F. During a fade the alpha
        // lies in between, so a long press then starts a new fade from 1.0 down to 0.5.
        if(imageView!!.alpha == 0.5F) {
            setAnimatedAlpha(imageView!!, false)
        } else {
            setAnimatedAlpha(imageView!!, true)
        }

        if(imageViewNext!!.alpha == 0.5F) {
            setAnimatedAlpha(imageViewNext!!, false)
        } else {
            setAnimatedAlpha(imageViewNext!!, true)
        }

    }

    private fun setAnimatedAlpha(
        imageview: ManualWindowView,
        isStart: Boolean
    ) {
        // Fades over 1500 ms; the end listener pins the exact final alpha so the 0.5F comparison
        // in onImageLongClick matches afterwards.
        var fadeAnim: ValueAnimator
        if (isStart) {
            fadeAnim = ValueAnimator.ofFloat(1.0f, 0.5f)
        } else {
            fadeAnim = ValueAnimator.ofFloat(0.5f, 1.0f)
        }
        fadeAnim.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            imageview.setAlpha(
                animation.animatedValue as Float
            )
        })
        fadeAnim.setDuration(1500)
        fadeAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (isStart) {
                    imageview.setAlpha(0.5f)
                } else {
                    imageview.setAlpha(1f)
                }
            }

        })
        fadeAnim.start()
    }

    fun onImageClick() {
        // Advances with wrap-around: with 3 images, index 2 becomes 0.
        if (imageNumber + 1 < gallery.size) {
            imageNumber += 1
        } else {
            imageNumber = 0
        }

        // The new picture goes into the hidden child. When child 1 is shown, imageView is hidden,
        // so it gets the image and the tilt tracking before the flip makes it visible.
        if (requireView().findViewById<ImageSwitcher>(R.id.image_switcher).displayedChild == 1) {
            imageView!!.startTilting()
            imageViewNext!!.stopTiltTracking()
            setImageIntoView(imageView!!, imageNumber)

        } else {
            imageViewNext!!.startTilting()
            imageView!!.stopTiltTracking()
            setImageIntoView(imageViewNext!!, imageNumber)
        }

        // With two children, showNext moves from 0 to 1 and showPrevious from 1 to 0, so each tap
        // toggles the visible child.
        if (requireView().findViewById<ImageSwitcher>(R.id.image_switcher).displayedChild == 0) {
            requireView().findViewById<ImageSwitcher>(R.id.image_switcher).showNext()
        } else {
            requireView().findViewById<ImageSwitcher>(R.id.image_switcher).showPrevious()
        }
    }

    /**
     * Picasso loads the URL asynchronously; a failed load only prints the stack trace and leaves
     * the view as it was.
     */
    private fun setImageIntoView(imageView: ManualWindowView, imageNumber: Int) {
        // Load each imageview with image
        Picasso.get()
            .load(gallery[imageNumber])
            .into(imageView, object : Callback {
                override fun onSuccess() {
                }

                override fun onError(e: Exception) {
                    e.printStackTrace()
                }
            })

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val item = menu.findItem(R.id.navFavouritesIcon)
        val itemMap = menu.findItem(R.id.navMapIcon)

        // The map item is hidden when either coordinate is null or blank, because the map modal
        // needs both.
        if (location.lat.isNullOrBlank() || location.lon.isNullOrBlank()) {
            itemMap.isVisible = false
        }

        // The heart icon reflects whether location is in the list loaded in onCreate.
        val isFavouriteSaved = favouriteService!!.isItemExistInFavourites(location, favouritesLocations!!)
        setFavouriteIcon(isFavouriteSaved, item)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var isHandled = false

        when (item.itemId) {
            R.id.navFavouritesIcon -> {
                // The icon is recomputed from the returned list instead of being flipped, so it
                // always matches what was stored.
                favouritesLocations = favouriteService!!.saveFavourites(location, CityDetailSingleton.cityDetails!!.id.toString())

                val isFavouriteSaved = favouriteService!!.isItemExistInFavourites(location, favouritesLocations!!)
                setFavouriteIcon(isFavouriteSaved, item)

                // The host is notified only after the icon has been updated.
                fragmentCallback.onFavouriteClick()

                isHandled = true
            }
            R.id.navMapIcon -> {
                val modal = MapModal()
                modal.show(requireActivity().supportFragmentManager, "map view", location)
                isHandled = true
            }
        }

        // Returning false for other items lets normal menu processing continue.
        return isHandled

    }

    private fun setFavouriteIcon(
            isFavouriteSaved: Boolean,
            item: MenuItem
    ) {
        if (isFavouriteSaved) {
            item.setIcon(R.drawable.ic_heart_full)
        } else {
            item.setIcon(R.drawable.ic_heart_empty)
        }
    }

    private fun initLocation() {
        // takeIf yields null when the key is missing, which ends the method before anything is
        // assigned.
        val args = arguments?.takeIf { it.containsKey("location") } ?: return
        val jsonLocation = args.getString("location")
        val location = Gson().fromJson(jsonLocation, Location::class.java)

        this.location = location
        // Prefers the big variant of each gallery entry; when gallery is null, images must be
        // non-null or the !! throws.
        gallery = if (location.gallery != null) {
            location.gallery!!.map { el -> el.big }.toTypedArray()
        } else {
            location.images!!
        }
        color = Color.getColorByLocationType(location.type)
    }

    private fun setTopPanel() {
        if (CurrentPositionSingleton.lat != null
                        && CurrentPositionSingleton.lon != null
                        && location.lat != "" && location.lon != ""
                        && location.lat != null && location.lon != null) {
            // Produces text such as "3.2 KM", using whatever number getDistance returns.
            val distance = DistanceCalculator.getDistance(
                    CurrentPositionSingleton.lat!!,
                    CurrentPositionSingleton.lon!!,
                    location.lat!!.toDouble(),
                    location.lon!!.toDouble()).toString() + " KM"

            setMaybeEmptyValues(distance, requireView().findViewById(R.id.distanceToLocation))
        }

        // A null or unknown type falls through to the same icon as PLUS.
        setDistanceIcon(location.type)

        setMaybeEmptyValues(location.name, requireView().findViewById(R.id.locationName))

        if (color != null) {
            // The recommendation is drawn in the place colour, so it is filled only when a colour
            // exists.
            setMaybeEmptyValues(location.recommendation,
                        requireView().findViewById(R.id.locationRecommendation),
                    color!!)
        }

        setMaybeEmptyValues(location.shortDescription, requireView().findViewById(R.id.locationShortDescription))
    }

    private fun setDistanceIcon(locationType: String?) {
        when (locationType) {
            Constants.HOTELS -> {
                requireView().findViewById<ImageView>(R.id.distanceIcon)
                        .setImageResource(R.drawable.ic_location_hotels)
            }
            Constants.RESTAURANTS -> {
                requireView().findViewById<ImageView>(R.id.distanceIcon)
                        .setImageResource(R.drawable.ic_location_restaurants)
            }
            Constants.SHOPS -> {

                requireView().findViewById<ImageView>(R.id.distanceIcon)
                        .setImageResource(R.drawable.ic_location_shops)
            }
            Constants.BARS_CLUBS -> {

                requireView().findViewById<ImageView>(R.id.distanceIcon)
                        .setImageResource(R.drawable.ic_location_bars_and_clubs)
            }
            Constants.ART -> {

                requireView().findViewById<ImageView>(R.id.distanceIcon)
                        .setImageResource(R.drawable.ic_location_arts)
            }
            Constants.COFFEE -> {
                requireView().findViewById<ImageView>(R.id.distanceIcon)
                        .setImageResource(R.drawable.ic_location_cafes)
            }
            Constants.PLUS -> {
                requireView().findViewById<ImageView>(R.id.distanceIcon)
                        .setImageResource(R.drawable.ic_location_pluses)
            }
            else -> {
                requireView().findViewById<ImageView>(R.id.distanceIcon)
                        .setImageResource(R.drawable.ic_location_pluses)
            }
        }
    }

    private fun setBaseInfo() {
        // Black text on the two light backgrounds, white on every other colour; each icon below is
        // picked in the matching shade.
        val textColor: String = if (isLightBackgroundColor()) {
            "#000000"
        } else {
            "#FFFFFF"
        }

        setMaybeEmptyValues(location.address, requireView().findViewById(R.id.address), textColor)

        if (isLightBackgroundColor()) {
            setIcon(R.drawable.ic_city_detail_fragment_address_black, requireView().findViewById(R.id.address))
        } else {
            setIcon(R.drawable.ic_city_detail_fragment_address_white, requireView().findViewById(R.id.address))
        }

        setMaybeEmptyValues(location.metro, requireView().findViewById(R.id.metro), textColor)
        if (isLightBackgroundColor()) {
            setIcon(R.drawable.ic_city_detail_fragment_metro_black, requireView().findViewById(R.id.metro))
        } else {
            setIcon(R.drawable.ic_city_detail_fragment_metro_white, requireView().findViewById(R.id.metro))
        }

        setMaybeEmptyValues(location.tram, requireView().findViewById(R.id.tram), textColor)
        if (isLightBackgroundColor()) {
            setIcon(R.drawable.ic_city_detail_fragment_tram_black, requireView().findViewById(R.id.tram))
        } else {
            setIcon(R.drawable.ic_city_detail_fragment_tram_white, requireView().findViewById(R.id.tram))
        }

        setMaybeEmptyValues(location.bus, requireView().findViewById(R.id.bus), textColor)
        if (isLightBackgroundColor()) {
            setIcon(R.drawable.ic_city_detail_fragment_bus_black, requireView().findViewById(R.id.bus))
        } else {
            setIcon(R.drawable.ic_city_detail_fragment_bus_white, requireView().findViewById(R.id.bus))
        }

        setMaybeEmptyValues(location.openHours, requireView().findViewById(R.id.openHours), textColor)
        if (isLightBackgroundColor()) {
            setIcon(R.drawable.ic_city_detail_fragment_open_hours_black, requireView().findViewById(R.id.openHours))
        } else {
            setIcon(R.drawable.ic_city_detail_fragment_open_hours_white, requireView().findViewById(R.id.openHours))
        }

        setMaybeEmptyValues(location.phone, requireView().findViewById(R.id.phoneNumber), textColor)
        if (isLightBackgroundColor()) {
            setIcon(R.drawable.ic_city_detail_fragment_phone_black, requireView().findViewById(R.id.phoneNumber))
        } else {
            setIcon(R.drawable.ic_city_detail_fragment_phone_white, requireView().findViewById(R.id.phoneNumber))
        }

        setMaybeEmptyValues(location.www, requireView().findViewById(R.id.www), textColor)
        if (isLightBackgroundColor()) {
            setIcon(R.drawable.ic_city_detail_fragment_www_black, requireView().findViewById(R.id.www))
        } else {
            setIcon(R.drawable.ic_city_detail_fragment_www_white, requireView().findViewById(R.id.www))
        }

        // Link text would otherwise use the theme link colour, which can clash with the tinted
        // background.
        requireView().findViewById<TextView>(R.id.www).setLinkTextColor(android.graphics.Color.parseColor(textColor))
        requireView().findViewById<TextView>(R.id.phoneNumber).setLinkTextColor(android.graphics.Color.parseColor(textColor))

        if (color != null) {
            changeBaseInfoBackgroundColor(color!!)
        }

        // Links are added after the text is set, then their underlines are removed.
        setElementAsUrl(requireView().findViewById(R.id.phoneNumber), Linkify.PHONE_NUMBERS)
        setElementAsUrl(requireView().findViewById(R.id.www), Linkify.WEB_URLS)
    }

    /**
     * Case-sensitive exact match; a null colour gives false under Kotlin's nullable equals, so it
     * counts as dark.
     */
    private fun isLightBackgroundColor() = color.equals("#FFFFFF") || color.equals("#FEED01")

    private fun setLongDescription() {
        val longDescription = location.longDescription
        setMaybeEmptyValues(longDescription, requireView().findViewById(R.id.longDescription))
    }

    private fun changeBaseInfoBackgroundColor(color: String) {
        // mutate keeps the new colour from reaching other views that share this background's
        // state; drawable types not listed are left unchanged.
        val drawable = requireView().findViewById<LinearLayout>(R.id.base_info).background.mutate()
        if (drawable is ShapeDrawable) {
            drawable.paint.color = android.graphics.Color.parseColor(color)
        } else if (drawable is GradientDrawable) {
            drawable.setColor(android.graphics.Color.parseColor(color))
        } else if (drawable is ColorDrawable) {
            drawable.color = android.graphics.Color.parseColor(color)
        }
    }

    private fun setElementAsUrl(element: TextView, linkifyOption: Int) {
        Linkify.addLinks(element, linkifyOption)
        URLSpanNoUnderline.stripUnderlines(element)
    }

    private fun setMaybeEmptyValues(value: String?, textView: TextView) {
        // Hides the view for null or empty values only; a blank string such as " " is still shown.
        // Views are never made visible again here.
        if (value == "" || value == null) {
            textView.visibility = View.GONE
        } else {
            // Turns the literal two characters backslash and n into a line break, so "a\nb" as
            // stored text shows on two lines.
            textView.text = value.replace("\\n", "\r\n")
        }
    }

    private fun setMaybeEmptyValues(value: String?, textView: TextView, color: String) {
        if (value == "" || value == null) {
            textView.visibility = View.GONE
        } else {
            textView.text = value.replace("\\n", "\r\n")
            // parseColor throws IllegalArgumentException if the colour string cannot be parsed.
            textView.setTextColor(android.graphics.Color.parseColor(color))
        }
    }

    private fun setIcon(icon: Int, textView: TextView) {
        // The icon is wrapped with DrawableCompat and placed at the start side of the text with
        // its own size.
        val drawable = DrawableCompat.wrap(resources.getDrawable(icon, requireContext().theme))
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    }
}
