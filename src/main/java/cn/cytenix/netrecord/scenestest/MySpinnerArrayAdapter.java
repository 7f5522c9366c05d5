/*
 * Treats element 0 of the list as a placeholder. The closed spinner shows it until something is
 * selected, and the dropdown lists only elements 1 to n-1, with dropdown positions shifted down by
 * one. Clicking a dropdown row sets the MySpinner selection, calls its item listener and refreshes
 * the adapter. A one-element list shows a single blank, hidden row.
 */
package cn.cytenix.netrecord.scenestest;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.ui.MySpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * 重用spinner
 */
public class MySpinnerArrayAdapter<T> extends ArrayAdapter<T> {
	private List<T> objects = new ArrayList<T>();
	private LayoutInflater mInflater;
	private ViewHolder holder;
	private MySpinner mySpinner;

	public MySpinnerArrayAdapter(Context context, List<T> objects, MySpinner mySpinner) {
		super(context, R.layout.simple_spinner_dropdownview, objects);
		this.objects = objects;
		this.mySpinner = mySpinner;
		mInflater = (LayoutInflater) ((Activity) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getPosition(T object) {
		// Shifts the index to match the dropdown; for [hint, a, b], a maps to 0.
		return super.getPosition(object) - 1;
	}

	@Override
	public int getCount() {
		// For [hint, a, b] this gives 2 rows.
		return objects.size() != 1 ? objects.size() - 1 : 1;
	}

	@Override
	public View getDropDownView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.simple_spinner_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text1);
			// The listener reads the row's own holder from its tag, not the shared holder field,
			// which later calls overwrite.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHolder vh = (ViewHolder) v.getTag();
					mySpinner.setSelection(vh.index);
					if (mySpinner.getmOnItemSelectedListener() != null)
						mySpinner.getmOnItemSelectedListener().onItemSelected(v, vh.index, vh.text.getText().toString());
					notifyDataSetChanged();
					mySpinner.onDetachedFromWindow();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (objects.size() == 1) {
			holder.text.setText("");
			// The stored index is the dropdown position, not the list index; the closed view adds
			// the 1 back.
			holder.index = position;
			holder.text.setVisibility(View.GONE);
		} else {
			holder.text.setText(objects.get(position + 1).toString());
			holder.index = position;
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no selection, shows element 0, the placeholder. Otherwise it shows position+1,
		// capped at getCount: for [hint, a, b], position 1 shows b, and position 2 would give 3,
		// which is capped to 2.
		int np = mySpinner.getSelectedItemPosition() == -1 ? 0 : position + 1;
		if (objects.size() == 1) {
			np = 0;
		} else if (np > getCount())
			np = getCount();
		return super.getView(np, convertView, parent);
	}

	private class ViewHolder {
		private TextView text;
		private int index;
	}
}
