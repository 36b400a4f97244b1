package com.evvano.lullabies2.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evvano.lullabies2.R;

/**
 * View binding of layout_premium: the views of the layout that its fragment reads.
 */
public final class LayoutPremiumBinding {
    public final Toolbar toolbar;
    public final TextView textView;
    public final Button buttonGet;

    private LayoutPremiumBinding(View root) {
        toolbar = root.findViewById(R.id.toolbar);
        textView = root.findViewById(R.id.textView);
        buttonGet = root.findViewById(R.id.buttonGet);
    }

    public static LayoutPremiumBinding bind(View root) {
        return new LayoutPremiumBinding(root);
    }
}
