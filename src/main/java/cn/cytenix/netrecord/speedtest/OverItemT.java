/*
 * Plots speed-test history records on a Baidu map, with one marker for each grid cell of nearby
 * end positions, and lists every test in that cell when the marker is tapped. The constructor
 * groups the records by a rounded coordinate key. It colours each new cell's marker by the speed
 * level that getSpeedLevel computes, and it keeps the time and speed rows for the cell in
 * mTimeMap. onTap looks the tapped marker's key up in mTimeMap, shows those rows in a dialog, and
 * opens HistoryDetail for the row the user picks.
 */
package cn.cytenix.netrecord.speedtest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.SimpleAdapter;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.Tools;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 自定义覆盖物
class OverItemT extends ItemizedOverlay<OverlayItem> {

	/**
	 * Passed to Tools.FormatUnit as a flag: the value 1 gives true.
	 */
	private int ybType = 1;
	/**
	 * Marker items in the order they were created; onTap reads them by the index the overlay
	 * passes in, so this order must match the one given to addItem.
	 */
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private Context mContext;
	/**
	 * Maps each cell key to its dialog rows, each a map with "time" and "speed" entries; the same
	 * key is stored as the marker's snippet.
	 */
	private HashMap<String, ArrayList<HashMap<String, String>>> mTimeMap = new HashMap<String, ArrayList<HashMap<String, String>>>();

	/**
	 * Indexed by the 0–4 result of getSpeedLevel, so it must keep exactly five entries.
	 */
	private int[] colorMarkers = { R.drawable.color_level1, R.drawable.color_level2, R.drawable.color_level3, R.drawable.color_level4,
			R.drawable.color_level5 };// 各个等级图标

	// 构造函数
	public OverItemT(Context context, MapView mapview, JSONArray jarrayrecord, Drawable marker) {
		super(marker, mapview);
		mContext = context;
		if (jarrayrecord != null) {
			HashMap<String, Integer> countMap = new HashMap<String, Integer>();
			HashMap<String, GeoPoint> pointMap = new HashMap<String, GeoPoint>();
			// Walks the array from the last record to the first, so the last record for a cell
			// sets that cell's marker position and colour, and the dialog lists its tests in
			// reverse array order.
			for (int i = jarrayrecord.length() - 1; i >= 0; i--) {
				JSONObject jobj;
				try {
					// A record without a "general" object throws when it is read below; the catch
					// at the bottom skips only that record.
					jobj = jarrayrecord.getJSONObject(i).optJSONObject("general");
					JSONArray jarray = jarrayrecord.getJSONObject(i).optJSONArray("http");

					int lat = jobj.optInt("latitude_baidu_end");
					int lng = jobj.optInt("longitude_baidu_end");
					String timeStr = jobj.optString("starttime");
					if (lat == 0 || lng == 0) {
						continue;
					}
					if (lat == 0 || lng == 0) {
						continue;
					}
					// Truncates both coordinates to multiples of 1000 and joins them, e.g.
					// 39915123 and 116404456 give "39915000116404000", so records that fall in the
					// same cell share one key.
					String latlngStr = String.format("%d%d", (lat / 1000) * 1000, (lng / 1000) * 1000);
					long speed = 0;
					// The record's speed is the largest "dl_speed" among its "http" entries, or 0
					// if every entry is 0 or the array is empty.
					for (int m = 0; m < jarray.length(); m++) {
						long tmp = jarray.optJSONObject(m).optLong("dl_speed");
						if (tmp > speed)
							speed = tmp;
					}

					// If a record falls in a cell that already has a marker, it only adds a row to
					// that cell's dialog list; its speed does not change the marker colour.
					if (countMap.containsKey(latlngStr)) {
						int count = countMap.get(latlngStr) + 1;
						countMap.put(latlngStr, count);
						// 地点相同时速率和时间要匹配,并以键值对的格式放入DialogAdapter
						ArrayList<HashMap<String, String>> tempArray = mTimeMap.get(latlngStr);
						HashMap<String, String> tempHashMap = new HashMap<String, String>();
						tempHashMap.put("time", timeStr);
						tempHashMap.put("speed", "速率：" + Tools.FormatUnit(speed, (ybType == 1) ? true : false));
						tempArray.add(tempHashMap);
					} else {
						// The first record in a cell creates the cell's point, its row list and
						// its single coloured marker.
						countMap.put(latlngStr, 0);
						GeoPoint point = new GeoPoint(lat, lng);
						pointMap.put(latlngStr, point);

						// 地点相同时速率和时间要匹配,并以键值对的格式放入DialogAdapter
						ArrayList<HashMap<String, String>> tempArray = new ArrayList<HashMap<String, String>>();
						HashMap<String, String> tempHashMap = new HashMap<String, String>();
						tempHashMap.put("time", timeStr);
						tempHashMap.put("speed", "速率：" + Tools.FormatUnit(speed, (ybType == 1) ? true : false));
						tempArray.add(tempHashMap);
						mTimeMap.put(latlngStr, tempArray);

						String nettype = jobj.optString("networktype");
						int level = getSpeedLevel(speed, nettype);
						// Uses the cell key as both title and snippet; onTap reads the snippet
						// back as the mTimeMap key.
						OverlayItem overlayItem = new OverlayItem(point, latlngStr, latlngStr);
						overlayItem.setMarker(mContext.getResources().getDrawable(colorMarkers[level]));
						overlayItem.setAnchor(2);
						mGeoList.add(overlayItem);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Hands every collected marker to the overlay at once, after all records have been
			// grouped.
			addItem(mGeoList);
		}
	}

	/*
	 * 按网络类型把速率（乘8后）划分为0-4五个等级
	 */

	private int getSpeedLevel(float speed, String typeStr) {

		// Scales the speed by 8 before comparing. For example, 100 on WIFI becomes 800, which
		// falls in [512, 1000) and gives level 1.
		speed = speed * 8;
		int level = 0;

		if (typeStr.equalsIgnoreCase("WIFI") || typeStr.equalsIgnoreCase("LTE")) {
			if (speed < 512) {
				level = 0;
			} else if (speed >= 512 && speed < 1000) {
				level = 1;
			} else if (speed >= 1000 && speed < 1500) {
				level = 2;
			} else if (speed >= 1500 && speed < 2500) {
				level = 3;
			} else {
				level = 4;
			}
		} else if (typeStr.equalsIgnoreCase("GSM") || typeStr.equalsIgnoreCase("CDMA")) {
			if (speed < 20) {
				level = 0;
			} else if (speed >= 20 && speed < 50) {
				level = 1;
			} else if (speed >= 50 && speed < 90) {
				level = 2;
			} else if (speed >= 90 && speed < 150) {
				level = 3;
			} else {
				level = 4;
			}
		} else {
			if (speed < 100) {
				level = 0;
			} else if (speed >= 100 && speed < 500) {
				level = 1;
			} else if (speed >= 500 && speed < 800) {
				level = 2;
			} else if (speed >= 800 && speed < 1100) {
				level = 3;
			} else {
				level = 4;
			}

		}

		return level;
	}

	@Override
	protected boolean onTap(int i) {
		// The snippet holds the cell key that the constructor stored in mTimeMap.
		String key = mGeoList.get(i).getSnippet();
		final ArrayList<HashMap<String, String>> timeArray = new ArrayList<HashMap<String, String>>(mTimeMap.get(key));
		ArrayList<HashMap<String, String>> adapterTimeArray = new ArrayList<HashMap<String, String>>(timeArray);
		SimpleAdapter dialogAdapter = new SimpleAdapter(mContext, adapterTimeArray, R.layout.history_map_listview_test_item, new String[] {
				"time", "speed" }, new int[] { R.id.text1, R.id.text2 });
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setTitle("选择查看测速记录详情");
		dialogBuilder.setAdapter(dialogAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 跳转到相应的详情
				Intent it = new Intent(mContext, HistoryDetail.class);
				// The start time and the map's history type pick the record.
				it.putExtra("time", timeArray.get(which).get("time"));
				// Casts the context to an Activity to forward its "type" extra (default 1), so the
				// overlay must be built with an Activity context.
				it.putExtra("type", ((android.app.Activity) mContext).getIntent().getIntExtra("type", 1));
				mContext.startActivity(it);
			}
		}).show();
		return super.onTap(i);
	}
}
