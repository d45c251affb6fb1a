/*
 * Loads album artwork bitmaps for songs from the Android media store and falls back to the ic_logo
 * resource when none can be read. setArtwork is the entry point for views and asks getArtwork for
 * the image. getArtwork opens the album art content URI and decodes it twice, first for bounds and
 * then scaled by computeSampleSize. If the URI has no file, it retries through getArtworkFromFile
 * and then the default artwork. All decoding runs on the caller's thread.
 */
package com.quavidex.uzao.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import com.quavidex.uzao.R;
import com.quavidex.uzao.entity.MusicInfo;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MediaUtil {
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * 获取歌词背景
     *
     * @param context
     * @param imageView
     * @param musicInfo
     */
    public static void setArtwork(Context context, final ImageView imageView, MusicInfo musicInfo) {

        // With no song, the logo is shown.
        if (musicInfo == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo);
            imageView.setImageBitmap(bitmap);
            return;
        }
        Bitmap bmBackground = null;
        // Artwork is looked up only when the song has a non-empty url; otherwise, or when decoding
        // yields null, the logo is shown.
        if (!isEmpty(musicInfo.getUrl())) {
            bmBackground = getArtwork(context, musicInfo.get_Id(), musicInfo.getAlbumId(), true, false);
            imageView.setImageBitmap(bmBackground);
        }
        if (bmBackground == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo);
            imageView.setImageBitmap(bitmap);
        }
    }

    public static boolean isEmpty(String str) {
        // True only for null or the empty string; whitespace counts as non-empty.
        return (str == null || str.equals("")) ? true : false;
    }

    /**
     * 获取艺术家资源
     *
     * @param context
     * @param song_id
     * @param album_id
     * @param allowdefault
     * @param small
     * @return
     */
    public static Bitmap getArtwork(Context context, long song_id, long album_id, boolean allowdefault, boolean small) {
        // A negative album id reads the song's own artwork when song_id is not negative; without
        // it, the logo is returned if allowdefault is set and null otherwise.
        if (album_id < 0) {
            if (song_id >= 0) {
                Bitmap bm = getArtworkFromFile(context, song_id, -1);
                if (bm != null) {
                    return bm;
                }
            }
            if (allowdefault) {
                return getDefaultArtwork(context, small);
            }
            return null;
        }
        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(albumArtUri, album_id);
        if (uri != null) {
            InputStream in = null;
            try {
                in = res.openInputStream(uri);
                // The first decode only fills outWidth and outHeight; it consumes the stream, so
                // that stream is closed and the URI is opened again before the real decode.
                BitmapFactory.Options options = new BitmapFactory.Options();
                //先制定原始大小
                options.inSampleSize = 1;
                //只进行大小判断
                options.inJustDecodeBounds = true;
                //调用此方法得到options得到图片大小
                BitmapFactory.decodeStream(in, null, options);
                /** 我们的目标是在你N pixel的画面上显示。 所以需要调用computeSampleSize得到图片缩放的比例 **/
                if (small) {
                    // Small thumbnails aim at 40 pixels and full images at 600; computeSampleSize
                    // turns the bounds into the reduction factor.
                    options.inSampleSize = computeSampleSize(options, 40);
                } else {
                    options.inSampleSize = computeSampleSize(options, 600);
                }
                //我们得到了缩放的比例，现在开始正式读入Bitmap数据
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                in.close();
                in = res.openInputStream(uri);
                return BitmapFactory.decodeStream(in, null, options);
            } catch (FileNotFoundException e) {
                // A missing album art file is retried through getArtworkFromFile. A bitmap with no
                // known config is copied to RGB_565, and a failed copy or a null read falls back
                // to the default when allowed.
                Bitmap bm = getArtworkFromFile(context, song_id, album_id);
                if (bm != null) {
                    if (bm.getConfig() == null) {
                        bm = bm.copy(Bitmap.Config.RGB_565, false);
                        if (bm == null && allowdefault) {
                            return getDefaultArtwork(context, small);
                        }
                    }
                } else if (allowdefault) {
                    bm = getDefaultArtwork(context, small);
                }
                return bm;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes whichever stream in last refers to, on the success path and the fallback
                // path alike.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 从文件中获取艺术家资源
     *
     * @param context
     * @param songid
     * @param albumid
     * @return
     */
    private static Bitmap getArtworkFromFile(Context context, long songid, long albumid) {
        Bitmap bm = null;
        // At least one id must be non-negative; a negative album id reads the song's own albumart
        // URI instead of the album's.
        if (albumid < 0 && songid < 0) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            FileDescriptor fd = null;
            ParcelFileDescriptor pfd = null;
            if (albumid < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/" + songid + "/albumart");
                pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();
                }
            } else {
                Uri uri = ContentUris.withAppendedId(albumArtUri, albumid);
                pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();
                }
            }
            options.inSampleSize = 1;
            //只进行大小判断和获取图片宽高。
            options.inJustDecodeBounds = true;
            //得到图像文件的FileDescriptor后，就可以调用BitmapFactory.decodeFileDescriptor()得到Bitmap了。
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            // The bounds read above are not used here; the real decode asks for a fixed sample
            // size of 100, so the result is a heavily reduced image.
            options.inSampleSize = 100;
            //现在开始正式读入Bitmap数据
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bm = BitmapFactory.decodeFileDescriptor(fd, null, options);
            if (pfd != null) {
                pfd.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bm;
    }

    /**
     * Both branches decode the same ic_logo resource, so small has no effect here.
     */
    public static Bitmap getDefaultArtwork(Context context, boolean small) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        if (small) {
            return BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo);
        }
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo);
    }

    /**
     * Picks the larger of width/target and height/target, then steps down by one when dividing an
     * axis by it would take that axis below target. Example with target 600: a 1200×900 image
     * gives candidates 2 and 1, so it starts at 2; 1200/2 = 600 keeps it, but 900/2 = 450 < 600
     * lowers it to 1. An image smaller than target on both axes gives 0, which is returned as 1.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int target) {
        int w = options.outWidth;
        int h = options.outHeight;
        int candidateW = w / target;
        int candidateH = h / target;
        int candidate = Math.max(candidateW, candidateH);
        if (candidate == 0) {
            return 1;
        }
        if (candidate > 1) {
            if ((w > target) && (w / candidate) < target) {
                candidate -= 1;
            }
        }
        if (candidate > 1) {
            if ((h > target) && (h / candidate) < target) {
                candidate -= 1;
            }
        }
        return candidate;
    }

    private static Bitmap big(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(2f, 2f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap small(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
