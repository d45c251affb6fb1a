/*
 * Wraps an AlertDialog that shows a spinning progress image and a message at the top of the
 * screen, and can swap in a success or failure image before closing by itself. The inner Builder
 * builds the window lazily on the first show(). Setters called before that only store their values
 * in fields, and the Builder constructor applies them. Setters called after it also push the value
 * straight into the Builder's views. Later show() calls reuse the same window, and the timed
 * dismiss paths wait two seconds before closing and restoring the spinner.
 */
package com.quavidex.baselibrary.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.baselibrary.R;

/**
 * @describe 封装一个自定义loading的dialog
 */
public class LoadingDialog {
    /**
     * Becomes true on the first show() and decides between building the window and reshowing the
     * existing one.
     */
    private boolean mHasShow = false;
    private Context mContext;
    private AlertDialog mAlertDialog;
    /**
     * Null until the first show(), and every setter checks it to tell whether the views exist yet.
     */
    private Builder mBuilder;
    /**
     * Zero means no resource message was given, and the Builder skips applying it in that case.
     */
    private int mMessageResId;
    private CharSequence mMessage;
    private boolean mCancel;
    /**
     * Created inside the Builder, so it is null before the first show().
     */
    private LoadingAnimationDrawable animationDrawable;
    private DialogInterface.OnDismissListener mOnDismissListener;

    public LoadingDialog(Context context) {
        this.mContext = context;
    }

    /**
     * 创建AlertDialo并show
     */
    public void show() {
        // The first call builds and shows the window through the Builder constructor. Later calls
        // only reshow the same dialog and restart the animation that dismiss() stopped.
        if (!mHasShow) {
            mBuilder = new LoadingDialog.Builder();
        } else {
            mAlertDialog.show();
            animationDrawable.start();
        }
        mHasShow = true;
    }

    public boolean isShowing() {
        // No dialog exists before the first show(), so this reports false instead of querying one.
        if (mAlertDialog != null) {
            return mAlertDialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * 设置提示文字
     */
    public LoadingDialog setMessage(@StringRes int resId) {
        // Kept in a field so that a message set before show() is applied when the Builder runs.
        mMessageResId = resId;
        if (mBuilder != null) {
            mBuilder.setMessage(resId);
        }
        return this;
    }

    /**
     * 设置提示文字
     */
    public LoadingDialog setMessage(@NonNull CharSequence str) {
        mMessage = str;
        if (mBuilder != null) {
            mBuilder.setMessage(str);
        }
        return this;
    }

    public void dismiss() {
        // Stops the animation before hiding the window, and show() restarts it when the dialog is
        // reused. Does nothing before the first show(), when no dialog exists yet.
        if (mAlertDialog != null) {
            animationDrawable.stop();
            mAlertDialog.dismiss();
        }
    }

    /**
     * Replaces the spinner with the failure image and updates the text, then closes after the
     * delay in dismissDialog().
     */
    public void dismissWithFailure(@NonNull CharSequence str) {
        showFailureImage();
        mMessage = str;
        if (mBuilder != null) {
            mBuilder.setMessage(str);
        }
        dismissDialog();
    }

    /**
     * Mirrors dismissWithFailure but shows the success image instead.
     */
    public void dismissWithSuccess(@NonNull CharSequence str) {
        showSuccessImage();
        mMessage = str;
        if (mBuilder != null) {
            mBuilder.setMessage(str);
        }
        dismissDialog();
    }

    protected void showFailureImage() {
        if (mBuilder != null) {
            mBuilder.showFailureImage();
        }
    }

    protected void showSuccessImage() {
        if (mBuilder != null) {
            mBuilder.showSuccessImage();
        }
    }

    private void reset() {
        if (mBuilder != null) {
            mBuilder.reset();
        }
    }

    /**
     * Keeps the result on screen for a while. The background task sleeps 2000 ms off the UI
     * thread, then onPostExecute runs on the UI thread to dismiss the dialog. It then calls
     * reset(), so the next show() starts with the spinner visible and an empty message.
     */
    private void dismissDialog() {
        new AsyncTask<String, Integer, Long>() {
            @Override
            protected Long doInBackground(String... params) {
                // 保持结果显示一段时间后再关闭
                SystemClock.sleep(2000);
                return null;
            }

            @Override
            protected void onPostExecute(Long result) {
                super.onPostExecute(result);
                LoadingDialog.this.dismiss();
                reset();
            }
        }.execute();
    }

    public LoadingDialog setCanceledOnTouchOutside(boolean cancelable) {
        mCancel = cancelable;
        if (mBuilder != null) {
            mBuilder.setCanceledOnTouchOutside(mCancel);
        }
        return this;
    }

    /**
     * 当window取消时，所触发的事件
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
        if (mAlertDialog != null) {
            mAlertDialog.setOnDismissListener(onDismissListener);
        }
    }

    /**
     * Converts dp to pixels, with the +0.5 rounding to the nearest pixel before the int cast
     * truncates. For example, 340 dp at density 2.0 gives 680.5, which becomes 680, and at density
     * 1.5 gives 510.5, which becomes 510.
     */
    private int dip2px(float dpValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * All of the building happens in the constructor: it creates and shows the dialog, styles the
     * window and inflates the loading layout. As side effects it assigns the outer mAlertDialog
     * and animationDrawable.
     */
    private class Builder {
        private Window mAlertDialogWindow;
        private TextView tvMessage;
        private ImageView ivProgressSpinner, ivFailure, ivSuccess;
        AnimationDrawable adProgressSpinner;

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
            mAlertDialogWindow = mAlertDialog.getWindow();
            // 设置窗体布局参数
            WindowManager.LayoutParams params = mAlertDialogWindow.getAttributes();
            // The width is a fixed 340 dp, converted to pixels by dip2px.
            params.width = dip2px(340);
            // 设置指区域的灰度，0~1
            params.dimAmount = 0.3f;
            mAlertDialogWindow.setAttributes(params);
            // 设置窗体位置
            mAlertDialogWindow.setGravity(Gravity.TOP);
            // 设置窗体内容透明
            mAlertDialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 一定要设置返回availale焦点
            View dialogContent = LayoutInflater.from(mContext).inflate(R.layout.layout_loading, null);
            dialogContent.setFocusable(true);
            dialogContent.setFocusableInTouchMode(true);

            // 初始化窗体布局内部控件
            mAlertDialogWindow.setContentView(dialogContent);

            tvMessage = mAlertDialogWindow.findViewById(R.id.tv_loading_message);
            ivSuccess = mAlertDialogWindow.findViewById(R.id.iv_success);
            ivFailure = mAlertDialogWindow.findViewById(R.id.iv_failure);
            ivProgressSpinner = mAlertDialogWindow.findViewById(R.id.iv_progress_spinner);
            // Stored in the outer field so that show() and dismiss() can restart and stop it
            // later.
            animationDrawable = new LoadingAnimationDrawable(mContext);
            ivProgressSpinner.setImageDrawable(animationDrawable);
            animationDrawable.start();

            // Both stored messages are applied in order, so when both were set the CharSequence
            // replaces the resource text.
            if (mMessageResId != 0) {
                setMessage(mMessageResId);
            }
            if (mMessage != null) {
                setMessage(mMessage);
            }

            // 设置是否可取消
            mAlertDialog.setCanceledOnTouchOutside(mCancel);
            mAlertDialog.setCancelable(mCancel);

            // Attaches the listener that is stored at build time.
            mAlertDialog.setOnDismissListener(mOnDismissListener);
        }


        public void setMessage(@StringRes int resId) {
            if (tvMessage != null) {
                tvMessage.setText(resId);
            }
        }

        public void setMessage(@NonNull CharSequence str) {
            if (tvMessage != null) {
                tvMessage.setText(str);
            }
        }

        public void showFailureImage() {
            ivProgressSpinner.setVisibility(View.GONE);
            ivFailure.setVisibility(View.VISIBLE);
        }

        protected void showSuccessImage() {
            ivProgressSpinner.setVisibility(View.GONE);
            ivSuccess.setVisibility(View.VISIBLE);
        }

        /**
         * Puts the views back into the loading state after a timed dismiss: spinner shown, result
         * images hidden and text cleared.
         */
        protected void reset() {
            ivProgressSpinner.setVisibility(View.VISIBLE);
            ivFailure.setVisibility(View.GONE);
            ivSuccess.setVisibility(View.GONE);
            tvMessage.setText("");
        }

        public void setCanceledOnTouchOutside(boolean cancelable) {
            mAlertDialog.setCanceledOnTouchOutside(cancelable);
            mAlertDialog.setCancelable(cancelable);
        }

    }
}
