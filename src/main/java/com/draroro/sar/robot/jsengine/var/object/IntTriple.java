package com.draroro.sar.robot.jsengine.var.object;

/**
 * Plain mutable holder of three ints, all starting at 0.
 */
public class IntTriple {
    public int first;
    public int second;
    public int third;
}
