/*
 * Script Color object: a single, lazily created instance whose similarity compares two packed ARGB
 * ints channel by channel.
 */
package com.draroro.sar.robot.jsengine.var.object;

/**
 * Script Color: how alike two colours are, from 0 to 1 (1 = the same colour).
 */
public class Color {
    private static volatile Color sThis;

    /**
     * Double-checked locking on a volatile field creates exactly one instance even when several
     * threads race to get it.
     */
    public static Color getInstance() {
        if (sThis == null) {
            synchronized (Color.class) {
                if (sThis == null) {
                    sThis = new Color();
                }
            }
        }
        return sThis;
    }

    private Color() {
    }

    /**
     * One minus the summed red, green and blue differences over their largest sum; alpha is
     * ignored.
     */
    public double similarity(int argb1, int argb2) {
        int diff = 0;
        // Shifts 0, 8 and 16 read blue, green and red; the alpha byte at shift 24 is skipped.
        for (int shift = 0; shift <= 16; shift += 8) {
            diff += java.lang.Math.abs(((argb1 >> shift) & 0xff) - ((argb2 >> shift) & 0xff));
        }
        // For example, 0xFF000000 and 0xFFFFFFFF differ by 765, which gives 0, while a single blue
        // difference of 51 gives 1 - 51/765, about 0.933.
        return 1 - diff / (3 * 255.0);
    }
}
