/*
 * Lists ScenesTestRecord entries, one row each showing the name, the test time and a label for the
 * test type. Rows are recycled by keeping a ViewHolder in each view's tag, so findViewById runs
 * only when a row is first inflated.
 */
package cn.cytenix.netrecord.scenestest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;

import java.util.ArrayList;
import java.util.List;

public class RebackAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's list itself, so the caller's later changes
	 * show after notifyDataSetChanged.
	 */
	private List<ScenesTestRecord> mList = new ArrayList<ScenesTestRecord>();
	private LayoutInflater inflater;

	public RebackAdapter(Context context, List<ScenesTestRecord> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ScenesTestRecord getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listformat_scenestestreback, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_testtime = (TextView) convertView.findViewById(R.id.tv_testtime);
			holder.tv_testtype = (TextView) convertView.findViewById(R.id.tv_testtype);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ScenesTestRecord scenesTestRecord = getItem(position);
		holder.tv_name.setText(scenesTestRecord.getName());
		holder.tv_testtime.setText(scenesTestRecord.getTesttime());
		// Type 1 gets the "my task" label; every other value gets the "my custom" label.
		holder.tv_testtype.setText(scenesTestRecord.getTesttype() == 1 ? "我的任务" : "我的定制");
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_name;
		private TextView tv_testtime;
		private TextView tv_testtype;
	}

}
