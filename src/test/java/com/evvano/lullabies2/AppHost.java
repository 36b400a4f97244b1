package com.evvano.lullabies2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evvano.lullabies.core.RemoteConfigBehavior;
import com.evvano.lullabies.core.StreamService;
import com.evvano.lullabies2.screen.TimePickerDialogFragment;
import com.evvano.lullabies2.screen.TracklistDialogFragment;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of starting the app under Robolectric, which Android does on a device: Picasso's
 * provider, media info for MediaPlayer, StreamService created and handed to bindService, and the
 * notification permission granted.
 * Robolectric has already created LullabiesApp from the manifest.
 */
public final class AppHost {
    public static final int TRACK_MILLIS = 3000;

    private AppHost() {
    }

    public static StreamService start() {
        Application app = RuntimeEnvironment.getApplication();
        // Frames come only as the test moves the clock: animations then can't run the clock on.
        ShadowChoreographer.setPaused(true);
        // Static fields outlive one test's app here: RemoteConfigBehavior's config, and the view
        // model factory that holds the first test's application (and so its preferences).
        ReflectionHelpers.setStaticField(RemoteConfigBehavior.class, "bannerConfigDTO", null);
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // The user has answered the notification permission dialog once, allowing notifications.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 100));
        StreamService service = Robolectric.buildService(StreamService.class).create().get();
        // As on a device, unbinding does not call onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, StreamService.class), service.onBind(new Intent()));
        idle();
        return service;
    }

    /**
     * Starts the launcher activity as the launcher does, or with the given intent.
     */
    public static <T extends android.app.Activity> ActivityController<T> launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = intent == null
                ? Robolectric.buildActivity(activity) : Robolectric.buildActivity(activity, intent);
        controller.setup();
        idle();
        return controller;
    }

    /**
     * The shown fragment (or dialog) of the given type, or null.
     */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Opens the track list with the menu button and lays out all its rows.
     */
    public static RecyclerView openTrackList(NewMainActivity activity) {
        activity.findViewById(R.id.buttonMenu).performClick();
        idle();
        RecyclerView list = find(activity, TracklistDialogFragment.class).requireView().findViewById(R.id.recyclerTracklist);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 5000);
        return list;
    }

    /**
     * Scrolls a time picker's list to the value, and waits until the dialog's field has it.
     */
    public static void pickTime(TimePickerDialogFragment dialog, RecyclerView list, String field, int value) {
        list.smoothScrollToPosition(value);
        if (!idleUntil(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && (int) ReflectionHelpers.getField(dialog, field) == value)) {
            throw new AssertionError(field + " never became " + value);
        }
    }

    /**
     * The screen in NewMainActivity's content frame.
     */
    public static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameContent);
    }

    /**
     * Runs the main looper over the next 50 ms of its clock, which brings a frame or two.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Runs the main looper in steps of 50 ms of its clock, and lets Picasso's threads work, until
     * the condition holds.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return true;
    }
}
