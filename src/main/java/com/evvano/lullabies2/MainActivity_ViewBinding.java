/*
 * Binds a MainActivity's views and click handlers from a root view, then clears them on unbind.
 * The constructor finds each required view by id, stores it in the activity's fields, and attaches
 * click listeners for play, light toggle, next and previous. It keeps its own references to those
 * four clickable views so unbind can remove their listeners. unbind works once per binding, since
 * a second call throws.
 */
package com.evvano.lullabies2;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View playView;

  private View lightToggleView;

  private View nextView;

  private View previousView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The lookup root defaults to the activity window's decor view, so the activity's content view
    // must already be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'textTitle'", TextView.class);
    target.imageBackground = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageBackground'", ImageView.class);
    target.buttonList = Utils.findRequiredViewAsType(source, R.id.list, "field 'buttonList'", ImageButton.class);
    target.buttonSettings = Utils.findRequiredViewAsType(source, R.id.settings, "field 'buttonSettings'", ImageButton.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawerLayout'", DrawerLayout.class);
    target.recyclerPlaylist = Utils.findRequiredViewAsType(source, R.id.recyclerPlaylist, "field 'recyclerPlaylist'", RecyclerView.class);
    // A required lookup fails with an exception if the id is missing, rather than leaving the
    // field null.
    view = Utils.findRequiredView(source, R.id.play, "field 'buttonPlay' and method 'onPlayToggleAction'");
    target.buttonPlay = Utils.castView(view, R.id.play, "field 'buttonPlay'", ImageButton.class);
    playView = view;
    // DebouncingOnClickListener ignores a click that arrives right after one it has just handled,
    // so a quick double tap calls onPlayToggleAction once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayToggleAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonLightToggle, "field 'buttonLightToggle' and method 'onLightToggle'");
    target.buttonLightToggle = Utils.castView(view, R.id.buttonLightToggle, "field 'buttonLightToggle'", Button.class);
    lightToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLightToggle();
      }
    });
    target.buttonTimer = Utils.findRequiredViewAsType(source, R.id.buttonTimer, "field 'buttonTimer'", Button.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    view = Utils.findRequiredView(source, R.id.next, "field 'buttonNext' and method 'onChangeTrackAction'");
    // buttonNext is assigned as a plain View, so no type cast is checked here, unlike buttonPlay.
    target.buttonNext = view;
    nextView = view;
    // Next and previous share onChangeTrackAction, and the clicked view p0 is passed so the
    // handler receives which of the two was pressed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeTrackAction(p0);
      }
    });
    // The previous button has no activity field and is held only in previousView so its listener
    // can be removed later.
    view = Utils.findRequiredView(source, R.id.previous, "method 'onChangeTrackAction'");
    previousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeTrackAction(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is nulled before the fields are cleared, so a repeated unbind throws
    // IllegalStateException instead of clearing them a second time.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textTitle = null;
    target.imageBackground = null;
    target.buttonList = null;
    target.buttonSettings = null;
    target.drawerLayout = null;
    target.recyclerPlaylist = null;
    target.buttonPlay = null;
    target.buttonLightToggle = null;
    target.buttonTimer = null;
    target.adView = null;
    target.buttonNext = null;

    // Removing each listener drops the anonymous listener's captured reference to the activity, so
    // these views no longer keep it reachable.
    playView.setOnClickListener(null);
    playView = null;
    lightToggleView.setOnClickListener(null);
    lightToggleView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    previousView.setOnClickListener(null);
    previousView = null;
  }
}
