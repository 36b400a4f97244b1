/*
 * Binds a LandingFragment to its inflated view by finding two images and three buttons by id and
 * storing them in the fragment's fields. Each button gets a click listener that calls the
 * fragment's menu, play or settings handler. Three dimension values are read from resources once,
 * at bind time. The three button views are also kept here so that unbind can remove their
 * listeners after clearing the fragment's fields; unbind may run only once.
 */
package com.evvano.lullabies2.screen;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvano.lullabies2.R;

public class LandingFragment_ViewBinding implements Unbinder {
  private LandingFragment target;

  private View viewButtonSettings;

  private View viewButtonMenu;

  private View viewButtonPlay;

  @UiThread
  public LandingFragment_ViewBinding(final LandingFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException, naming the quoted field, if the id is absent from
    // source; the typed variant also throws when the view is not an ImageView. A layout change
    // therefore fails at bind time rather than later.
    target.imageBgDetails = Utils.findRequiredViewAsType(source, R.id.imageBgDetails, "field 'imageBgDetails'", ImageView.class);
    target.imageCloud = Utils.findRequiredViewAsType(source, R.id.imageCloud, "field 'imageCloud'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.buttonMenu, "field 'buttonMenu' and method 'onMenuClick'");
    target.buttonMenu = view;
    viewButtonMenu = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap calls onMenuClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonPlay, "field 'buttonPlay' and method 'onPlayClick'");
    target.buttonPlay = view;
    viewButtonPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonSettings, "field 'buttonSettings' and method 'onSettingsClick'");
    target.buttonSettings = view;
    viewButtonSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsClick();
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimension returns the size already converted to pixels for the device density, whereas
    // getFloat below reads the dimen as a plain float, which suits a scale factor.
    target.detailsRightOffset = res.getDimension(R.dimen.offset_right_bg_details);
    target.detailsTopOffset = res.getDimension(R.dimen.offset_top_bg_details);
    target.cloudScale = Utils.getFloat(context, R.dimen.scale_cloud);
  }

  @Override
  @CallSuper
  public void unbind() {
    LandingFragment target = this.target;
    // A second unbind throws here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageBgDetails = null;
    target.imageCloud = null;
    target.buttonMenu = null;
    target.buttonPlay = null;
    target.buttonSettings = null;

    viewButtonMenu.setOnClickListener(null);
    viewButtonMenu = null;
    viewButtonPlay.setOnClickListener(null);
    viewButtonPlay = null;
    viewButtonSettings.setOnClickListener(null);
    viewButtonSettings = null;
  }
}
