/*
 * Runs as a sticky background service that posts zipped test captures to a server when a usable
 * network appears, or when it is started with the byself extra set to 1. A connectivity receiver
 * and onStart both read the per-test submission setting. They then start one worker thread for
 * cover-test rows and one for voice-test rows, gated by the shared static busy flags. Each worker
 * takes the first unuploaded row from SignalacquisitionDB and posts its zip through getHttpcommon,
 * up to five times. On success it marks the row and calls itself again to drain the queue.
 */
package cn.cytenix.netrecord.covertest;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import cn.cytenix.netrecord.db.SignalacquisitionDB;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.PhoneInfoUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalaAcquisitionuploadService extends Service {

	/**
	 * Path appended to the host from NetWorkUtil to build the upload address; the local URL
	 * variable in getHttpcommon reuses this field's name.
	 */
	private final String url = "/submit/CapturedFile.aspx";

	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	/**
	 * Static busy flags shared by the receiver, onStart and both workers; each worker clears its
	 * own flag when its query finds no row or an item fails all retries.
	 */
	private static boolean isuploading = false;
	private static boolean isuploading_voice = false;
	private static String submission_covertest = "";
	private static String submission_voicetest = "";
	/**
	 * Last active network type name, written only by the receiver; if no connectivity broadcast
	 * has arrived yet it is empty and onStart starts no upload.
	 */
	private static String nettype = ""; 

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {

				MyLog.d("UploadLog", "网络状态已经改变");
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
				// Settings are re-read on every broadcast so a changed preference applies to the
				// next round; a missing key falls back to the value that also allows mobile data.
				submission_covertest = getSharedPreferences("SIGNALACQUISITION_COVERTEST_CONFIG", Activity.MODE_PRIVATE).getString("ACQUISITIONDATA_SUBMISSION", "通过WIFI和手机网络");
				submission_voicetest = getSharedPreferences("SIGNALACQUISITION_VOICETEST_CONFIG", Activity.MODE_PRIVATE).getString("ACQUISITIONDATA_SUBMISSION", "通过WIFI和手机网络");
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					nettype = info.getTypeName(); 
					// Both flags are checked together, so while either queue is still draining, a
					// network change starts neither worker.
					if (!isuploading && !isuploading_voice) {
						// On Wi-Fi both queues upload regardless of setting; on mobile each queue
						// uploads only if its own setting equals the default value; any other type
						// starts nothing.
						if (nettype.toUpperCase().equals("WIFI")) {
							MyLog.d("UploadLog", "仅用wifi上传数据");
							CheckForUpload();
							CheckVoiceForUpload();
						} else if (nettype.toUpperCase().equals("MOBILE")) {
							if (submission_covertest.equals("通过WIFI和手机网络")) {
								MyLog.d("UploadLog", "通过WIFI和手机网络");
								CheckForUpload();
							}
							if (submission_voicetest.equals("通过WIFI和手机网络")) {
								MyLog.d("UploadLog", "通过WIFI和手机网络");
								CheckVoiceForUpload();
							}
						}
					}
				} else {
					// Clearing nettype makes later onStart calls skip uploading until a network
					// returns.
					nettype = "";
					MyLog.d("UploadLog", "没有可用网络");
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		MyLog.d("UploadLog", "onCreate");
		// 注册广播
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		// Registered for the service's whole life and removed in onDestroy.
		registerReceiver(mReceiver, mFilter);
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			submission_covertest = getSharedPreferences("SIGNALACQUISITION_COVERTEST_CONFIG", Activity.MODE_PRIVATE).getString("ACQUISITIONDATA_SUBMISSION", "通过WIFI和手机网络");
			submission_voicetest = getSharedPreferences("SIGNALACQUISITION_VOICETEST_CONFIG", Activity.MODE_PRIVATE).getString("ACQUISITIONDATA_SUBMISSION", "通过WIFI和手机网络");
			// Only byself = 1 triggers an upload here; a null intent, as on a sticky restart, or
			// any other value leaves the queues to the connectivity receiver.
			int byselfflag = intent.getIntExtra("byself", 0);

			if (!isuploading && !isuploading_voice) {
					if (byselfflag == 1) {
						if (nettype.toUpperCase().equals("WIFI")) {
							MyLog.d("UploadLog", "仅用wifi上传数据");
							CheckForUpload();
							MyLog.d("CheckVoiceForUpload", "仅用wifi上传数据");
							CheckVoiceForUpload();
						} else if (nettype.toUpperCase().equals("MOBILE")) {
							if (submission_covertest.equals("通过WIFI和手机网络")) {
								MyLog.d("UploadLog", "通过WIFI和手机网络");
								CheckForUpload();
							}
							if (submission_voicetest.equals("通过WIFI和手机网络")) {
								MyLog.d("CheckVoiceForUpload", "通过WIFI和手机网络");
								CheckVoiceForUpload();

							}
						}
					}
			}

		}

	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		MyLog.d("UploadLog", "onStart");
		// Routes both start entry points through one path; START_STICKY asks the system to
		// recreate the service after it is killed.
		onStart(intent, startId);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 判断上传文件状态
	 */
	private void CheckForUpload() {
		// Set before the thread starts so a trigger arriving in between already sees the queue as
		// busy.
		isuploading = true;
		new Thread() {
			@Override
			public void run() {
				int count = 0;
				// Fetches at most one unuploaded cover-test row; column 0 is the test id, which is
				// also the zip file name.
				Cursor mCursor = SignalacquisitionDB
						.Query_brief_unupload_Top1(SignalaAcquisitionuploadService.this);
				if (mCursor != null) {
					if (mCursor.getCount() > 0) {

						isuploading = true;
						boolean isuploadsuccess = false;
						mCursor.moveToFirst();
						String testid = mCursor.getString(0);

						// Up to five attempts with a 3 s pause after each failure, so an
						// unreachable server holds the queue about 15 s per item before the flag
						// clears.
						while (count < 5) {
							MyLog.d("UploadLog", "上传数据:" + testid);
							isuploadsuccess = getHttpcommon(testid);
							if (isuploadsuccess) {
								break;
							}
							count++;

							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if (isuploadsuccess) {
							// The row is updated only after a successful upload, so a failed row
							// stays pending and is retried on the next trigger.
							boolean isDelSuccess = SignalacquisitionDB
									.Update_brief(
											SignalaAcquisitionuploadService.this,
											testid);
							if (isDelSuccess) {
								MyLog.d("UploadLog", "删除成功");
							} else {
								MyLog.d("UploadLog", "删除失败");
							}
							mCursor.close();
							// Starts a new thread for the next row while isuploading stays true,
							// draining one row per thread until the query returns none.
							CheckForUpload();
						} else {
							isuploading = false;
						}
					} else {
						isuploading = false;
					}
				} else {
					isuploading = false;
				}
				if (mCursor != null) {
					mCursor.close();
				}
			}
		}.start();
	}

	/**
	 * 判断上传文件状态
	 */
	private void CheckVoiceForUpload() {
		// Voice counterpart of CheckForUpload, with the same retry and drain loop over the voice
		// query and Update_voice_brief, guarded by isuploading_voice.
		isuploading_voice = true;
		new Thread() {
			@Override
			public void run() {
				int count = 0;
				Cursor mCursor = SignalacquisitionDB
						.Query_brief_voice_unupload_Top1(SignalaAcquisitionuploadService.this);
				if (mCursor != null) {
					MyLog.d("CheckVoiceForUpload", "上传数量:" + mCursor.getCount());
					if (mCursor.getCount() > 0) {

						isuploading_voice = true;
						boolean isuploadsuccess = false;
						mCursor.moveToFirst();
						String testid = mCursor.getString(0);

						while (count < 5) {
							MyLog.d("UploadLog", "上传数据:" + testid);
							MyLog.d("CheckVoiceForUpload", "上传数据:" + testid);
							// Voice items use the same getHttpcommon, so they share the zip folder
							// and server path with cover-test items.
							isuploadsuccess = getHttpcommon(testid);
							if (isuploadsuccess) {
								break;
							}
							count++;

							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if (isuploadsuccess) {
							boolean isDelSuccess = SignalacquisitionDB
									.Update_voice_brief(
											SignalaAcquisitionuploadService.this,
											testid);
							if (isDelSuccess) {
								MyLog.d("UploadLog", "删除成功");
							} else {
								MyLog.d("UploadLog", "删除失败");
							}
							mCursor.close();
							CheckVoiceForUpload();
						} else {
							isuploading_voice = false;
						}
					} else {
						isuploading_voice = false;
					}
				} else {
					isuploading_voice = false;
				}
				if (mCursor != null) {
					mCursor.close();
				}
			}
		}.start();
	}

	/**
	 * 使用HTTP Comment传送文件
	 * 
	 * @param filename
	 * @return
	 */
	private boolean getHttpcommon(String filename) {

		// Starts true; a missing zip returns true at once so the caller marks the row and moves
		// on.
		boolean result = true;
		HttpURLConnection conn = null;

		// The test id becomes the zip name, e.g. id 42 gives
		// <filesDir>/signalacquisition_zip/42.zip.
		String filenameStr = this.getFilesDir() + "/signalacquisition_zip/"
				+ filename + ".zip";
		MyLog.i("UploadLog", "文件路径路径:" + filenameStr);
		File file = new File(filenameStr);
		if (!file.exists()) {
			MyLog.d("UploadLog", "文件:" + filename + "不存在");
			return true;
		}

		try {
			String urlAdr = "http://"
					+ NetWorkUtil.getInstance().getServer_host(this) + url;
			MyLog.d("UploadLog",
					urlAdr + "?imsi=" + PhoneInfoUtil.getImsi(this) + "&imei="
							+ PhoneInfoUtil.getImei(this));

			// IMSI and IMEI go into the query string as returned; only the submit time is
			// URL-encoded.
			URL url = new URL(urlAdr + "?imsi=" + PhoneInfoUtil.getImsi(this)
					+ "&imei=" + PhoneInfoUtil.getImei(this) + "&submittime="
					+ URLEncoder.encode(DateTimeUtil.getCurrDateTimeStr(), "UTF-8"));
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type",
					"application/zip");
			conn.setRequestProperty("Content-Length", file.length() + "");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestMethod("POST");

			conn.setDoInput(true);
			conn.setDoOutput(true);
			// A chunk length of 0 selects the default chunk size, so the body is streamed as it is
			// read instead of being buffered whole.
			conn.setChunkedStreamingMode(0);

			OutputStream out = new DataOutputStream(conn.getOutputStream());

			DataInputStream dInput = new DataInputStream(new FileInputStream(
					file));

			byte[] buffer = new byte[1024];

			int readcount = 0;

			// Copies the file in 1 KB pieces until read returns -1.
			while ((readcount = dInput.read(buffer)) != -1) {
				out.write(buffer, 0, readcount);
			}

			out.flush();
			out.close();
			dInput.close();

			InputStream in = conn.getInputStream();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

				// Any Content-Encoding header is treated as gzip; each unzipped byte then has 8
				// subtracted before JSON parsing, e.g. 0x30 becomes 0x28.
				if (conn.getContentEncoding() != null) {
					// handle GZIP response
					ByteArrayOutputStream barrOut = new ByteArrayOutputStream();
					GZIPInputStream gInputStream = new GZIPInputStream(in);

					byte[] by = new byte[1024];
					int len = 0;
					while ((len = gInputStream.read(by)) != -1) {
						barrOut.write(by, 0, len);
					}

					byte[] getb = barrOut.toByteArray();
					barrOut.close();

					for (int i = 0; i < getb.length; i++) {
						getb[i] -= 8;
					}

					JSONObject jo = new JSONObject(new String(getb));

					// Success needs the success field to equal 1; a missing field throws
					// JSONException, which the catch below turns into failure.
					int flag = jo.getInt("success");
					if (flag == 1) {
						result = true;
						MyLog.d("UploadLog", "上传文件成功:" + filename);
					} else {
						result = false;
						MyLog.d("UploadLog", getb.toString());
					}
				} else {

					BufferedReader rd = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));

					// Only the first line of a plain response is parsed as the JSON reply.
					JSONObject jo = new JSONObject(rd.readLine());

					int flag = jo.getInt("success");
					if (flag == 1) {
						result = true;
						MyLog.d("UploadLog", "上传文件成功:" + filename);
					} else {
						result = false;
						try {
							MyLog.d("UploadLog", rd.readLine().toString());
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}

					rd.close();
				}
			} else {
				// A status other than 200 that reaches here counts as failure and leads to another
				// attempt in the caller.
				result = false;
			}

		} catch (MalformedURLException ex) {

			result = false;
			MyLog.d("UploadLog", "URL 错误");

		} catch (IOException ex) {

			result = false;
			MyLog.d("UploadLog", "IO 错误");
			ex.printStackTrace();
		} catch (JSONException ex) {

			result = false;
			MyLog.d("UploadLog", "JSON 解析错误");
			ex.printStackTrace();
		}

		finally {

			if (conn != null) {

				conn.disconnect();
			}

			// The zip is deleted only when the server confirmed success, so a failed upload keeps
			// its file for the next attempt.
			if (file != null && result) {
				file.delete();
			}

		}

		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
	}
}
