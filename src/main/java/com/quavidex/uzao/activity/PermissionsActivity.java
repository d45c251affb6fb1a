/*
 * Shows the consent screen with a tappable agreement link and acts on the user's choice. Declining
 * just finishes the screen. Confirming records consent in SharedPreferencesUtil and then checks for
 * stored devices: if there are saved device entries, the BleManager cache is filled and
 * MainActivity opens; otherwise ConnectDeviceActivity opens. Either way this screen finishes, so
 * the back key does not return to it.
 */
package com.quavidex.uzao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavidex.uzao.R;
import com.quavidex.uzao.ble.BleManager;
import com.quavidex.uzao.entity.DeviceEntity;
import com.quavidex.uzao.utils.SharedPreferencesUtil;

import java.util.ArrayList;

public class PermissionsActivity extends BaseActivity {

    @BindView(R.id.user_agreement)
    TextView mUserAgreementTip;

    public static void startActivity(final Context context) {
        context.startActivity(new Intent(context, PermissionsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        initPrivacyPolicy();

        getTopTitleBar();
    }

    @SuppressLint("CheckResult")
    private void goMainHome() {

        // Only a non-null, non-empty list counts as having devices. The list goes into the
        // BleManager cache before MainActivity is started.
        ArrayList<DeviceEntity> deviceEntities = SharedPreferencesUtil.getMacAddressJsonData(this);
        if (deviceEntities != null && deviceEntities.size() > 0) {
            BleManager.getInstance().setMacAddrSp2Cache(deviceEntities);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, ConnectDeviceActivity.class));
        }

        finish();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_permissions;
    }

    private void initPrivacyPolicy() {
        String msg = getString(R.string.user_agree_tip);
        // Only the text after the first ':' becomes the link. Example: a 12-character string with
        // ':' at index 4 gets the span from 5 to 12. With no colon, indexOf returns -1 and the
        // method returns, leaving the text from the layout. end is the string length, so it is
        // never negative.
        int start = msg.indexOf(":");
        int end = msg.length();
        if (start < 0 || end < 0) {
            return;
        }
        SpannableString spannableStr = new SpannableString(msg);
        Clickable ac = new Clickable(clickListener);
        spannableStr.setSpan(ac, start + 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mUserAgreementTip.setText(spannableStr);
        // A transparent highlight color hides the default tap highlight on the link.
        mUserAgreementTip.setHighlightColor(getResources().getColor(android.R.color.transparent));
        //设置该方法使文本可以点击，否则点击事件无效
        mUserAgreementTip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The link opens SkillsActivity with the user-agreement string as its title.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SkillsActivity.startActivity(PermissionsActivity.this, getString(R.string.user_agree));
        }
    };

    /**
     * An inner class so updateDrawState can use the activity's resources. It draws the link in
     * blue with no underline.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onClick(View view) {
            mListener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.blue));
            ds.setUnderlineText(false);
        }
    }

    @OnClick({R.id.btn_unconfirm, R.id.btn_confirm})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_unconfirm:
                finish();
                break;
            case R.id.btn_confirm:
                // Consent is stored before routing, so it is recorded even though goMainHome
                // finishes this screen.
                SharedPreferencesUtil.setPermissionConfirm();
                goMainHome();
                break;
            default:
                break;
        }
    }
}
