/*
 * Shows one reusable overlay alert with a text and an OK button, and lets a script thread block
 * until the alert goes away. showAlert inflates the view once, adds it to the window manager and
 * sets the shared volatile showing flag. The OK listener removes the view and clears the flag.
 * waitForDismiss polls that flag together with the script context's state.
 */
package app.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.draroro.sar.R;
import com.draroro.sar.common.AppInfoUtils;

import app.context.ScriptContext;

public class FloatAlert {
    /**
     * Inflated on the first showAlert and reused afterwards, so every alert shares this one view.
     */
    public static View alertView;
    public static volatile boolean showing;

    public static void showAlert(String text){
        if(null==alertView){
            alertView = LayoutInflater.from(AppInfoUtils.getAppContext()).inflate(R.layout.float_alert, null);
        }
        // 获取窗口管理器
        final WindowManager winManager = (WindowManager) AppInfoUtils.getAppContext().getSystemService(Context.WINDOW_SERVICE);

        // 设置WindowManager参数
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // 设置窗口类型
        params.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;

        // 设置窗口标志（不获取焦点、不阻止外部触摸事件）
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // 设置窗口透明
        params.format = PixelFormat.TRANSLUCENT;
        // The type set here by SDK level is the one the window is added with. Overlay window types
        // need the draw-over-other-apps permission, and a refused addView lands in the catch
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        TextView textView = alertView.findViewById(R.id.text);
        textView.setText(text);
        Button okView = alertView.findViewById(R.id.ok);
        // A new listener is set on each call and replaces the previous one. It removes whatever
        // getAlertView returns and clears showing.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null!=getAlertView()){
                    final WindowManager windowManager = (WindowManager) AppInfoUtils.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                    windowManager.removeView(getAlertView());
                    setShowing(false);
                }
            }
        });
        int screenWidth = AppInfoUtils.getAppContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = AppInfoUtils.getAppContext().getResources().getDisplayMetrics().heightPixels;
        // 窗口宽度为屏幕宽度的三分之一
        params.width = screenWidth / 3;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度适应内容
        // 以屏幕左上角为原点定位窗口
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Centres the window, which is one third of the screen wide. On a 1080-pixel screen the
        // width is 360 and x is 540 - 180 = 360, so the window spans 360 to 720. y puts its top
        // one third of the way down.
        params.x = screenWidth / 2 - screenWidth / 6;
        params.y = screenHeight / 3;
        // waitForDismiss waits while this is set; the OK button clears it
        setShowing(true);
        try {
            winManager.addView(alertView, params);
        }catch(Exception e){
            // Clearing the flag when addView fails keeps waitForDismiss from polling for an alert
            // that never appeared.
            setShowing(false);
        }
    }

    public static void waitForDismiss(ScriptContext context) {
        // Polls every 100 ms. The loop stops when the alert is dismissed, the context is
        // cancelled or stops being ready. An interrupt is only printed and the loop goes on.
        while (showing && !context.isCancelled() &&  context.isReady()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static View getAlertView(){
        return alertView;
    }

    public static void setShowing(boolean v){
        showing = v;
    }
}
