/*
 * Binds speed-test records to list rows. Each row shows a network-type icon, the start date and
 * time, the best download speed, the best upload speed when present, and either a delay or a
 * download duration. getView recycles rows through ViewHolder and recomputes every value from the
 * record's general object and its http and http_upload arrays each time a row is shown.
 */
package cn.cytenix.netrecord.jk.speedtest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpHistoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private JSONArray jarray = new JSONArray();
	private int ybType = 1;
	/**
	 * Set only by the four-argument constructor; otherwise stays 1.
	 */
	private int type = 1; // 7：显示下载耗时，否则显示时延
	private Context mContext;

	public HttpHistoryAdapter(Context context, JSONArray jarray, int ybType) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.jarray = jarray;
		this.ybType = ybType;
	}

	public HttpHistoryAdapter(Context context, JSONArray jarray, int ybType,
			int type) {
		this(context, jarray, ybType);
		this.type = type;
	}

	@Override
	public int getCount() {
		return this.jarray.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject jonj = this.jarray.optJSONObject(position);
		// Returns the record's start time string rather than the record itself.
		return jonj.optJSONObject("general").optString("starttime");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates and caches its four child views once; a recycled row takes the holder
		// from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.history_speedtest_list_item_jk, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.history_list_item_image);
			holder.text1 = (TextView) convertView
					.findViewById(R.id.history_list_item_text1);
			holder.text2 = (TextView) convertView
					.findViewById(R.id.history_list_item_text2);
			holder.text3 = (TextView) convertView
					.findViewById(R.id.history_list_item_text3);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject jobjtmp = jarray.optJSONObject(position).optJSONObject(
				"general");

		JSONArray jarraytmp_dl = jarray.optJSONObject(position).optJSONArray(
				"http");

		JSONArray jarraytmp_ul = jarray.optJSONObject(position).optJSONArray(
				"http_upload");

		// WIFI, GSM and LTE are matched in any case, CDMA only exactly; any other type gets the 3G
		// icon.
		String typeStr = jobjtmp.optString("networktype");
		if (typeStr.equalsIgnoreCase("WIFI")) {
			holder.image.setImageResource(R.drawable.results_icon_wifi_jk);

		} else if (typeStr.equalsIgnoreCase("GSM")
				|| typeStr.equals("CDMA")) {

			holder.image.setImageResource(R.drawable.results_icon_cell_jk);

		} else if (typeStr.equalsIgnoreCase("LTE")) {
			holder.image.setImageResource(R.drawable.results_icon_lte_jk);

		} else {
			holder.image.setImageResource(R.drawable.results_icon_g3_jk);

		}

		// Expects a date and time separated by a space, shown on two lines; a value without a
		// space makes timeStr[1] throw.
		String timeStr[] = jobjtmp.optString("starttime").split(" ");

		holder.text1.setText(timeStr[0] + "\n" + timeStr[1]);

		long dl_speed = 0, ul_speed = 0, dl_speedtmp = 0, ul_speedtmp = 0, delay = Long.MAX_VALUE, delaytmp = Long.MAX_VALUE;
		long downloadtime_tmp = 0, downloadtime = Long.MAX_VALUE;
		String starttime = "";

		// Keeps the largest download speed, the smallest positive delay and the smallest positive
		// duration, which is end time minus start time in milliseconds; e.g. delays 0, 35 and 20
		// give 20ms.
		for (int i = 0; i < jarraytmp_dl.length(); i++) {
			dl_speedtmp = jarraytmp_dl.optJSONObject(i).optLong("dl_speed");
			delaytmp = jarraytmp_dl.optJSONObject(i).optLong("dl_delay");
			starttime = jarraytmp_dl.optJSONObject(i).optString("starttime");
			downloadtime_tmp = DateTimeUtil.getFormatDateTime(jarraytmp_dl
					.optJSONObject(i).optString("endtime")).getTime()
					- DateTimeUtil.getFormatDateTime(starttime).getTime();

			if (dl_speedtmp > dl_speed) {
				dl_speed = dl_speedtmp;
			}
			if (delaytmp > 0 && delaytmp < delay) {
				delay = delaytmp;
			}

			// The upload array is read at the same index as the download array.
			if (jarraytmp_ul != null) {
				ul_speedtmp = jarraytmp_ul.optJSONObject(i).optLong("ul_speed");
				if (ul_speedtmp > ul_speed) {
					ul_speed = ul_speedtmp;
				}
			}

			if (downloadtime_tmp > 0 && downloadtime_tmp < downloadtime) {
				downloadtime = downloadtime_tmp;
			}
		}

		// A sentinel left at Long.MAX_VALUE means no positive value was found; -1 is then shown as
		// N/A.
		if (delay == Long.MAX_VALUE) {
			delay = -1;
		}

		if (downloadtime == Long.MAX_VALUE) {
			downloadtime = -1;
		}

		if (jarraytmp_ul != null) {
			holder.text2.setText(String.format(Tools.FormatUnit(dl_speed,
					this.ybType == 1))
					+ "↓\n"
					+ String.format(Tools.FormatUnit(ul_speed,
							this.ybType == 1)) + "↑");
		} else {
			holder.text2.setText(String.format(Tools.FormatUnit(dl_speed,
					this.ybType == 1))
					+ "↓");
		}

		if (this.type == 7) {
			// The duration is rounded to whole seconds, e.g. 2400 ms shows 2s.
			holder.text3
					.setText(downloadtime == -1 ? "N/A"
							: Math.round(downloadtime / 1000.0f) + "s");
		} else {
			holder.text3.setText(delay == -1 ? "N/A" : delay + "ms");
		}

		// Each row is forced to 40dp tall, converted to pixels.
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, DensityUtil.dip2px(mContext, 40)));
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView text1;
		TextView text2;
		TextView text3;
	}

}
