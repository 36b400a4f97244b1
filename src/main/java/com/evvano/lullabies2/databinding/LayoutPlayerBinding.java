package com.evvano.lullabies2.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvano.lullabies2.R;
import com.google.android.gms.ads.AdView;

/**
 * View binding of layout_player: the views of the layout that its fragment reads.
 */
public final class LayoutPlayerBinding {
    public final ImageView image;
    public final ImageView toggleDayNight;
    public final TextView textTrackTitle;
    public final TextView textTimer;
    public final Button buttonPrevTrack;
    public final ImageView buttonPlayPause;
    public final Button buttonNextTrack;
    public final Button buttonMenu;
    public final Button buttonTimer;
    public final ImageView buttonSettings;
    public final AdView adView;
    public final ImageView customPromoImage;

    private LayoutPlayerBinding(View root) {
        image = root.findViewById(R.id.image);
        toggleDayNight = root.findViewById(R.id.toggleDayNight);
        textTrackTitle = root.findViewById(R.id.textTrackTitle);
        textTimer = root.findViewById(R.id.textTimer);
        buttonPrevTrack = root.findViewById(R.id.buttonPrevTrack);
        buttonPlayPause = root.findViewById(R.id.buttonPlayPause);
        buttonNextTrack = root.findViewById(R.id.buttonNextTrack);
        buttonMenu = root.findViewById(R.id.buttonMenu);
        buttonTimer = root.findViewById(R.id.buttonTimer);
        buttonSettings = root.findViewById(R.id.buttonSettings);
        adView = root.findViewById(R.id.adView);
        customPromoImage = root.findViewById(R.id.customPromoImage);
    }

    public static LayoutPlayerBinding bind(View root) {
        return new LayoutPlayerBinding(root);
    }
}
