/*
 * Worker thread that takes URLs from SpeedTestService.TaskQueue and downloads each through
 * TestSpeed.getFileFromUrl until SpeedTestService.isStoptest is set. A download runs only while
 * isFinish is false and the shared testid equals this thread's, so workers left over from an
 * earlier test skip their URLs. Each worker adds itself once to threadExitCount, under its lock,
 * when it sees isFinish.
 */
package cn.cytenix.util.test;

import cn.cytenix.util.MyLog;

class HttpRequestThread extends Thread {
	private boolean isOnlyDownLoadOnce = false;
	private long testid;

	public HttpRequestThread(boolean isOnlyDownLoad, long testid) {
		this.testid = testid;
		this.isOnlyDownLoadOnce = isOnlyDownLoad;
	}

	public void run() {
		boolean isThreadExited = false;
		MyLog.d("SpeedTestService", new StringBuilder(testid + "")
				.append(":线程").append(Thread.currentThread().getId())
				.append("开始").toString());
		while (!SpeedTestService.isStoptest) {
			try {
				// 从请求链表中取链接
				String url = SpeedTestService.TaskQueue.poll();
				if (url != null) {
					// 取到请求，则发送请求
					if (!SpeedTestService.isFinish && isThreadExited) {
						isThreadExited = false;
					}
					if (!SpeedTestService.isFinish
							&& SpeedTestService.testid == testid) {
						boolean started = SpeedTestService.isStart;
						TestSpeed.getFileFromUrl(url, testid);
						// 是否只下载一次，此时一次性跳出结束 (the request that only marked the start does not count)
						if (isOnlyDownLoadOnce && started) {
							MyLog.d("SpeedTestService", new StringBuilder(
									testid + "").append(":isFinish...").toString());
							SpeedTestService.isFinish = true;
						}
					}
				} else {
					// 若请求已取完，休息10ms再继续取
					Thread.sleep(10);
				}
				// isThreadExited ensures each worker increments threadExitCount only once per
				// finished round.
				if (SpeedTestService.isFinish && !isThreadExited) {
					SpeedTestService.threadExitCountLock.lock();
					SpeedTestService.threadExitCount++;
					isThreadExited = true;
					SpeedTestService.threadExitCountLock.unlock();
				}
			} catch (Exception e) {
				// 请求抛出异常，忽略掉继续发送
				e.printStackTrace();
				MyLog.d("SpeedTestService",
						new StringBuilder(testid + "").append(":请求异常...")
								.toString());
			}
		}
		MyLog.d("SpeedTestService", new StringBuilder(testid + "")
				.append(":线程").append(Thread.currentThread().getId())
				.append("完成").toString());
	}
}
