/*
 * Exercises the main screen of a fresh install: the head picture and its twenty rows, the tabs and
 * sub-menus, the empty-list message, cached lists with refresh, the "more" footer, opening
 * articles, the update dialog and the exit prompt. Device.home builds the screen before each test.
 * List contents come from Device.rows, whose index 0 is the head picture's title.
 */
package com.weldatix.activity;

import static com.weldatix.Device.rows;
import static com.weldatix.Device.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.weldatix.Device;
import com.weldatix.dao.DBHelper;
import com.weldatix.entity.Listitem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.MagazineServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	Main_sd main;

	@Before
	public void open() throws Exception {
		main = Device.home();
	}

	@Test
	public void firstListShowsHeadPictureAndTwentyRows() throws Exception {
		// 21 titles are the head picture plus twenty rows. The single footer is the "more" button.
		assertEquals("本刊关注第1篇", rows(main).get(0));
		assertEquals(21, rows(main).size());
		assertEquals("本刊关注第20篇", rows(main).get(20));
		assertEquals(1, ((ListView) main.findViewById(R.id.newsList)).getFooterViewsCount());
		// Images are fetched in the background, so the looper is idled until the head picture and
		// the row image tagged with its path are bitmaps.
		until(() -> downloaded(main.findViewById(R.id.head_image)));
		until(() -> downloaded(main.findViewById(R.id.newsList).findViewWithTag("/images/icon_2.png")));
	}

	/**
	 * An image counts as loaded only when it holds a bitmap that did not come from the photo_bg2x
	 * resource.
	 */
	static boolean downloaded(View image) {
		return ((ImageView) image).getDrawable() instanceof BitmapDrawable
				&& ArticleTest.image((ImageView) image) != R.drawable.photo_bg2x;
	}

	@Test
	public void eachTabAndSubMenuShowsItsOwnList() throws Exception {
		int[] tabs = { R.id.ztjzbtn, R.id.rwpdbtn, R.id.jxyxjybtn, R.id.sqyyzdbtn, R.id.bktjbtn };
		String[] shown = { "专题讲座", "人文频道", "继续教育", "社区用药", "本刊关注" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			String channel = shown[i];
			// Each tab's first row starts with its channel name, e.g. the first tab shows 专题讲座.
			until(() -> rows(main).get(1).startsWith(channel));
		}
		main.findViewById(R.id.jxyxjybtn).performClick();
		until(() -> rows(main).get(1).startsWith("继续教育"));
		// A sub-menu button replaces the list with its sub-channel, e.g. sqyyzd_xh shows 消化用药.
		main.findViewById(R.id.sqyyzd_xh).performClick();
		until(() -> rows(main).get(1).startsWith("消化用药"));
		main.findViewById(R.id.sqyyzdbtn).performClick();
		until(() -> rows(main).get(1).startsWith("社区用药"));
		main.findViewById(R.id.jxyxjy_sqjj).performClick();
		until(() -> rows(main).get(1).startsWith("社区急救"));
	}

	@Test
	public void anEmptyListSaysSo() throws Exception {
		main.findViewById(R.id.sqyyzdbtn).performClick();
		until(() -> rows(main).get(1).startsWith("社区用药"));
		main.findViewById(R.id.jxyxjy_sqgg).performClick();
		// A list of only the head title means the sub-channel has no rows, and the error footer
		// then says so.
		until(() -> rows(main).size() == 1);
		Button info = (Button) main.ca.footererror.findViewById(R.id.info);
		assertEquals("没有相关数据", info.getText().toString());
	}

	@Test
	public void aLoadedListComesFromTheCacheAndRefreshReloadsIt() throws Exception {
		// With the stub down, a new screen still shows all 21 titles for the channel it already
		// loaded. An unloaded tab gives the network error toast instead.
		MagazineServer.stop();
		try {
			Main_sd again = Robolectric.buildActivity(Main_sd.class).setup().get();
			until(() -> rows(again).size() == 21);
			again.findViewById(R.id.ztjzbtn).performClick();
			until(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			MagazineServer.start();
		}
		// Overwriting the cached titles shows that reflash reloads from the server rather than
		// from the table.
		DBHelper.getDBHelper().getWritableDatabase().execSQL("update listitemarticle set title='旧标题'");
		main.reflash(null);
		until(() -> rows(main).get(1).equals("本刊关注第1篇"));
	}

	@Test
	public void moreAppendsTheNextRowsOfTheType() throws Exception {
		ListView lv = (ListView) main.findViewById(R.id.newsList);
		// The footer appends rows 21 to 25, giving 26 titles. The footer is then removed because
		// no more rows are left.
		main.ca.footer.findViewById(R.id.info).performClick();
		until(() -> rows(main).size() == 26);
		assertEquals("本刊关注第21篇", rows(main).get(21));
		assertEquals(0, lv.getFooterViewsCount());
	}

	@Test
	public void tappingARowOrTheHeadPictureOpensTheArticle() throws Exception {
		ListView lv = (ListView) main.findViewById(R.id.newsList);
		lv.performItemClick(null, 2, 0);
		Intent row = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), row.getComponent().getClassName());
		assertEquals("本刊关注第2篇", ((Listitem) row.getSerializableExtra("item")).title);
		// Position 0 with the head view opens the head article and passes the current tab's id as
		// "current_id".
		lv.performItemClick(main.ca.list_head, 0, 0);
		Intent head = shadowOf(main).getNextStartedActivity();
		assertEquals("本刊关注第1篇", ((Listitem) head.getSerializableExtra("item")).title);
		assertEquals(R.id.bktjbtn, head.getIntExtra("current_id", 0));
	}

	@Test
	public void updateDialogIsOptionalOrForcedAndAbsentWhenUpToDate() throws Exception {
		// The version check answers in the background, so the wait lets its reply land before
		// checking that no dialog is shown.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		String[] current = MagazineServer.releases.get("10012");
		try {
			for (String force : new String[] { "0", "1" }) {
				// The entry holds version, force flag, download URL and message.
				MagazineServer.releases.put("10012", new String[] { "1.1", force, "http://content.example/new.apk", "新功能" });
				Main_sd screen = Robolectric.buildActivity(Main_sd.class).setup().get();
				AlertDialog d = until(() -> ShadowAlertDialog.getLatestAlertDialog());
				assertEquals("有新版本了\n新功能", shadowOf(d).getMessage().toString());
				// When optional, upgrade is the positive button. When forced, it moves to the
				// negative button and the positive one is hidden.
				Button upgrade = d.getButton("0".equals(force) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
				assertEquals("升级版本", upgrade.getText().toString());
				assertEquals("0".equals(force), d.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
				upgrade.performClick();
				assertEquals("http://content.example/new.apk", until(() -> shadowOf(screen).getNextStartedActivity()).getDataString());
				// Only the forced upgrade finishes the screen after the download link is opened.
				assertEquals("1".equals(force), screen.isFinishing());
				// Clears the old dialog so the next pass waits for a new one.
				ShadowAlertDialog.reset();
			}
		} finally {
			// The stub's release entry is shared, so it is put back even if an assertion fails.
			MagazineServer.releases.put("10012", current);
		}
	}

	@Test
	public void backAsksBeforeExit() throws Exception {
		// Back asks first. Cancel keeps the screen, and confirm finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出中国社区医师?", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(!main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> main.isFinishing());
	}
}
