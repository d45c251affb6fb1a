/*
 * Settings screen that restores two light switches, a call switch and a shake-mode choice from
 * SharedPreferencesUtil, and writes changes back. Each light switch saves its own preference and
 * then sends both stored flags to the device through mBleManager. The call switch saves true only
 * after READ_PHONE_STATE is granted. The shake rows act as a single choice drawn by
 * onChangeShakeSelect and saved by onShakeClick, and setConnectStatus writes the connected device
 * count into the status label.
 */
package com.quavidex.uzao.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavidex.baselibrary.utils.DensityUtil;
import com.quavidex.baselibrary.widget.SwitchView;
import com.quavidex.uzao.R;
import com.quavidex.uzao.UzaoApplication;
import com.quavidex.uzao.activity.ConnectDeviceActivity;
import com.quavidex.uzao.activity.SkillsActivity;
import com.quavidex.uzao.entity.DeviceEntity;
import com.quavidex.uzao.utils.AppUtils;
import com.quavidex.uzao.utils.Constants;
import com.quavidex.uzao.utils.SharedPreferencesUtil;

import io.reactivex.functions.Consumer;

public class SettingFragment extends BaseFragment {
    @BindView(R.id.tv_status)
    TextView mStatus;
    @BindView(R.id.sv_switch)
    SwitchView mConnectSwitch;
    @BindView(R.id.sv_disconnect_switch)
    SwitchView mDisconnectSwitch;
    @BindView(R.id.sv_phone_switch)
    SwitchView mPhoneSwitch;

    @BindView(R.id.img_no)
    ImageView mImgNo;
    @BindView(R.id.tv_no)
    TextView mNo;
    @BindView(R.id.img_colorful)
    ImageView mImgColorful;
    @BindView(R.id.tv_colorful)
    TextView mColorful;
    @BindView(R.id.img_random)
    ImageView mImgRandom;
    @BindView(R.id.tv_random)
    TextView mRandom;

    @BindView(R.id.tv_version)
    TextView mVersion;
    @BindView(R.id.user_agreement)
    TextView mUserAgreement;
    /**
     * Text shown in mVersion, rebuilt on each initVersion call.
     */
    private String version;
    @Override
    public int getContentViewId() {
        return R.layout.fragment_set;
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        initUI();
    }

    private void initUI() {
        getTopTitleBar().setTitle(R.string.tab_settings);
        initSwitch();
        initShakeType();
        initVersion();
    }

    /**
     * Both branches set background, text size and padding, so the last style fully replaces the
     * previous one: an update badge at 9sp with 7dp side padding, or "v" plus the app version at
     * 15sp with no padding.
     */
    private void initVersion() {
        if (UzaoApplication.getApplication().isAPKUpdate()) {
            version=getString(R.string.update_new);
           mVersion.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.bg_update_new));
            mVersion.setTextSize(TypedValue.COMPLEX_UNIT_SP,9);
            mVersion.setPadding(DensityUtil.dp2px(7),0,DensityUtil.dp2px(7),0);
        } else {
            mVersion.setBackground(null);
            version="v"+AppUtils.getInstance()
                    .getVersion();
            mVersion.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            mVersion.setPadding(0,0,0,0);
        }
        mVersion.setText(version);
    }

    @Override
    protected void onShowFragment(boolean isShown) {
        super.onShowFragment(isShown);
        // While the call switch is on, the phone permission is checked again each time the screen
        // is shown, with no callback, so the stored setting is not changed here.
        if (isShown) {
            if (mPhoneSwitch.isOpened()) {
                checkPermission(Manifest.permission.READ_PHONE_STATE);
            }
        }
    }

    private void initSwitch() {
        // States are restored before the listeners are attached below, so restoring them cannot
        // reach those listeners.
        mConnectSwitch.setOpened(SharedPreferencesUtil.getLedAutoOnConnected(getActivity()));
        mDisconnectSwitch.setOpened(SharedPreferencesUtil.getLedAutoOffDisconnected(getActivity()));
        mPhoneSwitch.setOpened(SharedPreferencesUtil.getCall(getActivity()));
        mConnectSwitch.setOnStateChangedListener(getConnectListener());
        mDisconnectSwitch.setOnStateChangedListener(getDisconnectListener());
        mPhoneSwitch.setOnStateChangedListener(getPhoneListener());
    }

    private void initShakeType() {
        String type = SharedPreferencesUtil.getShakeType();
        // A stored type matching none of the three constants leaves every row as the layout
        // defines it.
        if (type.equals(Constants.SHAKE_NONE)) {
            mImgNo.setVisibility(View.VISIBLE);
            mNo.setSelected(true);
        } else if (type.equals(Constants.SHAKE_RANDOM)) {
            mImgRandom.setVisibility(View.VISIBLE);
            mRandom.setSelected(true);
        } else if (type.equals(Constants.SHAKE_SEVEN)) {
            mImgColorful.setVisibility(View.VISIBLE);
            mColorful.setSelected(true);
        }
    }

    private SwitchView.OnStateChangedListener getDisconnectListener() {
        return new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                SharedPreferencesUtil.setLedAutoOffDisconnected(getActivity(), true);
                // The device call takes the disconnect flag first and the connect flag second, so
                // each switch sends its own new value plus the other's stored one: turning this on
                // with connect stored false sends true, false.
                mBleManager.setLightAutoOnConnected(true, SharedPreferencesUtil.getLedAutoOnConnected(getActivity()));

            }

            @Override
            public void toggleToOff(SwitchView view) {
                SharedPreferencesUtil.setLedAutoOffDisconnected(getActivity(), false);
                mBleManager.setLightAutoOnConnected(false, SharedPreferencesUtil.getLedAutoOnConnected(getActivity()));

            }
        };
    }

    private SwitchView.OnStateChangedListener getConnectListener() {
        return new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                SharedPreferencesUtil.setLedAutoOnConnected(getActivity(), true);
                // Same argument order as the disconnect listener, with this switch's value second:
                // turning it on with disconnect stored true sends true, true.
                mBleManager.setLightAutoOnConnected(SharedPreferencesUtil.getLedAutoOffDisconnected(getActivity()), true);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                SharedPreferencesUtil.setLedAutoOnConnected(getActivity(), false);
                mBleManager.setLightAutoOnConnected(SharedPreferencesUtil.getLedAutoOffDisconnected(getActivity()), false);
            }
        };
    }

    private SwitchView.OnStateChangedListener getPhoneListener() {
        return new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // Turning on saves nothing yet; getPhoneResources decides once the permission
                // result arrives.
                checkPermission(getPhoneResources(), Manifest.permission.READ_PHONE_STATE);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                SharedPreferencesUtil.setCall(getActivity(), false);
            }
        };
    }

    private Consumer<Boolean> getPhoneResources() {
        return new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // Skipped once the fragment is destroyed, when the switch and activity are no
                // longer used.
                if (mDestroy) {
                    return;
                }
                // A grant saves the call setting; a denial turns the switch back off and leaves
                // the stored value as it was.
                if (aBoolean)
                    SharedPreferencesUtil.setCall(getActivity(), true);
                else
                    mPhoneSwitch.setOpened(false);
            }
        };
    }

    @OnClick({R.id.rl_random, R.id.rl_colorful, R.id.rl_no, R.id.rl_device_connect, R.id.rl_about, R.id.user_agreement})
    public void onViewClicked(View view) {
        // Each shake row maps to one Constants value; the device row opens ConnectDeviceActivity
        // with 0, and the agreement text opens SkillsActivity with the agreement string.
        switch (view.getId()) {
            case R.id.rl_no:
                onShakeClick(Constants.SHAKE_NONE);
                break;
            case R.id.rl_random:
                onShakeClick(Constants.SHAKE_RANDOM);
                break;
            case R.id.rl_colorful:
                onShakeClick(Constants.SHAKE_SEVEN);
                break;
            case R.id.rl_device_connect:
                ConnectDeviceActivity.startActivity(mContext, 0);
                break;
            case R.id.user_agreement:
                SkillsActivity.startActivity(getActivity(),getString(R.string.user_agree));
                break;
        }
    }
    private void onShakeClick(String shakeType) {
        // The rows are redrawn before the choice is saved, both from the same shakeType.
        onChangeShakeSelect(shakeType);
        SharedPreferencesUtil.setShakeType(shakeType);
    }

    private void onChangeShakeSelect(String shakeType) {
        // The row matching shakeType gets its check image shown and its label selected; the other
        // rows become INVISIBLE, which keeps their layout space.
        mImgNo.setVisibility(shakeType == Constants.SHAKE_NONE ? View.VISIBLE : View.INVISIBLE);
        mNo.setSelected(shakeType == Constants.SHAKE_NONE);
        mImgColorful.setVisibility(shakeType == Constants.SHAKE_SEVEN ? View.VISIBLE : View.INVISIBLE);
        mColorful.setSelected(shakeType == Constants.SHAKE_SEVEN);
        mImgRandom.setVisibility(shakeType == Constants.SHAKE_RANDOM ? View.VISIBLE : View.INVISIBLE);
        mRandom.setSelected(shakeType == Constants.SHAKE_RANDOM);
    }

    @Override
    protected TextView getTextView2ShowConnectStatus() {
        // Supplies mStatus as the label for the connection status.
        return mStatus;
    }

    @Override
    protected void setConnectStatus(TextView tv, DeviceEntity info) {
        // Returns without change if the manager, label or device entity is null; info is not read
        // beyond this check.
        if (mBleManager == null || tv == null || info == null) return;
        int num = mBleManager.getConnectedNum();
        String text2Conn = getString(R.string.ble_status_connected);
        // Zero connections shows the unconnected text alone; otherwise the connected text gets the
        // count, so 2 connections shows the connected string followed by (2).
        if (num == 0) {
            text2Conn = getString(R.string.ble_status_unconnected);
            tv.setText(text2Conn);
        } else
            tv.setText(text2Conn + "(" + num + ")");
    }
}
