/*
 * Copies a display cutout mode value into the layout parameters of a window.
 */
package com.draroro.sar;

import android.view.WindowManager;

public final class DisplayCutoutHelper {

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}
