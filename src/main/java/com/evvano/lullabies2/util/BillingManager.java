/*
 * The constructor builds the billing client with this object as its purchase listener and starts
 * connecting at once. When setup answers OK, the listener hears that setup finished, owned
 * subscriptions are queried, and the premium product's details are fetched for the listener only.
 * Purchases from that query and from the store's updates both pass through handlePurchases, which
 * acknowledges and reports them. initiatePurchaseFlow fetches details through the same query
 * helper and launches the flow from its callback, so every details answer reaches the listener,
 * including failures.
 */
package com.evvano.lullabies2.util;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.evvano.lullabies2.BillingStateHolder;

import java.util.Collections;
import java.util.List;

/**
 * Talks to Google Play Billing for the activity: connects, then tells the listener that setup
 * finished, which subscriptions are bought and what the premium product costs, and runs purchase
 * flows.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, @BillingClient.BillingResponseCode int result);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
    }

    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;
    /**
     * Set only from the connection callbacks: false until setup answers OK, and false again after
     * the service disconnects.
     */
    private boolean serviceConnected;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Pending purchases are allowed, so purchase lists can hold PENDING entries, which
        // handlePurchases reports but does not acknowledge.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    serviceConnected = true;
                    // The listener hears of setup before the queries start, and their results
                    // arrive later through their own callbacks.
                    listener.onBillingClientSetupFinished();
                    queryPurchases();
                    // With a null action, the premium details only go to the listener's
                    // onProductDetailsResponse, and no flow is launched.
                    queryProductDetails(BillingStateHolder.SKU_PREMIUM, BillingClient.ProductType.SUBS, null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                serviceConnected = false;
            }
        });
    }

    public boolean isServiceConnected() {
        return serviceConnected;
    }

    public void queryPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (billingResult, purchases) -> {
                    // A failed query drops its result, and the listener is not called.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        handlePurchases(purchases);
                    }
                });
    }

    /**
     * Asks for the product's details, then launches the purchase flow for its first offer. A
     * product that the store does not know launches nothing.
     */
    public void initiatePurchaseFlow(String productId, String productType) {
        queryProductDetails(productId, productType, productDetails -> {
            // The flow uses the token of the product's first subscription offer.
            BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                    .build();
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(params))
                    .build());
        });
    }

    private interface ProductDetailsAction {
        void run(ProductDetails productDetails);
    }

    private void queryProductDetails(String productId, String productType, ProductDetailsAction action) {
        // The request names a single product, and the callback takes the first entry of the
        // answer.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            listener.onProductDetailsResponse(billingResult, productDetailsList);
            // The action needs an OK answer and a non-empty list; if either is missing, only the
            // listener call above happens.
            if (action != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && !productDetailsList.isEmpty()) {
                action.run(productDetailsList.get(0));
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A non-OK update, such as a cancelled purchase, or a null list is dropped without telling
        // the listener.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        }
    }

    /**
     * Acknowledges new purchases, which the store refunds otherwise, and hands all to the
     * listener.
     */
    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Only PURCHASED entries that are not yet acknowledged get acknowledged: a PENDING one
            // is handled when a later update shows it PURCHASED, and one already acknowledged is
            // skipped.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build(), billingResult -> {
                });
            }
        }
        listener.onPurchasesUpdated(purchases);
    }
}
