/*
 * Runs an FTP download test over one Apache Commons FTPClient and reports to Android Handlers.
 * connect logs in and stores the FtpInfo that download later reads, so connect must be called
 * first. download fetches that one file while a Timer posts progress every 500 ms, and disconnect
 * releases the stream, the timer and the connection. The static fields are shared by all
 * instances, and times must hold the number of runs left before download is called.
 */
package cn.cytenix.netrecord.scenestest;

import android.os.Handler;
import android.os.Message;

import cn.cytenix.util.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class ConnectFTP {

	InputStream in;
	private FTPClient ftpClient = new FTPClient();
	FtpInfo bean;
	Handler handler;
	float speed;
	Timer timer;
	public static float complete;
	public static float curComplete;
	public static int times;
	public static int time1;
	public static int time2;

	public ConnectFTP(Handler handler) {
		this.handler = handler;
	}

	/**
	 * func: 获取文件列表中的普通文件
	 */
	public List<FTPFile> getFTPFiles(String pathname, Handler mHandler) throws IOException {
		ftpClient.enterLocalPassiveMode();
		FTPFile[] files;
		// A null path lists the current working directory; only regular files are kept and
		// directories are dropped.
		if (pathname != null) {
			files = ftpClient.listFiles(pathname);
		} else {
			files = ftpClient.listFiles();
		}
		MyLog.d("FtpTest", "file counts:" + files.length);
		List<FTPFile> filelist = new ArrayList<FTPFile>();
		for (FTPFile file : files) {
			MyLog.d("FtpTest", "file:" + file.getName());
			if (file.isFile()) {
				filelist.add(file);
			}
		}
		return filelist;
	}

	public void download(String ftpModel) throws IOException {
		// "P" in any letter case selects passive mode; any other value selects active mode.
		if (ftpModel.equalsIgnoreCase("P")) /* 被动模式 */{
			ftpClient.enterLocalPassiveMode();
		} else /* 主动模式 */{
			ftpClient.enterLocalActiveMode();
		}
		ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		// Re-encoding the UTF-8 bytes as ISO-8859-1 passes them unchanged through FTPClient's
		// default control encoding, so non-ASCII names reach the server intact. If the name does
		// not yield exactly one match, message 3 is posted and nothing is read.
		FTPFile[] list = ftpClient.listFiles(new String(bean.getDownloadfilename().getBytes("UTF-8"), "iso-8859-1"));
		if (list.length != 1) {
			handler.sendEmptyMessage(3);
		} else {
			final long lRemoteSize = list[0].getSize();
			curComplete = 0;
			in = ftpClient.retrieveFileStream(new String(bean.getDownloadfilename().getBytes("UTF-8"), "iso-8859-1"));
			byte[] b = new byte[100];
			timer = new Timer();
			// 每500ms上报一次进度和速率
			timer.schedule(new TimerTask() {
				public void run() {
					Message msg = Message.obtain();
					msg.what = 0;
					complete = curComplete / lRemoteSize;
					// Each read is counted as 100 bytes, so reads per 500 ms, times 2 per second,
					// times 100/1024 gives KB/s; for example, 10 reads give 10*2/10.24 ≈ 1.95.
					msg.obj = (float) (speed * 2 / 10.24);
					handler.sendMessage(msg);
					speed = 0;
				}
			}, 0, 500);
			if (in != null) {
				while (in.read(b) != -1) {
					speed = speed + 1;
					curComplete = curComplete + 100;
				}
				// After the stream ends, message 2 means more runs remain and message 1 means the
				// last run finished; completePendingCommand then reads the server's transfer
				// reply.
				times--;
				timer.cancel();
				if (times > 0) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(1);
				}
				in.close();
				ftpClient.completePendingCommand();
			} else {
				timer.cancel();
			}
		}
	}

	public void connect(FtpInfo bean, Handler mHandler) throws SocketTimeoutException, IOException {
		this.bean = bean;
		ftpClient.setConnectTimeout(5000);
		ftpClient.connect(bean.getAddr(), bean.getPort());
		// Message 0 means the server greeted positively and login worked; otherwise the connection
		// is dropped and message 1 is sent.
		if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())
				&& ftpClient.login(bean.getUsername(), bean.getPassword())) {
			mHandler.sendEmptyMessage(0);
		} else {
			disconnect();
			mHandler.sendEmptyMessage(1);
		}
	}

	public void disconnect() throws IOException {
		if (in != null) {
			in.close();
		}
		if (timer != null) {
			timer.cancel();
		}
		if (ftpClient.isConnected()) {
			ftpClient.disconnect();
		}
	}
}
