/*
 * Shows a frameless rating prompt. OK records that the user pressed rate and opens the store page,
 * Cancel only closes, and tapping the title opens the developer's store listing in a browser.
 * showIfUserDidNotRate checks the stored flag before showing, and the buttons are wired in
 * onViewStateRestored, after onViewCreated has set the binding.
 */
package com.evvano.lullabies2.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evvano.lullabies2.LullabiesApp;
import com.evvano.lullabies2.R;
import com.evvano.lullabies2.databinding.LayoutRateAppBinding;
import com.evvano.lullabies2.util.ContentUtils;

public class RateAppDialogFragment extends AppCompatDialogFragment {

    private LayoutRateAppBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.TransparentDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_rate_app, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = LayoutRateAppBinding.bind(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        binding.buttonOk.setOnClickListener(this::onButtonClick);
        binding.buttonCancel.setOnClickListener(this::onButtonClick);
        binding.textTitle.setOnClickListener(this::onTitleClick);
    }

    /**
     * Both buttons share this handler, and only OK persists the flag, so after Cancel the next
     * showIfUserDidNotRate call shows the dialog again.
     */
    void onButtonClick(View view) {
        if (view.getId() == R.id.buttonOk) {
            ((LullabiesApp) requireActivity().getApplication()).getPreferenceRepository().persistUserPressedRate();
            LullabiesApp.viewPlayStorePage(requireContext());
        }
        dismiss();
    }

    void onTitleClick(View view) {
        ContentUtils.openBrowser(requireContext(),
                "https://play.google.com/store/apps/developer?id=Example+Developer");
        dismiss();
    }

    /**
     * Returns true when the dialog was shown, false when the stored flag says the user already
     * pressed rate.
     */
    public static boolean showIfUserDidNotRate(FragmentActivity activity) {
        if (!((LullabiesApp) activity.getApplication()).getPreferenceRepository().getUserPressedRate()) {
            RateAppDialogFragment dialog = new RateAppDialogFragment();
            // Added with a null tag, so nothing here finds an instance that is already showing,
            // and two calls would show two dialogs.
            dialog.show(activity.getSupportFragmentManager(), null);
            return true;
        }
        return false;
    }
}
