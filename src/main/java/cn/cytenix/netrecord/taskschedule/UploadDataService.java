package cn.cytenix.netrecord.taskschedule;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import cn.cytenix.netrecord.tasksqlite.SQLiteHelper_Task;
import cn.cytenix.netrecord.tasksqlite.UploadDataDB;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.PhoneInfoUtil;
import cn.cytenix.util.Tools;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class UploadDataService extends Service {
    private SQLiteHelper_Task sqlhelper;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        sqlhelper = new SQLiteHelper_Task(this);
        SQLiteDatabase db = this.sqlhelper.getWritableDatabase();
        UploadDataDB.resetweight(db);
        db.close();
        if (Tools.isConnect(this))
            checkdata();
        else
            stopSelf();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    private void update(final long time, final String url, final String params, final boolean isGzip) {
        MyLog.d("uploader", "是否压缩:" + isGzip);
        new Thread() {
            public void run() {
                SQLiteDatabase db = null;
                boolean offline = false;
                try {
                    boolean issuccess = getHttpcommon(UploadDataService.this, url, params, isGzip);
                    db = sqlhelper.getReadableDatabase();
                    if (issuccess)
                        UploadDataDB.delete(db, time);
                    else if (Tools.isConnect(UploadDataService.this))
                        UploadDataDB.update(db, time);
                    else
                        offline = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (db != null)
                    db.close();
                if (offline) {
                    stopSelf();
                    return;
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                checkdata();
            }
        }
                .start();
    }

    private void checkdata() {
        boolean flag = true;
        SQLiteDatabase db = null;
        try {
            db = sqlhelper.getReadableDatabase();
            Cursor cursor = UploadDataDB.query(db, "");
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                long time = cursor.getLong(0);
                String url = cursor.getString(1);
                String params = cursor.getString(2);
                boolean isGzip = cursor.getInt(6) == 1 ? flag : false;
                cursor.close();
                update(time, url, params, isGzip);
            } else
                stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }

    }

    private boolean getHttpcommon(Context context, String url, String params,
                                  boolean isGizp) {
        String urlAll = "http://" + NetWorkUtil.getInstance().getServer_host(context) + url;
        System.out.println(urlAll);
        boolean result = true;
        HttpURLConnection url_con = null;
        InputStream in = null;
        try {
            java.net.URL Url = new URL(urlAll);
            url_con = (HttpURLConnection) Url.openConnection();
            url_con.setRequestMethod("POST");
            if (NetWorkUtil.cookie != null)
                url_con.setRequestProperty("Cookie", NetWorkUtil.cookie);
            url_con.setRequestProperty("Accept-Encoding", "gzip");
            url_con.setRequestProperty("Accept-Language", "UTF-8");
            url_con.setConnectTimeout(3000);
            url_con.setReadTimeout(120000);
            url_con.setDoOutput(true);
            url_con.setDoInput(true);
            String paramsStr = "imsi=" + PhoneInfoUtil.getImsi(context)
                    + "&imei=" + PhoneInfoUtil.getImei(context);
            paramsStr += "&submittime="
                    + URLEncoder.encode(DateTimeUtil.getCurrDateTimeStr(),
                    "UTF-8") + "&" + params;
            MyLog.i("uploader", "压缩前:"
                    + String.format("%.2f KB",
                    paramsStr.toString().length() / 1024.0F));
            if (!(isGizp)) {
                byte[] b = paramsStr.getBytes();
                url_con.getOutputStream().write(b, 0, b.length);
                url_con.getOutputStream().flush();
                url_con.getOutputStream().close();
            } else {
                GZIPOutputStream gOS = new GZIPOutputStream(
                        url_con.getOutputStream());
                gOS.write(paramsStr.getBytes());
                gOS.flush();
                gOS.close();
            }
            in = url_con.getInputStream();
            int code = url_con.getResponseCode();
            if (code == 200)
                if (url_con.getContentEncoding() != null) {
                    ByteArrayOutputStream barrOut = new ByteArrayOutputStream();
                    GZIPInputStream gInputStream = new GZIPInputStream(in);
                    byte[] by = new byte[1024];
                    int len = 0;
                    while (true) {
                        len = gInputStream.read(by);
                        if (len == -1) {
                            byte[] getb = barrOut.toByteArray();
                            barrOut.close();
                            // compressed responses are sent with every byte shifted up by 8
                            for (int i = 0; i < getb.length; ++i) {
                                getb[i] = (byte) (getb[i] - 8);
                            }
                            try {
                                JSONObject o = new JSONObject(new String(getb));
                                MyLog.d("uploader", "resulr:" + o.toString());
                                int success = o.getInt("success");
                                if (success == 1)
                                    result = true;
                                else {
                                    MyLog.i("uploader", o.getString("result") + "---" + o.getInt("success"));
                                    result = false;
                                }
                            } catch (Exception e) {
                                result = false;
                                e.printStackTrace();
                            }

                            break;
                        }
                        barrOut.write(by, 0, len);
                    }
                } else {

                    BufferedReader rd = new BufferedReader(new java.io.InputStreamReader(
                            in, "UTF-8"));
                    try {
                        JSONObject o = new JSONObject(rd.readLine());
                        MyLog.d("uploader", "resulr:" + o.toString());
                        int success = o.getInt("success");
                        if (success == 1)
                            result = true;
                        else {
                            result = false;
                        }
                    } catch (Exception e) {
                        result = false;
                        e.printStackTrace();
                    }

                }
            else {
                result = false;
            }
            in.close();
        } catch (Exception e1) {
            result = false;
            e1.printStackTrace();
        } finally {
            if (url_con != null)
                url_con.disconnect();
            if (in != null)
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return result;
    }
}
