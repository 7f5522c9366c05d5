/*
 * Runs the system ping command against a host taken from a URL, streams its output lines to a
 * parser and reports per-packet and final results through an OnPingListener. The host is extracted
 * when the URL is set, startTest launches an AsyncTask through the Handler, and the task reads the
 * process output in the background while onProgressUpdate parses each line on the Handler's
 * thread. The isTestting flag is shared by stopTest, the read loop and onPostExecute: clearing it
 * ends reading and suppresses the final callback.
 */
package cn.cytenix.util.test;

import android.os.AsyncTask;
import android.os.Handler;

import cn.cytenix.util.MyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PingTest {
	private int pingcount = 3;// ping次数
	private String testurl = "";
	private String pingurl = "";
	private boolean isTestting = false;
	/**
	 * Created in the constructor, so it is bound to the Looper of the thread that built this
	 * object; the ping task is started on that thread.
	 */
	private Handler mHandler;
	private Thread mThread;

	private OnPingListener mOnPingListener = null;

	public PingTest() {
		mHandler = new Handler();
	}

	public PingTest(String url, int count) {
		mHandler = new Handler();
		this.testurl = url;
		// Keeps testurl as given and pingurl as the bare host passed to ping.
		pingurl = checkUrl(url);
		this.pingcount = count;
	}

	public int getPingcount() {
		return pingcount;
	}

	public void setPingcount(int pingcount) {
		this.pingcount = pingcount;
	}

	public String getTesturl() {
		return testurl;
	}

	public void setTesturl(String testurl) {
		this.testurl = testurl;
		pingurl = checkUrl(testurl);
	}

	private String checkUrl(String url) {
		String[] urlArray = url.replace("http://", "").replace("https://", "")
				.split("/");
		urlArray = urlArray[0].split(":");
		return urlArray[0];
	}

	public void setOnPingListener(OnPingListener mOnPingListener) {
		this.mOnPingListener = mOnPingListener;
	}

	public void startTest() {
		isTestting = true;
		// The new thread only posts back to mHandler, so AsyncTask.execute runs on the Handler's
		// thread.
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The first parameter is the host, which doInBackground keeps and does not
						// pass to exec; the rest form the command, with a deadline of three
						// seconds per packet (count 3 gives "-w 9").
						new PingTask().execute(pingurl, "ping", "-w",
								String.valueOf(pingcount * 3), "-c",
								String.valueOf(pingcount), pingurl);
					}
				});
			}
		});
		mThread.start();
	}

	public void stopTest() {
		isTestting = false;
		if (mThread == null)
			return;
		try {
			// Clearing isTestting above is what ends the running task's read loop and stops
			// onPostExecute from notifying the listener.
			mThread.interrupt();
			mThread = null;
		} catch (Exception e) {
			
		}

	}

	class PingTask extends AsyncTask<String, String, Void> {
		/**
		 * Stay -1 until a summary line is parsed or onPostExecute derives them from the collected
		 * times.
		 */
		int mPingResponse = -1;// 响应时间
		int mPingLostRate = -1;// 丢包率
		int mPingJitter = -1;
		String url = "";
		Process mProcess;
		String Ping_ip = "0.0.0.0";
		/**
		 * Per-packet delays in milliseconds, used for the summary only when ping prints no rtt
		 * line.
		 */
		List<Double> times = new ArrayList<Double>();
		StringBuilder pingText;

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			mPingResponse = -1;// 响应时间
			mPingJitter = -1;
			mPingLostRate = -1;// 丢包率
			Ping_ip = "0.0.0.0";
			times.clear();
		}

		@Override
		public Void doInBackground(String... params) {
			try {
				url = params[0];
				// Drops params[0], the host, so only the command and its arguments reach exec.
				mProcess = Runtime.getRuntime().exec(
						Arrays.copyOfRange(params, 1, params.length));
				BufferedReader busInfo = new BufferedReader(
						new InputStreamReader(mProcess.getInputStream()));
				pingText = new StringBuilder();
				Timer timer = new Timer();
				// 超时后强制结束ping进程
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						try {
							mProcess.destroy();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, (pingcount * 3 + 1) * 1000);
				while (isTestting) {
					String lineStr = busInfo.readLine();
					if (lineStr == null) {
						// End of output; onPostExecute still runs with whatever has been parsed.
						return null;
					}

					if (!isTestting)
						try {
							mProcess.destroy();
						} catch (Exception e) {
							e.printStackTrace();
						}
					this.publishProgress(lineStr);// 将数据传给onProgressUpdate

					pingText.append(lineStr + "\r\n");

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
				// From "PING host (a.b.c.d) 56(84) bytes..." the text between " (" and the first
				// ")" is taken, leaving "a.b.c.d".
				if (responseStr.indexOf("PING") != -1) {
					Ping_ip = responseStr.substring(
							responseStr.indexOf(" ("),
							responseStr.indexOf(")"))
							.substring(" (".length());
				}

				int startindex = responseStr.indexOf("time=");
				// 检测到了延时
				if (startindex != -1) {
					int offset = "time=".length();
					try {
						// For "...time=12.3 ms" the last three characters " ms" are cut off,
						// leaving 12.3.
						double tmptime = Double.valueOf(responseStr.substring(
								startindex + offset,
								responseStr.length() - 3));
						times.add(tmptime);
						MyLog.d("awen", "delay:" + tmptime);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// 检测到了表示第几个包
				startindex = responseStr.indexOf("icmp_seq");
				if (startindex != -1) {
					int icmp = 0;
					int delay = -1;
					try {
						String streamStr = responseStr.substring(startindex);
						// From "icmp_seq=1 ttl=55 time=12.3 ms", token 0 gives sequence 1 and
						// token 2 gives delay 12 after truncation; on a parse failure the listener
						// still gets 0 and -1.
						String icmpSeqStr = streamStr.split(" ")[0].trim()
								.split("=")[1];
						String timeStr = streamStr.split(" ")[2].split("=")[1];
						icmp = Integer.valueOf(icmpSeqStr);
						delay = Double.valueOf(timeStr).intValue();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (mOnPingListener != null) {
						mOnPingListener.OnPingListen(icmp, delay);
					}
				}

				// 检测到了包信息
				startindex = responseStr.indexOf("rtt");

				if (startindex != -1) {
					String mPingRttStr = responseStr.substring(startindex);
					try {
						// From "rtt min/avg/max/mdev = 10.1/12.3/15.7/2.0 ms" the values after "="
						// split on "/" give min, avg and max; avg 12.3 becomes response 12, and
						// max minus min (5.6) becomes jitter 5.
						String minTime = mPingRttStr.split("=")[1].trim()
								.split("/")[0];
						String avgTime = mPingRttStr.split("=")[1].trim()
								.split("/")[1];
						String maxTime = mPingRttStr.split("=")[1].trim()
								.split("/")[2];

						// 获取平均响应时间
						mPingResponse = Double.valueOf(avgTime).intValue();
						// 计算抖动
						mPingJitter = (int) (Double.valueOf(maxTime) - Double
								.valueOf(minTime));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				startindex = responseStr.indexOf("received");
				if (startindex != -1) {
					// 获取丢包率
					for (String field : responseStr.substring(startindex).split(",")) {
						if (field.contains("packet loss")) {
							mPingLostRate = Double.valueOf(field.trim().split(" ")[0]
									.replace("%", "")).intValue();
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
				if (isTestting && mOnPingListener != null) {
					// Falls back to the collected times when no rtt summary was seen, e.g. after
					// the timeout killed ping.
					if (mPingResponse == -1) {
						double tmpdelay = 0, maxtime = Double.MIN_VALUE, mintime = Double.MAX_VALUE;
						for (int i = 0; i < times.size(); i++) {
							tmpdelay += times.get(i);
							if (times.get(i) > maxtime) {
								maxtime = times.get(i);
							}
							if (times.get(i) < mintime) {
								mintime = times.get(i);
							}
						}
						if (times.size() > 0) {
							mPingResponse = (int) (tmpdelay / times.size());
							mPingJitter = (int) (maxtime - mintime);
							// Loss counts missing replies against the requested count: 2 replies
							// of 3 gives (3-2)*100/3 = 33.
							mPingLostRate = (int) ((pingcount - times.size()) * 100 / pingcount);
							MyLog.d("awen", "time over:" + times.size());
						}
					}
					MyLog.d("awen", "url:" + pingurl + " delay:"
							+ mPingResponse + "ms lostrate:" + mPingLostRate
							+ "%");
					// pingText holds the raw output, each line ending in CRLF.
					mOnPingListener.OnPingFinish(mPingResponse, mPingJitter,
							mPingLostRate, Ping_ip, pingText.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
