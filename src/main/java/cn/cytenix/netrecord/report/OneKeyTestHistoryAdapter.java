/*
 * Feeds a list of one-key test records held as a JSONArray of objects with "general", "ping",
 * "http" and "http_upload" parts. getView reuses rows through ViewHolder, picks an icon from the
 * network type, splits the start time onto two lines, and shows the smallest positive ping delay
 * and the largest download and upload speeds. Speeds are formatted by Tools.FormatUnit, with
 * ybType deciding the unit; getItem returns only a record's start time string.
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

public class OneKeyTestHistoryAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private JSONArray jarray = new JSONArray();
	/**
	 * Passed to Tools.FormatUnit as the boolean ybType == 1.
	 */
	private int ybType = 1;/* 速率单位，1 代表 KB/s */
	
	public OneKeyTestHistoryAdapter(Context context, JSONArray jarray, int ybType)
	{
		mInflater = LayoutInflater.from(context);
		this.jarray = jarray;
		this.ybType = ybType;
	}

	@Override
	public int getCount()
	{
		return this.jarray.length();
	}

	@Override
	public Object getItem(int position)
	{
		JSONObject obj = this.jarray.optJSONObject(position);
		// Returns the start time text rather than the record, so callers get a String.
		return obj.optJSONObject("general").optString("starttime");
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// A new row is inflated only when no recycled view is supplied; the holder stored in its
		// tag saves the findViewById lookups on reuse.
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.history_onekeytest_list_item, null);
			holder = new ViewHolder();
			holder.iv_nettype = (ImageView) convertView.findViewById(R.id.iv_nettype);
			holder.tv_testtime = (TextView) convertView.findViewById(R.id.tv_item_testtime);
			holder.tv_pingdelay = (TextView) convertView.findViewById(R.id.tv_item_pingdelay);
			holder.tv_httpspeed = (TextView) convertView.findViewById(R.id.tv_item_httpspeed);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject jobj = jarray.optJSONObject(position);
		JSONObject jobjtmp = jobj.optJSONObject("general");
		JSONArray pingtmp = jobj.optJSONArray("ping");
		JSONArray jarraytmp_dl = jobj.optJSONArray("http");
		JSONArray jarraytmp_ul = jobj.optJSONArray("http_upload");
		
		// 设置网络图标
		String typeStr = jobjtmp.optString("networktype");
		if(typeStr.equalsIgnoreCase("WIFI"))
		{
			holder.iv_nettype.setImageResource(R.drawable.results_icon_wifi);
		}
		else if(typeStr.equalsIgnoreCase("GSM") || typeStr.equals("CDMA"))
		{
			holder.iv_nettype.setImageResource(R.drawable.results_icon_cell);
		}
		else if(typeStr.equalsIgnoreCase("LTE"))
		{
			holder.iv_nettype.setImageResource(R.drawable.results_icon_lte);
		}
		else
		{
			// Any other value, including a missing type read as an empty string, gets the 3G icon.
			holder.iv_nettype.setImageResource(R.drawable.results_icon_g3);
		}
		
		//设置时间
		String[] timeStr = jobjtmp.optString("starttime").split(" ");
		// starttime must contain a space: date and time go on separate lines, and with no space
		// timeStr[1] throws ArrayIndexOutOfBoundsException.
		holder.tv_testtime.setText(timeStr[0] + "\n" + timeStr[1]);
		
		// 分别取下载、上传速率的最大值
		long pingdelay = Long.MAX_VALUE;
		long dl_speed = 0;
		long ul_speed = 0;
		if(jarraytmp_dl != null)
		{
			//取下载速率
			for(int i = 0; i < jarraytmp_dl.length(); i++)
			{
				long dl_speedtmp = jarraytmp_dl.optJSONObject(i).optLong("dl_speed");
				// Starting from 0 keeps the largest value; entries without "dl_speed" read as 0,
				// and negative speeds never win.
				if(dl_speedtmp > dl_speed)
				{
					dl_speed = dl_speedtmp;
				}
			}
		}
		if(jarraytmp_ul != null)
		{
			//取上传速率
			for(int i = 0; i < jarraytmp_ul.length(); i++)
			{
				long ul_speedtmp = jarraytmp_ul.optJSONObject(i).optLong("ul_speed");
				
				if(ul_speedtmp > ul_speed)
				{
					ul_speed = ul_speedtmp;
				}
			}
		}
		//取大于 0 的最小延时
		if(pingtmp != null)
		{
			for(int i = 0; i < pingtmp.length(); i++)
			{
				long pingdelaytmp = pingtmp.optJSONObject(i).optLong("delay");
				
				// Zero and negative delays are skipped, so delays 0, 35 and 20 give 20.
				if((pingdelaytmp > 0) && (pingdelaytmp < pingdelay))
				{
					pingdelay = pingdelaytmp;
				}
			}
			if(pingdelay == Long.MAX_VALUE)
			{
				pingdelay = -1;//特殊值表示无数据
			}
				
		}
		
		// A missing ping array leaves MAX_VALUE and an array with no positive delay gives -1; both
		// show N/A.
		if(pingdelay == Long.MAX_VALUE || pingdelay == -1)
		{
			//没数据显示 N/A
			holder.tv_pingdelay.setText("N/A");
		}
		else
		{
			holder.tv_pingdelay.setText(pingdelay + "ms");
		}

		// The upload line is added only when an "http_upload" array exists; a missing "http" array
		// still shows a download speed of 0.
		if(jarraytmp_ul != null)
		{
			String downupSpeedString = "";
			downupSpeedString = String.format(Tools.FormatUnit(dl_speed, ybType == 1)) + "↓\n"
					+ String.format(Tools.FormatUnit(ul_speed, ybType == 1)) + "↑";
			
			holder.tv_httpspeed.setText(downupSpeedString);
		}
		else
		{
			String downupSpeedString = "";
			downupSpeedString = String.format(Tools.FormatUnit(dl_speed, ybType == 1)) + "↓";
			
			holder.tv_httpspeed.setText(downupSpeedString);
		}
		
		
		return convertView;
	}

	static class ViewHolder
	{
		ImageView iv_nettype;
		TextView tv_testtime;
		TextView tv_pingdelay;
		TextView tv_httpspeed;
	}
}
