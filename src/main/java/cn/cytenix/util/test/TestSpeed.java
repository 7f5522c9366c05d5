/*
 * Downloads a file over HTTP GET and feeds its timings and byte counts into static counters on
 * SpeedTestService, which every test thread shares. getFileFromUrl times the wait from the request
 * to the open response stream. It passes that delay to setDelay (running minimum) and delaysum
 * only when the test has started, the call's testid is the current one and the request began after
 * the test's start time. It then reads 512-byte chunks, adding each to revCount through counts,
 * until end of stream, stop, finish or a new test id.
 */
package cn.cytenix.util.test;

import android.net.TrafficStats;
import android.os.SystemClock;

import cn.cytenix.util.MyLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class TestSpeed {

	/**
	 * Called once per chunk read, so revCount holds the total bytes received by all threads in the
	 * current test.
	 */
	public static void counts(int ct) {
		SpeedTestService.revCount.addAndGet(ct);
	}

	/**
	 * 请求成功计数
	 */

	public static void loadsuccesscounts(int lct) {
		SpeedTestService.requestsuccessCount.addAndGet(lct);
	}

	public static void delaysum(long delay) {
		SpeedTestService.delaysum.addAndGet(delay);

	}

	/**
	 * Synchronized so the compare and the set act as one step between threads; -1 means no delay
	 * yet, so delays 120, 80 and 150 leave a minimum of 80.
	 */
	public synchronized static void setDelay(long delay) {
		if (SpeedTestService.minDelay.get() == -1
				|| delay < SpeedTestService.minDelay.get())
			SpeedTestService.minDelay.set(delay);
	}

	/**
	 * 
	 * http get请求web服务器上的一个文件
	 * 
	 * @param strurl
	 *            :哪个服务器上的那个文件
	 * 
	 */

	public static byte[] getFileFromUrl(String strurl, long testid) {

		int count = 0;
		// This buffer is also the return value, so callers get only the last chunk read, or zeros
		// if nothing was read.
		byte[] b = new byte[512];

		boolean isLoadDataAbnormal = false;
		URL url;
		InputStream instream = null;
		long firsttime = SystemClock.elapsedRealtime();

		MyLog.d("SpeedTestService", testid + ":请求开始时间:"+firsttime);
		SpeedTestService.requesttime = firsttime;
		/* 以下是从服务器下载文件到内存的过程，把下载的字节数存入count，若网络状况好的话，此处的线程持续执行... */
		try {
			if (!strurl.startsWith("http://") && !strurl.startsWith("https://")) {
				strurl = "http://" + strurl;
			}
			url = new URL(strurl);

			// 下载开始
			HttpURLConnection httpconn = (HttpURLConnection) url
					.openConnection();
			httpconn.setRequestProperty("Accept-Encoding", "gzip");
			httpconn.setRequestProperty("User-Agent", "Mozilla/4.0");
			httpconn.setConnectTimeout(3000);
			httpconn.setReadTimeout(3000);
			httpconn.setUseCaches(false);
			httpconn.setRequestMethod("GET");
			httpconn.setDoInput(true);

			instream = httpconn.getInputStream();

			// Set once the stream is open, so the catch block records a delay only for failures
			// before any response, such as a 3000 ms connect timeout.
			isLoadDataAbnormal = true;

			long secondtime = SystemClock.elapsedRealtime();

			// 记录响应时的开始状态，读取结束后按此状态输出日志
			boolean isStart = SpeedTestService.isStart;
			if (isStart) {

				SpeedTestService.responsetime = secondtime;

				MyLog.d("SpeedTestService", testid + ":响应时延:"
						+ (secondtime - firsttime) + " ms");

				MyLog.d("SpeedTestService", testid + ":是否读取流:"
						+ (testid == SpeedTestService.testid
								&& firsttime > SpeedTestService.starttime
								&& !SpeedTestService.isStoptest && !SpeedTestService.isFinish));

				if (SpeedTestService.isStart && testid == SpeedTestService.testid
						&& firsttime > SpeedTestService.starttime) {
					if (!SpeedTestService.isStoptest
							&& !SpeedTestService.isFinish) {
						// 响应时延计算
						setDelay(secondtime - firsttime);
						delaysum(secondtime - firsttime);

					}
				}

			} else {
				MyLog.d("SpeedTestService", testid + ":尚未开始");
			}

			MyLog.d("SpeedTestService", testid + ":请求结束时间:"
					+ (secondtime));

			int sum = 0;
			// Requests that began before the current test's start time, or belong to an older
			// testid, read nothing.
			while (testid == SpeedTestService.testid
					&& firsttime > SpeedTestService.starttime) {

				if (SpeedTestService.isStoptest)
					break;
				if (SpeedTestService.isFinish)
					break;

				if ((count = instream.read(b)) == -1) {
					break;
				} else {

					// Before the test starts, the first chunk only records the device-wide
					// received-bytes baseline, marks the test started and ends this request
					// without counting its bytes.
					if (!SpeedTestService.isStart) {
						SpeedTestService.firstbytesbysystem_total = SpeedTestService.lastbytesbysystem_total = TrafficStats
								.getTotalRxBytes();
						SpeedTestService.isStart = true;
						break;

					}

					sum += count;
					counts(count);

				}

			}

			MyLog.d("SpeedTestService", testid + ":下载大小: " + sum / 1024
					+ "KB");
			MyLog.d("SpeedTestService", testid + ":下载用时: "
					+ (SystemClock.elapsedRealtime() - secondtime) + "ms");

			// A success is counted only for a request whose response came after the start and that
			// reached end of stream before any stop or finish.
			if (isStart) {
				if (testid == SpeedTestService.testid
						&& firsttime > SpeedTestService.starttime) {
					if (SpeedTestService.isStoptest
							|| SpeedTestService.isFinish) {
						MyLog.d("SpeedTestService", testid
								+ ":测试结束...读取完成");
					} else {
						loadsuccesscounts(1);
						MyLog.d("SpeedTestService", testid
								+ ":正常读取完成");
					}
				} else {
					MyLog.d("SpeedTestService", testid
							+ ":测试结束...读取完成");
				}
			} else {
				MyLog.d("SpeedTestService", testid
						+ ":尚未开始");
			}
		} catch (Exception e) {

			// Reaching here with the stream unopened treats the elapsed time until the failure as
			// the response delay.
			if (!isLoadDataAbnormal && SpeedTestService.isStart
					&& testid == SpeedTestService.testid
					&& firsttime > SpeedTestService.starttime) {
				if (!SpeedTestService.isStoptest && !SpeedTestService.isFinish) {
					// 响应时延计算
					long secondtime = SystemClock.elapsedRealtime();
					SpeedTestService.responsetime = secondtime;
					setDelay(secondtime - firsttime);
					delaysum(secondtime - firsttime);

				}
			}

			MyLog.d("SpeedTestService", testid + ":超时");
		} finally {

			if (instream != null) {
				try {
					instream.close();
				} catch (Exception e) {
					MyLog.d("SpeedTestService", testid
							+ ":stream 关闭失败");
				}
			}
			MyLog.d("SpeedTestService", testid + ":线程完成....");

		}
		return b;
	}
}
