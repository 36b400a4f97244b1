/*
 * Checks how remote config read at startup drives NewMainActivity's banners, its interstitial
 * request and its outbound links. start writes the given JSON to a temporary file and points
 * FirebaseRemoteConfig at it through a system property, which clearConfigFile removes after each
 * test; with null no file is set and the defaults apply. start also resets static remote-config
 * state before launching. The helpers open the track list, the player and the more-actions dialog,
 * then read the visibility of their views or the data URI of the started activity.
 */
package com.evvano.lullabies2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.evvano.lullabies.core.RemoteConfigBehavior;
import com.evvano.lullabies2.screen.MoreActionsDialogFragment;
import com.evvano.lullabies2.screen.TracklistDialogFragment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * Each test gets a fresh directory, so newFile("config.json") never clashes with a file an
     * earlier test made.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearConfigFile() {
        System.clearProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY);
    }

    /** Offline, the defaults give the links and the address, the banners stay as laid out, an interstitial is asked for. */
    @Test
    public void withoutConfigFileDefaultsApply() throws Exception {
        NewMainActivity a = start(null);
        // With no file the ready state stays false after launch.
        assertEquals(false, RemoteConfigBehavior.getRemoteConfigReadyState().getValue());
        assertEquals(true, interstitialLoadFailedAtStart(a));
        // Order: list premium promo, list custom banner, player ad, player custom banner.
        assertBanners(a, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
        assertEquals("https://lullabies.example.com/terms", openFromMoreActions(a, R.id.actionTerms));
        assertEquals("https://lullabies.example.com/privacy", openFromMoreActions(a, R.id.actionPrivacy));
        assertEquals("mailto:feedback@lullabies.example.com", openFromMoreActions(a, R.id.actionContact));
    }

    /** A fetched config shows the custom list and player banners, which open their URLs, and replaces the links. */
    @Test
    public void fetchedConfigDrivesCustomBannersAndLinks() throws Exception {
        NewMainActivity a = start("{\"link_terms\": \"https://fetched.example/terms\", \"email_feedback\": \"me@fetched.example\","
                + " \"banner_config_json\": {\"listBannerDisplayMode\": \"custom\","
                + " \"listBannerImageUrl\": \"file:///none/list.png\", \"listBannerActionUrl\": \"https://ads.example/list\","
                + " \"playerBannerDisplayMode\": \"custom\","
                + " \"playerBannerImageUrl\": \"file:///none/player.png\", \"playerBannerActionUrl\": \"https://ads.example/player\"}}");
        assertEquals(true, RemoteConfigBehavior.getRemoteConfigReadyState().getValue());
        // Custom mode shows both custom images and hides the player ad, and leaves the list
        // premium promo INVISIBLE rather than GONE.
        assertBanners(a, View.INVISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        assertEquals("https://ads.example/player", clickedUrl(a, a.findViewById(R.id.customPromoImage)));
        a.findViewById(R.id.buttonMenu).performClick();
        AppHost.idle();
        assertEquals("https://ads.example/list", clickedUrl(a, listView(a, R.id.customPromoImage)));
        assertEquals("https://fetched.example/terms", openFromMoreActions(a, R.id.actionTerms));
        // The configured feedback address is sent as a mailto data URI.
        assertEquals("mailto:me@fetched.example", openFromMoreActions(a, R.id.actionContact));
    }

    /** "off" hides both list and player banners; with the interstitial off none is loaded at start. */
    @Test
    public void offConfigHidesBannersAndSkipsInterstitial() throws Exception {
        NewMainActivity a = start("{\"banner_config_json\": {\"listBannerDisplayMode\": \"off\","
                + " \"playerBannerDisplayMode\": \"off\", \"interstitialAdEnabled\": false}}");
        // With interstitialAdEnabled false no load is asked for, so the retry flag stays false.
        assertEquals(false, interstitialLoadFailedAtStart(a));
        assertBanners(a, View.GONE, View.GONE, View.GONE, View.GONE);
    }

    private NewMainActivity start(String config) throws Exception {
        if (config != null) {
            File file = folder.newFile("config.json");
            Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
            System.setProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY, file.getPath());
        }
        // Static state of earlier tests in this sandbox: this start must raise the ready state itself.
        ReflectionHelpers.<MutableLiveData<Boolean>>getStaticField(RemoteConfigBehavior.class, "remoteConfigReadyRawState")
                .setValue(false);
        // Observing forever keeps the LiveData active, so its value follows updates without any
        // lifecycle owner.
        RemoteConfigBehavior.getRemoteConfigReadyState().observeForever(ready -> { });
        // The dismissed flag is static too; clearing it keeps an earlier dismissal from hiding the
        // player banner.
        RemoteConfigBehavior.setPlayerCustomBannerDismissed(false);
        AppHost.start();
        return AppHost.launch(NewMainActivity.class, null).get();
    }

    /** The stand-in fails every load, so the ad callback's single retry is spent exactly when a load was asked for. */
    private static boolean interstitialLoadFailedAtStart(NewMainActivity a) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(a, "loadCallback"), "retriedOnce");
    }

    /** Opens the list from the landing screen, then the player, checking the promo and ad views of both. */
    private static void assertBanners(NewMainActivity a, int promo, int listCustom, int ad, int playerCustom) {
        a.findViewById(R.id.buttonMenu).performClick();
        AppHost.idle();
        assertEquals(promo, listView(a, R.id.textPromoPremium).getVisibility());
        assertEquals(listCustom, listView(a, R.id.customPromoImage).getVisibility());
        // The cancel and play clicks share the idle that follows.
        listView(a, R.id.buttonCancel).performClick();
        a.findViewById(R.id.buttonPlay).performClick();
        AppHost.idle();
        assertEquals(ad, a.findViewById(R.id.adView).getVisibility());
        assertEquals(playerCustom, a.findViewById(R.id.customPromoImage).getVisibility());
    }

    /**
     * requireView throws if the list dialog has no view, so callers must have opened it first.
     */
    private static View listView(NewMainActivity a, int id) {
        return AppHost.find(a, TracklistDialogFragment.class).requireView().findViewById(id);
    }

    private static String openFromMoreActions(NewMainActivity a, int action) {
        a.findViewById(R.id.buttonSettings).performClick();
        AppHost.idle();
        return clickedUrl(a, AppHost.find(a, MoreActionsDialogFragment.class).requireView().findViewById(action));
    }

    /**
     * Returns the data URI of the activity the click started and removes it from the shadow's
     * queue.
     */
    private static String clickedUrl(NewMainActivity a, View view) {
        view.performClick();
        AppHost.idle();
        return shadowOf(a).getNextStartedActivity().getDataString();
    }
}
