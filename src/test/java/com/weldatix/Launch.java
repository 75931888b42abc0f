package com.weldatix;

import com.weldatix.activity.Main_sd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: `mvn test -Dtest=Launch` opens the app as the launcher does and prints its main screen. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Device.boot();
		// launch does not call boot itself, so boot has to run first.
		Main_sd main = Device.launch();
		java.util.List<String> rows = Device.rows(main);
		// Index 0 is the head picture's title. launch waited for at least one entry, so it exists.
		System.out.println("中国社区医师 - 本刊推荐\n头图: " + rows.get(0));
		for (String row : rows.subList(1, rows.size()))
			System.out.println("  " + row);
	}
}
