package com.evvano.lullabies2.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvano.lullabies2.R;

/**
 * View binding of layout_tracklist: the views of the layout that its fragment reads.
 */
public final class LayoutTracklistBinding {
    public final RecyclerView recyclerTracklist;
    public final TextView textPromoPremium;
    public final ImageView customPromoImage;
    public final Button buttonCancel;

    private LayoutTracklistBinding(View root) {
        recyclerTracklist = root.findViewById(R.id.recyclerTracklist);
        textPromoPremium = root.findViewById(R.id.textPromoPremium);
        customPromoImage = root.findViewById(R.id.customPromoImage);
        buttonCancel = root.findViewById(R.id.buttonCancel);
    }

    public static LayoutTracklistBinding bind(View root) {
        return new LayoutTracklistBinding(root);
    }
}
