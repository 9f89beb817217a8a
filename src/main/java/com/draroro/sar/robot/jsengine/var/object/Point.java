/*
 * Mutable pair of integer screen coordinates; the setters change it in place, so all code holding
 * the same Point sees the new values.
 */
package com.draroro.sar.robot.jsengine.var.object;

/**
 * A point on the screen in whole pixels.
 */
public class Point {
    private int x;
    private int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
