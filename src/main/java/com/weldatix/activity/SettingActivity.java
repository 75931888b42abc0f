/*
 * Settings screen that answers taps on its rows with dialogs for vibration and font size, a
 * feedback form, a version dialog, or by starting other activities. Preferences are read and
 * written through PerferencesHelper, which onCreate prepares before any row can be tapped. The
 * shown dialog is kept in ad, so that the back key and the handler can close it. The feedback
 * layout is kept in view, so that the submit case can read the same text box. Network calls run on
 * plain threads and report back to handler h through message codes.
 */
package com.weldatix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.weldatix.dao.ClientInfo;
import com.weldatix.urls.Urls;
import com.weldatix.utils.AndroidNetUtil;
import com.weldatix.utils.BaseActivity;
import com.weldatix.utils.CustomDialog;
import com.weldatix.utils.FinalVarible;
import com.weldatix.utils.PerferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SettingActivity extends Activity implements BaseActivity {

	WebView wv;
	BaseActivity ba=null;
	private AlertDialog ad;
	private View view;
	private View v=null;
	private ImageView iv=null;
	private CheckBox cb=null;
	Vibrator vibrator;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		// Registers this instance in a static field on Urls so other code can reach the activity.
		Urls.setting_ac = this;
		PerferencesHelper.getPerferences(this);
		findView();

	}

	@Override
	public void findView() {

	}

	@Override
	public void update() {

	}

	@Override
	public void addListener() {

	}

	@Override
	public void initData(String type) {
		ba.initData(type);

	}

	Toast t;

	@Override
	public View doChange() {
		return null;
	}
	/**
	 * Stores the font choice under "set_text" as 1 for small, 2 for medium and 3 for large, and
	 * updates the preview. It uses iv, which is assigned when the font-size dialog is built in
	 * onClick.
	 */
	public void text_Click(View v){
		switch(v.getId())
		{
		
		case R.id.set_big:
			iv.setImageResource(R.drawable.fontsize_large2x);
			PerferencesHelper.setInfo("set_text", 3);
			break;
		case R.id.set_mid:
			iv.setImageResource(R.drawable.fontsize_middle2x);
			PerferencesHelper.setInfo("set_text", 2);
			break;
		case R.id.set_sma:
			iv.setImageResource(R.drawable.fontsize_small2x);
			PerferencesHelper.setInfo("set_text", 1);
			break;
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.setting_opt:
			// Checking the box saves "set_opt" and sets FinalVarible.timer to 20, or to 0 when
			// unchecked. onKeyDown vibrates for that many milliseconds.
			View va=LayoutInflater.from(this).inflate(R.layout.opt_update, null);
			cb=(CheckBox)va.findViewById(R.id.openwifi);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					PerferencesHelper.setInfo("set_opt", isChecked);
					if(isChecked)
					{
						FinalVarible.timer=20;
					}
					else
					{
						FinalVarible.timer=0;
					}
					
				}
			});
			// The listener only fires when the checked state changes, so the block below also sets
			// the timer for a stored value that equals the default state.
			cb.setChecked(PerferencesHelper.getBooleanData("set_opt"));
			if(PerferencesHelper.getBooleanData("set_opt"))
			{
				FinalVarible.timer=20;
			}
			else
			{
				FinalVarible.timer=0;
			}
			ad=new AlertDialog.Builder(this).setTitle("震动设置")
			.setView(va).show();
			break;
		case R.id.setting_text:
			v=LayoutInflater.from(this).inflate(R.layout.text_setting, null);
			iv=(ImageView)v.findViewById(R.id.set_show);
			// Any stored value other than 1, 2 or 3, such as one never saved, leaves the layout's
			// own preview image.
			switch(PerferencesHelper.getIntData("set_text"))
			{
			case 1:
				iv.setImageResource(R.drawable.fontsize_small2x);
				break;
			case 2:
				iv.setImageResource(R.drawable.fontsize_middle2x);
				break;
			case 3:
				iv.setImageResource(R.drawable.fontsize_large2x);
				break;
			}		
			ad=new AlertDialog.Builder(this).setTitle("字号设置")
			.setView(v).show();
			break;
		case R.id.setting_version:

			CustomDialog.getDialoga(this, 1, R.style.dialoga);

			break;
		case R.id.setting_suggest:

			// The layout goes into the field view so that the submit case can find the same
			// EditText. The box is prefilled with the draft saved under "suggest".
			view = LayoutInflater.from(this).inflate(R.layout.suggest, null);
			ad = new AlertDialog.Builder(this).setTitle("用户反馈").setView(
					view).show();
			EditText etext = (EditText) view.findViewById(R.id.suggest_info);
			etext
					.setText(PerferencesHelper
							.getStringData("suggest"));

			break;
		case R.id.setting_collect:
			Intent intent = new Intent();
			intent.setClass(this, ShoucangActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_cancel:
			// Cancels the binding in the background; the handler shows the answer
			new Thread() {
				@Override
				public void run() {
					String pid = "10011";
					try {
						String type = "sina";
						// A reply of the form "code,text" is expected. Code 0 toasts the text
						// part, code 1 toasts success, and any other code shows nothing. An
						// exception, including a reply with no comma after 0, toasts failure.
						String[] re = ClientInfo.sendVbor_cancle(pid, type).split(",");
						if (re[0].equals("0")) {
							h.obtainMessage(3, re[1]).sendToTarget();
						} else if (re[0].equals("1")) {
							h.obtainMessage(3, "取消成功").sendToTarget();
						}
					} catch (Exception e) {
						h.obtainMessage(3, "取消失败").sendToTarget();
						e.printStackTrace();
					}
				}
			}.start();
			break;
		case R.id.setting_subscribe:
			Intent i = new Intent();
			i.setClass(this, SubscribeActivity.class);
			startActivity(i);

			break;
		case R.id.submit:

			// Needs the feedback dialog to have been opened first, since view is only set in the
			// setting_suggest case.
			final EditText et = (EditText) view.findViewById(R.id.suggest_info);
			t = Toast.makeText(this, "开始发送信息", Toast.LENGTH_LONG);

			if (et.getText() == null || et.getText().length() <= 0) {
				t.setText("数据不能为空");
				t.show();
				return;
			}
			// The draft is saved before the length check, so text that is too long is kept for the
			// next time the dialog opens.
			PerferencesHelper.setInfo("suggest", et.getText().toString());
			// For example, 1000 characters are sent and 1001 are rejected.
			if (et.getText().length() > 1000) {
				Toast.makeText(this,
						"您的意见请限制在1000个字内！",
						2000).show();
				return;
			} else {
				t.show();
				// Posts the feedback in the background; the handler reports the result
				new Thread() {
					@Override
					public void run() {

						List<NameValuePair> param = new ArrayList<NameValuePair>();
						// The uid comes from "set_user", and both client and mobile are sent as
						// "android".
						param.add(new BasicNameValuePair("uid",
								PerferencesHelper
										.getStringData("set_user")));
						param.add(new BasicNameValuePair("suggest", et.getText()
								.toString()));
						param.add(new BasicNameValuePair("client", "android"));

						param.add(new BasicNameValuePair("mobile", "android"));
						try {
							AndroidNetUtil
									.sendInfo(
											"http://feedback.example/api.php?action=suggest",
											param);
						} catch (Exception e) {
							// Message 2 reports failure. The early return keeps success, message
							// 1, from being sent as well.
							h.sendEmptyMessage(2);
							e.printStackTrace();
							return;
						}

						h.sendEmptyMessage(1);

					}
				}.start();
			}
			break;
		}

	}

	/**
	 * Built as a field initializer while the activity is being constructed, so messages from the
	 * worker threads are handled where Toasts and dialogs may be used. Code 1 cancels the sending
	 * toast, clears the draft and closes the dialog. Code 2 does the same but keeps the draft.
	 * Code 3 toasts msg.obj, and code 5 calls Urls.error_close.
	 */
	Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

				t.cancel();
				Toast.makeText(SettingActivity.this, "发送成功", 1000).show();
				PerferencesHelper.setInfo("suggest", "");
				ad.dismiss();
				break;
			case 2:
				t.cancel();
				Toast.makeText(SettingActivity.this, "发送失败", 1000).show();

				ad.dismiss();
				break;
			case 3:
				Toast.makeText(SettingActivity.this, (String) msg.obj, 2000).show();
				break;
			case 5:
				Urls.error_close(SettingActivity.this);
				break;

			}

		}

	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// Back vibrates for FinalVarible.timer milliseconds, where 0 means vibration is off. It
		// then closes an open dialog, or finishes the activity when no dialog is showing.
		vibrator=(Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(FinalVarible.timer);
		if(ad!=null&&ad.isShowing())
		{
			ad.dismiss();
		}
		else
		{
			finish();
		}
		return false;
	}
	
}
