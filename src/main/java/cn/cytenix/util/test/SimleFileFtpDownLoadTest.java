/*
 * Measures FTP download speed. startTest runs downFile on a worker thread. downFile logs in
 * through connectToFTPServer, opens a binary passive-mode stream for downloadFile and adds each
 * chunk's size to revCount, while a second thread samples revCount every 500 ms and reports the
 * rate to OnTestListener. The reader and the sampler coordinate through the plain boolean fields
 * isStart and isFinish. threadFlag marks the sampler's end and downFlag marks the end of the
 * download path, and stopTest blocks until both are set.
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

public class SimleFileFtpDownLoadTest
{
	/**
	 * Connection shared by checkTestCondition and downFile; each of them reconnects when it is
	 * null or disconnected.
	 */
	private FTPClient ftp;
	/**
	 * Total bytes read so far; the reader adds to it and the sampler thread reads it.
	 */
	private AtomicInteger revCount = new AtomicInteger(0);
	/**
	 * All times are elapsedRealtime milliseconds: startTime is set at the first chunk, endTime
	 * after the stream closes, and lastTime starts the current sampling window.
	 */
	private long startTime = SystemClock.elapsedRealtime(), endTime = SystemClock.elapsedRealtime(),
			lastTime = SystemClock.elapsedRealtime();
	private long lastFlow = 0;
	private boolean isFinish = false;
	private boolean isStart = false;
	private String serveraddr = "";
	/**
	 * A port of 0 makes connectToFTPServer connect on the client's default port.
	 */
	private int port = 21;
	private String username = "";
	private String password = "";
	private String downloadFile = "";
	/**
	 * Completion flags polled by stopTest and by the reader; every exit path of downFile sets
	 * both, so stopTest's wait can end.
	 */
	private boolean threadFlag = false;
	private boolean downFlag = false;
	private OnTestListener mOnTestListener = null;

	/**
	 * Returns a logged-in client in passive mode with binary file type, or null on a login
	 * failure, a non-positive reply or any exception. Connect and data timeouts are 12 s each.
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
				// A reply that is not a positive completion disconnects the client and returns
				// null, so the caller treats it like a failed login.
				if (!FTPReply.isPositiveCompletion(reply)) {
					ftp.disconnect();
					ftp.logout();
					ftp = null;
				}
				else {
					ftp.enterLocalPassiveMode();
					// Binary type keeps the bytes untranslated, so the count in revCount matches
					// the file size.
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
	 * Reconnects if needed, streams the file while counting bytes, waits for the sampler to stop,
	 * then reports the total only if the file ended on its own rather than through stopTest.
	 */
	private void downFile() throws IOException
	{
		if (ftp == null || !ftp.isConnected())
			ftp = connectToFTPServer();
		// Both flags are set before returning so that a waiting stopTest does not spin forever
		// when the connection fails.
		if (ftp == null) {
			threadFlag = true;
			downFlag = true;
			return;
		}
		// The change to /home/<username> is best effort; if it fails, downloadFile is resolved
		// against the current directory.
		if (ftp.changeWorkingDirectory("/home/" + username)) {
			System.out.println("in to /home/" + username);
		}
		ftp.setRestartOffset(0);

		InputStream is = ftp.retrieveFileStream(downloadFile);
		if (is != null) {
			byte[] buf = new byte[10240];
			// samples the download rate every 500 ms until the test is finished
			new Thread()
			{
				@Override
				public void run()
				{
					// The sampler idles until the first chunk arrives or the test is stopped.
					while (!isStart && !isFinish) {
						SystemClock.sleep(10);
					}
					lastTime = SystemClock.elapsedRealtime();
					lastFlow = revCount.get();
					while (!isFinish) {
						SystemClock.sleep(500);
						if (isFinish)
							break;
						long nowFlow = revCount.get();
						long nowTime = SystemClock.elapsedRealtime();
						if (mOnTestListener != null) {
							// Rate in bytes per second over the last window: for example, 51200
							// bytes in 500 ms gives 51200 / 0.5 = 102400.
							mOnTestListener.OnTestSampling((int) ((nowFlow - lastFlow)
									/ ((nowTime - lastTime) / 1000f)));
						}
						System.out.println(DateTimeUtil.getCurrDateTimeStr()
								+ String.format(" 下载速率:%.2fKB/s", ((nowFlow - lastFlow) / 1024f) / ((nowTime - lastTime) / 1000f)));
						lastFlow = nowFlow;
						lastTime = nowTime;
					}

					threadFlag = true;
					MyLog.d("awen", String.format("下载速率:%.2fKB/s", (((revCount.get()
							- lastFlow) / 1024f) / ((endTime - lastTime) / 1000f))));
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
			is.close();
			endTime = SystemClock.elapsedRealtime();
			final long nowFlow = revCount.get();
			// Records whether stopTest ended the read before isFinish is forced true to release
			// the sampler.
			final boolean stopped = isFinish;
			isFinish = true;
			// The sampler must exit before downFlag is set, so that stopTest returns only after
			// both threads are done.
			while (!threadFlag)
				SystemClock.sleep(10);
			downFlag = true;
			if (!stopped) {
				if (mOnTestListener != null) {
					// The average is in KB/s, unlike the bytes-per-second samples: 1048576 bytes
					// over 4000 ms gives 1024 / 4 = 256.
					mOnTestListener.OnTestFinish(nowFlow, (int) ((revCount.get() / 1024f) / ((endTime - startTime) / 1000f)));
				}
				isFinish = true;
				MyLog.d("awen", String.format("下载文件大小:%.2fKB", (revCount.get() / 1024f)));
			}

			// Reads the transfer-complete reply that must follow retrieveFileStream before the
			// control connection is used again.
			if (ftp.completePendingCommand()) {
				MyLog.d("awen", "download complete!");
			} else {
				MyLog.d("awen", "can't get file:" + downloadFile);
			}

		} else {
			// No stream was opened, so no sampler was started and nothing is reported to the
			// listener.
			threadFlag = true;
			downFlag = true;
			System.out.println("no such file:" + downloadFile);
		}
	}

	/**
	 * Connects if needed and returns true only when listNames finds at least one entry for
	 * downloadFile; any exception, including one caused by a null name array, yields false.
	 */
	public boolean checkTestCondition(String errorinfo)
	{
		boolean cantest = false;
		try {

			if (ftp == null || !ftp.isConnected())
				ftp = connectToFTPServer();
			if (ftp == null || !ftp.isConnected())
				return cantest;
			String[] files = ftp.listNames(downloadFile);
			if (files.length == 0) {
				cantest = false;
			} else {
				cantest = true;
			}
		} catch (Exception e) {
		}
		return cantest;
	}

	public SimleFileFtpDownLoadTest(String serveraddr, int port, String username,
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

	/**
	 * Resets only the two completion flags before running downFile on a new thread; exceptions are
	 * just printed.
	 */
	public void startTest()
	{
		threadFlag = false;
		downFlag = false;
		new Thread()
		{
			@Override
			public void run()
			{
				try {
					downFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Blocks the caller, polling every 10 ms, until both the sampler and the download path have
	 * finished.
	 */
	public void stopTest()
	{
		isFinish = true;
		while (!threadFlag || !downFlag) {
			SystemClock.sleep(10);
		}
	}

	/**
	 * OnTestSampling receives bytes per second for each 500 ms window; OnTestFinish receives total
	 * bytes and the average in KB/s.
	 */
	public static interface OnTestListener
	{
		void OnTestSampling(long speed);

		void OnTestFinish(long flow, long speed);
	}
}
