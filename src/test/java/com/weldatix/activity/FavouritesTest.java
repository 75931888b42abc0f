/*
 * Favourites two articles from the main list, then opens the favourites screen through settings.
 * It checks that the list order follows the order of favouriting, that a row opens its article,
 * and that each long press with a confirmation removes one row.
 */
package com.weldatix.activity;

import static com.weldatix.Device.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.weldatix.Device;
import com.weldatix.entity.Listitem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	@Test
	public void favouritesAreListedOpenedAndDeleted() throws Exception {
		Main_sd main = Device.home();
		ListView list = (ListView) main.findViewById(R.id.newsList);
		// Row 5 is favourited before row 2, which is why 第5篇 is expected at position 0.
		for (int row : new int[] { 5, 2 }) {
			list.performItemClick(null, row, 0);
			Robolectric.buildActivity(ArticleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get()
					.findViewById(R.id.favorite).performClick();
		}
		SettingActivity setting = SettingTest.settings(main);
		setting.findViewById(R.id.setting_collect).performClick();
		ShoucangActivity fav = Robolectric.buildActivity(ShoucangActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) fav.findViewById(R.id.shoucang);
		assertEquals("本刊关注第5篇", ((Listitem) lv.getItemAtPosition(0)).title);
		assertEquals(2, lv.getCount());

		// Position 1 holds 第2篇, and the started Intent carries it as the "item" extra.
		lv.performItemClick(null, 1, 0);
		Intent open = shadowOf(fav).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("本刊关注第2篇", ((Listitem) open.getSerializableExtra("item")).title);

		// The top row is deleted twice, so the count runs from 2 to 1 to 0. The deletion lands
		// after the positive button is pressed, so each expected count is awaited.
		for (int left = 1; left >= 0; left--) {
			assertTrue("the long press is consumed", lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("你确定要删除这条记录吗?", shadowOf(d).getMessage().toString());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			int expected = left;
			until(() -> lv.getCount() == expected);
		}
	}
}
