/*
 * Stand-in for PickerLayoutManager of the layoutmanagergroup library, which is not served here.
 * Only the members that the app calls: a list that shows itemCount items at a time, snaps one to
 * its centre, shrinks (and fades) the others by their distance from it, and reports the centred
 * item to its listener when scrolling settles.
 */
package com.dingmouren.layoutmanagergroup.picker;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PickerLayoutManager extends LinearLayoutManager {

    public interface OnSelectedViewListener {
        void onSelectedView(View view, int position);
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private final float scale;
    private final boolean isAlpha;
    private OnSelectedViewListener onSelectedViewListener;

    /**
     * @param itemCount how many items show at a time; the first and last items get room to reach
     *                  the centre
     * @param scale     how much of its size an item loses at the list's edge
     * @param isAlpha   whether items also fade towards the edge
     */
    public PickerLayoutManager(Context context, RecyclerView recyclerView, int orientation, boolean reverseLayout,
                               int itemCount, float scale, boolean isAlpha) {
        super(context, orientation, reverseLayout);
        this.scale = scale;
        this.isAlpha = isAlpha;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                int extent = getOrientation() == VERTICAL ? parent.getHeight() : parent.getWidth();
                int room = extent * (itemCount - 1) / (2 * itemCount);
                int position = parent.getChildAdapterPosition(view);
                boolean first = position == 0;
                boolean last = position == state.getItemCount() - 1;
                if (getOrientation() == VERTICAL) {
                    outRect.set(0, first ? room : 0, 0, last ? room : 0);
                } else {
                    outRect.set(first ? room : 0, 0, last ? room : 0, 0);
                }
            }
        });
        snapHelper.attachToRecyclerView(recyclerView);
    }

    public void setOnSelectedViewListener(OnSelectedViewListener listener) {
        this.onSelectedViewListener = listener;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleChildren();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        scaleChildren();
        return scrolled;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    private void scaleChildren() {
        boolean vertical = getOrientation() == VERTICAL;
        float centre = (vertical ? getHeight() : getWidth()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCentre = vertical
                    ? (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
                    : (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            float distance = centre == 0 ? 0 : Math.min(1f, Math.abs(childCentre - centre) / centre);
            child.setScaleX(1f - scale * distance);
            child.setScaleY(1f - scale * distance);
            if (isAlpha) {
                child.setAlpha(1f - distance);
            }
        }
    }

    /**
     * Scrolls until the item at position sits in the centre.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && onSelectedViewListener != null) {
            View centred = snapHelper.findSnapView(this);
            if (centred != null) {
                onSelectedViewListener.onSelectedView(centred, getPosition(centred));
            }
        }
    }
}
