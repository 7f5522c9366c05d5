/*
 * Measures how long each network type stays connected for a task and stores the durations in
 * NetworkUsageTable. Connectivity broadcasts open and close intervals in a static map keyed by
 * "WIFI" or the radio type name, and a disconnect writes the elapsed milliseconds with the current
 * date. Shutdown writes every still-open interval, and any other broadcast during hour 23 writes
 * open intervals and restarts them. Broadcasts are ignored until some intent has supplied a task
 * id.
 */
package cn.cytenix.netrecord.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.cytenix.netrecord.taskschedule.ServiceUtlis;
import cn.cytenix.netrecord.tasksqlite.NetworkUsageItem;
import cn.cytenix.netrecord.tasksqlite.NetworkUsageTable;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.PhoneInfoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NetworkUsageReceiver extends BroadcastReceiver {

	/**
	 * Kept across broadcasts; an intent without "taskid" reuses the last id, and rows are written
	 * under it.
	 */
	private static String taskID = "";
	/**
	 * Created once by getDateFormat; it holds only the date, so rows carry the day and not the
	 * time.
	 */
	private static SimpleDateFormat mDateFormat;
	private static String mCurrentType = "";
	/**
	 * Static so open intervals survive between broadcasts; each item holds a connected flag and
	 * the interval's start time.
	 */
	private static HashMap<String, NetworkUsageItem> mUsageMap = new HashMap<String, NetworkUsageItem>();
	private static boolean mIsConnected = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getStringExtra("taskid") != null) {
			taskID = intent.getStringExtra("taskid");
		}

		if (taskID == null || taskID.equals("")) {
			return;
		}

		MyLog.i("c0ming", "NetworkUsageReceiver >>> isRunning " + taskID);
		// The hourly alarm's intent has no action; it counts as "" so it reaches the rollover below.
		String action = intent.getAction() == null ? "" : intent.getAction();
		if (action != null) {
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (mUsageMap == null) {
					mUsageMap = new HashMap<>();

					MyLog.i("c0ming", "NetworkUsageReceiver >>> Resume ");
				}

				try {
					NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					if (networkInfo != null) {
						NetworkInfo.State state = networkInfo.getState();

						String networkType = ServiceUtlis.getNetworkType(networkInfo.getType());
						String subTypeStr = PhoneInfoUtil.getRadioType(networkInfo.getSubtype());

						String type;
						// Wi-Fi is keyed as "WIFI"; any other connection is keyed by its radio
						// subtype name.
						if (networkType.equals("WIFI")) {
							type = "WIFI";
						} else {
							type = subTypeStr;
						}
						NetworkUsageItem item = mUsageMap.get(type);
						// A new item gets a start time but is not yet connected; the CONNECTED
						// branch sets the flag.
						if (item == null) {
							item = new NetworkUsageItem();
							item.setConnectedTime(System.currentTimeMillis());
						}

						if (state == NetworkInfo.State.CONNECTED) {
							MyLog.i("c0ming", "NetworkUsageReceiver >>> " + "CONNECTED");

							// Repeated CONNECTED broadcasts keep the first start time instead of
							// restarting the interval.
							if (!item.isConnected()) {
								item.setConnectedTime(System.currentTimeMillis());
								item.setConnected(true);
							}

						} else if (state == NetworkInfo.State.DISCONNECTED) {
							MyLog.i("c0ming", "NetworkUsageReceiver >>> " + "DISCONNECTED");

							if (item.isConnected()) {
								String timeStr = getDateFormat().format(new Date());
								// Connected at 10:00:00.000 and disconnected at 10:30:00.000 gives
								// 1800000 ms.
								long usageTime = System.currentTimeMillis() - item.getConnectedTime();
								item.setConnected(false);
								NetworkUsageTable.openDb(context);
								NetworkUsageTable.insert(timeStr, type, usageTime, taskID);
								MyLog.i("c0ming", "type: " + type + " time: " + usageTime + "s");
							}
						}

						// Written back so a newly created item is tracked from now on.
						mUsageMap.put(type, item);


						mCurrentType = type;
						// The shutdown and rollover paths flush every type that is still connected.
						mIsConnected = state == NetworkInfo.State.CONNECTED;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (action.equals(Intent.ACTION_SHUTDOWN)) {
				// Shutdown writes the open intervals but leaves them marked connected in memory.
				for (Map.Entry<String, NetworkUsageItem> entry : mUsageMap.entrySet()) {
					NetworkUsageItem item = entry.getValue();
					if (item != null && item.isConnected()) {
						String timeStr = getDateFormat().format(new Date());
						long usageTime = System.currentTimeMillis() - item.getConnectedTime();

						NetworkUsageTable.openDb(context);
						NetworkUsageTable.insert(timeStr, entry.getKey(), usageTime, taskID);
					}
				}
			} else {
				// The hourly alarm (or any other action) received during hour 23 flushes the open
				// interval and restarts it at the current time. This splits usage at the day boundary, and a repeat
				// trigger within that hour writes another row.
				if (DateTimeUtil.getHourOfCurrDate() == 23) {

					try {
						if (mUsageMap != null) {
							ArrayList<String> openTypes = new ArrayList<String>();
							for (Map.Entry<String, NetworkUsageItem> entry : mUsageMap.entrySet()) {
								NetworkUsageItem item = entry.getValue();
								if (item == null || !item.isConnected()) {
									continue;
								}

								String timeStr = getDateFormat().format(new Date());
								long usageTime = System.currentTimeMillis() - item.getConnectedTime();

								NetworkUsageTable.openDb(context);
								NetworkUsageTable.insert(timeStr, entry.getKey(), usageTime, taskID);
								openTypes.add(entry.getKey());
							}


							// Clearing drops closed items; only the types written above are put
							// back, each starting now.
							mUsageMap.clear();
							for (String openType : openTypes) {
								NetworkUsageItem item = new NetworkUsageItem();
								item.setConnectedTime(System.currentTimeMillis());
								item.setConnected(true);
								mUsageMap.put(openType, item);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	private SimpleDateFormat getDateFormat() {

		if (mDateFormat == null) {
			mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		}

		return mDateFormat;
	}


}
