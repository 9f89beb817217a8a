/*
 * Converts a Gregorian date to the Chinese lunar calendar through the platform ICU
 * ChineseCalendar, filling in only the day of the lunar month.
 */
package com.draroro.sar.robot.jsengine.var.object;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;

/**
 * Solar to lunar date conversion for Date.getChineseDate.
 */
public class LunarCalendar {
    /**
     * Takes a solar date (month 1-12) and gives the lunar day 1..30 in day.
     */
    public static LunarDate convert(SolarDate solar) {
        // GregorianCalendar months start at 0, hence month - 1; the time is midnight in the
        // default time zone.
        GregorianCalendar day = new GregorianCalendar(solar.year, solar.month - 1, solar.day);
        ChineseCalendar lunar = new ChineseCalendar(day.getTime());
        LunarDate date = new LunarDate();
        date.day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        return date;
    }
}
