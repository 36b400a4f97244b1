/*
 * Feeds a RecyclerView with one row per track and is configured through chainable with-setters.
 * Premium marks follow a LiveData from BillingStateHolder. The observer is attached by whichever
 * of the two setters completes the pair of lifecycle owner and holder, and each new value rebinds
 * every row. A rebind carrying TRACK_CHANGE_PAYLOAD restyles only the current-track mark, while a
 * full bind also sets the title and the premium mark. A tapped row reports its 1-based track id to
 * the listener.
 */
package com.evvano.lullabies2;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.evvano.lullabies2.util.Supplier;

import java.util.List;

/**
 * Lists the 15 tracks as "N. Title". The current track, read from the supplier, is marked; with a
 * BillingStateHolder and a lifecycle owner given, tracks 11 to 15 are marked premium while the
 * premium subscription is not active.
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.ViewHolder> {
    /**
     * Payload of a partial rebind that only refreshes the current-track mark.
     */
    public static final String TRACK_CHANGE_PAYLOAD = "track_change";

    /**
     * The row count is fixed here, not taken from the titles array, so that array must hold at
     * least 15 entries or binding a later row throws.
     */
    private static final int TRACK_COUNT = 15;
    /**
     * This count is kept apart from LullabyTrackList's own free-track count, and rows above 10 get
     * the premium mark.
     */
    private static final int FREE_TRACK_COUNT = 10;

    public interface OnTrackSelectedListener {
        void onTrackSelected(int trackId);
    }

    private OnTrackSelectedListener onTrackSelectedListener;
    private Supplier<Integer> currentTrackIdSupplier;
    private LifecycleOwner lifecycleOwner;
    private BillingStateHolder billingStateHolder;
    /**
     * Stays false until the LiveData first delivers; a delivered null also counts as false.
     */
    private boolean premiumActive;
    private String[] titles;

    public TrackAdapter withOnTrackSelectedListener(OnTrackSelectedListener listener) {
        this.onTrackSelectedListener = listener;
        return this;
    }

    public TrackAdapter withCurrentTrackIdSupplier(Supplier<Integer> supplier) {
        this.currentTrackIdSupplier = supplier;
        return this;
    }

    public TrackAdapter withLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        followPremiumState();
        return this;
    }

    public TrackAdapter withBillingStateHolder(BillingStateHolder billingStateHolder) {
        this.billingStateHolder = billingStateHolder;
        followPremiumState();
        return this;
    }

    private void followPremiumState() {
        if (lifecycleOwner != null && billingStateHolder != null) {
            billingStateHolder.getPremiumSubscriptionState().observe(lifecycleOwner, premium -> {
                premiumActive = Boolean.TRUE.equals(premium);
                // Every row is rebound because any row above 10 may change its premium mark.
                notifyDataSetChanged();
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Titles load once, from the parent's resources, on the first holder creation, which comes
        // before any bind.
        if (titles == null) {
            titles = parent.getResources().getStringArray(R.array.track_titles);
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions are 0-based and ids 1-based: position 10 is track 11, whose premium mark shows
        // while a holder is set and premium is not active.
        int trackId = position + 1;
        holder.textTitle.setText(holder.itemView.getContext().getString(R.string.track_title_format,
                trackId, titles[position]));
        holder.textPremium.setVisibility(billingStateHolder != null && !premiumActive
                && trackId > FREE_TRACK_COUNT ? View.VISIBLE : View.GONE);
        bindCurrentMark(holder, trackId);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list, or one without this marker, means a full bind.
        if (payloads.contains(TRACK_CHANGE_PAYLOAD)) {
            bindCurrentMark(holder, position + 1);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    private void bindCurrentMark(ViewHolder holder, int trackId) {
        // With no supplier, or with a supplier that returns null, no row is marked.
        Integer currentTrackId = currentTrackIdSupplier != null ? currentTrackIdSupplier.get() : null;
        boolean current = currentTrackId != null && currentTrackId == trackId;
        holder.itemView.setSelected(current);
        holder.textTitle.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                current ? R.color.colorAccent : R.color.colorWhite));
        holder.textTitle.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return TRACK_COUNT;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textTitle;
        final TextView textPremium;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.textTrackTitle);
            textPremium = itemView.findViewById(R.id.textPremium);
            itemView.setOnClickListener(view -> {
                // A tap that lands before the row has a position again, for example right after
                // notifyDataSetChanged, is dropped.
                if (onTrackSelectedListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onTrackSelectedListener.onTrackSelected(getAdapterPosition() + 1);
                }
            });
        }
    }
}
