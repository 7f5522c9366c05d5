/*
 * Shows a ranked list of towns for the city passed in the intent. onCreate labels the value column
 * by test type and posts a request built from the intent extras, with this activity as the
 * callback. handleMessage turns each row of the response's "Datas" array into a map and binds the
 * list sorted by column 5. The radio-group listener later re-sorts the stored rows in statListAll
 * by the column in the chosen button's tag, so it relies on a response having arrived first.
 */
package cn.cytenix.netrecord.pm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.ui.SwitchingAnim;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PmDetaiyView extends Activity implements Handler.Callback {
	private ListView listView;
	private TextView title;
	private RadioGroup group;
	private RadioButton testValueType;
	private String testType;
	private SimpleAdapter adapter;

	/**
	 * The request path doubles as the message id, because handleMessage only parses messages whose
	 * what equals this string's hashCode.
	 */
	private String InUrl = "/uep/TestTownRanking.aspx";
	/**
	 * Selects the speed unit appended in handleMessage: 1 gives " KB/s", any other value gives "
	 * kbps".
	 */
	private static int ybType = 0;
	/**
	 * Holds the rows of the latest response so the header listener can re-sort them without a new
	 * request; it starts as an empty list.
	 */
	List<HashMap<String, String>> statListAll = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm_detaiy_view);
		listView = (ListView) findViewById(R.id.listview_detaiy);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(getIntent().getStringExtra("city"));

		group = (RadioGroup) findViewById(R.id.ll_header);
		testValueType = (RadioButton) findViewById(R.id.testValueType);

		testType = getIntent().getStringExtra("testType");
		// testType must be present in the intent because equals is called on it; any type not
		// listed leaves the header text from the layout.
		if (testType.equals("wlcs") || testType.equals("swcs") || testType.equals("oneKey") || testType.equals("wlan")) {
			testValueType.setText("平均速率");
		} else if (testType.equals("voice")) {
			testValueType.setText("平均场强");
		} else if (testType.equals("video")) {
			testValueType.setText("平均流畅度");
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("days", getIntent().getStringExtra("days"));
		params.put("type", getIntent().getStringExtra("type"));
		params.put("net", getIntent().getStringExtra("net"));
		params.put("city", getIntent().getStringExtra("city"));
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(this, new MtnosHttpHandler(this, this), InUrl, params,
				true, "数据加载中...");

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) findViewById(group.getCheckedRadioButtonId());
				// Each button's tag must be a numeric string; tags 0 and 1 change nothing, while a
				// tag of "3" re-sorts the stored rows by column 3 and rebuilds the adapter.
				int index = Integer.parseInt((String) rb.getTag());
				if (index > 1) {
					SwitchingAnim.ClickEffect(PmDetaiyView.this, rb);
					adapter = new SimpleAdapter(PmDetaiyView.this, Util.pmSort2(statListAll, index), R.layout.pm_wlcs_item,
							new String[] { "pm", "city", "people_count", "addr_count", "test_count", "speed" }, new int[] { R.id.text1,
									R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6 });
					listView.setAdapter(adapter);
				}
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == InUrl.hashCode()) {
			JSONObject obj = (JSONObject) msg.obj;
			for (int k = 0; k < 4; k++) {
				try {
					JSONArray jsonArray = obj.getJSONArray("Datas");
					if (jsonArray.length() > 0) {
						List<HashMap<String, String>> statList = new ArrayList<HashMap<String, String>>();
						String unit = "";
						// Only the speed test types get a unit, so voice and video values are
						// shown as bare numbers.
						if (testType.equals("wlcs") || testType.equals("swcs") || testType.equals("oneKey") || testType.equals("wlan")) {
							if (ybType == 1) {
								unit = " KB/s";
							} else {
								unit = " kbps";
							}
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONArray jsonArray2 = jsonArray.getJSONArray(i);
							HashMap<String, String> statMap = new HashMap<String, String>();
							// Rank follows the order of the response rows and starts at 1, so the
							// third row gets "3" whatever its values.
							statMap.put("pm", i + 1 + "");
							statMap.put("city", jsonArray2.getString(0));
							statMap.put("people_count", jsonArray2.getInt(1) + "");
							statMap.put("addr_count", jsonArray2.getInt(2) + "");
							statMap.put("test_count", jsonArray2.getInt(3) + "");
							// "%.0f" rounds to a whole number, so 1234.6 becomes "1235 kbps" when
							// ybType is 0.
							statMap.put("speed", String.format("%.0f", jsonArray2.getDouble(4)) + unit);
							statList.add(statMap);
							// statListAll points at the list being filled, so after the loop it
							// holds every row.
							statListAll = statList;
						}

						SimpleAdapter adapter = new SimpleAdapter(this, Util.pmSort2(statList, 5), R.layout.pm_wlcs_item, new String[] { "pm",
								"city", "people_count", "addr_count", "test_count", "speed" }, new int[] { R.id.text1, R.id.text2,
								R.id.text3, R.id.text4, R.id.text5, R.id.text6 });
						listView.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return true;
				}
			}
			return true;
		}
		// Messages with any other id are also reported as handled.
		return true;
	}
}
