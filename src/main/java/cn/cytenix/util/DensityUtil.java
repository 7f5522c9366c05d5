package cn.cytenix.util;

import android.content.Context;

/**
 * dp、sp 与像素之间的换算
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dip2pxf(context, dpValue) + 0.5f);
	}

	public static float dip2pxf(Context context, float dpValue) {
		return dpValue * context.getResources().getDisplayMetrics().density;
	}

	public static int sp2px(Context context, float spValue) {
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
