/*
 * Binds TracklistDialogFragment's track list and premium promo text. Promo clicks go to
 * onPremiumClick and Cancel clicks go to onCancelClick. The promo view is both a fragment field
 * and a click target, so it is stored twice: on the fragment, and here for listener removal.
 * unbind clears both fragment fields and both listeners, and it can run only once.
 */
package com.evvano.lullabies2.screen;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvano.lullabies2.R;

public class TracklistDialogFragment_ViewBinding implements Unbinder {
  private TracklistDialogFragment target;

  private View viewTextPromoPremium;

  private View viewButtonCancel;

  @UiThread
  public TracklistDialogFragment_ViewBinding(final TracklistDialogFragment target, View source) {
    this.target = target;

    View view;
    // This throws if recyclerTracklist is missing or is not a RecyclerView.
    target.recyclerTracklist = Utils.findRequiredViewAsType(source, R.id.recyclerTracklist, "field 'recyclerTracklist'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.textPromoPremium, "field 'textPromoPremium' and method 'onPremiumClick'");
    // The view is assigned without a cast, so any view type at this id is accepted.
    target.textPromoPremium = view;
    viewTextPromoPremium = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPremiumClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonCancel, "method 'onCancelClick'");
    viewButtonCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TracklistDialogFragment target = this.target;
    // A second unbind throws here, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerTracklist = null;
    target.textPromoPremium = null;

    // Removing the listeners drops the views' references to the fragment captured by the anonymous
    // classes.
    viewTextPromoPremium.setOnClickListener(null);
    viewTextPromoPremium = null;
    viewButtonCancel.setOnClickListener(null);
    viewButtonCancel = null;
  }
}
