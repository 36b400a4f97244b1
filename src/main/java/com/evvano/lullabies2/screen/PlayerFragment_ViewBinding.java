/*
 * Binds PlayerFragment to its layout by filling nine view fields on the fragment and attaching
 * seven debounced click listeners. It also loads the track title array and the night background
 * drawable from resources, once, at bind time. Several buttons are looked up as a plain View, kept
 * here for listener removal, and then cast separately for the fragment's typed field. The next and
 * previous buttons share one handler that receives the clicked view. unbind nulls the nine view
 * fields and removes all seven listeners but leaves the two resource fields set, and it throws if
 * called again.
 */
package com.evvano.lullabies2.screen;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvano.lullabies2.R;
import com.google.android.gms.ads.AdView;

public class PlayerFragment_ViewBinding implements Unbinder {
  private PlayerFragment target;

  private View viewToggleDayNight;

  private View viewButtonSettings;

  private View viewButtonPlayPause;

  private View viewButtonNextTrack;

  private View viewButtonMenu;

  private View viewButtonPrevTrack;

  private View viewButtonTimer;

  @UiThread
  public PlayerFragment_ViewBinding(final PlayerFragment target, View source) {
    this.target = target;

    View view;
    // The layout id is image while the fragment field is imageBackground; renaming either side
    // must keep this pairing.
    target.imageBackground = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageBackground'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.toggleDayNight, "field 'toggleDayNight' and method 'onDayNightToggleClick'");
    // castView throws IllegalStateException if the view is not an ImageView. The uncast view is
    // kept in viewToggleDayNight because plain View is enough to clear the listener later.
    target.toggleDayNight = Utils.castView(view, R.id.toggleDayNight, "field 'toggleDayNight'", ImageView.class);
    viewToggleDayNight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDayNightToggleClick();
      }
    });
    // adView is bound only as a field; no listener is attached to it.
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    view = Utils.findRequiredView(source, R.id.buttonSettings, "field 'buttonSettings' and method 'onSettingsClick'");
    target.buttonSettings = Utils.castView(view, R.id.buttonSettings, "field 'buttonSettings'", ImageView.class);
    viewButtonSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsClick();
      }
    });
    target.textTrackTitle = Utils.findRequiredViewAsType(source, R.id.textTrackTitle, "field 'textTrackTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonPlayPause, "field 'buttonPlayPause' and method 'onPlayPauseClick'");
    target.buttonPlayPause = Utils.castView(view, R.id.buttonPlayPause, "field 'buttonPlayPause'", ImageView.class);
    viewButtonPlayPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPauseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonNextTrack, "field 'buttonNextTrack' and method 'onSkipTrackClick'");
    target.buttonNextTrack = view;
    viewButtonNextTrack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed so onSkipTrackClick can tell next from previous, since
        // buttonPrevTrack below calls the same handler.
        target.onSkipTrackClick(p0);
      }
    });
    target.textTimer = Utils.findRequiredViewAsType(source, R.id.textTimer, "field 'textTimer'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonMenu, "field 'buttonMenu' and method 'onMenuClick'");
    target.buttonMenu = view;
    viewButtonMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuClick();
      }
    });
    // The previous-track button has no fragment field; only this class holds it, so that unbind
    // can clear its listener.
    view = Utils.findRequiredView(source, R.id.buttonPrevTrack, "method 'onSkipTrackClick'");
    viewButtonPrevTrack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipTrackClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonTimer, "method 'onTimerClick'");
    viewButtonTimer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimerClick();
      }
    });

    Context context = source.getContext();
    // Both values come from the view's context at bind time, and nothing here refreshes them
    // afterwards.
    target.trackTitles = context.getResources().getStringArray(R.array.track_titles);
    // ContextCompat.getDrawable selects the right platform call for the running API level.
    target.nightBgDrawable = ContextCompat.getDrawable(context, R.drawable.background_night);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerFragment target = this.target;
    // A second unbind throws here, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are cleared; trackTitles and nightBgDrawable stay on the fragment after
    // unbind.
    target.imageBackground = null;
    target.toggleDayNight = null;
    target.adView = null;
    target.buttonSettings = null;
    target.textTrackTitle = null;
    target.buttonPlayPause = null;
    target.buttonNextTrack = null;
    target.textTimer = null;
    target.buttonMenu = null;

    // Removing each listener drops the view's reference to the fragment captured by the anonymous
    // class.
    viewToggleDayNight.setOnClickListener(null);
    viewToggleDayNight = null;
    viewButtonSettings.setOnClickListener(null);
    viewButtonSettings = null;
    viewButtonPlayPause.setOnClickListener(null);
    viewButtonPlayPause = null;
    viewButtonNextTrack.setOnClickListener(null);
    viewButtonNextTrack = null;
    viewButtonMenu.setOnClickListener(null);
    viewButtonMenu = null;
    viewButtonPrevTrack.setOnClickListener(null);
    viewButtonPrevTrack = null;
    viewButtonTimer.setOnClickListener(null);
    viewButtonTimer = null;
  }
}
