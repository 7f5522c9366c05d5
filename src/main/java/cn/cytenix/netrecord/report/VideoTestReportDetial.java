/*
 * Shows the stored result of one video test: queryData loads the record for timeStr from the
 * history database, keeping its "general" object as a TestInfoGeneral and its "video" array, and
 * addTestResultView turns those into a summary plus one row per video entry. queryData has to run
 * before addTestResultView, because the view reads only the fields it fills. The boolean overrides
 * return true for the result and environment views and false for the evaluation view.
 */
package cn.cytenix.netrecord.report;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.TestInfoGeneral;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.video.VideoTestItemView;
import cn.cytenix.util.Tools;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoTestReportDetial extends ReportDetial{
	private JSONObject 		resultObj = new JSONObject();
	private TestInfoGeneral	testInfoGeneral = new TestInfoGeneral();

	private JSONArray    jarray_video = new JSONArray();
	@Override
	public void queryData(){
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		
		// The database is closed straight after the query; everything later reads only the
		// returned JSONObject.
		resultObj = HistoryDB.queryDetial(db, timeStr, 4);
		db.close();
		// Without a "general" object the default TestInfoGeneral from the field initializer is
		// kept.
		if(resultObj.optJSONObject("general") != null){
			testInfoGeneral = new Gson().fromJson(resultObj.optJSONObject("general")
					.toString(), TestInfoGeneral.class);
		}
		// optJSONArray gives null when "video" is missing or not an array, which is why
		// addTestResultView checks for null.
		jarray_video = resultObj.optJSONArray("video");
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
		View view = View.inflate(this, R.layout.videotestreportevaluatelayout, null);
		TextView tv_time = (TextView) view.findViewById( R.id.tv_time );
		TextView tv_network_type = (TextView) view.findViewById( R.id.tv_network_type);
		TextView tv_speed = (TextView) view.findViewById( R.id.tv_speed );
		TextView tv_fluency = (TextView) view.findViewById( R.id.tv_fluency );
		TextView tv_wait_time = (TextView) view.findViewById( R.id.tv_wait_time );
		TextView tv_traffic = (TextView) view.findViewById( R.id.tv_traffic );
		TextView tv_comment = (TextView) view.findViewById( R.id.tv_comment );
		LinearLayout ll_result = (LinearLayout)view.findViewById(R.id.ll_result);
		tv_time.setText(timeStr);
		tv_network_type.setText("网络类型:" + testInfoGeneral.getNetworktype());
		// Speed and fluency keep the largest value seen and wait time the smallest, so waittime
		// starts at Integer.MAX_VALUE; with no video entries it is formatted at that value.
		int speed = 0, fluency  = 0, waittime = Integer.MAX_VALUE;
		float traffic = 0f;
		if(jarray_video != null){
			for(int i=0;i<jarray_video.length();++i){
				JSONObject jobj = jarray_video.optJSONObject(i);
				int tmpspeed  = jobj.optInt("dl_speed");
				int tmpfluency = jobj.optInt("fluency");
				int tmpwaittime = jobj.optInt("delay");
				int total = jobj.optInt("elapse");
				// One entry's traffic is speed times elapsed milliseconds, divided by 1000 and
				// then by 8: speed 800 with elapse 5000 gives 800*5000/1000/8 = 500. These amounts
				// are summed into the total shown below.
				float tmptraffic = (tmpspeed * total/1000f/8);
				traffic+=tmptraffic;
				if(tmpspeed>speed) speed = tmpspeed;
				if(tmpfluency>fluency) fluency = tmpfluency;
				if(tmpwaittime < waittime) waittime = tmpwaittime;
				
				VideoTestItemView itemView = new VideoTestItemView(this);
				itemView.refreshView_waittime(i, tmpwaittime);
				itemView.refreshView_loadtime(total);
				itemView.refreshView_avgspeed_flow_fluency(tmpspeed, tmptraffic, tmpfluency);
				
				// Each row is preceded by a one-pixel, full-width separator in the blue_line
				// colour.
				View view_div = new View(this);	//添加分隔线
				view_div.setBackgroundColor(getResources().getColor(R.color.blue_line));
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 1 );
				ll_result.addView(view_div,llp);
				ll_result.addView(itemView.getViews());
			}
		}
		// Whether ybType equals 1 is passed to FormatUnit as its flag.
		tv_speed.setText(String.format("速率:%s", Tools.FormatUnit(speed,ybType==1)));
		tv_wait_time.setText(String.format("等待时间:%s", Tools.FormatTimeUnit(waittime)));
		tv_fluency.setText(String.format("流畅度:%d%s", fluency, "%"));
		tv_traffic.setText(String.format("总流量:%s", Tools.FormatFlowUnit(traffic)));
		// An empty address is shown as "(无)".
		tv_comment.setText(String.format("描述:%s", testInfoGeneral.getAddress().length()==0?"(无)":testInfoGeneral.getAddress()));
		return view;
	}

}
