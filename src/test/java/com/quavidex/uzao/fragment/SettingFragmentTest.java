/*
 * Tests the settings page reached from the main screen's settings tab. One test checks what each
 * row shows, stores in SharedPreferencesUtil and writes to the lamp; the other checks that choices
 * stored before the start are shown. openSettings starts the app and finds the page fragment.
 * answerPermission plays the system permission dialog by returning its result intent, and
 * assertTicked checks that exactly one shake choice is marked.
 */
package com.quavidex.uzao.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quavidex.baselibrary.widget.SwitchView;
import com.quavidex.uzao.Lamp;
import com.quavidex.uzao.R;
import com.quavidex.uzao.Start;
import com.quavidex.uzao.activity.ConnectDeviceActivity;
import com.quavidex.uzao.activity.MainActivity;
import com.quavidex.uzao.activity.SkillsActivity;
import com.quavidex.uzao.utils.Constants;
import com.quavidex.uzao.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * The application whose started activities are read after the connect and agreement taps.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Job 13: each row of the settings page shows, stores and sends what it should. */
    @Test
    public void settingsPageShowsStoresAndSendsEachChoice() throws Exception {
        Lamp lamp = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        View page = openSettings(lamp);
        Activity main = (Activity) page.getContext();
        // Shows one lamp connected.
        assertEquals("Connected(1)", text(page, R.id.tv_status));
        assertEquals("v1.0.7", text(page, R.id.tv_version));

        // Auto-on and auto-off: both on by default; each tap stores the switch and resends the
        // time sync whose last two bytes are the auto-off and auto-on flags.
        SwitchView autoOn = page.findViewById(R.id.sv_switch);
        SwitchView autoOff = page.findViewById(R.id.sv_disconnect_switch);
        assertTrue(autoOn.isOpened() && autoOff.isOpened());
        // Waits for the frames sent on connecting before clearing them, so that they do not mix
        // with the time syncs sent on the switch taps.
        lamp.awaitConnectFrames();
        lamp.clearWritten();
        autoOn.performClick();
        assertFalse(SharedPreferencesUtil.getLedAutoOnConnected(main));
        autoOff.performClick();
        assertFalse(SharedPreferencesUtil.getLedAutoOffDisconnected(main));
        // Flushes the writes queued by the two taps before the frames are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sync = frames(lamp, "ffb3");
        assertEquals(2, sync.size());
        // After auto-on goes off, auto-off is still 01 and auto-on is 00, giving 0100; once
        // auto-off goes off as well, both are 00, giving 0000.
        assertTrue(sync.get(0).endsWith("0100"));
        assertTrue(sync.get(1).endsWith("0000"));

        // Incoming call: a denial turns the switch back off, a grant stores it.
        SwitchView call = page.findViewById(R.id.sv_phone_switch);
        // Turning the call flash on starts a READ_PHONE_STATE permission request, which
        // answerPermission then answers.
        call.performClick();
        answerPermission(main, PackageManager.PERMISSION_DENIED);
        assertFalse(call.isOpened());
        assertFalse(SharedPreferencesUtil.getCall(main));
        call.performClick();
        answerPermission(main, PackageManager.PERMISSION_GRANTED);
        assertTrue(call.isOpened());
        assertTrue(SharedPreferencesUtil.getCall(main));

        // Shake choice: none at first; a choice moves the one tick and is stored.
        assertTicked(page, R.id.img_no);
        tap(page, R.id.rl_colorful);
        assertTicked(page, R.id.img_colorful);
        assertEquals(Constants.SHAKE_SEVEN, SharedPreferencesUtil.getShakeType());
        tap(page, R.id.rl_random);
        assertTicked(page, R.id.img_random);
        assertEquals(Constants.SHAKE_RANDOM, SharedPreferencesUtil.getShakeType());

        tap(page, R.id.rl_device_connect);
        Intent connect = shadowOf(app).getNextStartedActivity();
        assertEquals(ConnectDeviceActivity.class.getName(), connect.getComponent().getClassName());
        // The connect page is started with START_KEY 0; the default of -1 would show that the
        // extra is missing.
        assertEquals(0, connect.getIntExtra(ConnectDeviceActivity.START_KEY, -1));

        tap(page, R.id.user_agreement);
        Intent agreement = shadowOf(app).getNextStartedActivity();
        assertEquals(SkillsActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("User Agreement", agreement.getStringExtra("title"));
    }

    /** The page shows what was stored before: switches, the call switch and the shake tick. */
    @Test
    public void settingsPageShowsTheStoredChoicesAtTheNextStart() {
        Lamp lamp = new Lamp("C8:FD:19:00:00:02", "Lamp B");
        // Stored before the app starts, so the page reads it at creation; auto-off is left at its
        // default, on.
        SharedPreferencesUtil.setLedAutoOnConnected(app, false);
        SharedPreferencesUtil.setCall(app, true);
        SharedPreferencesUtil.setShakeType(Constants.SHAKE_SEVEN);
        // The permission is granted in advance, together with the stored call flag, so the call
        // switch can show as on without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        View page = openSettings(lamp);
        assertFalse(((SwitchView) page.findViewById(R.id.sv_switch)).isOpened());
        assertTrue(((SwitchView) page.findViewById(R.id.sv_disconnect_switch)).isOpened());
        assertTrue(((SwitchView) page.findViewById(R.id.sv_phone_switch)).isOpened());
        assertTicked(page, R.id.img_colorful);
        // Switching the call flash off stores it at once, with no permission question.
        ((SwitchView) page.findViewById(R.id.sv_phone_switch)).performClick();
        // getCall reads false straight after the click, so no permission result is waited for.
        assertFalse(SharedPreferencesUtil.getCall(app));
    }

    /** Starts the app and taps the settings tab; returns the settings page's view. */
    private static View openSettings(Lamp lamp) {
        Start.returningUser(lamp);
        Activity main = Start.fromLauncher();
        assertTrue(main instanceof MainActivity);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rb_setting).performClick();
        // 100 ms lets the pager move; item 3 is the page the settings tab selects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, ((MainActivity) main).getCurrentItem());
        // Looks through the attached fragments for the settings page and fails with an
        // AssertionError if none is found.
        for (Fragment page : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (page instanceof SettingFragment) {
                return page.getView();
            }
        }
        throw new AssertionError("no settings page");
    }

    /** A tap, with the moment after it (ButterKnife takes one click per main looper turn). */
    private static void tap(View page, int id) {
        // The idle after the click lets the next tap on the page be taken.
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * For each of the three choices, the tick must be visible and the label selected exactly when
     * it is the expected choice, so a second tick also fails.
     */
    private static void assertTicked(View activity, int tick) {
        int[] ticks = {R.id.img_no, R.id.img_random, R.id.img_colorful};
        int[] labels = {R.id.tv_no, R.id.tv_random, R.id.tv_colorful};
        for (int i = 0; i < ticks.length; i++) {
            assertEquals(ticks[i] == tick, activity.findViewById(ticks[i]).getVisibility() == View.VISIBLE);
            assertEquals(ticks[i] == tick, activity.findViewById(labels[i]).isSelected());
        }
    }

    private static void answerPermission(Activity activity, int result) {
        // Robolectric records the permission request as an activity started for result; the reply
        // carries the names and results under the keys the platform permission dialog uses, and
        // the idle lets the fragment handle it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        data.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                new String[]{Manifest.permission.READ_PHONE_STATE});
        data.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches the characteristic followed by a colon, so ffb3 cannot match a longer name, and
     * keeps the frames in the order they were written.
     */
    private static List<String> frames(Lamp lamp, String characteristic) {
        List<String> found = new ArrayList<>();
        for (String frame : lamp.written()) {
            if (frame.startsWith(characteristic + ":")) {
                found.add(frame);
            }
        }
        return found;
    }
}
