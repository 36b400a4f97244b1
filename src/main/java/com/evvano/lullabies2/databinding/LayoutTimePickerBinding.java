package com.evvano.lullabies2.databinding;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.evvano.lullabies2.R;

/**
 * View binding of layout_time_picker: the views of the layout that its fragment reads.
 */
public final class LayoutTimePickerBinding {
    public final RecyclerView recyclerHours;
    public final RecyclerView recyclerMins;
    public final Button buttonOk;
    public final Button buttonCancel;

    private LayoutTimePickerBinding(View root) {
        recyclerHours = root.findViewById(R.id.recyclerHours);
        recyclerMins = root.findViewById(R.id.recyclerMins);
        buttonOk = root.findViewById(R.id.buttonOk);
        buttonCancel = root.findViewById(R.id.buttonCancel);
    }

    public static LayoutTimePickerBinding bind(View root) {
        return new LayoutTimePickerBinding(root);
    }
}
