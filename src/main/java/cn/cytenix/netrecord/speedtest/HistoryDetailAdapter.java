/*
 * Binds one detail record to a list. For type 2 the list has at most one row, filled from the
 * record's "ftp" object. For every other type there is one row per entry of the "http" array, and
 * the entry at the same index of "http_upload", when present, supplies the upload speed. Each row
 * fills a fixed grid of label and value views cached in a ViewHolder. The labels depend on the
 * type and on whether an upload entry exists, and the coordinate pair always comes from the
 * record's "general" object.
 */
package cn.cytenix.netrecord.speedtest;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.ui.FontFitTextView;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryDetailAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private Context context;
	private int ybType = 1;
	private int type = 1;

	/**
	 * With this constructor type stays 1. A missing "http" array is replaced by an empty one so
	 * getCount returns 0, but mJsonArray_ul may stay null, which getView checks.
	 */
	public HistoryDetailAdapter(Context context,  JSONObject jobjData, int ybType) 
	{
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.ybType = ybType;
		this.jobjData = jobjData;
		
		mJsonArray_dl = jobjData.optJSONArray("http");
		mJsonArray_ul = jobjData.optJSONArray("http_upload");
		if(mJsonArray_dl == null)
			mJsonArray_dl = new JSONArray();
	}
	/**
	 * The "ftp" object is read only for type 2; if that key is missing it becomes null and
	 * getCount reports no rows.
	 */
	public HistoryDetailAdapter(Context context,  JSONObject jobjData, int ybType,int type) 
	{
		this(context, jobjData, ybType);
		this.type = type;
		if(type == 2)
		{
			mJsonObj_ftp = jobjData.optJSONObject("ftp");
		}
	}
	/**
	 * Java runs these initializers before the constructor body, whatever their textual position,
	 * so the constructor's assignments override them; for types other than 2, mJsonObj_ftp keeps
	 * this empty object.
	 */
	private JSONObject jobjData = new JSONObject();
	private JSONArray mJsonArray_dl = new JSONArray();
	private JSONArray mJsonArray_ul = new JSONArray();
	private JSONObject mJsonObj_ftp = new JSONObject();
	@Override
	public int getCount() 
	{
		// For example, type 2 with an "ftp" object gives 1 row; type 1 with three "http" entries
		// gives 3.
		if(type == 2)
			return (mJsonObj_ftp != null)?1:0;
		else
			return mJsonArray_dl.length();
	}

	@Override
	public Object getItem(int arg0) 
	{
		// For type 2 every position maps to the single FTP object.
		if(type == 2)
			return mJsonObj_ftp;
		else
			return mJsonArray_dl.optJSONObject(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) 
	{
		ViewHolder holder;
		// Rows are recycled. Lookups and the left gravity are done only on inflation, while all
		// texts are reset on every bind.
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.history_detail_list_item, null);
			holder = new ViewHolder();
			
			holder.tv_url = (FontFitTextView)convertView.findViewById(R.id.tv_url);
			holder.tv_url.setGravity(Gravity.LEFT);
			
			holder.tv_11 = (FontFitTextView)convertView.findViewById(R.id.tv_11);
			holder.tv_11.setGravity(Gravity.LEFT);
			holder.tv_12 = (FontFitTextView)convertView.findViewById(R.id.tv_12);
			holder.tv_12.setGravity(Gravity.LEFT);
			
			holder.tv_21 = (FontFitTextView)convertView.findViewById(R.id.tv_21);
			holder.tv_21.setGravity(Gravity.LEFT);
			holder.tv_22 = (FontFitTextView)convertView.findViewById(R.id.tv_22);
			holder.tv_22.setGravity(Gravity.LEFT);
			
			holder.tv_31 = (FontFitTextView)convertView.findViewById(R.id.tv_31);
			holder.tv_31.setGravity(Gravity.LEFT);
			holder.tv_32 = (FontFitTextView)convertView.findViewById(R.id.tv_32);
			holder.tv_32.setGravity(Gravity.LEFT);
			
			holder.tv_41 = (FontFitTextView)convertView.findViewById(R.id.tv_41);
			holder.tv_41.setGravity(Gravity.LEFT);
			holder.tv_42 = (FontFitTextView)convertView.findViewById(R.id.tv_42);
			holder.tv_42.setGravity(Gravity.LEFT);
			
			holder.tv_label_11 = (FontFitTextView)convertView.findViewById(R.id.tv_label_11);
			holder.tv_label_12 = (FontFitTextView)convertView.findViewById(R.id.tv_label_12);
			holder.tv_label_21 = (FontFitTextView)convertView.findViewById(R.id.tv_label_21);
			holder.tv_label_22 = (FontFitTextView)convertView.findViewById(R.id.tv_label_22);
			holder.tv_label_31 = (FontFitTextView)convertView.findViewById(R.id.tv_label_31);
			holder.tv_label_32 = (FontFitTextView)convertView.findViewById(R.id.tv_label_32);
			holder.tv_label_41 = (FontFitTextView)convertView.findViewById(R.id.tv_label_41);
			holder.tv_label_42 = (FontFitTextView)convertView.findViewById(R.id.tv_label_42);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Any exception, such as a missing "general" object, leaves the row partly filled, but the
		// view is still returned.
		try
		{
			// optJSONObject returns null for an index out of range; the type 2 branch never uses
			// this value, so an empty array is harmless there.
			JSONObject jsonObj_dl = mJsonArray_dl.optJSONObject(arg0);
			JSONObject jsonObj_ul = null;
			if(mJsonArray_ul != null)
				jsonObj_ul = mJsonArray_ul.optJSONObject(arg0);
			
			//以下为标签文本
			holder.tv_label_11.setText(context.getResources().getString(R.string.speedtest_http_type));
			holder.tv_label_12.setText(context.getResources().getString(R.string.speedtest_http_delay2));
			if(type == 2)
			{
				if(mJsonObj_ftp != null)
				{
					holder.tv_label_12.setText(context.getResources().getString(R.string.speedtest_ftp_delay));
					holder.tv_label_21.setText(context.getResources().getString(R.string.speedtest_http_speed_dl));
					holder.tv_label_22.setText(context.getResources().getString(R.string.speedtest_http_speed_ul));
					//以下为标签数值
					holder.tv_url.setText(mJsonObj_ftp.optString("url"));
					holder.tv_11.setText(mJsonObj_ftp.optString("networktype"));
					// Only -1 is shown as N/A; a missing key reads as 0 and shows "0ms".
					if(mJsonObj_ftp.optInt("dl_delay") == -1)
					{
						holder.tv_12.setText("N/A");
					}
					else
					{
						holder.tv_12.setText(mJsonObj_ftp.optInt("dl_delay") + "ms");
					}
				
					holder.tv_21.setText(Tools.FormatUnit(mJsonObj_ftp.optLong("dl_speed"), ybType == 1));
					holder.tv_22.setText(Tools.FormatUnit(mJsonObj_ftp.optLong("ul_speed"), ybType == 1));
					
					holder.tv_31.setText(mJsonObj_ftp.optInt("lac") + "");
					holder.tv_32.setText(mJsonObj_ftp.optInt("ci") +"");
				}
			}
			else
			{
				// Type 7 shows download time in the second column; otherwise an upload entry at
				// this index switches to download/upload labels, else download/max speed.
				if(type == 7)
				{
					holder.tv_label_21.setText(context.getResources().getString(R.string.speedtest_http_speed2));
					holder.tv_label_22.setText(context.getResources().getString(R.string.speedtest_http_downloadtime));
				}
				else if(jsonObj_ul != null)
				{
					holder.tv_label_21.setText(context.getResources().getString(R.string.speedtest_http_speed_dl));
					holder.tv_label_22.setText(context.getResources().getString(R.string.speedtest_http_speed_ul));
				}
				else
				{
					holder.tv_label_21.setText(context.getResources().getString(R.string.speedtest_http_speed2));
					holder.tv_label_22.setText(context.getResources().getString(R.string.speedtest_http_maxspeed));
				}
	
				holder.tv_label_31.setText(context.getResources().getString(R.string.speedtest_http_lac));
				holder.tv_label_32.setText(context.getResources().getString(R.string.speedtest_http_ci));
				holder.tv_label_41.setText(context.getResources().getString(R.string.speedtest_http_longitude));
				holder.tv_label_42.setText(context.getResources().getString(R.string.speedtest_http_latitude));
				
				//以下为标签数值
				holder.tv_url.setText(jsonObj_dl.optString("url"));
				holder.tv_11.setText(jsonObj_dl.optString("networktype"));
				
				// Same -1 convention as the FTP branch.
				if(jsonObj_dl.optInt("dl_delay") == -1)
				{
					holder.tv_12.setText("N/A");
				}
				else
				{
					holder.tv_12.setText(jsonObj_dl.optInt("dl_delay") + "ms");
				}			
				
				holder.tv_21.setText(Tools.FormatUnit(jsonObj_dl.optLong("dl_speed"), ybType == 1));
				if(type == 7)
				{
					String starttime = jsonObj_dl.optString("starttime");
					String endtime  = jsonObj_dl.optString("endtime");
					// Milliseconds between the entry's start and end times as parsed by
					// DateTimeUtil; for example, 12500 ms shows "12s".
					long downloadtime = DateTimeUtil.getFormatDateTime(endtime).getTime() - DateTimeUtil.getFormatDateTime(starttime).getTime();
					// A zero or negative span, e.g. equal start and end times, is shown as N/A.
					if(downloadtime > 0)
					{
						holder.tv_22.setText(Math.round(downloadtime/1000)+"s");
					}
					else
					{
						holder.tv_22.setText("N/A");
					}
				}
				else if(jsonObj_ul != null)
					holder.tv_22.setText(Tools.FormatUnit(jsonObj_ul.optLong("ul_speed"), ybType == 1));
				else
					holder.tv_22.setText(Tools.FormatUnit(jsonObj_dl.optLong("dl_maxspeed"), ybType == 1));
				holder.tv_31.setText(jsonObj_dl.optInt("lac") + "");
				holder.tv_32.setText(jsonObj_dl.optInt("ci") +"");
			}
			// Stored coordinates are integers scaled by 1e6, so 116404000 is shown as
			// "116.404000"; the same record-wide values appear on every row.
			holder.tv_41.setText(String.format("%.6f", jobjData.optJSONObject("general").optInt("longitude_baidu_end")*1e-6));
			holder.tv_42.setText(String.format("%.6f", jobjData.optJSONObject("general").optInt("latitude_baidu_end")*1e-6));
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds the looked-up views of one row so a recycled row needs no findViewById calls; it is
	 * attached with setTag.
	 */
	static class ViewHolder 
	{
		FontFitTextView tv_label_11;
		FontFitTextView tv_label_12;
		FontFitTextView tv_label_21;
		FontFitTextView tv_label_22;
		FontFitTextView tv_label_31;
		FontFitTextView tv_label_32;
		FontFitTextView tv_label_41;
		FontFitTextView tv_label_42;
		
		FontFitTextView tv_url;
		FontFitTextView tv_11;
		FontFitTextView tv_12;
		FontFitTextView tv_21;
		FontFitTextView tv_22;
		FontFitTextView tv_31;
		FontFitTextView tv_32;
		FontFitTextView tv_41;
		FontFitTextView tv_42;
	}
}
