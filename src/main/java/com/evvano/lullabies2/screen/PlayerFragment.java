/*
 * Drives the player screen. It shows the current track's title and background, mirrors
 * StreamService's state in the play/pause icon, the timer text and the background zoom, and turns
 * taps into calls on the host activity or the service. Track id, day/night flag and timer duration
 * live in the activity-scoped PlayerViewModel, and the premium flag lives in BillingStateHolder.
 * Observers registered in onViewStateRestored redraw the view from those values. Service state
 * arrives through playerStateObserver, which the activity holds only between onStart and onStop,
 * the same window in which a Handler loop swaps the settings icon.
 */
package com.evvano.lullabies2.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evvano.lullabies.core.LullabyTrack;
import com.evvano.lullabies.core.LullabyTrackList;
import com.evvano.lullabies.core.RemoteConfigBehavior;
import com.evvano.lullabies.core.StreamService;
import com.evvano.lullabies2.BillingStateHolder;
import com.evvano.lullabies2.NewMainActivity;
import com.evvano.lullabies2.PlayerViewModel;
import com.evvano.lullabies2.R;
import com.evvano.lullabies2.databinding.LayoutPlayerBinding;
import com.evvano.lullabies2.util.ContentUtils;
import com.evvano.lullabies2.util.InsetsHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PlayerFragment extends Fragment {
    /**
     * Icons that settingsIconRotator cycles through on the settings button, in this order.
     */
    private static final int[] SETTINGS_ICON_IDS = {
            R.drawable.ic_settings_white,
            R.drawable.ic_rate_flat,
            R.drawable.ic_share_flat
    };
    /**
     * Filled once in onCreate, at the same indexes as SETTINGS_ICON_IDS.
     */
    private final Drawable[] settingsIcons = new Drawable[SETTINGS_ICON_IDS.length];

    private PlayerViewModel viewModel;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler();
    private BillingStateHolder billingStateHolder;
    private LayoutPlayerBinding binding;
    // Set only by the older binding, PlayerFragment_ViewBinding. This fragment binds
    // through view binding.
    ImageView imageBackground;
    ImageView toggleDayNight;
    AdView adView;
    ImageView buttonSettings;
    TextView textTrackTitle;
    ImageView buttonPlayPause;
    View buttonNextTrack;
    TextView textTimer;
    View buttonMenu;

    /**
     * Rebuilt on each view restore because it targets the current binding's image view.
     */
    private ObjectAnimator backgroundAnimator;

    Drawable nightBgDrawable;
    /**
     * Indexed by trackId - 1; an id beyond the array falls back to the app name.
     */
    String[] trackTitles;

    public static PlayerFragment newInstance() {
        return new PlayerFragment();
    }

    public PlayerFragment() {
        super(R.layout.layout_player);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(PlayerViewModel.class);
        for(int i = 0; i < settingsIcons.length; i++) {
            settingsIcons[i] = AppCompatResources.getDrawable(requireContext(), SETTINGS_ICON_IDS[i]);
        }
        billingStateHolder = new ViewModelProvider(requireActivity()).get(BillingStateHolder.class);
        nightBgDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.background_night);
        trackTitles = getResources().getStringArray(R.array.track_titles);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = LayoutPlayerBinding.bind(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        InsetsHelper insetsHelper = ((NewMainActivity) requireActivity()).getInsetsHelper();
        // When the immediate call returns false, the same views are passed to the non-immediate
        // variant instead.
        if(!insetsHelper.insetViewsWithStatusBarNow(binding.toggleDayNight)) {
            insetsHelper.insetViewsWithStatusBar(binding.toggleDayNight);
        }
        if(!insetsHelper.insetViewsWithNavBarNow(binding.adView, binding.customPromoImage)) {
            insetsHelper.insetViewsWithNavBar(binding.adView, binding.customPromoImage);
        }
        insetsHelper.insetViewsWithNavBarGoneMarginNow(binding.buttonMenu);

        // The banner request depends only on remote config. Whether the ad view is visible is set
        // separately by the subscription observer below.
        if(RemoteConfigBehavior.isPlayerBannerAdEnabled()) {
            binding.adView.loadAd(new AdRequest.Builder().build());
        }
        // Stays hidden until timerRemainingMillisObserver receives a non-zero value.
        binding.textTimer.setVisibility(View.INVISIBLE);

        // Example: trackId 3 with five titles shows trackTitles[2]; trackId 6 shows the app name.
        // A null trackId would fail when unboxed.
        viewModel.getCurrentTrackId().observe(getViewLifecycleOwner(), trackId -> {
            updateBackground(trackId);
            binding.textTrackTitle.setText(getString(
                    R.string.track_title_format,
                    trackId,
                    trackId - 1 < trackTitles.length
                            ? trackTitles[trackId - 1]
                            : getString(R.string.app_name)));
        });

        viewModel.getLightToggle().observe(getViewLifecycleOwner(), light -> {
            binding.toggleDayNight.setImageResource(light ? R.drawable.ic_day : R.drawable.ic_night);
            // Redraws the current track's background under the new day/night setting.
            updateBackground(viewModel.getCurrentTrackId().getValue());
        });

        viewModel.getTimerDuration().observe(getViewLifecycleOwner(), duration -> {
            // A new duration reaches the service only while it is PLAYING. The value the view
            // model flags as its first emission is skipped.
            if(duration != null
                    && !viewModel.isFirstTimerEmission() && streamService() != null
                    && StreamService.State.PLAYING.equals(streamService().getState().getValue())) {
                streamService().setSleepTimer(duration);
            }
        });

        // Subscribers get a hidden ad view. setupPlayerBanner receives two callbacks: one that
        // loads the promo image, and one that sets the promo's click target.
        billingStateHolder.getPremiumSubscriptionState().observe(getViewLifecycleOwner(), subscribed -> {
            binding.adView.setVisibility(Boolean.TRUE.equals(subscribed) ? View.GONE : View.VISIBLE);
            RemoteConfigBehavior.setupPlayerBanner(
                    binding.adView,
                    binding.customPromoImage,
                    bannerUrl -> {
                        // A null or empty URL falls back to a bundled raw image, addressed as an
                        // android.resource URI built from the package name and the core module's
                        // raw id.
                        String source = TextUtils.isEmpty(bannerUrl)
                                ? "android.resource://" + requireContext().getPackageName() + "/"
                                + "raw/"
                                + com.evvano.lullabies.core.R.raw.banner_previous_app
                                : bannerUrl;
                        Picasso.get()
                                .load(source)
                                .centerCrop()
                                .fit()
                                .into(binding.customPromoImage);
                    },
                    url -> binding.customPromoImage.setOnClickListener(view -> {
                        // With no URL, the click listener is set but does nothing.
                        if (!TextUtils.isEmpty(url)) {
                            ContentUtils.openBrowser(requireContext(), url);
                        }
                    }));
        });

        // Zooms the background from 1.0 to 1.15 over 7 s and, with one REVERSE repeat, back again,
        // then stops after 14 s. Auto-cancel makes any later ObjectAnimator on the same target and
        // properties cancel this one.
        backgroundAnimator = ObjectAnimator.ofPropertyValuesHolder(
                binding.image,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.15f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.15f));
        backgroundAnimator.setRepeatCount(1);
        backgroundAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        backgroundAnimator.setDuration(TimeUnit.SECONDS.toMillis(7));
        backgroundAnimator.setAutoCancel(true);

        binding.toggleDayNight.setOnClickListener(view -> onDayNightToggleClick());
        binding.buttonSettings.setOnClickListener(view -> onSettingsClick());
        binding.buttonMenu.setOnClickListener(view -> onMenuClick());
        // Next and previous share one handler, which tells them apart by view id.
        binding.buttonNextTrack.setOnClickListener(this::onSkipTrackClick);
        binding.buttonPrevTrack.setOnClickListener(this::onSkipTrackClick);
        binding.buttonPlayPause.setOnClickListener(view -> onPlayPauseClick());
        binding.buttonTimer.setOnClickListener(view -> onTimerClick());
    }

    @Override
    public void onStart() {
        super.onStart();
        handler.post(settingsIconRotator);
        ((NewMainActivity) requireActivity()).setDelegatePlayerStateObserver(playerStateObserver);
        // When the service already has a state, it is passed straight to the observer so the
        // controls match it without waiting for the next change.
        if(streamService() != null && streamService().getState().getValue() != null) {
            playerStateObserver.onChanged(streamService().getState().getValue());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes only the pending post; an icon animation already under way still finishes.
        handler.removeCallbacks(settingsIconRotator);
        ((NewMainActivity) requireActivity()).setDelegatePlayerStateObserver(null);
    }

    private final Runnable settingsIconRotator = new Runnable() {
        // Keeps counting across runs, and the modulo picks the icon; for example, an index of 4
        // with three icons shows ic_rate_flat.
        int currentIconIndex;
        @Override
        public void run() {
            if(binding == null) {
                return;
            }

            // scaleX collapses to 0 and then reverses back to 1. The icon swap happens at the
            // repeat point, while the button is edge-on and cannot be seen.
            ObjectAnimator rotator = ObjectAnimator.ofFloat(binding.buttonSettings, View.SCALE_X, 1.0f, 0.0f);
            rotator.setRepeatMode(ObjectAnimator.REVERSE);
            rotator.setRepeatCount(1);
            rotator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    if(binding == null) {
                        return;
                    }
                    binding.buttonSettings.setImageDrawable(settingsIcons[currentIconIndex % settingsIcons.length]);
                    currentIconIndex++;
                }
            });
            rotator.start();
            // Reschedules itself every 3000 ms from each start until onStop removes it.
            handler.postDelayed(this, 3000);
        }
    };

    private final Observer<StreamService.State> playerStateObserver = new Observer<StreamService.State>() {
        @Override
        public void onChanged(StreamService.State state) {
            // removeObservers clears every timer observer tied to the view owner before one is
            // added, so repeated state changes leave exactly one attached.
            streamService().getTimerRemainingMillis().removeObservers(getViewLifecycleOwner());
            streamService().getTimerRemainingMillis().observe(getViewLifecycleOwner(), timerRemainingMillisObserver);

            // Any state other than STOPPED, including COMPLETED, shows the pause icon.
            binding.buttonPlayPause.setImageResource(StreamService.State.STOPPED == state
                    ? R.drawable.ic_play_white
                    : R.drawable.ic_pause_white);

            if(StreamService.State.PLAYING.equals(state)
                    && streamService().getPlayingStream() != null) {
                // Keeps the view model's track in step with whatever the service is actually
                // playing.
                viewModel.setCurrentTrackId(streamService().getPlayingStream().getId());
            } else if(StreamService.State.STOPPED.equals(state)) {
                backgroundAnimator.pause();
                // When playback stops, the zoom is frozen and the stored timer duration is reset
                // to 0.
                viewModel.setTimerDuration(0L);
            } else if(state == StreamService.State.COMPLETED) {
                // A finished track advances as if Next were pressed. onSkipTrackClick sees
                // COMPLETED there and starts playing the next track.
                onSkipTrackClick(binding.buttonNextTrack);
            }
        }
    };

    private final Observer<Long> timerRemainingMillisObserver = new Observer<Long>() {
        @Override
        public void onChanged(Long remainingMillis) {
            if (remainingMillis == null || remainingMillis == 0) {
                binding.textTimer.setVisibility(View.GONE);
            } else {
                // Splits the milliseconds into hours, minutes and seconds by subtracting each
                // whole unit. Example: 3,725,000 ms gives 1 h, leaving 125,000 ms, which gives 2
                // min, leaving 5,000 ms, which gives 5 s, shown as "01:02:05". Locale.ROOT keeps
                // the digits ASCII.
                long totalMillis = remainingMillis;
                long hours = TimeUnit.MILLISECONDS.toHours(totalMillis);
                totalMillis -= TimeUnit.HOURS.toMillis(hours);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(totalMillis);
                totalMillis -= TimeUnit.MINUTES.toMillis(minutes);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(totalMillis);
                String timerText = String.format(Locale.ROOT, "%02d:%02d:%02d",
                        hours,
                        minutes,
                        seconds);
                binding.textTimer.setVisibility(View.VISIBLE);
                binding.textTimer.setText(timerText);
            }
        }
    };

    void onDayNightToggleClick() {
        viewModel.toggleLight();
    }

    void onSettingsClick() {
        new MoreActionsDialogFragment().showNow(getParentFragmentManager(), null);
    }

    void onMenuClick() {
        new TracklistDialogFragment().showNow(getParentFragmentManager(), null);
    }

    void onSkipTrackClick(View button) {
        if(streamService() == null) {
            return;
        }
        // The track list is given the current premium flag before it picks the neighbour; null
        // counts as false.
        LullabyTrackList.getInstance().setPremiumEnabled(
                Boolean.TRUE.equals(billingStateHolder.getPremiumSubscriptionState().getValue()));
        int currentTrackId = viewModel.getCurrentTrackId().getValue();
        LullabyTrack next = button.getId() == R.id.buttonNextTrack
                ? LullabyTrackList.getInstance().getNextTrack(currentTrackId)
                : LullabyTrackList.getInstance().getPreviousTrack(currentTrackId);
        // Playback continues on the chosen track only if the service was playing or had just
        // completed. Otherwise only the selection changes.
        if(streamService().getState().getValue() == StreamService.State.PLAYING
                || streamService().getState().getValue() == StreamService.State.COMPLETED) {
            setToPlaying(next.getId());
        } else {
            viewModel.setCurrentTrackId(next.getId());
        }
    }

    void onPlayPauseClick() {
        if(streamService() == null) {
            return;
        }

        // Any state other than PLAYING, including null, starts the view model's current track.
        if(StreamService.State.PLAYING.equals(streamService().getState().getValue())) {
            streamService().stopStreaming();
        } else {
            setToPlaying(viewModel.getCurrentTrackId().getValue());
        }
    }

    void onTimerClick() {
        new TimePickerDialogFragment().showNow(requireFragmentManager(), null);
    }

    private void updateBackground(int trackId) {
        // Cancels pending Picasso requests tagged with this fragment, including earlier
        // prefetches, so an older background cannot arrive after a newer one.
        Picasso.get().cancelTag(this);
        // A null or false light flag counts as night.
        if(!Boolean.TRUE.equals(viewModel.getLightToggle().getValue())) {
            binding.image.setImageDrawable(nightBgDrawable);
            backgroundAnimator.end();
        } else {
            // The resource name is built as "image" plus the id, for example image7. getIdentifier
            // returns 0 when no such drawable exists.
            int lightResId = viewModel.getLightToggle().getValue()
                    ? getResources().getIdentifier(
                            String.format(
                                Locale.US,
                                "image%d",
                                trackId
                           ),
                            "drawable",
                            requireContext().getPackageName())
                    : R.drawable.background_night;
            // The zoom runs only while playing; otherwise it is cancelled and the scale reset to
            // 1.
            if(streamService() != null && StreamService.State.PLAYING == streamService().getState().getValue()) {
                backgroundAnimator.start();
            } else {
                backgroundAnimator.cancel();
                binding.image.setScaleX(1.0f);
                binding.image.setScaleY(1.0f);
            }
            Picasso.get().load(lightResId).tag(this).noPlaceholder().centerCrop().fit().into(binding.image);
        }

        // prefetch backgrounds of neighbouring tracks
        int adjacentRange = Boolean.TRUE.equals(billingStateHolder.getPremiumSubscriptionState().getValue()) ? 15 : 10;
        for(int id : viewModel.getAdjacentTrackIds(trackId, adjacentRange)) {
            int resId = getResources().getIdentifier(
                    String.format(
                            Locale.US,
                            "image%d",
                            id
                    ),
                    "drawable",
                    requireContext().getPackageName());
            // Ids without a matching drawable are skipped.
            if(resId == 0) {
                continue;
            }
            // fetch warms Picasso's cache without a target. The tag lets the next updateBackground
            // cancel these requests.
            Picasso.get().load(resId).tag(this).fetch();
        }
    }

    private StreamService streamService() {
        // The cast requires a NewMainActivity host. The result can be null, and callers check for
        // that before use.
        return ((NewMainActivity) requireActivity()).getStreamService();
    }

    private void setToPlaying(int trackId) {
        ((NewMainActivity) requireActivity()).setToPlaying(trackId);
    }
}
