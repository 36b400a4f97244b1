/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), whose ad service cannot be had
 * here. Only the members that the app calls. No ad ever fills.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner's place in the layout. It stays empty, since no ad fills.
 */
public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
