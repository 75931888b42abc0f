/*
 * Static calls that post form parameters to the server URLs in Urls through AndroidNetUtil: client
 * registration, update check, and sharing to or unbinding from a microblog. Sharing and unbinding
 * send the uid stored under the "set_user" preference, so they depend on registration having
 * stored it first. The update check parses the XML reply, and sharing reports its result through a
 * Handler.
 */
package com.weldatix.dao;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.weldatix.entity.Version;
import com.weldatix.handler.VbHandler;
import com.weldatix.urls.Urls;
import com.weldatix.utils.AndroidNetUtil;
import com.weldatix.utils.FinalVarible;
import com.weldatix.utils.PerferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 与服务端的交互：注册、版本检查、微博分享
 */
public class ClientInfo {

	// 注册客户端，返回的uid由InfoHandler_VB存入set_user
	public static void sendClient_UserInfo(String pid, Context c) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pid", pid));
		param.add(new BasicNameValuePair("phone_model", Build.MODEL));
		AndroidNetUtil.sendInfo(Urls.total, param);
	}

	// 检查新版本，没有新版本时返回null
	public static Version check_update(String pid) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pid", pid));
		// Reads the installed versionName through Urls.content_ac, so that Context must be set
		// before this is called.
		param.add(new BasicNameValuePair("version", Urls.content_ac.getPackageManager()
				.getPackageInfo(Urls.content_ac.getPackageName(), 0).versionName));
		final Version v = new Version();
		// Each "version" element overwrites every field of v, so if more than one appears, the
		// last one wins.
		AndroidNetUtil.sendInfo(Urls.update_url, param, new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if ("version".equals(localName)) {
					v.available = attributes.getValue("available");
					v.update_url = attributes.getValue("update_url");
					v.force = attributes.getValue("force");
					v.alert = attributes.getValue("alert");
					v.code = attributes.getValue("code");
					v.latestversion = attributes.getValue("latestversion");
				}
			}
		});
		// If the reply has no "version" element, available stays null and the method returns null,
		// just as it does when available is "0".
		return "1".equals(v.available) ? v : null;
	}

	// 分享到微博，未绑定时服务端返回绑定页面地址
	public static void sendVbor(String pid, String aid, String title, String pic, String comment, String sname,
			Handler h) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pid", pid));
		param.add(new BasicNameValuePair("uid", PerferencesHelper.getStringData("set_user")));
		param.add(new BasicNameValuePair("aid", aid));
		param.add(new BasicNameValuePair("title", title));
		param.add(new BasicNameValuePair("pic", pic));
		param.add(new BasicNameValuePair("comment", comment));
		param.add(new BasicNameValuePair("sname", sname));
		// The reply is taken as a plain code string.
		String code = AndroidNetUtil.sendInfo(Urls.binding_url + "/api.php?action=share", param);
		// Code "1" sends vb_success and "2" sends vb_bind; any other reply, including null, sends
		// no message, so the caller hears nothing.
		if ("1".equals(code))
			h.sendEmptyMessage(FinalVarible.vb_success);
		else if ("2".equals(code))
			h.sendEmptyMessage(FinalVarible.vb_bind);
	}

	// 取消微博绑定，返回"code,msg"
	public static String sendVbor_cancle(String pid, String type) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pid", pid));
		param.add(new BasicNameValuePair("uid", PerferencesHelper.getStringData("set_user")));
		param.add(new BasicNameValuePair("sname", type));
		// The reply is parsed by VbHandler, and its datas field is returned as the result.
		return AndroidNetUtil.sendInfo(Urls.binding_url + "/api.php?action=unbind", param, new VbHandler()).datas;
	}
}
