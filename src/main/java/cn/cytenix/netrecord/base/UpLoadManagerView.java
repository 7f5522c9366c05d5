/*
 * Shows the list of records waiting for upload, read from a local SQLite table, and offers a
 * button that starts the upload service if it is not already running. The list is rebuilt by
 * checkdata once in onCreate and again each time the success broadcast arrives while the screen is
 * started, so finished uploads drop out of the view.
 */
package cn.cytenix.netrecord.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.Tools;
import cn.cytenix.util.UploadDB;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UpLoadManagerView extends BaseActivity {
	/* View元素的申明 */
	private ListView lv;
	private Button back;
	private Button upload;
	/**
	 * The adapter is built over this same list object, so checkdata clears and refills it in place
	 * instead of replacing it.
	 */
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter mAdapter;
	/* 数据库 */
	private SQLiteHelperOfUploadData sqlhelper;
	private DataReceiver dataReceiver;

	/* Activity生命周期函数 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadview);
		sqlhelper = new SQLiteHelperOfUploadData(this);
		back = (Button) findViewById(R.id.back);
		lv = (ListView) findViewById(R.id.listview);
		upload = (Button) findViewById(R.id.upload);
		upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checking first avoids a second start request and lets the toast tell the user
				// which case applied.
				boolean isServiceRunning = Tools.isServiceRunning(getApplicationContext(), CheckforuploadService.class.getName());
				if (!isServiceRunning) {
					Intent i = new Intent(getApplicationContext(), CheckforuploadService.class);
					startService(i);
					IToast.show(getApplicationContext(), "上传服务启动!", 16.0F);
				} else {
					IToast.show(getApplicationContext(), "上传服务已启动!", 16.0F);
				}
			}
		});
		mAdapter = new SimpleAdapter(this, mList, R.layout.listformat_upload, new String[] { "funcname", "time", "img" }, new int[] {
				R.id.tv_funcname, R.id.tv_time, R.id.img });
		lv.setAdapter(mAdapter);
		// Must follow setAdapter, because checkdata calls notifyDataSetChanged on mAdapter.
		checkdata();
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.view_push_up_in, R.anim.view_push_up_out);
			}
		});

	}

	@Override
	protected void onStart() {
		// 注册广播
		dataReceiver = new DataReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.cytenix.netrecord.uploaddatasuccess");
		// Registered in onStart and removed in onStop, so refreshes only happen while the screen
		// is started, and each register has a matching unregister.
		registerReceiver(dataReceiver, intentFilter);
		super.onStart();
	}

	@Override
	protected void onStop() {

		// 注销接收器
		unregisterReceiver(dataReceiver);
		super.onStop();
	}

	/* 数据的处理 */
	private void checkdata() {
		SQLiteDatabase db = sqlhelper.getReadableDatabase();
		Cursor c = UploadDB.query(db);
		if (c != null) {
			mList.clear();
			int i = 0;
			// With no network the counter starts at 1, so no row gets the active image; connected
			// with three rows, the images are active, wait, wait.
			boolean isconnect = Tools.isConnect(this);
			// 无网络时首项也显示为等待
			if (!isconnect)
				i++;
			while (c.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// If either column read fails, time becomes "--" and funcname may be missing from
				// the row.
				try {
					map.put("funcname", c.getString(1));
					map.put("time", DateTimeUtil.getFormatDateTime(new Date(c.getLong(0))));

				} catch (Exception e) {
					map.put("time", "--");
				}
				map.put("img", (i == 0) ? R.drawable.upload_gif3 : R.drawable.upload_wait);
				mList.add(map);
				i++;
			}
			mAdapter.notifyDataSetChanged();
		}
		if (c != null)
			c.close();
		// The database is closed after each refresh and reopened on the next call.
		db.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.view_push_up_in, R.anim.view_push_up_out);
			// Returning true consumes the key, so the default back handling and its animation do
			// not run as well.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* broadcast 的定义 */
	private class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkdata();
		}
	}
}
