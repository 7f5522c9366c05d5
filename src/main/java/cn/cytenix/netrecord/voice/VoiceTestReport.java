/*
 * Shows the saved result of one voice test. It loads the history record of category 5 whose time
 * matches the "time" extra and fills the header from its "general" and "avgrxlev" fields. It then
 * walks the per-second "rxlevs" samples and groups consecutive samples on the same lac and ci into
 * one row in ll_result, showing the row's duration in seconds and its mean signal. The sample
 * list, plus the indexes where the cell changed, goes to the rx-level chart. Both the back key and
 * the back button leave through SwitchingAnim.backward.
 */
package cn.cytenix.netrecord.voice;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.ui.ReportVoiceRxLevelChart;
import cn.cytenix.netrecord.ui.SwitchingAnim;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceTestReport extends BaseActivity {
	

	private TextView mCommentText;
	private ReportVoiceRxLevelChart mRxLevelChart;
	private TextView mTimeText;
	private TextView mNetworkTypeText;
	private LinearLayout ll_result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_test_report_layout);

		mRxLevelChart = (ReportVoiceRxLevelChart) findViewById(R.id.chart_rxlevel);
		mCommentText = (TextView) findViewById(R.id.tv_comment);
		mTimeText = (TextView) findViewById(R.id.tv_time);
		mNetworkTypeText = (TextView) findViewById(R.id.tv_network_type);
		
		ll_result=(LinearLayout) findViewById(R.id.ll_result);

		String timeStr = getIntent().getStringExtra("time");
		SQLiteHelperOfHistoryRecord sqlHelper = new SQLiteHelperOfHistoryRecord(
				this);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		// 5 is the same record category that VoiceTestService passes to HistoryDB.insert when it
		// saves a single test.
		JSONObject jobj = HistoryDB.queryDetial(db, timeStr, 5);
		// -1 marks that no record was found, so the header shows N/A instead of a number.
		int avgrxlev=-1;
		if (jobj != null) {
			mJSONArray = jobj.optJSONArray("rxlevs");
			mJSONObj = jobj.optJSONObject("general");
			avgrxlev=jobj.optInt("avgrxlev");
		}
				
		mTimeText.setText(timeStr);
		mCommentText.setText("平均信号强度:"+(avgrxlev==-1?"N/A":avgrxlev+" dBm"));
		mNetworkTypeText.setText("网络类型:\n"+(mJSONObj!=null?mJSONObj.optString("networktype"):""));

		// Without samples the header texts stay filled, but no rows are added and the chart is not
		// reloaded.
		if (mJSONArray == null || mJSONArray.length() == 0) {		
			return;
		}
		
		
		List<Float> rxLevels = new ArrayList<Float>();
		List<Integer> switchIndexs = new ArrayList<Integer>();
		
		
		try {

			// The first sample seeds the current cell, so the change test below never fires at pos
			// 0. That keeps nCount at least 1 whenever a segment is closed.
			int pos = 0;
			JSONObject item = mJSONArray.getJSONObject(0);
			
			String nettype = item.getString("type");
			int lac = item.getInt("lac");
			int ci = item.getInt("ci");
			
			int nCount = 0;
			int nSum = 0;
			
			
			
			while (pos < mJSONArray.length()) {
				
				
				JSONObject obj = mJSONArray.getJSONObject(pos);
				rxLevels.add((float)obj.getInt("signal"));

				

				// A change of lac or ci closes the running segment: it records the index of that
				// segment's last sample as a switch point, adds its row, and restarts the counters
				// with the new cell. For signals -80, -82, -90 where only the third is on a new
				// cell, the row reads 2s and -81dBm, and switch index 1 is stored.
				if (lac != obj.getInt("lac") || ci != obj.getInt("ci")) {
					
					switchIndexs.add(pos-1);
					
					addItem(nettype, lac + "-" + ci, nCount + "s",
							(int) (nSum / (nCount * 1.0)) + "dBm");

					nettype = obj.getString("type");
					lac = obj.getInt("lac");
					ci = obj.getInt("ci");					
					nCount = 0;
					nSum = 0;

				}

				nCount++;
				nSum += obj.getInt("signal");
				pos++;
			}

			// Emits the last segment, which the loop leaves open.
			addItem(nettype, lac + "-" + ci, nCount + "s", (int) (nSum / (nCount * 1.0)) + "dBm");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mRxLevelChart.reload(rxLevels, switchIndexs);
	}
	
	/**
	 * Static, so the values persist across activity instances; onCreate replaces them only when a
	 * record is found.
	 */
	private static JSONArray mJSONArray = new JSONArray();
	private static JSONObject mJSONObj = new JSONObject();
	
	
	/**
	 * Appends a one-pixel divider and then an inflated row with white text to ll_result, once per
	 * cell segment.
	 */
	private void addItem(String nettype,String cgi,String timelength,String rxlev) {
		
		
		View view_line=new View(this);
		view_line.setBackgroundColor(getResources().getColor(R.color.blue_line));
		LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		ll_result.addView(view_line,llp);
		
		View view = View.inflate(this,
				R.layout.listformat_voicetest_resultitem, null);

		TextView tv_nettype = (TextView) view.findViewById(R.id.tv_nettype);
		tv_nettype.setTextColor(Color.WHITE);
		TextView tv_cgi = (TextView) view.findViewById(R.id.tv_cgi);
		tv_cgi.setTextColor(Color.WHITE);
		TextView tv_timelength = (TextView) view
				.findViewById(R.id.tv_timelength);
		tv_timelength.setTextColor(Color.WHITE);
		TextView tv_rxlev = (TextView) view.findViewById(R.id.tv_rxlev);
		tv_rxlev.setTextColor(Color.WHITE);
		tv_nettype.setText(nettype);
		tv_cgi.setText(cgi);
		tv_timelength.setText(timelength);
		tv_rxlev.setText(rxlev);
		
		ll_result.addView(view);
	}

	public void onBackAction(View v) {
		SwitchingAnim.backward(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			SwitchingAnim.backward(this);
			bHandled = true;
			break;
		}
		if (bHandled) {
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

}
