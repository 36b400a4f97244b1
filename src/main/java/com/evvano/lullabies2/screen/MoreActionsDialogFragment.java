/*
 * Shows a frameless dialog of app actions. Each action first dismisses the dialog and then opens a
 * remote-config link, the store page, a share flow, feedback, or the premium screen. The
 * remove-ads row follows the activity-scoped BillingStateHolder and is hidden while the premium
 * subscription is active. The layout is inflated in onCreateView, bound in onViewCreated, and
 * wired in onViewStateRestored, which runs after both.
 */
package com.evvano.lullabies2.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.evvano.lullabies.core.RemoteConfigBehavior;
import com.evvano.lullabies2.BillingStateHolder;
import com.evvano.lullabies2.LullabiesApp;
import com.evvano.lullabies2.NewMainActivity;
import com.evvano.lullabies2.R;
import com.evvano.lullabies2.databinding.LayoutMoreActionsBinding;
import com.evvano.lullabies2.util.ContentUtils;

public class MoreActionsDialogFragment extends AppCompatDialogFragment {
    private LayoutMoreActionsBinding binding;
    // Set only by the older binding, MoreActionsDialogFragment_ViewBinding. This fragment binds
    // through view binding.
    View actionRemoveAds;
    private BillingStateHolder billingStateHolder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the dialog's own frame and title, and the theme supplies the
        // transparent look.
        setStyle(STYLE_NO_FRAME, R.style.TransparentDialog);
        // Scoped to the activity, so this dialog reads the same subscription LiveData as the
        // screens that open it.
        billingStateHolder = new ViewModelProvider(requireActivity()).get(BillingStateHolder.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_more_actions, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = LayoutMoreActionsBinding.bind(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The observer is tied to the view lifecycle, so it is removed when the view is destroyed.
        // A null value counts as not premium.
        billingStateHolder.getPremiumSubscriptionState().observe(getViewLifecycleOwner(), isSubscribed -> {
            boolean isPremium = Boolean.TRUE.equals(isSubscribed);
            binding.actionRemoveAds.setVisibility(isPremium ? View.GONE : View.VISIBLE);
        });

        binding.actionMoreApps.setOnClickListener(view -> onMoreAppsClick());
        binding.actionRemoveAds.setOnClickListener(view -> onRemoveAdsClick());
        binding.actionRateApp.setOnClickListener(view -> onRateAppClick());
        binding.actionShareApp.setOnClickListener(view -> onShareAppClick());
        binding.actionContact.setOnClickListener(view -> onContactClick());
        binding.actionPrivacy.setOnClickListener(view -> onPrivacyClick());

        binding.actionTerms.setOnClickListener(view -> {
            // dismissAllowingStateLoss still dismisses when the click lands after the host has
            // saved its state, where a plain dismiss would throw.
            dismissAllowingStateLoss();
            // The link is read from remote config at click time, not when the dialog opens.
            ContentUtils.openBrowser(requireContext(), RemoteConfigBehavior.getTermsLink());
        });
    }

    void onMoreAppsClick() {
        dismissAllowingStateLoss();
        ContentUtils.openBrowser(requireContext(), RemoteConfigBehavior.getMoreAppsLink());
    }

    void onRemoveAdsClick() {
        // The dialog is dismissed before the host activity swaps in PremiumFragment.
        dismissAllowingStateLoss();
        ((NewMainActivity) requireActivity()).replaceFragmentToBackstack(
                PremiumFragment.newInstance());
    }

    void onRateAppClick() {
        dismissAllowingStateLoss();
        // The dialog closes first, then the static helper on the application class opens the store
        // page with the fragment's context.
        LullabiesApp.viewPlayStorePage(requireContext());
    }

    void onShareAppClick() {
        dismissAllowingStateLoss();
        LullabiesApp.shareApp(requireContext());
    }

    void onContactClick() {
        dismissAllowingStateLoss();
        LullabiesApp.submitFeedback(requireContext());
    }

    void onPrivacyClick() {
        dismissAllowingStateLoss();
        ContentUtils.openBrowser(requireContext(), RemoteConfigBehavior.getPrivacyLink());
    }
}
