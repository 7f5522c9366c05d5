/*
 * Shows a vertically scrolling list of websites built from a JSON array of [name, address] pairs.
 * Each row comes from the inherited setItem, and addView appends rows to the same column.
 */
package cn.cytenix.netrecord.internettest;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.cytenix.util.DensityUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class WebSiteByselfListView extends WebSiteByselfItemView {
	private Context context;
	private LinearLayout linearlayout;

	public WebSiteByselfListView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Creates the column that addView writes into, so it must run before any call to addView. A
	 * malformed entry stops the loop, and the rows built before it remain.
	 */
	public void initData(JSONArray jarray) {
		ScrollView scrollview = new ScrollView(context);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollview.setLayoutParams(rlp);
		scrollview.setScrollbarFadingEnabled(false);

		linearlayout = new LinearLayout(context);
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearlayout.setLayoutParams(rlp2);
		try {
			initView(jarray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		scrollview.addView(linearlayout);
		addView(scrollview);
	}

	private void initView(JSONArray jarray) throws JSONException {
		for (int i = 0; i < jarray.length(); i++) {
			addView(jarray.getJSONArray(i).getString(0),
					jarray.getJSONArray(i).getString(1));
		}
	}

	/**
	 * Passes the column to setItem so that a row's delete button removes the row from this list.
	 */
	public void addView(String websitename, String website) {
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 60));
		RelativeLayout relativelayout = setItem(context, linearlayout,
				websitename, website);
		// A color value of 0 makes the row background transparent.
		relativelayout.setBackgroundColor(0);
		linearlayout.addView(relativelayout, llp);
	}
}
