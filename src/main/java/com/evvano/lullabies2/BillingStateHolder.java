/*
 * Turns the callbacks that BillingManager delivers into LiveData that screens can observe: whether
 * the premium product is owned, whether billing setup has finished, and the latest product
 * details. The callbacks publish with postValue, so they can arrive on any thread. Only the
 * premium flag starts with a value; the other two stay unset until their first callback.
 */
package com.evvano.lullabies2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.evvano.lullabies2.util.BillingManager;

import java.util.List;

/**
 * Hold the billing state information.
 */
public class BillingStateHolder extends ViewModel implements BillingManager.BillingUpdatesListener {
    public static final String SKU_PREMIUM = "com.evvano.lullabies2.premium";

    private final MutableLiveData<Boolean> premiumSubscriptionState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> billingSetupFinishedState = new MutableLiveData<>();
    private final MutableLiveData<List<ProductDetails>> productDetailsLiveData = new MutableLiveData<>();

    public BillingStateHolder() {
        super();

        // setValue rather than postValue, so getValue already returns false at construction
        // instead of null.
        premiumSubscriptionState.setValue(false);
    }

    @Override
    public void onBillingClientSetupFinished() {
        billingSetupFinishedState.postValue(true);
    }

    @Override
    public void onConsumeFinished(String token, @BillingClient.BillingResponseCode int result) {
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // One purchased entry listing SKU_PREMIUM is enough to post true. Entries in any other
        // purchase state do not count. An empty list falls through and posts false.
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && purchase.getProducts().contains(SKU_PREMIUM)) {
                premiumSubscriptionState.postValue(true);
                return;
            }
        }

        premiumSubscriptionState.postValue(false);
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // Responses other than OK are dropped, so observers keep the last good product list.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            productDetailsLiveData.postValue(productDetailsList);
        }
    }

    public LiveData<Boolean> getPremiumSubscriptionState() {
        return premiumSubscriptionState;
    }

    public LiveData<Boolean> getBillingSetupFinishedState() {
        return billingSetupFinishedState;
    }

    public LiveData<List<ProductDetails>> getProductDetailsLiveData() {
        return productDetailsLiveData;
    }
}
