/*
 * Runs a batch of ping tests for one scheduled task and saves the combined result as a row for
 * later upload. onStartCommand builds the host list from the intent extras and binds
 * GeneralService. Once the service is bound, a worker thread takes the application-wide semaphore
 * permit, snapshots the general info and starts cell and wifi collection. PingTask then runs once
 * per host in order, and each onPostExecute starts the next one. After the last host, the general
 * info, the ping array and the collected arrays are written through UploadDataDB, and the service
 * stops. A five-minute delayed runnable stops it anyway, and onDestroy gives back the permit only
 * if it is still held.
 */
package cn.cytenix.netrecord.task;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestInfoPing;
import cn.cytenix.netrecord.tasksqlite.SQLiteHelper_Task;
import cn.cytenix.netrecord.tasksqlite.TaskListTable;
import cn.cytenix.netrecord.tasksqlite.UploadDataDB;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingService extends Service {

	/**
	 * One JSON object per finished ping, appended in host order.
	 */
	private JSONArray mPingJSONArray;
	private List<String> mWebsite;
	private String[] mDefalutWebsite = new String[]{"www.baidu.com", "v.qq.com"};
	/**
	 * Index of the host whose ping is running. It is advanced only in onPostExecute, so it also
	 * counts the finished pings.
	 */
	private int mTestIndex = 0;
	private Handler mHandler;
	/**
	 * Set in onDestroy and read from the worker thread and the ping read loop, which stop early
	 * once it is true.
	 */
	private boolean isStoped;
	private boolean mHoldsMutex;	// true while the test thread holds the shared mutex permit
	/**
	 * Shared permit taken from MtnosBaseApplication.mutex, so this test waits while any other
	 * holder keeps it.
	 */
	private Semaphore mSemaphore;
	private GeneralService mService;	// 下面两行Android绑定Service用的
	private boolean mBound;
	/**
	 * Replaced by GeneralService's snapshot when the test starts; the end location and end time
	 * are added to it after the last ping.
	 */
	private JSONObject mGeneralJSONObj;
	private String url = "/submit/DataSpeedTest.aspx";
	private SQLiteHelper_Task sqlHelper = null;
	private int uploadtactics = 1; // 任务上传策略
	private int uploadovertimesetting = 1; // 任务上传超期设置
	private String taskid = "";

	/**
	 * Collects cell and wifi data from test start until the last ping; its three arrays go into
	 * the saved result.
	 */
	private CollectData collData = new CollectData();

	@Override
	public void onCreate() {
		super.onCreate();

		MyLog.i("devlog", ">>> PingService服务启动...");

		// Created in onCreate, so every posted runnable and the stop timer run on the main thread.
		mHandler = new Handler();
		mSemaphore = MtnosBaseApplication.mutex;
		sqlHelper = new SQLiteHelper_Task(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent == null) {
			try {
				// A null intent means a sticky restart with no task data. No permit is held yet,
				// so nothing is given back here.
				releaseMutex();
			} finally {
				stopSelf();
			}
		} else {
			// Fresh containers for each start command that carries an intent.
			mGeneralJSONObj = new JSONObject();
			mPingJSONArray = new JSONArray();
			mWebsite = new ArrayList<String>();

			try{
				// The whole website list is repeated "time" times. For example, time=2 with
				// ["a","b"] gives a,b,a,b. If time is 0 or less the list stays empty, and the
				// service then stops without pinging.
				int time = intent.getIntExtra("time", 1);
				uploadtactics = intent.getIntExtra("uploadtactics",1);
				uploadovertimesetting = intent.getIntExtra("uploadovertimesetting",1);
				taskid = intent.getStringExtra("taskid");
				// A malformed "website" extra raises JSONException and falls to the default hosts
				// below.
				JSONArray array = new JSONArray(intent.getStringExtra("website"));
				for(int j=0;j<time;j++){
					for(int i=0;i<array.length();i++){
						mWebsite.add(array.getString(i));
					}
				}

			}catch (JSONException e){
				e.printStackTrace();
				// The defaults are added once and are not repeated "time" times.
				for(int i=0;i<mDefalutWebsite.length;i++){
					mWebsite.add(mDefalutWebsite[i]);
				}
			}

			// 绑定GeneralService,并开始采集
			Intent generalIntent = new Intent(getApplicationContext(), GeneralService.class);
			// Binding is asynchronous; the test begins only in onServiceConnected.
			bindService(generalIntent, mConnection, Context.BIND_AUTO_CREATE);
		}

		// With START_STICKY the system may restart the service with a null intent, which is the
		// branch handled above.
		return START_STICKY;
	}

	private void stopService() {
		// Removes the pending five-minute stop so it is not left queued after a normal finish.
		mHandler.removeCallbacks(mStopRunnable);
		stopSelf();
	}

	/**
	 * Synchronized with the worker thread that sets the flag, so each acquire is matched by at
	 * most one release, whether it comes from the worker or from onDestroy.
	 */
	private synchronized void releaseMutex() {
		if (mHoldsMutex) {
			mHoldsMutex = false;
			mSemaphore.release();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set before cleanup so the ping read loop and a worker still waiting on the semaphore can
		// see it.
		isStoped = true;

		// 解绑
		try {
			if (mBound) {
				unbindService(mConnection);
				mService = null;
				mBound = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try{
			if(sqlHelper!=null){
				sqlHelper.close();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		try{
			if(collData!=null){
				// Also stops collection when the service ends before the last ping.
				collData.stopCollect();
				collData = null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// Gives the permit back only if the test thread still holds it.
		releaseMutex();
		MyLog.i("devlog", "PingService >>> 结束...");
	}

	// Android用于绑定测试时获取所用基础服务的对象
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Expects GeneralService's LocalBinder; any other binder type would throw
			// ClassCastException here.
			GeneralService.LocalBinder binder = (GeneralService.LocalBinder) service;
			mService = binder.getService();
			mService.setNumber(GV.getNumber(getApplicationContext()));
			mBound = true;
			// The test and the five-minute forced stop are armed together, on each connection.
			mHandler.post(mTestRunnable);
			// 5分钟后如果还没有停止测试，将强制停止测试服务
			mHandler.postDelayed(mStopRunnable, 5 * 60 * 1000);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			MyLog.e("devlog", "ping >>> 连接不了服务");
			mBound = false;
		}
	};

	// 开始ping
	private Runnable mTestRunnable = new Runnable() {

		@Override
		public void run() {
			// 获取信号量并拿到基础信息后，再开始测试
			new Thread() {
				public void run() {
					try {
						// acquire blocks, which is why this runs on its own thread rather than on
						// the Handler's main thread.
						mSemaphore.acquire();
						// The flag is set under the same lock as releaseMutex, so a concurrent
						// onDestroy either sees it and releases the permit, or this thread sees
						// isStoped and releases it itself.
						synchronized (PingService.this) {
							mHoldsMutex = true;
						}
						// If the service was destroyed while waiting, the permit is given back at
						// once.
						if (isStoped) {
							releaseMutex();
							return;
						}
						MyLog.i("devlog", "PingService >>> 开始...");
					} catch (InterruptedException e) {
						// If interrupted while waiting, no permit is held, mHoldsMutex stays false
						// and the code below still runs.
						e.printStackTrace();
					}

					try {
						// A failure here is only logged, and the pings still start.
						mGeneralJSONObj = mService.getGeneralInfo();
						collData.startCollect(mService);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// PingTask is started from the main thread through the Handler, not from this
					// worker.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (mWebsite.isEmpty()) {
								stopService();
								return;
							}
							// Only the first host starts here; the rest are chained from
							// onPostExecute.
							new PingTask().execute(mWebsite.get(0));
						}
					});
				}
			}.start();
		}
	};

	// 5分钟后强制停止测试服务
	private Runnable mStopRunnable = new Runnable() {

		@Override
		public void run() {
			// stopSelf leads to onDestroy, which sets isStoped to end the read loop and releases
			// the permit.
			stopSelf();
		}
	};

	/**
	 * One run of ten pings against one host. The lines are read in the background, and the summary
	 * lines are parsed on the main thread into delay, jitter and loss; any value still "N/A"
	 * becomes -1.
	 */
	private class PingTask extends AsyncTask<String, String, Void> {
		Process mProcess;
		String mPingRttStr = "";
		StringBuilder pingText;
		String mPingResponse = "";
		String mPingJitter = "";
		String mPingLostRate = "";
		TestInfoPing pingInfo ;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				pingInfo =  mService.getPingInfo();
				mPingResponse = "N/A";
				mPingJitter = "N/A";
				mPingLostRate = "N/A";
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				String host = params[0];
				MyLog.i("devlog", "PingTask >>> ping -c 10 " + host);
				pingText = new StringBuilder();
				// A null host, or one starting with "-", starts no process, so the value cannot be
				// read as a ping option; the task still finishes with "N/A" results.
				if (host == null || host.startsWith("-")) {
					return null;
				}
				// The arguments go in as an array, so the host is a single argument and no shell
				// parses it.
				mProcess = Runtime.getRuntime().exec(new String[]{"ping", "-c", "10", host});
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
				while (true) {
					String lineStr = bufferedReader.readLine();
					if (lineStr != null && !isStoped) {
						// Each line is parsed in onProgressUpdate and also appended to pingText
						// without a newline.
						publishProgress(lineStr);
						pingText.append(lineStr);
					} else {
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			String responseStr = values[0];
			MyLog.i("devlog", responseStr);

			// 获取ping的响应时长
			int rttIndex = responseStr.indexOf("rtt");
			if (rttIndex != -1) {
				mPingRttStr = responseStr.substring(rttIndex);
				try {
					// 原始为一下串：min/avg/max/mdev = 41.971/258.147/889.958/242.317 ms, pipe 2, ipg/ewma
					// 73.389/280.403 ms
					String avgTime = mPingRttStr.split("=")[1].trim().split("/")[1];
					String minTime = mPingRttStr.split("=")[1].trim().split("/")[0];
					String maxTime = mPingRttStr.split("=")[1].trim().split("/")[2];

					mPingResponse = String.format("%.0f", Double.valueOf(avgTime));
					mPingJitter = String.format("%.0f", Double.valueOf(maxTime) - Double.valueOf(minTime));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 获取ping的丢包率
			int lostIndex = responseStr.indexOf("received");
			if (lostIndex != -1) {
				// 原始为一下串：10 packets transmitted, 6 received, +2 duplicates, 40% packet loss, time 12492ms
				for (String field : responseStr.substring(lostIndex).split(",")) {
					if (field.contains("packet loss")) {
						mPingLostRate = field.trim().split(" ")[0].replace("%", "");
					}
				}
			}

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			MyLog.i("devlog", "PingTask >>> onPost");

			try {
				// mTestIndex still points at this host, because it is incremented only below.
				pingInfo.setUrl(mWebsite.get(mTestIndex));
				pingInfo.setEndtime(DateTimeUtil.getCurrDateTimeStr());
				pingInfo.setDelay(mPingResponse.equals("N/A") ? -1 : Integer.valueOf(mPingResponse)); //ping的响应时间,ms
				pingInfo.setJitter(mPingJitter.equals("N/A") ? -1 : Integer.valueOf(mPingJitter)); // ping的jitter,ms
				pingInfo.setLossrate(mPingLostRate.equals("N/A") ? -1 : Integer.valueOf(mPingLostRate)); // ping的丢包率,%
				pingInfo.setPingtext(pingText.toString());
				// 记录本次ping测试结果
				try {
					mPingJSONArray.put(pingInfo.getJsonObject());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Pre-increment: the next host starts only if one remains and the service is still
				// running; otherwise the final result is written.
				if (++mTestIndex < mWebsite.size()) {
					try {
						if (!isStoped) {
							new PingTask().execute(mWebsite.get(mTestIndex));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					MyLog.i("devlog", "last ping >>>> ");
					// Collection stops before its arrays are read into the result.
					collData.stopCollect();

					try{
						JSONObject resultObj = new JSONObject();
						mGeneralJSONObj.put("type", "PING测试");
						// The end location is read from GeneralService at finish time, next to the
						// start snapshot taken earlier.
						mGeneralJSONObj.put("address", mService.getAddr());
						mGeneralJSONObj.put("longitude_baidu_end", mService.getBaiduLng());
						mGeneralJSONObj.put("latitude_baidu_end", mService.getBaiduLat());
						mGeneralJSONObj.put("longitude_wgs84_end", mService.getWgs84Lng());
						mGeneralJSONObj.put("latitude_wgs84_end", mService.getWgs84Lat());
						mGeneralJSONObj.put("baidu_address_end", mService.getAddr());
						mGeneralJSONObj.put("endtime", DateTimeUtil.getCurrDateTimeStr());

						resultObj.put("general", mGeneralJSONObj);
						resultObj.put("ping",mPingJSONArray);
						resultObj.put("cap_main",collData.getmCurrentCellArray());
						resultObj.put("cap_nrel",collData.getmNrelCellArray());
						resultObj.put("cap_wifi",collData.getmWifiArray());

						SQLiteDatabase db = sqlHelper.getWritableDatabase();
						// The body is stored as the text "reqJSONStr=" followed by the JSON,
						// together with the task's upload strategy and expiry setting passed in
						// the intent.
						UploadDataDB.insert(db, PingService.this, taskid, System.currentTimeMillis(), url,
								"reqJSONStr="+resultObj.toString(), uploadtactics, uploadovertimesetting, true);
						db.close();

						TaskListTable.openDb(getApplicationContext());
						TaskListTable.updateTask(taskid);

					}
					catch(Exception e){
						e.printStackTrace();
					}

					// Reached even if saving fails, because the save has its own catch.
					stopService();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled run ends the whole service, not just this host.
			stopService();
		}
	}
}
