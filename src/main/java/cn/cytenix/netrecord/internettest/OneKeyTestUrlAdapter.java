package cn.cytenix.netrecord.internettest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;

import java.util.HashMap;
import java.util.List;

/**
 * 测试网站选择列表：每行是网站名("text")和是否选中("img")，点击一行切换选中状态，
 * 直接改写传入的数据，调用者确定时从中读取选择结果
 */
public class OneKeyTestUrlAdapter extends BaseAdapter
{
	private Context mContext;
	private List<HashMap<String, Object>> mDatas;

	public OneKeyTestUrlAdapter(Context context, List<HashMap<String, Object>> datas)
	{
		mContext = context;
		mDatas = datas;
	}

	@Override
	public int getCount()
	{
		return mDatas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listformat_onekeytesturl, parent, false);
		}
		final HashMap<String, Object> map = mDatas.get(position);
		((TextView) convertView.findViewById(R.id.tv_url)).setText((String) map.get("text"));
		((CheckBox) convertView.findViewById(R.id.cb_url)).setChecked((Boolean) map.get("img"));
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				map.put("img", !(Boolean) map.get("img"));
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * 是否至少选中了一个网站
	 */
	public boolean hasSelectUrl()
	{
		for (HashMap<String, Object> map : mDatas)
		{
			if ((Boolean) map.get("img"))
			{
				return true;
			}
		}
		return false;
	}
}
