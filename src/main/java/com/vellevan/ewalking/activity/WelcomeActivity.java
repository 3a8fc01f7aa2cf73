/*
 * Shows the welcome layout, starts MainActivity right away and finishes itself, so the back key
 * from MainActivity does not return here.
 */
package com.vellevan.ewalking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vellevan.ewalking.R;

/**
 * Start screen: goes straight on to MainActivity.
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
