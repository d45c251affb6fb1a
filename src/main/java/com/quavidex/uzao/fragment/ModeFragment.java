/*
 * Shows three grids of looping animations for the gradient, strobe and cool effects and sends the
 * chosen effect and speed through mBleManager. The three init methods build lists of
 * AnimationDrawables from numbered drawable resources. initData hands those lists to the three
 * adapters and wires the grid clicks and seek bars. initTabLayout adds three tabs whose index, 0
 * to 2, picks which grid and speed bar are visible. A gradient or strobe click starts a Runnable
 * on mHandler that resends the effect every 10 seconds, and mRunnable holds the latest one so
 * removeCallbacks can stop it on the next click, on hide, or in onDestroy.
 */
package com.quavidex.uzao.fragment;

import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.BindView;

import com.quavidex.baselibrary.widget.CustomSeekBar;
import com.quavidex.uzao.R;
import com.quavidex.uzao.adapter.ColorfulAdapter;
import com.quavidex.uzao.adapter.HorseAdapter;
import com.quavidex.uzao.adapter.StrobeAdapter;
import com.quavidex.uzao.utils.TextUtil;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.entity.TabEntity;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：模式Fragment
 *
 */
public class ModeFragment extends BaseFragment {

    /**
     * Duration in milliseconds given to every frame the init methods add, so a 4-frame animation
     * loops every 1080 ms.
     */
    private final int ANIMTIME = 270; // 每帧时长
    /**
     * Number of gradient animations. It is also the offset added to a strobe index before sending,
     * so strobe item 0 goes out as 11.
     */
    private final int AnimationDrawableNum = 11; // 范围
    private final int AnimationHorseDrawableNum = 15; // 范围
    private final int AnimationStrobeNum = 8; // 范围
    /**
     * Base frame count; initColorful and initHorse add 2 for their longer groups.
     */
    private final int AnimNum = 4; // 每个动画帧数
    public final static int MUSICMODE = 1; // 音乐模式

    @BindView(R.id.gridView)
    GridView mGridView;
    @BindView(R.id.gridView_strobe)
    GridView mGridViewStrobe;
    @BindView(R.id.gridView_cool)
    GridView mGridViewCool;

    @BindView(R.id.tab_mode)
    CommonTabLayout mTabMode;
    @BindView(R.id.seekBar_speed)
    CustomSeekBar mSeekBarSpeed;
    @BindView(R.id.seekBar_flashspeed)
    CustomSeekBar mSeekBarFlashSpeed;

    /**
     * 个布局
     */
    @BindView(R.id.LinLayout_gridViewStrode)
    LinearLayout linearLayoutGridViewStrode;
    @BindView(R.id.LinLayout_gridView)
    LinearLayout linearLayoutGridView;
    @BindView(R.id.LinLayout_gridViewCool)
    LinearLayout linearLayoutGridViewCool;

    @BindView(R.id.lin_speed)
    LinearLayout linSpeed;

    private AnimationDrawable anim;
    private AnimationDrawable strobeanim;
    private AnimationDrawable horseanim;

    private ColorfulAdapter colorfulAdapter;
    private HorseAdapter horseAdapter;
    private StrobeAdapter strobeAdapter;
    // 模式标签列表
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    // 渐变动画集
    private List<AnimationDrawable> colorfulAnim = new ArrayList<>();
    private List<AnimationDrawable> StrobeAnim = new ArrayList<>();
    private List<AnimationDrawable> HorseAnim = new ArrayList<>();

    private byte speed = 5;
    private byte mFlashspeed = 5;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructed
     * the fragment.
     */
    private Handler mHandler;
    /**
     * The repeating resend task from the last gradient or strobe click; removeCallbacks can cancel
     * only this one.
     */
    private Runnable mRunnable;
    /**
     * Interval in milliseconds between resends of the selected gradient or strobe effect.
     */
    static final int delayMillis = 10000;

    public ModeFragment() {
        mHandler = new Handler();
    }

    @Override
    protected void initAllMembersData(Bundle bundle) {
        getTopTitleBar().setTitle(R.string.tab_mode);
        // The three init methods fill the animation lists before initData passes them to the
        // adapters, so this order must hold.
        initColorful();
        initHorse();
        initStrobe();
        initData();
        initTabLayout();
    }

    @Override
    protected void onShowFragment(boolean bShowing) {
        super.onShowFragment(bShowing);
        // Showing clears the highlighted item in all three grids with -1; hiding stops the resend
        // loop.
        if(bShowing){
            colorfulAdapter.setColorfulPosition( -1);
            strobeAdapter.setColorfulPosition( -1);
            horseAdapter.setColorfulPosition( -1);
        }else{
            removeCallbacks();
        }
    }

    // 柔和模式回调
    private AdapterView.OnItemClickListener CoolListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int thisposition, long id) {
            colorfulAdapter.setColorfulPosition(-1);
            strobeAdapter.setColorfulPosition(-1);
            horseAdapter.setColorfulPosition(thisposition);
            removeCallbacks(); // 移除之前设置的定时器
            mBleManager.setHorseColor(thisposition);
        }
    };
    // 频闪模式回调
    private AdapterView.OnItemClickListener StrobeListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int thisposition, long id) {
            colorfulAdapter.setColorfulPosition(-1);
            horseAdapter.setColorfulPosition(-1);
            strobeAdapter.setColorfulPosition(thisposition);
            // removeCallbacks must run before mRunnable is replaced, or the old task would keep
            // reposting itself with no reference left to remove it.
            removeCallbacks(); // 移除之前设置的定时器
            // Inverts the bar so a further-right thumb gives a smaller value. With max 100 and
            // progress 40, (100 - 40) / 20 + 1 = 4, and progress at max gives 1. Integer division
            // drops remainders.
            mFlashspeed =  (byte) ((mSeekBarFlashSpeed.getMax() - mSeekBarFlashSpeed.getProgress()) / 20 + 1);
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // Strobe indices are sent after the gradient ones, so strobe item 2 goes out
                    // as 13. mFlashspeed is read on each run, so a later seek-bar change reaches
                    // the next resend.
                    mBleManager.setFadeColor((thisposition + AnimationDrawableNum), mFlashspeed);
                    // Reposting itself forms the loop, which runs until removeCallbacks drops it.
                    mHandler.postDelayed(this, delayMillis);
                }
            };
            // 开始10S定时循环
            mHandler.post(mRunnable);
        }
    };

    // 彩色模式回调
    private AdapterView.OnItemClickListener ColorFulListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int thisposition, long id) {
            horseAdapter.setColorfulPosition(-1);
            strobeAdapter.setColorfulPosition(-1);
            colorfulAdapter.setColorfulPosition(thisposition);
            removeCallbacks(); // 移除之前设置的定时器
            // Same inversion with a base of 5: max 100 and progress 40 give (100 - 40) / 20 + 5 =
            // 8, and progress at max gives 5.
            speed = (byte) ((mSeekBarSpeed.getMax() - mSeekBarSpeed.getProgress()) / 20 + 5);
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    mBleManager.setFadeColor(thisposition, speed);
                    mHandler.postDelayed(this, delayMillis);
                }
            };
            // 开始10S定时循环
            mHandler.post(mRunnable);
        }
    };

    private SeekBar.OnSeekBarChangeListener SeekBarSpeedListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The limit 10 equals the highest gradient index, AnimationDrawableNum - 1. The flash
            // bar uses the opposite test.
            if (mBleManager.getPosition() <= 10) {
                speed = (byte) ((mSeekBarSpeed.getMax() - seekBar.getProgress()) / 20 + 5);
                // Sends the new speed at once, and the running loop reads speed, so later resends
                // keep it.
                mBleManager.setFadeColor(speed);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };
    private SeekBar.OnSeekBarChangeListener SeekBarFlashSpeedListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Complement of the speed-bar test: acts only above 10, the range that strobe clicks
            // send.
            if (mBleManager.getPosition() > 10) {
                mFlashspeed =  (byte) ((mSeekBarFlashSpeed.getMax() - seekBar.getProgress()) / 20 + 1) ;
                mBleManager.setFadeColor(mFlashspeed);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    /**
     * Does nothing until a gradient or strobe click has set mRunnable, and cancels only pending
     * posts of that one task.
     */
    public void removeCallbacks() {
        if (null != mRunnable) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    private void initColorful() {
        String resName;
        int drawId;
        Drawable drawable;
        colorfulAnim.clear();
        // Builds 11 looping animations from drawables named ic_scene_i_j, with i from 1 to 11 and
        // j from 1 to the frame count. Every name must exist, since getIdentifier returns 0 for an
        // unknown one.
        for (int i = 1; i <= AnimationDrawableNum; i++) {
            anim = new AnimationDrawable();
            int AnimationDrawableFrame = AnimNum; // 最后一组6帧
            if (i == AnimationDrawableNum) {
                AnimationDrawableFrame = AnimNum + 2;
            }
            for (int j = 1; j <= AnimationDrawableFrame; j++) {
                resName = "ic_scene_" + i + "_" + j;
                drawId = getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
                drawable = ContextCompat.getDrawable(getContext(), drawId);
                anim.addFrame(drawable, ANIMTIME);
            }
            anim.setOneShot(false);
            colorfulAnim.add(anim);
        }
    }

    private void initStrobe() {
        // 闪闪模式
        String resName;
        int drawId;
        Drawable drawable;
        StrobeAnim.clear();
        // Each strobe animation holds the single frame ic_flash_i_1, so it shows a still image.
        for (int i = 1; i <= AnimationStrobeNum; i++) {
            strobeanim = new AnimationDrawable();
            resName = "ic_flash_" + i + "_" + 1;
            drawId = getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
            drawable = ContextCompat.getDrawable(getContext(), drawId);
            strobeanim.addFrame(drawable, ANIMTIME);
            strobeanim.setOneShot(false);
            StrobeAnim.add(strobeanim);
        }

    }

    private void initHorse() {
        String resName;
        int drawId;
        Drawable drawable;
        int AnimationDrawableFrameTemp;
        HorseAnim.clear();
        for (int i = 1; i <= AnimationHorseDrawableNum; i++) {
            AnimationDrawableFrameTemp = AnimNum + 2; // 第6-8组及11组以后为6帧
            // Trace: i = 3 and i = 9 pass both tests and get 4 frames. i = 7 fails the first test
            // and i = 12 fails i <= 10, so both keep 6.
            if ((i <= 5 || i >= 9) && i <= 10) { // 其余为4帧
                AnimationDrawableFrameTemp = AnimNum;
            }
            horseanim = new AnimationDrawable();
            for (int j = 1; j <= AnimationDrawableFrameTemp; j++) {
                resName = "co_scene_" + i + "_" + j;
                drawId = getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
                // Its own bitmap, not the resources' shared one, because onDestroy recycles it.
                drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), drawId));
                horseanim.addFrame(drawable, ANIMTIME);
            }
            horseanim.setOneShot(false);
            HorseAnim.add(horseanim);
        }
    }

    private void initTabLayout() {
        // The add order fixes the indices 0, 1 and 2 that onTabSelect and ColorfulMode compare
        // against.
        mTabEntities.add(new TabEntity(getString(R.string.gradient_effect), 0, 0));
        mTabEntities.add(new TabEntity(getString(R.string.strobe_effect), 0, 0));
        mTabEntities.add(new TabEntity(getString(R.string.cool_effect), 0, 0));
        mTabMode.setTabData(mTabEntities);
        mTabMode.setOnTabSelectListener(mOnTabSelectListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the resend loop so no post outlives the fragment.
        removeCallbacks();
        BitmapDrawable bitmapDrawable;
        // Recycles only the cool frames, whose bitmaps initHorse decoded itself; gradient and
        // strobe frames come from ContextCompat.getDrawable. After this the HorseAnim frames
        // cannot be drawn.
        for (AnimationDrawable anim : HorseAnim) {
            for (int i = 0; i < anim.getNumberOfFrames(); i++) {
                Drawable drawable = anim.getFrame(i);
                if (drawable instanceof BitmapDrawable) {
                    bitmapDrawable = (BitmapDrawable) drawable;
                    bitmapDrawable.getBitmap().recycle();
                }
            }
        }

    }

    private void initData() {
        mSeekBarSpeed.interceptAction(false);
        mSeekBarSpeed.clickWidth((int) TextUtil.pxToDp(20));
        mSeekBarFlashSpeed.interceptAction(false);
        mSeekBarFlashSpeed.clickWidth((int) TextUtil.pxToDp(20));
        // 功能按键
        mSeekBarSpeed.setOnSeekBarChangeListener(SeekBarSpeedListener);
        mSeekBarFlashSpeed.setOnSeekBarChangeListener(SeekBarFlashSpeedListener);
        // 渐变模式
        colorfulAdapter = new ColorfulAdapter(mContext, getColorfulAnim());
        mGridView.setAdapter(colorfulAdapter);
        mGridView.setOnItemClickListener(ColorFulListener);
        // 闪闪模式
        strobeAdapter = new StrobeAdapter(mContext, getStrobeAnim());
        mGridViewStrobe.setAdapter(strobeAdapter);
        mGridViewStrobe.setOnItemClickListener(StrobeListener);
        // 柔和模式
        horseAdapter = new HorseAdapter(mContext, getHorseAnim());
        mGridViewCool.setAdapter(horseAdapter);
        mGridViewCool.setOnItemClickListener(CoolListener);
    }

    // 各个模式的回调
    private OnTabSelectListener mOnTabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // Tab 2 (cool) hides the whole speed row, because cool clicks send no speed. Tab 1
            // shows only the flash bar and tab 0 only the speed bar.
            linSpeed.setVisibility((2 == position) ? View.GONE : View.VISIBLE);
            mSeekBarFlashSpeed.setVisibility((1 == position) ? View.VISIBLE : View.GONE);
            mSeekBarSpeed.setVisibility((0 == position) ? View.VISIBLE : View.GONE);
            ColorfulMode(position);
        }

        @Override
        public void onTabReselect(int position) {
        }
    };

    private void ColorfulMode(int position) {
        // Exactly one grid layout is visible for positions 0 to 2; any other position hides all
        // three.
        linearLayoutGridView.setVisibility((0 == position) ? View.VISIBLE : View.GONE);
        linearLayoutGridViewCool.setVisibility((2 == position) ? View.VISIBLE : View.GONE);
        linearLayoutGridViewStrode.setVisibility((1 == position) ? View.VISIBLE : View.GONE);
    }

    // 彩色对象
    public List<AnimationDrawable> getColorfulAnim() {
        // Returns the live list, not a copy.
        return colorfulAnim;
    }
    // 闪闪对象
    public List<AnimationDrawable> getStrobeAnim() {
        return StrobeAnim;
    }
    // 柔和对象
    public List<AnimationDrawable> getHorseAnim() {
        return HorseAnim;
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_mode;
    }
}
