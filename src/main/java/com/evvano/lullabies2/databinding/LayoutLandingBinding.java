package com.evvano.lullabies2.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evvano.lullabies2.R;

/**
 * View binding of layout_landing: the views of the layout that its fragment reads.
 */
public final class LayoutLandingBinding {
    public final ImageView imageBgDetails;
    public final ImageView imageCloud;
    public final Button buttonMenu;
    public final Button buttonPlay;
    public final Button buttonSettings;

    private LayoutLandingBinding(View root) {
        imageBgDetails = root.findViewById(R.id.imageBgDetails);
        imageCloud = root.findViewById(R.id.imageCloud);
        buttonMenu = root.findViewById(R.id.buttonMenu);
        buttonPlay = root.findViewById(R.id.buttonPlay);
        buttonSettings = root.findViewById(R.id.buttonSettings);
    }

    public static LayoutLandingBinding bind(View root) {
        return new LayoutLandingBinding(root);
    }
}
