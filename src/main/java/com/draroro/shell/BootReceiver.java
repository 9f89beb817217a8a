/*
 * Reacts only to the boot-completed broadcast and ignores any other action. It picks the login
 * screen for the current run mode and starts it from outside any activity.
 */
package com.draroro.shell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draroro.sar.SAR;

/**
 * After a reboot the main screen opens with reboot=true (it runs the task again when that is
 * enabled), through the login of the mode, which hands reboot on.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Intent start = new Intent(context, SAR.isNativeRun(context) ? NativeLoginActivity.class : LoginActivity.class);
			start.putExtra("reboot", true);
			// A receiver's context has no activity task, so startActivity needs
			// FLAG_ACTIVITY_NEW_TASK.
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(start);
		}
	}
}
