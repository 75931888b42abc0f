/*
 * Turns a parsed feed document into list entries through SAX callbacks. The root zmReader
 * element's template_name attribute picks a mode, and each later element is read under that mode.
 * In file-list mode, every item element becomes a Listitem that is added to data.list and stored
 * in the article table under a running uindex. A head_picture element replaces the stored header
 * for the current list_type and becomes data.obj. Callers set list_type and uindex before parsing.
 */
package com.weldatix.xml;

import com.weldatix.dao.DBHelper;
import com.weldatix.entity.Data;
import com.weldatix.entity.Listitem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxHandler extends DefaultHandler {

	public SaxHandler() {
		super();
	}

	/**
	 * Index given to each stored article. It is seeded by the caller and advanced only after an
	 * insert succeeds, so a failed insert leaves the same index for the next item.
	 */
	public long uindex;
	public static final int FILELIST_TYPE = 1;
	public static final int READER_HOME_TYPE = 2;
	/**
	 * Stays zero until a root element with a recognised template_name arrives, and zero reaches
	 * the default branch, so earlier elements are ignored.
	 */
	private int current_type;

	public Data data = new Data();

	public static String title;
	public static String des;
	public static String headUrlParams;

	public Listitem item = new Listitem();
	public DBHelper db = DBHelper.getDBHelper();
	public String template_name = "";
	String filelist = "filelist";
	String reader_home = "reader_home";
	public String list_type;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

	}

	/**
	 * Passes its arguments to startElement as if the parser had reported that element, so the list
	 * and database effects happen, then returns the static title.
	 */
	public String getTitle(String urlParams, String Title, String des,
			Attributes attributes) throws SAXException {

		startElement(urlParams, Title, des, attributes);

		return this.title;

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		System.out.println(localName);
		// Matching uses localName, which the SAX parser fills in only when namespace processing is
		// on.
		if ("zmReader".equals(localName)) {
			String type = attributes.getValue("template_name");
			System.out.println(type);
			// A missing or unknown template_name leaves current_type as it was.
			if (filelist.equals(type))
				this.current_type = FILELIST_TYPE;
			else if (reader_home.equals(type))
				this.current_type = READER_HOME_TYPE;
		} else {
			switch (this.current_type) {
			case FILELIST_TYPE:
				if ("item".equals(localName)) {
					Listitem li = new Listitem();
					li.des = attributes.getValue("abstract");
					li.icon = attributes.getValue("icon");
					li.title = attributes.getValue("title");
					li.url = attributes.getValue("url");
					li.u_date = attributes.getValue("update");
					li.src = attributes.getValue("largeicon");
					li.type = list_type;
					// The long counter is narrowed to int here.
					li.uindex = (int) uindex;
					// item always points at the most recently built entry, whether article or
					// header.
					item = li;
					data.list.add(li);
					try {
						db.insert(li, "listitemarticle");
						uindex++;

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if ("head_picture".equals(localName)) {
					Listitem li = new Listitem();
					li.des = attributes.getValue("abstract");
					li.icon = attributes.getValue("icon");
					li.shareurl = attributes.getValue("shareurl");

					li.title = attributes.getValue("title");
					li.url = attributes.getValue("url");
					// Static, so every handler instance shares the last head-picture URL parsed.
					headUrlParams = attributes.getValue("url");
					li.u_date = attributes.getValue("update");
					li.src = attributes.getValue("src");
					li.type = list_type;
					data.obj = li;
					item = li;

					try {
						// Earlier header rows for this type are deleted before the new one is
						// stored, so a repeated parse replaces the header instead of adding
						// another.
						String[] args = { list_type };
						db.delete_fav("listitemhead", "type=?", args);
						db.insert(li, "listitemhead");

					} catch (Exception e) {

					}

				}

				break;
			case READER_HOME_TYPE:
				if ("head_picture".equals(localName)) {

				}
				break;

			default:
				break;
			}

		}
		super.startElement(uri, localName, qName, attributes);
	}

	public String getDes(String Urlparams, String title, String des,
			Attributes attributes) throws SAXException {
		startElement(Urlparams, title, des, attributes);
		return this.des;

	}

	/**
	 * Runs startElement on the arguments, then returns the list_type the caller assigned.
	 */
	public String getType(String Urlparams, String Title, String des,
			Attributes attributes) throws SAXException {
		startElement(Urlparams, Title, des, attributes);
		return this.list_type;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		super.endElement(uri, localName, qName);
	}

}
