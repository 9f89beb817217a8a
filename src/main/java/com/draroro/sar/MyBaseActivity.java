package com.draroro.sar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class MyBaseActivity extends AppCompatActivity {

    /**
     * The script run state changed (FloatButtonView.updateBarColor tells the current screen); a
     * screen that follows it implements SAR.TaskStateListener.
     */
    public void onTaskRunningChanged(boolean running) {
        if (this instanceof SAR.TaskStateListener) {
            ((SAR.TaskStateListener) this).onTaskRunStateChange(running);
        }
    }
}
