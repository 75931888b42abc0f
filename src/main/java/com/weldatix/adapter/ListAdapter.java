/*
 * Adapter for the article list: each row shows an item's title and description with a placeholder
 * image, then loads the real icon on a background thread. The view's tag ties a row to the icon
 * address so the main-thread handler can find the right ImageView when the download reports back.
 * The adapter keeps its own list, so callers change the rows through addDatas and deletedatas.
 */
package com.weldatix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldatix.activity.R;
import com.weldatix.entity.Listitem;
import com.weldatix.utils.AndroidNetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表适配器
 */
public class ListAdapter extends BaseAdapter {
	public List<Object> datas = new ArrayList<Object>();
	private Context context;
	private ListView lv;

	/**
	 * Runs on the thread that built the adapter; it expects a bundle holding the icon address
	 * under "imgurl" and the bitmap as the first element of the "value" list.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			// If the row was recycled for another item, its tag no longer matches, the lookup
			// gives null and the stale bitmap is dropped.
			ImageView iv = (ImageView) lv.findViewWithTag(b.getString("imgurl"));
			Bitmap bm = b.<Bitmap> getParcelableArrayList("value").get(0);
			if (iv != null && bm != null)
				iv.setImageBitmap(bm);
		};
	};

	/**
	 * The passed list is copied into the adapter's own list, so later changes to the caller's list
	 * are not seen.
	 */
	public ListAdapter(Context context, List<Object> datas, ListView lv) {
		this.context = context;
		this.lv = lv;
		this.datas.addAll(datas);
	}

	public void addDatas(List<Object> list) {
		datas.addAll(list);
		notifyDataSetChanged();
	}

	public void deletedatas() {
		datas.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem, null);
		// Every element must be a Listitem, or this cast throws.
		final Listitem item = (Listitem) datas.get(position);
		((TextView) convertView.findViewById(R.id.item_title)).setText(item.title);
		((TextView) convertView.findViewById(R.id.item_des)).setText(item.des);
		ImageView icon = (ImageView) convertView.findViewById(R.id.newsHead);
		// Reset to the placeholder first, so a recycled row doesn't show the previous item's icon
		// while the new one loads.
		icon.setImageResource(R.drawable.photo_bg2x);
		// The tag is what the handler looks up later; a null icon leaves the tag null and starts
		// no download.
		icon.setTag(item.icon);
		if (item.icon != null) {
			// A new thread is started on each getView call, including repeated binds of the same
			// row.
			new Thread() {
				public void run() {
					AndroidNetUtil.downloadFile(item.icon, h);
				};
			}.start();
		}
		return convertView;
	}
}
