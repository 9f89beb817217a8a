/*
 * Turns media volume key changes into script control, each only when volume control is enabled in
 * SAR. A rise of the music stream volume starts the default script saved in preferences, a drop
 * resets the engine, and a toast confirms either one.
 */
package com.draroro.sar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.draroro.sar.common.AppLogger;

public class VolumeButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
            // Missing extras read as -1, which both branches below treat as unknown.
            int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
            int streamVolume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
            int preVol = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", -1);
            // 判断变化的音量类型是否是媒体
            if (streamType == AudioManager.STREAM_MUSIC) {
                // For example, 5 to 6 starts the script and 6 to 5 stops it; equal values, or a -1
                // previous value on a rise, do nothing.
                if (streamVolume > preVol && preVol>-1) {
                    if (SAR.getInstance().volumeEnable()) {
                        SharedPreferences prefs = context.getSharedPreferences("sar_data", Context.MODE_PRIVATE);
                        // With no saved choice the script name is empty.
                        String defaultScript = prefs.getString("defaultScript", "");
                        // The default script's label stands for the server's default script ("").
                        if (TextUtils.equals("系统默认脚本", defaultScript)) {
                            defaultScript = "";
                        }
                        SAR.getInstance().exeScript(defaultScript,null,true,null,null,false,false);
                        Toast.makeText(context, "任务已启动", Toast.LENGTH_SHORT).show();
                    }
                } else if (streamVolume < preVol && streamVolume>-1) {
                    if ((SAR.getInstance().volumeEnable())) {
                        AppLogger.debug("VolumeButtonReceiver","声音按键停止脚本");
                        SAR.getInstance().reset(false);
                        Toast.makeText(context, "任务已经停止", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
