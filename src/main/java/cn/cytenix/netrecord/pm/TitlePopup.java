package cn.cytenix.netrecord.pm;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏下拉菜单：按添加顺序列出各项，点击一项后关闭并回调其位置
 */
public class TitlePopup extends PopupWindow
{
	private Context mContext;
	private ListView mListView;
	private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;

	public interface OnItemOnClickListener
	{
		void onItemClick(ActionItem item, int position);
	}

	public TitlePopup(Context context, int width, int height)
	{
		super(LayoutInflater.from(context).inflate(R.layout.title_popup, null), width, height);
		mContext = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFF3A4A5C));

		mListView = (ListView) getContentView().findViewById(R.id.title_list);
		mListView.setAdapter(new BaseAdapter()
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				if (convertView == null)
				{
					convertView = LayoutInflater.from(mContext).inflate(R.layout.listformat_titlepopup, parent, false);
				}
				ActionItem item = mActionItems.get(position);
				TextView tv = (TextView) convertView.findViewById(R.id.tv_popup_title);
				tv.setText(item.mTitle);
				tv.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
				return convertView;
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public Object getItem(int position)
			{
				return mActionItems.get(position);
			}

			@Override
			public int getCount()
			{
				return mActionItems.size();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				dismiss();
				if (mItemOnClickListener != null)
				{
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
	}

	public void addAction(ActionItem action)
	{
		if (action != null)
		{
			mActionItems.add(action);
		}
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener)
	{
		mItemOnClickListener = onItemOnClickListener;
	}

	/**
	 * 显示在触发它的视图下方
	 */
	public void show(View view)
	{
		((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
		showAsDropDown(view);
	}
}
