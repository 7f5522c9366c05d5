/*
 * Drains a local queue of pending uploads one row at a time while the device has a network
 * connection. It starts in onCreate, where checkdata reads the first queued row from UploadDB and
 * hands it to update. update runs the upload on a new thread, picking one of three senders by the
 * row's submit type: a multipart file post, a raw zip post, or a form-style string post that may
 * be gzipped. It then deletes the row on success or calls UploadDB.Update on failure, and calls
 * checkdata again. The loop ends through stopSelf and a broadcast once no row is dispatched or the
 * network is gone.
 */
package cn.cytenix.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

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
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckforuploadService extends Service {
	/**
	 * Action of the broadcast that checkdata sends whenever it does not dispatch a row. This
	 * includes the offline case, so receivers get it both when the queue is empty and when the
	 * network is down.
	 */
	public static final String UPLOADDATASUCCESS="cn.cytenix.netrecord.uploaddatasuccess";
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MyLog.i("rolo","服务启动");
		// sqlhelper is assigned only on this connected branch; when offline, the service stops
		// before checkdata or update could touch it.
		if (Tools.isConnect(this)) {
			sqlhelper = new SQLiteHelperOfUploadData(this);
			SQLiteDatabase db = sqlhelper.getWritableDatabase();
			// The one-argument UploadDB.Deleted runs once on a writable handle before the first
			// queue check, and that handle is closed before the loop opens its own.
			UploadDB.Deleted(db);
			db.close();
			// Runs on the main thread for the first row; every later call comes from the worker
			// thread started in update.
			checkdata();
		} else {
			stopSelf();
		}

	}

	@Override
	// 销毁服务
	public void onDestroy() {
		MyLog.i("rolo", "本服务停止");
		super.onDestroy();
	}

	/**
	 * Shared by checkdata and every worker thread from update; each caller opens and closes its
	 * own database handle from it.
	 */
	private SQLiteHelperOfUploadData sqlhelper;

	/**
	 * filenames holds the paths split from the row's seventh column, or null when that column is
	 * empty.
	 */
	private void update(final String id, final String url,
			final String params, final int submitType, final String[] filenames) {
		new Thread() {
			public void run() {
				boolean issuccess;
				// Submit type 2 sends a multipart request and 3 sends one zip file. Any other
				// value goes to getHttpcommon, where 0 means plain and anything else means gzip;
				// for example, type 1 is sent gzipped.
				if (submitType == 2) {
					MyLog.d("rol",
							"*****************************提交文件****************************");
					issuccess = uploadFile(CheckforuploadService.this, url,
							params, filenames);
				} else if(submitType == 3){
					MyLog.d("rol",
							"*****************************提交zip文件****************************");
					// Only the first path is used for a zip upload; a null or empty array passes
					// null, which uploadZipFile reports as failure.
					issuccess = uploadZipFile(CheckforuploadService.this, url,filenames!=null && filenames.length > 0 ? filenames[0]:null);
				}else {
					MyLog.d("rol",
							"*****************************提交字符流****************************");
					issuccess = getHttpcommon(CheckforuploadService.this, url,
							params, submitType!=0);
				}
				SQLiteDatabase db = sqlhelper.getReadableDatabase();
				// 上传成功后，需要在数据库字段删除数据,否则按失败处理
				if (issuccess) {
					MyLog.i("rolo", "上传数据id:" + id + "成功");
					if (UploadDB.Deleted(db, id, filenames)) {
						MyLog.i("rolo", "删除id：" + id + "成功!");
					}else{
						MyLog.i("rolo", "删除id：" + id + "失败!");
					}
				} else {
					// UploadDB.Update for this id is only called while a connection still exists;
					// with no connection the row is left as it is.
					if(Tools.isConnect(CheckforuploadService.this)){
						UploadDB.Update(db,id);
					}
					MyLog.i("rolo", "上传数据id:" + id + "失败!");
				}
				
					// Waits 500 ms between finishing one upload and looking for the next row.
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				db.close();
				// Recursion through threads: each completed upload starts the next check, so rows
				// are sent strictly one at a time.
				checkdata();// 检测下一个数据
			}
		}.start();

	}

	// 检测数据库中是否有数据
	private void checkdata() {
		// Exceptions are printed and swallowed, which also ends the loop without stopSelf or the
		// broadcast.
		try {
			SQLiteDatabase db = sqlhelper.getReadableDatabase();
			if (Tools.isConnect(this)) {// 判断是否连接网络
				Cursor cursor = UploadDB.query(db);
				if (cursor != null && cursor.getCount() > 0) {// 判断是否有待上传的数据
					// Only the first row of the query result is used; the next row is fetched by
					// the next checkdata call after this upload completes.
					if (cursor.moveToNext()) {
						String uploadid = cursor.getString(0);// id
						String url = cursor.getString(2);// 请求url
						String params = cursor.getString(3);// 请求参数
						String filenamestr = cursor.getString(7);				
						// Columns used: 0 id, 2 url, 3 params, 4 submit type, 7 file paths joined
						// by the separator "<!!!!>". For example, "a.jpg<!!!!>b.jpg" becomes two
						// paths.
						update(uploadid, url, params, cursor.getInt(4), filenamestr!=null && filenamestr.length() > 0? filenamestr.split("<!!!!>"):null);
						// Returning here skips the broadcast, which is sent only when no upload
						// was dispatched.
						return;
					}
					cursor.close();
				}else{
					// The no-arg UploadDB.Update runs before stopping in both the empty-queue and
					// offline cases.
					UploadDB.Update(db);
					stopSelf();
				}
				
			} else {
				UploadDB.Update(db);
				stopSelf();
			}
			db.close();
			Intent service = new Intent();
			service.setAction(UPLOADDATASUCCESS);
			sendBroadcast(service);// 发送广播

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 描述:一般请求方法
	 */
	private boolean getHttpcommon(Context context, String urlpath,
			String paramString, boolean isGzip) {
		// Starts as true, so only a non-200 code, an IOException, a JSON error or a success value
		// other than 1 makes the call fail.
		boolean result = true;
		String url = NetWorkUtil.getInstance().getServer_host(context)+urlpath;
		HttpURLConnection url_con = null;
		InputStream in = null;// 页面内容
		String urlAll = "http://"+url;
		System.out.println(urlAll);
		try {
			URL url_link = new URL(urlAll);
			url_con = (HttpURLConnection) url_link.openConnection();
			url_con.setRequestMethod("POST");// 请求类型设置
			if (NetWorkUtil.cookie != null) {
				url_con.setRequestProperty("Cookie", NetWorkUtil.cookie);
			}
			url_con.setRequestProperty("Accept-Encoding", "gzip");
			url_con.setRequestProperty("Accept-Language", "UTF-8");
			url_con.setConnectTimeout(3000);
			url_con.setReadTimeout(1000 * 120);
			url_con.setDoOutput(true);// 允许获得输入输出流
			url_con.setDoInput(true);
			// Builds the body as "imsi=…&imei=…&<params>&submittime=<url-encoded time>". The row's
			// params are inserted verbatim, so they must already be form-encoded.
			StringBuilder sb = new StringBuilder();
			sb.append("imsi=").append(PhoneInfoUtil.getImsi(context));
			sb.append("&imei=").append(PhoneInfoUtil.getImei(context));
			sb.append("&").append(paramString);
			sb.append("&submittime=").append(
					URLEncoder.encode(DateTimeUtil.getCurrDateTimeStr(),
							"UTF-8"));
			// Logs the body size in whole KB by integer division; for example, 3000 characters
			// logs 2.
			MyLog.i("rolo","压缩前:"+sb.toString().length()/1024);
			// isGzip chooses between raw bytes and a GZIPOutputStream; closing the gzip stream
			// writes its trailer before the response is read.
			if (!isGzip) {
				byte[] b = sb.toString().getBytes();
				url_con.getOutputStream().write(b, 0, b.length);
				url_con.getOutputStream().flush();
				url_con.getOutputStream().close();// 将伪装得参数值传输给服务器端
			} else {
				GZIPOutputStream gOS = new GZIPOutputStream(url_con
						.getOutputStream());
				gOS.write(sb.toString().getBytes());
				gOS.flush();
				gOS.close();
			}

			in = url_con.getInputStream();

			// Only HTTP 200 is parsed; any other code is a failure.
			if (url_con.getResponseCode() == HttpURLConnection.HTTP_OK) { //
				int len;
				// Any non-null Content-Encoding is treated as gzip.
				if (url_con.getContentEncoding()!=null) {// gZip
					ByteArrayOutputStream barrOut = new ByteArrayOutputStream();
					GZIPInputStream gInputStream = new GZIPInputStream(in);
					byte[] by = new byte[1024];
					while ((len = gInputStream.read(by)) != -1) {
						barrOut.write(by, 0, len);
					}
					byte[] getb = barrOut.toByteArray();
					barrOut.close();
					// Each decompressed byte is reduced by 8 before the text is parsed as JSON;
					// for example, a byte of 10 becomes 2.
					for (int i = 0; i < getb.length; i++) {
						getb[i] -= 8;

					}
					JSONObject o;
					try {
						o = new JSONObject(new String(getb));
						int success = o.getInt("success");
						// The reply must carry "success" equal to 1; otherwise its "result" text
						// is logged and the upload counts as failed.
						if (success!=1) {
							result = false;
							MyLog.i("rolo", o.getString("result")+"---"+o.getInt("success"));
						}
					} catch (JSONException e) {
						result = false;
						e.printStackTrace();
					}

				} else {
								BufferedReader rd = new BufferedReader(new InputStreamReader(in,  
						                "UTF-8"));
								try {
									JSONObject o = new JSONObject(rd.readLine());
									int success = o.getInt("success");
									if (success!=1) {
										result = false;
										MyLog.i("rolo", o.getString("result")+"---"+o.getInt("success"));
									}
								} catch (JSONException e) {
									result = false;
								}
				}

			} else {
				result = false;
				MyLog.i("rolo", "ResponseCode:" + url_con.getResponseCode());
			}
			// Also closed in finally; closing twice is harmless for these streams.
			in.close();
		} catch (IOException e) {
			result = false;
			// 期望捕获404错误
			MyLog.i("rolo",e.getMessage());
			e.printStackTrace();
		} finally {
			if (url_con != null) {
				url_con.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		MyLog.i("rolo", "~~~~");
		return result;
	}
	
	public boolean uploadZipFile(Context context, String uploadUrl, String filename){
		// Starts false and becomes true only when a 200 reply carries success equal to 1. A
		// non-200 code therefore fails silently, apart from the "提交成功" text that is still logged.
		boolean issuccess = false;
		// A missing path or a path that is not a regular file fails at once, without any network
		// call.
		if (filename == null) {
			MyLog.d("rolo", "文件名为空!");
			return issuccess;
		}
		File dataZip = new File(filename);
		if (!dataZip.exists() || !dataZip.isFile()) {
			MyLog.d("rolo", "文件名:" + filename +"不存在");
			return issuccess;
		}
		String result = "提交成功";
		HttpURLConnection httpURLConnection = null;
		try {
			// Device identifiers and the encoded submit time go in the query string because the
			// body holds only the zip bytes.
			URL url = new URL("http://"+NetWorkUtil.getInstance().getServer_host(context)+uploadUrl+"?imsi="+PhoneInfoUtil.getImsi(context)+"&imei="+PhoneInfoUtil.getImei(context)+"&submittime="+URLEncoder.encode(DateTimeUtil.getCurrDateTimeStr(), "UTF-8"));
			httpURLConnection = (HttpURLConnection)url.openConnection();
			httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
			httpURLConnection.setRequestProperty("Content-Type", "application/zip");// 设置HTTP请求数据类型
			httpURLConnection.setRequestProperty("Content-Length",""+dataZip.length());
			httpURLConnection.setRequestProperty("connection", "Keep-Alive");// 长连接
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			// Chunk length 0 asks for the default chunk size, so the file is streamed without
			// being buffered in memory.
			httpURLConnection.setChunkedStreamingMode(0);
			OutputStream outputStream = new DataOutputStream(httpURLConnection.getOutputStream());
			DataInputStream inputStream = new DataInputStream(new FileInputStream(dataZip));
			int count;
			byte[] buffer = new byte[1024];
			// Copies the file to the request in 1024-byte reads until end of file.
			while ((count = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, count);
			}
			outputStream.flush();
			outputStream.close();
			inputStream.close();
			// Reading the input stream sends the request and waits for the reply.
			InputStream in = httpURLConnection.getInputStream();
			if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				int len;
				if (httpURLConnection.getContentEncoding()!=null) {// gZip
					ByteArrayOutputStream barrOut = new ByteArrayOutputStream();
					GZIPInputStream gInputStream = new GZIPInputStream(in);
					byte[] by = new byte[1024];
					while ((len = gInputStream.read(by)) != -1) {
						barrOut.write(by, 0, len);
					}
					byte[] getb = barrOut.toByteArray();
					barrOut.close();
					// The same per-byte reduction by 8 is applied as in getHttpcommon before JSON
					// parsing.
					for (int i = 0; i < getb.length; i++) {
						getb[i] -= 8;

					}
					
					String resultStr = new String(getb);
					JSONObject jobj = new JSONObject(resultStr);
					// optInt returns 0 for a missing key, so a reply without "success" counts as
					// failure.
					if (jobj.optInt("success") ==1) {
						issuccess = true;
					}else{
						result = jobj.optString("result");
					}
				} else {
					BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String resultStr = rd.readLine();
					JSONObject jobj = new JSONObject(resultStr);
					if (jobj.optInt("success") ==1) {
						issuccess = true;
					}else{
						result = jobj.optString("result");
					}
					rd.close();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including JSON parse errors, leaves issuccess false and logs the
			// message.
			result = e.getMessage();
		}finally {
			if (httpURLConnection != null) {
				try {
					httpURLConnection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		MyLog.d("rolo", "提交结果:" + result);
		return issuccess;
	}

	/**
	 * 
	 * 描述:用来提交字符流和文件的方法
	 */
	public boolean uploadFile(Context context, String uploadUrl,
			String uploaddata, String[] filenames) {
		// A random UUID serves as the multipart boundary, so it changes with every request.
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";
		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		String resultStr = "";
		// Starts true and is set to false on a non-200 code, a success value other than 1, or any
		// exception.
		boolean isSuccess = true;
		try {
			URL uri = new URL("http://"
					+ NetWorkUtil.getInstance().getServer_host(context)
					+ uploadUrl);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setReadTimeout(130 * 1000);
			conn.setDoInput(true);// 允许输入流
			conn.setDoOutput(true);// 允许输出流
			conn.setUseCaches(false);// 不允许使用缓存
			conn.setRequestMethod("POST");// 请求方式
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
					+ ";boundary=" + BOUNDARY);
			conn.setConnectTimeout(60000);
			conn.setRequestProperty("Cookie", NetWorkUtil.cookie);
			// 首先组拼文本类型的参数
			Map<String, String> params = new HashMap<String, String>();
			// Base fields come first; keys from the JSON in uploaddata are put later and replace
			// base fields of the same name.
			params.put("imsi", PhoneInfoUtil.getImsi(this));
			params.put("imei", PhoneInfoUtil.getImei(this));
			params.put("submittime", DateTimeUtil.getCurrDateTimeStr());

			if (uploaddata != null) {
				JSONObject jobj;
				try {
					// uploaddata must be a JSON object; a parse failure is printed and the request
					// goes on with only the base fields.
					jobj = new JSONObject(uploaddata);
					if (jobj != null) {
						JSONArray names = jobj.names();
						for (int i = 0; i < names.length(); i++) {
							params.put(names.optString(i),
									jobj.optString(names.optString(i)));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			StringBuilder sb = new StringBuilder();
			if (params != null) {
				// submittime is put again after the JSON merge, so the current time replaces any
				// submittime the queued data carried.
				params.put("submittime", DateTimeUtil.getCurrDateTimeStr());
				// Each field becomes one part: "--<boundary>\r\n", a Content-Disposition header
				// with the name, text/plain and 8bit headers, a blank line, then the value and
				// "\r\n". HashMap iteration order decides the order of the parts.
				for (Map.Entry<String, String> entry : params.entrySet()) {
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINEND);
					sb.append("Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"" + LINEND);
					sb.append("Content-Type: text/plain; charset=" + CHARSET
							+ LINEND);
					sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
					sb.append(LINEND);
					sb.append(entry.getValue());
					sb.append(LINEND);
				}
			}
			DataOutputStream outStream1 = new DataOutputStream(conn
					.getOutputStream());
			outStream = outStream1;
			outStream1.write(sb.toString().getBytes());
			List<File> files = new ArrayList<File>();
			// Paths that are not regular files are skipped without error, so a row whose files are
			// all gone is sent with text fields only.
			if (filenames != null && filenames.length > 0) {
				for (int i = 0; i < filenames.length; i++) {
					File file = new File(filenames[i]);
					if (file.isFile()) {
						files.add(file);
					}
				}
			}
			// 发送文件数据
			if (files != null)
				for (int i = 0; i < files.size(); i++) {
					File file = files.get(i);
					StringBuilder sb1 = new StringBuilder();
					sb1.append(PREFIX);
					sb1.append(BOUNDARY);
					sb1.append(LINEND);
					// Every file is sent under the same field name "file", using its own file
					// name.
					sb1.append("Content-Disposition: form-data; name=\"file\"; filename=\""
							+ file.getName() + "\"" + LINEND);
					sb1.append("Content-Type: application/octet-stream; charset="
							+ CHARSET + LINEND);
					sb1.append(LINEND);
					outStream1.write(sb1.toString().getBytes());
					InputStream is = new FileInputStream(file);
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						outStream1.write(buffer, 0, len);
					}
					is.close();
					outStream1.write(LINEND.getBytes());

				}

			// 请求结束标志
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			// Closing boundary "--<boundary>--\r\n" marks the end of the multipart body.
			outStream1.write(end_data);
			outStream1.flush();
			// 得到响应码
			int res = conn.getResponseCode();
			// getResponseCode sends the request if needed and blocks for the status line; only 200
			// is read further.
			if (res == 200) {
				InputStream in = conn.getInputStream();
				int len;
				String result;
				if (conn.getContentEncoding()!=null) {// gZip
					ByteArrayOutputStream barrOut = new ByteArrayOutputStream();
					GZIPInputStream gInputStream = new GZIPInputStream(in);
					byte[] by = new byte[1024];
					while ((len = gInputStream.read(by)) != -1) {
						barrOut.write(by, 0, len);
					}
					byte[] getb = barrOut.toByteArray();
					barrOut.close();
					// Same per-byte reduction by 8 before parsing as in the other senders.
					for (int i = 0; i < getb.length; i++) {
						getb[i] -= 8;

					}
					result = new String(getb);
				} else {
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(in,
									"UTF-8"));
					result = rd.readLine();
					rd.close();
					
				}
				in.close();
				// A null or malformed reply throws here and is handled by the catch as a failure.
				JSONObject jsonObj = new JSONObject(result);
				int success = jsonObj.getInt("success");
				if (success == 1) {
					isSuccess = true;
				} else {
					isSuccess = false;
					resultStr = "提交失败:" + jsonObj.getString("result");
				}

			} else {
				// For a non-200 code, the status number is logged in place of a server message.
				resultStr = "提交失败:" + res;
				isSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every exception gets this same network-timeout message, whatever its actual cause.
			resultStr = "网络超时,请检查网络是否可用";
			isSuccess = false;
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}

		}

		MyLog.d("rolo", resultStr);
		return isSuccess;

	}

}
