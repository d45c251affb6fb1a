/*
 * Wires a playlist row's song title, artist text and playing-indicator image to their layout ids
 * on the UI thread, and nulls them again in unbind.
 */
package com.quavidex.uzao.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavidex.uzao.R;

public class MusicPlaylistAdapter$MusicHolder_ViewBinding implements Unbinder {

    private MusicPlaylistAdapter.MusicHolder target;

    @UiThread
    public MusicPlaylistAdapter$MusicHolder_ViewBinding(MusicPlaylistAdapter.MusicHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the row layout or the view has another
        // type.
        target.mSong = Utils.findRequiredViewAsType(source, R.id.tv_name_artist, "field 'mSong'", TextView.class);
        target.mArtist = Utils.findRequiredViewAsType(source, R.id.tv_artist, "field 'mArtist'", TextView.class);
        target.mImgPlayFlash = Utils.findRequiredViewAsType(source, R.id.img_play_flash, "field 'mImgPlayFlash'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MusicPlaylistAdapter.MusicHolder target = this.target;
        // A second unbind throws because the first one already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSong = null;
        target.mArtist = null;
        target.mImgPlayFlash = null;
    }


}
