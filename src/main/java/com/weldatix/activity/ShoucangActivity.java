/*
 * Shows the saved favourites read by SaxXml.getData_fav in a list. Tapping an item opens
 * ArticleActivity with that item, and a long press asks before deleting it. After a deletion the
 * adapter is emptied and initData reloads the list. The adapter is built on the first load and
 * refilled on later loads, so the list always reflects the stored favourites.
 */
package com.weldatix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.weldatix.adapter.ListAdapter;
import com.weldatix.dao.DBHelper;
import com.weldatix.entity.Data;
import com.weldatix.entity.Listitem;
import com.weldatix.urls.Urls;
import com.weldatix.utils.BaseActivity;
import com.weldatix.xml.SaxXml;

public class ShoucangActivity extends Activity implements BaseActivity {
	Data data = null;

	ListView lv = null;
	ImageView collectImg = null;
	ListAdapter la = null;
	private DBHelper db = DBHelper.getDBHelper();

	Main_sd main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoucang);

		Urls.fa_ac = this;
		findView();
		initData("");
	}

	@Override
	public void findView() {

		collectImg = (ImageView) findViewById(R.id.menuImg);

		lv = (ListView) findViewById(R.id.shoucang);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Listitem li = (Listitem) parent.getItemAtPosition(position);
				Intent i = new Intent();
				i.setClass(ShoucangActivity.this, ArticleActivity.class);
				// The Listitem travels as an extra, which requires Listitem to be Serializable or
				// Parcelable.
				i.putExtra("item", li);
				startActivity(i);
			}

		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Listitem li = (Listitem) parent.getItemAtPosition(position);

				new AlertDialog.Builder(ShoucangActivity.this).setTitle(
						"收藏删除").setMessage("你确定要删除这条记录吗?").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// Every row in "listitemfa" with this url is removed. Then the
								// adapter is cleared so that the reload does not append onto the
								// old rows.
								db.delete_fav("listitemfa", "url=?",
										new String[] { li.url });
								la.deletedatas();
								initData("");

							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
				// Returning true consumes the long press, so the item's normal tap does not also
				// fire.
				return true;
			}

		});
	}

	@Override
	public void update() {

	}

	@Override
	public void addListener() {

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void initData(String type) {
		// On an exception the error is printed and the list stays as it was. After a deletion,
		// that means the list stays empty.
		try {
			data = SaxXml.getData_fav();
			if (la == null) {
				la = new ListAdapter(this, data.list, lv);
				lv.setAdapter(la);
			} else {
				la.addDatas(data.list);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View doChange() {
		return null;
	}

}
