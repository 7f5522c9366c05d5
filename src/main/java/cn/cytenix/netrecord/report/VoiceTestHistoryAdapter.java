/*
 * Lists stored voice tests, one row per JSONObject in the given array, and each record is expected
 * to carry a "general" object and a "dpt_call" object. getView reuses row views through a
 * ViewHolder kept in the view's tag. It then fills in a network icon, the start date and time, the
 * call length and the rxlev value for that row.
 */
package cn.cytenix.netrecord.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DateTimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceTestHistoryAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private JSONArray jarray = new JSONArray();
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder{
		ImageView iv_nettype;
		TextView tv_testtime;
		TextView tv_testtimelength;
		TextView tv_rxlev;
	}
	public VoiceTestHistoryAdapter(Context context, JSONArray mjarray){
		mInflater = LayoutInflater.from(context);
		jarray = mjarray;
	}

	@Override
	public int getCount() {
		return jarray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the record's general start time string rather than the JSON object itself.
		return jarray.optJSONObject(position).optJSONObject("general")
				.optString("starttime");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.history_voicetest_list_item, null);

			holder = new ViewHolder();

			holder.iv_nettype = (ImageView) convertView
					.findViewById(R.id.iv_nettype);
			holder.tv_testtime = (TextView) convertView
					.findViewById(R.id.tv_item_testtime);
			holder.tv_testtimelength = (TextView) convertView
					.findViewById(R.id.tv_item_testtimelength);
			holder.tv_rxlev = (TextView) convertView
					.findViewById(R.id.tv_item_rxlev);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject jobj = jarray.optJSONObject(position);
		JSONObject jobjtmp = jobj.optJSONObject("general");
		JSONObject voicetmp = jobj.optJSONObject("dpt_call");
		
		// networktype
		String typeStr = jobjtmp
				.optString("networktype");
		// WIFI, GSM and LTE match in any case, but CDMA only in this exact case; every other type,
		// including an empty one, gets the g3 icon.
		if (typeStr.equalsIgnoreCase("WIFI")) {
			holder.iv_nettype
					.setImageResource(R.drawable.results_icon_wifi);
		} else if (typeStr.equalsIgnoreCase("GSM")
				|| typeStr.equals("CDMA")) {
			holder.iv_nettype
					.setImageResource(R.drawable.results_icon_cell);
		} else if(typeStr.equalsIgnoreCase("LTE")){
			holder.iv_nettype.setImageResource(R.drawable.results_icon_lte);
		}else {
			holder.iv_nettype
			.setImageResource(R.drawable.results_icon_g3);
		}

		// starttime
		String[] timeStr = jobjtmp.optString("starttime").split(" ");
		// The start time is split on spaces into a date and a time shown on two lines, so it must
		// contain at least one space.
		holder.tv_testtime.setText(timeStr[0] + "\n" +timeStr[1]);

		// testtimelength
		String startTime = voicetmp.optString("starttime");
		String endTime = voicetmp.optString("endtime");
		// Call length is end minus start in milliseconds, then integer-divided by 1000: 65,400 ms
		// shows as "65s".
		long testtimelength = DateTimeUtil.getFormatDateTime(endTime)
				.getTime()
				- DateTimeUtil.getFormatDateTime(startTime).getTime();
		holder.tv_testtimelength.setText(testtimelength / 1000 + "s");

		// rxlev
		holder.tv_rxlev.setText(voicetmp
				.optString("rxlev")
				+ "dBm");
		return convertView;
	}

}
