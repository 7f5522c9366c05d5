/*
 * Binds FtpTestService, passes it the stored server and test settings once connected, and forwards
 * its upload and download progress to one OnFtpListener. CheckCondition binds on every call, while
 * StartTest binds only when mService is null. Both then block the calling thread until
 * onServiceConnected sets mService, and then call into the service. StopTest stops the service's
 * test and unbinds.
 */
package cn.cytenix.util.test;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class FtpTest {

	/**
	 * Stays null until onServiceConnected runs; WaitForReady loops on this field.
	 */
	private FtpTestService mService;
	private String serveraddr = "";
	private int port = 21;
	private String username = "";
	private String password = "";
	private int poolsize = 4;
	private String downloadfile = "";
	private String uploadpath = "/upload";
	private float uploadfilesize = 0.0f;
	private int testcount = 1;
	private int testlength = 15000;
	private OnFtpListener mOnFtpListener = null;

	private Context mContext;

	public FtpTest(Context context, String serveraddr, int port,
			String username, String password, int poolsize,
			String downloadfile, float uploadfilesize, int testcount,
			int testlength) {
		this.mContext = context;
		this.serveraddr = serveraddr;
		this.port = port;
		this.username = username;
		this.password = password;
		this.poolsize = poolsize;
		this.downloadfile = downloadfile;
		this.uploadfilesize = uploadfilesize;
		this.testcount = testcount;
		this.testlength = testlength;
	}

	/**
	 * Differs only in the upload path; the other constructor keeps "/upload".
	 */
	public FtpTest(Context context, String serveraddr, int port,
			String username, String password, int poolsize,
			String downloadfile, float uploadfilesize, int testcount,
			int testlength, String uploadpath) {
		this(context, serveraddr, port, username, password, poolsize,
				downloadfile, uploadfilesize, testcount, testlength);
		this.uploadpath = uploadpath;
	}

	public void AddOnFtpListener(OnFtpListener listener) {
		// Only one listener is kept. The forwarding callbacks read this field when each event
		// fires, so it can be set after binding.
		mOnFtpListener = listener;
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works only when the binder comes from FtpTestService in the same process;
			// any other binder throws ClassCastException here.
			FtpTestService.FtpTestBinder mBinder = (FtpTestService.FtpTestBinder) service;
			mService = mBinder.getService();
			// The settings are pushed once on each connection, before the listener is attached.
			mService.setServeraddr(serveraddr);
			mService.setPort(port);
			mService.setUsername(username);
			mService.setPassword(password);
			mService.setPoolsize(poolsize);
			mService.setDownloadfile(downloadfile);
			mService.setUploadpath(uploadpath);
			mService.setUploadfilesize(uploadfilesize);
			mService.setTestcount(testcount);
			mService.setTestlength(testlength);
			mService.AddOnFtpListener(new OnFtpListener() {

				@Override
				public void OnFtpUpLoadUpdate(long upLoadFileSize, int avgspeed,
						int curspeed) {
					if (mOnFtpListener != null)
						mOnFtpListener.OnFtpUpLoadUpdate(upLoadFileSize,
								avgspeed, curspeed);
				}

				@Override
				public void OnFtpUpLoadFinish(long upLoadFileSize, int avgspeed,
						int maxspeed, int uploadfiles) {
					if (mOnFtpListener != null)
						mOnFtpListener.OnFtpUpLoadFinish(upLoadFileSize,
								avgspeed, maxspeed, uploadfiles);
				}

				@Override
				public void OnFtpDownLoadUpdate(long downLoadFileSize,
						int avgspeed, int curspeed) {
					if (mOnFtpListener != null)
						mOnFtpListener.OnFtpDownLoadUpdate(downLoadFileSize,
								avgspeed, curspeed);
				}

				@Override
				public void OnFtpDownLoadFinish(long upLoadFileSize,
						int avgspeed, int maxspeed, int downloadfiles) {
					if (mOnFtpListener != null)
						mOnFtpListener.OnFtpDownLoadFinish(upLoadFileSize,
								avgspeed, maxspeed, downloadfiles);
				}
			});
		}
	};

	/**
	 * Returns false on any exception, including a failed cast or a null mService.
	 */
	public boolean CheckCondition(String errorinfo) {
		try {
			mContext.bindService(new Intent(mContext, FtpTestService.class),
					mConnection, mContext.BIND_AUTO_CREATE);
			WaitForReady();
			return mService.CheckCondition(errorinfo);
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Polls every 100 ms with no timeout. On the main thread it never returns, because the
	 * platform delivers onServiceConnected on that thread.
	 */
	private void WaitForReady() {
		while (mService == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void StartTest() {
		if (mService == null) {
			mContext.bindService(new Intent(mContext, FtpTestService.class),
					mConnection, mContext.BIND_AUTO_CREATE);
		}
		WaitForReady();
		mService.StartTest();
	}

	public void StopTest() {
		try {
			// Any exception from the stop or the unbind is printed and not rethrown.
			mService.StopTest();
			mContext.unbindService(mConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
