/*
 * Hosts four fragment pages in a NoScrollViewPager and keeps them in step with a bottom
 * RadioGroup, so either one can drive the other. initView builds the fragments, wires the radio
 * listener, the adapter and the page listener, and then opens page 0. The page order is colourful
 * 0, mode 1, music 2, setting 3, and the fragment list, the radio switch and the page switch must
 * all use that same order. The activity also handles the back key itself: it needs two presses
 * within two seconds before it finishes and ends the process.
 */
package com.quavidex.uzao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.quavidex.baselibrary.utils.ToastHelper;
import com.quavidex.uzao.R;
import com.quavidex.uzao.fragment.BaseFragment;
import com.quavidex.uzao.fragment.ColourfulFragment;
import com.quavidex.uzao.fragment.ModeFragment;
import com.quavidex.uzao.fragment.MusicFragment;
import com.quavidex.uzao.fragment.SettingFragment;
import com.quavidex.uzao.widget.NoScrollViewPager;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    private ColourfulFragment mColourfulFragment;
    private ModeFragment mModeFragment;
    private MusicFragment mMusicFragment;
    private SettingFragment mSettingFragment;
    /**
     * Time in ms of the last back press that showed the exit toast. It starts at 0, so the first
     * press always falls in the toast branch.
     */
    private long touchTime;

    public static void startActivity(final Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @BindView(R.id.container)
    NoScrollViewPager mContainer;
    @BindView(R.id.radio_group)
    RadioGroup mRadioGroup;
    @BindView(R.id.rb_music)
    RadioButton rbMusic;
    @BindView(R.id.rb_colourful)
    RadioButton rbColourful;
    @BindView(R.id.rb_mode)
    RadioButton rbMode;
    @BindView(R.id.rb_setting)
    RadioButton rbSetting;
    private ArrayList<BaseFragment> allFragments;

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        initView();
    }


    private void initView() {

        // New fragment instances are made on each call, and the adapter below returns these same
        // objects by index instead of creating them on demand.
        mColourfulFragment = new ColourfulFragment();
        mModeFragment = new ModeFragment();
        mMusicFragment = new MusicFragment();
        mSettingFragment = new SettingFragment();
        // Maps a checked radio id to its page index without smooth scrolling. Any other id is
        // ignored.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_colourful:
                        mContainer.setCurrentItem(0, false);
                        break;
                    case R.id.rb_mode:
                        mContainer.setCurrentItem(1, false);
                        break;
                    case R.id.rb_music:
                        mContainer.setCurrentItem(2, false);
                        break;
                    case R.id.rb_setting:
                        mContainer.setCurrentItem(3, false);
                        break;
                    default:
                        break;
                }

            }
        });
        // With four pages, a limit of 3 keeps every page alive, because three pages on each side
        // of the current one are retained, so switching tabs does not rebuild fragment views.
        mContainer.setOffscreenPageLimit(3);
        allFragments = new ArrayList<>();
        allFragments.add(mColourfulFragment);
        allFragments.add(mModeFragment);
        allFragments.add(mMusicFragment);
        allFragments.add(mSettingFragment);
        // getItem returns the prebuilt fragment at that index (position 2 gives mMusicFragment),
        // and getCount is 4.
        mContainer.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return allFragments.get(position);
            }

            @Override
            public int getCount() {
                return allFragments.size();
            }
        });
        mContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reverse of the radio mapping. Calling check on the button that is already
                // checked does nothing, so the page and radio listeners settle instead of calling
                // each other forever.
                switch (position) {
                    case 0:
                        mRadioGroup.check(R.id.rb_colourful);
                        break;
                    case 1:
                        mRadioGroup.check(R.id.rb_mode);
                        break;
                    case 2:
                        mRadioGroup.check(R.id.rb_music);
                        break;
                    case 3:
                        mRadioGroup.check(R.id.rb_setting);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mContainer.setCurrentItem(0);
    }

    /**
     * Gives callers outside the activity the index of the page on screen, from 0 to 3 in the order
     * above.
     */
    public int getCurrentItem() {
        return mContainer.getCurrentItem();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key is handled here; every other key goes to the base
        // implementation.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            // Example: a press at time T shows the toast and stores T. A press at T+1500 ms is
            // under 2000 and exits, while a press at T+2500 ms shows the toast again and restarts
            // the window.
            if ((currentTime - touchTime) >= 2000) {
                ToastHelper.showToast(MainActivity.this, R.string.key_back_exit);
                touchTime = currentTime;
            } else {
                // finish runs first so the activity closes normally. One second later the process
                // is killed and System.exit is called, which ends all in-memory app state.
                finish();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }, 1000);
            }

            // Both branches return true, so the system's default back handling never runs for this
            // key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
