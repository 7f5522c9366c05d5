/*
 * Serves as the base for the app's screens. onCreate keeps the funcname, showname and datatype
 * extras and pushes the screen onto ScreenManager, and onDestroy pops it and removes any base-info
 * observer. Back key presses and back() finish the screen with an animation. Subclasses can opt
 * into base-info callbacks with accessBaseInfo and into a GPS prompt by overriding needOpenGPS.
 * checkVersion asks the server for the newest version, and downloadApk fetches and installs it
 * while updating loadingProcess.
 */
package cn.cytenix.netrecord.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.SwitchingAnim;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.ScreenManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 管理所有Activity子类
 */

public class BaseActivity extends Activity implements Handler.Callback, IMtnosBaseInfoNotify {

	/** 新版本安装包的下载进度（0-100），VersionService 据此更新通知 */
	public static int loadingProcess = 0;
	/**
	 * Its hashCode is the msg.what that checkVersion's callback waits for.
	 */
	private static final String URL_VERSION = "/version/GetVersionDetail.mt";

	/** 主界面打开功能时传入的 extras：funcname、showname、datatype */
	protected String funcName;
	protected String showName;
	protected String dataType;

	/**
	 * Set only by accessBaseInfo(true). A second such call replaces this reference, so onDestroy
	 * removes only the latest observer.
	 */
	private MtnosBaseInfoObserver baseInfoObserver;
	private Dialog gpsDialog;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// getStringExtra returns null for any extra the starting intent lacks.
		funcName = getIntent().getStringExtra("funcname");
		showName = getIntent().getStringExtra("showname");
		dataType = getIntent().getStringExtra("datatype");
		ScreenManager sm = ScreenManager.getScreenManager();
		// Each screen pushes itself here and pops itself in onDestroy, so subclasses must call
		// both super methods to keep the stack balanced.
		sm.pushActivity(this);
	}

	public void back() {
		finish();
		SwitchingAnim.backward(this);
	}

	public void forword() {
		SwitchingAnim.forward(this);
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes the key, so back() replaces the system's default back handling.
		case KeyEvent.KEYCODE_BACK:
			back();
			return true;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pops this screen from the screen stack: the finishing one, else the top.
	 */
	protected void onDestroy() {
		if (baseInfoObserver != null)
			MtnosBaseInfoObservable.getInstance().deleteObserver(baseInfoObserver);
		ScreenManager sm = ScreenManager.getScreenManager();
		sm.popActivity();
		super.onDestroy();
	}

	/** 关闭所有界面并结束进程 */
	public void exit() {
		ScreenManager.getScreenManager().popAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 开始接收手机基本信息（信号、基站、网络、呼叫状态）的变化通知，回调本类的 onXxxChanged
	 */
	protected void accessBaseInfo(boolean bolFinish) {
		if (bolFinish) {
			// Application-wide access is started only once. Each later call with true adds another
			// observer, and a call with false does nothing.
			if (!MtnosBaseApplication.getInstance().isBaseInfoAccessible())
				MtnosBaseApplication.getInstance().accessBaseInfo();
			baseInfoObserver = new MtnosBaseInfoObserver(this, new Handler());
			MtnosBaseInfoObservable.getInstance().addObserver(baseInfoObserver);
		}
	}

	protected String getClassName() {
		return this.getClass().getSimpleName();
	}

	/** 是否必须填写测试地址 */
	protected boolean isMustInputAddr() {
		return this.getResources().getBoolean(R.dimen.testaddr);
	}

	/** 需要 GPS 的界面返回 true，获得焦点时若 GPS 未打开则提示打开 */
	public boolean needOpenGPS() {
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && needOpenGPS()) {
			// The dialog cannot be cancelled, so the user must either open settings or leave; it
			// is dismissed once GPS is on when focus returns.
			if (!((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// The dialog is built on first need and shown again on later focus gains when it
				// is hidden.
				if (gpsDialog == null) {
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
					mBuilder.setTitle("提示");
					// 点外面不会消失
					mBuilder.setCancelable(false);
					mBuilder.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage("您还没有打开GPS定位功能，是否进入设置界面打开?");
					mBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							// The action string equals Settings.ACTION_LOCATION_SOURCE_SETTINGS.
							// If no activity handles it, a toast asks the user to turn GPS on by
							// hand.
							intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								IToast.show(BaseActivity.this, "系统没有提供当前服务，请自行打开GPS服务", 16);
							}
						}
					});
					mBuilder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							back();
						}
					});
					gpsDialog = mBuilder.create();
					gpsDialog.show();
				} else if (!gpsDialog.isShowing()) {
					gpsDialog.show();
				}
			} else if (gpsDialog != null && gpsDialog.isShowing()) {
				gpsDialog.dismiss();
			}
		}
	}

	/**
	 * 检查新版本：服务器的版本列表最新的在前，比本机版本新时询问是否下载。manual 为用户手动检查，
	 * 此时显示等待框，已是最新版本也会提示
	 */
	public void checkVersion(final boolean manual) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", getResources().getString(R.string.versiontype));
		MtnosHttpHandler handler = new MtnosHttpHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Results that arrive after the screen began finishing are ignored, so no dialog
				// is opened on a closing screen. The callback returns true for every message.
				if (msg.what == URL_VERSION.hashCode() && !isFinishing()) {
					// Datas is read as rows, newest first: element 0 of the row is the version and
					// element 2 is the description. A missing or empty Datas leaves newest null,
					// which counts as up to date.
					JSONArray datas = ((JSONObject) msg.obj).optJSONArray("Datas");
					JSONArray newest = datas == null ? null : datas.optJSONArray(0);
					String local = getResources().getString(R.string.version);
					if (newest != null && compareVersion(newest.optString(0), local) > 0) {
						showNewVersion(newest.optString(0), newest.optString(2));
					} else if (manual) {
						Toast.makeText(BaseActivity.this, "当前已是最新版本:" + local, Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			}
		}, this).setNetworkAbnormal(manual);
		// Manual checks show a progress text; automatic checks use the variant without one.
		if (manual)
			NetWorkUtil.getInstance().startOneHttpRequestWithParams(this, handler, URL_VERSION, params, true, "正在检查新版本...");
		else
			NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(this, handler, URL_VERSION, params);
	}

	/** 按数字逐段比较版本号，如 V1.10.2 新于 1.9 */
	static int compareVersion(String v1, String v2) {
		// Leading non-digits are dropped and the rest is split at runs of non-digits. For example,
		// V1.10.2 gives [1,10,2] and 1.9 gives [1,9], and since 10 > 9 the result is 1. Missing
		// segments count as 0, so 1.0 equals 1, and a string without digits compares as all zeros.
		String[] a = v1.replaceFirst("^[^0-9]+", "").split("[^0-9]+");
		String[] b = v2.replaceFirst("^[^0-9]+", "").split("[^0-9]+");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length && a[i].length() > 0 ? Long.parseLong(a[i]) : 0;
			long y = i < b.length && b[i].length() > 0 ? Long.parseLong(b[i]) : 0;
			if (x != y)
				return x > y ? 1 : -1;
		}
		return 0;
	}

	private void showNewVersion(String version, String info) {
		new AlertDialog.Builder(this).setTitle("发现新版本:" + version).setMessage(info)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApk(version);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/**
	 * 后台下载安装包，VersionService 在通知栏显示进度，下载完成后打开安装界面
	 */
	private void downloadApk(final String version) {
		loadingProcess = 0;
		final Context context = getApplicationContext();
		// The URL carries no version. version only names the saved file, as package_version.apk.
		final String url = "http://" + NetWorkUtil.getInstance().getServer_host(this)
				+ getResources().getString(R.string.url_loadingapk);
		startService(new Intent(context, VersionService.class));
		new Thread() {
			@Override
			public void run() {
				try {
					// Uses external storage when it is mounted, otherwise the app's private files
					// directory.
					File dir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
							? Environment.getExternalStorageDirectory() : context.getFilesDir();
					File apk = new File(dir, context.getPackageName() + "_" + version + ".apk");
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					// getContentLength returns -1 when the length is unknown, and progress then
					// stays 0 until the end. Otherwise progress is count*100/total capped at 99;
					// for example, 1,000,000 of 2,000,000 bytes gives 50. Only completion sets
					// 100.
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					long count = 0;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						count += len;
						if (total > 0)
							loadingProcess = (int) Math.min(99, count * 100 / total);
					}
					out.close();
					in.close();
					conn.disconnect();
					loadingProcess = 100;
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// NEW_TASK is required because an application context, not an activity, starts
					// the installer.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					MyLog.e("BaseActivity", "下载新版本失败:" + e.getMessage());
					// 结束 VersionService 的进度轮询
					loadingProcess = 100;
				}
			}
		}.start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * The IMtnosBaseInfoNotify defaults do nothing and return false. A screen overrides the ones
	 * it needs after accessBaseInfo(true) registers an observer built around it.
	 */
	@Override
	public boolean onCellLocationChanged(CellLocation location) {
		return false;
	}

	@Override
	public boolean onSignalStrengthsChanged(SignalStrength strength) {
		return false;
	}

	@Override
	public boolean onCellInfoChanged(List<CellInfo> infoList) {
		return false;
	}

	@Override
	public boolean onDataConnectionStateChanged(int state, int networkType) {
		return false;
	}

	@Override
	public boolean onCallStateChanged(int state, String incomingNumber) {
		return false;
	}
}
