/*
 * Runs a timed FTP throughput test inside an Android service: a set of download rounds followed by
 * a set of upload rounds, each lasting testlength ms and repeated testcount times. CheckCondition
 * must run first: it builds the local upload file and opens poolsize logged-in connections into
 * ftpclients. StartTest then starts poolsize worker threads that take tokens from the static
 * TaskQueue while a feeder thread keeps the queue full. Each worker borrows a slot index from
 * ftpclientsflag, transfers one file, reconnects that slot and returns the index. A 500 ms Timer
 * samples the shared byte counter and TrafficStats, reports speeds to the listener, and either
 * starts the next round, switches from download to upload, or calls StopTest.
 */
package cn.cytenix.util.test;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import cn.cytenix.util.MyLog;
import cn.cytenix.util.PhoneInfoUtil;
import cn.cytenix.util.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;

public class FtpTestService extends Service
{
	/**
	 * Token strings for TaskQueue; workers compare them with equals, so only the text matters.
	 */
	public static final String TaskType_DOWNLOAD = "TaskType_DOWNLOAD";
	public static final String TaskType_UPLOAD = "TaskType_UPLOAD";
	/**
	 * Number of tokens queued at the start of each round, and the level the feeder thread refills
	 * to; it equals the queue's bound of 20.
	 */
	public static final int taskCapacity = 20;
	/**
	 * Static, so every instance of the service shares one bounded queue.
	 */
	public static LinkedBlockingQueue<String> TaskQueue = new LinkedBlockingQueue<String>(20);
	/**
	 * Payload bytes moved in the current round, in either direction. The sampling timers read it
	 * and startdownloadtest and startuploadtest reset it.
	 */
	public static AtomicInteger revCount = new AtomicInteger(0);
	/**
	 * Transfers finished in the current round; it also counts a transfer cut short by the round's
	 * end.
	 */
	public static AtomicInteger downloadfiles = new AtomicInteger(0);
	public static AtomicInteger uploadfiles = new AtomicInteger(0);
	private Timer timer_download;
	private Timer timer_upload;
	/**
	 * elapsedRealtime at the start of the round; the sampling timer begins counting 5 s after it
	 * even if no stream has opened.
	 */
	private long time_download_request;
	private long time_upload_request;
	/**
	 * Points at upload.dat in the app files directory once onCreate has run; CreateLocalFile gives
	 * it its size.
	 */
	private File uploadFile;
	public class FtpTestBinder extends Binder
	{
		public FtpTestService getService()
		{
			return FtpTestService.this;
		}
	}

	private FtpTestBinder mBinder = new FtpTestBinder();
	private String serveraddr = "";
	private int port = 21;
	private String username = "";
	private String password = "";
	private String downloadfile = "";
	private String uploadpath = "/upload";
	/**
	 * Size in MiB. For example, 10 makes CreateLocalFile write 10 * 1024 * 1024 = 10485760 zero
	 * bytes.
	 */
	private float uploadfilesize = 0;
	private int testcount = 1;
	/**
	 * 1-based number of the current round, checked against testcount when a round ends.
	 */
	private int testindex = 1;
	/**
	 * Round length in ms; a round ends when timecount reaches testlength / 1000 whole seconds.
	 */
	private int testlength = 15 * 1000;
	private OnFtpListener mOnFtpListener = null;
	/**
	 * Seconds sampled in the current round, raised by 0.5 on each tick; the average speeds divide
	 * by it.
	 */
	private float timecount = 0.0f;
	/**
	 * True while the direction is not running; the feeder, the workers' read loops and the token
	 * dispatch all stop on true.
	 */
	private boolean isFinish_down = true;
	private boolean isFinish_up = true;
	/**
	 * Peak speed in kbit/s over every round of a direction; only StartTest resets it.
	 */
	private int maxspeed_down = 0;
	private int maxspeed_up = 0;
	/**
	 * Sampling only advances while this is true; it is set by the first opened stream or after 5
	 * s.
	 */
	private boolean isstart_down = false;
	private boolean isstart_up = false;
	/**
	 * Previous sample of revCount, used for the per-tick speed.
	 */
	private int lastlength_down = 0;
	private int lastlength_up = 0;
	/**
	 * lastbytes* hold the previous TrafficStats sample, and firstbytes* hold the device-wide
	 * baseline taken at the start of the round.
	 */
	private long lastbytesbysystem_down = 0;
	private long firstbytesbysystem_dwon = 0;
	private long lastbytesbysystem_up = 0;
	private long firstbytesbysystem_up = 0;
	/** 服务是否退出 */
	private boolean isExits = true;
	/**
	 * Connection slots indexed by pool position; a slot can be null between a failed reconnect and
	 * the next one.
	 */
	private Vector<FTPClient> ftpclients=new Vector<FTPClient>();
	/**
	 * Free list of slot indexes: workers take the head to borrow a slot and append the index to
	 * return it.
	 */
	private Vector<Integer> ftpclientsflag=new Vector<Integer>();
	/**
	 * Used as both the worker thread count and the connection count, so set it before
	 * CheckCondition and StartTest.
	 */
	private int poolsize=4;
	private ExecutorService exe = null;
	/**
	 * Appended to upload file names so two uploads in the same millisecond still get different
	 * names.
	 */
	private int createIndex=0;
	/**
	 * Connection threads launched by CheckCondition minus those that failed, so failures are
	 * relaunched.
	 */
	private int count=0;

	/**
	 * Keeps a single listener and replaces any earlier one. The sampling timers call it directly,
	 * so set it before StartTest.
	 */
	public void AddOnFtpListener(OnFtpListener listener)
	{
		this.mOnFtpListener = listener;
	}

	public String getServeraddr()
	{
		return serveraddr;
	}

	public void setServeraddr(String serveraddr)
	{
		this.serveraddr = serveraddr;
	}

	public int getPort()
	{
		return port;
	}

	/**
	 * A port of 0 makes ConnectToFTPServer call connect without a port, which uses the library's
	 * default.
	 */
	public void setPort(int port)
	{
		this.port = port;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getDownloadfile()
	{
		return downloadfile;
	}

	public void setDownloadfile(String downloadfile)
	{
		this.downloadfile = downloadfile;
	}

	public String getUploadpath()
	{
		return uploadpath;
	}

	public void setUploadpath(String uploadpath)
	{
		this.uploadpath = uploadpath;
	}

	public float getUploadfilesize()
	{
		return uploadfilesize;
	}

	public void setUploadfilesize(float uploadfilesize)
	{
		this.uploadfilesize = uploadfilesize;
	}

	public int getTestcount()
	{
		return testcount;
	}

	public void setTestcount(int testcount)
	{
		this.testcount = testcount;
	}

	public int getTestlength()
	{
		return testlength;
	}

	public void setTestlength(int testlength)
	{
		this.testlength = testlength;
	}
	
	public int getPoolsize() {
		return poolsize;
	}

	public void setPoolsize(int poolsize) {
		this.poolsize = poolsize;
	}

	/**
	 * Clients use the returned binder's getService to configure and drive the test directly.
	 */
	@Override
	public IBinder onBind(Intent i)
	{
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return START_STICKY;
	}

	/**
	 * isExits must be false for the worker loops to run at all.
	 */
	@Override
	public void onCreate()
	{
		uploadFile = new File(getFilesDir(), "upload.dat");
		isExits = false;
	}
	
	/**
	 * 开始服务
	 */
	private void start()
	{
		// Shutting down the previous executor ends its workers, because each worker loops only
		// while the pool it captured is not shut down.
		if (exe != null)
		{
			exe.shutdownNow();
		}
		exe = Executors.newFixedThreadPool(poolsize);
		for (int i = 0; i < poolsize; i++)
		{
			// MTimerTask is submitted as a plain Runnable; it is never scheduled on a Timer.
			exe.execute(new MTimerTask());
		}
	}

	@Override
	public void onDestroy()
	{
		// Sets isExits before StopTest so that the worker loops and the in-progress read and write
		// loops stop.
		isExits = true;
		super.onDestroy();
		StopTest();
	}

	public class MTimerTask extends TimerTask
	{
		/**
		 * Captured at construction, which start() does after assigning the new executor, so each
		 * worker watches its own pool.
		 */
		private final ExecutorService pool = exe;

		@Override
		public void run()
		{
			String tasktype = "";
			while (!isExits && !pool.isShutdown())
			{
				if (TaskQueue.size() > 0)
				{
					tasktype = TaskQueue.poll();
					if (tasktype != null)
					{
						// A token whose direction has finished falls through to the 10 ms sleep
						// and is dropped. This discards download tokens left over after the switch
						// to upload.
						if (!isFinish_down && tasktype.equals(TaskType_DOWNLOAD))
						{
							DownloadFile();
						} else if (!isFinish_up && tasktype.equals(TaskType_UPLOAD))
						{
							UploadFile();
						} else
						{
							try
							{
								Thread.sleep(10);
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					} else
					{
						try
						{
							Thread.sleep(10);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				} else
				{
					try
					{
						Thread.sleep(10);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Downloads the configured file once over a borrowed connection, counting bytes and discarding
	 * the data, then replaces that connection with a fresh one.
	 */
	public void DownloadFile()
	{
		MyLog.d("ftptest", "DownloadFile");
		InputStream is;
		int ftpclient=-1;
		// The char literal '\0' has value zero, so this returns when no slot index is free.
		if(ftpclientsflag.size()=='\0'){
			return;
		}
		try
		{
			// If another worker took the last index after the size check, remove throws, the catch
			// only logs, and ftpclient stays -1, so nothing is reconnected or returned.
			ftpclient=ftpclientsflag.remove(0);
			MyLog.d("ftptest", "ftpclient:" + ftpclient);
			// The finally block still runs after these early returns, so the slot is reconnected
			// here too; the index is put back at this point rather than at the end.
			if(isFinish_down){
				MyLog.d("ftptest", "回收ftpclient:" + ftpclient);
				ftpclientsflag.add(ftpclient);
				return;
			}
			FTPClient ftp =ftpclients.get(ftpclient);
			if (ftp == null)
			{
				MyLog.d("ftptest", "回收ftpclient:" + ftpclient);
				MyLog.d("ftptest", "ftp is null");
				ftpclientsflag.add(ftpclient);
				return;
			}
			if(isFinish_down){
				MyLog.d("ftptest", "回收ftpclient:" + ftpclient);
				ftpclientsflag.add(ftpclient);
				return;
			}
			// A failed change is ignored, and the retrieval then resolves downloadfile against
			// whatever directory the login left.
			boolean r = ftp.changeWorkingDirectory("/home/" + username);
			if (r)
			{
				MyLog.d("ftptest", "in to /home/" + username);
			}
			ftp.setRestartOffset(0);
			is = ftp.retrieveFileStream(downloadfile);
			if (is != null)
			{
				isstart_down = true;
				byte[] buf = new byte[1024 * 10];
				int numread;
				// The loop stops at end of stream, at the end of the round, or on service exit,
				// and the file counter is raised in each case.
				while ((numread = is.read(buf)) != -1 && !isFinish_down && !isExits)
				{
					revCount.addAndGet(numread);
				}
				downloadfiles.addAndGet(1);
				is.close();
				// With commons-net, a stream transfer ends only once completePendingCommand reads
				// the server's final reply.
				if (ftp.completePendingCommand())
				{
					MyLog.d("ftptest", "download complete!");
				} else
				{
					MyLog.d("ftptest", "can't get file:" + downloadfile);
				}
			} else
			{
				MyLog.d("ftptest", "no such file:" + downloadfile);
			}
		} catch (Exception e)
		{
			MyLog.d("ftptest", "download error!");
			e.printStackTrace();
		} finally
		{
			// Every download drops its connection and logs in again into the same slot, so each
			// task pays a connect and login of up to 12 s. If disconnect succeeded and the
			// reconnect fails, the slot stays null and later borrowers return early.
			if(ftpclient!=-1){
				try {
					ftpclients.get(ftpclient).disconnect();
					ftpclients.set(ftpclient, null);
				} catch (Exception e) {
					MyLog.d("ftptest", "disconnect error!");
					e.printStackTrace();
				}
				FTPClient tmpftp=ConnectToFTPServer();
				if(tmpftp!=null){
					// If StopTest has already emptied the vector, the new connection is not
					// stored.
					if(ftpclients.size()>0){
						ftpclients.set(ftpclient, tmpftp);
						MyLog.d("ftptest", "创建ftp连接成功..."+ftpclient);
					}else{
						MyLog.d("ftptest", "ftpclients.size()等于0"+ftpclient);
					}
				}else{
					MyLog.d("ftptest", "创建ftp连接失败..."+ftpclient);
				}
			}
		}
		if(ftpclient!=-1){
			MyLog.d("ftptest", "回收ftpclient:" + ftpclient);
			ftpclientsflag.add(ftpclient);
		}
	}
	
	/**
	 * Uploads the local test file once under a unique name, deletes it on the server, and then
	 * reconnects the slot in the same way as DownloadFile.
	 */
	public void UploadFile()
	{
		MyLog.d("ftptest", "UploadFile");
		int ftpclient=-1;
		if(ftpclientsflag.size()=='\0'){
			return;
		}
		try
		{
			ftpclient=ftpclientsflag.remove(0);
			MyLog.d("ftptest", "ftpclient:" + ftpclient);
			if(isFinish_up){
				ftpclientsflag.add(ftpclient);
				return;
			}
			FTPClient ftp =ftpclients.get(ftpclient);
			if (ftp == null)
			{
				MyLog.d("ftptest", "ftp is null");
				MyLog.d("ftptest", "回收ftpclient:" + ftpclient);
				ftpclientsflag.add(ftpclient);
				return;
			}
			if(isFinish_up){
				MyLog.d("ftptest", "回收ftpclient:" + ftpclient);
				ftpclientsflag.add(ftpclient);
				return;
			}
			// It first tries /home/<username>, then uploadpath below it. When that fails it
			// creates uploadpath as given and enters it; failures are only logged, and the store
			// goes to whatever directory results.
			String tmpuploadpath = "/home/" + username;
			if (ftp.changeWorkingDirectory(tmpuploadpath))
			{
				MyLog.d("ftptest", "1-->in to " + tmpuploadpath);
				tmpuploadpath = "/home/" + username + uploadpath;
				if (ftp.changeWorkingDirectory(tmpuploadpath))
				{
					MyLog.d("ftptest", "2-->in to " + tmpuploadpath);
				} else
				{
					MyLog.d("ftptest", "2-->in to " + tmpuploadpath + "fail");
					try
					{
						ftp.mkd(uploadpath);
						MyLog.d("ftptest", "创建目录");
						if (ftp.changeWorkingDirectory(uploadpath))
						{
							MyLog.d("ftptest", "3-->in to " + uploadpath);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			} else
			{
				if (ftp.changeWorkingDirectory(uploadpath))
				{
					MyLog.d("ftptest", "4-->in to " + uploadpath);
				} else
				{
					MyLog.d("ftptest", "4-->in to " + uploadpath + "fail");
					try
					{
						ftp.mkd(uploadpath);
						MyLog.d("ftptest", "创建目录");
						if (ftp.changeWorkingDirectory(uploadpath))
						{
							MyLog.d("ftptest", "5-->in to " + uploadpath);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			boolean result = false;
			// If the local file is missing, nothing is stored, but the finally block still
			// reconnects the slot.
			if (uploadFile.isFile())
			{
				String fileName = getUploadFileName();
				OutputStream os = ftp.storeFileStream(fileName);
				if (os != null)
				{
					isstart_up = true;
					RandomAccessFile raf = null;
					// The file is sent from offset 0 in 10 KiB chunks, with a flush after each
					// chunk so that revCount follows the bytes handed to the socket.
					raf = new RandomAccessFile(uploadFile, "rw");
					raf.seek(0);
					int numread = 0;
					byte[] buf = new byte[1024 * 10];
					numread = raf.read(buf);
					// Stops when the file is fully sent, the round ends or the service exits; a
					// partial file still counts in uploadfiles.
					while (!((numread) == -1 || isFinish_up || isExits))
					{
						os.write(buf, 0, numread);
						os.flush();
						revCount.addAndGet(numread);
						numread = raf.read(buf);
					}
					uploadfiles.addAndGet(1);
					raf.close();
					os.close();
					try
					{
						if (ftp.completePendingCommand())
						{
							MyLog.d("ftptest", "ftp upload complete");
						} else
						{
							MyLog.d("ftptest", "can't put file 1:" + fileName);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					try
					{
						// The stored file is removed right away; the result is only logged.
						result = ftp.deleteFile(fileName);
						if (result)
						{
							MyLog.d("ftptest", "删除文件:" + fileName + "成功!");
						} else
						{
							MyLog.d("ftptest", "删除文件:" + fileName + "失败!");
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						MyLog.d("ftptest", "删除文件:" + fileName + "失败!");
					}

				} else
				{
					MyLog.d("ftptest", "can't put file 2:" + fileName);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			MyLog.d("ftptest", "upload error!");
		}finally
		{
			if(ftpclient!=-1){
				try {
					ftpclients.get(ftpclient).disconnect();
					ftpclients.set(ftpclient, null);
				} catch (Exception e) {
					MyLog.d("ftptest", "disconnect error!");
					e.printStackTrace();
				}
				FTPClient tmpftp=ConnectToFTPServer();
				if(tmpftp!=null){
					if(ftpclients.size()>0){
						// Unlike the download path, an index beyond the current size causes the
						// new client to be appended at the end instead of set at that index.
						if(ftpclient>ftpclients.size()-1){
							ftpclients.add(tmpftp);
						}
						else{
							ftpclients.set(ftpclient, tmpftp);
						}
						MyLog.d("ftptest", "创建ftp连接成功..."+ftpclient);
					}else{
						MyLog.d("ftptest", "ftpclients.size()等于0"+ftpclient);
					}
				}else{
					MyLog.d("ftptest", "创建ftp连接失败..."+ftpclient);
				}
			}
		}
		if(ftpclient!=-1){
			MyLog.d("ftptest", "回收ftpclient:" + ftpclient);
			ftpclientsflag.add(ftpclient);
		}
	}
	
	/**
	 * Synchronized so that concurrent workers each get a distinct createIndex. The name joins a
	 * millisecond timestamp, the counter and the value from PhoneInfoUtil.getImei.
	 */
	private synchronized String getUploadFileName() {
		createIndex++;
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");

		return "upload_" + formatter.format(new Date()) + "_" + createIndex + "_" + PhoneInfoUtil.getImei(this)
				+ ".dat";
	}

	/**
	 * Returns a logged-in client in passive binary mode, or null if login fails, the reply is not
	 * a positive completion, or anything throws.
	 */
	public FTPClient ConnectToFTPServer()
	{
		MyLog.d("ftptest", "ftp connect ...");
		FTPClient ftp = new FTPClient();
		try
		{
			ftp.setConnectTimeout(12000);
			if (port == 0)
				ftp.connect(serveraddr);
			else
				ftp.connect(serveraddr, port);
			if (!ftp.login(username, password))
			{
				ftp = null;
			} else
			{
				// The control encoding and the NT, zh server config are applied after login, so
				// they affect only later commands.
				ftp.setControlEncoding("GBK");
				FTPClientConfig conf = new FTPClientConfig(FTPClientConfig.SYST_NT);
                conf.setServerLanguageCode("zh");
				ftp.configure(conf);
				// No command is sent after login before this, so the reply checked is the one to
				// the login.
				int reply = ftp.getReplyCode();
				ftp.setDataTimeout(12000);
				if (!FTPReply.isPositiveCompletion(reply))
				{
					ftp.disconnect();
					ftp.logout();
					ftp = null;
				} else
				{
					ftp.enterLocalPassiveMode();
					ftp.setFileType(FTP.BINARY_FILE_TYPE);
					MyLog.d("ftptest", "ftp connect success");
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				ftp = null;
			} catch (Exception e1)
			{
				e1.printStackTrace();
				ftp = null;
			}
		}
		return ftp;
	}

	/**
	 * Makes uploadFile exactly uploadfilesize MiB of zero bytes, rewriting it only when the
	 * existing length differs.
	 */
	public void CreateLocalFile()
	{
		if (uploadFile.exists() && uploadFile.length() != uploadfilesize * 1024 * 1024)
		{
			try
			{
				uploadFile.delete();
			} catch (Exception e)
			{
				MyLog.d("ftptest", "delete uploadfile fail");
			}
		}
		if (!uploadFile.exists())
		{
			MyLog.i("ftptest", "create uploadfile");
			FileOutputStream outputStream;
			try
			{
				outputStream = new FileOutputStream(uploadFile);
				// Files over 5 MiB are written in 1 MiB chunks plus a final fraction. For 7.5 this
				// means seven 1048576-byte chunks and then one of 524288 bytes, after which
				// tmpfilesize becomes 0.
				if (uploadfilesize > 5)
				{
					float tmpfilesize = uploadfilesize;
					while (tmpfilesize != 0)
					{
						byte[] buffer = new byte[tmpfilesize < 1 ? (int) (tmpfilesize * 1024 * 1024) : 1 * 1024 * 1024];
						outputStream.write(buffer);
						outputStream.flush();
						if (tmpfilesize < 1)
							tmpfilesize = 0;
						else
							tmpfilesize--;
					}
				} else
				{
					byte[] buffer = new byte[(int) (uploadfilesize * 1024 * 1024)];
					outputStream.write(buffer);
					outputStream.flush();
				}
				outputStream.close();
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Succeeds only when the upload file exists, a probe login sees downloadfile listed, and
	 * poolsize connections open within 30 s.
	 */
	public boolean CheckCondition(String errorinfo)
	{
		boolean result = false;
		CreateLocalFile();
		if (!uploadFile.exists())
		{
			result = false;
		} else
		{
			try
			{
				FTPClient ftp = ConnectToFTPServer();
				if (ftp == null)
				{
					MyLog.d("ftptest", "ftp is null");
					result = false;
				} else
				{
					// A null listing throws at files.length, and the outer catch then yields
					// false.
					String[] files = ftp.listNames(downloadfile);
					try {
						ftp.disconnect();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					if (files.length == 0)
					{
						result = false;
					} else
					{
						MyLog.d("ftptest", downloadfile + "文件存在...");
						count=0;
						long lasttime=SystemClock.elapsedRealtime();
						ftpclients.clear();
						// With poolsize 4, four connect threads start at once and the loop then
						// polls every 100 ms. Each failure lowers count so one more thread is
						// launched, until the vector holds 4 clients or 30 whole seconds pass.
						while(ftpclients.size() < poolsize){
							if(count < poolsize){
								MyLog.d("ftptest", "创建ftp连接...");
								new Thread(){
									public void run(){
										FTPClient tmpftp=ConnectToFTPServer();
										if(tmpftp!=null){
											ftpclients.add(tmpftp);
											MyLog.d("ftptest", "创建ftp连接成功...");
										}else{
											count--;
											MyLog.d("ftptest", "创建ftp连接失败...");
										}
									}
								}.start();
								count++;
							}
							else{
								SystemClock.sleep(100);
							}
							
							if((SystemClock.elapsedRealtime()-lasttime)/1000 >= 30){
								break;
							}
						}
						// On a shortfall all opened connections are disconnected and the vector is
						// cleared, so no partial pool is kept.
						if(ftpclients.size() < poolsize){
							for(int i=0;i < ftpclients.size();i++){
								try {
									ftpclients.get(i).disconnect();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							errorinfo = "30秒内未能创建"+poolsize+"个连接,超时，请重试!";
							result = false;
							ftpclients.clear();
						}else{
							result = true;
						}
					}
				}
			} catch (Exception e)
			{
				result = false;
			}
		}
		return result;
	}

	/**
	 * Resets the peaks and flags, starts the workers and begins with download; upload follows
	 * automatically from the download timer.
	 */
	public void StartTest()
	{
		isFinish_down = false;
		isFinish_up = false;
		isstart_down = false;
		isstart_up = false;
		maxspeed_down = 0;
		maxspeed_up = 0;
		timecount = 0.0f;
		testindex = 1;
		start();// 开启工作线程
		startdownloadtest();
	}

	public void startdownloadtest()
	{
		int i=0;
		MyLog.d("ftptest", "download test num:" + testindex);
		// The free-index list is built from the current pool size only at the start of a test;
		// later rounds reuse the indexes that workers put back.
		if (testindex == 1)
		{
			ftpclientsflag.clear();
			for(i=0;i<ftpclients.size();i++){
				ftpclientsflag.add(i);
			}
		}
		
		// TrafficStats counts device-wide received bytes, so the system figures include any other
		// traffic during the round.
		downloadfiles.set(0);
		revCount.set(0);
		TaskQueue.clear();
		isFinish_down = false;
		firstbytesbysystem_dwon = lastbytesbysystem_down = TrafficStats.getTotalRxBytes();
		MyLog.d("ftptest", "TaskQueue size:" + TaskQueue.size());
		for (i = 0; i < taskCapacity; i++)
		{
			try
			{
				TaskQueue.put(TaskType_DOWNLOAD);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		// Keeps the queue at taskCapacity tokens until the round ends, checking once a second
		// while it is full.
		new Thread()
		{
			public void run()
			{
				while (!isFinish_down)
				{
					if (TaskQueue.size() < taskCapacity)
					{
						try
						{
							TaskQueue.put(TaskType_DOWNLOAD);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					} else
					{
						try
						{
							Thread.sleep(1000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			};
		}.start();
		time_download_request = SystemClock.elapsedRealtime();
		timer_download = new Timer();
		// The first tick comes after 500 ms and then one every 500 ms, which is why each tick adds
		// 0.5 s and divides deltas by 0.5.
		timer_download.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				if (isFinish_down)
				{
					try
					{
						timer_download.cancel();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				if (SystemClock.elapsedRealtime() - time_download_request >= 5000)
					isstart_down = true;
				if (isstart_down)
				{
					timecount += 0.5f;
					int nowlength = revCount.get();
					long nowbytesbysystem_down = TrafficStats.getTotalRxBytes();
					// Bytes become kbit/s as delta * 8 / 1024 / 0.5. For example, 64000 bytes in
					// one tick gives 500 kbit, so 1000 kbit/s.
					int curspeed = (int) (((nowlength - lastlength_down) * 8L / 1024f) / 0.5f);
					int curspeed2 = (int) (((nowbytesbysystem_down - lastbytesbysystem_down) * 8 / 1024) / 0.5f);
					MyLog.d("ftptest", "当前速度:" + curspeed);
					MyLog.d("ftptest", "当前速度(sys):" + curspeed2);
					// For example, 1280000 bytes over timecount 10 gives 10000 kbit / 10 = 1000
					// kbit/s.
					int avgspeed = (int) ((nowlength * 8L / 1024f) / timecount);
					lastbytesbysystem_down = nowbytesbysystem_down;
					int avgspeed2 = (int) (((lastbytesbysystem_down - firstbytesbysystem_dwon) * 8 / 1024) / timecount);
					MyLog.d("ftptest", "平均速度:" + avgspeed);
					MyLog.d("ftptest", "平均速度(sys):" + avgspeed2);
					curspeed = Tools.getLimitSpeed(getApplicationContext(), curspeed);
					curspeed2 = Tools.getLimitSpeed(getApplicationContext(), curspeed2);
					// The system-counter figures are reported unless their average works out to
					// zero, in which case the app's own byte counter is used.
					if (avgspeed2 == 0)
					{
						if (curspeed > maxspeed_down)
							maxspeed_down = curspeed;
						mOnFtpListener.OnFtpDownLoadUpdate(nowlength, avgspeed, curspeed);
					} else
					{
						if (curspeed2 > maxspeed_down)
							maxspeed_down = curspeed2;
						mOnFtpListener.OnFtpDownLoadUpdate((lastbytesbysystem_down - firstbytesbysystem_dwon) * 8,
								avgspeed2, curspeed2);
					}
					lastlength_down = nowlength;
					// The integer division makes 15000 ms mean 15 s, which is 30 ticks.
					if (timecount >= (testlength) / 1000)
					{
						MyLog.d("ftptest", "timecount:" + timecount + "_isFinish_down:" + isFinish_down);
						// The finish flag stops the feeder, ends the workers' read loops and makes
						// them drop tokens. The 1 s sleep on the timer thread lets them wind down
						// before the next round starts from this same thread.
						isFinish_down = true;
						isstart_down = false;
						TaskQueue.clear();
						lastlength_down = 0;
						lastbytesbysystem_down = TrafficStats.getTotalRxBytes();
						try
						{
							timer_download.cancel();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						testindex++;
						try
						{
							Thread.sleep(1000);
						} catch (InterruptedException e1)
						{
							e1.printStackTrace();
						}
						if (testindex <= testcount)
						{
							timecount = 0.0f;
							startdownloadtest();
						} else
						{
							// The baseline is reset each round, so the reported totals and average
							// describe the last round only, while maxspeed_down covers all rounds.
							if (lastbytesbysystem_down - firstbytesbysystem_dwon > 0)
							{
								mOnFtpListener.OnFtpDownLoadFinish(
										(lastbytesbysystem_down - firstbytesbysystem_dwon) * 8, avgspeed2,
										maxspeed_down, downloadfiles.get());
							} else
							{
								mOnFtpListener.OnFtpDownLoadFinish(nowlength, avgspeed, maxspeed_down,
										downloadfiles.get());
							}
							MyLog.d("ftptest", "uploadtest begin");
							testindex = 1;
							timecount = 0.0f;
							// The upload phase starts immediately on this timer thread, reusing
							// the same workers and free list.
							startuploadtest();
						}
					}
				}
			}

		}, 500, 500);
	}

	public void startuploadtest()
	{
		int i=0;
		MyLog.d("ftptest", "upload test num:" + testindex);
		// The free-index list built by the first download round is reused: download workers may
		// still hold indexes they put back later.
		
		isFinish_up = false;
		revCount.set(0);
		uploadfiles.set(0);
		TaskQueue.clear();
		// The baseline is device-wide transmitted bytes.
		firstbytesbysystem_up = lastbytesbysystem_up = TrafficStats.getTotalTxBytes();
		MyLog.d("ftptest", "TaskQueue size:" + TaskQueue.size());
		for (i = 0; i < taskCapacity; i++)
		{
			try
			{
				TaskQueue.put(TaskType_UPLOAD);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		new Thread()
		{
			public void run()
			{
				while (!isFinish_up)
				{
					if (TaskQueue.size() < taskCapacity)
					{
						try
						{
							TaskQueue.put(TaskType_UPLOAD);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					} else
					{
						try
						{
							Thread.sleep(1000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			};
		}.start();

		time_upload_request = SystemClock.elapsedRealtime();
		timer_upload = new Timer();
		timer_upload.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				if (isFinish_up)
				{
					try
					{
						timer_upload.cancel();
					} catch (Exception e)
					{
						e.printStackTrace();
					}

				}
				if (SystemClock.elapsedRealtime() - time_upload_request >= 5000)
					isstart_up = true;
				if (isstart_up)
				{
					timecount += 0.5f;
					int nowlength = revCount.get();
					long nowbytesbysystem_up = TrafficStats.getTotalTxBytes();
					int curspeed = (int) (((nowlength - lastlength_up) * 8L / 1024f) / 0.5f);
					// Same kbit/s formula as the download tick, applied to transmitted bytes.
					int curspeed2 = (int) (((nowbytesbysystem_up - lastbytesbysystem_up) * 8 / 1024f) / 0.5f);
					lastbytesbysystem_up = nowbytesbysystem_up;
					int avgspeed = (int) ((nowlength * 8L / 1024f) / timecount);
					int avgspeed2 = (int) (((lastbytesbysystem_up - firstbytesbysystem_up) * 8 / 1024f) / timecount);
					MyLog.d("ftptest", "当前速度:" + curspeed);
					MyLog.d("ftptest", "当前速度(sys):" + curspeed2);
					MyLog.d("ftptest", "平均速度:" + avgspeed);
					MyLog.d("ftptest", "平均速度(sys):" + avgspeed2);
					if (avgspeed2 == 0)
					{
						if (curspeed > maxspeed_up)
							maxspeed_up = curspeed;
						mOnFtpListener.OnFtpUpLoadUpdate(nowlength, avgspeed, curspeed);
					} else
					{
						if (curspeed2 > maxspeed_up)
							maxspeed_up = curspeed2;
						mOnFtpListener.OnFtpUpLoadUpdate((lastbytesbysystem_up - firstbytesbysystem_up) * 8, avgspeed2,
								curspeed2);
					}
					lastlength_up = nowlength;
					if (timecount >= (testlength) / 1000)
					{
						TaskQueue.clear();
						isFinish_up = true;
						isstart_up = false;
						lastlength_up = 0;
						lastbytesbysystem_up = TrafficStats.getTotalTxBytes();
						try
						{
							timer_upload.cancel();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						testindex++;
						try
						{
							Thread.sleep(1000);
						} catch (InterruptedException e1)
						{
							e1.printStackTrace();
						}
						// After the last upload round the listener gets the final figures and
						// StopTest ends the whole test.
						if (testindex <= testcount)
						{
							timecount = 0.0f;
							startuploadtest();
						} else
						{
							MyLog.d("ftptest", "test finish1");
							if (lastbytesbysystem_up - firstbytesbysystem_up > 0)
							{
								mOnFtpListener.OnFtpUpLoadFinish(
										(lastbytesbysystem_up - firstbytesbysystem_up) * 8,
										avgspeed2, maxspeed_up, uploadfiles.get());
							} else
							{
								mOnFtpListener.OnFtpUpLoadFinish(nowlength, avgspeed, maxspeed_up, uploadfiles.get());
							}
							testindex = 1;
							timecount = 0.0f;
							MyLog.d("ftptest", "test finish2");
							isFinish_up = true;
							StopTest();
						}
					}
				}
			}

		}, 500, 500);
	}

	/**
	 * Ends both directions, closes and clears every connection, and calls stopSelf. Once the
	 * service is unbound, onDestroy then sets isExits so the workers leave their loops, and calls
	 * this again on an empty vector.
	 */
	public void StopTest()
	{
		MyLog.d("ftptest", "stoptest:isFinish_down:"+isFinish_down);
		isFinish_down = true;
		isFinish_up = true;
		for (int i = 0; i < ftpclients.size(); i++)
		{
			try
			{
				ftpclients.get(i).disconnect();
				MyLog.d("ftptest", "断开ftp连接"+i);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		ftpclients.clear();
		stopSelf();
	}
}
