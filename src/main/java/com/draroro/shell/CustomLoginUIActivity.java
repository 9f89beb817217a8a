/*
 * All work happens in onCreate: after the base setup it passes the login script's name, read from
 * resources, to showUi, which builds the screen.
 */
package com.draroro.shell;

import android.os.Bundle;

import com.draroro.sar.UICustomBaseActivity;

/**
 * The login screen that a UI script makes (R.bool.custom_login_ui): the script named by
 * R.string.login_ui_script builds it, and its login goes through the script's login call.
 */
public class CustomLoginUIActivity extends UICustomBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showUi(getString(R.string.login_ui_script));
	}
}
