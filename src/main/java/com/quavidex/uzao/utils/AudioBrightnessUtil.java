/*
 * Turns audio data into a brightness percentage and sends it to a BLE device through BleManager,
 * using one of three independent strategies: setColor works on interleaved FFT pairs,
 * setColorByWave on the spread of raw 8-bit waveform bytes scaled by the music stream volume, and
 * setAudiofft on the energy of 16-bit samples. Each call handles one frame, and its result depends
 * on static state left by earlier frames (mData, lastLevel, lastPercent, lastdb, isHigh and the
 * counters). That state is shared across all devices and callers, so the order in which frames
 * arrive changes what is sent.
 */
package com.quavidex.uzao.utils;

import android.media.AudioManager;

import com.quavidex.uzao.ble.BleManager;

import java.util.Arrays;

public class AudioBrightnessUtil {
    protected static final int CYLINDER_NUM = 26;
    /**
     * Peak-hold bar heights for 26 bands, kept between calls of setColor: each call raises a bar
     * at once to the new value or lowers it by one.
     */
    protected static byte[] mData = new byte[CYLINDER_NUM];

    private static int lastLevel = 0;
    private static int percent = 0;

    /***
     * 快速傅里叶变换
     * @param bytes
     * @param color
     */
    public static void setColor(byte[] bytes, String color) {
        // FFT 算法需要一个 N 的幂的音频样本，避免丢失频率信息,固下移两位
        byte[] model = new byte[bytes.length / 2 + 1];
        // Bytes after the first pair are read as real/imaginary pairs, so bytes must have even
        // length and at least 52 entries, because the loop below reads model[26].
        model[0] = (byte) Math.abs(bytes[1]);
        int j = 1;
        for (int i = 2; i < bytes.length; ) {
            double r = Math.hypot(bytes[i], bytes[i + 1]);
            // The magnitude is narrowed to a byte, so values above 127 wrap negative; for example
            // 150 becomes -106, and the Math.abs below turns it into 106.
            model[j] = (byte) r;
            j++;
            i = i + 2;
        }
        int N = CYLINDER_NUM;
        int level = 0;
        for (int i = 0; i < N; i++) {
            // Bars are filled in reverse, so mData[0] takes model[26] and mData[25] takes
            // model[1]; model[0] is never read here.
            byte magnitude = model[N - i];
            // Scales a magnitude of 0..128 to a bar height of 0..18, e.g. 70 / 7 = 10.
            byte N2 = (byte) (Math.abs(magnitude) / 7);
            if (N2 > mData[i]) {
                mData[i] = N2;
            } else if (mData[i] > 0) {
                mData[i] -= 1;
            }
        }
        // 找出优化的频率带渐变色
        level = mData[0] * 1 + mData[6] * 2 + mData[12] * 5 + mData[13] * 5 + mData[19] * 2 + mData[25] * 1;
        // level weights six bars (0, 6, 12, 13, 19 and 25, by 1, 2, 5, 5, 2 and 1), so its top is
        // 16 × 18 = 288; offset measures how far level moved since the last frame.
        int offset = Math.abs(level - lastLevel);//俩次之差
        // Above the quiet floor of 5, four level tiers pick a base percent of 35, 70, 80 or 100.
        // Within a tier, a small jump keeps the base, and a middle jump drops to 15 or 30 when the
        // previous frame was already bright. A large jump keeps the base on a rise and drops to 15
        // on a fall. Example: level 25 after 20 gives offset 5, the middle case of the 20..40
        // tier, so percent is 30 if lastPercent exceeded 40 and 70 otherwise.
        if (level <= 8) {
            percent = 5;
        } else if (level < 20) {
            if (offset < 7) {
                percent = 35;
            } else if (offset < 10) {
                if (lastPercent >= 30) {
                    percent = 15;
                } else {
                    percent = 35;
                }
            } else {
                if (level > lastLevel) {
                    percent = 35;
                } else if (level > 0) {
                    percent = 15;
                }
            }
        } else if (level >= 20 && level < 40) {
            if (offset < 4) {
                percent = 70;
            } else if (offset < 8) {
                if (lastPercent > 40) {
                    percent = 30;
                } else {
                    percent = 70;
                }
            } else {
                if (level > lastLevel) {
                    percent = 70;
                } else if (level > 0) {
                    percent = 15;
                }
            }
        } else if (level >= 40 && level < 60) {
            if (offset < 4) {
                percent = 80;
            } else if (offset < 7) {
                if (lastPercent > 60) {
                    percent = 15;
                } else {
                    percent = 80;
                }
            } else {
                if (level > lastLevel) {
                    percent = 80;
                } else if (level > 0) {
                    percent = 15;
                }
            }
        } else {
            if (offset < 5) {
                percent = 100;
            } else if (offset < 10) {
                if (lastPercent > 30) {
                    percent = 15;
                } else {
                    percent = 100;
                }
            } else {
                if (level > lastLevel) {
                    percent = 100;
                } else if (level > 0) {
                    percent = 15;
                }
            }
        }
        // The value is sent before lastPercent and lastLevel are updated, so every comparison
        // above is against the previous frame.
        BleManager.getInstance().setColor(color, percent);
        lastPercent = percent;
        lastLevel = level;
    }

    /**
     * times, percenttimes, percentfive and lastpercent belong to setAudiofft; lastPercent, with a
     * capital P, belongs to setColor.
     */
    private static int times;
    private static int percenttimes;
    private static int percentfive;
    private static boolean isColor;
    private static int lastpercent;
    private static int lastPercent;

    private static int lastSendPercent = 0;
    private static int lastPercentWave = 0;

    /**
     * 线性驱动
     *
     * @param data
     * @param color
     */
    public static void setColorByWave(byte[] data, String color, AudioManager mAudioManager) {
        // ratio is max/current music volume, so quieter playback amplifies the measured spread: at
        // volume 5 of 15 the spread is tripled, and a muted stream makes it 0.
        float ratio = 1;
        if (mAudioManager != null) {
            int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume == 0) {
                ratio = 0;
            } else {
                ratio = (streamMaxVolume * 1.0f / currentVolume);
            }
        }
        int[] d = new int[data.length];
        for (int index = 0; index < data.length; index++) {
            // Masking with 0xff reads each byte as unsigned 0..255 before sorting.
            int r = data[index] & 0xff;
            d[index] = r;
        }
        Arrays.sort(d);
        // Takes the spread between the third smallest and third largest sample, which ignores the
        // two extremes on each side; data needs at least 3 entries.
        int currentPercent = (int) (Math.abs(d[2] - d[d.length - 3]) * ratio);
        // Maps a spread of 180 to 100; larger results are capped just below.
        currentPercent = (int) (currentPercent * 100 / 180d);
        if (currentPercent > 100) {
            currentPercent = 100;
        }
        // The quadratic curve keeps low levels dark and rises steeply: 50 gives 45.8 − 10.8 = 35,
        // while inputs 0 to 15 all give 0, because the curve dips only to about −0.64 and the cast
        // truncates toward zero.
        int sendPercent = (int) (11 / 600d * currentPercent * currentPercent - 13 / 60d
                * currentPercent);
        BleManager.getInstance().setColor(color, sendPercent);
        lastSendPercent = currentPercent;
    }

    //傅里叶处理
    private void setColorByFFT(byte[] bytes) {
        // FFT 算法需要一个 N 的幂的音频样本，避免丢失频率信息,固下移两位
        byte[] model = new byte[bytes.length / 2 + 1];
        model[0] = (byte) Math.abs(bytes[0]);
        int j = 1;
        for (int i = 2; i < bytes.length; ) {
            double r = Math.hypot(bytes[i], bytes[i + 1]);
            model[j] = (byte) r;
            j++;
            i = i + 2;
        }
    }

    private static int lastdb = -1;
    private static boolean isHigh;
    private static int dbdouble = 0;

    public static void setAudiofft(short[] dbData, String color) {
        // v is a long because even two full-scale 16-bit squares would overflow int; each single
        // product still fits in int.
        long v = 0;
        for (int i = 0; i < dbData.length; i++) {
            v += dbData[i] * dbData[i];
        }
        // Gives energy in decibels relative to 1080, e.g. v = 1,080,000 gives 10 × log10(1000) =
        // 30. All-zero samples give log10(0) = −Infinity, which casts to Integer.MIN_VALUE and
        // takes the reset branch at the end.
        int volume = (int) (10 * Math.log10(v / 1080.0));
        // isHigh latches on a rise of 30 or more over the last sent volume and clears on a fall
        // of more than 30; in between it keeps its value, and the test is skipped while lastdb is
        // −1.
        if (lastdb != -1) {
            if (volume - lastdb >= 30) {
                isHigh = true;
            } else if (lastdb - volume > 30) {
                isHigh = false;
            }
        }

        // High mode, entered by the latch or by any volume above 80, maps narrow bands to fixed
        // percents. Some bands answer a jump of more than 20 with a bright flash, and others go
        // through setPercent to break up repeated 100s. A volume of exactly 40, or one in an
        // unlisted band such as 63, leaves percent as the previous frame set it.
        if (isHigh || volume > 80) {
            if (volume < 40) {
                percent = 3;
                isHigh = false;
            } else if (volume > 40 && volume <= 48) {
                if (percent == 5 && volume < lastdb) {
                    percent = 25;
                } else {
                    percent = 8;
                }
            } else if (volume > 48 && volume <= 55) {
                if (volume - lastdb > 20) {
                    percent = 83;
                } else {
                    percent = 18;
                }
            } else if (volume > 55 && volume <= 57) {
                percent = 5;
            } else if (volume > 57 && volume <= 60) {
                percent = 15;
            } else if (volume > 60 && volume <= 61) {
                percent = 33;
            } else if (volume > 61 && volume <= 62) {
                if (volume - lastdb > 20) {
                    percent = 85;
                } else {
                    percent = 30;
                }
            } else if (volume > 65 && volume <= 67) {
                if (percent == 5 && volume < lastdb) {
                    percent = 18;
                } else {
                    percent = 5;
                }
            } else if (volume > 67 && volume <= 69) {
                percent = 23;
            } else if (volume > 69 && volume <= 70) {
                if (percent == 5 && volume < lastdb) {
                    percent = 15;
                } else {
                    percent = 5;
                }
            } else if (volume > 70 && volume <= 71) {
                percent = 50;
                setPercent(volume, percent);
            } else if (volume > 71 && volume <= 73) {
                percent = 60;
                setPercent(volume, percent);
            } else if (volume > 73 && volume <= 74) {
                if (percent == 5 && volume <= lastdb) {
                    percent = 35;
                } else {
                    percent = 5;
                }
            } else if (volume > 74 && volume <= 75) {
                percent = 73;
                setPercent(volume, percent);
            } else if (volume > 75 && volume <= 76) {
                percent = 85;
                setPercent(volume, percent);
            } else if (volume > 76 && volume <= 77) {
                percent = 100;
                setPercent(volume, percent);
            } else if (volume > 77 && volume <= 78) {
                percent = 5;
            } else if (volume > 78 && volume <= 79) {
                percent = 100;
                setPercent(volume, percent);
            } else if (volume > 79 && volume <= 80) {
                percent = 80;
                setPercent(volume, percent);
            } else if (volume > 80 && volume <= 82) {
                percent = 100;
                setPercent(volume, percent);
            } else if (volume > 82 && volume <= 84) {
                percent = 90;
                setPercent(volume, percent);
            } else if (volume > 84 && volume <= 86) {
                percent = 5;
            } else if (volume > 86) {
                percent = 100;
                setPercent(volume, percent);
            }
        } else {
            // Low mode uses wider bands and dim values; below 40 and above 81 nothing is assigned,
            // so percent carries over.
            if (volume < 40) {
                isHigh = false;
            } else if (volume > 40 && volume <= 50) {
                percent = 3;
            } else if (volume > 50 && volume <= 55) {
                percent = 23;
            } else if (volume > 55 && volume <= 60) {
                percent = 6;
            } else if (volume > 60 && volume <= 65) {
                percent = 29;
            } else if (volume > 65 && volume <= 71) {
                percent = 9;
            } else if (volume > 71 && volume <= 74) {
                percent = 2;
            } else if (volume > 74 && volume <= 76) {
                percent = 20;
            } else if (volume > 76 && volume <= 78) {
                percent = 12;
            } else if (volume > 78 && volume <= 81) {
                percent = 43;
            }
        }
        // Every frame above 20 is counted, and only every second counted frame sends a value.
        // lastdb and lastpercent move only on sends, so the comparisons above are against the last
        // sent frame, not the last call.
        if (volume > 20) {
            times++;
            isColor = !isColor;
            if (times >= 2) {
                times = 0;
                // percenttimes counts repeated 100s and forces 5 once it has already reached 2,
                // which is the third repeat from zero; a repeated 5 becomes 18 on its second
                // repeat.
                if (percent == lastpercent && lastpercent == 100) {//在100时，频率过高不变化，过一秒开始变化
                    if (percenttimes >= 2) {
                        percent = 5;
                        percenttimes = 0;
                    }
                    percenttimes++;
                } else if (percent == lastpercent && lastpercent == 5) {//推5时不变化，有时就亮了，过一秒不变了
                    percentfive++;
                    if (percentfive >= 2) {
                        percent = 18;
                        percentfive = 0;
                    }
                }
                BleManager.getInstance().sendSevenColor(percent);
                lastdb = volume;
                lastpercent = percent;
            }

        } else {
            // Near silence forgets the last level, so the next loud frame cannot trigger the
            // 30-point jump test.
            lastdb = -1;
            isHigh = false;
        }
    }

    /**
     * Once dbdouble has reached 2, a call made while the last sent value was 100 and volume has
     * not fallen below lastdb sets 5 and resets the count. Otherwise the given percent is taken
     * and dbdouble grows. The parameter shadows the static field, hence the class-qualified
     * writes.
     */
    private static void setPercent(int volume, int percent) {
        if (lastpercent == 100 && volume >= lastdb && dbdouble >= 2) {
            dbdouble = 0;
            AudioBrightnessUtil.percent = 5;
        } else {
            AudioBrightnessUtil.percent = percent;
            dbdouble++;
        }
    }

}
