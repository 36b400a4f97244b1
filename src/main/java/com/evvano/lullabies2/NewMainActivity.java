/*
 * Hosts a single content frame that swaps between a landing fragment and a player fragment, and
 * connects the UI to a bound StreamService. onStart binds to the service and onStop unbinds. Once
 * connected, the service's state LiveData is observed here and passed on to whichever delegate
 * observer a fragment installed. A track selection goes through PlayerViewModel: a
 * SelectTrackAction sets the id and fires an event, which this activity turns into showing the
 * player and starting playback. Interstitial ads are loaded ahead of time and shown before a
 * queued action runs; the action runs at once when premium is active or no ad is ready.
 */
package com.evvano.lullabies2;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evvano.lullabies.core.LullabyTrackList;
import com.evvano.lullabies.core.RemoteConfigBehavior;
import com.evvano.lullabies.core.StreamService;
import com.evvano.lullabies2.screen.LandingFragment;
import com.evvano.lullabies2.screen.PlayerFragment;
import com.evvano.lullabies2.screen.RateAppDialogFragment;
import com.evvano.lullabies2.util.BillingManager;
import com.evvano.lullabies2.util.InsetsHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class NewMainActivity extends AppCompatActivity {
    private static final long DOUBLE_TAP_DELAY = 2000;
    private InsetsHelper insetsHelper;
    private PlayerViewModel viewModel;
    private boolean isFromNotification;
    private Handler handler = new Handler();

    /**
     * Action queued by showInterstitialAndThen; it runs once, when the ad is dismissed, fails to
     * show, or is skipped, and is then cleared.
     */
    @Nullable
    private Runnable actionAfterInterstitialClose;

    /**
     * Null until a load succeeds, and null again after each dismissal; while null,
     * showInterstitial runs the queued action directly.
     */
    @Nullable
    private InterstitialAd interstitialAd;
    private BillingManager billingManager;
    private BillingStateHolder billingStateHolder;

    /**
     * One callback is shared by every load. On success it installs a full-screen callback that,
     * after dismissal or a failed show, clears the ad, runs the queued action and starts loading
     * the next ad. On a failed load it retries once; retriedOnce is reset after a success and
     * before each reload that follows a dismissal.
     */
    private final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
        boolean retriedOnce;

        @Override
        public void onAdLoaded(@NonNull InterstitialAd ad) {
            interstitialAd = ad;
            interstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            interstitialAd = null;
                            runActionAfterInterstitialClose();
                            retriedOnce = false;
                            InterstitialAd.load(NewMainActivity.this,
                                    getString(R.string.ad_id_interstitial),
                                    new AdRequest.Builder().build(),
                                    loadCallback);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // A failed show is handled like a dismissal, so the queued action
                            // still runs and a new ad is requested.
                            onAdDismissedFullScreenContent();
                        }
                    });
            retriedOnce = false;
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // Once the single retry has also failed, nothing more is loaded here, so
            // interstitialAd stays null and later actions run without an ad.
            if (!retriedOnce) {
                retriedOnce = true;
                InterstitialAd.load(NewMainActivity.this,
                        getString(R.string.ad_id_interstitial),
                        new AdRequest.Builder().build(),
                        this);
            }
        }
    };

    private boolean boundToService = false;

    private StreamService streamService;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            StreamService.StreamBinder binder = (StreamService.StreamBinder) service;
            streamService = binder.getService();
            // Removing this activity's earlier observers first means a rebind in a later onStart
            // leaves only playerStateObserver registered, instead of stacking a second one.
            streamService.getState().removeObservers(NewMainActivity.this);
            streamService.getState().observe(NewMainActivity.this, playerStateObserver);
            boundToService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays until unbindService, so boundToService is left as it is.
            streamService = null;
        }
    };

    /**
     * Registered as a field so it exists before the activity starts, which
     * registerForActivityResult requires; the grant result is not acted on.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
    });

    public NewMainActivity() {
        // Passing the layout to the superclass constructor means the content view is set during
        // super.onCreate, so findViewById in onCreate can find frameContent.
        super(R.layout.activity_main_new);
    }

    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // POST_NOTIFICATIONS is only a runtime permission from API 33 on; older versions need no
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }

        this.rootView = findViewById(R.id.frameContent);
        viewModel = new ViewModelProvider(this).get(PlayerViewModel.class);
        billingStateHolder = new ViewModelProvider(this).get(BillingStateHolder.class);
        insetsHelper = InsetsHelper.with(getWindow());
        if (getIntent() != null) {
            isFromNotification = getIntent().getBooleanExtra(StreamService.KEY_IS_FROM_NOTIFICATION, false);
        }

        // Opening from the notification always shows the player. Otherwise the landing screen is
        // added only on a fresh start, so a recreated activity keeps the fragment that was
        // restored.
        if (isFromNotification) {
            replaceFragment(PlayerFragment.newInstance());
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameContent, LandingFragment.newInstance())
                    .commitAllowingStateLoss();
        }

        // When remote config disables interstitials, no load starts, interstitialAd stays null,
        // and every showInterstitial runs its action immediately.
        if (RemoteConfigBehavior.isInterstitialAdEnabled()) {
            InterstitialAd.load(this, getString(R.string.ad_id_interstitial),
                    new AdRequest.Builder().build(), loadCallback);
        }

        billingManager = new BillingManager(this, billingStateHolder);

        viewModel.getTrackSelectedEvent().observe(this, trackNumber -> {
            // The player is swapped in only if it is not already in the frame, so a selection made
            // from the player does not recreate it.
            if (!(getSupportFragmentManager().findFragmentById(R.id.frameContent) instanceof PlayerFragment)) {
                replaceFragment(PlayerFragment.newInstance());
            }
            setToPlaying(trackNumber);
        });
        billingStateHolder.getPremiumSubscriptionState().observe(this, premiumActive -> {
            Log.d("Premium", "premium state: " + premiumActive);
            // Pushes the premium flag into the shared track list singleton every time the billing
            // state changes.
            LullabyTrackList.getInstance().setPremiumEnabled(premiumActive);
        });
        viewModel.getStopIfPlayingEvent().observe(this, v -> {
            // Ignored while the service is not connected, and also when the service is not
            // currently playing.
            if (streamService != null && StreamService.State.PLAYING.equals(streamService.getState().getValue())) {
                streamService.stopStreaming();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, StreamService.class);
        // True means the bind request was accepted; streamService is only set later, in
        // onServiceConnected.
        boundToService = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // boundToService is true from a successful bindService, even before onServiceConnected, so
        // a binding whose connection has not arrived is released too.
        if (boundToService) {
            unbindService(serviceConnection);
            boundToService = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes purchases on every return to the foreground, but only once the billing client
        // reports a connection.
        if (billingManager.isServiceConnected()) {
            billingManager.queryPurchases();
        }
    }

    /**
     * Set once the rate dialog has been shown, so the next back press at the root finishes instead
     * of offering the dialog again.
     */
    private boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {
        try {
            // With entries on the back stack, back pops one instead of leaving the activity.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                super.onBackPressed();
                return;
            }
            if (backPressedOnce) {
                finish();
                return;
            }
            // At the root, the first back press may show the rate dialog instead of leaving; if
            // the dialog is not shown, the activity finishes right away.
            boolean isShown = RateAppDialogFragment.showIfUserDidNotRate(this);
            if (isShown) {
                backPressedOnce = true;
            } else {
                finish();
            }
        } catch (Exception e) {}
    }

    public void replaceFragment(Fragment fragment) {
        // commitAllowingStateLoss does not throw after state has been saved; the transaction may
        // then be lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, fragment).commitAllowingStateLoss();
    }

    public void replaceFragmentToBackstack(Fragment fragment) {
        // Adding the transaction to the back stack lets onBackPressed return to the previous
        // fragment instead of exiting.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    public InsetsHelper getInsetsHelper() {
        return insetsHelper;
    }

    /**
     * Single slot: setting a new delegate replaces the old one, and null stops forwarding.
     */
    private Observer<StreamService.State> delegatePlayerStateObserver;

    /**
     * This fixed observer is the one registered on the service, so fragments can swap delegates
     * without touching the service's LiveData.
     */
    private final Observer<StreamService.State> playerStateObserver = new Observer<StreamService.State>() {
        @Override
        public void onChanged(StreamService.State state) {
            if (delegatePlayerStateObserver != null) {
                delegatePlayerStateObserver.onChanged(state);
            }
        }
    };

    public void setDelegatePlayerStateObserver(Observer<StreamService.State> delegateObserver) {
        this.delegatePlayerStateObserver = delegateObserver;
    }

    /**
     * Null before the service connects and after it disconnects, so callers must check.
     */
    public StreamService getStreamService() {
        return streamService;
    }

    /**
     * Does nothing until the service is connected. The service is started first so it keeps
     * running after onStop unbinds. Then it plays the track and reapplies the saved sleep timer.
     */
    public void setToPlaying(int trackNumber) {
        if (streamService != null) {
            ContextCompat.startForegroundService(this, new Intent(this, StreamService.class));
            streamService.playStream(LullabyTrackList.getInstance().getTrackById(trackNumber));
            if (viewModel.getTimerDuration().getValue() != null) {
                streamService.setSleepTimer(viewModel.getTimerDuration().getValue());
            }
        }
    }

    public void showInterstitial() {
        // With premium active, or with no ad loaded, the ad is skipped and the queued action runs
        // now.
        if (Boolean.TRUE.equals(billingStateHolder.getPremiumSubscriptionState().getValue()) || interstitialAd == null) {
            runActionAfterInterstitialClose();
        } else {
            interstitialAd.show(this);
        }
    }

    public void showInterstitialAndThen(Runnable actionAfterInterstitialClose) {
        // Replaces any earlier queued action that has not run yet.
        this.actionAfterInterstitialClose = actionAfterInterstitialClose;
        showInterstitial();
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    private void runActionAfterInterstitialClose() {
        if (this.actionAfterInterstitialClose != null) {
            this.actionAfterInterstitialClose.run();
            // Cleared after running so a later dismissal or skip does not repeat it.
            this.actionAfterInterstitialClose = null;
        }
    }

    /**
     * Runnable form of a track selection that can be passed to showInterstitialAndThen, so the
     * track starts after the ad. run stores the id, wrapped into 1..15, and fires the event that
     * the observer in onCreate turns into playback.
     */
    public class SelectTrackAction implements Runnable {
        private int trackNumber;

        public SelectTrackAction(int trackNumber) {
            this.trackNumber = trackNumber;
        }

        @Override
        public void run() {
            viewModel.setCurrentTrackId(trackNumber);
            viewModel.fireTrackSelectedEvent(trackNumber);
        }
    }

    public SelectTrackAction newSelectTrackAction(int trackNumber) {
        return new SelectTrackAction(trackNumber);
    }
}
