/*
 * At creation it either forwards at once to another login screen and finishes, or shows the shared
 * login layout with the saved user name filled in. The button sends name and password to
 * LoginUtils.login. Only a successful callback moves on to MainActivity, carrying this screen's
 * extras.
 */
package com.draroro.shell;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.draroro.sar.MyBaseActivity;
import com.draroro.sar.SAR;
import com.draroro.sar.common.LoginUtils;

/**
 * The launcher and the account login (server mode). In native mode it hands over to the card
 * login, and with a custom login UI to that screen.
 */
public class LoginActivity extends MyBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The check runs before any layout is set, so a forwarding start never inflates it. Native
		// mode wins when both flags are set.
		if (SAR.isNativeRun(this) || SAR.isCustomLoginUI(this)) {
			startActivity(new Intent(this, SAR.isNativeRun(this) ? NativeLoginActivity.class : CustomLoginUIActivity.class));
			finish();
			return;
		}

		// supportRequestWindowFeature must come before setContentView, or the window feature
		// request throws.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		EditText nameView = findViewById(R.id.login_name);
		EditText passwordView = findViewById(R.id.login_password);
		nameView.setHint("用户名");
		passwordView.setHint("密码");
		// Only the name is refilled; the password field starts empty every time.
		nameView.setText(SAR.getUsername(this));

		// the account login: the server checks the account (and its activation); the main
		// screen follows only a success, every refusal leaves this screen with its message
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed but the password is sent exactly as typed, spaces included.
				LoginUtils.login(LoginActivity.this, nameView.getText().toString().trim(), passwordView.getText().toString(),
						SAR.getParentName(LoginActivity.this), new LoginUtils.LoginCallback() {
							@Override
							public void onLoginResult(boolean success, int error) {
								if (success) {
									// putExtras(getIntent()) copies this screen's extras, such as
									// reboot=true, onto the MainActivity intent. finish takes the
									// login off the back stack.
									startActivity(new Intent(LoginActivity.this, MainActivity.class).putExtras(getIntent()));
									finish();
								}
							}
						}, 1);
			}
		});
	}
}
