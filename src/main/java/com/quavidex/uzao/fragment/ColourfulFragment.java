/*
 * Colour screen that sends a colour and a brightness level to the light through BleManager.
 * Colours come from two sources: the HSV picker disk and the ColorSelect palette. Each chosen
 * colour is stored with saveColor and sent together with the brightness slider's current progress.
 * The power checkbox switches between sending black and restoring the saved colour, and a cover
 * view disables the controls while the power is off. Once the first layout pass has run, the power
 * checkbox is moved as the scroll view scrolls, so that it follows the position of mCbPowerRe.
 */
package com.quavidex.uzao.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;

import com.quavidex.baselibrary.widget.CustomSeekBar;
import com.quavidex.baselibrary.widget.HSVColorPickerView;
import com.quavidex.uzao.R;
import com.quavidex.uzao.utils.TextUtil;
import com.quavidex.uzao.widget.ColorSelect;
import com.quavidex.uzao.widget.VerticalScrollView;

public class ColourfulFragment extends BaseFragment {

    @BindView(R.id.colorPickerDisk)
    HSVColorPickerView mColorPickerDisk;
    @BindView(R.id.cb_power)
    CheckBox mCbPower;
    @BindView(R.id.color_select)
    ColorSelect mColorSelect;
    @BindArray(R.array.colors)
    int[] mColors;

    @BindView(R.id.cb_power_re)
    CheckBox mCbPowerRe;
    @BindView(R.id.img_picker_color)
    ImageView mImgPickerColor;
    @BindView(R.id.bg)
    ImageView mBgColor;
    @BindView(R.id.seekBar_brightness)
    CustomSeekBar mSeekBarBrightness;
    @BindView(R.id.vertical_scroll_view)
    VerticalScrollView mVerticalScrollView;
    @BindView(R.id.cover_bg)
    TextView mCoverBg;

    /**
     * isOn is the power state that the UI believes the light is in. hexColor is the last colour
     * sent, as six hex digits without a '#'. top is the vertical offset on screen from mCbPower to
     * mCbPowerRe, and it stays -1 until the first layout pass.
     */
    private boolean isOn = true;
    private String hexColor = "FFFFFF";
    private int top = -1;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_colourful;
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        init();
    }

    private void init() {
        getTopTitleBar().setTitle(R.string.title_light_color);
        mCbPower.setChecked(isOn);
        mColorPickerDisk.setEnabled(isOn);
        mSeekBarBrightness.setEnabled(isOn);
        mSeekBarBrightness.interceptAction(false);
        mSeekBarBrightness.clickWidth(0);
        onCover(isOn ? View.GONE : View.VISIBLE);
        mCbPower.setOnCheckedChangeListener(getOnCheckedChangeListener());
        mSeekBarBrightness.setOnSeekBarChangeListener(getOnSeekBarChangeListener());
        mColorPickerDisk.setOnColorChangeListener(getOnColorChangedListener());
        mColorSelect.setOnColorChangeListener(getSelectColorChangeListener());
    }

    /**
     * A palette choice hides the disk's picker marker and marks the background as selected, then
     * sends the colour through the same path as a disk pick.
     */
    private ColorSelect.OnColorChangedListener getSelectColorChangeListener() {
        return new ColorSelect.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                setPickerColorVisibility(View.INVISIBLE);
                onColorsClick(color);

            }
        };
    }

    /**
     * INVISIBLE means the palette is the active source, and VISIBLE means the disk is.
     */
    private void setPickerColorVisibility(int visibility) {
        if (mImgPickerColor != null) {
            mImgPickerColor.setVisibility(visibility);
        }
        mBgColor.setSelected(visibility == View.INVISIBLE);
    }

    @Override
    protected void onShowFragment(boolean isVisibleToUser) {
        super.onShowFragment(isVisibleToUser);
        if (isVisibleToUser && mBleManager != null) {
            // The 150 ms delay and the null check on the seek bar cover the case where the view is
            // not ready yet, or has been unbound, when the visibility hint arrives. When the power
            // is on, the stored colour is resent with the current brightness, falling back to
            // white if nothing is stored. When the power is off, black is sent.
            mCbPower.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isOn) {
                        hexColor = mBleManager.readColor();
                        if (mSeekBarBrightness != null) {
                            if (TextUtils.isEmpty(hexColor)) {
                                hexColor = "ffffff";
                            }
                            mBleManager.setColor(hexColor, mSeekBarBrightness.getProgress());
                        }
                    } else {
                        closeLight();
                    }

                }
            }, 150);
        }
    }

    /**
     * Counts disk colour changes so that only one in seven is sent while the user drags. Starting
     * from 0, six calls raise count to 6, and the seventh call sends the colour and resets count
     * to 0.
     */
    private long count;

    private HSVColorPickerView.OnColorChangedListener getOnColorChangedListener() {
        return new HSVColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, boolean fromUser) {
                // A drag on the disk clears any palette selection, but a colour set from code, as
                // in onColorsClick, leaves it in place.
                if (fromUser) {
                    unColorSelect();
                    setPickerColorVisibility(View.VISIBLE);
                }
                if (mImgPickerColor != null) {
                    mImgPickerColor.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    if (isOn) {
                        if (count == 6L) {
                            choseColor(TextUtil.Color2String(color));
                            count = 0;
                        } else {
                            count = count + 1;
                        }

                    }
                }
            }


            @Override
            public void onColorSelected(int color, int x, int y, String hex) {
                unColorSelect();
                setPickerColorVisibility(View.VISIBLE);
                if (mImgPickerColor != null) {
                    mImgPickerColor.setColorFilter(Color.parseColor("#ff" + hex), PorterDuff.Mode.SRC_ATOP);
                }

                choseColor(hex);

            }


        };
    }

    private void unColorSelect() {
        if (mColorSelect != null) {
            if (mColorSelect.getSelectPosition() != -1) {
                mColorSelect.setSelectPosition(-1);
            }
        }
    }

    /**
     * An empty colour is dropped without being saved or sent. Otherwise the colour is saved first,
     * so that later reads of readColor return it.
     */
    private void choseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        hexColor = color;
        mBleManager.saveColor(hexColor);
        setColor(hexColor);
    }

    /**
     * True only while the user is dragging the brightness slider. Progress changes made from code
     * therefore send nothing.
     */
    private boolean isTouch;

    private SeekBar.OnSeekBarChangeListener getOnSeekBarChangeListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only 0, 100 and multiples of 3 are sent, to limit BLE traffic.
                // For example, a drag through 4, 5 and 6 sends only 6.
                if (isOn) {
                    //防抖
                    if (isTouch) {
                        if (progress == 0) {
                            mBleManager.setColor(hexColor, progress);
                        } else if (progress % 3 == 0 && progress != 100 && progress > 0) {
                            mBleManager.setColor(hexColor, progress);
                        } else if (progress == 100) {
                            mBleManager.setColor(hexColor, progress);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouch = true;

            }


            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                isTouch = false;
                if (isOn) {
                    if (mSeekBarBrightness != null) {
                        mSeekBarBrightness.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mBleManager.setColor(hexColor, seekBar.getProgress());
                            }
                        }, 100);

                    }
                }
            }


        };
    }

    private CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            // The branch depends on the previous isOn, not on isChecked, so each click toggles the
            // state. Black is sent before isOn changes. On power-on, the saved colour is sent, or
            // white if none is stored, but hexColor itself is not updated here.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isOn) {
                    mColorPickerDisk.setEnabled(false);
                    mSeekBarBrightness.setEnabled(false);
                    closeLight();
                    isOn = isChecked;
                    onCover(View.VISIBLE);
                } else {
                    mColorPickerDisk.setEnabled(true);
                    mSeekBarBrightness.setEnabled(true);
                    onCover(View.GONE);
                    String color = mBleManager.readColor();
                    if (color == null || color.equals("")) {
                        color = "FFFFFF";
                    }
                    setColor(color);
                    isOn = isChecked;
                }
            }
        };
    }

    private void onCover(int visible) {
        if (mCoverBg != null) {
            mCoverBg.setVisibility(visible);
        }

    }

    private void setColor(String hexColor) {
        if (mSeekBarBrightness != null) {
            mBleManager.setColor(hexColor, mSeekBarBrightness.getProgress());
        }
    }

    /**
     * Off is sent as colour 000000 at the current brightness.
     */
    private void closeLight() {
        setColor("000000");
    }

    private void onColorsClick(int color) {
        if (mColorPickerDisk != null) {
            mColorPickerDisk.setColor(color);
        }
        choseColor(TextUtil.Color2String(color));
    }

    /**
     * The power checkbox first moves by top. Each scroll then moves it by top minus the scroll
     * offset, so after scrolling by top it is back at its own place.
     */
    private void addScrollListener() {
        mCbPower.setTranslationY(top);
        mVerticalScrollView.setOnScrollListener(new VerticalScrollView.OnScrollListener() {
            @Override
            public void onScrolled(float y) {
                float translationY = top - y;
                mCbPower.setTranslationY(translationY);

            }

            @Override
            public void onScroll(int y) {

            }
        });

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initStickView(mCbPowerRe);
    }

    private void initStickView(final View view) {
        // The listener removes itself after its first call, so top is measured only once. It waits
        // for layout because screen locations are not valid before then.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        int[] location1 = new int[2];
                        view.getLocationOnScreen(location1);
                        int x1 = location1[0];
                        int y1 = location1[1];
                        mCbPower.getLocationOnScreen(location1);
                        int x = location1[0];
                        int y = location1[1];
                        // For example, if mCbPowerRe is at y = 900 and mCbPower at y = 200, top is
                        // 700. After a scroll of 300, the checkbox is moved by 400.
                        top = y1 - y;
                        addScrollListener();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                    }
                });
    }


}
