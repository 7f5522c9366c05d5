/*
 * Shows the stored detail of one speed-test record. init reads the record time and test type from
 * the starting intent, loads that record from the history database through HistoryDB.queryDetial,
 * and hands the resulting JSON to a HistoryDetailAdapter that fills the list. The loaded JSON
 * stays in mJsonObject so that the location button can later read the end-point Baidu coordinates
 * and address from its "general" object and open TestAddressMap with them.
 */
package cn.cytenix.netrecord.jk.speedtest;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.speedtest.TestAddressMap;

import org.json.JSONObject;

public class HistoryDetail extends BaseActivity implements View.OnClickListener
{
	/**
	 * Static, so it holds the most recently loaded record across instances; init replaces it each
	 * time the activity is created.
	 */
	public static JSONObject		mJsonObject	= new JSONObject();

	private static int	ybType		= 1;


	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView();
		init();
		addListener();
	}


	public void setContentView()
	{
		setContentView(R.layout.history_detail_jk);
	}


	public void init()
	{
		boolean isShowLocationBtn = getIntent().getBooleanExtra("isShowLocationBtn", false);
		int type = getIntent().getIntExtra("type", 1);
		// The location button keeps its place in the layout but stays hidden unless the caller
		// sets isShowLocationBtn to true.
		findViewById(R.id.ib_location).setVisibility(isShowLocationBtn ? View.VISIBLE : View.INVISIBLE);
		String timeStr = getIntent().getStringExtra("time");
		ListView listView = (ListView) findViewById(R.id.history_detail_list);
		listView.setFocusable(false);
		SQLiteHelperOfHistoryRecord sqlHelper = new SQLiteHelperOfHistoryRecord(this);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		mJsonObject = HistoryDB.queryDetial(db, timeStr, type);
		db.close();
		listView.setAdapter(new HistoryDetailAdapter(this, mJsonObject, ybType, type));
	}


	public void addListener()
	{
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.ib_location).setOnClickListener(this);
	}


	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.ib_back)
		{
			back();
		}
		else if (id == R.id.ib_location)
		{
			try
			{
				// 获取经纬度并打开地图
				int lng = mJsonObject.optJSONObject("general").optInt("longitude_baidu_end");
				int lat = mJsonObject.optJSONObject("general").optInt("latitude_baidu_end");
				String addressStr = mJsonObject.optJSONObject("general").optString("baidu_address_end");
				// Coordinates are stored as integers; a value of -1 or 0 in either one marks the
				// point as unusable, so only a toast is shown and no map opens.
				if (lng == -1 || lat == -1 || lng == 0 || lat == 0)
				{
					Toast.makeText(getApplicationContext(), "该测试地点经纬度无效！", Toast.LENGTH_SHORT).show();
					return;
				}

				Intent intent = new Intent(getApplicationContext(), TestAddressMap.class);
				intent.putExtra("lng", lng);
				intent.putExtra("lat", lat);
				intent.putExtra("address", addressStr);
				startActivity(intent);
				overridePendingTransition(R.anim.view_push_left_in, R.anim.view_push_left_out);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
