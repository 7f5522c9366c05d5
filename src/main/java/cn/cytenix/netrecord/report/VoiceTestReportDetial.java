/*
 * Shows the stored result of one voice test: queryData loads the record for timeStr and keeps its
 * "general" object, and addTestResultView reads the "rxlevs" samples and "avgrxlev" from the same
 * record. Consecutive samples on the same lac and ci are grouped into runs, and each run becomes
 * one row through addItem. The indices where the cell changes are passed, together with every
 * signal value, to ReportVoiceRxLevelChart.reload. queryData has to run first, because the view
 * reads resultObj and testInfoGeneral.
 */
package cn.cytenix.netrecord.report;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.TestInfoGeneral;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.ui.ReportVoiceRxLevelChart;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceTestReportDetial extends ReportDetial{
	private JSONObject 		resultObj = new JSONObject();
	private TestInfoGeneral	testInfoGeneral = new TestInfoGeneral();
	/**
	 * Filled from "rxlevs" in addTestResultView, not in queryData.
	 */
	private JSONArray		mJSONArray = new JSONArray();

	@Override
	public void queryData(){
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		resultObj = HistoryDB.queryDetial(db, timeStr, 5);
		db.close();
		// Without a "general" object the default TestInfoGeneral stays in place.
		if(resultObj.optJSONObject("general") != null){
			testInfoGeneral = new Gson().fromJson(resultObj.optJSONObject("general")
					.toString(), TestInfoGeneral.class);
		}
	}

	@Override
	public TestInfoGeneral setTestInfoGreneral(){
		return testInfoGeneral;
	}

	@Override
	public boolean showEvaluaView(){
		return false;
	}

	@Override
	public boolean showTestResultView(){
		return true;
	}

	@Override
	public boolean showEnvironmentView(){
		return true;
	}

	@Override
	public View addTestResultView(){
		View view = View.inflate(this, R.layout.voicetestreportevaluatelayout, null);
		ReportVoiceRxLevelChart mRxLevelChart = (ReportVoiceRxLevelChart) view
				.findViewById(R.id.chart_rxlevel);
		TextView tv_comment = (TextView) view.findViewById( R.id.tv_comment );
		TextView tv_time = (TextView) view.findViewById( R.id.tv_time );
		TextView tv_network_type = (TextView) view.findViewById( R.id.tv_network_type );
		LinearLayout ll_result = (LinearLayout) view.findViewById( R.id.ll_result );

		// -1 stands for no average; optInt returns 0, not -1, when "avgrxlev" is missing, so N/A
		// appears only when -1 is stored or resultObj is null.
		int avgrxlev = -1;
		if(resultObj != null){
			mJSONArray = resultObj.optJSONArray("rxlevs");
			avgrxlev = resultObj.optInt("avgrxlev");
		}

		tv_time.setText(timeStr);
		tv_comment.setText("平均信号强度:" + (avgrxlev==-1?"N/A":avgrxlev + " dBm"));
		tv_network_type.setText("网络类型:\n" + testInfoGeneral.getNetworktype());

		// With no samples the view is returned with no rows and the chart is not reloaded.
		if(mJSONArray == null || mJSONArray.length() == 0) return view;
		List<Float> rxLevels = new ArrayList<Float>();
		List<Integer> switchIndexs = new ArrayList<Integer>();
		int lac = -1, ci = -1, signal = 0;
		String type = "";
		try {
			JSONObject jobj_temp;
			// The first sample seeds the current cell, so the loop does not count a change at
			// index 0.
			jobj_temp = mJSONArray.getJSONObject(0);
			type = jobj_temp.getString("type");
			lac = jobj_temp.getInt("lac");
			ci = jobj_temp.getInt("ci");
			int level = 0;

			for(int i=0;i<mJSONArray.length();++i){
				jobj_temp = mJSONArray.getJSONObject(i);
				rxLevels.add((float) jobj_temp.getInt("signal"));
				// A new lac or ci ends the previous run: index i-1, its last sample, is recorded
				// as a switch point, and the run is written out before the counters restart.
				if(lac != jobj_temp.getInt("lac") || ci != jobj_temp.getInt("ci")){
					
					switchIndexs.add(i-1);
					// level counts the run's samples and is shown with an "s" suffix. The average
					// is signal divided by that count, truncated toward zero: samples of -80 and
					// -83 give -163/2.0 = -81.5, shown as "-81dBm".
					addItem(ll_result, type, lac + "-" + ci, level + "s", (int)(signal/(level*1.0)) + "dBm");
					type = jobj_temp.getString("type");
					lac = jobj_temp.getInt("lac");
					ci = jobj_temp.getInt("ci");
					level = 0;
					signal = 0;
				}
				level ++;
				signal += jobj_temp.getInt("signal");
			}
			// The last run never meets a change inside the loop, so it is written out here.
			addItem(ll_result, type, lac + "-" + ci, level + "s", (int)(signal/(level*1.0)) + "dBm");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mRxLevelChart.reload(rxLevels, switchIndexs);
		return view;
	}

	/**
	 * Appends a one-pixel separator, then one inflated row with white text for the given network
	 * type, lac-ci string, length and signal.
	 */
	private void addItem(LinearLayout ll_result, String nettype, String cgi , String timelength, String rxlev){
		View view_line = new View(this);//添加分隔线
		view_line.setBackgroundColor(getResources().getColor(R.color.blue_line));
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 1 );
		ll_result.addView(view_line, llp);
		View view = View.inflate(this, R.layout.listformat_voicetest_resultitem, null);
		TextView tv_nettype = (TextView) view.findViewById(R.id.tv_nettype);	tv_nettype.setTextColor(Color.WHITE);
		TextView tv_cgi = (TextView) view.findViewById(R.id.tv_cgi);	tv_cgi.setTextColor(Color.WHITE);
		TextView tv_timelength = (TextView) view.findViewById(R.id.tv_timelength);	tv_timelength.setTextColor(Color.WHITE);
		TextView tv_rxlev = (TextView) view.findViewById(R.id.tv_rxlev);	tv_rxlev.setTextColor(Color.WHITE);
		tv_nettype.setText(nettype);
		tv_cgi.setText(cgi);
		tv_timelength.setText(timelength);
		tv_rxlev.setText(rxlev);
		ll_result.addView(view);
	}

}
