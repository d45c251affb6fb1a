/*
 * The phone's music for the music tests, and the way to the music page. The media store is a
 * provider under MediaStore's authority over an in-memory SQLite table (so the app's query sorts
 * as on a phone), its songs known to Robolectric's media player. PhoneVisualizer is Robolectric's
 * visualizer plus the capture limits a phone reports.
 */
package com.quavidex.uzao.music;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.quavidex.uzao.Lamp;
import com.quavidex.uzao.R;
import com.quavidex.uzao.Start;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class PhoneMusic {
    private PhoneMusic() {
    }

    /** Three songs (Alpha, Bravo, Charlie), a ringtone that is no mp3, a voice memo that is no music. */
    public static void library() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        file("Charlie", "Cy", "/sdcard/Music/c.mp3", 90000, 1);
        file("Ring", "Sys", "/sdcard/Ringtones/r.ogg", 3000, 1);
        file("Alpha", "Ann", "/sdcard/Music/a.mp3", 125000, 1);
        file("Memo", "Me", "/sdcard/Voice/m.mp3", 8000, 0);
        file("Bravo", "", "/sdcard/Music/b.mp3", 200000, 1);
    }

    private static void file(String title, String artist, String path, int durationMs, int isMusic) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.DATA, path);
        row.put(MediaStore.Audio.Media.DURATION, durationMs);
        row.put(MediaStore.Audio.Media.ALBUM_ID, 1);
        row.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        // The player takes 100 ms to prepare a file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(durationMs, 100));
    }

    /** The music page of a returning user with this lamp, storage and microphone granted. */
    public static Activity musicPage(Lamp lamp) {
        PhoneVisualizer.capturing = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Start.returningUser(lamp);
        Activity main = Start.fromLauncher();
        idle(0);
        main.findViewById(R.id.rb_music).performClick();
        idle(0);
        return main;
    }

    /** Opens the playlist from the music page and returns it. */
    public static Activity playlist(Activity main) {
        main.findViewById(R.id.img_playlist).performClick();
        Activity list = Start.next();
        idle(0);
        return list;
    }

    /** Taps a row of the playlist, and lets the player prepare. */
    public static void tap(Activity list, int row) {
        ListView rows = list.findViewById(R.id.lv_playList);
        rows.performItemClick(rows.getChildAt(row), row, row);
        idle(200);
    }

    /** Plays a row from the playlist and comes back to the music page. */
    public static void play(Activity main, int row) {
        Activity list = playlist(main);
        tap(list, row);
        list.finish();
    }

    /** The main looper runs for this long (no more: the player's progress timer never stops). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The colour frames the lamp got (its time sync and authentication come on their own time). */
    public static List<String> light(Lamp lamp) {
        List<String> frames = new ArrayList<>();
        for (String frame : lamp.written()) {
            if (frame.startsWith("ffb2:")) {
                frames.add(frame);
            }
        }
        return frames;
    }

    /** An FFT frame of 128 bytes in which every bin has this magnitude (0..127). */
    public static byte[] fft(int magnitude) {
        byte[] frame = new byte[128];
        for (int i = 0; i < frame.length; i += 2) {
            frame[i] = (byte) magnitude;
        }
        return frame;
    }

    /** The visualizer capturing now delivers this many frames of the given magnitude. */
    public static void capture(int magnitude, int frames) {
        final byte[] frame = fft(magnitude);
        PhoneVisualizer.capturing.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] out) {
                System.arraycopy(frame, 0, out, 0, Math.min(out.length, frame.length));
                return Visualizer.SUCCESS;
            }
        });
        for (int i = 0; i < frames; i++) {
            PhoneVisualizer.capturing.triggerDataCapture();
        }
    }

    public static class MediaStoreProvider extends ContentProvider {
        /** The last store's table; kept, and closed when the next test makes its own. */
        private static SQLiteDatabase open;
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            if (open != null && open.isOpen()) {
                open.close();
            }
            db = open = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT,"
                    + " _data TEXT, duration INTEGER, album_id INTEGER, is_music INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("audio", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("audio", null, values)));
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's visualizer: the capture limits it reports, and the one capturing now. */
    @Implements(Visualizer.class)
    public static class PhoneVisualizer extends ShadowVisualizer {
        public static PhoneVisualizer capturing;

        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }

        @Override
        @Implementation
        protected int native_setEnabled(boolean enabled) {
            capturing = enabled ? this : null;
            return super.native_setEnabled(enabled);
        }
    }
}
