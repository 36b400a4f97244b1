/*
 * Binds PremiumFragment's toolbar and text view and routes the get button's clicks to onGetClick.
 * unbind clears both fields and the button's listener, and it throws on a second call.
 */
package com.evvano.lullabies2.screen;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvano.lullabies2.R;

public class PremiumFragment_ViewBinding implements Unbinder {
  private PremiumFragment target;

  private View viewButtonGet;

  @UiThread
  public PremiumFragment_ViewBinding(final PremiumFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // textView is fetched without a type check, so any view with this id satisfies it; only a
    // missing id throws.
    target.textView = Utils.findRequiredView(source, R.id.textView, "field 'textView'");
    // The get button is not stored on the fragment; this class keeps it only to remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.buttonGet, "method 'onGetClick'");
    viewButtonGet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PremiumFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.textView = null;

    viewButtonGet.setOnClickListener(null);
    viewButtonGet = null;
  }
}
