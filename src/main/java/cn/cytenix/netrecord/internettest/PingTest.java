/*
 * Runs the system ping command against the host of a test URL and reports average delay, jitter,
 * loss rate and resolved IP to an OnFinishListener. starttest sets isTestting and, from a
 * short-lived thread, posts to mHandler so that a PingTask is executed on the thread that built
 * this object. PingTask streams each output line from doInBackground to onProgressUpdate, which
 * parses the PING, time=, rtt and received lines; onPostExecute then reports once. isTestting is
 * shared between the caller and the worker: stoptest clears it, which ends the read loop and
 * suppresses the report.
 */
package cn.cytenix.netrecord.internettest;

import android.os.AsyncTask;
import android.os.Handler;

import cn.cytenix.util.MyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PingTest
{
	private int pingcount = 3; // Ping次数。
	private String testurl = ""; // 测试网站。
	private boolean isTestting = false; // 是否在测试状态。
	/**
	 * Passed back unchanged through the two-argument OnPingFinish.
	 */
	private int index = -1; // 在列表中的索引。

	private Thread mThread;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so that thread must have
	 * one, and posted work runs there.
	 */
	private Handler mHandler = new Handler();
	private OnFinishListener mOnFinishListener = null; // 监听测试结束。

	public PingTest()
	{

	}

	public PingTest(String testurl, int pingcount)
	{
		this.testurl = testurl;
		this.pingcount = pingcount;
	}

	public int getPingcount()
	{
		return pingcount;
	}

	public void setPingcount(int pingcount)
	{
		this.pingcount = pingcount;
	}

	public String getTesturl()
	{
		return testurl;
	}

	public void setTesturl(String testurl)
	{
		this.testurl = testurl;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	/**
	 * 设置监听器，监听测试结束。
	 */
	public void setOnFinishListener(OnFinishListener mOnFinishListener)
	{
		this.mOnFinishListener = mOnFinishListener;
	}

	/**
	 * 开始测试。
	 */
	public void starttest()
	{
		isTestting = true;

		mThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						(new PingTask()).execute(testurl, "ping -w " + pingcount * 5 + " -c " + pingcount + " "
								+ testurl.replaceFirst("^https?://", "").split("[/:]")[0]);
					}
				});

			}
		});
		mThread.start();
	}

	/**
	 * 结束测试。
	 */
	public void stoptest()
	{
		isTestting = false;

		if (mThread != null)
		{
			try
			{
				// Interrupts only the launcher thread; a running PingTask is stopped through
				// isTestting.
				mThread.interrupt();
				mThread = null;
			}
			catch (Exception e)
			{
			}
		}
	}

	class PingTask extends AsyncTask<String, String, Void>
	{
		int mPingResponse = -1; // 平均时延。
		int mPingLostRate = -1; // 丢包率。
		int mPingJitter = -1; // 抖动。
		String url = ""; // 测试网址。
		String Ping_ip = "0.0.0.0"; // PING的IP地址。
		/**
		 * Filled from time= lines and used only when no rtt summary line was parsed.
		 */
		List<Double> times = new ArrayList<Double>(); // 每次Ping的时延。

		Process mProcess;
		StringBuilder pingText;

		public void onPreExecute()
		{
			super.onPreExecute();

			// Results stay -1 unless a matching output line or the fallback in onPostExecute sets
			// them.
			mPingResponse = -1;
			mPingJitter = -1;
			mPingLostRate = -1;
			Ping_ip = "0.0.0.0";
			times.clear();
		}

		// 相当于线程的run方法或者Handler的run方法。
		@Override
		public Void doInBackground(String... params)
		{
			try
			{
				url = params[0];
				mProcess = Runtime.getRuntime().exec(params[1]);
				BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));

				pingText = new StringBuilder();
				// Kills the process one second after ping's own -w deadline, e.g. (3*5+1)*1000 =
				// 16000 ms for three pings, so readLine cannot block forever.
				new Timer().schedule(new TimerTask()
				{
					public void run()
					{
						try
						{
							mProcess.destroy();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}, (pingcount * 5 + 1) * 1000);

				while (isTestting)
				{
					String lineStr = mBufferedReader.readLine();
					// Null means ping exited or was destroyed.
					if (lineStr == null)
					{
						return null;
					}
					// On a stop request the process is destroyed; the line already read is still
					// published, then the loop condition exits.
					if (!isTestting)
					{
						try
						{
							mProcess.destroy();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					publishProgress(lineStr);
					pingText.append(lineStr + "\r\n");
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return null;
		}

		// 来自publishProgress的参数，可以被重复调用;调用时间段。
		@Override
		public void onProgressUpdate(String... values)
		{
			try
			{
				String responseStr = values[0]; // 返回字符串（行）。
				// This local hides the outer index field, so parsing never changes the list
				// position.
				int index = -1;
				if ((index = responseStr.indexOf("PING")) != -1)
				{
					// Takes the text between the first " (" and the first ")", which on the PING
					// header line is the resolved address.
					Ping_ip = responseStr.substring(responseStr.indexOf(" (") + " (".length(), responseStr.indexOf(")"));
				}
				if ((index = responseStr.indexOf("time=")) != -1)
				{
					// Drops the last three characters, the " ms" suffix: time=23.4 ms gives 23.4.
					String mPingTimeStr = responseStr.substring(index + "time=".length(),
							responseStr.length() - "ms".length() - 1);
					try
					{
						double tmptime = Double.valueOf(mPingTimeStr);
						times.add(tmptime);
						MyLog.d("tester", "delay:" + tmptime);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				if ((index = responseStr.indexOf("rtt")) != -1)
				{
					String mPingRttStr = responseStr.substring(index);
					try
					{
						// For rtt min/avg/max/mdev = 10.1/20.2/30.3/4.0 ms the part after = splits
						// into 10.1, 20.2 and 30.3, giving delay 20 and jitter (int)20.2 = 20.
						String min_time = mPingRttStr.split("=")[1].trim().split("/")[0];
						String avg_time = mPingRttStr.split("=")[1].trim().split("/")[1];
						String max_time = mPingRttStr.split("=")[1].trim().split("/")[2];
						mPingResponse = Double.valueOf(avg_time).intValue(); // avg
						mPingJitter = (int) (Double.valueOf(max_time) - Double.valueOf(min_time)); // jitter
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				if ((index = responseStr.indexOf("received")) != -1)
				{
					String mPingResultStr = responseStr.substring(index);
					try
					{
						// lost rate
						String lostrate = mPingResultStr.substring(0, mPingResultStr.indexOf("%"));
						lostrate = lostrate.substring(lostrate.lastIndexOf(",") + 1).trim();
						mPingLostRate = Double.valueOf(lostrate).intValue();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * doInBackground最后的返回值传递进来。
		 */
		@Override
		public void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			try
			{
				// After stoptest no callback is made.
				if (isTestting)
				{
					if (mOnFinishListener != null)
					{
						// Fallback when no rtt line was seen, e.g. when the timer killed ping:
						// with pingcount 3 and times {20, 30}, delay is 25, jitter 10 and loss
						// (3-2)*100/3 = 33; with no times all three stay -1.
						if (mPingResponse == -1)
						{
							double tmpdelay = 0;
							double maxtime = Double.MIN_VALUE;
							double mintime = Double.MAX_VALUE;
							for (int i = 0; i < times.size(); i++)
							{
								tmpdelay += times.get(i);
								if (times.get(i) > maxtime)
								{
									maxtime = times.get(i);
								}
								if (times.get(i) < mintime)
								{
									mintime = times.get(i);
								}
							}
							if (times.size() > 0)
							{
								mPingResponse = (int) (tmpdelay / times.size());
								mPingJitter = (int) (maxtime - mintime);
								mPingLostRate = ((pingcount - times.size()) * 100) / pingcount;
								MyLog.d("tester", "time over:" + times.size());
							}
						}

						MyLog.d("tester", "url:" + testurl + " delay:" + mPingResponse + "ms" + " lostrate:"
								+ mPingLostRate + "%");
						mOnFinishListener.OnPingFinish(mPingResponse, mPingJitter, mPingLostRate, Ping_ip,
								pingText.toString());
						// Here index is the outer field, since the local in onProgressUpdate is
						// out of scope.
						mOnFinishListener.OnPingFinish(index, mPingResponse);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
