/*
 * Binds MusicPlaylistActivity's list and title views by id and sends clicks on the back area and
 * the close text to its onClick. The two clickable views are kept in fields so unbind can remove
 * their listeners as well as clear the activity's view fields. A missing view, or one of the wrong
 * type, makes construction fail, and unbind may run only once.
 */
package com.quavidex.uzao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.uzao.R;

/**
 * MusicPlaylistActivity绑定
 *
 */
public class MusicPlaylistActivity_ViewBinding implements Unbinder {
    private MusicPlaylistActivity target;

    /**
     * Keep the back and close views so unbind can detach their listeners.
     */
    private View view2131296263;
    private View view2131296570;

    @UiThread
    public MusicPlaylistActivity_ViewBinding(MusicPlaylistActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MusicPlaylistActivity_ViewBinding(final MusicPlaylistActivity target, View source) {
        this.target = target;

        View view;
        target.mPlaylist = Utils.findRequiredViewAsType(source, R.id.lv_playList, "field 'mPlaylist'", ListView.class);
        target.mTvPlaylist = Utils.findRequiredViewAsType(source, R.id.tv_playlist, "field 'mTvPlaylist'", TextView.class);
        view = Utils.findRequiredView(source, R.id.LL_back, "method 'onClick'");
        view2131296263 = view;
        // A DebouncingOnClickListener ignores further clicks on any debounced view until its
        // posted reset runs, so a quick double tap reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_close_music, "method 'onClick'");
        view2131296570 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MusicPlaylistActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPlaylist = null;
        target.mTvPlaylist = null;

        // Listeners are removed before the references are dropped, so these views stop calling
        // into the activity.
        view2131296263.setOnClickListener(null);
        view2131296263 = null;
        view2131296570.setOnClickListener(null);
        view2131296570 = null;
    }
}
