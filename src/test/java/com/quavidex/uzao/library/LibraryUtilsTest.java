/*
 * Checks helper classes from the app and the base library through plain calls, under Robolectric
 * with the application context. The preferences test writes and reads through SPF across the
 * default store and named stores. The string tests give StringUtil's validators pairs of accepted
 * and refused input. The artwork test installs MediaStoreWithoutArt under the media authority and
 * registers a counting PNG stream for one album-art URI, so MediaUtil finds art for one song and
 * falls back for the rest. The format test pins the exact text of TextUtil and TimeFormat. The app
 * and shown helpers shorten access to the context and to a view's bitmap.
 */
package com.quavidex.uzao.library;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import com.quavidex.baselibrary.utils.SPF;
import com.quavidex.baselibrary.utils.StringUtil;
import com.quavidex.uzao.R;
import com.quavidex.uzao.entity.MusicInfo;
import com.quavidex.uzao.utils.MediaUtil;
import com.quavidex.uzao.utils.TextUtil;
import com.quavidex.uzao.utils.TimeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryUtilsTest {

    /** Values written with SPF come back with their types, in the default store and in a named one. */
    @Test
    public void preferencesRoundTrip() {
        Context app = RuntimeEnvironment.getApplication();
        SPF.setStringValue(app, "name", "Lamp A");
        SPF.setIntValue(app, "count", 3);
        // 1L << 40 is 1099511627776, beyond the int range, so it comes back equal only if stored
        // and read as a long.
        SPF.setLongValue(app, "time", 1L << 40);
        SPF.setFloatValue(app, "level", 0.5f);
        SPF.setBooleanValue(app, "on", true);
        assertEquals("Lamp A", SPF.getString(app, "name", null));
        assertEquals(3, SPF.getInt(app, "count", 0));
        assertEquals(1L << 40, SPF.getLong(app, "time", 0));
        // A delta of 0 works here because 0.5 is exact in binary floating point.
        assertEquals(0.5f, SPF.getFloat(app, "level", 0), 0);
        assertTrue(SPF.getBoolean(app, "on", false));

        // The four-argument overload names the store: "on" becomes false in "settings", and the
        // default store's "on" stays true, as the next two checks show.
        SPF.setBooleanValue(app, "settings", "on", false);
        assertFalse(SPF.getBoolean(app, "settings", "on", true));
        assertTrue(SPF.getBoolean(app, "on", false));
        // Copies every entry of the default store into a store named "copy", opened with
        // MODE_PRIVATE, then compares the two maps whole.
        SPF.setAll(app, SPF.getAll(app), "copy", Context.MODE_PRIVATE);
        assertEquals(SPF.getAll(app), SPF.getAll(app, "copy"));
        // Removal touches only the named store; the default store still holds "name".
        SPF.remove(app, "copy", "name");
        assertFalse(SPF.contain(app, "copy", "name"));
        assertTrue(SPF.contain(app, "name"));
        // Clearing the default store empties it but leaves "copy" untouched, which still has
        // "count".
        SPF.clear(app);
        assertTrue(SPF.getAll(app).isEmpty());
        assertTrue(SPF.contain(app, "copy", "count"));
    }

    /** The validators accept good input and refuse bad input; the filters strip what they name. */
    @Test
    public void validatorsOnGoodAndBadInput() {
        // The text "null" counts as empty, as do null and the empty string.
        assertTrue(StringUtil.isEmpty(null) && StringUtil.isEmpty("") && StringUtil.isEmpty("null"));
        assertFalse(StringUtil.isEmpty("a"));
        assertTrue(StringUtil.isEmail("lamp.owner@example.com"));
        assertFalse(StringUtil.isEmail("lamp.owner@") || StringUtil.isEmail("example.com") || StringUtil.isEmail(null));
        // An 11-digit number starting with 1 passes both phone checks; 10 digits, a leading 2 or a
        // letter is refused.
        assertTrue(StringUtil.isCellphone("13800138000") && StringUtil.isMobileNum("13800138000"));
        assertFalse(StringUtil.isCellphone("1380013800") || StringUtil.isCellphone("23800138000")
                || StringUtil.isCellphone("1380013800a"));
        assertFalse(StringUtil.isMobileNum("1380013800") || StringUtil.isMobileNum("23800138000"));
        assertTrue(StringUtil.isQQ("123456"));
        // Four digits is too short and eleven too long; six digits passes, and the next test
        // accepts five and ten.
        assertFalse(StringUtil.isQQ("1234") || StringUtil.isQQ("12345678912"));
        assertTrue(StringUtil.isNumber("-12") && StringUtil.isNumber("1.5"));
        // isInteger refuses a decimal and isDouble refuses a plain integer, while isNumber accepts
        // both forms and a leading minus.
        assertFalse(StringUtil.isNumber("12a") || StringUtil.isInteger("1.5") || StringUtil.isDouble("12"));
        assertTrue(StringUtil.isJson("{\"a\":1}"));
        // Only a JSON object is accepted: an array, a bare word and null are all refused.
        assertFalse(StringUtil.isJson("[1]") || StringUtil.isJson("a") || StringUtil.isJson(null));
        assertTrue(StringUtil.isLetterDigit("abc123"));
        // Needs at least one letter and one digit, and any other character fails.
        assertFalse(StringUtil.isLetterDigit("abc") || StringUtil.isLetterDigit("123") || StringUtil.isLetterDigit("abc12!"));
        // The slash, colon, asterisk, question mark and newline are dropped, leaving only the
        // letters.
        assertEquals("abcd", StringUtil.stringFilter("a/b:c*d?\n"));
        // The field name and its message from the "errors" object are joined with one space.
        assertEquals("name taken", StringUtil.getErrorInfo("{\"errors\":{\"name\":[\"taken\"]}}"));
    }

    /** A QQ number may hold zeros after its first digit. */
    @Test
    public void qqNumberWithZeroIsValid() {
        assertTrue(StringUtil.isQQ("10001") && StringUtil.isQQ("1234567890"));
        // A leading zero is refused even at a valid length of five digits.
        assertFalse(StringUtil.isQQ("01234"));
    }

    /** A missing value is no number. */
    @Test
    public void nullIsNoNumber() {
        assertFalse(StringUtil.isNumber(null) || StringUtil.isDouble(null));
    }

    /**
     * A song's album art is shown, and each stream opened for it (size, then image) is closed;
     * without art in the media store, without a song, or without any id, ic_logo is.
     */
    @Test
    public void artworkFallsBackToTheLogo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A solid 60×60 magenta bitmap, encoded as PNG (lossless, so quality 100 changes nothing),
        // supplies the art; any decoded pixel must then be magenta.
        Bitmap art = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        art.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        // Any file opened through this authority throws FileNotFoundException, so a song gets art
        // only from the one URI registered below.
        Robolectric.setupContentProvider(MediaStoreWithoutArt.class, "media");
        // Counts streams opened and closed: each supplier call builds a new stream over the same
        // bytes, and its close raises the second count.
        final int[] openedClosed = {0, 0};
        // Only this album-art URI gets a supplier; a lookup for any other album finds no file.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://media/external/audio/albumart/1"), new Supplier<InputStream>() {
                    @Override
                    public InputStream get() {
                        openedClosed[0]++;
                        return new ByteArrayInputStream(bytes) {
                            @Override
                            public void close() {
                                openedClosed[1]++;
                            }
                        };
                    }
                });
        Bitmap logo = BitmapFactory.decodeResource(app.getResources(), R.mipmap.ic_logo);
        ImageView view = new ImageView(app);

        MediaUtil.setArtwork(app, view, new MusicInfo("With art", "Artist", "/music/a.mp3", 180000, 10, 1, 0));
        assertEquals(Color.MAGENTA, shown(view).getPixel(30, 30));
        // "[2, 2]" means two streams were opened for the one song and both were closed.
        assertEquals("[2, 2]", Arrays.toString(openedClosed));
        MediaUtil.setArtwork(app, view, new MusicInfo("No art", "Artist", "/music/b.mp3", 180000, 11, 2, 0));
        assertTrue(logo.sameAs(shown(view)));
        // Art goes back on the view before each fallback call, so passing the logo check proves
        // that the call replaced it.
        view.setImageBitmap(art);
        MediaUtil.setArtwork(app, view, new MusicInfo("No file", "Artist", "", 180000, 12, 1, 0));
        assertTrue(logo.sameAs(shown(view)));
        view.setImageBitmap(art);
        MediaUtil.setArtwork(app, view, null);
        assertTrue(logo.sameAs(shown(view)));
        // The same missing art gives null when both flags are false, while ids of -1 with the
        // first flag true give the logo bitmap.
        assertNull(MediaUtil.getArtwork(app, 11, 2, false, false));
        assertTrue(logo.sameAs(MediaUtil.getArtwork(app, -1, -1, true, false)));
    }

    /** Colours and lengths are written as the lamp protocol and the music page need them. */
    @Test
    public void hexAndTimeFormats() {
        // Each channel becomes two lowercase hex digits, so a zero blue channel still writes "00".
        assertEquals("12ab00", TextUtil.Color2String(Color.rgb(0x12, 0xab, 0x00)));
        assertEquals("ff", TextUtil.IntToHex(255));
        // Hex text parses to a signed byte: "ff" is -1, and 0x80 passes through IntToHex and back
        // to -128.
        assertEquals((byte) 0xff, TextUtil.stringToByte("ff"));
        assertEquals((byte) 0x80, TextUtil.stringToByte(TextUtil.IntToHex(0x80)));
        // Single hex digits are padded with a leading zero: 7 becomes "07".
        assertEquals("07", TextUtil.byteToString((byte) 7));
        // The result is 20 multiplied by the display density, so at density 2.0 it is 40.
        assertEquals(20 * app().getResources().getDisplayMetrics().density, TextUtil.pxToDp(20), 0);
        // Takes seconds and writes minutes:seconds with no hour field: 125 s gives 02:05, and 3661
        // s gives 61:01 because minutes pass 59.
        assertEquals("02:05", TimeFormat.timeFormat(125));
        assertEquals("00:00", TimeFormat.timeFormat(0));
        assertEquals("61:01", TimeFormat.timeFormat(3661));
        assertEquals("01:05:43", TimeFormat.timeFormat2(65430));
        // Fourteen digits with no separators, always beginning with "20".
        assertTrue(TimeFormat.getTime().matches("20\\d{12}"));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Bitmap shown(ImageView view) {
        // Works only when the view holds a BitmapDrawable; any other drawable fails the cast with
        // ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Android's media store holding no album art: it answers that there is no such file. */
    public static class MediaStoreWithoutArt extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Throwing here makes every file request fail, which is how the lookup finds that
            // there is no art.
            throw new FileNotFoundException(uri.toString());
        }

        @Override
        public boolean onCreate() {
            // Returning true lets Robolectric finish setting up the provider.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No rows; the remaining operations likewise report nothing found, typed or changed.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
