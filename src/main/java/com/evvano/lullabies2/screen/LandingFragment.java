/*
 * Runs the landing screen: each time the view is restored it either plays a one-time intro
 * animation or sets the views straight to that animation's end state, and then starts a pulsing
 * play button and wires the three buttons. Offsets and the cloud scale are read from resources in
 * onCreate, before any view exists. isAnimationDone and bgDetailsMatrix belong to the fragment
 * rather than the view, so a view rebuilt later reuses the matrix computed on the first run. The
 * binding exists only between onViewCreated and onDestroyView, which is why the posted runnable
 * checks it for null.
 */
package com.evvano.lullabies2.screen;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.evvano.lullabies2.NewMainActivity;
import com.evvano.lullabies2.R;
import com.evvano.lullabies2.databinding.LayoutLandingBinding;

public class LandingFragment extends Fragment {
    private LayoutLandingBinding binding;
    // Set only by the older binding, LandingFragment_ViewBinding. This fragment binds
    // through view binding.
    ImageView imageBgDetails;
    ImageView imageCloud;
    View buttonMenu;
    View buttonPlay;
    View buttonSettings;
    /**
     * Becomes true only inside the posted runnable, after the set has started. If the view is
     * destroyed before that runnable runs, the next restore plays the intro again.
     */
    private boolean isAnimationDone;
    /**
     * Null until the posted runnable runs, and set in the same step that sets isAnimationDone.
     * This is what the else branch depends on.
     */
    private Matrix bgDetailsMatrix;
    float detailsRightOffset;
    float detailsTopOffset;
    float cloudScale;

    public static LandingFragment newInstance() {
        return new LandingFragment();
    }

    public LandingFragment() {
        super(R.layout.layout_landing);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDimension returns pixels as a float, already scaled for screen density.
        detailsRightOffset = getResources().getDimension(R.dimen.offset_right_bg_details);
        detailsTopOffset = getResources().getDimension(R.dimen.offset_top_bg_details);
        // Reads a dimen resource declared with a float value rather than a size.
        cloudScale = ResourcesCompat.getFloat(getResources(), R.dimen.scale_cloud);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = LayoutLandingBinding.bind(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // All three buttons start transparent in both branches. The fade-in raises them to 1, and
        // the else branch sets 1 directly.
        binding.buttonMenu.setAlpha(0.0f);
        binding.buttonPlay.setAlpha(0.0f);
        binding.buttonSettings.setAlpha(0.0f);
        if(!isAnimationDone) {
            AnimatorSet animSet = new AnimatorSet();
            // This delay applies once to the whole set, so all of its children begin together 250
            // ms after start.
            animSet.setStartDelay(250);
            // With a single target value, each property animates from the cloud's current scale to
            // cloudScale.
            ObjectAnimator cloudAnim = ObjectAnimator.ofPropertyValuesHolder(
                    binding.imageCloud,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, cloudScale),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, cloudScale))
                    .setDuration(1500);

            ObjectAnimator menuAnim = ObjectAnimator.ofFloat(binding.buttonMenu, View.ALPHA, 0.0f, 1.0f)
                    .setDuration(1500);

            ObjectAnimator playAnim = ObjectAnimator.ofFloat(binding.buttonPlay, View.ALPHA, 0.0f, 1.0f)
                    .setDuration(1500);

            ObjectAnimator settingsAnim = ObjectAnimator.ofFloat(binding.buttonSettings, View.ALPHA, 0.0f, 1.0f)
                    .setDuration(1500);

            // The Builder is kept so the details animation can join the same group inside the
            // runnable, before animSet.start().
            AnimatorSet.Builder set = animSet.play(cloudAnim)
                    .with(menuAnim)
                    .with(playAnim)
                    .with(settingsAnim);

            // Posting defers this work until the view has been laid out. Only then does
            // getImageMatrix reflect the image as fitted by its layout scale type.
            binding.imageBgDetails.post(new Runnable() {
                @Override
                public void run() {
                    if(binding == null) {
                        return; // destroyed
                    }
                    // The matrix is copied so that changing it does not alter the view's own
                    // matrix. It is then shifted left by half the right offset; for example, an
                    // offset of 40 px gives a shift of -20 px. Switching to MATRIX keeps the
                    // fitted placement and adds that shift.
                    bgDetailsMatrix = new Matrix(binding.imageBgDetails.getImageMatrix());
                    bgDetailsMatrix.postTranslate(-detailsRightOffset / 2.0f, 0);
                    binding.imageBgDetails.setScaleType(ImageView.ScaleType.MATRIX);
                    binding.imageBgDetails.setImageMatrix(bgDetailsMatrix);

                    // Animates translationY from its current value (0 on a fresh view) up to
                    // -detailsTopOffset.
                    ObjectAnimator detailsAnim = ObjectAnimator.ofFloat(
                            binding.imageBgDetails, View.TRANSLATION_Y,-detailsTopOffset)
                            .setDuration(1500);
                    set.with(detailsAnim);
                    animSet.start();
                    isAnimationDone = true;
                }
            });
        } else { // animation already ran; jump to its end state
            // Reuses the matrix saved during the first run, on a new view that needs MATRIX too.
            binding.imageBgDetails.setScaleType(ImageView.ScaleType.MATRIX);
            binding.imageBgDetails.setImageMatrix(bgDetailsMatrix);
            binding.imageBgDetails.setTranslationY(-detailsTopOffset);
            binding.imageCloud.setScaleX(cloudScale);
            binding.imageCloud.setScaleY(cloudScale);
            binding.buttonMenu.setAlpha(1.0f);
            binding.buttonPlay.setAlpha(1.0f);
            binding.buttonSettings.setAlpha(1.0f);
        }

        // This pulse starts in both branches. It runs 0.9 to 1.1 over 700 ms and then back again,
        // so one full cycle takes 1.4 s and it repeats forever.
        ObjectAnimator playButtonAnim = ObjectAnimator.ofPropertyValuesHolder(
                binding.buttonPlay,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.9f, 1.1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f, 1.1f));
        playButtonAnim.setRepeatMode(ObjectAnimator.REVERSE);
        playButtonAnim.setRepeatCount(ValueAnimator.INFINITE);
        playButtonAnim.setDuration(700);
        playButtonAnim.start();

        binding.buttonMenu.setOnClickListener(view -> onMenuClick());
        binding.buttonPlay.setOnClickListener(view -> onPlayClick());
        binding.buttonSettings.setOnClickListener(view -> onSettingsClick());
    }

    void onMenuClick() {
        // showNow commits the dialog transaction immediately, with no tag.
        new TracklistDialogFragment().showNow(getParentFragmentManager(), null);
    }

    /**
     * The cast requires the host activity to be NewMainActivity and throws otherwise.
     */
    void onPlayClick() {
        ((NewMainActivity) requireActivity()).replaceFragment(PlayerFragment.newInstance());
    }

    void onSettingsClick() {
        new MoreActionsDialogFragment().showNow(getParentFragmentManager(), null);
    }
}
