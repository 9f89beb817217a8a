/*
 * Shows the shared login layout as a card form. Both the button and an automatic attempt with the
 * stored card call login. login checks the card, saves it in the sar_data preferences and opens
 * MainActivity. A refused card only shows a toast and leaves the form open.
 */
package com.draroro.shell;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.draroro.sar.MyBaseActivity;
import com.draroro.sar.common.AppLogger;
import com.draroro.sar.common.Aznfz;

/**
 * The card login of native mode. A saved card is checked again at start; after a login the main
 * screen opens with the extras this screen was started with (reboot).
 */
public class NativeLoginActivity extends MyBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		final EditText nameView = findViewById(R.id.login_name);
		final EditText passwordView = findViewById(R.id.login_password);
		nameView.setHint("卡号");
		passwordView.setHint("卡密");

		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed here, unlike the password in the account login.
				login(nameView.getText().toString().trim(), passwordView.getText().toString().trim());
			}
		});

		// The listener is set before the automatic attempt. The card is read from the same file
		// and keys that login writes.
		SharedPreferences spf = getSharedPreferences("sar_data", MODE_PRIVATE);
		String cardName = spf.getString("card_name", "");
		String cardPassword = spf.getString("card_password", "");
		nameView.setText(cardName);
		// The card is tried again only when both parts were saved. If it now fails, the toast
		// shows and the form stays open with just the name filled in.
		if (!TextUtils.isEmpty(cardName) && !TextUtils.isEmpty(cardPassword)) {
			login(cardName, cardPassword);
		}
	}

	/**
	 * The card is stored only after checkCard passes, so a failing card never replaces the saved
	 * one.
	 */
	public final void login(String cardName, String cardPassword) {
		if (!checkCard(cardName, cardPassword)) {
			Toast.makeText(this, "卡密验证失败", Toast.LENGTH_LONG).show();
			return;
		}
		SharedPreferences.Editor editor = getSharedPreferences("sar_data", MODE_PRIVATE).edit();
		editor.putString("card_name", cardName);
		editor.putString("card_password", cardPassword);
		// commit writes synchronously, so the card is on disk before the next screen starts.
		editor.commit();

		// This passes on the screen's extras, such as reboot=true from a boot start, and finish
		// removes the login from the back stack.
		startActivity(new Intent(this, MainActivity.class).putExtras(getIntent()));
		finish();
	}

	/**
	 * The card check of the native library; where the library can't be loaded every card is
	 * refused.
	 */
	public static boolean checkCard(String cardName, String cardPassword) {
		// Null or empty input is refused before the native call, so the library never sees a blank
		// card.
		if (TextUtils.isEmpty(cardName) || TextUtils.isEmpty(cardPassword)) {
			return false;
		}
		try {
			// Any result above 0 counts as valid; 0 or a negative number refuses the card.
			return Aznfz.check(cardName, cardPassword) > 0;
		} catch (LinkageError e) {
			AppLogger.error("NativeLoginActivity", "card check unavailable:" + e);
			return false;
		}
	}
}
