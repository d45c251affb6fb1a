package com.quavidex.uzao.music;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.quavidex.uzao.entity.MusicInfo;
import com.quavidex.uzao.utils.SqlUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static com.quavidex.uzao.music.PhoneMusic.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's rules, on the media store's songs: Alpha 2:05, Bravo 3:20, Charlie 1:30. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {
    private final MediaManager player = MediaManager.getInstance();

    @Before
    public void songs() {
        PhoneMusic.library();
        player.setMusicList((ArrayList<MusicInfo>) SqlUtils.search(RuntimeEnvironment.getApplication(), new ArrayList<MusicInfo>()));
    }

    /** A finished song is followed by the next, from the last back to the first; single mode repeats it, and next and previous still step. */
    @Test
    public void finishedSongsFollowInOrderAndWrapButRepeatInSingleMode() {
        player.setMusicIndex(2);
        player.playMusic();
        idle(90_000 + 200);
        assertEquals("Alpha", player.getMusicInfo().getName());
        assertTrue(player.isPlaying());

        player.setMode(2);
        idle(125_000 + 200);
        assertEquals("Alpha", player.getMusicInfo().getName());
        assertTrue(player.isPlaying());
        player.playPre();
        idle(200);
        assertEquals("Charlie", player.getMusicInfo().getName());
        player.playNext();
        idle(200);
        assertEquals("Alpha", player.getMusicInfo().getName());
        assertTrue(player.isPlaying());
    }

    /** Destroying the music while a song plays releases its player. */
    @Test
    public void destroyedMusicReleasesThePlayingPlayer() {
        final List<ShadowMediaPlayer> created = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                created.add(shadow);
            }
        });
        player.setMusicIndex(0);
        player.playMusic();
        idle(200);
        player.destroyMusic();
        assertEquals(ShadowMediaPlayer.State.END, created.get(created.size() - 1).getState());
    }

    /** A song saved as a recent-play entry comes back with its duration. */
    @Test
    public void recentPlayEntryKeepsTheDuration() {
        MusicInfo song = player.getMusicList().get(0);
        assertEquals(125000, MusicInfo.parseRecentData(song.getObjJSONRecentData()).getDuration());
    }

    /** Losing audio focus, for good, for a while or to a ducking app, pauses; regaining it resumes, but not a song the user paused. */
    @Test
    public void audioFocusPausesAndResumesButKeepsTheUsersPause() {
        player.setMusicIndex(0);
        player.playMusic();
        idle(200);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        int[] losses = {AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK};
        for (int loss : losses) {
            focus.onAudioFocusChange(loss);
            assertFalse(player.isPlaying());
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            assertTrue(player.isPlaying());
        }

        player.pauseMusicUser();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(player.isPlaying());
        player.startMusicUser();
        assertTrue(player.isPlaying());
        idle(0);
    }
}
