/*
 * Contract of five view-setup and refresh methods that implementing screens must provide.
 */
package com.weldatix.utils;

import android.view.View;

/**
 * Activity基类
 *
 */
public interface BaseActivity {
	abstract View doChange();
	abstract void findView();
	abstract void initData(String str);
	abstract void addListener();
	abstract void update();
}
