/*
 * Maps the running app's package name to a fixed LAC constant. Several packages share 40000, and
 * any package that is not listed gets Integer.MAX_VALUE.
 */
package cn.cytenix.util;

import android.content.Context;

public class ProvinceLacInfo {
	public static final String PACKAGE_YN = "cn.cytenix.netrecord.yn";
	public static final String PACKAGE_BJ = "cn.cytenix.netrecord.bj";
	public static final String PACKAGE_GD = "cn.cytenix.fetools.gd";
	public static final String PACKAGE_XA = "cn.cytenix.netrecord.xa";
	public static final String PACKAGE_SH_COLLECTION = "com.chinamobile.schedule";
	public static final String PACKAGE_SX = "cn.cytenix.netrecord.sx";
	public static final String PACKAGE_SD = "cn.cytenix.netrecord.sd";
	public static final int PROVINCE_LAC_YN = 50000;// 云南
	public static final int PROVINCE_LAC_BJ = 10000;// 北京
	public static final int PROVINCE_LAC_GD = 40000;// 广东
	public static final int PROVINCE_LAC_XA = 47000;// 西安
	public static final int PROVINCE_LAC_SH_COLLECTION = 40000;
	public static final int PROVINCE_LAC_SX = 40000;
	public static final int PROVINCE_LAC_SD = 40000;
	/**
	 * Returned for any package without a listed value.
	 */
	public static final int PROVINCE_LAC_UNKNOWN = Integer.MAX_VALUE;// 未知

	public static int getProvinceLac(Context context) {
		// This starting value is always replaced, since every branch, the else included, assigns
		// result.
		int result = PROVINCE_LAC_GD;
		String packageName = context.getPackageName();
		// Matching is exact and case-sensitive through equals. For example,
		// "cn.cytenix.netrecord.xa" returns 47000, and a package with any other suffix falls to
		// the else branch.
		if (packageName.equals(PACKAGE_YN)) {
			result = PROVINCE_LAC_YN;
		} else if (packageName.equals(PACKAGE_BJ)) {
			result = PROVINCE_LAC_BJ;
		} else if (packageName.equals(PACKAGE_GD)) {
			result = PROVINCE_LAC_GD;
		} else if (packageName.equals(PACKAGE_XA)) {
			result = PROVINCE_LAC_XA;
		} else if (packageName.equals(PACKAGE_SH_COLLECTION)) {
			result = PROVINCE_LAC_SH_COLLECTION;
		} else if (packageName.equals(PACKAGE_SX)) {
			result = PROVINCE_LAC_SX;
		} else if (packageName.equals(PACKAGE_SD)) {
			result = PROVINCE_LAC_SD;
		} else {
			result = PROVINCE_LAC_UNKNOWN;
		}
		return result;
	}
}
