/*
 * Shows the premium subscription screen from an activity-scoped BillingStateHolder. Once product
 * details arrive, it puts the first offer's price on the buy button and starts the subscription
 * purchase through the activity's billing manager. It leaves by popping the parent back stack,
 * either from the toolbar's navigation button or as soon as the shared premium state turns true.
 * While attached, it swaps the activity window background and restores the default in onDetach.
 * The binding is set in onViewCreated and used in onViewStateRestored, which runs after it.
 */
package com.evvano.lullabies2.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.evvano.lullabies2.BillingStateHolder;
import com.evvano.lullabies2.NewMainActivity;
import com.evvano.lullabies2.R;
import com.evvano.lullabies2.databinding.LayoutPremiumBinding;
import com.evvano.lullabies2.util.InsetsHelper;

public class PremiumFragment extends Fragment {

    public static PremiumFragment newInstance() {
        return new PremiumFragment();
    }

    private LayoutPremiumBinding binding;
    // Set only by the older binding, PremiumFragment_ViewBinding. This fragment binds
    // through view binding.
    Toolbar toolbar;
    View textView;
    private BillingStateHolder billingStateHolder;

    public PremiumFragment() {
        super(R.layout.layout_premium);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Changes the whole activity window, not this fragment's view, so onDetach must put the
        // default background back.
        requireActivity().getWindow().setBackgroundDrawableResource(R.drawable.background_premium);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this is the same holder instance that other fragments of that
        // activity get, such as TracklistDialogFragment.
        billingStateHolder = new ViewModelProvider(requireActivity()).get(BillingStateHolder.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = LayoutPremiumBinding.bind(view);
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
        insetsHelper.insetViewsWithStatusBarNow(binding.toolbar);
        insetsHelper.insetViewsWithNavBarNow(binding.textView);

        binding.toolbar.setNavigationOnClickListener(v -> getParentFragmentManager().popBackStack());

        // LiveData hands a new observer its current value, so a user who is already subscribed is
        // sent back as soon as the screen opens.
        billingStateHolder.getPremiumSubscriptionState().observe(getViewLifecycleOwner(), value -> {
            if (Boolean.TRUE.equals(value)) {
                getParentFragmentManager().popBackStack();
            }
        });

        // The ellipsis stays as the price until product details yield one, and stays for good if
        // they never do.
        binding.buttonGet.setText(getString(R.string.premium_button_get, "…"));
        binding.buttonGet.setOnClickListener(v -> onGetClick());
        billingStateHolder.getProductDetailsLiveData().observe(getViewLifecycleOwner(), productsDetails -> {
            if (productsDetails != null && !productsDetails.isEmpty()) {
                // Takes the first product, its first offer and that offer's first pricing phase; a
                // null offer list or any empty list throws, the catch swallows it, and the
                // placeholder stays.
                try {
                    ProductDetails.PricingPhase pricingPhase = productsDetails.get(0).getSubscriptionOfferDetails()
                            .get(0).getPricingPhases().getPricingPhaseList().get(0);
                    binding.buttonGet.setText(getString(R.string.premium_button_get, pricingPhase.getFormattedPrice()));
                } catch (Exception ignored) {

                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        requireActivity().getWindow().setBackgroundDrawableResource(R.drawable.background);
    }

    void onGetClick() {
        ((NewMainActivity) requireActivity()).getBillingManager().initiatePurchaseFlow("com.evvano.lullabies2.premium", BillingClient.ProductType.SUBS);
    }
}
