/*
 * Static helpers used across the app: reading the stored phone number, holding two process-wide
 * name lists, building a Baidu location option, setting slide animations on a ViewFlipper,
 * matching an APN name and mapping a signal level to an icon.
 */
package cn.cytenix.netrecord.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ViewFlipper;

import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

public class GV {
	private static List<String> jtnames = new ArrayList<String>();
	private static List<String> cjnames = new ArrayList<String>();

	public static String getNumber(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// Returns an empty string when no number has been saved yet.
		return sp.getString("phonenumber", "");
	}

	public static List<String> getJtnames() {
		return jtnames;
	}

	/**
	 * The setters replace the shared reference, so a caller still holding the old list keeps
	 * seeing the old contents.
	 */
	public static void setJtnames(List<String> jtnames) {
		GV.jtnames = jtnames;
	}

	public static List<String> getCjnames() {
		return cjnames;
	}

	public static void setCjnames(List<String> cjnames) {
		GV.cjnames = cjnames;
	}

	public static LocationClientOption getLocationClientOption(int spantime) {
		LocationClientOption option = new LocationClientOption();
		option.setPriority(1);// 设置定位优先级
		option.setAddrType("all");// 返回的定位结果包含地址信息 返回的地址信息类型 可选
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置返回值的坐标类型。 百度坐标
		// spantime is passed straight through as the interval between repeated location requests.
		option.setScanSpan(spantime); // 设置发起定位请求的间隔时间
		option.disableCache(false);// 启用缓存定位
		return option;
	}

	public static void setViewFlipperFromLeftToRightAnimation(
			ViewFlipper viewFlipper) {
		if (viewFlipper != null) {
			viewFlipper.setInAnimation(viewFlipper.getContext(),
					R.anim.view_push_right_in);
			viewFlipper.setOutAnimation(viewFlipper.getContext(),
					R.anim.view_push_right_out);
		}
	}

	public static void setViewFlipperFromRightToLeftAnimation(
			ViewFlipper viewFlipper) {
		if (viewFlipper != null) {
			viewFlipper.setInAnimation(viewFlipper.getContext(),
					R.anim.view_push_left_in);
			viewFlipper.setOutAnimation(viewFlipper.getContext(),
					R.anim.view_push_left_out);
		}
	}

	/**
	 * 判断运营商
	 */
	public static boolean containts(String strapn) {
		// The match is exact and case-sensitive, so "cmcc" or null gives false.
		List<String> strcmcc = new ArrayList<String>();
		strcmcc.add("CMCC");
		strcmcc.add("CMCC-EDU");
		return strcmcc.contains(strapn);
	}

	/**
	 * 信号强度图标
	 */
	public static int[] rxlev_imgs = { R.drawable.rxlev_0, R.drawable.rxlev_1,
			R.drawable.rxlev_2, R.drawable.rxlev_3, R.drawable.rxlev_4 };

}
