/*
 * Static helpers that decide whether a stored measurement task may run now and, if so, launch it.
 * A task runs either as a service started once or as a repeating broadcast alarm. isTaskAvailable
 * reads a task row through TaskInfoTable and checks its date window with isTimeAvailable. It then
 * checks the current hour against the task's hour list and, for network tests, the network type
 * with isNetworkTypeAvailable. scheduleTask reads the same row and routes by task type to a
 * service intent or to startReceiver. Every alarm's PendingIntent uses Math.abs(taskID.hashCode())
 * as its request code, so startReceiver, stopReceiver and isAlarmRunning must get the same task ID
 * and target class to refer to the same alarm.
 */
package cn.cytenix.netrecord.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import cn.cytenix.netrecord.task.AppUsageReceiver;
import cn.cytenix.netrecord.task.BrowserService;
import cn.cytenix.netrecord.task.BusyCollectionReceiver;
import cn.cytenix.netrecord.task.DnsService;
import cn.cytenix.netrecord.task.HttpService;
import cn.cytenix.netrecord.task.IdleCollectionReceiver;
import cn.cytenix.netrecord.task.IdleLocationService;
import cn.cytenix.netrecord.task.NetworkUsageReceiver;
import cn.cytenix.netrecord.task.PingService;
import cn.cytenix.netrecord.tasksqlite.SQLiteHelper_Task;
import cn.cytenix.netrecord.tasksqlite.TaskInfoTable;
import cn.cytenix.netrecord.tasksqlite.UploadDataDB;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.PhoneInfoUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	public final static String COLLECTION_UPLOAD_ID = "1";
	public final static String TASK_RECEIVER_ID = "0";
	public final static String TASK_SCHEDULE_ID = "2";
	public final static String TYPE_TD = "TD";
	public final static String TYPE_GSM = "GSM";
	public final static String TYPE_WLAN = "WLAN";
	public static final String TYPE_UNKNOWN = "UNKNOWN";
	public static final String TYPE_LTE = "LTE";
	/**
	 * All INTERVAL_ and ONE_ values are milliseconds. Only INTERVAL_MONTH needs the long literal,
	 * since the other products stay below Integer.MAX_VALUE as int (a week is 604,800,000).
	 */
	public final static long INTERVAL_SECOND = 1000;
	public final static long INTERVAL_MINUTE = 60 * 1000;
	public final static long INTERVAL_DAY = 24 * 60 * 60 * 1000;
	public final static long INTERVAL_WEEK = 7 * 24 * 60 * 60 * 1000;
	public final static long INTERVAL_MONTH = 30L * 24 * 60 * 60 * 1000;
	/**
	 * Task value that accepts any network type; isNetworkTypeAvailable compares against the same
	 * literal.
	 */
	public final static String TYPE_UNLIMITED = "不限";
	public final static String TIME_FORMAT_DATE = "yyyy-MM-dd";
	public final static String TIME_FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
	public final static long ONE_SECOND = 1000;
	public final static long ONE_MINUTE = 60 * 1000;
	/**
	 * 55 minutes, which is 3,300,000 ms.
	 */
	public final static long BROADCAST_LIVE_TIME = 55 * ONE_MINUTE;

	/**
	 * 任务执行的网络环境是否可行 如果当前网络环境与任务要求执行的网络环境一致，那么可以执行，否则不执行
	 */
	private static boolean isNetworkTypeAvailable(Context context,
			String taskNetType) {
		// PhoneInfoUtil reports Wi-Fi as "WIFI" while task configs use TYPE_WLAN, so it is renamed
		// before comparing; any other value must equal the task's string exactly.
		String currNetType = PhoneInfoUtil.getNetworkType(context);
		if (currNetType.equals("WIFI")) {
			currNetType = TYPE_WLAN;
		}
		MyLog.d("awen", ">>>任务执行环境:" + taskNetType + " 当前:" + currNetType);
		return taskNetType.equals(currNetType) || taskNetType.equals("不限");
	}

	/**
	 * Checks whether now lies in an open window for frequency code "1", "2" or "3"; any other code
	 * returns false. Both bounds are parsed with TIME_FORMAT_TIME, and a string that fails to
	 * parse becomes the current time through convertToMillis. The end bound is always widened by
	 * one day, so the last day counts in full.
	 */
	private static boolean isTimeAvailable(Context context, String taskFreq,
			String startTime, String endTime) {
		long longStartTime = convertToMillis(startTime, TIME_FORMAT_TIME);
		long longEndTime = convertToMillis(endTime, TIME_FORMAT_TIME);
		long currTime = System.currentTimeMillis();
		// Frequency "1" is one continuous window. Example: a start at 08:00 on day D and an end at
		// 08:00 on day D+2 accept any instant up to 08:00 on day D+3.
		if (taskFreq.equals("1")) {
			if (currTime >= longStartTime && currTime <= longEndTime + INTERVAL_DAY) {
				return true;
			}
		} else if (taskFreq.equals("2")) {
			// Weekly tasks are open for one day every seven days from the start time; the loop
			// stops once a window begins after end date plus one day. i is an int and
			// INTERVAL_WEEK a long, so i * INTERVAL_WEEK is computed in long. Example: a start of
			// Monday 08:00 opens Mon 08:00 to Tue 08:00, then the next Monday, and so on.
			for (int i = 0; i < Integer.MAX_VALUE; i++) {
				if (currTime >= longStartTime + i * INTERVAL_WEEK
						&& currTime <= longStartTime + i * INTERVAL_WEEK + INTERVAL_DAY) {
					return true;
				}
				if (longStartTime + i * INTERVAL_WEEK > longEndTime + INTERVAL_DAY) {
					break;
				}
			}
		} else if (taskFreq.equals("3")) {
			// This frequency steps INTERVAL_MONTH (30 days) per window; each window is one day
			// long.
			for (int i = 0; i < Integer.MAX_VALUE; i++) {
				if (currTime >= longStartTime + INTERVAL_MONTH * i
						&& currTime <= longStartTime + INTERVAL_MONTH * i + INTERVAL_DAY) {
					return true;
				}
				// Breaks after the first window that starts past the widened end, so a start later
				// than the end checks only window 0.
				if (longStartTime + INTERVAL_MONTH * i > longEndTime + INTERVAL_DAY) {
					break;
				}
			}
		}

		return false;
	}

	/**
	 * 判断当前任务是否可执行
	 */
	public static boolean isTaskAvailable(Context context, String taskID) {

		// Any exception from the database or cursor, including a null type column, ends in false
		// instead of propagating.
		try {

			// While the application flags a foreground test, every scheduled task is refused.
			if (MtnosBaseApplication.hasForegroundTest) {
				MyLog.i("c0ming", ">>> 前台在测试 " + taskID);

				return false;
			} else {

				// 先确定任务在有效日期内
				TaskInfoTable.openDb(context);
				// Columns used: 1 type, 2 start time, 3 end time, 4 frequency code passed to
				// isTimeAvailable, 8 JSON config. Only the first row is read.
				Cursor cursor = TaskInfoTable.queryTaskInfo(taskID);
				if (cursor != null) {
					if (cursor.moveToNext()) {
						String type = cursor.getString(1);
						String startTime = cursor.getString(2);
						String endTime = cursor.getString(3);
						String date = cursor.getString(4);

						// 测试时段
						String timepoint = "";
						// 测试网络类型
						String nettype = "";
						// Each type keeps its hour list under a different key, and only the four
						// network test types also carry a network type. Missing keys or bad JSON
						// leave both strings empty.
						try {
							JSONObject jsonObject = new JSONObject(
									cursor.getString(8));
							if (type.equals("空闲采集")) {
								timepoint = jsonObject.getString("采集时段");
							} else if (type.equals("应用使用监测")) {
								timepoint = jsonObject.getString("监测时段");
							} else if (type.equals("HTTP测速")
									|| type.equals("DNS测试")
									|| type.equals("PING测试")
									|| type.equals("浏览器呈现")) {
								timepoint = jsonObject.getString("测试时段");
								nettype = jsonObject.getString("测试网络类型");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// An empty timepoint splits to a single empty entry, which never equals
						// currHour, so hour-gated types are refused when their config failed to
						// parse.
						List<String> timepointList = Arrays.asList(timepoint
								.split(","));

						// Hours are listed like "14点". At 14:xx the list "8点,14点" matches; at 9:xx
						// it does not.
						String currHour = String.format(Locale.CHINA, "%d点",
								DateTimeUtil.getHourOfCurrDate());

						if (isTimeAvailable(context, date, startTime, endTime)) { // 表示目前时间在有效期内
							// These two types run whenever the date window is open, with no hour
							// or network check.
							if (type.equals("占用采集")
									|| type.equals("网络使用监测")) {
								return true;
							} else {
								if (timepointList.contains(currHour)) // 测试时间点符合当前时间点
								{
									MyLog.i("c0ming", type + " " + taskID + " "
											+ timepoint);
									// A matching hour alone is enough for these two types; the
									// test types must also match the network type.
									if (type.equals("空闲采集")
											|| type.equals("应用使用监测"))
										return true;
									return isNetworkTypeAvailable(context,
											nettype);
								}
							}
						}
					}

				}
				return false;
			}

		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Starts the task held in the first row for taskID. Test types run once as a started service
	 * that carries their config as extras. Collection and monitoring types get a repeating alarm
	 * whose first firing is the current time. A missing row, or a type not handled below, does
	 * nothing.
	 */
	public static void scheduleTask(Context context, String taskID) {
		TaskInfoTable.openDb(context);
		Cursor cursor = TaskInfoTable.queryTaskInfo(taskID);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				// Maps the three simple test types to service class names, which Class.forName
				// resolves below; the branch that uses it is entered only for these three keys.
				HashMap<String, String> mTestTypeMap = new HashMap<String, String>();
				mTestTypeMap.put("DNS测试", DnsService.class.getName());
				mTestTypeMap.put("PING测试", PingService.class.getName());
				mTestTypeMap.put("浏览器呈现", BrowserService.class.getName());

				// Columns: 0 is the task ID sent to the test services, 1 the type, 8 the JSON
				// config. Columns 5 and 6 must hold integer strings, or Integer.valueOf throws out
				// of this method.
				String taskid = cursor.getString(0);
				String type = cursor.getString(1);

				// 上报行为
				int uploadtactics = Integer.valueOf(cursor.getString(5));

				// 超时上报设置
				int uploadovertimesetting = Integer.valueOf(cursor.getString(6));
				if (type.equals("HTTP测速")) {
					JSONArray website = null;
					int time = 0;
					int duration = 0;
					try {
						JSONObject jsonObject = new JSONObject(
								cursor.getString(8));
						website = jsonObject.getJSONArray("测试网站");
						time = jsonObject.getInt("测试次数");
						duration = jsonObject.getInt("单次测试时长");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The test site list is required; time and duration stay 0 when their keys are
					// absent.
					if (website == null) {
						return;
					}
					Intent intent = new Intent(context, HttpService.class);
					intent.putExtra("taskid", taskid);
					intent.putExtra("time", time);
					intent.putExtra("uploadtactics", uploadtactics);
					intent.putExtra("uploadovertimesetting",
							uploadovertimesetting);
					intent.putExtra("duration", duration);
					// If the config JSON failed, the method has already returned above.
					intent.putExtra("website", website.toString());
					context.startService(intent);
				} else if (type.equals("DNS测试") || type.equals("PING测试")
						|| type.equals("浏览器呈现")) {
					JSONArray website = null;
					int time = 0;
					try {
						JSONObject jsonObject = new JSONObject(
								cursor.getString(8));
						website = jsonObject.getJSONArray("测试网站");
						time = jsonObject.getInt("测试次数");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (website != null || time != 0)
						try {
							Intent intent = new Intent(context,
									Class.forName(mTestTypeMap.get(type)));
							intent.putExtra("taskid", taskid);
							intent.putExtra("time", time);
							intent.putExtra("website", website.toString());
							intent.putExtra("uploadtactics", uploadtactics);
							intent.putExtra("uploadovertimesetting",
									uploadovertimesetting);
							context.startService(intent);

						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}

				} else if (type.equals("空闲采集")) {
					// The location service is started before the config is read, whether or not
					// the config parses.
					Intent inten = new Intent(context,
							IdleLocationService.class);
					context.startService(inten);
					int freq = 0;
					int power = 0;
					try {
						JSONObject jsonObject = new JSONObject(
								cursor.getString(8));
						freq = jsonObject.getInt("采集频率");
						power = jsonObject.getInt("最低电量");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Non-positive or missing values fall back to 10 seconds and 30 percent. For
					// example, freq 0 gives an alarm every 10,000 ms and freq 5 every 5,000 ms.
					if (freq <= 0) {
						freq = 10;
					}
					if (power <= 0) {
						power = 30;
					}
					Intent intent = new Intent(context,
							IdleCollectionReceiver.class);
					intent.putExtra("battery", power);
					// Alarm intents carry the taskID argument rather than column 0, and the
					// alarm's request code is derived from the same argument.
					intent.putExtra("taskid", taskID);
					startReceiver(context, intent, taskID,
							System.currentTimeMillis(), freq * 1000L);
				} else if (type.equals("占用采集")) {
					Intent intent = new Intent(context,
							BusyCollectionReceiver.class);
					intent.putExtra("taskid", taskID);
					// 1 * INTERVAL_MINUTE * 60 is 3,600,000 ms, one alarm per hour; the first
					// fires immediately.
					startReceiver(context, intent, taskID,
							System.currentTimeMillis(),
							1 * INTERVAL_MINUTE * 60);
				} else if (type.equals("应用使用监测")) {
					Intent intent = new Intent(context,
							AppUsageReceiver.class);
					intent.putExtra("taskid", taskID);
					// Fires every 15,000 ms, starting now.
					startReceiver(context, intent, taskID,
							System.currentTimeMillis(),
							1 * INTERVAL_SECOND * 15);
				} else if (type.equals("网络使用监测")) {
					Intent intent = new Intent(context,
							NetworkUsageReceiver.class);
					intent.putExtra("taskid", taskID);
					startReceiver(context, intent, taskID,
							System.currentTimeMillis(),
							1 * INTERVAL_MINUTE * 60);
				}
			}
		}
	}

	/**
	 * Queues a feedback record instead of sending it. A form-encoded body with the task ID, the
	 * type code and the current time (URL-encoded as UTF-8) goes into the upload table against the
	 * path feedbackUrl. If encoding fails, the body stays empty and is queued anyway. Type 1 is
	 * logged as a receipt and any other value as an execution; the database is opened and closed
	 * within this call.
	 */
	public static void sendFeedback(Context context, String taskid, int type) {
		String feedbackUrl = "/uep/TaskFeedback.aspx";
		String json = "";
		try {
			json = String.format("taskid=%s&type=%s&tasktime=%s", taskid, type,
					URLEncoder.encode(DateTimeUtil.getCurrDateTimeStr(),
							"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyLog.d("awen", (type == 1 ? "接收任务" : "任务执行") + "json:"
				+ json);
		SQLiteHelper_Task sqlHelper = new SQLiteHelper_Task(context);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		UploadDataDB.insert(db, context, null, System.currentTimeMillis(),
				feedbackUrl, json, 1, 1, false);
		db.close();
	}

	/**
	 * FLAG_NO_CREATE returns null unless a matching PendingIntent exists. This is therefore true
	 * while an alarm started for the same class and taskID has not been stopped; extras play no
	 * part in the match.
	 */
	public static boolean isAlarmRunning(Context context, Class<?> dst,
			String taskID) {
		Intent intent = new Intent(context, dst);
		PendingIntent sender = PendingIntent.getBroadcast(context,
				Math.abs(taskID.hashCode()), intent,
				PendingIntent.FLAG_NO_CREATE);
		return sender != null;
	}

	/**
	 * Parses starttime with the TIME_FORMAT_TIME pattern; an unparsable time makes the first alarm
	 * fire now.
	 */
	public static void startReceiver(Context ctx, Class<?> dst, String taskID,
			String starttime, long interval) {
		long firstTime = convertToMillis(starttime, "yyyy-MM-dd HH:mm:ss");
		startReceiver(ctx, dst, taskID, firstTime, interval);
	}

	/**
	 * Does nothing for a null taskID. FLAG_UPDATE_CURRENT reuses the PendingIntent for this class
	 * and request code. setRepeating with an equal PendingIntent replaces the earlier alarm, so a
	 * second call reschedules instead of adding another alarm. RTC_WAKEUP wakes the device at each
	 * firing.
	 */
	public static void startReceiver(Context ctx, Class<?> dst, String taskID,
			long firstTime, long interval) {
		if (taskID != null) {
			AlarmManager alarm = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(ctx, dst);

			PendingIntent sender = PendingIntent.getBroadcast(ctx,
					Math.abs(taskID.hashCode()), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			alarm.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, interval,
					sender);
		}
	}

	/**
	 * Cancels both the alarm and the PendingIntent. Cancelling the PendingIntent is what makes
	 * isAlarmRunning report false afterwards.
	 */
	public static void stopReceiver(Context ctx, Class<?> dst, String taskID) {

		if (taskID != null) {
			AlarmManager alarm = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(ctx, dst);
			PendingIntent sender = PendingIntent.getBroadcast(ctx,
					Math.abs(taskID.hashCode()), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			alarm.cancel(sender);
			sender.cancel();
		}
	}

	/**
	 * Works like the class-based overload but keeps the caller's intent, so its extras reach the
	 * receiver. FLAG_UPDATE_CURRENT overwrites the extras of an existing match with these.
	 */
	public static void startReceiver(Context ctx, Intent intent, String taskID,
			long firstTime, long interval) {

		if (taskID != null) {
			AlarmManager alarm = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent sender = PendingIntent.getBroadcast(ctx,
					Math.abs(taskID.hashCode()), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, interval,
					sender);
		}
	}

	/**
	 * The intent only needs the same target as when the alarm was started, because extras are
	 * ignored when matching.
	 */
	public static void stopReceiver(Context ctx, Intent intent, String taskID) {

		if (taskID != null) {
			AlarmManager alarm = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent sender = PendingIntent.getBroadcast(ctx,
					Math.abs(taskID.hashCode()), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			alarm.cancel(sender);
			sender.cancel();
		}
	}

	/**
	 * Cancels and then reschedules, which also resets the first firing time.
	 */
	public static void restartReceiver(Context ctx, Class<?> dst,
			String taskID, long firstTime, long interval) {

		stopReceiver(ctx, dst, taskID);
		startReceiver(ctx, dst, taskID, firstTime, interval);
	}

	/**
	 * Stops only the four test services; repeating alarms and IdleLocationService keep running.
	 */
	public static void stopAllScheduleTask(Context ctx) {

		MyLog.i("c0ming", ">>> stopAllScheduleTask...");

		ctx.stopService(new Intent(ctx, BrowserService.class));
		ctx.stopService(new Intent(ctx, DnsService.class));
		ctx.stopService(new Intent(ctx, PingService.class));
		ctx.stopService(new Intent(ctx, HttpService.class));
	}

	/**
	 * 判断当前手机网络状态
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNet = cm.getActiveNetworkInfo();
		return activeNet != null && activeNet.isConnected();
	}

	/**
	 * 获得当前设备电量
	 */
	@SuppressWarnings("deprecation")
	public static int getBatteryLevel(Context context) {
		// Registering a null receiver returns the last sticky battery broadcast without
		// subscribing to later ones.
		Intent batteryInfoIntent = context.registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		int level = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL,
				-1);
		int scale = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_SCALE,
				-1);

		// Gives the percent of the scale. For example, level 45 with scale 100 gives 45, and level
		// 3 with scale 4 gives 75. The float cast keeps the fraction until the result is truncated
		// to int.
		int percentage = (int) (((float) level / scale) * 100.0f);
		return percentage;
	}

	/**
	 * 将日期转换为毫秒值
	 * 
	 * @param timeStr
	 *            the date string to parse
	 * @param timeFormat
	 *            the SimpleDateFormat pattern of timeStr
	 * @return milliseconds since 1970-01-01, or the current time if parsing
	 *         fails
	 */
	public static long convertToMillis(String timeStr, String timeFormat) {
		// Preset to now so that a parse failure returns the current time.
		long millis = System.currentTimeMillis();
		try {
			// A new formatter is built on each call, and Locale.CHINA fixes how the pattern is
			// read.
			SimpleDateFormat sdf = new SimpleDateFormat(timeFormat,
					Locale.CHINA);
			Date date_after = sdf.parse(timeStr);
			millis = date_after.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return millis;
	}

}
