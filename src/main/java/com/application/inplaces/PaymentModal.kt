/*
 * Dialog that offers the in-app purchase for the city currently held in CityDetailSingleton. While
 * it is open, swiping on the activity's pager is disabled; the back button dismisses the dialog,
 * re-enables paging and returns the pager passed to show to its first page. Creating the dialog
 * also connects a BillingClient, and the buy button is only made visible and wired after setup
 * reports OK. A click queries the city's product and launches the Play billing flow, with purchase
 * results delivered to the host CityDetail activity.
 */
package com.application.inplaces

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.application.inplaces.services.ownElements.ViewPagerWithBlockSwipe
import com.application.inplaces.singletons.CityDetailSingleton

import java.util.Locale

class PaymentModal() : AppCompatDialogFragment() {
    private var paymentView: View? = null
    private lateinit var billingClient: BillingClient
    private var viewPager: ViewPager? = null
    /**
     * Stores the pager after showing the dialog; only the back button reads it, to reset it to
     * page 0.
     */
    fun show(manager: FragmentManager, tag: String?, viewPager: ViewPagerWithBlockSwipe) {
        super.show(manager, tag)
        this.viewPager = viewPager
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity(), R.style.AlertDialogCustom)

        paymentView = this.requireActivity().layoutInflater.inflate(R.layout.payment_modal, null)

        // Paging on the activity's pager is turned off while the dialog is up, so the user cannot
        // swipe away from it.
        val vp: ViewPagerWithBlockSwipe? = activity?.findViewById(R.id.pager)
        vp?.setPagingEnabled(false)

        val paymentDescription = paymentView!!.findViewById<TextView>(R.id.payment_description)
        val cityDetails = CityDetailSingleton.cityDetails!!
        // Example: a city named Rome with 12 locations gives "12 <payment_description> Rome".
        paymentDescription.text = cityDetails.locations.size.toString() + " " + resources.getString(R.string.payment_description) + " " + cityDetails.name

        builder.setView(paymentView)

        val backButton = paymentView!!.findViewById<Button>(R.id.back_button)

        val dialog = builder.create()
        backButton.setOnClickListener {
            dialog.dismiss()

            vp?.setPagingEnabled(true)
            viewPager!!.currentItem = 0
        }
        initBilling()

        return dialog
    }

    private fun initBilling(){
        // Purchase updates go to the host activity, which must be a CityDetail, otherwise the cast
        // throws.
        billingClient = BillingClient.newBuilder(requireContext())
            .enablePendingPurchases()
            .setListener(requireContext() as CityDetail)
            .build()


        //Establish a connection to Google Play.
        billingClient.startConnection(object : BillingClientStateListener {
            // Any response other than OK leaves the buy button as the layout defines it.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready, the buy button can be shown.
                    possiblyShowPaymentButton()
                }
            }

            // Only logs the disconnection to standard output.
            override fun onBillingServiceDisconnected() {
                println("BILLING | onBillingServiceDisconnected | DISCONNECTED")
            }
        })
    }

    /**
     * Runs from the setup callback, so a click can only start a query once the client is ready.
     */
    private fun possiblyShowPaymentButton() {
        val paymentBtn = paymentView!!.findViewById<Button>(R.id.buy_button)
        paymentBtn.setOnClickListener { onLoadProductsClicked() }
        paymentBtn.visibility = View.VISIBLE
    }

    /**
     * Handle a click of the buy button: queries the product of the current
     * city by its Product ID and launches the billing flow for it.
     *
     */
    private fun onLoadProductsClicked() {

        // The catch covers exceptions raised while building or starting the query and shows them
        // as a short toast.
        try {
            val cityDetails = CityDetailSingleton.cityDetails!!
            // The product ID is the package prefix plus the lowercased city name; for example,
            // city "Rome" gives "com.application.inplaces.rome".
            val productList = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("com.application.inplaces." + cityDetails.name.lowercase(Locale.getDefault()))
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )

            val params = QueryProductDetailsParams.newBuilder()
            params.setProductList(productList)

            // The callback takes the first product in the result, builds billing flow params for
            // it and opens the purchase screen over the activity.
            billingClient.queryProductDetailsAsync(
                params.build()
            ) { _, productDetailsList ->
                // Process the result.
                val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetailsList[0])
                        .build()
                )

                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()

                billingClient.launchBillingFlow(requireActivity(), billingFlowParams)
            }
        } catch (e: Exception) {
            // query Async emitted exception
            Toast.makeText(requireContext(), R.string.google_services_required, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Clears the backgrounds from the inflated content up through its parents, so the dialog frame
     * around the content is transparent.
     */
    override fun onStart() {
        super.onStart()
        //clear background
        clearBackgrounds(paymentView)
    }

    /**
     * Possible background boxes are cleared
     *
     * @param v            parent view
     */
    private fun clearBackgrounds(v: View?) {
        // Same upward walk as in Onboarding: each View ancestor gets a transparent background
        // until a parent that is not a View is reached.
        var v = v
        while (v != null) {
            v.setBackgroundColor(Color.TRANSPARENT)
            v = if (v.parent is View) v.parent as View else null
        }
    }
}
