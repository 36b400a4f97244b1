/*
 * Wires the six action rows of MoreActionsDialogFragment to their click handlers. The constructor
 * finds each row by id in source and throws IllegalStateException if one is missing. Each row gets
 * a debouncing listener that calls the matching click method on the fragment. Only the remove-ads
 * row is also stored on the fragment; the other five are held here solely so unbind can detach
 * their listeners. unbind clears that one field and all six listeners, and it may run once.
 */
package com.evvano.lullabies2.screen;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvano.lullabies2.R;

public class MoreActionsDialogFragment_ViewBinding implements Unbinder {
  private MoreActionsDialogFragment target;

  private View viewActionRemoveAds;

  private View viewActionMoreApps;

  private View viewActionRateApp;

  private View viewActionShareApp;

  private View viewActionContact;

  private View viewActionPrivacy;

  @UiThread
  public MoreActionsDialogFragment_ViewBinding(final MoreActionsDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // The description string appears in the exception message when the id is missing, naming both
    // the field and the method that need the view.
    view = Utils.findRequiredView(source, R.id.actionRemoveAds, "field 'actionRemoveAds' and method 'onRemoveAdsClick'");
    target.actionRemoveAds = view;
    viewActionRemoveAds = view;
    // The anonymous listener captures the final target, so the view keeps the fragment reachable
    // until unbind clears this listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveAdsClick();
      }
    });
    // This is a listener-only binding: the view is kept in this class, not on the fragment,
    // because its listener must still be removed in unbind.
    view = Utils.findRequiredView(source, R.id.actionMoreApps, "method 'onMoreAppsClick'");
    viewActionMoreApps = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreAppsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.actionRateApp, "method 'onRateAppClick'");
    viewActionRateApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRateAppClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.actionShareApp, "method 'onShareAppClick'");
    viewActionShareApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareAppClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.actionContact, "method 'onContactClick'");
    viewActionContact = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.actionPrivacy, "method 'onPrivacyClick'");
    viewActionPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreActionsDialogFragment target = this.target;
    // A second unbind throws here, since target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionRemoveAds = null;

    // Removing each listener drops the view's reference to the fragment that the anonymous class
    // captured.
    viewActionRemoveAds.setOnClickListener(null);
    viewActionRemoveAds = null;
    viewActionMoreApps.setOnClickListener(null);
    viewActionMoreApps = null;
    viewActionRateApp.setOnClickListener(null);
    viewActionRateApp = null;
    viewActionShareApp.setOnClickListener(null);
    viewActionShareApp = null;
    viewActionContact.setOnClickListener(null);
    viewActionContact = null;
    viewActionPrivacy.setOnClickListener(null);
    viewActionPrivacy = null;
  }
}
