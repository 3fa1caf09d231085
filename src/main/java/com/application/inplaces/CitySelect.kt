/*
 * Lists the cities the user can pick and records which ones were already bought. onCreate requests
 * the city list. onParsingDone keeps cities that have a productId, sorts them by name, shows them
 * in a RecyclerView and only then opens a billing connection. After a successful setup, in-app
 * purchase history is queried. For each city whose lowercase name appears in a purchased product
 * id, a true flag is saved to shared preferences. sortedCities is shared by the adapter and the
 * history listener, so it must be filled before the billing check starts.
 */
package com.application.inplaces

import android.os.Bundle
import android.util.Log

import androidx.annotation.NonNull
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.application.inplaces.adapters.CitiesRecyclerAdapter
import com.application.inplaces.models.City
import com.application.inplaces.services.Constants
import com.application.inplaces.services.apis.ApiHandler
import com.application.inplaces.services.apis.ApiHandlerInterface
import com.google.gson.Gson

import java.util.Locale

class CitySelect: AppCompatActivity(), ApiHandlerInterface {

    private lateinit var adapter: CitiesRecyclerAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Filled once in onParsingDone, then handed to the adapter and read by
     * purchasesHistoryListener.
     */
    private var sortedCities = ArrayList<City>()

    /**
     * Purchase updates are only printed, and nothing is stored from them.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { _, _ ->
        println("payment done")
    }

    /**
     * A new client is built on every call. The history query runs only when setup returns OK, and
     * any other response code is ignored.
     */
    private fun checkIfUserPaidForCity() {
        var billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases().setListener(purchasesUpdatedListener).build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(@NonNull billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    val queryPurchaseHistoryParams =
                        QueryPurchaseHistoryParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                    billingClient.queryPurchaseHistoryAsync(queryPurchaseHistoryParams.build(), purchasesHistoryListener)
                }
            }
            override fun onBillingServiceDisconnected() {
                println("BILLING | onBillingServiceDisconnected | DISCONNECTED")
            }
        })
    }

    /**
     * A city counts as paid when any record has a product id containing its name lowercased with
     * Locale.ROOT, so "Rome" matches any id containing "rome". A null list makes isRecordInApi
     * null and writes nothing. The flag is only ever set to true here, never cleared.
     */
    internal val purchasesHistoryListener =
        PurchaseHistoryResponseListener { _: BillingResult, billingPurchasesList: List<PurchaseHistoryRecord>? ->

            for (city in sortedCities) {
                val cityName: String = city.name.lowercase(Locale.ROOT)

                val isRecordInApi: Boolean? = billingPurchasesList?.any { purchaseRecord ->
                    Log.v("purchase", purchaseRecord.toString())
                    purchaseRecord.products.any { productName -> productName.contains(cityName) }
                }

                if (isRecordInApi == true) {
                    val cityId = city.id.toString()
                    // The preferences file name and the key are the same string. For city id 7,
                    // both are Constants.PAYMENT followed by "7".
                    val preferenceName =
                        Constants.PAYMENT + cityId
                    val sharedPreferences =
                        getSharedPreferences(
                            preferenceName,
                            MODE_PRIVATE
                        )
                    val editor = sharedPreferences.edit()
                    editor.putBoolean(Constants.PAYMENT + cityId, true)
                    editor.apply()
                }
            }
        }

    override fun onParsingDone(data: String) {
        // compareBy on name uses plain String ordering, which is case-sensitive.
        sortedCities.addAll(convertDataToCities(data).sortedWith(compareBy { it.name }))
        initCitiesRecyclerView(sortedCities)
        checkIfUserPaidForCity()
    }

    private fun convertDataToCities(data: String): ArrayList<City> {
        // Cities without a productId are dropped, so they never appear in the list or in the
        // purchase check.
        val cities: Array<City> = Gson().fromJson(data, Array<City>::class.java)

        return ArrayList(cities.filter { e -> e.productId != null})
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_select)
        fetchCitiesList()
    }

    private fun fetchCitiesList() {
        val citiesListHandler = ApiHandler(this)
        citiesListHandler.execute("https://api.cityapp.example/cities.php")
    }

    private fun initCitiesRecyclerView(cities: ArrayList<City>) {
        linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.citiesRecyclerView).layoutManager = linearLayoutManager
        adapter = CitiesRecyclerAdapter(cities)
        findViewById<RecyclerView>(R.id.citiesRecyclerView).adapter = adapter
        adapter.notifyItemInserted(cities.size)
    }
}
