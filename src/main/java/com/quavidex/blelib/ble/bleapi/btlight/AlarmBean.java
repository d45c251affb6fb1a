/*
 * One alarm slot as a lamp reports it: slot index, time, repeat days, on/off flag and the light it
 * shows (magic command, mode, colour, brightness). Sent as the "EXTRAC_ALARM" extra of the
 * ACTION_ALARM broadcast.
 */
package com.quavidex.blelib.ble.bleapi.btlight;

import java.io.Serializable;

public class AlarmBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public final byte index;
    public final byte hour;
    public final byte minute;
    public final byte second;
    /**
     * The repeat days; unused slots at the end of the array are null.
     */
    public final TimeUtil.DayOfWeek[] week;
    public final byte onoff;
    public final byte magicCmd;
    public final byte mode;
    public final byte color;
    public final byte brightness;

    public AlarmBean(byte index, byte hour, byte minute, byte second, TimeUtil.DayOfWeek[] week,
                     byte onoff, byte magicCmd, byte mode, byte color, byte brightness) {
        this.index = index;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.week = week;
        this.onoff = onoff;
        this.magicCmd = magicCmd;
        this.mode = mode;
        this.color = color;
        this.brightness = brightness;
    }
}
