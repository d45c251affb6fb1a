/*
 * The bar at the top of a screen: a back arrow (id home, hidden until
 * setDisplayShowHomeEnabled(true)) and a centred title (id tv_title) of up to two lines. Both
 * children come from R.layout.base_title_bar. Screens bind the home view as their back control.
 * setStatusBarBackgroundColor colours the system status bar of the activity that shows the bar.
 */
package com.quavidex.baselibrary.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.baselibrary.R;

public class TitleBar extends RelativeLayout {
    private ImageView mHome;
    private TextView mTitle;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.base_title_bar, this, true);
        mHome = findViewById(R.id.home);
        mTitle = findViewById(R.id.tv_title);
    }

    public void setTitle(@StringRes int resId) {
        mTitle.setText(resId);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        mHome.setVisibility(showHome ? View.VISIBLE : View.GONE);
    }

    /**
     * Status bar colours exist from Android 5.0 (API 21); earlier versions ignore the call, and so
     * does a bar whose context is not an activity.
     */
    public void setStatusBarBackgroundColor(@ColorInt int color) {
        Activity activity = findActivity(getContext());
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    // Views may be inflated with a theme wrapper around the activity, so unwrap until one is found.
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
