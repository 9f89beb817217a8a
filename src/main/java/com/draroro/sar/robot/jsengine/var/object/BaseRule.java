package com.draroro.sar.robot.jsengine.var.object;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;

/**
 * Solar to lunar date conversion for Date.getChineseDate.
 */
public class BaseRule {
    /**
     * Takes third = year, second = month 1-12, first = day, and gives the lunar day 1..30 in start.
     */
    public static ScanState convert(IntTriple solar) {
        GregorianCalendar day = new GregorianCalendar(solar.third, solar.second - 1, solar.first);
        ChineseCalendar lunar = new ChineseCalendar(day.getTime());
        ScanState state = new ScanState();
        state.start = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        return state;
    }
}
