package cn.cytenix.netrecord.jk.ui;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;

public class AUTO extends AutoCompleteTextView {
	public AUTO(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public AUTO(Context context) {
		super(context);
	}
	public void setFilters(InputFilter[] filters) {
		// Whatever filters are passed are dropped and an empty filter array is installed, so no
		// input filter such as a max length applies.
		super.setFilters(new InputFilter[0]);
	}
	public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
		super.setAdapter(adapter);
	}
	/**
	 * Returns null instead of the adapter's filter; the base class filters through the adapter's
	 * filter it keeps from setAdapter, so typing still narrows the suggestion list.
	 */
	protected Filter getFilter() {
        return null;
    }
}
