/*
 * Stand-in, for the Robolectric host only, for the Play Store's side of Google Play billing, which is
 * not on this machine. Registered for every run in robolectric.properties, it takes the place of the
 * client that BillingClient.newBuilder(...).build() returns, with only the calls the app makes: the
 * connection answers OK, a product query answers an in-app product made from each id asked for, and
 * the purchase history holds what was bought through it. Its purchase sheet answers unpaid
 * (USER_CANCELED) unless a test has called payNextFlow() itself. Answers come on the main looper, as
 * the library's do. Its state starts empty in each test, as each test has an application of its own;
 * Robolectric calls no @Resetter of a shadow listed in robolectric.properties. The app keeps the real
 * billing library.
 */
package com.application.inplaces.stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(className = "com.android.billingclient.api.BillingClientImpl", isInAndroidSdk = false)
public class ShadowBillingClient {
    private static final List<String> bought = new ArrayList<>();
    private static final List<String> flows = new ArrayList<>();
    private static boolean payNextFlow;
    private static Application testApplication;
    private PurchasesUpdatedListener purchasesUpdatedListener;

    /** A test's own call: the next purchase sheet is paid for. */
    public static void payNextFlow() {
        startOfTest();
        payNextFlow = true;
    }

    /** The product of each purchase sheet opened so far, in order. */
    public static List<String> flows() {
        startOfTest();
        return Collections.unmodifiableList(flows);
    }

    /** Empties what was bought, the flows and the pay-next mark the first time a test's application asks. */
    private static void startOfTest() {
        if (testApplication != RuntimeEnvironment.getApplication()) {
            testApplication = RuntimeEnvironment.getApplication();
            bought.clear();
            flows.clear();
            payNextFlow = false;
        }
    }

    @Implementation
    protected void __constructor__(String version, boolean pendingPurchases, Context context,
            PurchasesUpdatedListener listener, @ClassName("com.android.billingclient.api.zzc") Object unused) {
        startOfTest();
        purchasesUpdatedListener = listener;
    }

    @Implementation
    protected void startConnection(BillingClientStateListener listener) {
        answer(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    @Implementation
    protected void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        try {
            for (String product : bought) {
                records.add(new PurchaseHistoryRecord(purchase(product), ""));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records));
    }

    @Implementation
    protected void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        // zza() is the library's own (obfuscated) getter of the asked products, and of each product's id.
        for (Object asked : params.zza()) {
            String id = ((QueryProductDetailsParams.Product) asked).zza();
            details.add(productDetails(id));
        }
        answer(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), details));
    }

    @Implementation
    protected BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // zzf() is the library's own getter of the flow's ProductDetailsParams, zza() of their details.
        String product = ((BillingFlowParams.ProductDetailsParams) params.zzf().get(0)).zza().getProductId();
        flows.add(product);
        if (payNextFlow) {
            payNextFlow = false;
            bought.add(product);
            List<Purchase> purchases = new ArrayList<>();
            try {
                purchases.add(new Purchase(purchase(product), ""));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            answer(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
        } else {
            answer(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        }
        return result(BillingResponseCode.OK);
    }

    private static String purchase(String product) throws JSONException {
        return new JSONObject().put("productIds", new JSONArray().put(product)).put("purchaseState", 0)
                .put("purchaseToken", "token-" + product).put("purchaseTime", System.currentTimeMillis()).toString();
    }

    private static ProductDetails productDetails(String id) {
        try {
            String json = new JSONObject().put("productId", id).put("type", "inapp").put("title", id)
                    .put("name", id).put("description", id)
                    .put("oneTimePurchaseOfferDetails", new JSONObject().put("offerIdToken", "offer-" + id)).toString();
            return ReflectionHelpers.callConstructor(ProductDetails.class, ClassParameter.from(String.class, json));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    private static void answer(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
