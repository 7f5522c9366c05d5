/*
 * Runs a series of ping tests over a list of hosts, showing live output and one result row per run
 * in an inflated view, and storing each run's figures in the test database. startTest takes the
 * first host from the config and posts a PingTask to the main thread. Each task runs the system
 * ping command, streams its lines to the screen and to a parser, then records delay, jitter, loss,
 * resolved IP and raw text. It then either schedules the next task or calls the finish listener.
 * The isTestting flag, testindex and testUrl are shared by the starter thread and the chain of
 * tasks, and the config's URL list is used up as hosts are tested.
 */
package cn.cytenix.netrecord.scenestest;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestInfoPing;
import cn.cytenix.netrecord.db.SQLiteHelperOfTestData;
import cn.cytenix.netrecord.db.TestDataDB;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScenesTest_Ping {
	private Context context;
	private LinearLayout ll_item;
	private Config_Ping config;
	private View view;
	private GeneralService mService;
	private TextView tv_config;
	private ScrollView mScrollLayout;
	private TextView tv_ping_content;
	private TextView tv_scenestest_title;
	private Handler mHandler = new Handler();
	/**
	 * Read by running tasks: clearing it ends the current read loop and stops further tasks from
	 * being scheduled.
	 */
	private boolean isTestting = false;
	private Thread mThread;
	/**
	 * Counts the runs started for the current testUrl; onPostExecute compares it with the config
	 * test count to decide when to move to the next host.
	 */
	private int testindex = 0;
	private SQLiteHelperOfTestData sqlHelper = null;
	private TestInfoPing testInfoPing = new TestInfoPing();
	private OnTestFinishListener mOnTestFinishListener = null;
	/**
	 * pingText holds only the current run's output and is replaced per task, while pingTextShow
	 * keeps growing across all runs and feeds the on-screen text and the dialog.
	 */
	StringBuilder pingText = new StringBuilder();
	StringBuilder pingTextShow = new StringBuilder();

	String testUrl = "";

	public ScenesTest_Ping(Context context, Config_Ping config, GeneralService mService,
			SQLiteHelperOfTestData sqlHelper) {
		this.context = context;
		this.config = config;
		this.mService = mService;
		this.sqlHelper = sqlHelper;
		initView();
	}

	public void AddOnTestFinishListener(OnTestFinishListener mOnTestFinishListener) {
		this.mOnTestFinishListener = mOnTestFinishListener;
	}

	private void initView() {
		view = View.inflate(context, R.layout.scenestest_ping, null);
		tv_config = (TextView) view.findViewById(R.id.tv_config);
		mScrollLayout = (ScrollView) view.findViewById(R.id.mScrollLayout);
		tv_ping_content = (TextView) view.findViewById(R.id.tv_ping_content);
		ll_item = (LinearLayout) view.findViewById(R.id.ll_item);

		tv_config.setText(String.format("ping %d次", config.getPingcount()));

		tv_scenestest_title = (TextView) view.findViewById(R.id.tv_scenestest_title);
		tv_scenestest_title.setText("时延测试");

		// Tapping the live output opens a dialog showing all output accumulated so far.
		tv_ping_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
				mBuilder.setTitle("PING测试过程");

				View pingview = View.inflate(context, R.layout.pingview, null);
				TextView tv = (TextView) pingview.findViewById(R.id.tv_ping_content);
				tv.setText(pingTextShow.toString());
				mBuilder.setView(pingview);

				mBuilder.setNegativeButton("取消", null);
				mBuilder.create();
				mBuilder.show();
			}
		});
	}

	public View getView() {
		return view;
	}

	/**
	 * Appends one result row per finished run; an empty delay or loss string is shown as N/A.
	 */
	private void addItem(String url, String delay, String loss) {
		View view = View.inflate(context, R.layout.scenestest_ping_itemlayout, null);

		TextView tv_url = (TextView) view.findViewById(R.id.tv_url);
		TextView tv_delay = (TextView) view.findViewById(R.id.tv_delay);
		TextView tv_loss = (TextView) view.findViewById(R.id.tv_loss);
		tv_url.setText(url);
		tv_delay.setText(delay.equals("") ? "N/A" : delay);
		tv_loss.setText(loss.equals("") ? "N/A" : loss);

		ll_item.addView(view);
	}


	/**
	 * If the URL list is empty, no task starts and the finish listener is never called.
	 */
	public void startTest() {
		isTestting = true;
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (config.getUrls().size() > 0) {
					testUrl = (String) config.getUrls().remove(0);
					testindex = 0;
					// testindex ends at 1 here, counting this first run of the host.
					testindex++;

					// The task is started through mHandler because AsyncTask.execute must be
					// called on the main thread.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// Passes the host as the first parameter and the full ping command,
							// with a -w deadline in seconds and a -c reply count, as the second.
							new PingTask().execute(testUrl, "ping -w " + config.getPingovertime() + " -c "
									+ config.getPingcount() + " " + testUrl);
						}
					});

				}
			}
		});
		mThread.start();
	}

	/**
	 * Only clears the flag and interrupts the starter thread; a running task notices the flag
	 * after its next line and then posts no follow-up task.
	 */
	public void stopTest() {
		isTestting = false;
		if (mThread != null) {
			try {
				mThread.interrupt();
				mThread = null;
			} catch (Exception e) {
			}
		}
	}

	class PingTask extends AsyncTask<String, String, Void> {

		Process mProcess;
		String mPingResponse = "";
		String mPingLostRate = "";
		int mPingJitter = -1;
		private String url = "";
		String Ping_ip = "0.0.0.0";

		List<Double> times = new ArrayList<Double>();

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			times.clear();
			mPingResponse = "";
			mPingLostRate = "";
			mPingJitter = -1;
			Ping_ip = "0.0.0.0";
			pingText = new StringBuilder();

			times.clear();
			testInfoPing = mService.getPingInfo();

			testInfoPing.setUrl(testUrl);
		}

		@Override
		public Void doInBackground(String... params) {

			try {
				this.url = params[0];

				MyLog.d("mira", "****************ping " + url + "*********************");
				mProcess = Runtime.getRuntime().exec(params[1]);
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
				// Kills the process one second after ping's own -w deadline, so a ping that hangs
				// still ends the read loop; a 5 second overtime gives 6000 ms.
				new Timer().schedule(new TimerTask() {

					@Override
					public void run() {
						try {
							mProcess.destroy();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, (config.getPingovertime() + 1) * 1000);

				// Ends when the output is exhausted (readLine returns null) or the test is
				// stopped.
				while (isTestting) {
					String lineStr = bufferedReader.readLine();
					if (lineStr == null) {

						return null;
					}

					// Once a stop is seen the process is destroyed, but the line just read is
					// still published before the loop exits.
					if (!isTestting) {

						try {
							mProcess.destroy();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Each line goes to onProgressUpdate, which parses it on the main thread.
					publishProgress(lineStr);

					pingText.append(lineStr + "\r\n");
					pingTextShow.append(lineStr + "\r\n");
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							tv_ping_content.setText(pingTextShow.toString());
							// Scrolls so the newest output line is visible.
							int offset = tv_ping_content.getMeasuredHeight() - mScrollLayout.getHeight();
							if (offset > 0) {
								mScrollLayout.scrollTo(0, offset);
							}
						}
					});

				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onProgressUpdate(String... values) {
			try {
				String responseStr = values[0];



				// 通过PING到域名得到的IP地址
				if (responseStr.indexOf("PING") != -1) {
					Ping_ip = responseStr.substring(responseStr.indexOf(" (") + " (".length(), responseStr.indexOf(")"));
				}

				int timeIndex = responseStr.indexOf("time=");
				if (timeIndex != -1) {
					double tmptime;
					int i = timeIndex + "time=".length();
					try {
						// Drops the trailing " ms" by length, so "time=12.3 ms" yields 12.3; lines
						// not ending that way fail to parse and are skipped.
						tmptime = Double.valueOf(responseStr.substring(i, responseStr.length() - " ms".length()));
						times.add(tmptime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				int rttIndex = responseStr.indexOf("rtt");
				if (rttIndex != -1) {
					String mPingRttStr = responseStr.substring(rttIndex);
					try {
						// For "rtt min/avg/max/mdev = 10.1/20.4/31.9/5.0 ms", splitting after "="
						// on "/" gives min 10.1, avg 20.4 and max 31.9.
						String minTime = mPingRttStr.split("=")[1].trim().split("/")[0];
						String avgTime = mPingRttStr.split("=")[1].trim().split("/")[1];
						String maxTime = mPingRttStr.split("=")[1].trim().split("/")[2];

						// With the values above, the delay becomes "20ms" and the jitter
						// (int)(31.9 - 10.1) = 21.
						mPingResponse = String.format("%.0fms", Double.valueOf(Double.valueOf(avgTime)));
						mPingJitter = (int) (Double.valueOf(maxTime) - Double.valueOf(minTime));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				int lostIndex = responseStr.indexOf("received");
				if (lostIndex != -1) {
					// Takes the comma field holding "packet loss", e.g. ", 0% packet loss" gives
					// "0".
					for (String field : responseStr.substring(lostIndex).split(",")) {
						if (field.contains("packet loss")) {
							mPingLostRate = field.trim().split(" ")[0].replace("%", "");
						}
					}

				}


			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				// The fallback below changes mPingResponse inside a Runnable run directly, so it
				// takes effect before the delay, jitter and loss fields further down are stored in
				// testInfoPing.
				new Runnable() {

					@Override
					public void run() {
						// Used only when no rtt summary line was parsed; it rebuilds delay, jitter
						// and loss from the collected per-reply times.
						if (mPingResponse.equals("")) {
							double tmpdelay = 0;
							double maxtime = Double.MIN_VALUE;
							double mintime = Double.MAX_VALUE;
							for (int i = 0; i < times.size(); i++) {
								tmpdelay = tmpdelay + times.get(i);
								if (times.get(i) > maxtime) {
									maxtime = times.get(i);
								}
								if (times.get(i) < mintime) {
									mintime = times.get(i);
								}
							}
							if (times.size() > 0) {
								mPingResponse = new StringBuilder(String.valueOf((int) (tmpdelay / times.size())))
										.toString();
								mPingJitter = (int) (maxtime - mintime);
								// Loss counts missing replies: with a ping count of 4 and 3 times,
								// (4 - 3) * 100 / 4 = 25; with no times all fields stay empty and
								// the row shows N/A.
								mPingLostRate = new StringBuilder(
										String.valueOf((config.getPingcount() - times.size()) * 100 / config
												.getPingcount())).toString();
							}
						}
						addItem(url, mPingResponse, mPingLostRate);
						int offset = tv_ping_content.getMeasuredHeight() - mScrollLayout.getHeight();
						if (offset > 0) {
							mScrollLayout.scrollTo(0, offset);
						}
					}
				}.run();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 设置PING测试信息
			testInfoPing.setEndtime(DateTimeUtil.getCurrDateTimeStr());

			int delay;
			
			// mPingResponse is either "20ms" from the summary or "20" from the fallback; removing
			// "ms" gives 20 in both cases, and an empty value gives -1.
			if (!mPingResponse.equals("N/A") && !mPingResponse.equals("")){
				delay = Integer.valueOf(mPingResponse.replace("ms", ""));
			}else{
				delay = -1;
			}
			testInfoPing.setDelay(delay);
 
			testInfoPing.setJitter(mPingJitter);

			try {
				// An empty loss string is stored as -1; if parsing fails, the loss rate is left
				// unset.
				testInfoPing.setLossrate(mPingLostRate.equals("N/A") || mPingLostRate.equals("") ? -1 : Integer
						.valueOf(mPingLostRate));
			} catch (Exception e) {
			}

			testInfoPing.setPingtext(pingText.toString());
			testInfoPing.setIp(Ping_ip);
			try {
				SQLiteDatabase db = sqlHelper.getWritableDatabase();
				// Stores the run as record type 5, holding the JSON form of testInfoPing.
				TestDataDB.insertTestData(db, 5, testInfoPing.getJsonObject().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Repeats each host testcount times: with testcount 2 and URLs [a, b], the runs are a,
			// a, b, b, after which the list is empty, testindex is 2 and the listener fires.
			if (config.getUrls().size() > 0 || testindex < config.getTestcount()) {
				pingTextShow.append("\r\n************************************************\r\n\r\n");
				// Waits 500 ms before starting the next run.
				SystemClock.sleep(500);
				if (testindex >= config.getTestcount()) {
					testindex = 0;
				}

				// testindex is 0 only after the current host has run testcount times, so only then
				// is the next URL taken from the list.
				if (testindex == 0) {
					testUrl = (String) config.getUrls().remove(0);
				}
				// If the test was stopped, no further task is posted and the finish listener is
				// not called.
				if (isTestting) {
					testindex++;
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							new PingTask().execute(testUrl, "ping -w " + config.getPingovertime() + " -c "
									+ config.getPingcount() + " " + testUrl);
						}
					});
				}
			} else {
				if (mOnTestFinishListener != null) {
					mOnTestFinishListener.OnFinish();
				}
			}
		}
	}

}
