/*
 * Groups a day, month and year so one object can carry all three between callers.
 */
package com.draroro.sar.robot.jsengine.var.object;

/**
 * Plain mutable holder of three ints, all starting at 0.
 */
public class SolarDate {
    public int day;
    public int month;
    public int year;
}
