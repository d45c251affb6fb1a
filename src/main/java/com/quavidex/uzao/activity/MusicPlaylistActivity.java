/*
 * Shows the music playlist and lets the user start, pause or switch tracks through the shared
 * MediaManager. Once storage permission is granted, the list is reloaded through SqlUtils and
 * given to MediaManager. It is then read back from MediaManager together with the current index,
 * so the adapter shows MediaManager's list. A broadcast receiver is registered in onStart and
 * removed in onStop; it refreshes the selection and rows whenever an update-UI broadcast arrives.
 * The page opens and closes with its own slide animations.
 */
package com.quavidex.uzao.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavidex.uzao.R;
import com.quavidex.uzao.adapter.MusicPlaylistAdapter;
import com.quavidex.uzao.entity.MusicInfo;
import com.quavidex.uzao.music.MediaManager;
import com.quavidex.uzao.utils.Constants;
import com.quavidex.uzao.utils.SqlUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * 播放列表页面
 *
 */
public class MusicPlaylistActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    // UI
    @BindView(R.id.lv_playList)
    ListView mPlaylist;
    @BindView(R.id.tv_playlist)
    TextView mTvPlaylist;

    // properties
    private MusicPlaylistAdapter musicPlaylistAdapter;
    private ArrayList<MusicInfo> musicInfos = new ArrayList<>();

    private MusicAudioReceiver mReceiver;
    /**
     * Index of the current track taken from MediaManager. -1 means none and suppresses scrolling
     * to a row.
     */
    private int musicIndex = -1;

    public static void startActivity(final Activity context) {
        Intent intent = new Intent(context, MusicPlaylistActivity.class);
        // Started for a result with request code 5, so the caller's onActivityResult receives code
        // 5 when this page closes. The enter animation is set here and the exit animation in
        // finish.
        context.startActivityForResult(intent, 5);
        context.overridePendingTransition(R.anim.anim_popwindow_in, 0);
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {

        super.setFlagTranslucentStatus();

        // The list is still empty at this point, so the title shows a count of 0 until permission
        // is granted and initData runs.
        mTvPlaylist.setText(getString(R.string.music_play_list, "" + musicInfos.size()));

        checkPermission(getConsumerAccept(), "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
    }

    @Override
    protected Consumer<Boolean> getConsumerAccept() {
        return new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isGranted) throws Exception {
                // The permission result can arrive after the activity is gone, and mDestroy stops
                // any work on destroyed views.
                if (mDestroy) {
                    return;
                }
                if (isGranted) {
                    // The list is cleared first, so only the entries search adds in this call
                    // remain.
                    musicInfos.clear();
                    SqlUtils.search(MusicPlaylistActivity.this, musicInfos);
                    MediaManager.getInstance().setMusicList(musicInfos);

                    initData();
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();

        registerReceiver();
    }

    /**
     * A new receiver is created on every onStart. onStop unregisters it and nulls the field, so
     * start/stop pairs never leave two receivers registered.
     */
    private void registerReceiver() {

        mReceiver = new MusicAudioReceiver();
        IntentFilter intentFilter = new IntentFilter(Constants.BROADCAST_UPDATEUI);
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Focus is cleared and the scroll is posted to the list's message queue, so it runs after the
     * pending layout. The view and index are checked again inside the Runnable because they can
     * change before it runs.
     */
    private void setListSelection() {
        if (mPlaylist != null) {
            mPlaylist.clearFocus();
            mPlaylist.post(new Runnable() {
                @Override
                public void run() {
                    if (mPlaylist != null && musicIndex > -1) {
                        mPlaylist.setSelection(musicIndex);
                    }
                }
            });
        }

        if (musicPlaylistAdapter != null) {
            musicPlaylistAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // onDestroy repeats this step. Because the field is nulled here, that second attempt does
        // nothing, which matters because unregistering the same receiver twice throws.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void initData() {
        musicIndex = MediaManager.getInstance().getMusicIndex();
        // musicInfos now points to the list MediaManager returns, not the one filled by search.
        // The positions clicked in onItemClick therefore index MediaManager's list.
        musicInfos = MediaManager.getInstance().getMusicList();

        mTvPlaylist.setText(getString(R.string.music_play_list, "" + musicInfos.size()));
        musicPlaylistAdapter = new MusicPlaylistAdapter(MusicPlaylistActivity.this, musicInfos);
        mPlaylist.setAdapter(musicPlaylistAdapter);
        mPlaylist.setOnItemClickListener(this);

        setListSelection();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        String playUrl = MediaManager.getInstance().getCurMusicUrl();
        String itemUrl = musicInfos.get(i).getUrl();

        MediaManager.getInstance().setMusicIndex(i);
        if (MediaManager.getInstance().isPrepare()) {
            if (itemUrl.equals(playUrl)) {
                if (MediaManager.getInstance().isPlaying()) {
                    MediaManager.getInstance().pauseMusicUser();
                } else {
                    MediaManager.getInstance().startMusicUser();
                }
            } else {
                MediaManager.getInstance().playMusic();
            }
        } else {
            MediaManager.getInstance().playMusic();
        }

        // Redraws the rows so they show the new index or play state.
        if (musicPlaylistAdapter != null) {
            musicPlaylistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the exit animation for every way this page closes, including the two buttons
        // below.
        overridePendingTransition(0, R.anim.anim_popwindow_out);
    }

    /**
     * The back area and the close text both just finish the page.
     */
    @OnClick({R.id.LL_back, R.id.tv_close_music})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LL_back:
            case R.id.tv_close_music:
                this.finish();
                break;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_music_playlist;
    }

    /**
     * Ignores broadcasts that arrive after destruction; otherwise it scrolls to the current track
     * and redraws the rows.
     */
    class MusicAudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mDestroy) {
                return;
            }
            musicIndex = MediaManager.getInstance().getMusicIndex();
            setListSelection();
        }
    }
}
