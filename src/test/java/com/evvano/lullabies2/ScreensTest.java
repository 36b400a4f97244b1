/*
 * Exercises NewMainActivity's landing screen, player, settings dialog, premium screen, timer
 * picker and rate dialog. Each test starts the app with AppHost.start and launches activities,
 * then clicks views, idles and checks the content fragment, the started intents or whether a
 * dialog is present. The track, day/night mode and timer are checked again after destroying and
 * relaunching the activity, so they must outlive it. shown turns an ImageView's drawable into a
 * resource name, which assertPlayer compares for the background and the day/night toggle.
 */
package com.evvano.lullabies2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evvano.lullabies2.screen.MoreActionsDialogFragment;
import com.evvano.lullabies2.screen.PlayerFragment;
import com.evvano.lullabies2.screen.PremiumFragment;
import com.evvano.lullabies2.screen.RateAppDialogFragment;
import com.evvano.lullabies2.screen.TimePickerDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.evvano.lullabies2";

    /** Landing, player with title and background, day/night, all kept over a restart. */
    @Test
    public void startOpensPlayerAndKeepsChoicesAcrossRestart() {
        AppHost.start();
        // With notification permission denied, a launch must ask for it, as checked after the
        // second launch.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // An activity that is only created, started and stopped must leave no service binding
        // behind.
        Robolectric.buildActivity(NewMainActivity.class).create().start().stop();
        AppHost.idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        ActivityController<NewMainActivity> c = AppHost.launch(NewMainActivity.class, null);
        NewMainActivity a = c.get();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // With 15 tracks, the neighbours of track 1 wrap to 15 before it and 2 after it.
        assertArrayEquals(new int[]{15, 2}, new ViewModelProvider(a).get(PlayerViewModel.class).getAdjacentTrackIds(1, 15));
        View play = a.findViewById(R.id.buttonPlay);
        assertTrue(a.findViewById(R.id.buttonMenu).isShown() && play.isShown()
                && a.findViewById(R.id.buttonSettings).isShown());
        // The settings button fades in, so polling waits for full alpha.
        assertTrue(AppHost.idleUntil(() -> a.findViewById(R.id.buttonSettings).getAlpha() == 1f));
        assertEquals(true, new ViewModelProvider(a).get(BillingStateHolder.class)
                .getBillingSetupFinishedState().getValue());
        // True here means the interstitial load was asked for at start and its one retry is spent.
        assertEquals(true, ReflectionHelpers.getField(ReflectionHelpers.getField(a, "loadCallback"), "retriedOnce"));

        play.performClick();
        AppHost.idle();
        assertTrue(AppHost.content(a) instanceof PlayerFragment);
        assertPlayer(a, "1. Hush, Little Star", "image1", "ic_day");
        a.findViewById(R.id.buttonNextTrack).performClick();
        AppHost.idle();
        assertPlayer(a, "2. Moon Over the Meadow", "image2", "ic_day");
        // Night mode swaps the track image for the night background and switches the toggle icon.
        a.findViewById(R.id.toggleDayNight).performClick();
        AppHost.idle();
        assertPlayer(a, "2. Moon Over the Meadow", "background_night", "ic_night");

        a.findViewById(R.id.buttonTimer).performClick();
        AppHost.idle();
        TimePickerDialogFragment timer = AppHost.find(a, TimePickerDialogFragment.class);
        RecyclerView mins = timer.requireView().findViewById(R.id.recyclerMins);
        // Scrolls the minutes list toward row 20 and waits for it to settle off the top; OK then
        // stores 20 minutes, read back after the restart as 20 × 60,000 = 1,200,000 ms.
        mins.smoothScrollToPosition(20);
        assertTrue(AppHost.idleUntil(() -> mins.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && mins.computeVerticalScrollOffset() > 0));
        timer.requireView().findViewById(R.id.buttonOk).performClick();
        AppHost.idle();

        // Destroying and relaunching checks that the timer, track 2 and night mode persist.
        c.pause().stop().destroy();
        NewMainActivity b = AppHost.launch(NewMainActivity.class, null).get();
        assertEquals(Long.valueOf(20 * 60_000L),
                new ViewModelProvider(b).get(PlayerViewModel.class).getTimerDuration().getValue());
        b.findViewById(R.id.buttonPlay).performClick();
        AppHost.idle();
        assertPlayer(b, "2. Moon Over the Meadow", "background_night", "ic_night");
        // Toggling back restores the track's own image, image2, and the day icon.
        b.findViewById(R.id.toggleDayNight).performClick();
        AppHost.idle();
        assertPlayer(b, "2. Moon Over the Meadow", "image2", "ic_day");
    }

    /** Every action of the settings dialog opens its target. */
    @Test
    public void moreActionsEachDoTheirJob() {
        AppHost.start();
        NewMainActivity a = AppHost.launch(NewMainActivity.class, null).get();
        // Each row gives the view id, the expected intent action and the expected data URI; share
        // carries no data URI.
        Object[][] actions = {
                {R.id.actionMoreApps, Intent.ACTION_VIEW, "https://play.google.com/store/apps/developer?id=Example+Developer"},
                {R.id.actionPrivacy, Intent.ACTION_VIEW, "https://lullabies.example.com/privacy"},
                {R.id.actionTerms, Intent.ACTION_VIEW, "https://lullabies.example.com/terms"},
                {R.id.actionRateApp, Intent.ACTION_VIEW, STORE},
                {R.id.actionShareApp, Intent.ACTION_SEND, null},
                {R.id.actionContact, Intent.ACTION_SENDTO, "mailto:feedback@lullabies.example.com"},
        };
        for (Object[] action : actions) {
            // Reopened every round because each action closes the dialog, which the loop asserts.
            View dialog = openMoreActions(a);
            dialog.findViewById((Integer) action[0]).performClick();
            AppHost.idle();
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(action[1], intent.getAction());
            assertEquals(action[2], intent.getDataString());
            assertNull(AppHost.find(a, MoreActionsDialogFragment.class));
        }
        // All started intents were consumed, so none is pending; remove-ads then pushes the
        // premium screen as one back-stack entry instead of starting an activity.
        assertNull(shadowOf(a).peekNextStartedActivity());
        openMoreActions(a).findViewById(R.id.actionRemoveAds).performClick();
        AppHost.idle();
        assertTrue(AppHost.content(a) instanceof PremiumFragment);
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Back pops, then asks for a rating; the rate dialog's OK, Cancel and title. */
    @Test
    public void backShowsRateDialogUntilRated() {
        AppHost.start();
        NewMainActivity a = AppHost.launch(NewMainActivity.class, null).get();
        openMoreActions(a).findViewById(R.id.actionRemoveAds).performClick();
        AppHost.idle();
        // The first back pops the premium screen; the second, with an empty back stack, shows the
        // rate dialog instead of finishing.
        a.onBackPressed();
        AppHost.idle();
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        AppHost.idle();
        View rate = AppHost.find(a, RateAppDialogFragment.class).requireView();
        assertFalse(a.isFinishing());
        // Tapping the dialog title opens the developer page and closes the dialog; the next back
        // then finishes.
        rate.findViewById(R.id.textTitle).performClick();
        AppHost.idle();
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer",
                shadowOf(a).getNextStartedActivity().getDataString());
        assertNull(AppHost.find(a, RateAppDialogFragment.class));
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // A new activity still gets the rate dialog, and Cancel closes it without starting
        // anything.
        NewMainActivity b = AppHost.launch(NewMainActivity.class, null).get();
        b.onBackPressed();
        AppHost.idle();
        AppHost.find(b, RateAppDialogFragment.class).requireView().findViewById(R.id.buttonCancel).performClick();
        AppHost.idle();
        assertNull(AppHost.find(b, RateAppDialogFragment.class));
        assertNull(shadowOf(b).getNextStartedActivity());

        NewMainActivity d = AppHost.launch(NewMainActivity.class, null).get();
        d.onBackPressed();
        AppHost.idle();
        // OK opens the store page and closes the dialog.
        AppHost.find(d, RateAppDialogFragment.class).requireView().findViewById(R.id.buttonOk).performClick();
        AppHost.idle();
        assertEquals(STORE, shadowOf(d).getNextStartedActivity().getDataString());
        assertNull(AppHost.find(d, RateAppDialogFragment.class));

        // After OK, back no longer asks for a rating and finishes at once.
        NewMainActivity e = AppHost.launch(NewMainActivity.class, null).get();
        e.onBackPressed();
        AppHost.idle();
        assertNull(AppHost.find(e, RateAppDialogFragment.class));
        assertTrue(e.isFinishing());
    }

    private static void assertPlayer(NewMainActivity a, String title, String background, String toggle) {
        assertEquals(title, ((TextView) a.findViewById(R.id.textTrackTitle)).getText().toString());
        assertEquals(toggle, shown((ImageView) a.findViewById(R.id.toggleDayNight)));
        ImageView image = a.findViewById(R.id.image);
        assertTrue(background + " not " + shown(image), AppHost.idleUntil(() -> background.equals(shown(image))));
    }

    /**
     * For a drawable with a recorded resource id it returns that entry name. Otherwise it casts to
     * BitmapDrawable and takes the word after the first slash in the bitmap description, so text
     * ending in "/image2" and more gives image2. Null means no drawable is set.
     */
    private static String shown(ImageView view) {
        Drawable d = view.getDrawable();
        if (d == null) {
            return null;
        }
        int id = shadowOf(d).getCreatedFromResId();
        return id > 0 ? view.getResources().getResourceEntryName(id)
                : shadowOf(((BitmapDrawable) d).getBitmap()).getDescription()
                        .replaceAll("^Bitmap for resource:[^/]*/(\\w+).*", "$1");
    }

    /**
     * Returns the dialog's root view and fails if the dialog did not appear.
     */
    private static View openMoreActions(NewMainActivity a) {
        a.findViewById(R.id.buttonSettings).performClick();
        AppHost.idle();
        return AppHost.find(a, MoreActionsDialogFragment.class).requireView();
    }
}
