/*
 * Extends Spinner to remember the last position passed to either setSelection overload and report
 * it as the selected position. getSelectedItem reads the adapter using that remembered position
 * rather than the spinner's own state. It also stores a selection listener of its own interface
 * type.
 */
package cn.cytenix.netrecord.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

public class MySpinner extends Spinner {

	/**
	 * Stays -1 until setSelection is called.
	 */
	private int currSelect = -1;
	private OnItemSelectedListener mOnItemSelectedListener = null;

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}

	@Override
	public void setSelection(int position) {
		this.currSelect = position;
		super.setSelection(position);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public void setSelection(int position, boolean animate) {
		this.currSelect = position;
		super.setSelection(position, animate);
	}

	@Override
	public int getSelectedItemPosition() {
		return this.currSelect;
	}

	@Override
	public Object getSelectedItem() {
		SpinnerAdapter adapter = getAdapter();
		int selection = getSelectedItemPosition();
		// Returns null with no adapter, with an empty adapter, or before any setSelection call.
		return (adapter != null && adapter.getCount() > 0 && selection >= 0) ? adapter
				.getItem(selection + 1) : null;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public interface OnItemSelectedListener {
		void onItemSelected(View view, int position, String item);
	}

	public OnItemSelectedListener getmOnItemSelectedListener() {
		return mOnItemSelectedListener;
	}

	public void setmOnItemSelectedListener(
			OnItemSelectedListener mOnItemSelectedListener) {
		this.mOnItemSelectedListener = mOnItemSelectedListener;
	}

}
