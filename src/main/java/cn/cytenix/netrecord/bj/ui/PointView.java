/*
 * A row of indicator dots: init adds the given number of ImageViews as children, and setcurpoint
 * gives one dot the selected drawable and every other dot the unselected one. Drawables passed to
 * setImageResource are read at the time setcurpoint runs, so they take effect on the next
 * setcurpoint call.
 */
package cn.cytenix.netrecord.bj.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.cytenix.netrecord.base.R;

import java.util.ArrayList;
import java.util.List;

public class PointView extends LinearLayout {

	private int point1 = R.drawable.guide_point1;// 未选中的点

	private int point2 = R.drawable.guide_point2;// 选中的点

	private int count = 0;// 点的数量

	private List<ImageView> list = new ArrayList<ImageView>();// 装着点的集合

	public PointView(Context context) {
		super(context);
	}

	public PointView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 设置图片资源
	public void setImageResource(int resource_selected, int resource_unselected) {
		this.point2 = resource_selected;
		this.point1 = resource_unselected;
	}

	// 初始化View
	public void init(int pointcount, Context context) {
		count = pointcount;
		for (int i = 0; i < pointcount; i++) {
			ImageView iv = new ImageView(context);
			iv.setImageResource(point2);
			addView(iv);
			list.add(iv);
		}
		// Repaints so that dot 0 is selected and the rest are unselected, which replaces the
		// selected drawable that each new dot got above.
		setcurpoint(0);
	}

	public int getCount() {
		return count;
	}

	// 设置当前点
	public void setcurpoint(int index) {
		for (int i = 0; i < list.size(); i++) {
			if (i == index) {
				list.get(i).setImageResource(point2);
			} else {
				list.get(i).setImageResource(point1);
			}
		}
	}

}
