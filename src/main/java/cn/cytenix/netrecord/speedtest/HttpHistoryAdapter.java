/*
 * Lists summary records, one row per array entry. Each row shows an icon for the network type and
 * the start time split over two lines. It also shows the highest download speed, plus the highest
 * upload speed when an "http_upload" array exists. The last column shows the shortest positive
 * download time for type 7 and the shortest positive delay otherwise. These values are aggregated
 * over the record's "http" entries, with upload entries read at the same indexes.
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
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpHistoryAdapter extends BaseAdapter
{
	private JSONArray jarray =  new JSONArray();
	private LayoutInflater mInflater;
	private int ybType = 1;
	private int type = 1;
	/**
	 * The array is kept as given and is read on every call.
	 */
	public HttpHistoryAdapter(Context context,JSONArray jarray,int ybType) 
	{
		mInflater = LayoutInflater.from(context);
		this.jarray = jarray;
		this.ybType = ybType;
	}
	public HttpHistoryAdapter(Context context,JSONArray jarray,int ybType,int type) 
	{
		this(context,jarray,ybType);
		this.type = type;
	}
	@Override
	public int getCount() 
	{
		return jarray.length();
	}

	@Override
	public Object getItem(int arg0) {	
		
		// Returns the record's start time string, not the JSON record itself.
		return jarray.optJSONObject(arg0).optJSONObject("general").optString("starttime");
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	@Override
	public View getView(int index, View convertView, ViewGroup arg2) 
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.history_speedtest_list_item, null);
			
			holder = new ViewHolder();
			holder.image = (ImageView)convertView.findViewById(R.id.history_list_item_image);
			holder.text1 = (TextView)convertView.findViewById(R.id.history_list_item_text1);
			holder.text2 = (TextView)convertView.findViewById(R.id.history_list_item_text2);
			holder.text3 = (TextView)convertView.findViewById(R.id.history_list_item_text3);
			
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject jobjtmp = jarray.optJSONObject(index).optJSONObject("general");
		JSONArray jarraytmp_dl = jarray.optJSONObject(index).optJSONArray("http");
		JSONArray jarraytmp_ul = jarray.optJSONObject(index).optJSONArray("http_upload");
		
		String typeStr = jobjtmp.optString("networktype");
		// Any type not matched here, including an empty string, gets the 3G icon.
		if(typeStr.equalsIgnoreCase("WIFI"))
		{
			holder.image.setImageResource(R.drawable.results_icon_wifi_jk);
		}
		else if(typeStr.equalsIgnoreCase("GSM") || typeStr.equals("CDMA"))
		{
			holder.image.setImageResource(R.drawable.results_icon_cell);

		}
		else if(typeStr.equalsIgnoreCase("LTE"))
		{
			holder.image.setImageResource(R.drawable.results_icon_lte);

		}
		else
		{
			holder.image.setImageResource(R.drawable.results_icon_g3);
		}
		
		// The start time must contain a space; "A B" becomes "A\nB", while a value without a space
		// makes timeStr[1] throw, and this method does not catch it.
		String[] timeStr = jobjtmp.optString("starttime").split(" ");
		holder.text1.setText(timeStr[0] + "\n" + timeStr[1]);
		
		// Speeds start at 0 and keep the maximum. Delay and download time start at Long.MAX_VALUE
		// and keep the smallest positive value; an untouched sentinel becomes -1, which is shown
		// as N/A.
		long dl_speed = 0;
		long ul_speed = 0;
		long downloadtime = Long.MAX_VALUE;
		long delay = Long.MAX_VALUE;
		for(int i = 0; jarraytmp_dl != null && i < jarraytmp_dl.length(); i++)
		{
			long dl_speedtmp = jarraytmp_dl.optJSONObject(i).optLong("dl_speed");
			long delaytmp = jarraytmp_dl.optJSONObject(i).optLong("dl_delay");
			String starttime = jarraytmp_dl.optJSONObject(i).optString("starttime");
			String endtime  = jarraytmp_dl.optJSONObject(i).optString("endtime");
			long downloadtime_tmp = DateTimeUtil.getFormatDateTime(endtime).getTime() - DateTimeUtil.getFormatDateTime(starttime).getTime();
			if(dl_speedtmp > dl_speed)
				dl_speed = dl_speedtmp;
			if((delaytmp > 0) && (delaytmp < delay))
				delay  = delaytmp;
			// Upload entries are read at the same index i, so only as many as there are "http"
			// entries are considered.
			if(jarraytmp_ul != null)
			{
				long ul_speedtmp = jarraytmp_ul.optJSONObject(i).optLong("ul_speed");
				if(ul_speedtmp > ul_speed)
					ul_speed = ul_speedtmp;
			}
			if((downloadtime_tmp > 0) && (downloadtime_tmp < downloadtime))
				downloadtime  = downloadtime_tmp;
		}
		if(delay == Long.MAX_VALUE)
			delay = -1;
		if(downloadtime == Long.MAX_VALUE)
			downloadtime = -1;
		
		if(jarraytmp_ul != null)
			holder.text2.setText(String.format(Tools.FormatUnit(dl_speed, ybType == 1)) + "↓\n" + String.format(Tools.FormatUnit(ul_speed, ybType == 1))+"↑");
		else
			holder.text2.setText(String.format(Tools.FormatUnit(dl_speed, ybType == 1)) + "↓");
		if(type == 7)
		{
			// Rounded to whole seconds with float division; for example, 12500 ms gives 12.5 and
			// shows "13s".
			holder.text3.setText((downloadtime == -1)?"N/A":Math.round(downloadtime/1000f) + "s");
		}
		else
		{
			// For example, delays 80, -1 and 45 give "45ms", and all-non-positive delays give
			// "N/A".
			holder.text3.setText((delay == -1)?"N/A":delay + "ms");
		}
		return convertView;	
	}
	
	static class ViewHolder 
	{
		ImageView image;
		TextView text1;
		TextView text2;
		TextView text3;
	}
	
}
