/*
 * Robolectric tests of the track list dialog and its gates. Each test starts the service and
 * activity, opens the list, and clicks rows. It then checks which track the service plays, which
 * fragment fills the content and what sits on the back stack. Rows are named by track id starting
 * at 1, which maps to adapter position id - 1. The first test hands a fake interstitial ad to the
 * activity's loadCallback field through reflection. The second test pushes a premium purchase
 * straight into BillingStateHolder, because the billing stub never returns an owned purchase.
 */
package com.evvano.lullabies2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.evvano.lullabies.core.LullabyTrackList;
import com.evvano.lullabies.core.StreamService;
import com.evvano.lullabies2.screen.PlayerFragment;
import com.evvano.lullabies2.screen.PremiumFragment;
import com.evvano.lullabies2.screen.TracklistDialogFragment;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TracklistTest {

    /** The list marks the current track, a pick plays it, Cancel closes, the fifth pick stops before the interstitial. */
    @Test
    public void pickPlaysTrackAndFifthPickStopsBeforeInterstitial() throws Exception {
        StreamService service = AppHost.start();
        NewMainActivity a = AppHost.launch(NewMainActivity.class, null).get();
        RecyclerView list = AppHost.openTrackList(a);
        assertEquals(15, list.getAdapter().getItemCount());
        // Track 15's title is index 14 of the zero-based titles array.
        assertEquals(a.getString(R.string.track_title_format, 15, a.getResources().getStringArray(R.array.track_titles)[14]),
                ((TextView) row(list, 15).findViewById(R.id.textTrackTitle)).getText().toString());
        // Track 1 is marked at start and track 4 is not.
        assertTrue(row(list, 1).isSelected());
        assertFalse(row(list, 4).isSelected());

        // A pick plays track 4, closes the dialog and leaves the player on screen.
        row(list, 4).performClick();
        AppHost.idle();
        assertPlaying(service, 4);
        assertTrue(AppHost.content(a) instanceof PlayerFragment);
        assertNull(AppHost.find(a, TracklistDialogFragment.class));
        assertTrue(row(AppHost.openTrackList(a), 4).isSelected());
        AppHost.find(a, TracklistDialogFragment.class).requireView().findViewById(R.id.buttonCancel).performClick();
        AppHost.idle();
        assertNull(AppHost.find(a, TracklistDialogFragment.class));
        // Tracks 5 to 7, after track 4, make four picks, so the next pick is the fifth.
        for (int track = 5; track <= 7; track++) {
            pick(a, track);
            assertPlaying(service, track);
        }

        FakeAd ad = new FakeAd();
        ((InterstitialAdLoadCallback) ReflectionHelpers.getField(a, "loadCallback")).onAdLoaded(ad);
        // The fifth pick shows the loaded ad and stops the stream. The view model keeps track 7
        // until the ad is dismissed, and only then does track 2 play.
        pick(a, 2);
        assertTrue(ad.shown);
        assertEquals(StreamService.State.STOPPED, service.getState().getValue());
        assertEquals(7, (int) new ViewModelProvider(a).get(PlayerViewModel.class).getCurrentTrackId().getValue());
        ad.callback.onAdDismissedFullScreenContent();
        assertPlaying(service, 2);
    }

    /** Without premium track 12 and the promo lead to the paywall; with it the promo hides and track 12 plays. */
    @Test
    public void premiumGateOpensPaywallUntilPremiumIsActive() throws Exception {
        StreamService service = AppHost.start();
        NewMainActivity a = AppHost.launch(NewMainActivity.class, null).get();
        pick(a, 12);
        // Without premium, track 12 opens the paywall as one back stack entry, and back pops it
        // before the promo is tried.
        assertPaywallOnBackStack(a);
        a.onBackPressed();
        AppHost.idle();
        AppHost.openTrackList(a);
        AppHost.find(a, TracklistDialogFragment.class).requireView().findViewById(R.id.textPromoPremium).performClick();
        AppHost.idle();
        assertPaywallOnBackStack(a);

        new ViewModelProvider(a).get(BillingStateHolder.class).onPurchasesUpdated(Collections.singletonList(
                new Purchase("{\"productIds\":[\"" + BillingStateHolder.SKU_PREMIUM + "\"],\"purchaseState\":1}", "")));
        AppHost.idle();
        RecyclerView list = AppHost.openTrackList(a);
        assertEquals(View.GONE, AppHost.find(a, TracklistDialogFragment.class).requireView().findViewById(R.id.textPromoPremium).getVisibility());
        assertEquals(View.GONE, row(list, 12).findViewById(R.id.textPremium).getVisibility());
        assertEquals(11, LullabyTrackList.getInstance().getNextTrack(10).getId());
        row(list, 12).performClick();
        AppHost.idle();
        assertPlaying(service, 12);
        assertTrue(AppHost.content(a) instanceof PlayerFragment);
    }

    private static View row(RecyclerView list, int track) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and itemView
        // then throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(track - 1).itemView;
    }

    private static void pick(NewMainActivity a, int track) {
        row(AppHost.openTrackList(a), track).performClick();
        AppHost.idle();
    }

    private static void assertPaywallOnBackStack(NewMainActivity a) {
        assertTrue(AppHost.content(a) instanceof PremiumFragment);
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(AppHost.find(a, TracklistDialogFragment.class));
    }

    private static void assertPlaying(StreamService service, int track) {
        // Waits for both conditions together, because the state can read PLAYING while the old
        // track is still set. The message names the awaited track.
        assertTrue("track " + track, AppHost.idleUntil(() -> service.getState().getValue() == StreamService.State.PLAYING
                && service.getPlayingStream().getId() == track));
    }

    /**
     * show only records the call and never calls the callback, so the test dismisses the ad itself
     * through the saved callback.
     */
    private static class FakeAd extends InterstitialAd {
        FullScreenContentCallback callback;
        boolean shown;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            shown = true;
        }
    }
}
