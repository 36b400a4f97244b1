package com.evvano.lullabies2.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps views clear of the system bars when the window draws under them: views listed for the
 * status bar get its height as extra top padding, views listed for the navigation bar get its
 * height as extra bottom padding. The heights are known once the window has dispatched its insets;
 * views listed before that are padded then.
 */
public class InsetsHelper {
    private final List<View> pendingStatusBarViews = new ArrayList<>();
    private final List<View> pendingNavBarViews = new ArrayList<>();
    private boolean insetsKnown;
    private int statusBarHeight;
    private int navBarHeight;

    private InsetsHelper(Window window) {
        ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), (view, insets) -> {
            statusBarHeight = insets.getSystemWindowInsetTop();
            navBarHeight = insets.getSystemWindowInsetBottom();
            insetsKnown = true;
            insetViewsWithStatusBarNow(pendingStatusBarViews.toArray(new View[0]));
            insetViewsWithNavBarNow(pendingNavBarViews.toArray(new View[0]));
            pendingStatusBarViews.clear();
            pendingNavBarViews.clear();
            return ViewCompat.onApplyWindowInsets(view, insets);
        });
    }

    public static InsetsHelper with(Window window) {
        return new InsetsHelper(window);
    }

    public InsetsHelper insetViewsWithStatusBar(View... views) {
        if (!insetViewsWithStatusBarNow(views)) {
            pendingStatusBarViews.addAll(Arrays.asList(views));
        }
        return this;
    }

    public InsetsHelper insetViewsWithNavBar(View... views) {
        if (!insetViewsWithNavBarNow(views)) {
            pendingNavBarViews.addAll(Arrays.asList(views));
        }
        return this;
    }

    /**
     * Returns false, and pads nothing, while the insets are not known yet.
     */
    public boolean insetViewsWithStatusBarNow(View... views) {
        if (insetsKnown) {
            for (View view : views) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                        view.getPaddingRight(), view.getPaddingBottom());
            }
        }
        return insetsKnown;
    }

    public boolean insetViewsWithNavBarNow(View... views) {
        if (insetsKnown) {
            for (View view : views) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                        view.getPaddingRight(), view.getPaddingBottom() + navBarHeight);
            }
        }
        return insetsKnown;
    }

    /**
     * For a view whose neighbours below it may be gone: its bottom margin grows by the navigation
     * bar's height, so it stays clear of the bar on its own.
     */
    public boolean insetViewsWithNavBarGoneMarginNow(View... views) {
        if (insetsKnown) {
            for (View view : views) {
                if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin += navBarHeight;
                    view.requestLayout();
                }
            }
        }
        return insetsKnown;
    }
}
