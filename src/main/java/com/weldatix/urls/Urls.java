/*
 * Holds the app's service address constants and static references to open activities, so that any
 * screen can finish all of them at once, either directly through close or after the user confirms
 * a network-error dialog through error_close.
 */
package com.weldatix.urls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

//地址
public class Urls {
	/**
	 * Each activity must store itself here to be closed. Finished references are set to null, so a
	 * second close call does nothing.
	 */
	public static Activity content_ac,fa_ac,setting_ac,main_ac,init_ac,art_ac;//关闭Activity
	public final static String total = "http://members.example/api/api_new.php?action=new";
	public final static String list_url = "http://articles.example/api.php?action=list&mobile=iphone";
	public final static String article_url = "http://articles.example";
	public final static String main = "http://articles.example";
	public static String start = "";
	public final static String suggest_url = "http://articles.example/api.php?action=suggest";
	
	//V邦登录注册地址
	public static String login_url = "https://accounts.example/user/login.aspx";
	public static Object regist_url="https://accounts.example/user/register.aspx";
	public final static String update_url = "http://members.example/api/api_new.php?action=update";//版本检查
	public final static String exit_url = "http://members.example/api/api_member.php?action=exit";//退出登录
	public final static String binding_url="http://push.example";//绑定
	public final static int length=10;
	//关闭程序
	public static void close(Activity ac){
		if(content_ac!=null){
			content_ac.finish();
			content_ac=null;
    	}
    	if(setting_ac!=null){
    		setting_ac.finish();
    		setting_ac=null;
    	}
    	if(fa_ac!=null){
    		fa_ac.finish();
    		fa_ac=null;
    	}
    	if(main_ac!=null){
    		main_ac.finish();
    		main_ac=null;
    	}
    	if(init_ac!=null){
    		init_ac.finish();
    		init_ac=null;
    	}
    	if(art_ac!=null){
    		art_ac.finish();
    		art_ac=null;
    	}
	}
	/**
	 * ac is only the dialog's context. Activities are finished when the button is pressed, not
	 * when the dialog appears.
	 */
	public static void error_close(Activity ac){
		new AlertDialog.Builder(ac).setTitle("错误").setMessage(
		"网络连接错误").setPositiveButton("确定",
		new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog,
    			int which) {
    		// The order and null checks here are the same as in close, so both paths leave every
    		// reference null.
    		if(content_ac!=null){
				content_ac.finish();
				content_ac=null;
	    	}
	    	if(setting_ac!=null){
	    		setting_ac.finish();
	    		setting_ac=null;
	    	}
	    	if(fa_ac!=null){
	    		fa_ac.finish();
	    		fa_ac=null;
	    	}
	    	if(main_ac!=null){
	    		main_ac.finish();
	    		main_ac=null;
	    	}
	    	if(init_ac!=null){
	    		init_ac.finish();
	    		init_ac=null;
	    	}
	    	if(art_ac!=null){
	    		art_ac.finish();
	    		art_ac=null;
	    	}
	    	}
		  }).show();
	}

}
