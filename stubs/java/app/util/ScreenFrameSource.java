/*
 * Each frame is a new display-sized bitmap, never null. Only the window of the Activity from
 * AppInfoUtils.getAppContext is drawn in, and the rest stays transparent.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.draroro.sar.common.AppInfoUtils;

/**
 * Stand-in for the device screen that a MediaProjection grant mirrors (a virtual display feeding
 * an ImageReader), which can't be had under Robolectric. A frame is what the app shows: its
 * current window drawn into a bitmap the size of the display.
 */
public class ScreenFrameSource {
    private final Context context;

    private ScreenFrameSource(Context context) {
        this.context = context;
    }

    /**
     * Null without a grant, as MediaProjectionManager gives no projection then.
     */
    public static ScreenFrameSource open(Context context, Intent grant) {
        return grant == null ? null : new ScreenFrameSource(context);
    }

    public Bitmap acquireLatestFrame() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        Bitmap frame = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Context current = AppInfoUtils.getAppContext();
        if (current instanceof Activity) {
            View decor = ((Activity) current).getWindow().getDecorView();
            int[] at = new int[2];
            decor.getLocationOnScreen(at);
            Canvas canvas = new Canvas(frame);
            canvas.translate(at[0], at[1]);
            decor.draw(canvas);
        }
        return frame;
    }
}
