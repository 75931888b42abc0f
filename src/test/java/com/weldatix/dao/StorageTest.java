/*
 * Checks the list table and preferences directly, below the screens. Each test opens the database
 * and the preferences file for a fresh install, then inserts 45 rows whose type alternates between
 * "a" and "b". Paging, lookup, update, count and delete are then read back through SaxXml.
 */
package com.weldatix.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.weldatix.Device;
import com.weldatix.entity.Data;
import com.weldatix.entity.Listitem;
import com.weldatix.utils.PerferencesHelper;
import com.weldatix.xml.SaxXml;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	@Before
	public void open() throws Exception {
		Device.boot();
		DBHelper.getDBHelper(RuntimeEnvironment.getApplication());
		PerferencesHelper.getPerferences(RuntimeEnvironment.getApplication());
		// Even i go to "a" and odd i go to "b", so "a" gets 23 rows, 0 to 44, and "b" gets 22.
		for (int i = 0; i < 45; i++)
			DBHelper.getDBHelper().insert(item(i % 2 == 0 ? "a" : "b", i), "listitemarticle");
	}

	static Listitem item(String type, int i) {
		Listitem li = new Listitem();
		li.type = type;
		li.title = type + i;
		li.url = "/api.php?action=article&id=" + i + "&mobile=iphone";
		li.uindex = i;
		return li;
	}

	@Test
	public void pagesComeInInsertOrderFilteredByType() throws Exception {
		// The twenty rows on page 0 are a0 to a38. Index 19 has uindex 2 × 19 = 38.
		Data first = SaxXml.getData(null, "a", 0, 20);
		assertEquals(20, first.list.size());
		assertEquals("a0", ((Listitem) first.list.get(0)).title);
		assertEquals(Integer.valueOf(38), ((Listitem) first.list.get(19)).uindex);
		Data last = SaxXml.getData(null, "a", 1, 20);
		// Page 1 holds the remaining a40, a42 and a44. Page 2 and an unknown type both give null
		// rather than an empty list.
		assertEquals(3, last.list.size());
		assertEquals("a40", ((Listitem) last.list.get(0)).title);
		assertNull(SaxXml.getData(null, "a", 2, 20));
		assertNull(SaxXml.getData(null, "c", 0, 20));
		assertEquals(45, DBHelper.getDBHelper().select("listitemarticle", Listitem.class, null, 0, 100).size());
	}

	@Test
	public void aRowIsFoundUpdatedCountedAndDeleted() throws Exception {
		// A miss gives null. A new row reads fav 0 and a null c_id.
		assertNull(SaxXml.getObject("listitemarticle", "uindex=99", Listitem.class));
		Listitem found = (Listitem) SaxXml.getObject("listitemarticle", "uindex=3 and type='b'", Listitem.class);
		assertEquals("b3", found.title);
		assertEquals(Integer.valueOf(0), found.fav);
		assertNull(found.c_id);
		// The row is picked by its url, and the change is read back by uindex.
		SaxXml.updateac("listitemarticle", "fav", found.url, 1);
		assertEquals(Integer.valueOf(1), ((Listitem) SaxXml.getObject("listitemarticle", "uindex=3", Listitem.class)).fav);
		assertEquals(22, SaxXml.count("listitemarticle", "type='b'"));
		SaxXml.delete("listitemarticle", "type=?", new String[] { "b" });
		assertEquals(0, SaxXml.count("listitemarticle", "type='b'"));
		// Deleting the 22 "b" rows leaves 45 − 22 = 23, and a delete with no condition clears the
		// table.
		assertEquals(23, SaxXml.count("listitemarticle", null));
		SaxXml.delete("listitemarticle");
		assertEquals(0, SaxXml.count("listitemarticle", null));
	}

	@Test
	public void preferencesDefaultToEmptyZeroAndFalse() {
		// A fresh file gives "", 0 and false.
		assertEquals("", PerferencesHelper.getStringData("set_user"));
		assertEquals(0, PerferencesHelper.getIntData("set_text"));
		assertFalse(PerferencesHelper.getBooleanData("set_opt"));
		PerferencesHelper.setInfo("set_text", 3);
		assertEquals(3, PerferencesHelper.getPerferences().getInt("set_text", 0));
	}
}
