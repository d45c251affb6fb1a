/*
 * Job 6, the main screen (MainActivity) as the start opens it for a returning user: the four pages
 * and the bottom tabs stay in step, and back twice within 2 s closes the app.
 */
package com.quavidex.uzao;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quavidex.uzao.activity.MainActivity;
import com.quavidex.uzao.ble.BleManager;
import com.quavidex.uzao.entity.DeviceEntity;
import com.quavidex.uzao.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** The tabs in page order: colour, mode, music, settings. */
    private static final int[] TABS = {R.id.rb_colourful, R.id.rb_mode, R.id.rb_music, R.id.rb_setting};

    /** The main screen builds its four pages and opens on the colour page; a tab opens its page, and a page checks its tab. */
    @Test
    public void pagesAndTabsStayInStep() {
        Activity main = openMainScreen();
        ViewPager pages = main.findViewById(R.id.container);
        RadioGroup tabs = main.findViewById(R.id.radio_group);
        assertEquals(4, ((MainActivity) main).getSupportFragmentManager().getFragments().size());
        assertEquals(0, pages.getCurrentItem());
        assertEquals(R.id.rb_colourful, tabs.getCheckedRadioButtonId());
        for (int page = 3; page >= 0; page--) {
            ((RadioButton) main.findViewById(TABS[page])).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pages.getCurrentItem());
        }
        for (int page = 1; page < 4; page++) {
            pages.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(TABS[page], tabs.getCheckedRadioButtonId());
        }
    }

    /**
     * The first back shows "press again to exit" and keeps the screen; a second back within 2 s
     * finishes it. (The looper is not run afterwards: the app then ends the process 1 s later.)
     */
    @Test
    public void backTwiceWithinTwoSecondsFinishes() {
        Activity main = openMainScreen();
        assertTrue(back(main));
        assertEquals(main.getString(R.string.key_back_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertTrue(back(main));
        assertTrue(main.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** A closed main screen leaves no observer on BleManager: its four pages stop observing with it. */
    @Test
    public void closedMainScreenLeavesNoObserver() {
        openMainScreen();
        int before = BleManager.getInstance().countObservers();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(before + 5, BleManager.getInstance().countObservers());
        second.pause().stop().destroy();
        assertEquals(before, BleManager.getInstance().countObservers());
    }

    private static boolean back(Activity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static Activity openMainScreen() {
        SharedPreferencesUtil.setPermissionConfirm();
        SharedPreferencesUtil.setMacAddressJsonData(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Collections.singletonList(new DeviceEntity("Lamp", "C8:FD:19:00:00:01"))));
        Activity main = Start.fromLauncher();
        assertTrue(main instanceof MainActivity);
        return main;
    }
}
