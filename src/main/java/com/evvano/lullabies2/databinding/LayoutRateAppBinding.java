package com.evvano.lullabies2.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvano.lullabies2.R;

/**
 * View binding of layout_rate_app: the views of the layout that its fragment reads.
 */
public final class LayoutRateAppBinding {
    public final TextView textTitle;
    public final Button buttonOk;
    public final Button buttonCancel;

    private LayoutRateAppBinding(View root) {
        textTitle = root.findViewById(R.id.textTitle);
        buttonOk = root.findViewById(R.id.buttonOk);
        buttonCancel = root.findViewById(R.id.buttonCancel);
    }

    public static LayoutRateAppBinding bind(View root) {
        return new LayoutRateAppBinding(root);
    }
}
