/*
 * Serves list pages from the local database and falls back to the network. getXmlListData reads
 * stored articles and the header for one list_type page. If the page is empty, it counts the
 * stored articles to seed SaxHandler's index and parses the remote feed; the handler stores
 * entries as it reads them, so the next call for that page finds them locally. The other methods
 * wrap the DBHelper singleton for favourites, counts, deletes and updates, and typeClause builds
 * the type filter used by the page reads.
 */
package com.weldatix.xml;

import android.database.DatabaseUtils;
import android.os.Build;

import com.weldatix.dao.DBHelper;
import com.weldatix.entity.Data;
import com.weldatix.entity.Listitem;
import com.weldatix.utils.AndroidNetUtil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;

public class SaxXml {
	public static Data getXmlListData(String url, String list_type, int index,
			int num) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		System.out.println(list_type);
		Listitem head = (Listitem) db.select_Obj_1("listitemhead",
				Listitem.class, typeClause(list_type));
		ArrayList al = db.select("listitemarticle", Listitem.class,
				typeClause(list_type), index, num);
		Data data = null;
		// A non-empty page is built from the database with type 1 and the stored header.
		if (al.size() != 0) {
			data = new Data();
			data.list = al;
			data.type = 1;
			data.obj = head;
			System.out.println("====");
		} else {
			// Seeds uindex with the count of stored articles so new items continue the numbering;
			// 40 stored rows make the first parsed item index 40.
			long i = count("listitemarticle", typeClause(list_type));
			SaxHandler handler = new SaxHandler();
			handler.list_type = list_type;
			handler.uindex = i;

			SAXParserFactory sf = SAXParserFactory.newInstance();
			sf.setNamespaceAware(true);
			SAXParser sp = sf.newSAXParser();
			// Appends paging with offset index*20 and a fixed length of 20; index 2 gives
			// "&ds=40&dl=20&sa=" followed by list_type.
			System.out.println(url + "&ds=" + index * 20 + "&dl=" + 20 + "&sa="
					+ list_type);
			// An InputSource built from a string is a system ID, so the parser fetches the URL
			// itself.
			sp.parse(new InputSource(url + "&ds=" + index * 20 + "&dl=" + 20
					+ "&sa=" + list_type), handler);
			// On the network path, the handler's data holds the parsed items and the last head
			// picture.
			data = handler.data;
		}
		return data;
	}

	/**
	 * Database-only variant: it returns null when the page has no stored articles and never
	 * fetches.
	 */
	public static Data getData(String url, String list_type, int index,
			int num) throws Exception {
		Data data;
		DBHelper db = DBHelper.getDBHelper();
		Listitem head = (Listitem) db.select_Obj_1("listitemhead",
				Listitem.class, typeClause(list_type));
		ArrayList al = db.select("listitemarticle", Listitem.class,
				typeClause(list_type), index, num);
		if (al.size() != 0) {
			data = new Data();
			data.list = al;
			data.type = 1;
			data.obj = head;
		} else {
			data = null;
		}

		return data;
	}

	public static Data getData_fav() throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		// Reads favourites, passing 0 and 1000 in the index and num positions the paged reads use.
		ArrayList al = db.select("listitemfa", Listitem.class, null, 0, 1000);
		Data data = null;
		if (al.size() != 0) {
			data = new Data();
			data.list = al;
			data.type = 1;
		}
		return data;
	}

	public static long count(String table, String where) {
		DBHelper db = DBHelper.getDBHelper();
		return db.counts(table, where);
	}

	public static void delete(String table) {
		DBHelper db = DBHelper.getDBHelper();
		db.delete(table);
	}

	/**
	 * Always writes to the favourites table; a failure is printed and swallowed, so callers can't
	 * detect it.
	 */
	public static void insert(Object obj) {
		DBHelper db = DBHelper.getDBHelper();
		try {
			db.insert(obj, "listitemfa");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void updateac(String tablename, String str_way,
			String values, int action) {
		DBHelper db = DBHelper.getDBHelper();
		db.updateac(tablename, str_way, values, action);
	}

	/**
	 * The phone model is the only form field sent.
	 */
	public static void sendUserInfo(String url) throws Exception {
		System.out.println(url);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("phone_model", Build.MODEL));
		AndroidNetUtil.sendInfo(url, nvps);
	}

	public static void delete(String table, String where, String[] str) {
		DBHelper db = DBHelper.getDBHelper();
		db.delete_fav(table, where, str);

	}

	/**
	 * sqlEscapeString wraps the value in single quotes and doubles embedded quotes, so news
	 * becomes type='news'; String.valueOf turns null into the text null.
	 */
	private static String typeClause(String list_type) {
		return "type=" + DatabaseUtils.sqlEscapeString(String.valueOf(list_type));
	}

	/**
	 * Returns null if the lookup throws.
	 */
	public static Object getObject(String table, String where, Class cl) {
		DBHelper db = DBHelper.getDBHelper();
		Object obj = null;
		try {
			obj = db.select_Obj_1(table, cl, where);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
}
