package cn.cytenix.netrecord.ui;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 正方形的RelativeLayout：高度取宽度，网格中的"+"格子与其它格子一样大
 */
public class SquareRelativeLayout extends RelativeLayout {

	public SquareRelativeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
