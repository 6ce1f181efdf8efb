/*
 * Launch screen that opens the help centre and finishes itself at once, so pressing Back in the
 * help centre leaves the app.
 */
package com.valvavia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valvavia.kf5sdk.HelpCenterActivity;

/**
 * 启动界面：打开帮助中心
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, HelpCenterActivity.class));
		finish();
	}
}
