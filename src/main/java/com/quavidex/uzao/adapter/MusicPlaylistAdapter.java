/*
 * Lists tracks as title plus artist and highlights the row whose URL matches MediaManager's
 * current track. The highlighted row has selected text, a larger artist size and a visible bar
 * animation that runs only while playback is active. Every other row is reset to the plain look,
 * because rows are recycled.
 */
package com.quavidex.uzao.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.quavidex.uzao.R;
import com.quavidex.uzao.entity.MusicInfo;
import com.quavidex.uzao.music.MediaManager;

import java.util.List;

public class MusicPlaylistAdapter extends AbstractTAdapter<MusicInfo, MusicPlaylistAdapter.MusicHolder> {
    /**
     * Scratch values shared by all rows; bindEvent rewrites them only while a current track
     * exists.
     */
    private String urlRecent = "";
    private String url = "";

    public MusicPlaylistAdapter(Context context, List<MusicInfo> datas) {
        super(context, datas);

    }

    @Override
    protected MusicHolder getHolder(View view) {
        return new MusicHolder(view);
    }

    @Override
    protected void bindEvent(MusicHolder holder, int position) {
        MusicInfo dataItem = mDataLists.get(position);
        //歌名
        holder.mSong.setText(dataItem.getName());
        //歌手
        holder.mArtist.setText("-"+ dataItem.getArtist());

        //是否正在播放 并是当前播放歌曲
        //显现动画，
        MusicInfo musicRecent = MediaManager.getInstance().getMusicInfo();
        if (musicRecent != null) {
            urlRecent = musicRecent.getUrl();
            url = dataItem.getUrl();
        }
        //动画
        AnimationDrawable animationDrawable = (AnimationDrawable) holder.mImgPlayFlash.getBackground();
        // The musicRecent check is needed because, without a current track, url and urlRecent
        // still hold an earlier bind's values, and these may be equal.
        if (url.equals(urlRecent) && musicRecent != null) {
            holder.mSong.setSelected(true);
            holder.mArtist.setSelected(true);
            // The current row's artist text grows to 15sp, and other rows are set back to 13sp
            // because rows are recycled.
            holder.mArtist.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            holder.mImgPlayFlash.setVisibility(View.VISIBLE);

            // The bar animation follows playback: it starts while playing and stops when paused.
            if (MediaManager.getInstance().isPlaying()) {
                //继续播放动画
                animationDrawable.start();
            } else {
                if (animationDrawable.isRunning()) {
                    //停止动画
                    animationDrawable.stop();
                }
            }
        } else {
            if (animationDrawable.isRunning()) {
                //停止动画
                animationDrawable.stop();
            }
            holder.mSong.setSelected(false);
            holder.mArtist.setSelected(false);
            holder.mArtist.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
            holder.mImgPlayFlash.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.item_list_music;
    }

    protected static class MusicHolder extends BaseHolder {

        @BindView(R.id.tv_name_artist)
        TextView mSong;

        @BindView(R.id.tv_artist)
        TextView mArtist;

        @BindView(R.id.img_play_flash)
        ImageView mImgPlayFlash;


        public MusicHolder(View itemView) {
            super(itemView);
        }

    }
}
