/*
 * Covers the splash screen: first-run registration with the server, the warning on small screens,
 * the network error when registration fails, and exit. On exit every screen must finish and one
 * usage report must reach the server. Each test starts from Device.boot.
 */
package com.weldatix.activity;

import static com.weldatix.Device.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.weldatix.Device;
import com.weldatix.utils.PerferencesHelper;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import server.MagazineServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void boot() throws Exception {
		Device.boot();
	}

	@Test
	public void firstRunRegistersThenTheMainScreenOpens() throws Exception {
		// The splash starts Main_sd once registration stores a user id in set_user that the server
		// has recorded.
		ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
		Intent next = until(() -> shadowOf(init.get()).getNextStartedActivity());
		assertEquals(Main_sd.class.getName(), next.getComponent().getClassName());
		String uid = PerferencesHelper.getStringData("set_user");
		assertTrue(MagazineServer.installs.containsKey(uid));
		int installs = MagazineServer.installs.size();
		// A second start reuses the stored id and adds no registration.
		Robolectric.buildActivity(InitActivity.class).setup();
		assertEquals(uid, PerferencesHelper.getStringData("set_user"));
		assertEquals(installs, MagazineServer.installs.size());
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp")
	public void smallScreensAreWarnedAndClosed() throws Exception {
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本客户端不支持您的手机分辨率！", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> init.isFinishing());
	}

	@Test
	public void registrationFailureShowsTheNetworkError() throws Exception {
		// The stub is restarted in finally so later tests can reach it.
		MagazineServer.stop();
		try {
			Robolectric.buildActivity(InitActivity.class).setup();
			AlertDialog d = until(() -> ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("网络连接错误", shadowOf(d).getMessage().toString());
		} finally {
			MagazineServer.start();
		}
	}

	@Test
	public void exitClosesEveryScreenAndReportsTheUsagePeriod() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// a session in the afternoon, whatever the machine's clock says
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
		try {
			exitAndReport();
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	void exitAndReport() throws Exception {
		ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
		Main_sd main = Device.launch(init.get());
		// An extra settings screen shows that exit finishes screens other than the one pressed.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		int reports = MagazineServer.usage.size();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> main.isFinishing() && setting.isFinishing() && init.get().isFinishing());
		// The report count is checked only after the splash is taken through destroy.
		init.pause().stop().destroy();
		assertEquals(reports + 1, MagazineServer.usage.size());
		assertEquals(PerferencesHelper.getStringData("set_user"), MagazineServer.usage.get(reports).get("uid"));
		assertEquals("10012", MagazineServer.usage.get(reports).get("partner_id"));
		// The times are parsed in the default zone set above. They must fall within the last
		// minute, start no later than end.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long s = f.parse(MagazineServer.usage.get(reports).get("s_time")).getTime();
		long e = f.parse(MagazineServer.usage.get(reports).get("e_time")).getTime();
		long now = System.currentTimeMillis();
		assertTrue(now - 60000 < s && s <= e && e <= now);
	}
}
