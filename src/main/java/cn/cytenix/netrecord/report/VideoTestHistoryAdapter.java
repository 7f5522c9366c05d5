/*
 * Adapts a JSONArray of video test summaries to list rows. Each row shows a network-type icon, the
 * start time on two lines, and the best download speed and best fluency over the record's video
 * entries. getItem returns a record's general.starttime, which the history screen passes on when
 * it opens the detail view.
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
import cn.cytenix.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoTestHistoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private JSONArray jarray=new JSONArray();
	private int ybType = 1;

	public VideoTestHistoryAdapter(Context context, JSONArray jarray, int ybType) {
		this.mInflater = LayoutInflater.from(context);
		this.ybType = ybType;
		this.jarray = jarray;
	}

	@Override
	public int getCount() {
		return jarray.length();
	}

	@Override
	public Object getItem(int position) {
		// Assumes each record has a general object; a missing starttime gives an empty string.
		return jarray.optJSONObject(position).optJSONObject("general").optString("starttime");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row only when no recycled view is given. The holder stored as the tag avoids
		// repeated findViewById calls when a view is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.history_videotest_list_item,
					null);
			holder = new ViewHolder();
			holder.iv_nettype = (ImageView)convertView.findViewById(R.id.iv_nettype);
			holder.tv_testtime = (TextView)convertView.findViewById(R.id.tv_item_testtime);
			holder.tv_speed = (TextView)convertView.findViewById(R.id.tv_item_speed);
			holder.tv_fluency = (TextView)convertView.findViewById(R.id.tv_item_fluency);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject jobj =jarray.optJSONObject(position);
		JSONObject jobjtmp = jobj.optJSONObject("general");
		JSONArray videotmp = jobj.optJSONArray("video");
		String typeStr = jobjtmp.optString("networktype");
		// Network types that none of these checks match get the results_icon_g3 icon.
		if(typeStr.equalsIgnoreCase("WIFI")){
			holder.iv_nettype.setImageResource(R.drawable.results_icon_wifi);
		}
		else if(typeStr.equalsIgnoreCase("GSM") || typeStr.equals("CDMA")){
			holder.iv_nettype.setImageResource(R.drawable.results_icon_cell);
		}
		else if(typeStr.equalsIgnoreCase("LTE")){
			holder.iv_nettype.setImageResource(R.drawable.results_icon_lte);
		}
		else{
			holder.iv_nettype.setImageResource(R.drawable.results_icon_g3);
		}
		
		// A starttime whose date and time are separated by a space shows the date on the first
		// line and the time on the second.
		String[]  timeStr = jobjtmp.optString("starttime").split(" ");
		holder.tv_testtime.setText(timeStr[0]+"\n"+timeStr[1]);
		int speedtmp = 0, fluencytmp = 0;
		// Speed and fluency maxima are taken separately, so they can come from different entries.
		// For example, dl_speed 300 and 500 with fluency 90 and 80 shows the formatted 500 and
		// 90%. With no video array, both values show 0.
		for(int i = 0; videotmp != null && i < videotmp.length(); i++){
			JSONObject objtmp = videotmp.optJSONObject(i);
			int tmp1 = objtmp.optInt("dl_speed");
			int tmp2 = objtmp.optInt("fluency");
			if(tmp1 > speedtmp)
				speedtmp = tmp1;
			if(tmp2 > fluencytmp)
				fluencytmp = tmp2;
		}
		
		holder.tv_speed.setText(Tools.FormatUnit(speedtmp, ybType == 1));
		holder.tv_fluency.setText(String.valueOf(fluencytmp)+"%");
		
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_nettype;
		TextView tv_testtime;
		TextView tv_speed;
		TextView tv_fluency;
	}

}
