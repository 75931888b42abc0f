/*
 * Main screen with five tabs, each marked by one of five cloud highlight images that slides from
 * the old tab to the new one. Content loading goes through the BaseActivity interface to a
 * Content_Activity built on the filelist layout. initData shows the progress area and delegates
 * with a type string; a FinalVarible.update message on handler then calls update, which delegates
 * again and hides the progress area. Two tabs also show a horizontal sub-menu whose items pass
 * their tag as the type. At start, a worker thread checks for a new version and posts its dialog
 * through h.
 */
package com.weldatix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weldatix.adapter.MenuAdapter;
import com.weldatix.dao.ClientInfo;
import com.weldatix.dao.DBHelper;
import com.weldatix.entity.Data;
import com.weldatix.entity.Listitem;
import com.weldatix.entity.Version;
import com.weldatix.urls.Urls;
import com.weldatix.utils.BaseActivity;
import com.weldatix.utils.FinalVarible;
import com.weldatix.utils.PerferencesHelper;
import com.weldatix.xml.SaxXml;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements BaseActivity itself but forwards each interface method to ba, which is the
 * Content_Activity created in findView.
 */
public class Main_sd extends Activity implements BaseActivity {
	RelativeLayout content = null;// 内容区
	LinearLayout pb = null;// 进度区
	View oldview = null;// 云moban
	RelativeLayout list_view_bktj = null;
	RelativeLayout list_view_ztjz = null;
	RelativeLayout list_view_sqyyzd = null;
	RelativeLayout list_view_rwpd = null;
	RelativeLayout list_view_jxyxjy = null;
	RelativeLayout list_view_rwxs = null;
	ListView lv = null;
	View change_mod = null;
	View menu_items = null;
	// 图片浏览界面
	View pic_view = null;
	// 菜单条
	HorizontalScrollView hmenus = null;
	Data data = null;
	// 菜单适配器
	MenuAdapter ma = null;
	// 基类
	BaseActivity ba = null;
	// 内容页面类
	Content_Activity ca = null;
	final int SUM = 5;
	ImageView title_text = null;
	ImageView[] iv = null;
	ImageView[] cloud = null;
	ImageView title_img = null;
	ImageView title_simg = null;
	int mPreClickID = 0;
	/**
	 * Starts on the first tab, matching oldview being cloud0; changetype reads it to decide
	 * whether a sub-menu item gets highlighted.
	 */
	int curent_id = R.id.bktjbtn;
	int mCurClickID = 0;
	int number = 0;
	String url = "";
	LinearLayout linearLayout = null;
	Vibrator vibrator;
	private Activity ac;

	public void initView() {
		iv = new ImageView[SUM];
		cloud = new ImageView[SUM];
		// The highlight that startSlip animates away from; each slide replaces it with the target
		// cloud.
		oldview = this.findViewById(R.id.cloud0);
		cloud[0] = (ImageView) this.findViewById(R.id.cloud0);
		cloud[1] = (ImageView) this.findViewById(R.id.cloud1);
		cloud[2] = (ImageView) this.findViewById(R.id.cloud2);
		cloud[3] = (ImageView) this.findViewById(R.id.cloud3);
		cloud[4] = (ImageView) this.findViewById(R.id.cloud4);

		check_update();
	}

	private void check_update() {
		new Thread() {
			public void run() {
				try {
					// Runs off the UI thread, so the dialogs are built inside h.post, because
					// views may only be touched on the main thread; a null Version shows no
					// dialog.
					final Version v = ClientInfo.check_update(FinalVarible.pid);
					if (v != null) {
						h.post(new Runnable() {
							@Override
							public void run() {
								// force "0" gives an optional dialog with a cancel button; any
								// other value offers only the upgrade button, which opens
								// update_url through an ACTION_VIEW intent and then closes the
								// app.
								if ("0".equals(v.force)) {
									new AlertDialog.Builder(Main_sd.this).setMessage("有新版本了\n" + v.alert)
											.setNegativeButton("取消", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {

												}
											}).setPositiveButton("升级版本", new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													Uri uri = Uri.parse(v.update_url);
													Intent it = new Intent(Intent.ACTION_VIEW, uri);
													startActivity(it);
												}
											}).show();
								} else {
									new AlertDialog.Builder(Main_sd.this).setMessage("有新版本了\n" + v.alert)
											.setNegativeButton("升级版本", new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													Uri uri = Uri.parse(v.update_url);
													Intent it = new Intent(Intent.ACTION_VIEW, uri);
													startActivity(it);
													Urls.close(Main_sd.this);
												}
											}).show();
								}

							}
						});

					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * @param v
	 */
	private void updataCurView(View v) {
		oldview.setVisibility(View.INVISIBLE);
		v.setVisibility(View.VISIBLE);
		oldview = v;
	}

	/**
	 * @param v
	 */
	private void startSlip(final View v) {
		// Moves the old highlight sideways by the distance between the two left edges; for
		// example, going from left 0 to left 120 slides it 120 pixels over 400 ms.
		Animation slipAnimation = new TranslateAnimation(0, v.getLeft() - oldview.getLeft(), 0, 0);
		number = v.getLeft();
		slipAnimation.setDuration(400);
		// With no fill, the old view snaps back when the animation ends; the listener then hides
		// it and shows the target, so the highlight appears to have moved.
		slipAnimation.setFillAfter(false);
		slipAnimation.setFillBefore(false);
		slipAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				updataCurView(v);
			}
		});
		oldview.startAnimation(slipAnimation);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Urls.content_ac = this;
		DBHelper.getDBHelper(this);
		PerferencesHelper.getPerferences(this);
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		// findView must run before initData, which needs pb and ba; the first tab loads the bkgz
		// type.
		findView();
		initView();
		initData("bkgz");
	}

	private void initLayout(int resouce) {

		// The sub-menu strip is inflated and attached to list_view_bktj once and then reused; each
		// call swaps only the HorizontalScrollView's child. Tabs without a sub-menu remove it and
		// null the field, so the next call inflates it again.
		if (menu_items == null) {
			menu_items = LayoutInflater.from(this).inflate(R.layout.pic_view_test, null);
			hmenus = (HorizontalScrollView) menu_items.findViewById(R.id.menu_items);
			list_view_bktj.addView(menu_items);

		}
		title_simg = (ImageView) menu_items.findViewById(R.id.menu_bgs);
		switch (resouce) {
		case R.layout.menus_jxyxjy:
			title_simg.setImageResource(R.drawable.menu_bg_blue1);
			break;
		case R.layout.menus_sqyyzd:
			title_simg.setImageResource(R.drawable.menu_bg_blue1);
			break;
		}

		hmenus.removeAllViews();
		hmenus.addView(LayoutInflater.from(this).inflate(resouce, null));

	}

	View oldimage = null;

	public void changetype(View v) {
		// Only one sub-menu item keeps a background: the previous one is cleared, and the new one
		// is highlighted only while one of the three listed tabs is current.
		if (oldimage != null) {
			oldimage.setBackgroundDrawable(null);
		}
		switch (curent_id) {
		case R.id.sqyyzdbtn:
			v.setBackgroundResource(R.drawable.menu_bg_blue);
			break;
		case R.id.rwpdbtn:
			v.setBackgroundResource(R.drawable.menu_bg_blue);
			break;
		case R.id.jxyxjybtn:
			v.setBackgroundResource(R.drawable.menu_bg_blue);
			break;
		}

		oldimage = v;
		// The item's tag is the type string handed to the content loader.
		String type = (String) v.getTag();
		initData(type);

	}

	private void addInfo() {
		if (list_view_bktj == null) {
			list_view_bktj = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.filelist, null);
			ca = new Content_Activity(this, handler, list_view_bktj);
			ca.findView();
			content.addView(list_view_bktj);
		}
	}

	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 9 adds the placeholder entry. Any other message must carry an "imgurl" string
			// and a "value" list whose first element is a Bitmap; that Bitmap is set on the
			// ImageView in lv tagged with that URL, if one is found.
			if (msg.what == 9) {
				initdata_pic();
			} else {
				Bundle bundle = msg.getData();
				if (lv != null) {
					View v = lv.findViewWithTag(bundle.getString("imgurl"));
					if (v != null) {
						((ImageView) v).setImageBitmap((Bitmap) bundle.getParcelableArrayList("value").get(0));
					}
				}
			}
		}
	};

	public void changview(View v) {
		vibrator.vibrate(FinalVarible.timer);
		// The button's tag is a cloud index, so it must parse to 0 through 4 (SUM is 5), or this
		// line throws.
		View cur = cloud[Integer.parseInt(v.getTag().toString())];
		startSlip(cur);
		int id = v.getId();
		// Each tab sets curent_id and the title images, then loads its own type; only the two tabs
		// that call initLayout keep the sub-menu, and the others detach it first.
		switch (id) {
		case R.id.bktjbtn:
			curent_id = R.id.bktjbtn;
			title_img.setImageResource(R.drawable.title_bg);
			title_text.setImageResource(R.drawable.tbenkantuijian);
			if (menu_items != null) {
				list_view_bktj.removeView(menu_items);
				menu_items = null;
			}
			addInfo();
			initData("bkgz");

			break;
		case R.id.ztjzbtn:
			curent_id = R.id.ztjzbtn;
			title_img.setImageResource(R.drawable.title_bg);
			title_text.setImageResource(R.drawable.tzhuantijiangzuo);
			if (menu_items != null) {
				list_view_bktj.removeView(menu_items);
				menu_items = null;
			}
			addInfo();
			initData("yzkx");
			break;
		case R.id.sqyyzdbtn:
			curent_id = R.id.sqyyzdbtn;
			title_img.setImageResource(R.drawable.title_bg);
			title_text.setImageResource(R.drawable.tshequyongyaozhidao);
			addInfo();
			initLayout(R.layout.menus_jxyxjy);
			initData("jbjnts");
			break;
		case R.id.rwpdbtn:
			curent_id = R.id.rwpdbtn;
			title_img.setImageResource(R.drawable.title_bg);
			title_text.setImageResource(R.drawable.trenwenpingdao);
			if (menu_items != null) {
				list_view_bktj.removeView(menu_items);
				menu_items = null;
			}
			addInfo();
			initData("ysbk");

			break;
		case R.id.jxyxjybtn:
			curent_id = R.id.jxyxjybtn;
			title_img.setImageResource(R.drawable.title_bg);
			title_text.setImageResource(R.drawable.tjixuyixuejiaoyu);
			if (menu_items != null) {
				list_view_bktj.removeView(menu_items);
				menu_items = null;
			}
			addInfo();
			initLayout(R.layout.menus_sqyyzd);
			initData("yasf");
			break;
		}
	}

	public void addData(View v) {
		initData(null);
	}

	/*
	 * (non-Javadoc)初始化控件
	 * 
	 * @see com.weldatix.utils.BaseActivity#findView()
	 */
	@Override
	public void findView() {
		title_img = (ImageView) this.findViewById(R.id.titleimg);
		title_text = (ImageView) this.findViewById(R.id.titletext);
		pb = (LinearLayout) findViewById(R.id.widget43);
		content = (RelativeLayout) findViewById(R.id.content);

		// The list container is created before content is cleared and refilled, and ba is set
		// before ba.findView, since every BaseActivity call here goes through ba.
		list_view_bktj = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.filelist, null);
		ca = new Content_Activity(this, handler, list_view_bktj);
		ba = ca;
		change_mod = this.findViewById(R.id.change_mod);
		content.removeAllViews();
		content.addView(list_view_bktj);
		ba.findView();
	}

	List<Listitem> li = new ArrayList<Listitem>();

	/**
	 * 初始化图片咨询
	 */
	public void initdata_pic() {
		if (data.list != null) {
			// The placeholder "no images" entry is added only while the list is empty, so repeated
			// 9 messages add it at most once.
			if (li.size() == 0) {
				Listitem li_list = new Listitem();
				li_list.title = "没有可以显示的图片信息";
				li.add(li_list);
			}
		}
	}

	public void reflash(View v) {
		// Drops the cached rows of the current type from the listitemarticle table and resets
		// paging to 0, so the reload starts from the first page.
		SaxXml.delete("listitemarticle", "type=?", new String[] { ca.oldtype });
		ca.page = 0;
		initData(ca.oldtype);
	}

	/**
	 * Handed to Content_Activity in findView; update ends the progress display started by
	 * initData, and error shows a network-error toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FinalVarible.update:
				update();
				break;
			case FinalVarible.error:
				Toast.makeText(Main_sd.this, "网络连接错误", 2000).show();
				break;
			}
		}
	};

	/*
	 * (non-Javadoc)更新数据
	 * 
	 * @see com.weldatix.utils.BaseActivity#update()
	 */
	@Override
	public void update() {
		ba.update();
		// Hides the progress area that initData made visible; the two calls work as a pair.
		pb.setVisibility(View.INVISIBLE);
	}

	/*
	 * (non-Javadoc)监听
	 * 
	 * @see com.weldatix.utils.BaseActivity#addListener()
	 */
	@Override
	public void addListener() {
		ba.addListener();
	}

	/*
	 * (non-Javadoc)详细信息
	 * 
	 * @see com.weldatix.utils.BaseActivity#initData(java.lang.String)
	 */
	@Override
	public void initData(String type) {
		pb.setVisibility(View.VISIBLE);
		ba.initData(type);
	}

	/*
	 * (non-Javadoc)转换到和图片相关的内容
	 * 
	 * @see com.weldatix.utils.BaseActivity#doChange()
	 */
	@Override
	public View doChange() {
		return pic_view;
	}

	/**
	 * 变换模式
	 * 
	 * @param v
	 */
	public void changeModel(View v) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(this, SettingActivity.class));
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true and replaced by a confirmation dialog whose confirm
		// button closes the app through Urls.close; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			vibrator.vibrate(FinalVarible.timer);
			new AlertDialog.Builder(this).setTitle("退出").setMessage("您确定要退出中国社区医师?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Urls.close(Main_sd.this);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void donothing(View v) {

	}
}
