/*
 * Shows the track list as a frameless dialog and turns a tapped track into playback, a premium
 * upsell, or an interstitial ad followed by playback. It shares PlayerViewModel and
 * BillingStateHolder with the activity: the current track id drives row refreshes and scrolling,
 * and the premium state hides or shows the promo text and sets up the promo banner. Taps come back
 * through onTrackSelected, which closes the dialog on every path. The binding is set in
 * onViewCreated and all wiring is in onViewStateRestored, which runs after it.
 */
package com.evvano.lullabies2.screen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evvano.lullabies.core.RemoteConfigBehavior;
import com.evvano.lullabies2.BillingStateHolder;
import com.evvano.lullabies2.LullabiesApp;
import com.evvano.lullabies2.NewMainActivity;
import com.evvano.lullabies2.PlayerViewModel;
import com.evvano.lullabies2.R;
import com.evvano.lullabies2.TrackAdapter;
import com.evvano.lullabies2.databinding.LayoutTracklistBinding;
import com.evvano.lullabies2.util.ContentUtils;
import com.evvano.lullabies2.util.Supplier;
import com.squareup.picasso.Picasso;

public class TracklistDialogFragment extends AppCompatDialogFragment implements TrackAdapter.OnTrackSelectedListener {

    private LayoutTracklistBinding binding;
    // Set only by the older binding, TracklistDialogFragment_ViewBinding. This fragment binds
    // through view binding.
    RecyclerView recyclerTracklist;
    View textPromoPremium;
    private PlayerViewModel viewModel;
    private BillingStateHolder billingStateHolder;

    /**
     * Reads the view model's value on each call, so the adapter sees the latest track id; it is
     * null while the LiveData holds no value.
     */
    private final Supplier<Integer> currentTrackIdSupplier = new Supplier<Integer>() {
        @Override
        public Integer get() {
            return viewModel.getCurrentTrackId().getValue();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(PlayerViewModel.class);
        setStyle(STYLE_NO_FRAME, R.style.TransparentDialog);
        billingStateHolder = new ViewModelProvider(requireActivity()).get(BillingStateHolder.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_tracklist, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = LayoutTracklistBinding.bind(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        binding.recyclerTracklist.setAdapter(new TrackAdapter()
                .withOnTrackSelectedListener(this)
                .withCurrentTrackIdSupplier(currentTrackIdSupplier)
                .withLifecycleOwner(getViewLifecycleOwner())
                .withBillingStateHolder(billingStateHolder));

        viewModel.getCurrentTrackId().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer trackId) {
                if (trackId == null) {
                    return;
                }
                // Rebinds every row with TRACK_CHANGE_PAYLOAD rather than as a plain change, so
                // the adapter can update just the current-track state of each row.
                binding.recyclerTracklist.getAdapter().notifyItemRangeChanged(0,
                        binding.recyclerTracklist.getAdapter().getItemCount(),
                        TrackAdapter.TRACK_CHANGE_PAYLOAD);
                // The position is trackId - 1, so track 1 scrolls to row 0 and track 5 to row 4.
                binding.recyclerTracklist.smoothScrollToPosition(trackId - 1);
            }
        });

        billingStateHolder.getPremiumSubscriptionState().observe(getViewLifecycleOwner(), value -> {
            binding.textPromoPremium.setVisibility(Boolean.TRUE.equals(value) ? View.GONE : View.VISIBLE);
            // Runs again on every premium state change, reloading the banner image and replacing
            // its click listener each time.
            RemoteConfigBehavior.setupListBanner(binding.textPromoPremium, binding.customPromoImage, bannerPicUrl -> {
                if (TextUtils.isEmpty(bannerPicUrl)) {
                    // A null or empty banner URL falls back to an image in the core module's raw
                    // resources, addressed by an android.resource URI.
                    bannerPicUrl = "android.resource://" + requireContext().getPackageName() + "/raw/"
                            + com.evvano.lullabies.core.R.raw.banner_previous_app;
                }
                Picasso.get().load(bannerPicUrl).centerCrop().fit().into(binding.customPromoImage);
            }, bannerClickUrl -> binding.customPromoImage.setOnClickListener(v -> {
                // An empty click URL leaves the banner tappable but doing nothing.
                if (!TextUtils.isEmpty(bannerClickUrl)) {
                    ContentUtils.openBrowser(requireContext(), bannerClickUrl);
                }
            }));
        });
        binding.textPromoPremium.setOnClickListener(v -> onPremiumClick());

        binding.buttonCancel.setOnClickListener(v -> onCancelClick());
    }

    void onPremiumClick() {
        ((NewMainActivity) requireActivity()).replaceFragmentToBackstack(PremiumFragment.newInstance());
        dismissAllowingStateLoss();
    }

    void onCancelClick() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onTrackSelected(int trackId) {
        // Subscribers go on to selection for any track, while others can select only ids up to 10,
        // so id 10 plays and id 11 opens the premium screen instead.
        if (Boolean.TRUE.equals(billingStateHolder.getPremiumSubscriptionState().getValue())) {
            // User subscribed do nothing
        } else if (trackId > 10) {
            ((NewMainActivity) requireActivity()).replaceFragmentToBackstack(PremiumFragment.newInstance());
            dismissAllowingStateLoss();
            return;
        }

        // The action is built first so it can run either right away or after the interstitial.
        NewMainActivity.SelectTrackAction action = ((NewMainActivity) requireActivity()).newSelectTrackAction(trackId);

        // The counter is bumped on every selection that gets this far; a true result stops
        // playback and routes the action through the interstitial.
        if (((LullabiesApp) requireActivity().getApplication()).getPreferenceRepository().incrementSelectionCount()) {
            viewModel.fireStopIfPlayingEvent();
            ((NewMainActivity) requireActivity()).showInterstitialAndThen(action);
        } else {
            action.run();
        }

        dismissAllowingStateLoss();
    }
}
