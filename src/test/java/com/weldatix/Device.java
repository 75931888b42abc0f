package com.weldatix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weldatix.activity.InitActivity;
import com.weldatix.activity.Main_sd;
import com.weldatix.activity.R;
import com.weldatix.dao.DBHelper;
import com.weldatix.entity.Listitem;
import com.weldatix.handler.VbHandler;
import com.weldatix.utils.FinalVarible;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import server.MagazineServer;

/** Drives the app under Robolectric the way the phone does, against the stub server. */
public class Device {

	/** A new install: the stub server up, and no state left from an earlier test in this JVM. */
	public static void boot() throws Exception {
		MagazineServer.start();
		// DBHelper keeps a static instance that outlives a test in this JVM. Closing and clearing
		// it stops the next test from reusing the previous test's database helper.
		Field f = DBHelper.class.getDeclaredField("dbHelper");
		f.setAccessible(true);
		if (f.get(null) != null)
			((DBHelper) f.get(null)).close();
		f.set(null, null);
		// These statics are changed by the app while it runs. Setting them back gives every test
		// the same starting values.
		VbHandler.backurl = "";
		FinalVarible.timer = 20;
	}

	/** Idles the main looper until the condition gives a value other than null or false. */
	public static <T> T until(Callable<T> condition) throws Exception {
		// Twenty seconds is the limit for any single wait.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			// A Boolean false counts as "not yet", so a condition can return a value to hand back
			// or a plain true/false.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// The pause lets the network and image threads make progress between idles of the main
			// looper.
			Thread.sleep(20);
		}
	}

	/** A new install's main screen, opened by its Intent, once its first list is shown. */
	public static Main_sd home() throws Exception {
		boot();
		Main_sd main = Robolectric.buildActivity(Main_sd.class).setup().get();
		// More than one entry means the head picture and at least one row.
		until(() -> rows(main).size() > 1);
		return main;
	}

	/** Starts the splash as the launcher does and follows it to the main screen once its list is shown. */
	public static Main_sd launch() throws Exception {
		return launch(Robolectric.buildActivity(InitActivity.class).setup().get());
	}

	public static Main_sd launch(InitActivity init) throws Exception {
		Intent next = until(() -> shadowOf(init).getNextStartedActivity());
		Main_sd main = Robolectric.buildActivity(Main_sd.class, next).setup().get();
		until(() -> rows(main).size() > 0);
		return main;
	}

	/** The titles the screen's list shows: the head picture's first, then the rows. */
	public static List<String> rows(android.app.Activity screen) {
		List<String> shown = new ArrayList<String>();
		ListView lv = (ListView) screen.findViewById(R.id.newsList);
		ListAdapter a = lv.getAdapter();
		// A null adapter gives an empty list. Header entries have no Listitem, so they are read
		// from head_text. Footer entries are skipped.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof Listitem)
				shown.add(((Listitem) a.getItem(i)).title);
			else if (i < lv.getHeaderViewsCount())
				shown.add(((TextView) a.getView(i, null, lv).findViewById(R.id.head_text)).getText().toString());
		}
		return shown;
	}
}
