/*
 * Shows one Login button that calls login on the shared DmmOlgId instance and ignores the returned
 * boolean.
 */
package com.galratix.android.sdk.olgid.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galratix.android.sdk.olgid.DmmOlgId;

/**
 * ログインを始めるボタンだけの画面の例.
 */
public class DmmOlgIdExampleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The button is passed as the whole content view, so with default layout parameters it
		// fills the screen.
		Button login = new Button(this);
		login.setText("Login");
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DmmOlgId.getInstance().login(DmmOlgIdExampleActivity.this);
			}
		});
		setContentView(login);
	}
}
