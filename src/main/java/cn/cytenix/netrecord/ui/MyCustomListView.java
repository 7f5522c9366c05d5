/*
 * Renders a JSON array of [name, value] pairs as a vertical, scrollable stack of rows built by the
 * inherited setItem. initData wraps a padded linear layout in a scroll view, fills it through
 * initView and adds it to this view. A 10dp spacer comes before the rows. Rows overlap by 2dp and
 * take top, middle or bottom backgrounds by position.
 */
package cn.cytenix.netrecord.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DensityUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class MyCustomListView extends ItemView {

	public MyCustomListView(Context context) {
		super(context);	
	}
	
	/**
	 * nameLenght is the name column width in dp, passed straight to setItem.
	 */
	public void initData(Context context, JSONArray jarray, int nameLenght) {

		ScrollView scrollview = new ScrollView(context);
		scrollview.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scrollview.setScrollbarFadingEnabled(false);
		
		LinearLayout linearlayout = new LinearLayout(context);
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		linearlayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearlayout.setPadding(DensityUtil.dip2px(context, 10),
				DensityUtil.dip2px(context, 10),
				DensityUtil.dip2px(context, 10),
				DensityUtil.dip2px(context, 10));


		// A malformed entry stops row building at that point. Rows already added stay, and the
		// scroll view is still attached.
		try {
			initView(context, linearlayout, jarray, nameLenght);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		scrollview.addView(linearlayout);
		addView(scrollview);
	}

	private void initView (Context context,LinearLayout linearlayout,JSONArray jarray,int nameLenght) throws JSONException{
		//上方空白列
		RelativeLayout relatab = new RelativeLayout(context);
		LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 10));
		relatab.setLayoutParams(rlp);
		
		LinearLayout.LayoutParams tabllp = new  LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 10));
		// The negative margin pulls the first row 2dp up over the spacer.
		tabllp.bottomMargin = DensityUtil.dip2px(context, -2);
		
		linearlayout.addView(relatab, tabllp);
		
		//主体
		for (int i = 0; i < jarray.length(); i++) {
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// Each entry must be an array with at least two elements: index 0 is the name and
			// index 1 the value.
			RelativeLayout relativelayout = setItem(
					context,
					jarray.getJSONArray(i).getString(0),
					jarray.getJSONArray(i).getString(1),
					nameLenght,
					context.getResources().getColor(R.color.black),
					context.getResources().getColor(R.color.bluegray));
			
			// A one-element array takes this branch, so a lone row gets the top background.
			if (i == 0) {
				relativelayout.setBackgroundResource(R.drawable.up3);
				llp.setMargins(0, 0, 0, 0);
			} else if (i == jarray.length() - 1) {
				relativelayout.setBackgroundResource(R.drawable.down3);
				llp.setMargins(0, DensityUtil.dip2px(context, -2), 0, 0);
			} else {
				relativelayout.setBackgroundResource(R.drawable.center3);
				llp.setMargins(0, DensityUtil.dip2px(context, -2), 0, 0);
			}
			
			linearlayout.addView(relativelayout, llp);
		}		

	}
}
