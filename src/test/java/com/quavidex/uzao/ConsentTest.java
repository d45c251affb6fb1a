/*
 * Job 2, the consent screen (PermissionsActivity) as a fresh install shows it: the agreement
 * link, decline and confirm.
 */
package com.quavidex.uzao;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.quavidex.uzao.activity.ConnectDeviceActivity;
import com.quavidex.uzao.activity.MainActivity;
import com.quavidex.uzao.activity.PermissionsActivity;
import com.quavidex.uzao.activity.SkillsActivity;
import com.quavidex.uzao.ble.BleManager;
import com.quavidex.uzao.entity.DeviceEntity;
import com.quavidex.uzao.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Confirm on a fresh install stores the consent and, no lamp being saved, opens the connect screen. */
    @Test
    public void confirmStoresConsentAndOpensTheConnectScreen() {
        Activity consent = Start.fromLauncher();
        assertTrue(consent instanceof PermissionsActivity);
        click(consent, R.id.btn_confirm);
        assertTrue(SharedPreferencesUtil.getPermissionConfirm());
        assertTrue(consent.isFinishing());
        assertEquals(ConnectDeviceActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /**
     * The link (the text after ':') opens the agreement page titled "User Agreement"; back on the
     * consent screen, decline closes it without storing consent or opening anything.
     */
    @Test
    public void linkOpensTheAgreementAndDeclineFinishes() {
        Activity consent = Start.fromLauncher();
        TextView tip = consent.findViewById(R.id.user_agreement);
        Spanned text = (Spanned) tip.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("User Agreement", text.subSequence(text.getSpanStart(links[0]), text.length()).toString().trim());
        links[0].onClick(tip);
        Intent page = nextScreen();
        assertEquals(SkillsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(consent.getString(R.string.user_agree), page.getStringExtra("title"));
        assertFalse(consent.isFinishing());

        click(consent, R.id.btn_unconfirm);
        assertTrue(consent.isFinishing());
        assertFalse(SharedPreferencesUtil.getPermissionConfirm());
        assertNull(nextScreen());
    }

    /** With a lamp saved but no consent, confirm opens the main screen and gives the lamp to BleManager. */
    @Test
    public void confirmWithASavedLampOpensTheMainScreen() {
        SharedPreferencesUtil.setMacAddressJsonData(app,
                new ArrayList<>(Collections.singletonList(new DeviceEntity("Lamp", "C8:FD:19:00:00:01"))));
        Activity consent = Start.fromLauncher();
        assertTrue(consent instanceof PermissionsActivity);
        click(consent, R.id.btn_confirm);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(1, BleManager.getInstance().getConnectHistoryCount());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextScreen() {
        return shadowOf(app).getNextStartedActivity();
    }
}
