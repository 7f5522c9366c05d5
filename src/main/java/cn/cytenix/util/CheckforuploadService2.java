/*
 * Background service that drains a local queue of pending uploads, sending one queued row at a
 * time to the server and then deleting or updating that row according to the server's JSON reply.
 * onCreate clears already-uploaded rows and calls checkdata, which reads the next pending row and
 * hands it to update. update sends the request on a new thread, records the outcome in the
 * database, pauses and calls checkdata again, so rows are handled strictly one after another.
 * Three transports exist: a URL-encoded string POST (optionally gzip-compressed), a multipart form
 * with files, and a raw zip body. When no row is left or the network is gone, the service stops
 * itself and broadcasts UPLOADDATASUCCESS.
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

public class CheckforuploadService2 extends Service {

    /**
     * Created only in onCreate when the device is connected; every database access in checkdata
     * and update goes through it, so it stays null if the service starts offline.
     */
    private SQLiteHelperOfUploadData sqlhelper;
    /**
     * Broadcast action that checkdata sends once it ends a run without starting another upload.
     */
    public static final String UPLOADDATASUCCESS = "cn.cytenix.netrecord.uploaddatasuccess";

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MyLog.i("awen", "服务启动");
        // Without a connection nothing is touched and the service stops at once, leaving sqlhelper
        // unset.
        if (Tools.isConnect(this)) {
            sqlhelper = new SQLiteHelperOfUploadData(this);
            SQLiteDatabase dbw = sqlhelper.getWritableDatabase();
            // Removing finished rows before the first query keeps checkdata from picking them up
            // again.
            UploadDB.Deleted(dbw);// 删除已经上传的数据
            dbw.close();
            // This first call runs on the main thread, but it only reads the database and starts a
            // worker thread, so the network request itself never runs here.
            checkdata();
        } else {
            this.stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        MyLog.i("awen", "本服务停止");
        super.onDestroy();
    }



    /**
     * Uploads one queued row on a fresh thread, using the transport chosen by submitType, and then
     * continues the queue. The thread calls checkdata itself, so each row's request finishes
     * before the next row is read. filenames is null when the row stored no file names.
     */
    private void update(final String id, final String url, final String params, final int submitType, final String[] filenames) {

        new Thread() {
            @Override
            public void run() {
                //先判断，再赋值
                boolean issuccess;
                // Type 2 sends a multipart form with all files, type 3 sends only the first file
                // as a zip body, and any other value posts the params string, gzip-compressed
                // unless the type is 0; for example, type 1 posts a compressed string.
                if (submitType == 2) {
                    MyLog.d("awe", "*****************************提交文件****************************");
                    //multipart form 形式，包括文件和多个参数
                    issuccess = uploadFile(CheckforuploadService2.this, url, params, filenames);
                } else if (submitType == 3) {
                    //application/zip形式，只提交第一个文件
                    MyLog.d("awe", "*****************************提交zip文件****************************");
                    // An empty or null file list gives a null path, which uploadZipFile rejects at
                    // once as a failure.
                    issuccess = uploadZipFile(CheckforuploadService2.this, url, filenames == null || filenames.length <= 0 ? null : filenames[0]);
                } else {
                    MyLog.d("awe", "*****************************提交字符流****************************");
                    //post形式  只发送字符串
                    issuccess = getHttpcommon(CheckforuploadService2.this, url, params, submitType != 0);
                }
                SQLiteDatabase dbw = sqlhelper.getReadableDatabase();
                if (issuccess) {
                    MyLog.i("awen", "上传数据id:" + id + "成功");
                    // On success the row id and its file names are handed to UploadDB.Deleted so
                    // the row is not sent again.
                    if (UploadDB.Deleted(dbw, id, filenames)) {
                        MyLog.i("awen", "删除id：" + id + "成功!");
                    } else {
                        MyLog.i("awen", "删除id：" + id + "失败!");
                    }
                } else {
                    // The row is passed to UploadDB.Update only while the network is still up, so
                    // a failure caused by losing the connection is not recorded against the row.
                    if (Tools.isConnect(CheckforuploadService2.this)) {
                        UploadDB.Update(dbw, id);
                    }
                    MyLog.i("awen", "上传数据id:" + id + "失败!");
                }
                try {
                    // A half-second pause separates consecutive requests.
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                dbw.close();
                // checkdata reads the next pending row and, if one exists, starts another update
                // thread, so this chain ends only when checkdata finds nothing, the connection
                // drops, or no row can be read.
                checkdata();
            }

        }.start();
    }

    /**
     * Picks the next pending row and starts its upload, or ends the run. When a row is dispatched
     * it returns early, so no broadcast is sent and the service keeps running. Otherwise the
     * database is closed and UPLOADDATASUCCESS is broadcast; for the empty-queue and offline cases
     * the service also stops itself. Any exception is only printed.
     */
    private void checkdata() {
        try {
            SQLiteDatabase db = sqlhelper.getReadableDatabase();
            if (Tools.isConnect(this)) {
                // Columns read below: 0 is the id, 2 the url, 3 the params string, 4 the submit
                // type and 7 the file names.
                Cursor cursor = UploadDB.query(db);// 找到未执行的上传数据
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToNext()) {
                        String id = cursor.getString(0);
                        String url = cursor.getString(2);
                        String paramsstr = cursor.getString(3);
                        String filename = cursor.getString(7);
                        // Stored file names are joined by the marker <!!!!>, so a value
                        // "a.zip<!!!!>b.jpg" becomes two paths; a null or empty value becomes
                        // null.
                        update(id, url, paramsstr, cursor.getInt(4), filename == null || filename.length() <= 0 ? null : filename.split("<!!!!>"));
                        // Returning here skips the broadcast; the upload thread continues the
                        // queue when its request finishes.
                        return;
                    }
                    cursor.close();
                } else {
                    UploadDB.Update(db);
                    this.stopSelf();
                }
            } else {
                // When offline, the same UploadDB.Update(db) call as in the empty-queue case runs
                // before the service stops.
                UploadDB.Update(db);
                this.stopSelf();
            }
            db.close();
            // Reached for an empty queue, an offline device, or a non-empty cursor that yields no
            // row, so listeners learn that the run is over.
            Intent intent = new Intent();
            intent.setAction(UPLOADDATASUCCESS);
            this.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 以POST方式提交字符串参数
     *
     * @param isGizp 是否压缩请求体
     */
    private boolean getHttpcommon(Context context, String suburl, String params, boolean isGizp) {
        String urlall = "http://" + NetWorkUtil2.getInstance().getServer_host(context) + suburl;
        System.out.println(urlall);
        HttpURLConnection url_con = null;
        boolean result = true;
        InputStream in = null;
        try {
            try {
                URL url = new URL(urlall);
                url_con = (HttpURLConnection) url.openConnection();
                url_con.setRequestMethod("POST");
                // The session cookie held by NetWorkUtil2 is sent only when one is stored.
                if (NetWorkUtil2.cookie != null)
                    url_con.setRequestProperty("Cookie", NetWorkUtil2.cookie);
                url_con.setRequestProperty("Accept-Encoding", "gzip");
                url_con.setRequestProperty("Accept-Language", "UTF-8");
                // Connecting must finish within 3 seconds, while reading the reply may take up to
                // 2 minutes.
                url_con.setConnectTimeout(3000);
                url_con.setReadTimeout(120000);
                url_con.setDoOutput(true);
                url_con.setDoInput(true);
                String temp = "imsi=" + PhoneInfoUtil.getImsi(context)
                        + "&imei=" + PhoneInfoUtil.getImei(context);

                // params is appended as it is, so it must already be in key=value&key=value form
                // with its values encoded; only submittime is encoded here.
                temp += "&" + params + "&submittime=" + URLEncoder.encode(DateTimeUtil.getCurrDateTimeStr(), "UTF-8");
                // Logs the body length divided by 1024 in whole units; for example, 3000
                // characters log as 2.
                MyLog.i("awen", "压缩前:" + temp.toString().length() / 1024);
                // When isGizp is set the whole body is gzip-compressed; closing the
                // GZIPOutputStream writes the gzip trailer, which the server needs in order to
                // decompress the body.
                if (!isGizp) {
                    byte[] b = temp.getBytes();
                    url_con.getOutputStream().write(b, 0, b.length);
                    url_con.getOutputStream().flush();
                    url_con.getOutputStream().close();
                } else {
                    GZIPOutputStream gOS = new GZIPOutputStream(url_con.getOutputStream());
                    gOS.write(temp.getBytes());
                    gOS.flush();
                    gOS.close();
                }
                in = url_con.getInputStream();
                int ResponseCode = url_con.getResponseCode();
                if (ResponseCode == HttpURLConnection.HTTP_OK) {
                    String resultstr;
                    // Any Content-Encoding header is treated as gzip, and the unpacked bytes are
                    // shifted before they are read as JSON.
                    if (url_con.getContentEncoding() != null) {
                        ByteArrayOutputStream barrOut = new ByteArrayOutputStream();
                        GZIPInputStream gInputStream = new GZIPInputStream(in);
                        int len = 0;
                        byte[] by = new byte[1024];
                        while ((len = gInputStream.read(by)) != -1) {
                            barrOut.write(by, 0, len);
                        }
                        byte[] getb = barrOut.toByteArray();
                        barrOut.close();
                        // Each byte is lowered by 8 and wrapped by the byte cast; for example,
                        // 0x05 becomes 0xFD.
                        for (int i = 0; i < getb.length; i++) {
                            byte b = getb[i];
                            int temps = b - 0x08;// 每个字节减8还原
                            getb[i] = (byte) temps;
                        }
                        resultstr = new String(getb);
                        JSONObject o;
                        try {
                            o = new JSONObject(resultstr);
                            // getInt throws when success is missing or not numeric, and the catch
                            // turns that into false.
                            int success = o.getInt("success");
                            if (success == 1) {
                                result = true;
                            } else {
                                String errstr = o.getString("result");
                                MyLog.i("awen", errstr + "---" + o.getInt("success"));
                                result = false;
                            }
                        } catch (JSONException e) {
                            result = false;
                            e.printStackTrace();
                        }
                    } else {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                        // Only the first line of an uncompressed reply is parsed, so the JSON must
                        // arrive on a single line.
                        resultstr = rd.readLine();//考虑已经是字符串的问题
                        JSONObject o;
                        try {
                            o = new JSONObject(resultstr);
                            int success = o.getInt("success");
                            if (success == 1) {
                                result = true;
                            } else {
                                String errstr = o.getString("result");
                                MyLog.i("awen", errstr + "---" + o.getInt("success"));
                                result = false;
                            }
                        } catch (JSONException e) {
                            result = false;
                        }
                    }

                } else {
                    MyLog.i("awen", "ResponseCode:" + url_con.getResponseCode());
                    result = false;
                }
                in.close();
            } catch (IOException e) {
                result = false;
                MyLog.i("awen", e.getMessage());
                e.printStackTrace();
            }
        } catch (Throwable e) {
            // 其他异常按提交失败处理
            result = false;
        } finally {
            // The connection is released on every path, including after an exception.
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

            MyLog.i("awen", "~~~~");
        }
        return result;
    }

    /**
     * 上传zip文件
     * 发个大包
     *
     * @param filename zip文件绝对路径
     */
    public boolean uploadZipFile(Context context, String suburl, String filename) {
        // 获取要上传的zip文件
        if (filename == null) {
            // A null path, which update passes for a row without files, fails the upload without
            // sending any request.
            MyLog.d("awen", "文件名为空!");
            return false;
        }
        File dataZip = new File(filename);
        // Directories and missing paths are rejected before any connection is opened.
        if (!dataZip.exists() || !dataZip.isFile()) {
            MyLog.d("awen", "文件名:" + filename + "不存在");
            return false;
        }
        // Streams the zip file as the raw request body, with imsi, imei and submittime in the
        // query string. It returns true only for a 200 reply whose JSON has success 1; resultStr
        // only feeds the final log line.
        boolean isSuccess = false;
        HttpURLConnection httpURLConnection = null;
        String resultStr = "提交成功";
        try {
            URL url = new URL("http://" + NetWorkUtil2.getInstance().getServer_host(context) + suburl + "?imsi=" + PhoneInfoUtil.getImsi(context) +
                    "&imei=" + PhoneInfoUtil.getImei(context) +
                    "&submittime=" + URLEncoder.encode(DateTimeUtil.getCurrDateTimeStr(), "UTF-8"));
            httpURLConnection = (HttpURLConnection) url
                    .openConnection();
            // 头
            httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
            // The body is the file's bytes with no form wrapping around them.
            httpURLConnection.setRequestProperty("Content-Type", "application/zip");
            httpURLConnection.setRequestProperty("Content-Length", "" + dataZip.length());
            httpURLConnection.setRequestProperty("connection", "Keep-Alive");
            // 标准属性
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            // 分块传输
            httpURLConnection.setChunkedStreamingMode(0);

            OutputStream outputStream = new DataOutputStream(httpURLConnection
                    .getOutputStream());
            InputStream inputStream = new DataInputStream(
                    new FileInputStream(dataZip));
            // The file is copied 1 KB at a time, and chunked streaming with size 0 uses the
            // default chunk size, so neither side holds the whole file in memory.
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();

            InputStream in = httpURLConnection.getInputStream();
            int ResponseCode = httpURLConnection.getResponseCode();
            // A status other than 200 leaves isSuccess false without reading the body.
            if (ResponseCode == HttpURLConnection.HTTP_OK) {
                String result;
                if (httpURLConnection.getContentEncoding() != null) {
                    ByteArrayOutputStream barrOut = new ByteArrayOutputStream();
                    GZIPInputStream gInputStream = new GZIPInputStream(in);
                    int len = 0;
                    byte[] by = new byte[1024];
                    while ((len = gInputStream.read(by)) != -1) {
                        barrOut.write(by, 0, len);
                    }
                    byte[] getb = barrOut.toByteArray();
                    barrOut.close();
                    for (int i = 0; i < getb.length; i++) {
                        byte b = getb[i];
                        int temps = b - 0x08;// 每个字节减8还原
                        getb[i] = (byte) temps;
                    }
                    result = new String(getb);

                    JSONObject jobj = new JSONObject(result);
                    // optInt returns 0 when success is absent or not numeric, so such a reply
                    // counts as a failure instead of throwing.
                    if (jobj.optInt("success") == 1) {
                        isSuccess = true;
                    } else {
                        resultStr = jobj.optString("result");
                    }
                } else {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    // As in getHttpcommon, only the first line of an uncompressed reply is parsed.
                    result = rd.readLine();//考虑已经是字符串的问题

                    JSONObject jobj = new JSONObject(result);
                    if (jobj.optInt("success") == 1) {
                        isSuccess = true;
                    } else {
                        resultStr = jobj.optString("result");
                    }
                    rd.close();
                }
            }


        } catch (Exception e) {
            // Any I/O or JSON error yields false, and the exception message is logged.
            e.printStackTrace();
            resultStr = e.getMessage();
        } finally {
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        MyLog.d("awen", "提交结果:" + resultStr);
        return isSuccess;

    }

    /**
     * 上传任意个文件,带自定义标签
     *
     * @param uploaddata 上传的字符串
     * @param filenames  上传的文件名
     */
    public boolean uploadFile(Context context, String urlStr, String uploaddata, String[] filenames) {
        // Sends a multipart/form-data POST. Its text parts are imsi, imei, submittime and every
        // top-level key of the JSON in uploaddata, followed by one part named file for each path
        // that is a regular file. It returns true only for status 200 with JSON success 1; every
        // exception, including a missing success key, is logged as a network timeout.
        String resultStr = "";
        // A random UUID makes it unlikely that the boundary text appears inside a field value or a
        // file.
        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
        String PREFIX = "--", LINEND = "\r\n";
        String MULTIPART_FROM_DATA = "multipart/form-data";
        String CHARSET = "UTF-8";
        boolean isSuccess = false;
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        try {
            URL uri = new URL("http://" + NetWorkUtil2.getInstance().getServer_host(context) + urlStr);
            conn = (HttpURLConnection) uri.openConnection();
            conn.setReadTimeout(130 * 1000); // 读取超时
            conn.setDoInput(true);// 允许输入
            conn.setDoOutput(true);// 允许输出
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
                    + ";boundary=" + BOUNDARY);
            conn.setConnectTimeout(60 * 1000);

            conn.setRequestProperty("Cookie", NetWorkUtil2.cookie);

            Map<String, String> params = new HashMap<String, String>();
            params.put("imsi", PhoneInfoUtil.getImsi(this));
            params.put("imei", PhoneInfoUtil.getImei(this));
            params.put("submittime", DateTimeUtil.getCurrDateTimeStr());
            if (uploaddata != null) {
                try {
                    // Values are taken with optString, so numbers and nested objects are sent as
                    // their string forms. A key named imsi or imei here replaces the device value.
                    // Unparsable uploaddata is only printed, which leaves the three device fields.
                    JSONObject jobj = new JSONObject(uploaddata);
                    if (jobj != null) {
                        JSONArray names = jobj.names();
                        for (int i = 0; i < names.length(); i++) {
                            params.put(names.optString(i), jobj.optString(names.optString(i)));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            /**
             * 构造文本参数
             */
            StringBuilder sb = new StringBuilder();
            if (params != null) {
                // submittime is set again after the JSON merge, so it always carries the current
                // time even if uploaddata has its own submittime.
                params.put("submittime", DateTimeUtil.getCurrDateTimeStr());
                // HashMap iteration order is unspecified, so the text parts may be sent in any
                // order.
                for (Map.Entry<String, String> entry : params.entrySet()) { // 构造文本类型参数的实体数据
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

            outStream = new DataOutputStream(conn.getOutputStream());
            outStream.write(sb.toString().getBytes());// 发送表单字段数据
            // 发送文件数据

            List<File> files = new ArrayList<File>();
            if (filenames != null && filenames.length > 0) {
                for (int i = 0; i < filenames.length; i++) {
                    File file = new File(filenames[i]);
                    // Paths that are missing or are not regular files are skipped without notice,
                    // so a row may upload with fewer files than it stored.
                    if (file.isFile())
                        files.add(file);
                }
            }

            if (files != null)
                for (int i = 0; i < files.size(); i++) {
                    File file = files.get(i);
                    StringBuilder sb1 = new StringBuilder();
                    sb1.append(PREFIX);
                    sb1.append(BOUNDARY);
                    sb1.append(LINEND);
                    // Every file part uses the field name file together with the file's base name.
                    sb1.append("Content-Disposition: form-data; name=\"file\"; filename=\""
                            + file.getName() + "\"" + LINEND);
                    sb1.append("Content-Type: application/octet-stream; charset="
                            + CHARSET + LINEND);
                    sb1.append(LINEND);
                    outStream.write(sb1.toString().getBytes());
                    InputStream is = new FileInputStream(file);
                    byte[] buffer = new byte[1024];

                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    is.close();
                    outStream.write(LINEND.getBytes());
                }

            // 请求结束标志
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
            outStream.write(end_data);
            outStream.flush();
            /**
             * 获取响应码 200=成功 When responseCodeready to read, if not successful,
             * return false;
             */
            int res = conn.getResponseCode();
            if (res == 200) {
                //获取结果
                String result;
                InputStream in = conn.getInputStream();
                // Uses the same unpacking rule as getHttpcommon: gzip plus the per-byte shift of 8
                // when Content-Encoding is set, otherwise only the first line.
                if (conn.getContentEncoding() != null) {
                    ByteArrayOutputStream barrOut = new ByteArrayOutputStream();
                    GZIPInputStream gInputStream = new GZIPInputStream(in);
                    int len = 0;
                    byte[] by = new byte[1024];
                    while ((len = gInputStream.read(by)) != -1) {
                        barrOut.write(by, 0, len);
                    }
                    byte[] getb = barrOut.toByteArray();
                    barrOut.close();
                    for (int i = 0; i < getb.length; i++) {
                        byte b = getb[i];
                        int temps = b - 0x08;// 每个字节减8还原
                        getb[i] = (byte) temps;
                    }
                    result = new String(getb);
                } else {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    result = rd.readLine();//考虑已经是字符串的问题
                    rd.close();
                }

                in.close();
                JSONObject jsonObj = new JSONObject(result);
                // getInt throws if success is missing, which lands in the catch below and logs the
                // timeout message.
                int success = jsonObj.getInt("success");
                if (success == 1) {
                    isSuccess = true;
                } else {
                    isSuccess = false;
                    resultStr = "提交失败:" + jsonObj.getString("result");
                }

            } else {
                isSuccess = false;
                resultStr = "提交失败:" + res;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
            // Any exception ends here, not only a timeout.
            resultStr = "网络超时,请检查网络是否可用";
        } finally {
            // The output stream is closed and the connection released on every path.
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
        MyLog.d("awen", resultStr);
        return isSuccess;
    }
}
