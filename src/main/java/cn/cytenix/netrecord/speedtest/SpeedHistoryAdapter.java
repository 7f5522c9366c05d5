/*
 * Supplies the rows of a speed-test history list from a JSON array of records, each holding a
 * "general" object and an "ftp" object. Each row shows a network-type icon, the start date and
 * time on two lines, and formatted download and upload speeds. Rows reuse recycled views through a
 * ViewHolder kept in the view's tag.
 */
package cn.cytenix.netrecord.speedtest;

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

public class SpeedHistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private JSONArray jarray = new JSONArray();
	private int ybType = 1;

	public SpeedHistoryAdapter(Context context, JSONArray jarray, int ybType) {
		super();
		inflater = LayoutInflater.from(context);
		this.jarray = jarray;
		this.ybType = ybType;
	}

	@Override
	public int getCount() {
		return jarray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the record's start time string rather than the record itself.
		JSONObject startTimeObj = jarray.optJSONObject(position).optJSONObject("general");
		return startTimeObj.optString("starttime");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views are looked up once; after that, recycled rows
		// get their holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ftp_history_list_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.history_list_item_image);
			holder.text1 = (TextView) convertView.findViewById(R.id.history_list_item_text1);
			holder.text2 = (TextView) convertView.findViewById(R.id.history_list_item_text2);
			holder.text3 = (TextView) convertView.findViewById(R.id.history_list_item_text3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject jobjtmp = jarray.optJSONObject(position).optJSONObject("general");
		JSONObject jobtmp_dl = jarray.optJSONObject(position).optJSONObject("ftp");

		// 确定网络类型图标
		String typeStr = jobjtmp.optString("networktype");
		if (typeStr.equalsIgnoreCase("WIFI")) {
			holder.image.setImageResource(R.drawable.results_icon_wifi_jk);
		} else if (typeStr.equalsIgnoreCase("GSM") || typeStr.equals("CDMA")) {
			holder.image.setImageResource(R.drawable.results_icon_cell);
		} else if (typeStr.equalsIgnoreCase("LTE")) {
			holder.image.setImageResource(R.drawable.results_icon_lte);
		} else {
			holder.image.setImageResource(R.drawable.results_icon_g3);
		}

		// 日期时间
		String[] timeStr = jobjtmp.optString("starttime").split(" ");
		holder.text1.setText(timeStr[0] + "\n" + timeStr[1]);
		// Missing speed fields read as 0, and ybType 1 selects the true flag of FormatUnit.
		holder.text2.setText(Tools.FormatUnit(jobtmp_dl.optInt("dl_speed"), (ybType == 1) ? true : false));
		holder.text3.setText(Tools.FormatUnit(jobtmp_dl.optInt("ul_speed"), (ybType == 1) ? true : false));
		return convertView;

	}

	class ViewHolder {
		ImageView image;
		TextView text1;
		TextView text2;
		TextView text3;
	}
}
