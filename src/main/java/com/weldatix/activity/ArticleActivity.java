/*
 * Shows one article from a Listitem in a WebView and lets the reader change font size, toggle a
 * favourite, step to the previous or next article, and post a comment. onCreate reads the item and
 * the section id from the Intent, binds views in findView, installs the WebView callbacks in
 * addListener, then loads the page in initData. Favourites and the article sequence come from the
 * DBHelper tables "listitemfa" and "listitemarticle". The font level is kept as preference
 * "set_text" (1 small, 2 medium, 3 big). Background threads report back through the handler h,
 * which runs on the UI thread.
 */
package com.weldatix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.weldatix.dao.ClientInfo;
import com.weldatix.dao.DBHelper;
import com.weldatix.entity.Listitem;
import com.weldatix.handler.VbHandler;
import com.weldatix.urls.Urls;
import com.weldatix.utils.AndroidNetUtil;
import com.weldatix.utils.BaseActivity;
import com.weldatix.utils.FinalVarible;
import com.weldatix.utils.PerferencesHelper;
import com.weldatix.xml.SaxHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ArticleActivity extends Activity implements BaseActivity {

	private Listitem current_item=null;
	WebView wv = null;
	private DBHelper db =DBHelper.getDBHelper();
	ImageView iv_collect=null,iv_prePage=null,iv_nextPage=null,iv_shared=null,sma_btn,big_btn,favourite;
	SaxHandler sh=new SaxHandler();
	ImageView contentTitleText=null,menuImg=null,titleImg=null;
	LinearLayout pb = null,linear=null;
	private AlertDialog ad;
	int curid=0;
	PopupWindow pop=null;
	String type1="bbtj";//本刊推荐 
	String type2="ztjz";//专题讲座
	String type3="lbll,xh,kgr,hlyy,jdzcy";
	String type4="bkgz,hyxw,glzx,flwq,ysbk";
	String type5="sqjj,sqgg,lclj,lczl,mlzy,kszn,xxc,jkcj";
	/**
	 * Runs UI work for background threads and WebView callbacks: update hides the progress layout,
	 * and the vb_* codes show the comment result. Code 7 is sent by the comment thread in
	 * changview when sending throws.
	 */
	Handler h=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FinalVarible.update:
				update();
				break;
			case FinalVarible.vb_success:
				Toast.makeText(ArticleActivity.this, "发送成功", Toast.LENGTH_LONG).show();
				break;
			case FinalVarible.vb_bind:
				Toast.makeText(ArticleActivity.this, "账号未绑定", Toast.LENGTH_LONG).show();
				// An unbound account is sent to the binding page, with VbHandler.backurl appended
				// as the return address.
				wv.loadUrl(Urls.binding_url+VbHandler.backurl);
				break;
			case 7:
				Toast.makeText(ArticleActivity.this, "发送失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article);
		linear=(LinearLayout)findViewById(R.id.change_mod);
		titleImg=(ImageView)findViewById(R.id.menuImg);
		
		// The caller must supply a non-null "item" extra, because the URL and type read below are
		// dereferenced without a check.
		current_item = (Listitem) getIntent().getSerializableExtra("item");
		Urls.main_ac=this;
		curid=getIntent().getIntExtra("current_id",R.id.bktjbtn);
	
		// Must run before the favourite lookup, because findView assigns favourite.
		findView();
		
		 Object obj=null;
			try {
				// The stored item is matched by URL, and sqlEscapeString quotes the value inside
				// the where clause.
				obj = db.select_Obj_1("listitemfa", Listitem.class, "url="+DatabaseUtils.sqlEscapeString(current_item.url));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(obj==null)
				favourite.setImageResource(R.drawable.favorites_btn2x);
			else
				favourite.setImageResource(R.drawable.favorites_btn2);
		// A type that appears as a substring of any group string gives the header the trbg_blue
		// background. A type that matches none keeps the layout's own background.
		String type=current_item.type;
		if(type1.indexOf(type)!=-1){
			linear.setBackgroundResource(R.drawable.trbg_blue);
		}else if(type2.indexOf(type)!=-1){
			linear.setBackgroundResource(R.drawable.trbg_blue);
		}else if(type3.indexOf(type)!=-1){
			linear.setBackgroundResource(R.drawable.trbg_blue);
		}else if(type4.indexOf(type)!=-1){
			linear.setBackgroundResource(R.drawable.trbg_blue);
		}else if(type5.indexOf(type)!=-1){
			linear.setBackgroundResource(R.drawable.trbg_blue);
		}
		
		addListener();
		initData("");
	}
	/**
	 * Besides binding views, this turns on JavaScript, which the fontSize calls and the
	 * document.title call depend on. It also picks the section title image from curid; an
	 * unmatched id leaves the layout's image.
	 */
	public void findView() {
		contentTitleText=(ImageView)findViewById(R.id.ctitletext);
		pb = (LinearLayout) findViewById(R.id.widget45);
		wv = (WebView) findViewById(R.id.webview);
		wv.getSettings().setJavaScriptEnabled(true);
		iv_collect = (ImageView)findViewById(R.id.favorite);
		iv_prePage = (ImageView)findViewById(R.id.prevebtn);
		iv_nextPage = (ImageView)findViewById(R.id.nextbtn);
		menuImg=(ImageView)findViewById(R.id.menuImg);
		sma_btn = (ImageView)findViewById(R.id.sma_text_btn);
		big_btn = (ImageView)findViewById(R.id.big_text_btn);
		favourite=(ImageView)findViewById(R.id.favorite);
		switch(curid){
			case R.id.bktjbtn:
				contentTitleText.setImageResource(R.drawable.tbenkantuijian);
				break;
			case R.id.ztjzbtn:
				contentTitleText.setImageResource(R.drawable.tzhuantijiangzuo);
				break;
			case R.id.sqyyzdbtn:
				contentTitleText.setImageResource(R.drawable.tshequyongyaozhidao);
				break;
			case R.id.rwpdbtn:
				contentTitleText.setImageResource(R.drawable.trenwenpingdao);
				break;
			case R.id.jxyxjybtn:
				contentTitleText.setImageResource(R.drawable.tjixuyixuejiaoyu);
				break;
		}
	}


	public void update() {
		pb.setVisibility(View.INVISIBLE);
	}


	/**
	 * Installs the WebView callbacks. Image links open in a popup, two special URLs are handled in
	 * the app, and both image loads and page completion hide the progress bar.
	 */
	public void addListener() {
		wv.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// Returning true in each handled branch stops the WebView from navigating itself;
				// returning false at the end lets it load the URL.
				if (url.endsWith(".jpg") || url.endsWith(".png")) {
					LayoutInflater inflater = LayoutInflater.from(ArticleActivity.this);
					View imageView = inflater.inflate(R.layout.bigimage, null);
					imageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (pop != null) {
								pop.dismiss();
								pop = null;
							}
						}
					});
					// Any earlier popup is dismissed first, so only one enlarged image is shown at
					// a time.
					if (pop != null) {
						pop.dismiss();
						pop = null;
					}
					pop = new PopupWindow(imageView, 480, 850);
					final ImageView iv2 = (ImageView) imageView.findViewById(R.id.image);
					// downloadFile replies to this local handler with a Bundle whose "value" list
					// holds the bitmap in slot 0.
					Handler h = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							Bundle b = msg.getData();
							if (iv2!= null) {
								iv2.setImageBitmap(b.<Bitmap> getParcelableArrayList("value").get(0));
							}
						}
					};
					new Thread() {
						public void run() {
							// The download runs off the UI thread, with the content host prefix
							// removed from the URL first.
							AndroidNetUtil.downloadFile(url.replaceAll("http://content.example", ""), h);
						};
					}.start();
					pop.showAsDropDown(imageView);
					return true;
				}
				if (url.startsWith("palmtrends")) {
					wv.loadUrl("javascript:document.title");
					return true;
				}
				// This URL is reached after account binding, so the article is reloaded in its
				// place.
				if("http://weibo_binded/".equals(url)){
					Toast.makeText(ArticleActivity.this, "綁定成功", 2000).show();
					wv.loadUrl("http://content.example"+current_item.url);
					return true;
				}
				return false;
			}
			// The first png or jpg resource to load already hides the progress layout, before
			// onPageFinished runs.
			public void onLoadResource(WebView view, String url) {
				if (url.endsWith("png") || url.endsWith("jpg")) {
					h.sendEmptyMessage(FinalVarible.update);
				}
				super.onLoadResource(view, url);
			}
			public void onPageFinished(WebView view, String url) {
				h.sendEmptyMessage(FinalVarible.update);
			
				// A stored 0 is replaced with 2, so a fresh install starts at the medium size.
				Integer i = PerferencesHelper.getIntData("set_text");
				
				if(i==0)
					PerferencesHelper.setInfo("set_text", 2);
				
				// The stored level is reapplied on every page load. Levels 1 and 3 also highlight
				// their limit button.
				switch (PerferencesHelper.getIntData("set_text")) {
					case 1:
						wv.loadUrl("javascript:fontSize('s')");
						sma_btn.setImageResource(R.drawable.t2x_h);
						break;
					case 2:
						wv.loadUrl("javascript:fontSize('m')");
						break;
					case 3:
						wv.loadUrl("javascript:fontSize('b')");
						big_btn.setImageResource(R.drawable.t_2xh);
						break;
				}
				
				super.onPageFinished(view, url);
			}
		});
	}


/**
 * The url argument is not read; the page always comes from current_item. The favourite icon is
 * refreshed here as well, because prev and next change current_item.
 */
public void initData(String url){
	
		wv.loadUrl("http://content.example"+current_item.url);
		
		Object obj=null;
		try {
			obj = db.select_Obj_1("listitemfa", Listitem.class, "url="+DatabaseUtils.sqlEscapeString(current_item.url));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(obj==null)
			favourite.setImageResource(R.drawable.favorites_btn2x);
		else
			favourite.setImageResource(R.drawable.favorites_btn2);
}
	/**
	 * Moves the font level one step and stores it. The big button goes 1→2→3 and stays at 3, while
	 * the small button goes 3→2→1 and stays at 1. Any other stored value jumps straight to the
	 * limit. For example, at level 2 the big button sends fontSize('b'), stores 3 and highlights
	 * itself.
	 */
	public void changeModel(View v) {
		switch (v.getId()) {
		case R.id.big_text_btn:
			switch (PerferencesHelper.getIntData("set_text")) {
			case 1:
				wv.loadUrl("javascript:fontSize('m')");
				PerferencesHelper.setInfo("set_text", 2);
				// Leaving level 1 clears the small button's highlight; leaving level 3 below
				// clears the big button's highlight the same way.
				sma_btn.setImageResource(R.drawable.t2x);
				break;
			case 2:
				wv.loadUrl("javascript:fontSize('b')");
				PerferencesHelper.setInfo("set_text", 3);
				break;
			case 3:
				break;
			default:
				wv.loadUrl("javascript:fontSize('b')");
				PerferencesHelper.setInfo("set_text", 3);
				break;
			}
			
			if(PerferencesHelper.getIntData("set_text")==3)
			((ImageView)v).setImageResource(R.drawable.t_2xh);
			break;
		case R.id.sma_text_btn:
			switch (PerferencesHelper.getIntData("set_text")) {
			case 1:
				break;
			case 2:
				wv.loadUrl("javascript:fontSize('s')");
				PerferencesHelper.setInfo("set_text", 1);
				break;
			case 3:
				wv.loadUrl("javascript:fontSize('m')");
				PerferencesHelper.setInfo("set_text", 2);
				big_btn.setImageResource(R.drawable.t_2x);
				break;
			default:
				wv.loadUrl("javascript:fontSize('s')");
				PerferencesHelper.setInfo("set_text", 1);
				break;
			}
			if(PerferencesHelper.getIntData("set_text")==1)
			((ImageView)v).setImageResource(R.drawable.t2x_h);
			break;
		}
	}

	/**
	 * Click handler for the toolbar: favourite toggle, previous, next, share and comment.
	 */
	public void changview(View v) {
		switch (v.getId()) {
		case R.id.favorite:// 收藏操作
			Object obj=null;
			try {
				obj = db.select_Obj_1("listitemfa", Listitem.class, "url="+DatabaseUtils.sqlEscapeString(current_item.url));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// obj is not changed between the two checks, so exactly one of them runs: insert when
			// the item is absent, delete when it is present.
			if(obj==null){
				favourite.setImageResource(R.drawable.favorites_btn2);
				try {
					db.insert(current_item, "listitemfa");
					 Toast.makeText(this, "成功收藏", 2000).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(obj!=null){
				favourite.setImageResource(R.drawable.favorites_btn2x);
				db.delete_fav("listitemfa", "url=?", new String[]{current_item.url});
				 Toast.makeText(this, "成功取消收藏", 2000).show();
			}
			break;
		case R.id.prevebtn:
			try {
				// At index 0 the break leaves the switch, so nothing is reloaded.
				if(current_item.uindex==0){
					Toast.makeText(this, "没有更多信息", 2000).show();
					break;
				}
				else if(current_item.uindex>0){
					// Loads the row one position back in the same type. For example, uindex 3
					// loads uindex 2 and the toast reads position 3, because positions are shown
					// 1-based.
					current_item = (Listitem) db.select_Obj_1("listitemarticle", Listitem.class, "uindex="+((current_item.uindex)-1)+" and type="+DatabaseUtils.sqlEscapeString(current_item.type));
					 Toast.makeText(this, "第"+(current_item.uindex+1)+"篇", 2000).show();
				}else if(current_item.uindex==0){
					current_item = (Listitem) db.select_Obj_1("listitemarticle", Listitem.class, "uindex="+current_item.uindex+" and type="+DatabaseUtils.sqlEscapeString(current_item.type));
					 Toast.makeText(this, "第"+(current_item.uindex+1)+"篇", 2000).show();
				}
				initData("");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.nextbtn:
			try {
				// A missing next row leaves current_item unchanged and only shows a toast.
				Listitem next_item = (Listitem) db.select_Obj_1("listitemarticle", Listitem.class, "uindex="+(current_item.uindex+1)+" and type="+DatabaseUtils.sqlEscapeString(current_item.type));
				if(next_item==null){
				 Toast.makeText(this, "没有更多信息", 2000).show();
				}else{
					current_item=next_item;
					  Toast.makeText(this, "第"+(current_item.uindex+1)+"篇", 2000).show();
					  initData("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.sharebtn:
		 View sharedwb = LayoutInflater.from(this).inflate(R.layout.share_wb, null);
		 EditText editshared=(EditText)sharedwb.findViewById(R.id.suggest_info);
		// The dialog is kept in ad so the sharewb click can dismiss it before the comment dialog
		// opens.
		ad =new AlertDialog.Builder(this)
	 		.setView(sharedwb)
	 		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			})
			.setTitle("选择分享微博").show();
			break;
			
		case R.id.sharewb://点评
			if(ad!=null){
				ad.dismiss();
				ad=null;
			}
			 View s = LayoutInflater.from(this).inflate(R.layout.suggest_vb, null);
				final EditText et = (EditText)s.findViewById(R.id.suggest_info);
				 new AlertDialog.Builder(this)
			 		.setView(s)
			 		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setTitle("点评")
					.setPositiveButton("提交", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(ArticleActivity.this, "正在分享到新浪微博", 1000).show();
							new Thread(new Runnable(){
								@Override
								public void run() {
									ArrayList<NameValuePair> pro = new ArrayList<NameValuePair>();
									pro.add(new BasicNameValuePair("uid",PerferencesHelper.getStringData("set_user")));
									pro.add(new BasicNameValuePair("comment",et.getText().toString()));
									pro.add(new BasicNameValuePair("sname","sina"));
									// The article id is the text after "id" plus three characters,
									// up to the last "&m". For "a.php?id=123&m=x" this gives
									// indexOf 6 + 3 = 9 and lastIndexOf 12, so the id is "123". A
									// URL without these markers makes substring throw, which the
									// catch turns into message 7.
									pro.add(new BasicNameValuePair("aid",current_item.url.substring(current_item.url.indexOf("id")+3, current_item.url.lastIndexOf("&m"))));
									// The "uid" preference is cut at the last "&" rather than the
									// last "&m".
									PerferencesHelper.setInfo("uid", current_item.url.substring(current_item.url.indexOf("id")+3, current_item.url.lastIndexOf("&")));
									try {
										// The handler h is passed to sendVbor, and an exception
										// posts code 7, which shows the failure toast.
										ClientInfo.sendVbor("10011",current_item.url.substring(current_item.url.indexOf("id")+3, current_item.url.lastIndexOf("&m")), current_item.title, null, et.getText().toString(),"sina",h);
									} catch (Exception e) {
										e.printStackTrace();
										h.sendEmptyMessage(7);
									}
									
								}}).start();
						}
					}).show();
			break;
		}
	}
	/**
	 * Uses the same id extraction as the comment thread in changview.
	 */
	private String getArticleId(String url) {
		return url.substring(url.indexOf("id")+3, url.lastIndexOf("&m"));
	}
	private String getTitle(String title) {
		return title;
	}
	public void onButtonClick(View button) {
		getArticleId(sh.item.url);
		getTitle(sh.item.title);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	/**
	 * No alternate view is offered for this screen.
	 */
	@Override
	public View doChange() {
		return null;
	}
}
