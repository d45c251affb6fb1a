/*
 * Fills a caller-supplied MusicInfo list from the MediaStore external audio table, sorted by title
 * in the locale's collation order. The list is cleared first, filled in cursor order and returned
 * as the same instance.
 */
package com.quavidex.uzao.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;

import com.quavidex.uzao.R;
import com.quavidex.uzao.entity.MusicInfo;

import java.util.List;

public class SqlUtils {

	@SuppressLint("DefaultLocale")
	public static List<MusicInfo> search(Context context, List<MusicInfo> data) {
		data.clear();
		Cursor cursor = context.getContentResolver().query(
				Media.EXTERNAL_CONTENT_URI, null, null, null, "title COLLATE LOCALIZED ASC");
		for (boolean bt = cursor.moveToFirst(); bt; bt = cursor.moveToNext()) {
			String title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
			String url = cursor.getString(cursor.getColumnIndex(Media.DATA));
			int duration = cursor.getInt(cursor.getColumnIndex(Media.DURATION));
			String artist = cursor.getString(cursor.getColumnIndex(Media.ARTIST));
			long id = cursor.getLong(cursor.getColumnIndex(Media._ID));
			long albumId = cursor.getInt(cursor.getColumnIndex(Media.ALBUM_ID));
			int isMusic = cursor.getInt(cursor.getColumnIndex(Media.IS_MUSIC));
			// A row is kept only when it is flagged as music, ends in .mp3 and lasts more than 0
			// ms; other rows are skipped without notice.
			if (isMusic != 0 && url.endsWith(".mp3") && url.contains(".")
					&& duration > 0) {
				// An empty or "<unknown>" artist is replaced with the localized unknown string.
				if (TextUtils.isEmpty(artist)
						|| artist.equals("<unknown>"))
					artist = context.getString(R.string.unknown);
				MusicInfo data2 = new MusicInfo(title, artist, url, duration,
						id, albumId, 0);
				data.add(data2);
			}
		}
		// The cursor is closed after the loop, and the list is returned even when no row matched.
		cursor.close();
		return data;
	}
}
