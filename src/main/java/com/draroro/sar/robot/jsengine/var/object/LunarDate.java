/*
 * Result of LunarCalendar.convert, which sets only day; end, count and isActive keep their
 * defaults there.
 */
package com.draroro.sar.robot.jsengine.var.object;

/**
 * Plain mutable holder. The fields start at 0 and false.
 */
public class LunarDate {
    public int day;
    public int end;
    public int count;
    public boolean isActive;
}
