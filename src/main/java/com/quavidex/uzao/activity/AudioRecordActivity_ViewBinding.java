/*
 * Binds the wave_view and tv_start views into AudioRecordActivity's fields and attaches debouncing
 * click listeners to tv_start and home, both of which call target.onClick. unbind reverses every
 * assignment and listener so the views no longer point at the activity.
 */
package com.quavidex.uzao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.uzao.R;
import com.quavidex.uzao.recording.WaveView;

public class AudioRecordActivity_ViewBinding implements Unbinder {
  private AudioRecordActivity target;

  private View tvStartView;
  private View homeView;

  @UiThread
  public AudioRecordActivity_ViewBinding(AudioRecordActivity target) {
    // Uses the window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioRecordActivity_ViewBinding(final AudioRecordActivity target, View source) {
    this.target = target;

    View view;
    // The description string only appears in the error thrown when the id is missing from the
    // layout.
    target.mWaveView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'mWaveView'", WaveView.class);
    view = Utils.findRequiredView(source, R.id.tv_start, "field 'tvStart' and method 'onClick'");
    target.tvStart = Utils.castView(view, R.id.tv_start, "field 'tvStart'", ImageView.class);
    tvStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.home, "method 'onClick'");
    homeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioRecordActivity target = this.target;
    // target is cleared first, so a second unbind call throws IllegalStateException instead of
    // clearing the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWaveView = null;
    target.tvStart = null;

    // Removing the listeners breaks the reference from each view back to the activity.
    tvStartView.setOnClickListener(null);
    tvStartView = null;
    homeView.setOnClickListener(null);
    homeView = null;
  }
}
