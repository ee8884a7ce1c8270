/*
 * Asks Calendar for a month's real length, so February in a leap year gives 29.
 */
package com.zenreren.ai.test.base.lib;

import java.util.Calendar;

public class DateUtil {

    /**
     * 某年某月的天数，month从1开始
     */
    public static int getFullDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops today's day of month. Otherwise, when run on the 31st, switching to a
        // 30-day month would roll over into the next month and return that month's length.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
