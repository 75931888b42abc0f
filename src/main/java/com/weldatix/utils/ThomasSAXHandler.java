/*
 * A SAX handler that turns reader XML into Listitem records, reading element attributes only and
 * never element text. A zmReader element's template_name chooses a mode, and that mode decides how
 * each later element is read. Matching elements become Listitem objects, which go into the shared
 * data object and are inserted into DBHelper tables whose names depend on list_type. The caller
 * must set list_type before parsing and read data afterwards.
 */
package com.weldatix.utils;

import com.weldatix.dao.DBHelper;
import com.weldatix.entity.Data;
import com.weldatix.entity.Listitem;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ThomasSAXHandler extends DefaultHandler {
	public Data data = new Data();
	public DBHelper db = DBHelper.getDBHelper();
	public Integer groupid = 0;
	/**
	 * Appended to table names: "5" gives "listitem5", and null gives "listitemnull".
	 */
	public String list_type;
	String filelist = "filelist";
	String reader_home = "reader_home";
	String reader_map = "map";
	String download = "download";
	public static final int FILELIST_TYPE = 1;
	public static final int READER_HOME_TYPE = 2;
	public static final int READER_MAP_TYPE = 3;
	public static final int DOWN_LOAD = 4;

	// 声明一个int类型的全局变量，用来表示当前节点类型
	private int current_type;

	// 当解析XML文档开始时，会调用这个方法。通常用来处理一些初始化工作
	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void setDocumentLocator(Locator locator) {

	}

	// localName是本地名字，qName是带有命名空间的完整名字
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// SAX fills localName only when the parser is namespace-aware.
		if ("zmReader".equals(localName)) {
			String type = attributes.getValue("template_name");
			System.out.println(type);
			// An unknown template_name leaves current_type as it was, so the earlier mode carries
			// on.
			if (filelist.equals(type))
				this.current_type = FILELIST_TYPE;
			else if (reader_home.equals(type))
				this.current_type = READER_HOME_TYPE;
			else if (reader_map.equals(type))
				this.current_type = READER_MAP_TYPE;
			else if (download.equals(type)) {
				current_type = DOWN_LOAD;
			}
		} else {
			// The mode lasts across elements until the next zmReader element.
			switch (this.current_type) {
			case FILELIST_TYPE:
				if ("item".equals(localName)) {
					Listitem li = new Listitem();
					li.des = attributes.getValue("abstract");
					li.icon = attributes.getValue("icon");
					li.shareurl = attributes.getValue("shareurl");
					li.title = attributes.getValue("title");
					li.url = attributes.getValue("url");
					li.type = list_type;
					try {
						// The item is added before the insert, so it stays in data.list even if
						// the insert fails.
						data.list.add(li);
						this.db.insert(li, "listitem" + list_type);
					} catch (Exception e) {

						e.printStackTrace();
					}
				} else if ("head_picture".equals(localName)) {
					Listitem li = new Listitem();
					li.des = attributes.getValue("abstract");
					li.icon = attributes.getValue("src");
					li.shareurl = attributes.getValue("shareurl");
					li.title = attributes.getValue("title");
					li.url = attributes.getValue("url");
					li.type = list_type;
					try {
						// Each head_picture replaces data.obj, so the last one wins, and it goes
						// to the fixed table "listitemhead".
						data.obj = li;
						db.insert(li, "listitemhead");
					} catch (Exception e) {

						e.printStackTrace();
					}
				}

				break;
			case READER_HOME_TYPE:
				// A lastupdate element also reaches the else-if branch below, so it both saves the
				// preference and sets data.date.
				if ("lastupdate".equals(localName)) {
					PerferencesHelper.setInfo("home_update",
							attributes.getValue("datetime"));

				}
				if ("home_article".equals(localName)) {
					 
					Listitem hri = new Listitem();
					hri.des = attributes.getValue("des");
					// The fileid attribute is kept in the url field.
					hri.url = attributes.getValue("fileid");
					hri.icon = attributes.getValue("picname");
					hri.title = attributes.getValue("title");
					System.out.println(groupid);
					hri.type = list_type;
					try {
						// Here the insert runs first, so a failed row never reaches data.list.
						db.insert(hri, "listitemzy");
						data.list.add(hri);
					} catch (Exception e) {
						e.printStackTrace();
						// This exception leaves startElement and ends the whole parse, while the
						// other branches only print the error and go on.
						throw new NullPointerException();
					}

				} else if ("lastupdate".equals(localName)) {
					data.date = attributes.getValue("datetime");
					// The value 2 matches READER_HOME_TYPE.
					data.type = 2;
				} else if ("shadow".equals(localName)) {
					Listitem hri = new Listitem();
					hri.des = attributes.getValue("description");
					hri.url = attributes.getValue("url");
					hri.icon = attributes.getValue("src");
					hri.title = attributes.getValue("subject");

					try {
						// Shadow items get no type or shareurl.
						System.out.println(list_type);
						db.insert(hri, "listitem" + list_type);
						data.list.add(hri);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if ("item".equals(localName)) {
					Listitem li = new Listitem();
					li.des = attributes.getValue("abstract");
					li.icon = attributes.getValue("icon");
					li.shareurl = attributes.getValue("shareurl");
					li.title = attributes.getValue("title");
					li.url = attributes.getValue("url");
					li.type = list_type;
					try {
						db.insert(li, "listitem" + list_type);
						data.list.add(li);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;

			// Map documents are recognized, but their elements are ignored.
			case READER_MAP_TYPE:
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Element text is dropped, and all data comes from attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		}

	// 当读到一个结束标签的时候，会触发这个方法
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {

	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {

	}

	@Override
	public void skippedEntity(String name) throws SAXException {

	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {
	}

}
