/*
 * Shows a ranking of towns for a city and network type passed in through the intent. onCreate sets
 * the title and sends one HTTP request with the city and network as parameters. The reply comes
 * back through MtnosHttpHandler to handleMessage, which matches it to this request by the hash of
 * the URL path. When the reply has "success" equal to 1, each "Datas" row becomes one line of a
 * SimpleAdapter list.
 */
package cn.cytenix.netrecord.speedtest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TownRankActivity extends Activity implements Handler.Callback {

	private Button mBackBtn;
	private TextView mTitle;
	private String mCityName;
	private String mNetType;
	private ListView mStatListView;

	/**
	 * Request path; its hashCode is also the message code that handleMessage checks to recognise
	 * the reply.
	 */
	private static String mStatURL = "/netRecord/TownRanking.aspx";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.town_rank_layout);
		mCityName = getIntent().getStringExtra("city");
		// The "net" extra must be present, because it is upper-cased here; the upper-cased value
		// is used for both the title and the request.
		mNetType = getIntent().getStringExtra("net").toUpperCase();

		mBackBtn = (Button) findViewById(R.id.btn_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mStatListView = (ListView) findViewById(R.id.listview_stat);

		// The title shows a fixed label in place of "WLAN" and the network name in all other
		// cases.
		String title = mCityName + " " + (mNetType.equals("WLAN") ? "CMCC" : mNetType);
		mTitle.setText(title);

		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// The animation is applied right after finish so that the closing screen slides
				// out to the right.
				overridePendingTransition(R.anim.view_push_right_in, R.anim.view_push_right_out);
			}
		});

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("city", mCityName);
		param.put("net", mNetType);
		NetWorkUtil netUtil = NetWorkUtil.getInstance();
		// Sends the request asynchronously while showing a progress message; this activity gets
		// the result as the handler's callback.
		netUtil.startOneHttpRequestWithParams(this, new MtnosHttpHandler(this, this), mStatURL, param, true, "获取排名中...");
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.obj != null) {
			MyLog.i("dev0ne", msg.toString());

			// Messages with any other code are ignored.
			if (msg.what == mStatURL.hashCode()) {
				try {

					JSONObject jsonObj = new JSONObject(msg.obj.toString());
					// getInt throws if "success" is missing; the catch below then leaves the list
					// empty.
					int success = jsonObj.getInt("success");
					if (success == 1) {

						JSONArray jsonArray = jsonObj.getJSONArray("Datas");
						List<HashMap<String, String>> statList = new ArrayList<HashMap<String, String>>();

						for (int i = 0; i < jsonArray.length(); i++) {

							// Each entry is a positional array: town name, people count, address
							// count, test count and speed.
							JSONArray itemArray = jsonArray.getJSONArray(i);

							HashMap<String, String> itemMap = new HashMap<String, String>();
							itemMap.put("city", itemArray.optString(0));
							// Counts missing from a row are shown as "0", because optInt falls
							// back to 0.
							itemMap.put("people_count", "" + itemArray.optInt(1));
							itemMap.put("addr_count", "" + itemArray.optInt(2));
							itemMap.put("test_count", "" + itemArray.optInt(3));
							// Speed is always formatted with the true flag, unlike the history
							// screens, which pass their own ybType.
							itemMap.put("speed", Tools.FormatUnit(itemArray.optInt(4), true));

							statList.add(itemMap);
						}

						SimpleAdapter listAdapter = new SimpleAdapter(this, statList, R.layout.speed_test_city_rank_item, new String[] { "city", "people_count", "addr_count", "test_count", "speed" }, new int[] {
								R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5 });
						mStatListView.setAdapter(listAdapter);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Returning false leaves the message to be handled further by the Handler.
		return false;
	}

}
