/*
 * Measures FTP download speed in kbit/s, with running average, peak and size reporting. startTest
 * resets all shared state and runs downFile on a worker thread. downFile streams the file and
 * counts bytes in revCount while a sampler thread reports every 500 ms through OnTestListener.
 * OnTestFinish is delivered at most once per run: it is guarded by isFinish, which stopTest sets
 * first. stopTest also aborts the transfer, then waits on downFlag and, once data has started, on
 * threadFlag. checkTestCondition reports connection and file problems as text.
 */
package cn.cytenix.util.test;

import android.os.SystemClock;

import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;

public class SimpleFileFtpDownLoadTest
{
	private FTPClient ftp;
	private AtomicInteger revCount = new AtomicInteger(0);
	private long startTime = SystemClock.elapsedRealtime(), endTime = SystemClock.elapsedRealtime(),
			lastTime = SystemClock.elapsedRealtime();
	private long lastFlow = 0;
	private boolean isFinish = false;
	private boolean isStart = false;
	private String serveraddr = "";
	private int port = 21;
	private String username = "";
	private String password = "";
	private String downloadFile = "";
	private boolean threadFlag = false;
	private boolean downFlag = false;
	/**
	 * Highest sampled window speed in kbit/s during the current run; startTest resets it to 0.
	 */
	private long maxspeed = 0l;
	private OnTestListener mOnTestListener = null;

	/**
	 * Same login sequence as the download path needs: 12 s timeouts, GBK control encoding, passive
	 * mode and binary type; null on any failure.
	 */
	private FTPClient connectToFTPServer()
	{
		FTPClient ftp = new FTPClient();
		try {

			ftp.setConnectTimeout(12000);
			if (port == 0)
				ftp.connect(serveraddr);
			else
				ftp.connect(serveraddr, port);
			if (ftp.login(username, password)) {
				ftp.setControlEncoding("GBK");
				FTPClientConfig conf = new FTPClientConfig(FTPClientConfig.SYST_NT);
				conf.setServerLanguageCode("zh");
				ftp.configure(conf);

				int reply = ftp.getReplyCode();
				ftp.setDataTimeout(12000);
				if (!FTPReply.isPositiveCompletion(reply)) {
					ftp.disconnect();
					ftp.logout();
					ftp = null;
				}
				else {
					ftp.enterLocalPassiveMode();
					ftp.setFileType(FTP.BINARY_FILE_TYPE);
					MyLog.d("awen", "ftp connect success");
				}
			} else {
				ftp = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ftp = null;
		}
		return ftp;
	}

	/**
	 * Reconnects if needed, reads the file while the sampler reports, then reports the final
	 * totals unless the run was already stopped.
	 */
	private void downFile() throws IOException
	{
		if (ftp == null || !ftp.isConnected())
			ftp = connectToFTPServer();
		if (ftp.changeWorkingDirectory("/home/" + username)) {
			System.out.println("in to /home/" + username);
		}
		ftp.setRestartOffset(0);

		InputStream is = ftp.retrieveFileStream(downloadFile);
		if (is != null) {
			byte[] buf = new byte[10240];
			// samples the download rate (kbit/s) every 500 ms until the download ends
			new Thread()
			{
				@Override
				public void run()
				{
					// If the run ends before any data arrives, the sampler sets threadFlag and
					// exits, so the reader's wait on threadFlag can finish.
					while (!isStart) {
						if (isFinish) {
							threadFlag = true;
							return;
						}
						SystemClock.sleep(10);
					}
					lastTime = SystemClock.elapsedRealtime();
					lastFlow = revCount.get();
					// downFlag also ends the loop, because a finished download does not set
					// isFinish before waiting on threadFlag.
					while (!isFinish && !downFlag) {
						SystemClock.sleep(500);
						if (isFinish)
							break;
						long nowFlow = revCount.get();
						long nowTime = SystemClock.elapsedRealtime();
						if (mOnTestListener != null) {
							// Window speed in kbit/s: 51200 bytes in 500 ms is 51200 × 8 / 1024 =
							// 400 kbit over 0.5 s, giving 800. The average uses all bytes since
							// startTime, and size is the running total in kbit.
							long speed = (int) (((nowFlow - lastFlow) * 8) / 1024f / ((nowTime - lastTime) / 1000f));
							if (speed > maxspeed)
								maxspeed = speed;
							mOnTestListener.OnTestSampling(speed,
									(int) ((nowFlow * 8) / 1024f / ((nowTime - startTime) / 1000f)),
									maxspeed, nowFlow * 8 / 1024);
						}
						System.out.println(DateTimeUtil.getCurrDateTimeStr()
								+ String.format(" 下载速率:%.2fKB/s", ((nowFlow - lastFlow) / 1024f) / ((nowTime - lastTime) / 1000f)));
						lastFlow = nowFlow;
						lastTime = nowTime;
					}
					threadFlag = true;
				}
			}.start();
			int rsize = 0;
			while ((rsize = is.read(buf)) != -1 && !isFinish) {
				if (!isStart) {
					isStart = true;
					startTime = SystemClock.elapsedRealtime();
				}
				revCount.addAndGet(rsize);
			}
			// Set before close so the sampler leaves its loop and sets threadFlag, which the wait
			// below depends on.
			downFlag = true;
			is.close();
			endTime = SystemClock.elapsedRealtime();
			final long nowFlow = revCount.get();
			while (!threadFlag)
				SystemClock.sleep(10);
			// Skipped when stopTest already set isFinish. For example, 1048576 bytes over 4000 ms
			// reports 8192 kbit and 8192 / 4 = 2048 kbit/s.
			if (!isFinish) {
				if (mOnTestListener != null) {
					mOnTestListener.OnTestFinish(8 * nowFlow / 1024, (int) ((revCount.get() * 8 / 1024f) / ((endTime - startTime) / 1000f)), maxspeed);
				}
				isFinish = true;
				MyLog.d("awen", String.format("下载文件大小:%.2fKB", (revCount.get() / 1024f)));
			}

			if (ftp.completePendingCommand()) {
				MyLog.d("awen", "download complete!");
			} else {
				MyLog.d("awen", "can't get file:" + downloadFile);
			}

		} else {
			// No stream was opened: marks the download done and reports zeros once, unless the run
			// was already stopped.
			downFlag = true;
			if (!isFinish) {
				if (mOnTestListener != null) {
					mOnTestListener.OnTestFinish(0, 0, maxspeed);
				}
				isFinish = true;
			}
			System.out.println("no such file:" + downloadFile);
		}
	}

	/**
	 * Appends a reason on failure: "failed to connect to server" when there is no connection or an
	 * exception occurs, and "file does not exist" when listNames returns no names. A null
	 * errorinfo is replaced by a local buffer, so that text does not reach the caller.
	 */
	public boolean checkTestCondition(StringBuffer errorinfo)
	{
		if (errorinfo == null)
			errorinfo = new StringBuffer();
		boolean cantest = false;
		try {

			if (ftp == null || !ftp.isConnected())
				ftp = connectToFTPServer();
			if (ftp == null || !ftp.isConnected()) {
				errorinfo.append("连接服务器失败!");
				return cantest;
			}
			String[] files = ftp.listNames(downloadFile);
			if (files.length == 0) {
				errorinfo.append("文件不存在!");
				cantest = false;
			} else {
				cantest = true;
			}
		} catch (Exception e) {
			errorinfo.append("连接服务器失败!");
		}
		return cantest;
	}

	public SimpleFileFtpDownLoadTest(String serveraddr, int port, String username,
			String password, String downlloadFile)
	{
		super();
		this.serveraddr = serveraddr;
		this.port = port;
		this.username = username;
		this.password = password;
		this.downloadFile = downlloadFile;
	}

	public void setOnTestListener(OnTestListener mOnTestListener)
	{
		this.mOnTestListener = mOnTestListener;
	}

	public String getServerAddr()
	{
		return serveraddr;
	}

	/**
	 * Clears every counter and flag so that the same instance can run again.
	 */
	public void startTest()
	{
		threadFlag = false;
		downFlag = false;
		isStart = false;
		isFinish = false;
		lastFlow = 0;
		revCount.set(0);
		maxspeed = 0;
		new Thread()
		{
			@Override
			public void run()
			{
				try {
					downFile();
				} catch (Exception e) {
					// Any exception from downFile ends the run: it reports a partial result once,
					// with lastFlow (the byte count at the last sample) as the flow, then drops
					// the client so the next run reconnects.
					downFlag = true;
					endTime = SystemClock.elapsedRealtime();
					if (!isFinish) {
						if (mOnTestListener != null) {
							mOnTestListener.OnTestFinish(lastFlow, (int) ((revCount.get() * 8 / 1024f) / ((endTime - startTime) / 1000f)), maxspeed);
						}
						isFinish = true;
					}
					try {
						ftp.disconnect();
						ftp = null;
					} catch (Exception e1) {
						e1.printStackTrace();
						ftp = null;
					}
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * abort interrupts the transfer so the blocked read returns; the wait includes threadFlag only
	 * once a sampler has seen data, because otherwise it may exit without ever running its loop.
	 */
	public void stopTest()
	{
		isFinish = true;
		try {
			ftp.abort();
		} catch (Exception e) {
			e.printStackTrace();
		}
		while ((isStart && !threadFlag) || !downFlag) {
			SystemClock.sleep(10);
		}
	}

	/**
	 * Every speed is in kbit/s; size and flow are in kbit.
	 */
	public static interface OnTestListener
	{
		void OnTestSampling(long speed, long avgspeed, long maxspeed, long size);

		void OnTestFinish(long flow, long avgspeed, long maxspeed);
	}
}
