package cn.cytenix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期时间工具；日期串为 yyyy-MM-dd，时间串为 yyyy-MM-dd HH:mm:ss，两者按文本排序即按时间排序
 */
public class DateTimeUtil {

	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static Date getCurrDate() {
		return new Date();
	}

	/** 当前日期，如 2015-03-08 */
	public static String getCurrDateStr() {
		return getFormatDate(getCurrDate(), DATE_FORMAT);
	}

	/** 当前时间，如 2015-03-08 14:05:09 */
	public static String getCurrDateTimeStr() {
		return getFormatDateTime(getCurrDate());
	}

	public static String getFormatDateTime(Date date) {
		return getFormatDate(date, DATETIME_FORMAT);
	}

	/** 解析时间串，格式不符时返回 null */
	public static Date getFormatDateTime(String datetime) {
		return getFormatDate(datetime, DATETIME_FORMAT);
	}

	public static String getFormatDate(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	/** 解析日期串（只读前面的日期部分），格式不符时返回 null */
	public static Date getFormatDate(String date) {
		return getFormatDate(date, DATE_FORMAT);
	}

	public static Date getFormatDate(String date, String format) {
		try {
			return new SimpleDateFormat(format).parse(date);
		} catch (ParseException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	public static int getHourOfCurrDate() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinuteOfCurrDate() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	/** 一个月前的日期串，与 getCurrDateStr 同一格式 */
	public static String getDateBeforeMonth() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		return getFormatDate(c.getTime(), DATE_FORMAT);
	}

	/** 两个日期之间（含首尾）每一天的日期串 */
	public static List<String> getDaysStrListBetweenDates(Date start, Date end) {
		List<String> list = new ArrayList<String>();
		if (start == null || end == null)
			return list;
		Calendar c = Calendar.getInstance();
		c.setTime(getFormatDate(getFormatDate(start, DATE_FORMAT)));
		while (!c.getTime().after(end)) {
			list.add(getFormatDate(c.getTime(), DATE_FORMAT));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}
}
