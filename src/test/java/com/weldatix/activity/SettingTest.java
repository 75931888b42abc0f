/*
 * Drives the settings screen opened from a fresh main screen. It covers the vibration switch, text
 * size, the version and contact dialogs, feedback, cancelling the weibo binding, the subscribe and
 * favourites entries, and the back key. Most items open a dialog, which item returns through the
 * latest shown AlertDialog. Stored choices are read back through PerferencesHelper, and server
 * effects through MagazineServer's lists.
 */
package com.weldatix.activity;

import static com.weldatix.Device.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.weldatix.Device;
import com.weldatix.utils.ContactDialog;
import com.weldatix.utils.FinalVarible;
import com.weldatix.utils.PerferencesHelper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.MagazineServer;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	Main_sd main;
	SettingActivity setting;

	@Before
	public void open() throws Exception {
		main = Device.home();
		setting = settings(main);
	}

	/**
	 * The change_mod button on the main screen starts SettingActivity. FavouritesTest also uses
	 * this to reach settings.
	 */
	static SettingActivity settings(Main_sd from) {
		from.findViewById(R.id.change_mod).performClick();
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	AlertDialog item(int id) {
		setting.findViewById(id).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void vibrationIsSwitchedAndKept() throws Exception {
		// Device.boot left timer at 20, yet with the box unchecked it reads 0. Checking the box
		// stores set_opt and brings timer back to 20.
		CheckBox cb = (CheckBox) item(R.id.setting_opt).findViewById(R.id.openwifi);
		assertFalse(cb.isChecked());
		assertEquals(0, FinalVarible.timer);
		cb.setChecked(true);
		assertTrue(PerferencesHelper.getBooleanData("set_opt"));
		assertEquals(20, FinalVarible.timer);
		// Reopening the dialog shows the stored choice.
		assertTrue(((CheckBox) item(R.id.setting_opt).findViewById(R.id.openwifi)).isChecked());
	}

	@Test
	public void theTextSizeChosenHereIsTheOneTheArticleApplies() throws Exception {
		AlertDialog d = item(R.id.setting_text);
		// set_big stores size 3 and swaps the preview to the large image. An article opened
		// afterwards applies 'b' once its page finishes.
		d.findViewById(R.id.set_big).performClick();
		assertEquals(3, PerferencesHelper.getIntData("set_text"));
		assertEquals(R.drawable.fontsize_large2x, ArticleTest.image((ImageView) d.findViewById(R.id.set_show)));
		((ListView) main.findViewById(R.id.newsList)).performItemClick(null, 1, 0);
		ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(a.wv).getWebViewClient().onPageFinished(a.wv, ArticleTest.page(a));
		assertEquals("javascript:fontSize('b')", ArticleTest.page(a));
	}

	@Test
	public void versionAndContactDialogsShow() throws Exception {
		setting.findViewById(R.id.setting_version).performClick();
		// The version entry shows a plain Dialog, so the latest Dialog is searched rather than the
		// latest AlertDialog.
		assertTrue(shows(ShadowDialog.getLatestDialog(), "Android 版 1.0"));
		assertTrue(shows(ContactDialog.getDialoga(setting, 0, R.style.dialoga), "联系我们"));
	}

	/**
	 * True only when the dialog is showing and some view in its window displays the text.
	 */
	static boolean shows(Dialog d, String text) {
		ArrayList<View> found = new ArrayList<View>();
		d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return d.isShowing() && !found.isEmpty();
	}

	@Test
	public void feedbackIsCheckedThenSentWithTheUser() throws Exception {
		PerferencesHelper.setInfo("set_user", "77");
		EditText et = (EditText) item(R.id.setting_suggest).findViewById(R.id.suggest_info);
		// Sending an empty field is refused with a toast.
		et.getRootView().findViewById(R.id.submit).performClick();
		assertEquals("数据不能为空", ShadowToast.getTextOfLatestToast());
		int sent = MagazineServer.feedback.size();
		// Builds 1001 copies of one character, one more than the limit of 1000.
		et.setText(new String(new char[1001]).replace('\0', '字'));
		et.getRootView().findViewById(R.id.submit).performClick();
		assertEquals("您的意见请限制在1000个字内！", ShadowToast.getTextOfLatestToast());
		// The stub is stopped so the send fails. It is restarted in finally so later tests still
		// reach it.
		MagazineServer.stop();
		try {
			et.setText("希望增加夜间模式");
			et.getRootView().findViewById(R.id.submit).performClick();
			until(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			MagazineServer.start();
		}
		et = (EditText) item(R.id.setting_suggest).findViewById(R.id.suggest_info);
		// A failed send keeps the text, and reopening the dialog shows it again.
		assertEquals("希望增加夜间模式", et.getText().toString());
		et.getRootView().findViewById(R.id.submit).performClick();
		until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server records the text with uid 77 from set_user, and the stored "suggest" draft is
		// cleared to "".
		assertEquals(sent + 1, MagazineServer.feedback.size());
		assertEquals("希望增加夜间模式", MagazineServer.feedback.get(sent).get("suggest"));
		assertEquals("77", MagazineServer.feedback.get(sent).get("uid"));
		assertEquals("", PerferencesHelper.getStringData("suggest"));
	}

	@Test
	public void cancellingTheWeiboBindingNeedsABinding() throws Exception {
		PerferencesHelper.setInfo("set_user", "88");
		setting.findViewById(R.id.setting_cancel).performClick();
		// No toast right after the click shows the reply comes later, once the looper is idled.
		assertNull("answered on the UI thread", ShadowToast.getLatestToast());
		until(() -> "您还没有绑定微博".equals(ShadowToast.getTextOfLatestToast()));
		// Entries of bound are "uid:service", so this binds user 88 to sina, and cancelling
		// removes it.
		MagazineServer.bound.add("88:sina");
		setting.findViewById(R.id.setting_cancel).performClick();
		until(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(MagazineServer.bound.contains("88:sina"));
	}

	@Test
	public void subscribeAndFavouritesOpenTheirScreens() throws Exception {
		setting.findViewById(R.id.setting_subscribe).performClick();
		SubscribeActivity s = Robolectric.buildActivity(SubscribeActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
		assertTrue(s.findViewById(android.R.id.content).isShown());
		setting.findViewById(R.id.setting_collect).performClick();
		assertEquals(ShoucangActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backClosesTheDialogThenTheScreen() throws Exception {
		AlertDialog d = item(R.id.setting_text);
		setting.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// A volume key leaves the dialog open.
		assertTrue(d.isShowing());
		// The first back closes only the dialog. The second finishes the screen.
		setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(d.isShowing());
		assertFalse(setting.isFinishing());
		setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(setting.isFinishing());
	}
}
