/*
 * Attaches debounced click listeners in RateAppDialogFragment. OK and Cancel both call
 * onButtonClick with the clicked view, and the title calls onTitleClick. No fields are set on the
 * fragment, so this binding holds all three views itself, and unbind only removes their listeners.
 */
package com.evvano.lullabies2.screen;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvano.lullabies2.R;

public class RateAppDialogFragment_ViewBinding implements Unbinder {
  private RateAppDialogFragment target;

  private View viewButtonOk;

  private View viewButtonCancel;

  private View viewTextTitle;

  @UiThread
  public RateAppDialogFragment_ViewBinding(final RateAppDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.buttonOk, "method 'onButtonClick'");
    viewButtonOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is passed so the shared handler can compare it with each button and tell OK from
        // Cancel.
        target.onButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonCancel, "method 'onButtonClick'");
    viewButtonCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.textTitle, "method 'onTitleClick'");
    viewTextTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Here target is nulled directly, with no local copy, because no fragment fields need clearing
    // afterwards; a second call still throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewButtonOk.setOnClickListener(null);
    viewButtonOk = null;
    viewButtonCancel.setOnClickListener(null);
    viewButtonCancel = null;
    viewTextTitle.setOnClickListener(null);
    viewTextTitle = null;
  }
}
