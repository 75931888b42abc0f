/*
 * Checks the article screen reached from the main list: the URL its WebView loads, the channel
 * banner, the stored text size, favourites, previous and next, the picture popup and weibo
 * sharing. Each test starts from a fresh install's main screen, and read turns a list position
 * into a started ArticleActivity. The page is read back as the shadow WebView's last loaded URL,
 * and images as the resource their drawable came from.
 */
package com.weldatix.activity;

import static com.weldatix.Device.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.weldatix.Device;
import com.weldatix.utils.PerferencesHelper;
import com.weldatix.xml.SaxXml;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.MagazineServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
	Main_sd main;

	@Before
	public void open() throws Exception {
		main = Device.home();
	}

	/**
	 * Builds the activity from the Intent the click started. Position 0 is the head picture, so
	 * position n opens article id n of the shown type.
	 */
	ArticleActivity read(Main_sd from, int row) {
		((ListView) from.findViewById(R.id.newsList)).performItemClick(null, row, 0);
		return Robolectric.buildActivity(ArticleActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	static String page(ArticleActivity a) {
		return shadowOf(a.wv).getLastLoadedUrl();
	}

	/**
	 * Gives the drawable's source resource id, so an ImageView can be compared with R.drawable
	 * constants.
	 */
	static int image(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theArticleLoadsWithItsChannelTitleAndTheStoredTextSize() throws Exception {
		ArticleActivity a = read(main, 1);
		assertEquals("http://content.example/api.php?action=article&id=1&mobile=iphone", page(a));
		assertEquals(R.drawable.tbenkantuijian, image(a.contentTitleText));
		// The stored size is applied only when the page finishes, so that callback is fired by
		// hand. The last URL then becomes the fontSize script, and a stored 2 maps to 'm'.
		shadowOf(a.wv).getWebViewClient().onPageFinished(a.wv, page(a));
		assertEquals("javascript:fontSize('m')", page(a));
		assertEquals(2, PerferencesHelper.getIntData("set_text"));
	}

	@Test
	public void favouriteTogglesAndIsKeptWhenTheArticleIsOpenedAgain() throws Exception {
		ArticleActivity a = read(main, 3);
		a.findViewById(R.id.favorite).performClick();
		assertEquals("成功收藏", ShadowToast.getTextOfLatestToast());
		a.finish();
		ArticleActivity again = read(main, 3);
		assertEquals(R.drawable.favorites_btn2, image(again.favourite));
		// Only the article favourited here is listed. Once it is removed, getData_fav gives null
		// rather than an empty list.
		assertEquals(1, SaxXml.getData_fav().list.size());
		again.findViewById(R.id.favorite).performClick();
		assertEquals("成功取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.favorites_btn2x, image(again.favourite));
		assertEquals(null, SaxXml.getData_fav());
	}

	@Test
	public void previousAndNextStayInTheTypeAndStopAtItsEnds() throws Exception {
		// Article 1 is the first of its type, so previous is refused with a toast and the page
		// stays. Next loads id 2 and toasts its ordinal.
		ArticleActivity a = read(main, 1);
		a.findViewById(R.id.prevebtn).performClick();
		assertEquals("没有更多信息", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.nextbtn).performClick();
		assertEquals("第2篇", ShadowToast.getTextOfLatestToast());
		assertEquals("http://content.example/api.php?action=article&id=2&mobile=iphone", page(a));
		a.findViewById(R.id.prevebtn).performClick();
		assertEquals("http://content.example/api.php?action=article&id=1&mobile=iphone", page(a));
		// Row 20 is the last of the twenty loaded rows, so next is refused there.
		ArticleActivity last = read(main, 20);
		last.findViewById(R.id.nextbtn).performClick();
		assertEquals("没有更多信息", ShadowToast.getTextOfLatestToast());
		assertEquals("http://content.example/api.php?action=article&id=20&mobile=iphone", page(last));
	}

	@Test
	public void textSizeStepsBetweenSmallAndBig() throws Exception {
		ArticleActivity a = read(main, 1);
		PerferencesHelper.setInfo("set_text", 2);
		// Each step is button id, stored size and script letter. From 2, big gives 3 and stays at
		// 3; small gives 2, then 1, and stays at 1.
		String[] steps = { "big_text_btn:3:b", "big_text_btn:3:b", "sma_text_btn:2:m", "sma_text_btn:1:s", "sma_text_btn:1:s" };
		for (String step : steps) {
			String[] s = step.split(":");
			a.findViewById(a.getResources().getIdentifier(s[0], "id", a.getPackageName())).performClick();
			assertEquals(Integer.parseInt(s[1]), PerferencesHelper.getIntData("set_text"));
			assertEquals("javascript:fontSize('" + s[2] + "')", page(a));
		}
		assertEquals(R.drawable.t2x_h, image(a.sma_btn));
	}

	@Test
	public void aPictureLinkOpensTheBigImage() throws Exception {
		ArticleActivity a = read(main, 1);
		// Ordinary links are left to the WebView, while a picture link is taken over and opens the
		// popup.
		assertFalse(shadowOf(a.wv).getWebViewClient().shouldOverrideUrlLoading(a.wv, "http://content.example/other.html"));
		assertTrue(shadowOf(a.wv).getWebViewClient().shouldOverrideUrlLoading(a.wv, "http://content.example/images/big_1.jpg"));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ImageView big = (ImageView) pop.getContentView().findViewById(R.id.image);
		// The picture arrives in the background, so the looper is idled until the view holds a
		// bitmap.
		until(() -> big.getDrawable() instanceof BitmapDrawable);
		pop.getContentView().performClick();
		assertFalse(pop.isShowing());
	}

	@Test
	public void shareAsksToBindFirstThenSends() throws Exception {
		// Goes through the splash so that set_user holds the registered id, which the bind URL
		// carries.
		Main_sd home = Device.launch();
		ArticleActivity a = read(home, 4);
		share(a, "好文章");
		until(() -> "账号未绑定".equals(ShadowToast.getTextOfLatestToast()));
		String uid = PerferencesHelper.getStringData("set_user");
		String bind = page(a);
		assertEquals("http://push.example/api.php?action=bind&uid=" + uid + "&sname=sina", bind);
		// The stub answers the bind URL with a redirect. Its Location is read without following it
		// and handed to the WebViewClient, which then reloads the article.
		HttpURLConnection browser = (HttpURLConnection) new URL(bind).openConnection();
		browser.setInstanceFollowRedirects(false);
		String location = browser.getHeaderField("Location");
		shadowOf(a.wv).getWebViewClient().shouldOverrideUrlLoading(a.wv, location);
		assertEquals("http://content.example/api.php?action=article&id=4&mobile=iphone", page(a));
		share(a, "推荐给大家");
		until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("推荐给大家", MagazineServer.shares.get(MagazineServer.shares.size() - 1).get("comment"));
		assertEquals("4", MagazineServer.shares.get(MagazineServer.shares.size() - 1).get("aid"));
	}

	/**
	 * Share opens a chooser. Its weibo entry opens a second dialog whose text field holds the
	 * comment, and the positive button sends it.
	 */
	static void share(ArticleActivity a, String comment) {
		a.findViewById(R.id.sharebtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sharewb).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.suggest_info)).setText(comment);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
