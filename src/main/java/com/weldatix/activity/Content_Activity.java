/*
 * Loads paged article lists for the main screen into its ListView and opens ArticleActivity for
 * the tapped entry. initData fetches a page of 20 on a background thread and stores it in data,
 * then signals the owner's handler with FinalVarible.update or FinalVarible.error. update() binds
 * data to the list, using the header for the lead item and the footer when more pages may follow.
 * The local handler h adjusts the footer and places downloaded bitmaps into views tagged with
 * their image URL.
 */
package com.weldatix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldatix.adapter.ListAdapter;
import com.weldatix.entity.Data;
import com.weldatix.entity.Listitem;
import com.weldatix.utils.AndroidNetUtil;
import com.weldatix.utils.BaseActivity;
import com.weldatix.utils.FinalVarible;
import com.weldatix.xml.SaxXml;

import java.util.ArrayList;
import java.util.List;

public class Content_Activity implements BaseActivity{
	public int flag=R.drawable.shuaxin;
	ListView lv=null;
	
	View list_head=null;
	
	ImageView head_image=null;
	
	TextView head_view=null;
	
	View pic_view=null;
	
	View footer=null;
	
	WebView webView=null;
	
	Data data=null;
	
	public String oldtype=null;
	
	public int page=0;
	
	View footererror=null;
	boolean flags=true;
	/**
	 * Message 2 removes the footer. addfoot removes the footer and adds it again so it appears
	 * only once. Any other code is a bitmap reply, matched to the ImageView whose tag equals the
	 * Bundle's "imgurl"; a null bitmap gets a placeholder.
	 */
	Handler h=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if(lv!=null&&footer!=null)
				lv.removeFooterView(footer);
				break;
			case FinalVarible.addfoot:
				if(lv!=null&&footer!=null){
					lv.removeFooterView(footer);
					lv.addFooterView(footer);
				}
				break;
			case 9:
				initdata_pic();
				break;
			default:
				 Bundle b = msg.getData();
				 if(lv!=null){
				ImageView iv = (ImageView) lv.findViewWithTag(b.getString("imgurl"));
				if(iv !=null){
					if(b.<Bitmap>getParcelableArrayList("value").get(0)!=null)
					iv.setImageBitmap(b.<Bitmap>getParcelableArrayList("value").get(0));
					else{
						iv.setImageResource(R.drawable.photo_bg2x);
					}
				}
				 }
				break;
			}
		};
	};
	
	/**
	 * 列表数据
	 */
	ListAdapter la=null;
	
	List<Listitem> li=new ArrayList<Listitem>();
	
	/**
	 * ac provides the inflater context, curent_id and startActivity. handler receives the load
	 * result codes, and main_view holds the list.
	 */
	public Content_Activity(Main_sd ac, Handler handler,View main_view) {
		super();
		this.ac = ac;
		this.handler = handler;
		this.main_view=main_view;
	}
	
	private Main_sd ac =null;
	
	private View main_view=null;
	
	private Handler handler=null;
	
	
	public void findView() {
		lv=(ListView)main_view.findViewById(R.id.newsList);
		list_head=LayoutInflater.from(ac).inflate(R.layout.headlist, null);
		head_image=(ImageView) list_head.findViewById(R.id.head_image);
		head_view=(TextView) list_head.findViewById(R.id.head_text);
		
		
		footer=LayoutInflater.from(ac).inflate(R.layout.footer, null);
		footererror=LayoutInflater.from(ac).inflate(R.layout.footer, null);
	
		// The header takes list position 0, so the click handler below treats that position
		// separately.
		lv.addHeaderView(list_head);
		lv.addFooterView(footer);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
					if(position==0){
						// The header's Listitem is read from the tag that update() sets to
						// data.obj. The "current_id" and "item" extras match the ones
						// ArticleActivity reads.
						Listitem li=(Listitem)v.getTag();
						Intent intent=new Intent();
						intent.setClass(ac, ArticleActivity.class);
						intent.putExtra("current_id",ac.curent_id);
						intent.putExtra("item", li);
						ac.startActivity(intent);
					}else{
					Listitem li=(Listitem)av.getItemAtPosition(position);
					Intent intent=new Intent();
					intent.setClass(ac, ArticleActivity.class);
					intent.putExtra("current_id",ac.curent_id);
					intent.putExtra("item", li);
					ac.startActivity(intent);
					}
			}
			
		});
	}

	
	/**
	 * The adapter is created on the first call. Later calls append rows for page > 0 and replace
	 * all rows for page 0. A batch under 20 rows removes the footer; a full batch shows it. For
	 * example, 12 rows send message 2. An empty adapter shows the error footer with a no-data
	 * message.
	 */
	public void update() {
		flags=true;
		if(data!=null){
			if(data.obj!=null){
				list_head.setTag(data.obj);
				Listitem head=(Listitem)data.obj;
				head_view.setText(head.title);
			
			}
			if(la==null){
				la=new ListAdapter(ac, data.list, lv);
				lv.setAdapter(la);
				if(data.list.size()<20){
						h.sendEmptyMessage(2);
					}else
						h.sendEmptyMessage(FinalVarible.addfoot);

			}else{
				
				if(page!=0){
					la.addDatas(data.list);
					if(data.list.size()<20){
						h.sendEmptyMessage(2);
					}else
						h.sendEmptyMessage(FinalVarible.addfoot);
				}else{
					la.deletedatas();
					la.addDatas(data.list);
					if(data.list.size()<20){
						h.sendEmptyMessage(2);
					}else
						h.sendEmptyMessage(FinalVarible.addfoot);
				}
			}
			if(la!=null&&la.datas.size()>0){
				lv.removeFooterView(footererror);
			}else{
				lv.removeFooterView(footererror);
				((Button)footererror.findViewById(R.id.info)).setText("没有相关数据");
				lv.addFooterView(footererror);
			}
			}
	}

	
	
	public void addListener() {
		
	}

	
	/**
	 * A null type asks for the next page of the current type. A new type restarts at page 0, and
	 * the same type keeps the current page.
	 */
	public void initData(String type) {
		if(type==null)
			page++;
		else{
			if(!type.equals(oldtype))
				page=0;
			oldtype=type;
		}
			new Thread(){
				public void run() {
						try {
							data=SaxXml.getXmlListData("http://content.example/api.php?action=list&mobile=iphone",oldtype, page,20);
							if(data!=null){
								final Listitem head=(Listitem)data.obj;
								if(head!=null){
									// Tagging the header image with its URL lets h's default
									// branch find it when downloadFile replies.
									head_image.setTag(head.src);
									new Thread(){
										public void run() {
											AndroidNetUtil.downloadFile(head.src,h);
										};
									}.start();
								}
							// page is advanced here only when more than 20 rows come back.
							if(data.list.size()>20)
								page++;
							}
							handler.sendEmptyMessage(FinalVarible.update);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(FinalVarible.error);
					}
				};
			}.start();
	}



	@Override
	public View doChange() {
		
		return pic_view;
	}

	/**
	 * Requires data to be non-null. Adds a single placeholder item when li is still empty.
	 */
	public void initdata_pic(){
		if(data.list!=null&&li.size()==0){
		Listitem item=new Listitem();
		item.title="没有可以显示的图片信息";
		li.add(item);
		}
	}
	
}
