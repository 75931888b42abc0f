/*
 * Builds and shows a dialog in the given style whose content is the version layout at wrap-content
 * size.
 */
package com.weldatix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldatix.activity.R;

/**
 * 自定义对话框
 *
 */
public class CustomDialog {
	/**
	 * Holds the most recent dialog; each call replaces it.
	 */
	private static Dialog dialog;
	public static Dialog getDialoga(Activity ac,int layout_id,int style_id) {
		dialog =new Dialog(ac,style_id);
		LayoutInflater inflater = LayoutInflater.from(ac);
		View exit_view = inflater.inflate(R.layout.version, null);
		dialog.setContentView(exit_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
		return dialog;
	}
}
