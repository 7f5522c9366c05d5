package cn.cytenix.netrecord.jk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for an AutoCompleteTextView: the names that contain the typed text anywhere,
 * ignoring case, in their given order.
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
	private Context context;
	private List<String> names;
	private List<String> shown;
	private Filter filter;

	public AutoCompleteAdapter(Context context, List<String> names) {
		this.context = context;
		this.names = names;
		this.shown = this.names;
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
		((TextView) convertView).setText(shown.get(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// Runs on the filter's worker thread; only reads names.
					List<String> list = new ArrayList<String>();
					String key = constraint == null ? "" : constraint.toString().trim().toLowerCase();
					for (String name : names) {
						if (name.toLowerCase().contains(key))
							list.add(name);
					}
					FilterResults results = new FilterResults();
					results.values = list;
					results.count = list.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					shown = (List<String>) results.values;
					if (results.count > 0)
						notifyDataSetChanged();
					else
						notifyDataSetInvalidated();
				}
			};
		}
		return filter;
	}
}
