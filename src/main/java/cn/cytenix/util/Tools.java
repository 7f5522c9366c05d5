package cn.cytenix.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 常用工具：服务与网络状态、速率/流量/时长的显示格式、字号适配、栅格与距离计算
 */
public class Tools {

	/**
	 * 判断服务是否正在运行
	 * @param className 服务的完整类名
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		if (list != null) {
			for (ActivityManager.RunningServiceInfo info : list) {
				if (info.service.getClassName().equals(className))
					return true;
			}
		}
		return false;
	}

	/** 判断是否有可用的网络连接 */
	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isExternalStorageAvailabe() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 界面宽度（像素） */
	public static int getAtyWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/** 本机移动网络的 IPv4 地址（跳过回环与 WLAN 接口），没有时返回空串 */
	public static String getLocalGPRSIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.getName().startsWith("wlan"))
					continue;
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
						return addr.getHostAddress();
				}
			}
		} catch (Exception e) {
			MyLog.e("Tools", "getLocalGPRSIpAddress:" + e.getMessage());
		}
		return "";
	}

	/**
	 * 按当前网络制式的峰值速率限制采样速率（kbps），去掉计数器跳变造成的尖峰；负值取 0，WLAN 不限
	 */
	public static int getLimitSpeed(Context context, int speed) {
		if (speed < 0)
			return 0;
		String type = PhoneInfoUtil.getNetworkType(context);
		int limit;
		if ("GSM".equals(type) || "CDMA".equals(type))
			limit = 236;// EDGE
		else if ("TD".equals(type) || "WCDMA".equals(type) || "EVDO".equals(type) || "3G".equals(type))
			limit = 42 * 1024;// HSPA+
		else if ("LTE".equals(type))
			limit = 150 * 1024;// LTE Cat4
		else
			return speed;
		return Math.min(speed, limit);
	}

	/** 速率（kbps）按 kbps/Mbps 显示 */
	public static String FormatUnit(double speed) {
		return FormatUnit(speed, true);
	}

	/** 速率（kbps）加单位，1000 以上换成 M 单位 */
	public static String FormatUnit(double speed, boolean isbit) {
		return FormatUnitWithoutUnit(speed, isbit) + getUnit(speed, isbit);
	}

	/**
	 * 速率（kbps）加单位，达到 base 即除以 base 进位，如 base 为 1024 时 2048kbps 显示为 2.00Mbps
	 */
	public static String FormatUnit(double speed, boolean isbit, int base) {
		double value = isbit ? speed : speed / 8.0;
		String[] units = isbit ? new String[] { "kbps", "Mbps", "Gbps" } : new String[] { "KB/s", "MB/s", "GB/s" };
		int i = 0;
		while (value >= base && i < units.length - 1) {
			value = value / base;
			i++;
		}
		return String.format(i == 0 && isbit ? "%.0f" : "%.2f", value) + units[i];
	}

	/**
	 * 速率（kbps）的数值部分：isbit 为 true 时按 kbps/Mbps，否则按 KB/s、MB/s（除以 8）；显示值达到 1000
	 * 时除以 1024 换成 M 单位
	 */
	public static String FormatUnitWithoutUnit(double speed, boolean isbit) {
		double value = isbit ? speed : speed / 8.0;
		if (value >= 1000)
			return String.format("%.2f", value / 1024.0);
		return String.format(isbit ? "%.0f" : "%.2f", value);
	}

	/** 与 FormatUnitWithoutUnit 对应的单位 */
	public static String getUnit(double speed, boolean isbit) {
		double value = isbit ? speed : speed / 8.0;
		if (value >= 1000)
			return isbit ? "Mbps" : "MB/s";
		return isbit ? "kbps" : "KB/s";
	}

	/** 流量（KB）加单位 */
	public static String FormatFlowUnit(double flow) {
		return FormatFlowWithoutUnit(flow) + getFlowUnit(flow);
	}

	/** 流量（KB）的数值部分，达到 1024 进位 */
	public static String FormatFlowWithoutUnit(double flow) {
		if (flow >= 1024 * 1024)
			return String.format("%.2f", flow / 1024.0 / 1024.0);
		if (flow >= 1024)
			return String.format("%.2f", flow / 1024.0);
		return String.format("%.2f", flow);
	}

	/** 与 FormatFlowWithoutUnit 对应的单位 */
	public static String getFlowUnit(double flow) {
		if (flow >= 1024 * 1024)
			return "GB";
		if (flow >= 1024)
			return "MB";
		return "KB";
	}

	/** 时长（毫秒），超过 1 秒显示整秒 */
	public static String FormatTimeUnit(long time) {
		if (time > 1000)
			return (time / 1000) + "s";
		return time + "ms";
	}

	/** 样本相对平均值的标准差 */
	public static double getStandardDeviation(List<? extends Number> list, double avg) {
		if (list == null || list.size() == 0)
			return 0;
		double sum = 0;
		for (Number n : list) {
			sum += (n.doubleValue() - avg) * (n.doubleValue() - avg);
		}
		return Math.sqrt(sum / list.size());
	}

	/**
	 * 文字在 width 像素内能放下的最大字号（sp），从 maxsize 往下找，最小为 1
	 */
	public static int GetFitFontSize(Context context, String text, int width, int maxsize) {
		int fontsize = maxsize;
		while (fontsize > 1 && gettextwidth(context, text, fontsize) > width) {
			fontsize--;
		}
		return fontsize;
	}

	public static int GetFitFontSizeSp(Context context, String text, int width, int maxsize) {
		return GetFitFontSize(context, text, width, maxsize);
	}

	/** 文字按 textsize（sp）显示时的宽度（像素） */
	public static float gettextwidth(Context context, String text, int textsize) {
		Paint paint = new Paint();
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textsize,
				context.getResources().getDisplayMetrics()));
		return paint.measureText(text == null ? "" : text);
	}

	/**
	 * 屏幕范围 fsg 覆盖的栅格编号。栅格把服务区 sg 按纬度分 M 行、按经度分 N 列，编号 = 行 * N + 列，
	 * 行列都从 0 开始，第 0 行为最小纬度
	 */
	public static List<Integer> getSG2(SG sg, SG fsg) {
		List<Integer> list = new ArrayList<Integer>();
		double latStep = (sg.LatMax - sg.LatMin) / sg.M;
		double lngStep = (sg.LngMax - sg.LngMin) / sg.N;
		int rowMin = Math.max(0, (int) Math.floor((fsg.LatMin - sg.LatMin) / latStep));
		int rowMax = Math.min(sg.M - 1, (int) Math.floor((fsg.LatMax - sg.LatMin) / latStep));
		int colMin = Math.max(0, (int) Math.floor((fsg.LngMin - sg.LngMin) / lngStep));
		int colMax = Math.min(sg.N - 1, (int) Math.floor((fsg.LngMax - sg.LngMin) / lngStep));
		for (int row = rowMin; row <= rowMax; row++) {
			for (int col = colMin; col <= colMax; col++) {
				list.add(row * sg.N + col);
			}
		}
		return list;
	}

	/**
	 * 两点间的近距离（米），经纬度为度；按平面近似计算，适合几公里以内
	 */
	public static double getShortDistance(double lon1, double lat1, double lon2, double lat2) {
		final double R = 6370693.5;
		double dx = Math.toRadians(lon2 - lon1);
		// 经度差跨越 180 度时取另一侧
		if (dx > Math.PI)
			dx = 2 * Math.PI - dx;
		else if (dx < -Math.PI)
			dx = 2 * Math.PI + dx;
		dx = dx * R * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		double dy = Math.toRadians(lat2 - lat1) * R;
		return Math.sqrt(dx * dx + dy * dy);
	}
}
