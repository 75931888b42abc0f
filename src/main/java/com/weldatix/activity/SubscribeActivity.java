/*
 * Shows the magazine subscription instructions screen; the no-title window feature is requested
 * before the content view is set.
 */
package com.weldatix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 杂志订阅说明
 */
public class SubscribeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe);
	}
}
