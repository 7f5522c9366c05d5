/*
 * Fills a speed test report. queryData loads one stored detail record by timeStr, turns its
 * "general" object into a TestInfoGeneral with Gson, and keeps the "http" and "http_upload"
 * arrays. The add... methods then build views from those fields. The evaluation view shows the
 * best download and upload values with a chart, and the result view lists the whole record.
 */
package cn.cytenix.netrecord.report;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.TestInfoGeneral;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.speedtest.HistoryDetailAdapter;
import cn.cytenix.netrecord.ui.SpeedChartView;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.Tools;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeedTestReportDetial extends ReportDetial {
	private JSONObject resultObj = new JSONObject();
	private TestInfoGeneral testInfoGeneral = new TestInfoGeneral();
	private JSONArray jarray_http = new JSONArray();
	private JSONArray jarray_http_u = new JSONArray();
	
	@Override
	public boolean showEvaluaView() {		
		return true;
	}

	@Override
	public boolean showTestResultView() {
		return true;
	}

	@Override
	public boolean showEnvironmentView() {
		return true;
	}

	@Override
	public View addEvaluateView() {
		// Takes the largest dl_speed over the download entries and the largest ul_speed over the
		// upload entries, e.g. dl_speed values 800, 1200 and 950 give 1200. A missing key reads as
		// 0, and before queryData runs both arrays are empty, which gives 0.
		int i, maxavgdlspeed = 0, maxavgulspeed = 0;
		// jarray_http comes from optJSONArray and is null-checked here, like the upload
		// array.
		if(jarray_http != null)
		for (i = 0; i < jarray_http.length(); i++) {
			int tmpdlspeed = jarray_http.optJSONObject(i).optInt("dl_speed");
			if (tmpdlspeed > maxavgdlspeed)
				maxavgdlspeed = tmpdlspeed;
		}
		if(jarray_http_u != null)
		for (i = 0; i < jarray_http_u.length(); i++) {
			int tmpulspeed = jarray_http_u.optJSONObject(i)
					.optInt("ul_speed");
			if (tmpulspeed > maxavgulspeed)
				maxavgulspeed = tmpulspeed;
		}
		
		View view = View.inflate(this, R.layout.speedtestreportevaluatelayout, null);

		((TextView)view.findViewById(R.id.tv_time)).setText(timeStr);
		((TextView)view.findViewById(R.id.tv_network_type)).setText("网络类型:" + testInfoGeneral.getNetworktype());
		// When there is no http_upload array, only the download line is shown.
		if(jarray_http_u == null)
			((TextView)view.findViewById(R.id.tv_comment)).setText(String.format("下载速率：%s", Tools.FormatUnit(maxavgdlspeed, ybType==1)));
		else{
			((TextView)view.findViewById(R.id.tv_comment)).setText(String.format("下载速率：%s\n上传输率:%s", Tools.FormatUnit(maxavgdlspeed, ybType==1), Tools.FormatUnit(maxavgulspeed, ybType==1)));
		}
		
		// The chart is driven by the best download value only, and its height is 140 dp converted
		// to pixels.
		SpeedChartView scv = new SpeedChartView(this, maxavgdlspeed);
		((RelativeLayout)view.findViewById(R.id.rl_chart)).addView(scv, RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 140));
		return view;
	}
	
	@Override
	public View addTestResultView() {
		// The list has no fading edge, no divider and no visible selector, and its cache color
		// hint is transparent.
		ListView lv = new ListView(this);
		lv.setFadingEdgeLength(0);
		lv.setCacheColorHint(0);
		lv.setDividerHeight(0);
		lv.setSelector(new ColorDrawable(0));

		lv.setAdapter(new HistoryDetailAdapter(this, resultObj, 1));
		return lv;
	}

	@Override
	public TestInfoGeneral setTestInfoGreneral() {	
		return testInfoGeneral;
	}

	@Override
	public void queryData() {
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		resultObj = HistoryDB.queryDetial(db, timeStr, 1);
		db.close();
		
		// Without a general object, testInfoGeneral keeps its earlier value, which is a default
		// TestInfoGeneral on the first load.
		if(resultObj.optJSONObject("general") != null){
			Gson gson = new Gson();
			testInfoGeneral = gson.fromJson(resultObj.optJSONObject("general")
					.toString(), TestInfoGeneral.class);
		}
		// optJSONArray gives null when a key is missing or is not an array, and addEvaluateView
		// checks for that.
		jarray_http = resultObj.optJSONArray("http");
		jarray_http_u = resultObj.optJSONArray("http_upload");
	}

}
