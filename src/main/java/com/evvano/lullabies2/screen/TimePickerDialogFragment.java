/*
 * Lets the user pick a timer length as hours and minutes on two picker wheels, then hands it to
 * the shared PlayerViewModel in milliseconds. Each wheel is a RecyclerView whose items show their
 * own position. Each wheel's layout manager reports the selected position into currentH or
 * currentM, and OK converts those two fields and closes the dialog. Wiring happens in
 * onViewStateRestored, after onViewCreated has set the binding.
 */
package com.evvano.lullabies2.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evvano.lullabies2.PlayerViewModel;
import com.evvano.lullabies2.R;
import com.evvano.lullabies2.databinding.LayoutTimePickerBinding;
import com.dingmouren.layoutmanagergroup.picker.PickerLayoutManager;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimePickerDialogFragment extends AppCompatDialogFragment {

    public static final String TAG = "TimePickerDialogFragment";

    /**
     * Lists the values 0 to maxValue - 1, each item showing its position padded to two digits, so
     * 24 gives 00 to 23 and 60 gives 00 to 59.
     */
    private static class TimeValueAdapter extends RecyclerView.Adapter<TimeValueAdapter.ViewHolder> {

        private final int maxValue;

        TimeValueAdapter(int maxValue) {
            this.maxValue = maxValue;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_value, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return maxValue;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ViewHolder(@NonNull View itemView) {
                super(itemView);
            }

            void bind(int value) {
                ((TextView) itemView).setText(String.format(Locale.ROOT, "%02d", value));
            }
        }
    }

    private LayoutTimePickerBinding binding;
    // Set only by the older binding, TimePickerDialogFragment_ViewBinding. This fragment binds
    // through view binding.
    RecyclerView recyclerHours;
    RecyclerView recyclerMins;
    private PlayerViewModel viewModel;
    /**
     * Both stay 0 until the selection listener fires for their wheel.
     */
    private int currentH, currentM;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(PlayerViewModel.class);
        setStyle(STYLE_NO_FRAME, R.style.TransparentDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_time_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = LayoutTimePickerBinding.bind(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The item counts set the ranges, 24 hours and 60 minutes, and positions double as the
        // values read back on OK.
        binding.recyclerHours.setAdapter(new TimeValueAdapter(24));
        binding.recyclerMins.setAdapter(new TimeValueAdapter(60));

        binding.recyclerHours.setLayoutManager(createPickerLayoutManager(binding.recyclerHours));
        binding.recyclerMins.setLayoutManager(createPickerLayoutManager(binding.recyclerMins));

        binding.buttonOk.setOnClickListener(v -> onOkClick());
        binding.buttonCancel.setOnClickListener(v -> onCancelClick());
    }

    private PickerLayoutManager createPickerLayoutManager(RecyclerView view) {
        PickerLayoutManager pickerLayoutManager = new PickerLayoutManager(getContext(), view, PickerLayoutManager.VERTICAL, false, 3, 0.4f, true) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return false;
            }
        };
        // One listener body serves both wheels and tells them apart by view id, so any wheel other
        // than the hours one writes minutes.
        pickerLayoutManager.setOnSelectedViewListener((v, position) -> {
            if (view.getId() == R.id.recyclerHours) {
                currentH = position;
            } else {
                currentM = position;
            }
        });
        return pickerLayoutManager;
    }

    void onOkClick() {
        // Dismisses with state loss allowed, so a click after the activity has saved its state
        // does not throw.
        dismissAllowingStateLoss();
        // For example, 1 hour and 30 minutes gives 3,600,000 + 1,800,000 = 5,400,000 ms.
        viewModel.setTimerDuration(TimeUnit.HOURS.toMillis(currentH) + TimeUnit.MINUTES.toMillis(currentM));
    }

    void onCancelClick() {
        dismissAllowingStateLoss();
    }
}
