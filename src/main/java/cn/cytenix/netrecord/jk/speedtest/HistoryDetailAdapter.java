/*
 * Binds one speed-test record's JSON to the rows of a detail list. For FTP tests (type 2) the list
 * has a single row, built from the "ftp" object. For other types each element of the "http" array
 * becomes a row, paired by index with the same element of "http_upload" when that array exists.
 * getView reuses rows through ViewHolder, sets the label and value texts for the chosen case, and
 * ends every row with the end-point coordinates from the record's "general" object. ybType only
 * decides the flag passed to Tools.FormatUnit for speeds.
 */
package cn.cytenix.netrecord.jk.speedtest;

import android.content.Context;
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
	private LayoutInflater	mInflater;
	private Context			context;
	private int		ybType		= 1;
	/**
	 * With the three-argument constructor, type stays 1, so rows come from the "http" array and
	 * the ftp object is never read.
	 */
	private int type = 1; // 2--ftp; 7--http_download
	private JSONObject		jobjData	= new JSONObject();
	private JSONArray		mJsonArray_dl	= new JSONArray();
	private JSONArray		mJsonArray_ul	= new JSONArray();
	private JSONObject mJsonObj_ftp = new JSONObject();

	public HistoryDetailAdapter(Context context, JSONObject jobjData, int ybType)
	{
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.ybType = ybType;
		this.jobjData = jobjData;
		// 取该测试的网址信息
		mJsonArray_dl = jobjData.optJSONArray("http");
		mJsonArray_ul = jobjData.optJSONArray("http_upload");
		// Only the download array is replaced by an empty one when it is absent, so getCount and
		// getView can index it; the upload array may stay null and is null-checked in getView.
		if (mJsonArray_dl == null)
			mJsonArray_dl = new JSONArray();
	}

	public HistoryDetailAdapter(Context context, JSONObject jobjData,
			int ybType, int type)
	{
		this(context, jobjData, ybType);
		this.type = type;
		// mJsonObj_ftp is replaced by the record's "ftp" object, which may be null; in that case
		// getCount reports no rows.
		if (type == 2)
			mJsonObj_ftp = jobjData.optJSONObject("ftp");
	}

	@Override
	public int getCount()
	{
		// For example, a type-7 record whose "http" array has 3 elements gives 3 rows, while an
		// FTP record with an "ftp" object gives 1.
		return type == 2 ? (mJsonObj_ftp != null ? 1 : 0) : mJsonArray_dl
				.length();
	}


	@Override
	public Object getItem(int position)
	{
		return type == 2 ? mJsonObj_ftp : mJsonArray_dl
				.optJSONObject(position);
	}


	@Override
	public long getItemId(int position)
	{
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// 初始化list条目控件
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.history_detail_list_item2_jk, null);
			holder = new ViewHolder();
			holder.tv_url = (FontFitTextView) convertView.findViewById(R.id.tv_url);
			holder.tv_url.setGravity(android.view.Gravity.LEFT);
			holder.tv_11 = (FontFitTextView) convertView.findViewById(R.id.tv_11);
			holder.tv_11.setGravity(android.view.Gravity.LEFT);
			holder.tv_12 = (FontFitTextView) convertView.findViewById(R.id.tv_12);
			holder.tv_12.setGravity(android.view.Gravity.LEFT);
			holder.tv_21 = (FontFitTextView) convertView.findViewById(R.id.tv_21);
			holder.tv_21.setGravity(android.view.Gravity.LEFT);
			holder.tv_22 = (FontFitTextView) convertView.findViewById(R.id.tv_22);
			holder.tv_22.setGravity(android.view.Gravity.LEFT);
			holder.tv_31 = (FontFitTextView) convertView.findViewById(R.id.tv_31);
			holder.tv_31.setGravity(android.view.Gravity.LEFT);
			holder.tv_32 = (FontFitTextView) convertView.findViewById(R.id.tv_32);
			holder.tv_32.setGravity(android.view.Gravity.LEFT);
			holder.tv_41 = (FontFitTextView) convertView.findViewById(R.id.tv_41);
			holder.tv_41.setGravity(android.view.Gravity.LEFT);
			holder.tv_42 = (FontFitTextView) convertView.findViewById(R.id.tv_42);
			holder.tv_42.setGravity(android.view.Gravity.LEFT);
			holder.tv_label_11 = (FontFitTextView) convertView.findViewById(R.id.tv_label_11);
			holder.tv_label_12 = (FontFitTextView) convertView.findViewById(R.id.tv_label_12);
			holder.tv_label_21 = (FontFitTextView) convertView.findViewById(R.id.tv_label_21);
			holder.tv_label_22 = (FontFitTextView) convertView.findViewById(R.id.tv_label_22);
			holder.tv_label_31 = (FontFitTextView) convertView.findViewById(R.id.tv_label_31);
			holder.tv_label_32 = (FontFitTextView) convertView.findViewById(R.id.tv_label_32);
			holder.tv_label_41 = (FontFitTextView) convertView.findViewById(R.id.tv_label_41);
			holder.tv_label_42 = (FontFitTextView) convertView.findViewById(R.id.tv_label_42);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// jsonObj is read only outside the FTP branch; for type 2 it is fetched but not used.
		JSONObject jsonObj = null, jsonObj_ul = null;
		try
		{
			jsonObj = mJsonArray_dl.optJSONObject(position);
			if (mJsonArray_ul != null)
				jsonObj_ul = mJsonArray_ul.optJSONObject(position);

			// Labels are rewritten on every call because a recycled row may still show labels from
			// another case.
			holder.tv_label_11.setText(context.getResources().getString(R.string.speedtest_http_type));
			holder.tv_label_12.setText(context.getResources().getString(R.string.speedtest_http_delay2));
			if (type == 2)
			{
				if (mJsonObj_ftp != null)
				{
					holder.tv_label_12.setText(context.getResources().getString(R.string.speedtest_ftp_delay));
					holder.tv_label_21.setText(context.getResources().getString(R.string.speedtest_http_speed_dl));
					holder.tv_label_22.setText(context.getResources().getString(R.string.speedtest_http_speed_ul));

					holder.tv_url.setText(mJsonObj_ftp.optString("url"));
					holder.tv_11.setText(mJsonObj_ftp.optString("networktype"));
					// A delay of -1 is shown as N/A and any other value as whole milliseconds, so
					// 35 gives "35ms".
					if (mJsonObj_ftp.optInt("dl_delay") == -1) // ping失败
						holder.tv_12.setText("N/A");
					else
						holder.tv_12.setText(mJsonObj_ftp.optInt("dl_delay") + "ms");
					holder.tv_21.setText(Tools.FormatUnit(mJsonObj_ftp.optLong("dl_speed"), (ybType == 1 ? true : false)));
					holder.tv_22.setText(Tools.FormatUnit(mJsonObj_ftp.optLong("ul_speed"), (ybType == 1 ? true : false)));
					holder.tv_31.setText(mJsonObj_ftp.optInt("lac") + "");
					holder.tv_32.setText(mJsonObj_ftp.optInt("ci") + "");
				}

			}
			else
			{
				if (type == 7)
				{
					holder.tv_label_21.setText(context.getResources().getString(R.string.speedtest_http_speed2));
					holder.tv_label_22.setText(context.getResources().getString(R.string.speedtest_http_downloadtime));
				}
				else
				{

					// When a matching upload entry exists, the second column shows upload speed;
					// otherwise it shows the maximum download speed, which matches the value
					// chosen further down.
					if (jsonObj_ul != null)
					{
						holder.tv_label_21.setText(context.getResources().getString(R.string.speedtest_http_speed_dl));
						holder.tv_label_22.setText(context.getResources().getString(R.string.speedtest_http_speed_ul));
					}
					else
					{
						holder.tv_label_21.setText(context.getResources().getString(R.string.speedtest_http_speed2));
						holder.tv_label_22.setText(context.getResources().getString(R.string.speedtest_http_maxspeed));
					}
				}

				holder.tv_label_31.setText(context.getResources().getString(R.string.speedtest_http_lac));
				holder.tv_label_32.setText(context.getResources().getString(R.string.speedtest_http_ci));
				holder.tv_label_41.setText(context.getResources().getString(R.string.speedtest_http_longitude));
				holder.tv_label_42.setText(context.getResources().getString(R.string.speedtest_http_latitude));

				holder.tv_url.setText(jsonObj.optString("url"));
				holder.tv_11.setText(jsonObj.optString("networktype"));
				if (jsonObj.optInt("dl_delay") == -1) // ping失败
					holder.tv_12.setText("N/A");
				else
					holder.tv_12.setText(jsonObj.optInt("dl_delay") + "ms");
				holder.tv_21.setText(Tools.FormatUnit(jsonObj.optLong("dl_speed"), (ybType == 1 ? true : false)));
				if (type == 7)
				{
					String starttime = jsonObj.optString("starttime");
					String endtime = jsonObj.optString("endtime");
					// Download time is the gap between the parsed end and start timestamps in
					// milliseconds. It is cut to whole seconds before rounding, so 12800 ms shows
					// "12s", and a gap of zero or less shows N/A.
					long downloadtime = DateTimeUtil.getFormatDateTime(endtime).getTime()
							- DateTimeUtil.getFormatDateTime(starttime).getTime();
					if (downloadtime > 0)
						holder.tv_22.setText(String.valueOf(Math.round(downloadtime / 1000L)) + "s");// 单位：s
					else
						holder.tv_22.setText("N/A");
				}
				else
				{

					if (jsonObj_ul != null)
						holder.tv_22.setText(Tools.FormatUnit(jsonObj_ul.optLong("ul_speed"), (ybType == 1 ? true : false)));
					else
						holder.tv_22.setText(Tools.FormatUnit(jsonObj.optLong("dl_maxspeed"), (ybType == 1 ? true : false)));
				}

				holder.tv_31.setText(jsonObj.optInt("lac") + "");
				holder.tv_32.setText(jsonObj.optInt("ci") + "");
			}

			// 经度
			holder.tv_41.setText(String.format("%.6f", jobjData.optJSONObject("general").optInt("longitude_baidu_end") * 1e-6));
			// 纬度
			holder.tv_42.setText(String.format("%.6f", jobjData.optJSONObject("general").optInt("latitude_baidu_end") * 1e-6));
		}
		catch (Exception e)
		{
			// Any failure, such as a missing "general" object, is printed, and the row is returned
			// with whatever texts were set before the failure.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds a row's text views so that recycled rows skip findViewById; each label field names a
	 * column, and the matching number field holds its value.
	 */
	static class ViewHolder
	{
		FontFitTextView	tv_label_11;
		FontFitTextView	tv_label_12;
		FontFitTextView	tv_label_21;
		FontFitTextView	tv_label_22;
		FontFitTextView	tv_label_31;
		FontFitTextView	tv_label_32;
		FontFitTextView	tv_label_41;
		FontFitTextView	tv_label_42;
		FontFitTextView	tv_11;
		FontFitTextView	tv_12;
		FontFitTextView	tv_21;
		FontFitTextView	tv_22;
		FontFitTextView	tv_31;
		FontFitTextView	tv_32;
		FontFitTextView	tv_41;
		FontFitTextView	tv_42;
		FontFitTextView	tv_url;
	}
}
