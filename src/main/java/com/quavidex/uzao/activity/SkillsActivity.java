/*
 * Shows the web page named by the http_uzao_agreement string in a WebView, with the title taken
 * from the "title" extra. A loading overlay appears when a page starts and hides when it finishes.
 * The back key and the home control both step back through the WebView's history before closing
 * the activity. On destroy the WebView is emptied, removed from its parent and destroyed before
 * the base class cleans up.
 */
package com.quavidex.uzao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavidex.uzao.R;

public class SkillsActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "SkillsActivity";

    @BindView(R.id.wv_skills)
    WebView mWebView;

    @BindView(R.id.lay_loading)
    FrameLayout layLoading;

    public static void startActivity(final Context context, String title) {
        Intent intent = new Intent(context, SkillsActivity.class);
        // "title" is the only extra read here; if it is missing, the title bar gets null.
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAllMembersData(savedInstanceState);
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        initUI();
    }

    private void initUI() {

        String title = getIntent().getStringExtra("title");
        getTopTitleBar().setTitle(title);
        getTopTitleBar().setDisplayShowHomeEnabled(true);

        WebSettings webSettings = mWebView.getSettings();
        // Turns on the database, JavaScript and DOM storage for the page, and turns off support
        // for extra windows, so requests for a new window are not opened as separate windows.
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The overlay is shown at every page start, including navigations to links inside
                // the page.
                layLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                layLoading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

        });

        mWebView.loadUrl(getString(R.string.http_uzao_agreement));
    }

    @Override
    protected void onDestroy() {
        // The order matters. The client is removed first so the blank load below no longer toggles
        // layLoading. The content and history are cleared next, and the view is removed from its
        // parent before destroy, because a WebView must be detached before it is destroyed.
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();

    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_skills;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press goes to the previous web page if there is one and otherwise finishes, and
        // returning true consumes the key. Other keys return false without calling super, so they
        // are reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (null != mWebView) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            } else {
                finish();
            }

            return true;
        }
        return false;
    }

    /**
     * Logs the message at error level under TAG.
     */
    private void logShow(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Follows the same rule as the back key: step back through web history if possible, otherwise
     * finish.
     */
    @OnClick(R.id.home)
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home) {
            if (null != mWebView) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            } else {

                finish();
            }
        }

    }

}
