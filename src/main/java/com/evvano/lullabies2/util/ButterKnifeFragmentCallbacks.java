/*
 * Binds each fragment's views with ButterKnife when its view is created and releases that binding
 * when the view is destroyed, keeping the fragment's Unbinder in a map between the two callbacks.
 */
package com.evvano.lullabies2.util;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Lifecycle callbacks which bind a fragment's views to ButterKnife.
 */
public class ButterKnifeFragmentCallbacks extends FragmentManager.FragmentLifecycleCallbacks {

    /**
     * Holds an entry only between a fragment's view creation and view destruction.
     */
    private final Map<Fragment, Unbinder> unbinderMap = new HashMap<>();

    @Override
    public void onFragmentViewCreated(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, @NonNull View view, @Nullable Bundle savedInstanceState) {
        unbinderMap.put(fragment, ButterKnife.bind(fragment, view));
    }

    @Override
    public void onFragmentViewDestroyed(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
        Unbinder unbinder = unbinderMap.get(fragment);
        // Null if no binding was recorded for this fragment, for example when its view existed
        // before these callbacks were registered.
        if (unbinder != null) {
            unbinder.unbind();
            // Dropping the entry stops the map from keeping the fragment reachable after its view
            // is gone.
            unbinderMap.remove(fragment);
        }
    }
}
