/*
 * Wraps an AlertDialog whose content comes from a layout id; by default it spans the full width at
 * the bottom of the screen with a slide animation. On the first show(), the inner Builder creates,
 * shows and styles the window, reading the layout, gravity, animation, translucent-status, cancel
 * and listener fields at that moment. Later show() calls only reshow the same dialog. The view,
 * gravity, animation and translucent-status settings therefore take effect only when set before
 * the first show(). The cancel and dismiss-listener setters also update a dialog that is already
 * built.
 */
package com.quavidex.baselibrary.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.quavidex.baselibrary.R;

/**
 * @describe 封装一个从屏幕下方滑动弹出的dialog
 */
public class SlideBottomDialog {
    private boolean mHasShow = false;
    /**
     * Zero means none was set, and the Builder then falls back to R.style.ios_bottom_dialog_anim.
     */
    private @StyleRes
    int mWindowAnimResId;
    private Context mContext;
    private int mLayoutId;
    /**
     * Zero means unset, and the Builder then uses Gravity.BOTTOM.
     */
    private int mGravity;
    private AlertDialog mAlertDialog;
    private Builder mBuilder;
    /**
     * Defaults to true, so the back key and touches outside the window close the dialog unless
     * this is changed.
     */
    private boolean mCancel = true;
    private DialogInterface.OnDismissListener mDismissListener;
    private boolean isTranslucentStatus = false;

    public SlideBottomDialog(Context context) {
        this.mContext = context;
    }

    /**
     * 设置view的布局id
     */
    public SlideBottomDialog setView(@LayoutRes int layoutId) {
        // Read only by the Builder, so it must be set before the first show() to reach
        // setContentView.
        mLayoutId = layoutId;
        return this;
    }

    /**
     * 创建AlertDialo并show
     */
    public void show() {
        if (!mHasShow) {
            mBuilder = new Builder();
        } else {
            mAlertDialog.show();
        }
        mHasShow = true;
    }

    /**
     * 设置dialog的弹出动画
     */
    public void setWindowAnimations(@StyleRes int windowAnimations) {
        mWindowAnimResId = windowAnimations;
    }

    /**
     * 设置弹框显示的位置
     */
    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    /**
     * 设置透明状态栏
     */
    public void setTranslucentStatus(boolean isTranslucentStatus) {
        this.isTranslucentStatus = isTranslucentStatus;
    }

    public boolean isShowing() {
        if (mAlertDialog != null) {
            return mAlertDialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * 得到dialog
     */
    public AlertDialog getDialog() {
        // Returns null before the first show(), because the Builder is what creates the dialog.
        return mAlertDialog;
    }

    public SlideBottomDialog setCanceledOnTouchOutside(boolean cancelable) {
        mCancel = cancelable;
        if (mBuilder != null) {
            mBuilder.setCanceledOnTouchOutside(mCancel);
        }
        return this;
    }

    public SlideBottomDialog setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        this.mDismissListener = listener;
        if (mBuilder != null) {
            mBuilder.setOnDismissListener(mDismissListener);
        }
        return this;
    }

    /**
     * 关闭/销毁
     */
    public void dismiss() {
        // Does nothing before the first show(), when no dialog exists yet.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * This check and hasLollipop() together choose which translucent status bar technique the
     * Builder applies.
     */
    public boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private class Builder {
        private Window mAlertDialogWindow;

        private Builder() {
            // 步骤1:创建一个alertDialog对象
            mAlertDialog = new android.app.AlertDialog.Builder(mContext).create();
            // 步骤2：显示dialog，注意：必须先show出来再设置窗体参数，否则布局会被拉伸
            mAlertDialog.show();
            // 允许窗体获取焦点及弹出输入法
            mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // 设置软键盘模式
            mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
            // 步骤3：创建自定义窗体对象
            if (isTranslucentStatus) {
                // The legacy translucent-status flag is used only on API 19 and 20. From API 21
                // the window clears that flag, lays out behind the status bar and paints the bar
                // transparent itself, which needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. Below API 19
                // the window is left as it is.
                if (hasKitKat() && !hasLollipop()) {
                    // 透明状态栏
                    mAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                } else if (hasLollipop()) {
                    Window window = mAlertDialog.getWindow();
                    // 清除flag
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // 布局延伸到状态栏下方
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
            }
            // The window is then sized to the full screen width and the height of its content.
            mAlertDialogWindow = mAlertDialog.getWindow();
            // 设置窗体布局参数
            mAlertDialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置窗体位置
            if (mGravity == 0) {
                // A gravity of 0 is treated as unset and becomes bottom.
                mAlertDialogWindow.setGravity(Gravity.BOTTOM);
            } else {
                mAlertDialogWindow.setGravity(mGravity);
            }
            if (mWindowAnimResId == 0) {
                // 设置窗体弹出动画
                mAlertDialogWindow.setWindowAnimations(R.style.ios_bottom_dialog_anim);
            } else {
                mAlertDialogWindow.setWindowAnimations(mWindowAnimResId);
            }
            // 设置窗体内容透明
            mAlertDialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // 初始化窗体布局内部控件
            mAlertDialogWindow.setContentView(mLayoutId);

            // 设置是否可取消
            mAlertDialog.setCanceledOnTouchOutside(mCancel);
            mAlertDialog.setCancelable(mCancel);
            // A null listener is skipped here, but setOnDismissListener on an already built dialog
            // passes null through and clears any previous listener.
            if (mDismissListener != null) {
                mAlertDialog.setOnDismissListener(mDismissListener);
            }
        }

        /**
         * Runs only once the dialog exists, and keeps back-key cancelling and outside-touch
         * cancelling on the same flag.
         */
        public void setCanceledOnTouchOutside(boolean cancelable) {
            mAlertDialog.setCanceledOnTouchOutside(cancelable);
            mAlertDialog.setCancelable(cancelable);
        }

        public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
            mAlertDialog.setOnDismissListener(listener);
        }

    }
}
