/*
 * Checks the premium subscription flow under Robolectric. The two screen tests start the app with
 * AppHost.start, launch NewMainActivity and reach the paywall through openPaywall, which goes from
 * home to the player, then to settings, then to the remove-ads action. They read premium state
 * from the activity's BillingStateHolder. The third test feeds purchase lists straight into a
 * fresh BillingStateHolder, and the purchase helper builds each purchase from a JSON string.
 */
package com.evvano.lullabies2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.evvano.lullabies2.screen.MoreActionsDialogFragment;
import com.evvano.lullabies2.screen.PlayerFragment;
import com.evvano.lullabies2.screen.PremiumFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearProductsFile() {
        // The products file is named by a system property, which outlives the test, so clearing it
        // keeps the next test from seeing a file that TemporaryFolder has deleted.
        System.clearProperty(BillingClient.PRODUCTS_FILE_PROPERTY);
    }

    /** Billing connects unpaid; the paywall shows the store's price, Get buys nothing, the toolbar's back pops it. */
    @Test
    public void unpaidStartAndPaywall() throws Exception {
        File products = folder.newFile("products.json");
        // Maps the premium product id to the price string that the paywall's Get button should
        // show.
        Files.write(products.toPath(), ("{\"" + BillingStateHolder.SKU_PREMIUM + "\": \"€1.99\"}").getBytes(StandardCharsets.UTF_8));
        // Set before the activity launches, since the billing client is built with the activity.
        System.setProperty(BillingClient.PRODUCTS_FILE_PROPERTY, products.getPath());
        AppHost.start();
        NewMainActivity a = AppHost.launch(NewMainActivity.class, null).get();
        BillingStateHolder billing = new ViewModelProvider(a).get(BillingStateHolder.class);
        // No extra idling is needed, because the idle inside AppHost.launch has already delivered
        // the setup result.
        assertTrue(a.getBillingManager().isServiceConnected());
        assertEquals(true, billing.getBillingSetupFinishedState().getValue());
        // An explicit false rather than null: with no purchases, the state has been set rather
        // than left empty.
        assertEquals(false, billing.getPremiumSubscriptionState().getValue());

        RecyclerView list = AppHost.openTrackList(a);
        // Tracks 10 to 15 cover the boundary: 10 is the last free track, so only 11 to 15 show the
        // premium mark. openTrackList lays the list out 5000 pixels tall, so every row has a
        // holder here.
        for (int track = 10; track <= 15; track++) {
            assertEquals("track " + track, track > 10 ? View.VISIBLE : View.GONE, list
                    .findViewHolderForAdapterPosition(track - 1).itemView.findViewById(R.id.textPremium).getVisibility());
        }
        // The cancel button sits in the dialog's window, so it is found from the list's root view.
        list.getRootView().findViewById(R.id.buttonCancel).performClick();
        AppHost.idle();

        PremiumFragment paywall = openPaywall(a);
        TextView get = paywall.requireView().findViewById(R.id.buttonGet);
        assertEquals(a.getString(R.string.premium_button_get, "€1.99"), get.getText().toString());
        // Nothing is bought here, so premium stays false and the paywall stays in the content
        // frame.
        get.performClick();
        AppHost.idle();
        assertEquals(false, billing.getPremiumSubscriptionState().getValue());
        assertEquals(paywall, AppHost.content(a));

        // The toolbar's navigation button has no id to look up, so every ImageButton child is
        // clicked.
        Toolbar toolbar = paywall.requireView().findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        AppHost.idle();
        assertTrue(AppHost.content(a) instanceof PlayerFragment);
        // The back press popped the paywall's single back stack entry.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Once premium is active the paywall closes itself and the player's ad and remove-ads hide. */
    @Test
    public void premiumClosesPaywallAndHidesAds() throws Exception {
        AppHost.start();
        NewMainActivity a = AppHost.launch(NewMainActivity.class, null).get();
        openPaywall(a);
        // The purchase is handed straight to the activity's holder, as a billing update would be.
        new ViewModelProvider(a).get(BillingStateHolder.class).onPurchasesUpdated(
                Collections.singletonList(purchase(Purchase.PurchaseState.PURCHASED, BillingStateHolder.SKU_PREMIUM)));
        AppHost.idle();
        assertTrue(AppHost.content(a) instanceof PlayerFragment);
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
        a.findViewById(R.id.buttonSettings).performClick();
        AppHost.idle();
        assertEquals(View.GONE, AppHost.find(a, MoreActionsDialogFragment.class).requireView()
                .findViewById(R.id.actionRemoveAds).getVisibility());
    }

    /** Premium state: only a PURCHASED purchase of the premium product counts. */
    @Test
    public void onlyPurchasedPremiumProductCounts() throws Exception {
        // A holder built with new, outside any activity, tests only how purchase lists map to
        // state.
        BillingStateHolder billing = new BillingStateHolder();
        // A PENDING premium purchase and a PURCHASED purchase of another product each leave
        // premium false.
        billing.onPurchasesUpdated(Arrays.asList(purchase(Purchase.PurchaseState.PENDING, BillingStateHolder.SKU_PREMIUM),
                purchase(Purchase.PurchaseState.PURCHASED, "other")));
        AppHost.idle();
        assertEquals(false, billing.getPremiumSubscriptionState().getValue());
        // The premium purchase counts even when it is not first in the list.
        billing.onPurchasesUpdated(Arrays.asList(purchase(Purchase.PurchaseState.PURCHASED, "other"),
                purchase(Purchase.PurchaseState.PURCHASED, BillingStateHolder.SKU_PREMIUM)));
        AppHost.idle();
        assertEquals(true, billing.getPremiumSubscriptionState().getValue());
        // An empty list turns premium off again, so the state follows the latest list.
        billing.onPurchasesUpdated(Collections.emptyList());
        AppHost.idle();
        assertEquals(false, billing.getPremiumSubscriptionState().getValue());
    }

    /** From the player: settings, then remove ads in more actions, which must be shown unpaid. */
    private static PremiumFragment openPaywall(NewMainActivity a) {
        a.findViewById(R.id.buttonPlay).performClick();
        AppHost.idle();
        // The ad shows on the player while premium is off.
        assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
        a.findViewById(R.id.buttonSettings).performClick();
        AppHost.idle();
        View removeAds = AppHost.find(a, MoreActionsDialogFragment.class).requireView().findViewById(R.id.actionRemoveAds);
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        removeAds.performClick();
        AppHost.idle();
        // The paywall is pushed as the single back stack entry.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        return (PremiumFragment) AppHost.content(a);
    }

    private static Purchase purchase(int state, String product) throws Exception {
        // The JSON gives only productIds and purchaseState, and the signature is empty.
        return new Purchase("{\"productIds\":[\"" + product + "\"],\"purchaseState\":" + state + "}", "");
    }
}
