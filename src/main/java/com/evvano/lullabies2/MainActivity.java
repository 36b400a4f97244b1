/*
 * Runs the player screen. It starts and binds StreamService, mirrors the service's playback state
 * onto the play button and current track, and drives the playlist drawer, background image, sleep
 * timer button and settings popup. PlayerViewModel holds the current track id, light toggle and
 * timer duration; observers registered in onCreate redraw the UI whenever these change. User
 * actions reach the service only while streamService is set, which is between onServiceConnected
 * and unbinding in onStop or a disconnect. Exiting takes two back presses within DOUBLE_TAP_DELAY.
 */
package com.evvano.lullabies2;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvano.lullabies.core.LullabyTrack;
import com.evvano.lullabies.core.LullabyTrackList;
import com.evvano.lullabies.core.StreamService;
import com.evvano.lullabies2.screen.TimePickerDialogFragment;
import com.evvano.lullabies2.util.DebouncingTimedOnClickListener;
import com.evvano.lullabies2.util.InsetsHelper;
import com.evvano.lullabies2.util.Supplier;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import butterknife.ButterKnife;

import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements TrackAdapter.OnTrackSelectedListener,
        PopupMenu.OnMenuItemClickListener {

    /**
     * Preferences key under which onStop saves the last track id.
     */
    private static final String LAST_STREAM_IDENTIFIER = "lastStreamId";
    /**
     * Milliseconds during which a second back press closes the activity.
     */
    private static final long DOUBLE_TAP_DELAY = 2000;
    private SharedPreferences preferences;
    private LullabyTrack currentLullabyTrack;
    private List<LullabyTrack> lullabyTracks;
    /**
     * Holds the result of bindService and is cleared only after unbindService in onStop.
     */
    private Boolean boundToService = false;
    private StreamService streamService;
    private PlayerViewModel viewModel;


    DrawerLayout drawerLayout;

    ImageButton buttonList;
    ImageButton buttonSettings;
    Button buttonTimer;
    View buttonNext;
    ImageButton buttonPlay;
    Button buttonLightToggle;

    ImageView imageBackground;
    TextView textTitle;
    RecyclerView recyclerPlaylist;
    AdView adView;

    // dark theme for the settings popup when the light is off
    private ContextThemeWrapper darkThemedContext;

    private String[] trackTitles;

    /**
     * Removing this owner's earlier observers before observing again keeps a reconnect from adding
     * a second playerStateObserver to the state LiveData.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            streamService = ((StreamService.StreamBinder) iBinder).getService();
            streamService.getState().removeObservers(MainActivity.this);
            streamService.getState().observe(MainActivity.this, playerStateObserver);
            boundToService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The binding stays until unbindService, so boundToService is left as it is.
            streamService = null;
        }
    };

    private boolean backPressedOnce = false;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained before any observer or supplier below reads it. ViewModelProvider keeps the
        // same instance across configuration changes.
        viewModel = new ViewModelProvider(this).get(PlayerViewModel.class);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        darkThemedContext = new ContextThemeWrapper(this, R.style.AppTheme_Dark);

        trackTitles = getResources().getStringArray(R.array.track_titles);

        // Translucent bars let content extend under the status and navigation bars. That is why
        // the top controls and the ad view are handed to InsetsHelper next.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        InsetsHelper.with(getWindow())
                .insetViewsWithStatusBar(buttonList, buttonSettings, textTitle)
                .insetViewsWithNavBar(adView);

        // set up ad banner
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        buttonList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        // The adapter gets a supplier rather than an id, so it reads the current track id afresh
        // each time it asks.
        recyclerPlaylist.setAdapter(
                new TrackAdapter()
                        .withOnTrackSelectedListener(this)
                        .withCurrentTrackIdSupplier(currentTrackIdSupplier)
        );

        buttonSettings.setOnClickListener(new DebouncingTimedOnClickListener() {
            @Override
            public void doClick(View view) {
                // getThemedContext picks the dark wrapper when the light is off, so the popup
                // matches the screen.
                PopupMenu popupMenu = new PopupMenu(getThemedContext(), view);
                popupMenu.setOnMenuItemClickListener(MainActivity.this);
                popupMenu.inflate(R.menu.menu_main);
                popupMenu.show();
            }
        });

        buttonTimer.setOnClickListener(new DebouncingTimedOnClickListener() {
            @Override
            public void doClick(View view) {
                TimePickerDialogFragment fragment = new TimePickerDialogFragment();
                // showNow commits the fragment transaction immediately instead of scheduling it.
                fragment.showNow(getSupportFragmentManager(), TimePickerDialogFragment.TAG);
            }
        });

        viewModel.getCurrentTrackId().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer trackId) {
                // The id is null until something has set it.
                if (trackId == null) {
                    return;
                }
                updateBackground(trackId);
                // Track ids start at 1 and titles at index 0, so id 3 shows trackTitles[2]. Ids
                // beyond the array fall back to the app name.
                textTitle.setText(getString(R.string.track_title_format, trackId,
                        trackId - 1 < trackTitles.length ?
                                trackTitles[trackId - 1] :
                                getString(R.string.app_name)));

                // Rebinds every row with a payload, letting the adapter update only what depends
                // on the current track instead of rebinding rows fully.
                recyclerPlaylist.getAdapter().notifyItemRangeChanged(0,
                        recyclerPlaylist.getAdapter().getItemCount(),
                        TrackAdapter.TRACK_CHANGE_PAYLOAD);

                recyclerPlaylist.smoothScrollToPosition(trackId - 1);
            }
        });

        viewModel.getLightToggle().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean lightOn) {
                // The background is redrawn too, since it switches between the track image and the
                // night image.
                buttonLightToggle.setText(lightOn ? R.string.light_of : R.string.light_on);
                updateBackground(viewModel.getCurrentTrackId().getValue());
            }
        });

        viewModel.getTimerDuration().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(final Long timerDuration) {
                if (timerDuration == null) {
                    return;
                }

                final int color;

                // A positive duration means a timer is set and is drawn in the accent colour; zero
                // or less is drawn in white.
                if (timerDuration > 0) {
                    color = ContextCompat.getColor(MainActivity.this, R.color.colorAccent);
                } else {
                    color = ContextCompat.getColor(MainActivity.this, R.color.colorWhite);
                }

                buttonTimer.post(new Runnable() {
                    @Override
                    public void run() {
                        // getCompoundDrawables returns left, top, right and bottom; only the left
                        // one is tinted and set back as the start drawable.
                        Drawable compoundDrawable = buttonTimer.getCompoundDrawables()[0];

                        if (compoundDrawable != null) {
                            // Wrapping lets the tint apply through DrawableCompat on every
                            // supported API level.
                            Drawable wrappedDrawable = DrawableCompat.wrap(compoundDrawable);
                            DrawableCompat.setTint(wrappedDrawable, color);

                            buttonTimer.setCompoundDrawablesRelativeWithIntrinsicBounds(wrappedDrawable, null, null, null);
                            buttonTimer.setTextColor(color);
                        }
                    }
                });

                // The duration reaches the service only when isFirstTimerEmission is false and the
                // service is connected. Otherwise it stays in the view model until setToPlaying
                // passes it on.
                if (!viewModel.isFirstTimerEmission() && streamService != null) {
                    streamService.setSleepTimer(timerDuration);
                }
            }
        });
    }

    private void updateBackground(int trackId) {
        // Cancelling loads tagged with this activity keeps an image still loading for a previous
        // track from landing on the background late.
        Picasso.get().cancelTag(MainActivity.this);

        int backgroundResourceId;
        if (viewModel.getLightToggle().getValue()) {
            // With the light on, the drawable is looked up by name, e.g. track 7 gives "image7".
            // With it off, every track uses the night background.
            backgroundResourceId = getResources().getIdentifier(
                    String.format(Locale.US, "image%d", trackId),
                    "drawable",
                    getPackageName());
        } else {
            backgroundResourceId = R.drawable.background_night;
        }

        Picasso.get().load(backgroundResourceId)
                .tag(MainActivity.this)
                .noPlaceholder()
                .into(imageBackground);

        // preload images around the current index
        int[] surroundingTrackIds = viewModel
                .getAdjacentTrackIds(trackId, 10);
        // Neighbouring images are fetched into Picasso's cache without being shown. getIdentifier
        // returns 0 for a missing drawable, and those ids are skipped.
        for (int surroundingTrackId : surroundingTrackIds) {
            int surroundingBgResId = getResources().getIdentifier(
                    String.format(Locale.US, "image%d", surroundingTrackId),
                    "drawable",
                    getPackageName());

            if (surroundingBgResId != 0) {
                Picasso.get().load(surroundingBgResId)
                        .tag(MainActivity.this)
                        .fetch();
            }
        }
    }

    private boolean isServiceAlreadyRunning() {
        ActivityManager manager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the service's class name among the running services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StreamService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private final Supplier<Integer> currentTrackIdSupplier = new Supplier<Integer>() {
        @Override
        public Integer get() {
            // Reads the view model on every call, so it can return null before any track id is
            // set.
            return viewModel.getCurrentTrackId().getValue();
        }
    };

    private final Observer<StreamService.State> playerStateObserver = new Observer<StreamService.State>() {
        @Override
        public void onChanged(StreamService.State state) {
            // Only STOPPED shows the play icon; every other state shows pause.
            buttonPlay.setImageResource(state == StreamService.State.STOPPED ? R.drawable.ic_play : R.drawable.ic_pause);

            // While playing, the screen's current track follows the stream the service is actually
            // playing. Stopping resets the timer to 0, which the timer observer then shows in
            // white. Completion advances as if next had been pressed, with buttonNext's id
            // selecting +1.
            if (StreamService.State.PLAYING.equals(state)
                    && streamService.getPlayingStream() != null) {
                viewModel.setCurrentTrackId(streamService.getPlayingStream().getId());
            } else if (StreamService.State.STOPPED.equals(state)) {
                viewModel.setTimerDuration(0L);
            } else if (state == StreamService.State.COMPLETED) {
                onChangeTrackAction(buttonNext);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        Intent streamIntent = new Intent(this, StreamService.class);
        // The bind flags are 0, without BIND_AUTO_CREATE, so bindService only attaches to a
        // service that is already running. Starting it first ensures there is one, and it keeps
        // running after onStop unbinds.
        startService(streamIntent);

        boundToService = bindService(streamIntent, serviceConnection, 0);

        registerBroadcastReceiver();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(StreamService.STREAM_DONE_LOADING_INTENT);
        filter.addAction(StreamService.TIMER_DONE_INTENT);
        filter.addAction(StreamService.TIMER_UPDATE_INTENT);
        // Registered on the application's LocalBroadcastManager for the service's three actions,
        // and unregistered again in onStop.
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unbindService throws on a connection that isn't bound, hence the flag. It is set by
        // bindService, so a connection that has not arrived yet is unbound as well.
        if (boundToService) {
            unbindService(serviceConnection);
            boundToService = false;
        }
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(broadcastReceiver);

        if (preferences != null) {
            // Saves the id of currentLullabyTrack, or 0 when there is none. apply writes in the
            // background.
            preferences.edit()
                    .putInt(LAST_STREAM_IDENTIFIER, currentLullabyTrack != null ? currentLullabyTrack.getId() : 0)
                    .apply();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // For example, a press at 0 s shows the toast and sets the flag, and a second press at
            // 1.5 s finishes. A second press at 2.5 s finds the flag already cleared and only
            // shows the toast again.
            if (backPressedOnce) {
                finish();
                return;
            }

            backPressedOnce = true;
            Toast.makeText(
                    MainActivity.this,
                    getString(R.string.message_tap_back_again),
                    Toast.LENGTH_SHORT
            ).show();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, DOUBLE_TAP_DELAY);

        } catch (Exception e) {
            // swallow
        }
    }

    private void setToPlaying(int trackId) {
        if (streamService != null) {
            // Afterwards the view model's timer duration is passed in again, so a running sleep
            // timer carries over to the new stream. The screen's track id follows later through
            // the PLAYING state callback.
            streamService.playStream(LullabyTrackList.getInstance().getTrackById(trackId));

            if (viewModel.getTimerDuration().getValue() != null) {
                streamService.setSleepTimer(viewModel.getTimerDuration().getValue());
            }

        }
    }

    private void setToStopped() {
    }

    // triggered from adapter when a track is selected
    @Override
    public void onTrackSelected(int trackId) {
        // The selection is always stored. Playback switches to it only if the service is currently
        // playing.
        drawerLayout.closeDrawers();
        viewModel.setCurrentTrackId(trackId);

        if (streamService != null && StreamService.State.PLAYING.equals(streamService.getState().getValue())) {
            setToPlaying(trackId);
        }
    }

    void onPlayToggleAction() {
        if (streamService == null) {
            return;
        }

        // Stops while playing; in any other state, plays the view model's current track.
        if (StreamService.State.PLAYING.equals(streamService.getState().getValue())) {
            streamService.stopStreaming();
        } else {
            setToPlaying(viewModel.getCurrentTrackId().getValue());
        }
    }

    void onChangeTrackAction(View nextPrevButton) {
        if (streamService == null) {
            return;
        }

        int currentStreamId = viewModel.getCurrentTrackId().getValue();
        // The track list is taken as 15 tracks here.
        int numberOfTracks = 15;

        // Ids wrap within 1 to 15. For example, next from 15 gives 16, which becomes 1; a button
        // other than next from 1 gives 0, which becomes 15.
        int newTrackId = currentStreamId + (nextPrevButton.getId() == R.id.next ? 1 : -1);
        if (newTrackId < 1) {
            newTrackId = numberOfTracks;
        } else if (newTrackId > numberOfTracks) {
            newTrackId = 1;
        }

        // When playing or just completed, the new track starts and its id arrives through the
        // PLAYING callback. Otherwise only the selection moves.
        if (streamService.getState().getValue() == StreamService.State.PLAYING
                || streamService.getState().getValue() == StreamService.State.COMPLETED) {
            setToPlaying(newTrackId);
        } else {
            viewModel.setCurrentTrackId(newTrackId);
        }
    }

    void onLightToggle() {
        // The light toggle observer redraws the button label and background.
        viewModel.toggleLight();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuRateApp:
                LullabiesApp.viewPlayStorePage(MainActivity.this);
                break;
            case R.id.menuShare:
                LullabiesApp.shareApp(MainActivity.this);
                break;
            case R.id.menuFeedback:
                LullabiesApp.submitFeedback(MainActivity.this);
                break;
            default:
                // do nothing
                break;
        }
        // Returns true for every item, unknown ids included, so each click counts as handled.
        return true;
    }

    public Context getThemedContext() {
        // The light-on state uses the activity's own theme; light-off uses darkThemedContext.
        if (viewModel.getLightToggle().getValue()) {
            return MainActivity.this;
        } else {
            return darkThemedContext;
        }
    }
}
