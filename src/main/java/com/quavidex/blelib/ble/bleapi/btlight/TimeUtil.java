/*
 * The fields of a Calendar as a lamp's time sync command wants them: month 1-12, hour 0-23 and
 * the day of the week as a DayOfWeek value (Sunday 0 to Saturday 6).
 */
package com.quavidex.blelib.ble.bleapi.btlight;

import java.util.Calendar;

public class TimeUtil {

    /**
     * Days of the week; getValue() is the day's bit number in an alarm's day mask and the day
     * number of the time sync command.
     */
    public enum DayOfWeek {
        SUNDAY(0), MONDAY(1), TUESDAY(2), WEDNESDAY(3), THURSDAY(4), FRIDAY(5), SATURDAY(6);

        private final int value;

        DayOfWeek(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Calendar mCalendar;

    public TimeUtil(Calendar calendar) {
        mCalendar = calendar;
    }

    public int getYear() {
        return mCalendar.get(Calendar.YEAR);
    }

    /**
     * 1 for January up to 12 for December.
     */
    public int getMonth() {
        return mCalendar.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        return mCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return mCalendar.get(Calendar.MINUTE);
    }

    public int getSecond() {
        return mCalendar.get(Calendar.SECOND);
    }

    /**
     * The DayOfWeek value of the date: 0 for Sunday up to 6 for Saturday.
     */
    public int getDayOfWeek() {
        return mCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }
}
