/*
 * Feeds a ViewPager with one CityDetailFragment per Location, passing each Location as JSON under
 * "location" in the fragment arguments. It keeps a map of the live pages by position, updated in
 * instantiateItem and destroyItem, so callers can reach the fragment behind a page. Creating a
 * page past index 7 while the city is unpaid opens a PaymentModal. CityDetailSingleton.cityDetails
 * must be set before construction, because the payment state is keyed by its id.
 */
package com.application.inplaces.adapters

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.application.inplaces.CityDetailFragment
import com.application.inplaces.PaymentModal
import com.application.inplaces.models.Location
import com.application.inplaces.services.Constants
import com.application.inplaces.services.ownElements.ViewPagerWithBlockSwipe
import com.application.inplaces.singletons.CityDetailSingleton
import com.application.inplaces.singletons.PaymentSingleton
import com.google.gson.Gson

class CityDetailFragmentAdapter(
    fm: FragmentManager,
    private val locations: ArrayList<Location>,
    ctx: Context,
    viewPager: ViewPagerWithBlockSwipe
)
    : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragmentManager: FragmentManager = fm
    private val vp: ViewPagerWithBlockSwipe = viewPager
    /**
     * The !! throws if cityDetails has not been loaded yet.
     */
    val payment: PaymentSingleton = PaymentSingleton(ctx, CityDetailSingleton.cityDetails!!.id.toString())

    private var paymentModal: PaymentModal? = null
    var registeredFragments = SparseArray<Fragment>()

    override fun getCount(): Int {
        return locations.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment

        // The map holds only pages the pager currently keeps; an entry is removed when its page is
        // destroyed.
        registeredFragments.put(position, fragment)

        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        registeredFragments.remove(position)

        super.destroyItem(container, position, `object`)
    }

    override fun getItem(position: Int): Fragment {
        // Example: pages at position 8 and above (the ninth onward) open the modal, while
        // positions 0 to 7 do not. The fragment is still built and returned. getItem runs when the
        // pager creates a page, which can be a neighbouring page built before it is shown.
        if(position > 7 && !payment.isPaid()) {
            openPaymentModal()
        }

        val fragment = CityDetailFragment()

        val bundle = Bundle()
        bundle.putString("location", Gson().toJson(this.locations[position]))

        fragment.arguments = bundle

        return fragment
    }

    private fun openPaymentModal(){
        // Dismisses any earlier modal first, so this adapter holds only one at a time.
        if (paymentModal != null) paymentModal!!.dismiss()
        paymentModal = PaymentModal()
        paymentModal!!.show(fragmentManager, Constants.PAYMENT_VIEW, vp)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return "OBJECT " + (position + 1)
    }

    fun getRegisteredFragment(position: Int): Fragment {
        return registeredFragments[position]
    }
}
