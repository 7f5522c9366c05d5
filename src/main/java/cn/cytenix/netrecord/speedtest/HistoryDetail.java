/*
 * Shows the details of one stored speed-test record. onCreate reads the record's time and type
 * from the launching intent and loads the matching JSON through HistoryDB into the static
 * mJsonObject. It then hands that object to HistoryDetailAdapter to fill the list. The location
 * button is visible only when the intent asks for it; it opens TestAddressMap with the end
 * coordinates and address taken from the record's "general" object. Back finishes the screen with
 * a right-slide transition.
 */
package cn.cytenix.netrecord.speedtest;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;

import org.json.JSONObject;

/**
 * 测速记录详细界面
 */
public class HistoryDetail extends BaseActivity 
{
	/**
	 * Static, so every instance shares it; the click listener reads it at click time and gets
	 * whatever onCreate last loaded.
	 */
	public static JSONObject mJsonObject = new JSONObject();
	/**
	 * Passed to the adapter, which hands ybType == 1 to Tools.FormatUnit when formatting speeds.
	 */
	private static int ybType = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.history_detail);

		Button locationBtn = (Button) findViewById(R.id.location_btn);
		boolean isShowLocationBtn = getIntent().getBooleanExtra("isShowLocationBtn", false);
		// Defaults to 1 and selects both the database query and the adapter's layout branch.
		int type = getIntent().getIntExtra("type", 1);
		// INVISIBLE rather than GONE, so the button still takes its space in the layout.
		locationBtn.setVisibility(isShowLocationBtn ? View.VISIBLE : View.INVISIBLE);
		
		locationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					int lng = mJsonObject.optJSONObject("general").optInt("longitude_baidu_end");
					int lat = mJsonObject.optJSONObject("general").optInt("latitude_baidu_end");
					String addressStr = mJsonObject.optJSONObject("general").optString("baidu_address_end");

					// optInt yields 0 for a missing key, so a missing coordinate gets the same
					// toast as -1 or 0; a missing "general" object throws and is caught below.
					if((lng == -1) || (lat == -1) || (lng == 0) || (lat == 0))
					{
						Toast.makeText(getApplicationContext(), "该测试地点经纬度无效！", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Intent intent = new Intent(getApplicationContext(), TestAddressMap.class);
						intent.putExtra("lng", lng);
						intent.putExtra("lat", lat);
						intent.putExtra("address", addressStr);
						HistoryDetail.this.startActivity(intent);
						HistoryDetail.this.overridePendingTransition(R.anim.view_push_left_in, R.anim.view_push_left_out);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		String timeStr = getIntent().getStringExtra("time");
		ListView listView = (ListView) findViewById(R.id.history_detail_list);
		listView.setFocusable(false);
		
		SQLiteHelperOfHistoryRecord sqlHelper = new SQLiteHelperOfHistoryRecord(this);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		// The database is closed as soon as the query returns; only the returned JSON is used
		// afterwards.
		mJsonObject = HistoryDB.queryDetial(db, timeStr,type);
		db.close();
		
		HistoryDetailAdapter adapter = new HistoryDetailAdapter(this, mJsonObject,ybType,type);
		listView.setAdapter(adapter);
	}	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) so the custom exit animation replaces the default one;
		// other keys go to the superclass.
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			flag = true;
			finish();
			overridePendingTransition(R.anim.view_push_right_in, R.anim.view_push_right_out);
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
}
