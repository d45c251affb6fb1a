/*
 * Job 3, the agreement page (SkillsActivity), opened from the consent screen's link: the page
 * loads in the WebView under a loading overlay; back and the title bar's home step back through
 * the page history and then close the page.
 */
package com.quavidex.uzao;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SkillsTest {
    private static final String NEXT_PAGE = "file:///android_asset/next.html";

    /** The page opens titled "User Agreement", loads the agreement and hides the overlay once loaded. */
    @Test
    public void agreementLoadsUnderTheOverlay() {
        Activity page = openAgreement();
        WebView web = page.findViewById(R.id.wv_skills);
        View loading = page.findViewById(R.id.lay_loading);
        String url = page.getString(R.string.http_uzao_agreement);
        assertEquals(page.getString(R.string.user_agree), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        client.onPageFinished(web, url);
        assertEquals(View.GONE, loading.getVisibility());
    }

    /** Back key and home each go back one page while there is history, and close the page after. */
    @Test
    public void backAndHomeStepBackThenFinish() {
        Activity page = openAgreement();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.wv_skills));
        web.pushEntryToHistory(page.getString(R.string.http_uzao_agreement));
        web.pushEntryToHistory(NEXT_PAGE);
        web.pushEntryToHistory(NEXT_PAGE + "#2");

        assertTrue(back(page));
        assertEquals(1, web.getGoBackInvocations());
        home(page);
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        assertTrue(back(page));
        assertEquals(2, web.getGoBackInvocations());
        assertTrue(page.isFinishing());
    }

    /** Home with no history closes the page at once. */
    @Test
    public void homeWithoutHistoryFinishes() {
        Activity page = openAgreement();
        home(page);
        assertTrue(page.isFinishing());
    }

    private static boolean back(Activity page) {
        return page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void home(Activity page) {
        page.findViewById(R.id.home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity openAgreement() {
        Activity consent = Start.fromLauncher();
        TextView tip = consent.findViewById(R.id.user_agreement);
        Spanned text = (Spanned) tip.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tip);
        return Start.next();
    }
}
