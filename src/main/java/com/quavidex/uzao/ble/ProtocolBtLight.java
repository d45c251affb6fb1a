/*
 * Builds byte-array commands for a Bluetooth LE lamp (time sync, colour, fade, horse race lamp,
 * alarms and an authentication frame) and sends them through mBleApi. Each command method wraps
 * one payload in a list, looks up the CommunicationChannelBeanLight for the address, picks a GATT
 * characteristic and passes both to mBleApi.writeData or readData, mapping the boolean to a
 * CMD_SEND_* code. Replies come back through parseData and writeDataCallback, which use the
 * readAlarmFlag and readColorFlag set by earlier read calls to route a reply to an alarm or colour
 * broadcast. The last colour commands and mode are kept so readColorState can replay them, and
 * after a connection the time is synced after 500 ms and authentication is sent 400 ms after that.
 */
package com.quavidex.uzao.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.blelib.ble.bleapi.btlight.AlarmBean;
import com.quavidex.blelib.ble.bleapi.btlight.TimeUtil;
import com.quavidex.uzao.utils.SharedPreferencesUtil;
import com.quavidex.uzao.utils.TextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ProtocolBtLight implements Protocol {

    private static final String TAG = "Protocol";

    /**
     * Result codes returned by every public command method; PARAMETER_ERROR means the call was
     * rejected before any Bluetooth traffic.
     */
    public static final int CMD_SEND_SUCCESS = 0;
    public static final int CMD_SEND_FAIL = 1;
    public static final int CMD_SEND_PARAMETER_ERROR = 2;

    public final static UUID LIGHT_SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    public final static UUID COLOR_CHARACTERISTIC_WRITE = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    public final static UUID TIMESYNC_CHARACTERISTIC_WRITE = UUID.fromString("0000ffb3-0000-1000-8000-00805f9b34fb");
    public final static UUID ALARM_CHARACTERISTIC_WRITE_READ = UUID.fromString("0000ffb4-0000-1000-8000-00805f9b34fb");
    public final static UUID COLOR_FADE_CHARACTERISTIC_WRITE = UUID.fromString("0000ffb5-0000-1000-8000-00805f9b34fb"); //彩灯渐变

    public final static UUID LIGHT_SERVICE_HORSE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public final static UUID HORSE_RACE_LAMP_CHARACTERISTIC_WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    //报头定义
    public final static byte HEAD_UNKNOW = 0x00;
    /**
     * First byte of each 11-byte alarm payload, choosing the operation; parseData and
     * writeDataCallback test for the same 0x02 value as HEAD_ALARM_READ.
     */
    public final static byte HEAD_ALARM_SET = 0x01;
    public final static byte HEAD_ALARM_READ = 0x02;
    public final static byte HEAD_ALARM_CANCEL = 0x03;

    //闹钟控制  开、关定义
    public final static byte ALARM_OFF = 0x00;
    public final static byte ALARM_ON = 0x01;

    /**
     * Set just before a read and cleared by parseData after the first reply starting with 0x02;
     * they are shared by all addresses, not kept per device.
     */
    private boolean readColorFlag = false;
    private boolean readAlarmFlag = false;

    BleApi mBleApi;

    /**
     * Framing bytes placed before and after the three colour bytes of a fade payload.
     */
    private byte head = (byte) 0xB5;
    private byte end = (byte) 0x5B;

    /**
     * Created with the no-argument constructor, so it binds to the looper of the constructing
     * thread and the delayed runnables below run there.
     */
    Handler handler = new Handler();
    private boolean isSetCurrentTime;
    /**
     * Stays null until setHorseRaceLamp runs; readColorState replays it only while ColorState is
     * HorseColor, which that same method sets.
     */
    private ArrayList<byte[]> mHorseRacelastCmd;
    /**
     * Mode to restore underneath the horse race effect; setColor and setFadeColor update it,
     * setHorseRaceLamp does not, so it keeps the mode in use before the horse race started.
     */
    private int mOldColorState;
    private final Timer mConnectedTimer = new Timer();

    public ProtocolBtLight(BleApi bleApi) {
        mBleApi = bleApi;
    }

    public ProtocolBtLight() {

    }

    @Override
    public void sendCmdAfterConnected(String btAddr) {
        // One java.util.Timer for all connections runs the task on its own thread after 500 ms.
        mConnectedTimer.schedule(new DelaySendCmdAfterConnected(btAddr), 500);
    }


    void sendBroadcast(Intent intent) {
        mBleApi.sendBroadcast(intent);
    }

    /**
     * Delayed post-connect step that syncs the clock using the auto-off and auto-on preferences
     * read from the application context.
     */
    private class DelaySendCmdAfterConnected extends TimerTask {
        String addr;

        public DelaySendCmdAfterConnected(String addr) {
            this.addr = addr;
        }

        @Override
        public void run() {
            // 设置默认时间
            setCurrentTime(addr, Calendar.getInstance(),
                    SharedPreferencesUtil.getLedAutoOffDisconnected(mBleApi.getApplicationContext()),
                    SharedPreferencesUtil.getLedAutoOnConnected(mBleApi.getApplicationContext()));

        }

    }

    private int setDefaultCurrentTime(String btAddr) {
        return setCurrentTime(btAddr, Calendar.getInstance(), true, true);
    }

    /*************************
     * 时间校对指令
     */
    public int setCurrentTime(final String btAddr, Calendar calendar, boolean autoOff, boolean autoOn) {
        // TimeUtil supplies the calendar fields packed below.
        TimeUtil time = new TimeUtil(calendar);
        ArrayList<byte[]> cmd = new ArrayList<byte[]>();
        // Ten bytes: year high byte then low byte, month, day, hour, minute, second, day of week,
        // then the autoOff and autoOn flags as 1 or 0; for example a year of 0x07D0 is sent as
        // 0x07, 0xD0.
        byte[] data = new byte[]{(byte) (time.getYear() >>> 8), (byte) time.getYear(), (byte) time.getMonth(), (byte) time.getDay()
                , (byte) time.getHour(), (byte) time.getMinute(), (byte) time.getSecond(), (byte) time.getDayOfWeek(), autoOff ? (byte) 1 : (byte) 0, autoOn ? (byte) 1 : (byte) 0};
        cmd.add(data);
        isSetCurrentTime = true;
        writeData = 0;
        boolean setCurrentTime = setCurrentTime(btAddr, cmd);
        // Authentication is posted 400 ms later so it follows the time write; its outcome does not
        // affect the value returned here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAuthentication(btAddr);
            }
        }, 400);
        return setCurrentTime ? CMD_SEND_SUCCESS : CMD_SEND_FAIL;
    }

    /**
     * When no channel is found for the address, the characteristic stays null and mCurrentTimeCmd
     * is left unchanged before writeData is called.
     */
    private boolean setCurrentTime(String btAddr, ArrayList<byte[]> cmd) {
        BluetoothGattCharacteristic characteristic = null;
        CommunicationChannelBeanLight communicationChannel = (CommunicationChannelBeanLight) mBleApi.mCommunication.getCommunicationChannel(btAddr, this);
        if (communicationChannel != null) {
            mCurrentTimeCmd = cmd;
            characteristic = communicationChannel.getTimeSyncWriteCharacteristic();
        }
        return mBleApi.writeData(btAddr, characteristic, cmd);
    }

    private int setDefaultColor(String btAddr) {
        // All three colour channels at 0 and white at -1, which is the byte 0xFF.
        return setColor(btAddr, (byte) 0, (byte) 0, (byte) 0, (byte) -1);
    }

    /**
     * Parameters arrive as blue, red, green, white, but the payload is sent as red, green, blue,
     * white.
     */
    public int setColor(final String btAddr, byte blue, byte red, byte green, byte white) {
        if (TextUtils.isEmpty(btAddr)) {
            return CMD_SEND_FAIL;
        }
        // Records colour-only mode so readColorState and reColor replay lastCmd on the colour
        // characteristic.
        ColorState = onlyColor;
        mOldColorState = ColorState;
        ArrayList<byte[]> cmd = new ArrayList<byte[]>();
        byte[] data = new byte[]{red, green, blue, white};
        cmd.add(data);
        // lastCmd is shared with setFadeColor; which characteristic it is replayed to depends on
        // ColorState.
        lastCmd = cmd;
        return setColor(btAddr, cmd) ? CMD_SEND_SUCCESS : CMD_SEND_FAIL;
    }

    private boolean setColor(String btAddr, ArrayList<byte[]> cmd) {
        BluetoothGattCharacteristic characteristic = null;
        CommunicationChannelBeanLight communicationChannel = (CommunicationChannelBeanLight) mBleApi.mCommunication.getCommunicationChannel(btAddr, this);
        if (communicationChannel != null) {
            characteristic = communicationChannel.getLightColorWriteCharacteristic();
        }
        return mBleApi.writeData(btAddr, characteristic, cmd);
    }

    ArrayList<byte[]> lastCmd = new ArrayList<>();
    /**
     * -1 means no mode chosen yet; the three mode values below are what ColorState and
     * mOldColorState hold.
     */
    private int ColorState = -1;
    private int HorseColor = 1;
    private int FadeColor = 2;
    private int onlyColor = 3;


    /**
     * 彩灯渐变
     */
    public int setFadeColor(String btAddr, byte blue, byte red, byte green) {
        if (TextUtils.isEmpty(btAddr)) {
            return CMD_SEND_FAIL;
        }
        ColorState = FadeColor;
        mOldColorState = ColorState;
        ArrayList<byte[]> cmd = new ArrayList<byte[]>();
        byte[] data = new byte[]{head, blue, red, green, end};
        cmd.add(data);
        lastCmd = cmd;
        return setHorseRaceAndFade(btAddr, cmd) ? CMD_SEND_SUCCESS : CMD_SEND_FAIL;
    }

    /**
     * 彩灯渐变
     */
    public int setMainFadeColor(String btAddr, byte blue, byte red, byte green) {
        if (TextUtils.isEmpty(btAddr)) {
            return CMD_SEND_FAIL;
        }
        ArrayList<byte[]> cmd = new ArrayList<byte[]>();
        byte[] data = new byte[]{head, blue, red, green, end};
        cmd.add(data);
        return setHorseRaceAndFade(btAddr, cmd) ? CMD_SEND_SUCCESS : CMD_SEND_FAIL;
    }

    /**
     * Issues a GATT read on the colour characteristic; the reply reaches parseData, where
     * readColorFlag routes it to parseColorData.
     */
    public int readColor(String btAddr) {

        BluetoothGattCharacteristic characteristic = null;
        CommunicationChannelBeanLight communicationChannel = (CommunicationChannelBeanLight) mBleApi.mCommunication.getCommunicationChannel(btAddr, this);
        if (communicationChannel != null) {
            characteristic = communicationChannel.getLightColorWriteCharacteristic();
        }
        readColorFlag = true;
        boolean isReadSuccess = mBleApi.readData(btAddr, characteristic);
        return isReadSuccess ? CMD_SEND_SUCCESS : CMD_SEND_FAIL;
    }

    private String last;
    private ArrayList<byte[]> mCurrentTimeCmd = new ArrayList<>();
    private int writeData;

    /********
     * 设置ALARMON 指令
     *
     * @param index  0-3
     */
    public int setAlarmOn(String btAddr, byte index, byte hour, byte minute, byte second, TimeUtil.DayOfWeek[] repeatDays, byte MagicCmd, byte mode, byte color, byte brightness) {
        // Only alarm slots 0 to 3 are accepted.
        if (index > 3 || index < 0) {
            return CMD_SEND_PARAMETER_ERROR;

        }

        // Each chosen day sets bit getValue() of the mask; for example values 1 and 3 give 0b1010
        // = 0x0A, and repeated days leave the mask unchanged; a null array gives 0.
        byte temp = 0;
        if (repeatDays != null) {
            for (int i = 0; i < repeatDays.length; i++) {
                temp |= 1 << (repeatDays[i].getValue());
            }
        }
        ArrayList<byte[]> cmd = new ArrayList<byte[]>();
        // Layout: head, index, hour, minute, second, day mask, on flag, color, mode, MagicCmd,
        // brightness; color, mode and MagicCmd are reordered from the parameter list, and
        // parseAlarmData reads the same positions.
        byte[] data = new byte[]{HEAD_ALARM_SET, index, hour, minute, second, temp, ALARM_ON, color, mode, MagicCmd, brightness};
        cmd.add(data);

        BluetoothGattCharacteristic characteristic = null;
        CommunicationChannelBeanLight communicationChannel = (CommunicationChannelBeanLight) mBleApi.mCommunication.getCommunicationChannel(btAddr, this);
        if (communicationChannel != null) {
            characteristic = communicationChannel.getAlarmWriteReadCharacteristic();
        }
        boolean isWriteSuccess = mBleApi.writeData(btAddr, characteristic, cmd);
        return isWriteSuccess ? CMD_SEND_SUCCESS : CMD_SEND_FAIL;
    }

    /********
     * 设置ALARMOff 指令
     *
     * @param index  0-3
     */
    public int setAlarmOff(String btAddr, byte index, byte hour, byte minute, byte second, TimeUtil.DayOfWeek[] repeatDays, byte MagicCmd, byte mode, byte color, byte brightness) {
        if (index > 3 || index < 0) {
            return CMD_SEND_PARAMETER_ERROR;

        }

        byte temp = 0;
        if (repeatDays != null) {
            for (int i = 0; i < repeatDays.length; i++) {
                temp |= 1 << (repeatDays[i].getValue());
            }
        }
        ArrayList<byte[]> cmd = new ArrayList<byte[]>();
        // Identical to setAlarmOn except byte 6 is ALARM_OFF.
        byte[] data = new byte[]{HEAD_ALARM_SET, index, hour, minute, second, temp, ALARM_OFF, color, mode, MagicCmd, brightness};
        cmd.add(data);

        BluetoothGattCharacteristic characteristic = null;
        CommunicationChannelBeanLight communicationChannel = (CommunicationChannelBeanLight) mBleApi.mCommunication.getCommunicationChannel(btAddr, this);
        if (communicationChannel != null) {
            characteristic = communicationChannel.getAlarmWriteReadCharacteristic();
        }
        boolean isWriteSuccess = mBleApi.writeData(btAddr, characteristic, cmd);
        return isWriteSuccess ? CMD_SEND_SUCCESS : CMD_SEND_FAIL;
    }

    /**********
     * 读取ALarm指令
     */
    public int readAlarm(final String btAddr, byte index) {
        if (index > 3 || index < 0) {
            return CMD_SEND_PARAMETER_ERROR;
        }
        ArrayList<byte[]> cmd = new ArrayList<byte[]>();
        byte[] data = new byte[]{HEAD_ALARM_READ, index, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        cmd.add(data);

        BluetoothGattCharacteristic characteristic = null;
        CommunicationChannelBeanLight communicationChannel = (CommunicationChannelBeanLight) mBleApi.mCommunication.getCommunicationChannel(btAddr, this);
        if (communicationChannel != null) {
            characteristic = communicationChannel.getAlarmWriteReadCharacteristic();
        }
        boolean isReadSuccess = mBleApi.writeData(btAddr, characteristic, cmd);

        return isReadSuccess ? CMD_SEND_SUCCESS : CMD_SEND_FAIL;
    }

    /**********
     * 读取ALarm指令
     */
    public int readAlarmResult(final String btAddr, byte index) {
        if (index > 3 || index < 0) {
            return CMD_SEND_PARAMETER_ERROR;
        }
        ArrayList<byte[]> cmd = new ArrayList<byte[]>();
        byte[] data = new byte[]{HEAD_ALARM_READ, index, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        cmd.add(data);

        BluetoothGattCharacteristic characteristic = null;
        CommunicationChannelBeanLight communicationChannel = (CommunicationChannelBeanLight) mBleApi.mCommunication.getCommunicationChannel(btAddr, this);
        if (communicationChannel != null) {
            characteristic = communicationChannel.getAlarmWriteReadCharacteristic();
        }

        readAlarmFlag = true;
        boolean isReadSuccess = mBleApi.readData(btAddr, characteristic);

        return isReadSuccess ? CMD_SEND_SUCCESS : CMD_SEND_FAIL;
    }

    /********
     * 取消闹钟指令
     */
    public int cancelAlarm(String btAddr, byte index) {
        if (index > 3 || index < 0) {
            return CMD_SEND_PARAMETER_ERROR;
        }
        ArrayList<byte[]> cmd = new ArrayList<byte[]>();
        // Cancel keeps the 11-byte length by filling the nine bytes after the index with 0xFF.
        byte[] data = new byte[]{HEAD_ALARM_CANCEL, index, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        cmd.add(data);

        BluetoothGattCharacteristic characteristic = null;
        CommunicationChannelBeanLight communicationChannel = (CommunicationChannelBeanLight) mBleApi.mCommunication.getCommunicationChannel(btAddr, this);
        if (communicationChannel != null) {
            characteristic = communicationChannel.getAlarmWriteReadCharacteristic();
        }
        boolean isWriteSuccess = mBleApi.writeData(btAddr, characteristic, cmd);
        return isWriteSuccess ? CMD_SEND_SUCCESS : CMD_SEND_FAIL;
    }


    @Override
    public void reliableWriteDataCallback(String btAddr, byte[] data, int status) {
        Log.i(TAG, "reliableWriteDataCallback =" + status);
        // Reads data[0], so the callback expects at least one byte.
        Log.i(TAG, "reliableWriteDataCallback:" + data[0]);
    }


    @Override
    public void setBleApi(BleApi bleApi) {
        mBleApi = bleApi;
    }

    @Override
    public void parseData(String btAddr, byte[] data) {
        Log.i(TAG, "parseData:" + byteArrayToString(data));
        // A reply starting with 0x02 is decoded only when a read flag is set, and by both parsers
        // if both flags are set; with neither set it is dropped, and any other first byte is
        // treated as colour data and answers a pending colour read.
        if (data[0] == HEAD_ALARM_READ) {
            if (readAlarmFlag) {
                parseAlarmData(btAddr, data);
                readAlarmFlag = false;
            }
            if (readColorFlag) {
                parseColorData(btAddr, data);
                readColorFlag = false;
            }
        } else {
            parseColorData(btAddr, data);
            readColorFlag = false;
        }
    }

    @Override
    public void setHandler(Handler handler) {

    }

    @Override
    public void writeDataCallback(String btAddr, byte[] data) {
        Log.i(TAG, "writeDataCallback: " + byteArrayToString(data));
        // Echo of an alarm read request: data[1] carries the slot index, and readAlarmResult follows
        // up with the read that returns the alarm.
        if (data[0] == HEAD_ALARM_READ) {
            readAlarmFlag = true;
            Log.i(TAG,"read result:" + readAlarmResult(btAddr,data[1]));

        }
    }

    /**
     * Forwards the first four bytes unchanged, so the reply must be at least four bytes long.
     */
    private void parseColorData(String btAddr, byte[] data) {
        Intent intent = new Intent();
        intent.setAction("ACTION_COLOR");
        intent.putExtra("EXTRAC_COLOR", new byte[]{data[0], data[1], data[2], data[3]});
        sendBroadcast(intent);
    }

    /**
     * Expects at least 11 bytes in the same positions setAlarmOn writes; byte 0 is not read.
     */
    private void parseAlarmData(String btAddr, byte[] data) {
        Intent intent = new Intent();
        intent.setAction("ACTION_ALARM");
        byte index = data[1];
        byte hour = data[2];
        byte minute = data[3];
        byte second = data[4];
        byte week = data[5];
        byte onoff = data[6];
        byte color = data[7];
        byte mode = data[8];
        byte magicCmd = data[9];
        byte brightness = data[10];
        intent.putExtra("EXTRAC_ALARM", new AlarmBean(index, hour, minute, second, getDayOfWeek(week), onoff, magicCmd, mode, color, brightness));
        sendBroadcast(intent);
    }

    /**
     * Bit 0 maps to Sunday up to bit 6 for Saturday, and bit 7 is ignored; for example 0x05 yields
     * Sunday and Tuesday.
     */
    private TimeUtil.DayOfWeek[] getDayOfWeek(byte week) {
        TimeUtil.DayOfWeek[] day = new TimeUtil.DayOfWeek[7];
        List<TimeUtil.DayOfWeek> days = new ArrayList<>();
        if ((week & (1 << 0)) != 0) {
            days.add(TimeUtil.DayOfWeek.SUNDAY);
        }
        if ((week & (1 << 1)) != 0) {
            days.add(TimeUtil.DayOfWeek.MONDAY);
        }
        if ((week & (1 << 2)) != 0) {
            days.add(TimeUtil.DayOfWeek.TUESDAY);
        }
        if ((week & (1 << 3)) != 0) {
            days.add(TimeUtil.DayOfWeek.WEDNESDAY);
        }
        if ((week & (1 << 4)) != 0) {
            days.add(TimeUtil.DayOfWeek.THURSDAY);
        }
        if ((week & (1 << 5)) != 0) {
            days.add(TimeUtil.DayOfWeek.FRIDAY);
        }
        if ((week & (1 << 6)) != 0) {
            days.add(TimeUtil.DayOfWeek.SATURDAY);
        }
        // Because the array passed in holds seven slots, toArray fills it in place, so the result
        // always has length 7 with null after the last set day.
        return days.toArray(day);
    }

    /**
     * Each byte is written as unpadded lowercase hex followed by two spaces, for example 0x05
     * gives "5  " and 0xAB gives "ab  ".
     */
    private String byteArrayToString(byte[] data) {
        String temp = "";
        for (int i = 0; i < data.length; i++) {
            temp += Integer.toHexString(data[i] & 0xff) + "  ";
        }
        return temp;
    }

    /**
     * Sends four bytes (0x10, 4, the colour byte from TextUtil, then zero minus the TextUtil byte
     * for a + b + color) and keeps them for replay.
     */
    public int setHorseRaceLamp(String btAddr, int color) {
        if (TextUtils.isEmpty(btAddr)) {
            return CMD_SEND_FAIL;
        }
        // Only ColorState changes here; mOldColorState still names the mode to restore under the
        // horse race effect.
        ColorState = HorseColor;
        ArrayList<byte[]> cmd = new ArrayList<byte[]>();
        int a = 0x10;
        int b = 4;
        byte[] data = new byte[]{(byte) a, (byte) b, TextUtil.stringToByte(TextUtil.IntToHex(color)), (byte) (0 - TextUtil.stringToByte(TextUtil.IntToHex(a + b + color)))};
        cmd.add(data);
        mHorseRacelastCmd = cmd;
        return setHorseRaceAndFade(btAddr, cmd) ? CMD_SEND_SUCCESS : CMD_SEND_FAIL;
    }

    /**
     * Fade, horse race and authentication payloads all go to the colour-fade characteristic of the
     * channel.
     */
    private boolean setHorseRaceAndFade(String btAddr, ArrayList<byte[]> cmd) {
        BluetoothGattCharacteristic characteristic = null;
        CommunicationChannelBeanLight communicationChannel = (CommunicationChannelBeanLight) mBleApi.mCommunication.getCommunicationChannel(btAddr, this);
        if (communicationChannel != null) {
            characteristic = communicationChannel.getColorFadeWriteCharacteristic();
        }
        return mBleApi.writeData(btAddr, characteristic, cmd);
    }

    /**
     * Sends a fixed three-byte authentication frame: an identifier byte, an application id and a
     * key byte.
     */
    public int setAuthentication(String btAddr) {
        ArrayList<byte[]> cmd = new ArrayList<byte[]>();
        //验证标识
        byte autId = (byte) 0xD3;
        //应用id
        byte appId = (byte) 0x01;
        byte Key = (byte) 0x3D;
        byte[] data = new byte[]{autId, appId, Key};
        cmd.add(data);
        return setHorseRaceAndFade(btAddr, cmd) ? CMD_SEND_SUCCESS : CMD_SEND_FAIL;
    }

    /**
     * In horse race mode, the earlier colour or fade command is restored first and the horse race
     * command 200 ms later; the reColor call that follows does nothing for HorseColor.
     */
    public void readColorState(final String btAddr) {
        if (ColorState == HorseColor) {
            reColor(mOldColorState, btAddr);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setHorseRaceAndFade(btAddr, mHorseRacelastCmd);
                }
            }, 200);

        }
        reColor(ColorState, btAddr);

    }

    /**
     * Replays lastCmd to the characteristic matching the mode; -1 and HorseColor send nothing.
     */
    private void reColor(int colorState, String btAddr) {
        if (colorState == FadeColor) {
            setHorseRaceAndFade(btAddr, lastCmd);
        }
        if (colorState == onlyColor) {
            setColor(btAddr, lastCmd);
        }
    }
}
