/*
 * Measures HTTP response time by fetching testurl testcount times in a row on a background thread.
 * When done, it reports to an OnDelayListener the average delay, the resolved server IP, the
 * jitter, the loss percentage and the per-attempt delays. starttest resets the counters and starts
 * the thread. stoptest makes the loop end after the current request, and then nothing is reported.
 */
package cn.cytenix.util.test;

import android.os.SystemClock;

import cn.cytenix.util.MyLog;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * HTTP 时延测试<BR>
 * 抖动<BR>
 * 丢包率<BR>
 * 
 */
public class DelayTest {
	// 测试次数
	private int testcount = 6;
	// 测试地址
	private String testurl = "";

	/**
	 * Per-attempt delays joined by commas, with -1 for a failed attempt, for example "120,-1,95".
	 */
	private String pingtext = "";
	// 测试成功次数
	private int testsuccesscount = 0;

	// 成功延时总和
	private long totaldelay = 0;
	// 是否停止测试
	private boolean finish = true;
	// 每次延时
	private List<Long> delays = new ArrayList<Long>();
	private OnDelayListener mOnDelayListener = null;

	public DelayTest(int testcount, String testurl) {
		this.testcount = testcount;
		this.testurl = testurl;
	}

	public void setOnDelayListener(OnDelayListener listener) {
		mOnDelayListener = listener;
	}

	// 开始测试
	public void starttest() {
		finish = false;
		delays.clear();
		testsuccesscount = 0;
		totaldelay = 0;
		pingtext = "";
		new Thread() {
			public void run() {
				int testcountleft = testcount;
				while (testcountleft > 0 && !finish) {
					testcountleft--;
					long delay = request();
					pingtext += (pingtext.length() > 0 ? "," : "") + delay;
					if (delay != -1) {
						MyLog.d("tester", "delay:" + delay);
						testsuccesscount++;
						totaldelay += delay;
						delays.add(delay);
					}
				}

				String ip = "0.0.0.0";
				try {
					String host = testurl.replace("https://", "")
							.replace("http://", "");
					String[] h1 = host.split("/");
					String h2 = h1[0].split(":")[0];
					InetAddress address = InetAddress.getByName(h2);
					ip = address.getHostAddress();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (mOnDelayListener != null) {
					// Results are reported only when every attempt ran without stoptest. Loss
					// example: testcount 6 with 4 successes gives (6-4)*100/6 = 33.
					if (testcountleft == 0 && !finish) {
						if (testsuccesscount == 0) {
							mOnDelayListener
									.OnFinish(-1, ip, -1, 100, pingtext);
						} else {
							int jitter=getJitter();
							MyLog.d("tester", "jitter:"+jitter);
							mOnDelayListener.OnFinish(
									testsuccesscount != 0 ? totaldelay
											/ testsuccesscount : -1, ip,
									jitter, 
									(DelayTest.this.testcount - testsuccesscount) * 100
											/ DelayTest.this.testcount, pingtext);
						}
					}
				}
				finish = true;
			}
		}.start();
	}

	/**
	 * 计算抖动时延
	 * 
	 * @return
	 */
	private int getJitter() {
		double squaresSum = 0;
		int i = 0;
		for (; i < delays.size(); ++i) {
			squaresSum += Math.pow(delays.get(i), 2);
		}
		// Population standard deviation: the square root of the mean of the squares minus the
		// square of the mean. For delays 100 and 120 that is sqrt(12200 - 12100) = 10.
		return (int)Math.sqrt(squaresSum / testsuccesscount
				- Math.pow(1F * totaldelay / testsuccesscount, 2));
	}

	/**
	 * The delay runs from just before getInputStream until the first read returns data. It stays
	 * -1 on any exception, on a 1-second connect or read timeout, or on an empty body. A missing
	 * scheme is prefixed to testurl permanently.
	 */
	protected long request() {
		long delaytime = -1;
		InputStream in = null;
		if (!testurl.startsWith("http://") && !testurl.startsWith("https://")) {
			testurl = "http://" + testurl;
		}

		try {
			URL url = new URL(testurl);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestProperty("User-Agent", "Mozilla/4.0");
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(1000);
			conn.setDoInput(true);
			long firsttime = SystemClock.elapsedRealtime();
			in = conn.getInputStream();
			byte[] b = new byte[32];
			int len = 0;
			while ((len = in.read(b)) != -1) {
				delaytime = SystemClock.elapsedRealtime() - firsttime;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return delaytime;
	}

	// 停止测试
	public void stoptest() {
		finish = true;
	}
}
