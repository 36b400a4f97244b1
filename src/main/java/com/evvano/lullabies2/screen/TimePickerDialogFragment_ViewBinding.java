/*
 * Binds TimePickerDialogFragment's hour and minute RecyclerViews and routes OK and Cancel clicks
 * to onOkClick and onCancelClick. The two lists go into fragment fields, while the buttons are
 * held here only so their listeners can be detached. unbind clears both lists and both listeners,
 * and it throws if repeated.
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

public class TimePickerDialogFragment_ViewBinding implements Unbinder {
  private TimePickerDialogFragment target;

  private View viewButtonOk;

  private View viewButtonCancel;

  @UiThread
  public TimePickerDialogFragment_ViewBinding(final TimePickerDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not a RecyclerView, so
    // swapping the layout to another widget fails at bind time.
    target.recyclerHours = Utils.findRequiredViewAsType(source, R.id.recyclerHours, "field 'recyclerHours'", RecyclerView.class);
    target.recyclerMins = Utils.findRequiredViewAsType(source, R.id.recyclerMins, "field 'recyclerMins'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.buttonOk, "method 'onOkClick'");
    viewButtonOk = view;
    // The debouncing listener ignores a repeat click that arrives before the previous one is
    // handled, so a double tap calls onOkClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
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
    // The local copy keeps the fragment reachable for clearing its fields after this.target is
    // nulled.
    TimePickerDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerHours = null;
    target.recyclerMins = null;

    viewButtonOk.setOnClickListener(null);
    viewButtonOk = null;
    viewButtonCancel.setOnClickListener(null);
    viewButtonCancel = null;
  }
}
