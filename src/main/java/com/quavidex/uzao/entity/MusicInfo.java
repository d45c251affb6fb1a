/*
 * Describes one audio track: title, artist, file or play URL, duration, size, MIME type, album and
 * playlist ids, plus fields for cover images, a hash, progress and counters. It converts to and
 * from two JSON shapes: getObjJSONData and parseData use the keys _data, title, _size, mime_type,
 * artist and duration, while getObjJSONRecentData and parseRecentData use title, artist, playUrl,
 * _id, albumId and duration. Each parser creates an empty instance and fills it through setters,
 * so fields outside its shape keep their defaults.
 */
package com.quavidex.uzao.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicInfo implements Serializable{

	/**
	 * Deserialization rejects streams whose stored id differs from this value.
	 */
	private static final long serialVersionUID = -7130440677218157438L;
	
	/**
	 * Held in memory only; neither JSON form includes it.
	 */
	private Bitmap mBitmap;
	private long _id;
	private long albumId;//专辑ID
	private String name;
	private String artist;
	public String albumUrl;
	private String url;
	private String hash;
	public String mimeType;
	public String cloudAlbumUrl;
	public String coverUrl;
	private long duration;
	private long playlist;
	private int progress;
	
	
	
	private long choses;
	private long num;
	
	private long fileSize;//文件大小
	private long whichType;

	public long getChoses() {
		return choses;
	}

	public void setChoses(long choses) {
		this.choses = choses;
	}

	public String getHash() {
		return hash;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	

	/**
	 * Sets only name and num; every other field keeps its default.
	 */
	public MusicInfo(String name, long num) {
		super();
		this.name = name;
		this.num = num;
	}

	public long getNum() {
		return num;
	}

	public void setNum(long num) {
		this.num = num;
	}

	public long getPlaylist() {
		return playlist;
	}

	public void setPlaylist(long playlist) {
		this.playlist = playlist;
	}

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public MusicInfo() {

	}

	public long get_Id() {
		return _id;
	}

	public void set_Id(long _id) { 
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * The int overload of setDuration, which parseData selects because optInt returns int; the
	 * value widens into the long field.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	
	public String getAlbumUrl() {
		return albumUrl;
	}

	public void setAlbumUrl(String albumUrl) {
		this.albumUrl = albumUrl;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	/**
	 * Unlike the next constructor, this one leaves albumUrl null.
	 */
	public MusicInfo(String name, String artist, String url, long duration, long _id, long albumId, long playlist) {
		super();
		this.name = name;
		this.artist = artist;
		this.url = url;
		this.playlist = playlist;
		this.duration = duration;
		this._id = _id;
		this.albumId = albumId;
	}

	public MusicInfo(String name, String artist, String albumUrl, String url, long duration, long _id, long albumId, long playlist) {
		super();
		this.name = name;
		this.artist = artist;
		this.albumUrl = albumUrl;
		this.url = url;
		this.playlist = playlist;
		this.duration = duration;
		this._id = _id;
		this.albumId = albumId;
	}

	@Override
	public String toString() {
		return "MusicInfo [name=" + name + ", artist=" + artist + ", url=" + url + ", playlist=" + playlist + ", duration=" + duration
				+ ", _id=" + _id + ", albumId=" + albumId + "]";
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getWhichType() {
		return whichType;
	}
	
	

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * The only constructor that sets mimeType and fileSize, both of which getObjJSONData writes;
	 * it leaves _id, albumId and playlist at 0.
	 */
	public MusicInfo(String name, String artist, String url, String mimeType, long duration, long fileSize, long whichType) {
		super();
		this.name = name;
		this.artist = artist;
		this.url = url;
		this.duration = duration;
		this.fileSize = fileSize;
		this.whichType = whichType;
		this.mimeType = mimeType;
	}

	/**
	 * JSONObject.put with a null value removes the key, so a null url, name, mimeType or artist
	 * simply leaves that key out.
	 */
	public JSONObject getObjJSONData() {
		JSONObject mJSONObject = new JSONObject();
		try {
			mJSONObject.put("_data", url);
			mJSONObject.put("title", name);
			mJSONObject.put("_size", fileSize);
			mJSONObject.put("mime_type", mimeType);
			mJSONObject.put("artist", artist);
			mJSONObject.put("duration", duration);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJSONObject;
	}
	
	/**
	 * Reads through the getters rather than the fields; its keys differ from getObjJSONData, so
	 * each form must go back through its own parser.
	 */
	public JSONObject getObjJSONRecentData() {
		JSONObject mJSONObject = new JSONObject();
		try {
			mJSONObject.put("title", getName());
			mJSONObject.put("artist", getArtist());
			mJSONObject.put("playUrl", getUrl());
			mJSONObject.put("_id", get_Id());
			mJSONObject.put("albumId", getAlbumId());
			mJSONObject.put("duration", getDuration());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJSONObject;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setWhichType(long whichType) {
		this.whichType = whichType;
	}

	/**
	 * Reads back what getObjJSONData writes; missing strings become empty and missing numbers 0.
	 */
	public static MusicInfo parseData(JSONObject data) {
		MusicInfo mMusicInfo = new MusicInfo();
		mMusicInfo.setName(data.optString("title"));
		mMusicInfo.setArtist(data.optString("artist"));
		mMusicInfo.setUrl(data.optString("_data"));
		mMusicInfo.setFileSize(data.optInt("_size"));
		mMusicInfo.setMimeType(data.optString("mime_type"));
		mMusicInfo.setDuration(data.optInt("duration"));
		return mMusicInfo;
	}
	
	
	/**
	 * Uses optLong for the ids and duration, so values written by getObjJSONRecentData come back
	 * at full long range.
	 */
	public static MusicInfo parseRecentData(JSONObject data) {
		MusicInfo mMusicInfo = new MusicInfo();
		mMusicInfo.setName(data.optString("title"));
		mMusicInfo.setArtist(data.optString("artist"));
		mMusicInfo.setUrl(data.optString("playUrl"));
		mMusicInfo.set_Id(data.optLong("_id"));
		mMusicInfo.setAlbumId(data.optLong("albumId"));
		mMusicInfo.setDuration(data.optLong("duration"));
		return mMusicInfo;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
}
