/*
 * Binds MusicFragment's annotated views and click handlers from an inflated view tree, and undoes
 * that binding on request. The constructor looks up each view by id and stores it in the matching
 * fragment field. It gives the six clickable views listeners that all forward to onViewClicked,
 * and unbind clears those fields and listeners and may run only once.
 */
package com.quavidex.uzao.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.uzao.R;

public class MusicFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind, which nulls it to mark the bindings as cleared.
     */
    private MusicFragment target;

    /**
     * Each clickable view is kept so unbind can remove its listener.
     */
    private View view2131296395;
    private View view2131296401;
    private View view2131296397;
    private View view2131296398;
    private View view2131296392;
    private View view2131296391;

    @UiThread
    public MusicFragment_ViewBinding(final MusicFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from source or the view has another
        // type, so the layout must contain every one of these views.
        target.mStartime = Utils.findRequiredViewAsType(source, R.id.tv_startime, "field 'mStartime'", TextView.class);
        target.mAnimationMusic = Utils.findRequiredViewAsType(source, R.id.animation_music, "field 'mAnimationMusic'", ImageView.class);
        target.mMusicSeekbar = Utils.findRequiredViewAsType(source, R.id.music_seekbar, "field 'mMusicSeekbar'", SeekBar.class);
        target.mEndtime = Utils.findRequiredViewAsType(source, R.id.tv_endtime, "field 'mEndtime'", TextView.class);
        target.mCoverBg = Utils.findRequiredViewAsType(source, R.id.cover_bg, "field 'mCoverBg'", TextView.class);
        // img_play is both a field and a click target, so it is found once, cast for the field,
        // and then given a listener.
        view = Utils.findRequiredView(source, R.id.img_play, "field 'mImgPlayStatus' and method 'onViewClicked'");
        target.mImgPlayStatus = Utils.castView(view, R.id.img_play, "field 'mImgPlayStatus'", ImageView.class);
        view2131296395 = view;
        // DebouncingOnClickListener drops clicks that follow another too quickly, so a double tap
        // does not reach onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Views bound only for clicks get no fragment field; all their listeners call the same
        // onViewClicked, which switches on the view id.
        view = Utils.findRequiredView(source, R.id.img_voice_start, "method 'onViewClicked'");
        view2131296401 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_playlist, "method 'onViewClicked'");
        view2131296397 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_pre, "method 'onViewClicked'");
        view2131296398 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_next, "method 'onViewClicked'");
        view2131296392 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_more, "method 'onViewClicked'");
        view2131296391 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        MusicFragment target = this.target;
        // A second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fragment fields are nulled, so code reading them after unbind sees null.
        target.mStartime = null;
        target.mAnimationMusic = null;
        target.mMusicSeekbar = null;
        target.mEndtime = null;
        target.mCoverBg = null;
        target.mImgPlayStatus = null;

        // Removing the listeners drops each view's reference to the fragment.
        view2131296395.setOnClickListener(null);
        view2131296395 = null;
        view2131296401.setOnClickListener(null);
        view2131296401 = null;
        view2131296397.setOnClickListener(null);
        view2131296397 = null;
        view2131296398.setOnClickListener(null);
        view2131296398 = null;
        view2131296392.setOnClickListener(null);
        view2131296392 = null;
        view2131296391.setOnClickListener(null);
        view2131296391 = null;
    }
}
