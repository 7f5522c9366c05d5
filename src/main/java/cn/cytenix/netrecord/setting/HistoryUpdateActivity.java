/*
 * Shows the release log as a list of entries, each with a version, a date and notes. onCreate
 * first tries to fill the list from a JSON cache in SharedPreferences, which it only trusts when
 * the cached version matches the app's version string. If nothing was loaded, it requests the log
 * from the server with type 2. The reply reaches handleMessage, which merges the rows into the
 * same list the adapter holds, writes the list back to the cache and refreshes the view.
 */
package cn.cytenix.netrecord.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryUpdateActivity extends BaseActivity
{
	/**
	 * The adapter keeps a reference to this same list, so it must be changed in place (add, set)
	 * rather than reassigned, or the view would stop seeing updates.
	 */
	private List<VersionInfo> list = new ArrayList<VersionInfo>();
	private ListView listView;
	private Button back;
	private VersionInfoAdapter mAdapter;
	/**
	 * Besides being the request path, its hashCode is the message id that handleMessage matches
	 * replies against.
	 */
	private String url = "/version/GetVersionDetail.mt";
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historyupdate);
		preferences = getSharedPreferences("HISTORY_VERSION_INFO", Activity.MODE_PRIVATE);
		back = (Button) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listView);
		mAdapter = new VersionInfoAdapter(this, list);
		TextView title = new TextView(this);
		title.setText("系统版本升级日志：");
		title.setTextColor(Color.WHITE);
		title.setTextSize(16);
		
		// 10dp is converted to pixels for the header padding, and the top edge gets double that.
		int padding = DensityUtil.dip2px(this, 10);
		title.setPadding(padding, padding*2, padding,padding);
		listView.addHeaderView(title);
		listView.setAdapter(mAdapter);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				back();
			}
		});

		String versioninfo = preferences.getString("LASTUPDATE_VERSION_INFO", "");
		String version = preferences.getString("LASTUPDATE_VERSION", "");
		// LASTUPDATE_VERSION holds the version of the first entry saved by handleMessage, so the
		// cache is reused only while that entry matches the app's own version resource.
		if(version.equals(getResources().getString(R.string.version)))
		{
			if(!TextUtils.isEmpty(versioninfo))
			{
				try
				{
					Gson gson = new Gson();
					// 填入适配器已持有的列表，缓存内容才能显示
					List<VersionInfo> cached = gson.fromJson(versioninfo, new TypeToken<List<VersionInfo>>()
					{
					}.getType());
					if (cached != null)
					{
						// The rows are appended to the adapter's list instead of replacing it,
						// which is why they appear without a new adapter.
						list.addAll(cached);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// The network request happens only when the cache was stale, empty or failed to parse.
		if(list == null || list.size() == 0)
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", 2);
			NetWorkUtil.getInstance().startOneHttpRequestWithParams(this, new MtnosHttpHandler(this, this), url, params, true, "努力加载中...");
		}

	}

	@Override
	public boolean handleMessage(Message msg)
	{
		if (msg.what == url.hashCode())
		{
			JSONObject response = (JSONObject) msg.obj;
			// Each element of Datas is itself an array laid out as [version, date, info];
			// optString gives an empty string for a missing position.
			JSONArray jarray = response.optJSONArray("Datas");
			if (jarray != null)
			{
				for (int i = 0; i < jarray.length(); i++)
				{
					JSONArray tmp = jarray.optJSONArray(i);
					VersionInfo vi = new VersionInfo();
					vi.setVersion(tmp.optString(0));
					vi.setDate(tmp.optString(1));
					vi.setInfo(tmp.optString(2));
					// contains and indexOf use VersionInfo.equals, which compares version only. If
					// a version appears twice in one reply, it keeps its first position but takes
					// the later row's date and notes.
					if (!list.contains(vi))
						list.add(vi);
					else
					{
						list.set(list.indexOf(vi), vi);
						MyLog.d("awen", "修正数据~~~");
					}
				}
				// The first entry's version becomes the cache key checked in onCreate, and the
				// whole list is stored as JSON next to it.
				if (list.size() > 0)
				{
					preferences.edit()
							.putString("LASTUPDATE_VERSION", list.get(0).getVersion())
							.putString("LASTUPDATE_VERSION_INFO", new Gson().toJson(list))
							.commit();
				}
			}
			// The view is refreshed even when Datas is missing, so the list simply stays as it
			// was.
			mAdapter.notifyDataSetChanged();
			return true;
		}

		return super.handleMessage(msg);
	}

	private class VersionInfoAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private List<VersionInfo> list = new ArrayList<VersionInfo>();

		public VersionInfoAdapter(Context context, List<VersionInfo> list)
		{
			super();
			// This replaces the field's initial empty list with the activity's list, so getCount
			// and getView read the shared data.
			this.list = list;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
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
			// New rows inflate the layout and keep their TextViews in a ViewHolder tag; recycled
			// rows reuse the tag to avoid repeated findViewById calls.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listformat_versioninfo, null);
				holder.tv_version = (TextView) convertView.findViewById(R.id.tv_version);
				holder.tv_data = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_versioninfo = (TextView) convertView.findViewById(R.id.tv_versioninfo);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			VersionInfo vi = list.get(position);
			holder.tv_version.setText("版本:v" + vi.getVersion());
			// Only the text before the first space is shown, so a value like "D T" displays as
			// "D"; a date with no space is shown whole.
			holder.tv_data.setText(vi.getDate().split(" ")[0]);
			// Empty or null notes display a placeholder text instead of a blank line.
			holder.tv_versioninfo.setText(TextUtils.isEmpty(vi.getInfo()) ? "无" : vi.getInfo());

			return convertView;
		}

		private class ViewHolder
		{
			private TextView tv_version;
			private TextView tv_data;
			private TextView tv_versioninfo;
		}
	}

	/**
	 * Gson turns these fields to JSON for the cache and back again. The date and notes fields
	 * start empty, and the version starts at "1.0.0" unless it is set.
	 */
	private class VersionInfo
	{
		private String version = "1.0.0";
		private String date = "";
		private String info = "";

		public String getVersion()
		{
			return version;
		}

		public void setVersion(String version)
		{
			this.version = version;
		}

		public String getDate()
		{
			return date;
		}

		public void setDate(String date)
		{
			this.date = date;
		}

		public String getInfo()
		{
			return info;
		}

		public void setInfo(String info)
		{
			this.info = info;
		}

		/**
		 * Two entries are equal whenever their version strings match, whatever their date or
		 * notes; this drives the merge in handleMessage.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (o instanceof VersionInfo)
			{
				return version.equals(((VersionInfo) o).getVersion());
			}

			return false;
		}
	}
}
