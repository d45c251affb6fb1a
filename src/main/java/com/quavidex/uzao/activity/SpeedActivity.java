/*
 * Screen with one switch that mirrors a stored boolean: the switch is loaded from
 * SharedPreferencesUtil.isChecked at start, and every toggle writes its new state back with
 * setCheck. The screen enters and leaves with the popwindow animations.
 */
package com.quavidex.uzao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavidex.baselibrary.widget.SwitchView;
import com.quavidex.uzao.R;
import com.quavidex.uzao.utils.SharedPreferencesUtil;

public class SpeedActivity extends BaseActivity implements SwitchView.OnStateChangedListener {

    @BindView(R.id.sv_flash_switch)
    SwitchView mFlashSwitch;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, SpeedActivity.class);
        activity.startActivity(intent);
        // Enter animation for the new screen; 0 leaves the calling activity unanimated, and
        // finish() applies the matching exit animation.
        activity.overridePendingTransition(R.anim.anim_popwindow_in, 0);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_speed;
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        setFlagTranslucentStatus();
        initData();
    }

    private void initData() {
        // The stored state is applied before the listener is attached, so this initial setOpened
        // cannot reach toggleToOn or toggleToOff through this listener.
        mFlashSwitch.setOpened(SharedPreferencesUtil.isChecked());
        mFlashSwitch.setOnStateChangedListener(this);
    }

    @OnClick({R.id.LL_back, R.id.tv_close_music})
    public void onClick(View view) {
        finish();
    }

    @Override
    public void toggleToOn(SwitchView view) {
        // Saves isOpened() rather than a constant, so both callbacks store whatever state the
        // switch ends in.
        SharedPreferencesUtil.setCheck(view.isOpened());
    }

    @Override
    public void toggleToOff(SwitchView view) {
        SharedPreferencesUtil.setCheck(view.isOpened());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.anim_popwindow_out);
    }
}
