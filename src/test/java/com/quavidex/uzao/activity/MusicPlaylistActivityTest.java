/*
 * Tests the music playlist page against a fake music library set up by PhoneMusic, checking the
 * header count, the row texts and what taps on rows do. PhoneMusic.library() stocks the library
 * first, then musicPage and playlist open the pages in turn. Playback state is read back through
 * the shared MediaManager singleton.
 */
package com.quavidex.uzao.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.uzao.Lamp;
import com.quavidex.uzao.R;
import com.quavidex.uzao.music.MediaManager;
import com.quavidex.uzao.music.PhoneMusic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.quavidex.uzao.music.PhoneMusic.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneMusic.PhoneVisualizer.class)
public class MusicPlaylistActivityTest {

    /** Job 10: the playlist lists the media store's mp3 music by title; a tap plays, a tap on the playing song pauses. */
    @Test
    public void playlistListsTheMusicAndTapsPlayAndPause() {
        Lamp lamp = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        // The library has to be stocked before the pages open, so that the playlist has three
        // songs to list and count in its header.
        PhoneMusic.library();
        Activity list = PhoneMusic.playlist(PhoneMusic.musicPage(lamp));
        assertEquals("Playlist (3)", ((TextView) list.findViewById(R.id.tv_playlist)).getText().toString());
        // Each row adds its name text, a space, its artist text and a bar, so the expected string
        // holds the rows in list order.
        assertEquals("Alpha -Ann|Bravo -unknown|Charlie -Cy|", rows(list));

        // Position 1 is the second row, Bravo.
        tap(list, 1);
        assertTrue(MediaManager.getInstance().isPlaying());
        assertEquals("Bravo", MediaManager.getInstance().getMusicInfo().getName());
        // Child 1 is the same row as position 1 only because the short list is not scrolled.
        View playing = ((ListView) list.findViewById(R.id.lv_playList)).getChildAt(1);
        assertTrue(playing.findViewById(R.id.tv_name_artist).isSelected());
        assertEquals(View.VISIBLE, playing.findViewById(R.id.img_play_flash).getVisibility());

        // A second tap on the playing row pauses it, but the song stays the current one.
        tap(list, 1);
        assertFalse(MediaManager.getInstance().isPlaying());
        assertEquals("Bravo", MediaManager.getInstance().getMusicInfo().getName());
        // A tap on another row starts that song at once, with no second tap needed.
        tap(list, 2);
        assertTrue(MediaManager.getInstance().isPlaying());
        assertEquals("Charlie", MediaManager.getInstance().getMusicInfo().getName());
    }

    /**
     * Walks only the laid-out children, so a list longer than the view would give fewer rows than
     * songs.
     */
    private static String rows(Activity list) {
        ListView rows = list.findViewById(R.id.lv_playList);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            text.append(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name_artist)).getText())
                    .append(' ').append(((TextView) rows.getChildAt(i).findViewById(R.id.tv_artist)).getText()).append('|');
        }
        return text.toString();
    }
}
