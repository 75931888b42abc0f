/*
 * Shows a full-screen splash, then opens Main_sd about three seconds after the first resume, but
 * only if the display is at least 800 pixels tall. When no "set_user" value is stored, a worker
 * thread calls ClientInfo.sendClient_UserInfo; if that throws, it sends FinalVarible.error so the
 * handler calls Urls.error_close instead. The launch time kept in Urls.start is reported with the
 * closing time when the activity is destroyed, and then the whole process is killed.
 */
package com.weldatix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.weldatix.dao.ClientInfo;
import com.weldatix.dao.DBHelper;
import com.weldatix.entity.Data;
import com.weldatix.urls.Urls;
import com.weldatix.utils.AndroidNetUtil;
import com.weldatix.utils.FinalVarible;
import com.weldatix.utils.PerferencesHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InitActivity extends Activity {
	Data data = null;
	DBHelper db = DBHelper.getDBHelper(this);
	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;
	private int current_optoin;

	/**
	 * Created on the main thread, so both worker threads below reach the UI only through this
	 * handler; any message other than FinalVarible.error opens Main_sd.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == FinalVarible.error) {
				Urls.error_close(InitActivity.this);
			} else {
				Intent i = new Intent();
				i.setClass(InitActivity.this, Main_sd.class);
				startActivity(i);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_ui);
		Urls.init_ac = this;
		// Session start, in the same "yyyy-MM-dd HH:mm:ss" format that onDestroy uses for the end
		// time.
		Urls.start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		PerferencesHelper.getPerferences(this);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();

		/**
		 * 通过线程调用webservice
		 */
		if ("".equals(PerferencesHelper.getStringData("set_user"))) {
			new Thread() {
				@Override
				public void run() {
					// Checked again on the worker thread; an exception from the registration call
					// reaches the handler as an error message.
					if ("".equals(PerferencesHelper.getStringData("set_user"))) {
						try {
							String and_id = Settings.Secure.getString(InitActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
							String mac = mWifiInfo.getMacAddress() + "10012" + and_id;
							if (mac.length() > 40) {
								mac = mac.substring(0, 40);
							}
							ClientInfo.sendClient_UserInfo("10011", InitActivity.this);
						} catch (Exception e) {
							handler.sendEmptyMessage(FinalVarible.error);
							e.printStackTrace();
						}
					}
				}
			}.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// A screen under 800 pixels high gets a warning instead, whose only button closes the app
		// through Urls.close, so initData never runs.
		if (display.getHeight() >= 800) {
			// initData sets current_optoin to 1, so later resumes do not start a second timer.
			if (current_optoin == 0)
				initData();
		} else {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setMessage("本客户端不支持您的手机分辨率！").setTitle("警告").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Urls.close(InitActivity.this);
						}
					}).show();
		}
	}

	public void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This 1 is also the message code sent below, which the handler treats as "open
				// Main_sd".
				current_optoin = 1;
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(current_optoin);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 上报使用时段后结束进程
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		PerferencesHelper.getPerferences();
		// The stored user id, the start time from onCreate and the current time make up the usage
		// report.
		String uid = PerferencesHelper.getStringData("set_user");
		param.add(new BasicNameValuePair("uid", uid));
		String s_time = Urls.start;
		param.add(new BasicNameValuePair("s_time", s_time));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String e_time = sdf.format(new Date());
		param.add(new BasicNameValuePair("e_time", e_time));
		param.add(new BasicNameValuePair("partner_id", "10012"));
		try {
			AndroidNetUtil.sendInfo("http://dbms.vendor.example/api/api_member.php?action=exit", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Killing the process ends every activity of the app, so it comes only after the report
		// call has returned or failed; a failure is just logged.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
