package cn.cytenix.netrecord.cellservices;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.TestInfoGeneral;
import cn.cytenix.netrecord.datacollect.TestInfoMCell;
import cn.cytenix.netrecord.db.SilentAcquisitionDB;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.PhoneInfoUtil;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtlis {
    public static String mModelStr = "";
    public static String mVersionStr = "";
    public static String mIMEIStr = "";
    public static String mIMSIStr = "";
    private static SimpleDateFormat mSimpleDateFormat;

    public static int toInterval(String intervalStr) {
        int retValue = 10;
        try {
            if (intervalStr.contains("秒")) {
                intervalStr = intervalStr.replace("秒", "");
                retValue = Integer.valueOf(intervalStr);
            } else {
                intervalStr = intervalStr.replace("分钟", "");
                retValue = Integer.valueOf(intervalStr) * 60;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }

    public static String getCallState(int state) {
        String ret;
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                ret = "IDLE";
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                ret = "OFFHOOK";
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                ret = "RINGING";
                break;
            default:
                ret = "UNKNOWN";
        }
        return ret;
    }

    public static String getNetworkType(int type) {
        String ret;
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
                ret = "MOBILE";
                break;
            case ConnectivityManager.TYPE_WIFI:
                ret = "WIFI";
                break;
            default:
                ret = "OTHER";
        }
        return ret;
    }

    private static Context mContext = null;

    public static int APP_USAGE_CODE = 1001;
    public static int APP_USAGE_CODE2 = 1005;

    public static int BUSY_MODE_CODE = 1002;
    public static int IDLE_MODE_CODE = 1003;

    public static int DATA_UPLOAD_CODE = 1004;

    public static String APP_USAGE_COLLECT = "APP_USAGE_COLLECT";

    public static String APP_USAGE_STATISTIC = "APP_USAGE_STATISTIC";

    public static String NETWORK_USAGE_STATISTIC = "APP_USAGE_STATISTIC";

    private static boolean usageStatisti(Context context) {

        boolean isSuccess = false;

        SilentAcquisitionDB.openDb(mContext);

        String startTime = "";
        TestInfoMCell testInfoMCell = null;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String mModelStr = "";
        if (Build.MODEL == null) {
            mModelStr = "";
        } else {
            mModelStr = Build.MODEL;
        }

        String mVersionStr = "";
        if (Build.VERSION.RELEASE == null) {
            mVersionStr = "";
        } else {
            mVersionStr = Build.VERSION.RELEASE;
        }

        String mIMEIStr = "";
        if (telephonyManager.getDeviceId() == null) {
            mIMEIStr = "";
        } else {
            mIMEIStr = telephonyManager.getDeviceId();
        }

        String mIMSIStr = "";
        if (telephonyManager.getSubscriberId() == null) {
            mIMSIStr = "";
        } else {
            mIMSIStr = telephonyManager.getSubscriberId();
        }

        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            SilentAcquisitionDB.closeDb();
            SilentAcquisitionDB.openDb(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (SilentAcquisitionDB.deleteGeneralInfo()) {

            Cursor cursor = SilentAcquisitionDB.queryGeneralInfo();

            if (cursor != null && cursor.moveToNext()) {
                String tempStr = cursor.getString(0);
                try {
                    startTime = dateFormat3.format(dateFormat2.parse(tempStr));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String data = cursor.getString(1);
                try {
                    JSONObject jobj = new JSONObject(data);
                    if (jobj != null) {
                        JSONArray jsonArray = jobj.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject jobjdata = jsonArray.optJSONObject(0);
                            if (jobjdata != null) {
                                testInfoMCell = new Gson().fromJson(jobjdata.toString(), TestInfoMCell.class);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            JSONObject dataJSONObj = new JSONObject();
            TestInfoGeneral generalInfo = new TestInfoGeneral();
            generalInfo.setImei(mIMEIStr);
            generalInfo.setImsi(mIMSIStr);
            generalInfo.setMsisdn(GV.getNumber(mContext));
            generalInfo.setMtmodel(mModelStr);
            generalInfo.setOsversion(mVersionStr);
            generalInfo.setSoftversion(mContext.getResources().getString(R.string.version));

            if (testInfoMCell != null) {
                generalInfo.setRxlev(testInfoMCell.getRxlev());
                generalInfo.setLac(testInfoMCell.getLac());
                generalInfo.setCi(testInfoMCell.getCi());
                generalInfo.setGsmci(testInfoMCell.getGsmci());
                generalInfo.setGsmlac(testInfoMCell.getGsmlac());
                generalInfo.setNetworktype(testInfoMCell.getNetworktype());
                generalInfo.setDstype(testInfoMCell.getDstype());
                generalInfo.setBssid(testInfoMCell.getBssid());
                generalInfo.setSsid(testInfoMCell.getSsid());
                generalInfo.setRssi(testInfoMCell.getRssi());
                generalInfo.setLongitude_baidu_start(testInfoMCell.getLongitude_baidu());
                generalInfo.setLatitude_baidu_start(testInfoMCell.getLatitude_baidu());
                generalInfo.setLongitude_wgs84_start(testInfoMCell.getLongitude_wgs84());
                generalInfo.setLatitude_wgs84_start(testInfoMCell.getLatitude_wgs84());
                generalInfo.setLongitude_baidu_end(testInfoMCell.getLongitude_baidu());
                generalInfo.setLatitude_baidu_end(testInfoMCell.getLatitude_baidu());
                generalInfo.setLongitude_wgs84_end(testInfoMCell.getLongitude_wgs84());
                generalInfo.setLatitude_wgs84_end(testInfoMCell.getLatitude_wgs84());
                generalInfo.setIp_int(testInfoMCell.getLanip());
            }

            generalInfo.setStarttime(startTime);
            generalInfo.setEndtime(DateTimeUtil.getCurrDateTimeStr());
            generalInfo.setType("被动测试");

            MyLog.d("summarytag", "被动测试概要记录:" + generalInfo.getJsonObject().toString());

            try {
                dataJSONObj.put("type", "general");
                dataJSONObj.put("data", generalInfo.getJsonObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SilentAcquisitionDB.insert(dateFormat2.format(new Date()), "7", dataJSONObj.toString(), "0");
            isSuccess = true;
            MyLog.i("uploadtag", "统计成功！");
        }

        return isSuccess;
    }

    public static void clearDataFiles(Context context) {
        File[] files = context.getFilesDir().listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.getName().toString().startsWith("data_")) {
                    MyLog.i("uploadtag", file.getName().toString());
                    file.delete();
                }
            }
        }
    }

    public static void uploadDataFile(final Context context, final boolean isShow) {
        mContext = context;
        try {
            clearDataFiles(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!usageStatisti(context)) {
            MyLog.i("uploadtag", "统计不成功！");
            return;
        }

        if (isShow) {
            mProgressDialog = ProgressDialog.show(context, "", "", true);
            mProgressDialog.setContentView(R.layout.customprogressdialog);

            TextView mTextView = (TextView) mProgressDialog.findViewById(R.id.id_tv_loadingmsg);
            mTextView.setText("正在提交数据...");
        }

        if (mSimpleDateFormat == null) {
            mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                int resend_count = 3;
                while (true) {
                    String latestTime = "";
                    String data = "";
                    long current_time = new Date().getTime();

                    Cursor cursor = SilentAcquisitionDB.queryWithLimit(40000);
                    if (cursor == null) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    int pageCount = cursor.getCount();
                    if (pageCount < 10) {
                        MyLog.i("uploadtag", " >>> 上传完毕");
                        if (mProgressDialog != null && isShow) {
                            mProgressDialog.dismiss();
                            mHandler.sendEmptyMessage(10001);
                        }
                        return;
                    }

                    HttpURLConnection huc = null;
                    FileWriter fw = null;
                    BufferedWriter bw = null;
                    File dataFile = null;
                    File dataZip = null;

                    Message msg = new Message();
                    try {
                        long fileTime = new Date().getTime();
                        dataFile = new File(mContext.getFilesDir(), "data_" + fileTime + ".dat");
                        dataZip = new File(mContext.getFilesDir(), "data_" + fileTime + ".zip");
                        fw = new FileWriter(dataFile);
                        bw = new BufferedWriter(fw);

                        ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(dataZip));
                        zout.setComment("www.vendor.example");
                        zout.setMethod(ZipEntry.DEFLATED);
                        zout.setLevel(Deflater.BEST_COMPRESSION);

                        if (cursor.moveToLast()) {
                            latestTime = cursor.getString(0);
                        }
                        cursor.moveToPosition(-1);
                        MyLog.i("uploadtag", ">>>>>> start..." + latestTime);

                        int cache = 0;
                        while (cursor.moveToNext()) {
                            data = cursor.getString(2);
                            bw.write(data, 0, data.length());
                            bw.newLine();
                            if (cache == 1000) {
                                bw.flush();
                                cache = 0;
                                continue;
                            }
                            cache++;
                        }
                        bw.flush();
                        bw.close();

                        int size = 0;
                        byte[] buffer = new byte[10 * 1024];
                        FileInputStream fin = new FileInputStream(dataFile);
                        ZipEntry ze = new ZipEntry(dataFile.getName());
                        ze.setTime(dataFile.lastModified());
                        zout.putNextEntry(ze);
                        while ((size = fin.read(buffer)) > 0) {
                            zout.write(buffer, 0, size);
                            zout.flush();
                        }
                        zout.closeEntry();
                        zout.close();
                        fin.close();

                        MyLog.i("uploadtag", ">>>>>> Time: " + (new Date().getTime() - current_time)
                                + "ms 条数: " + cursor.getCount() + " 大小: " + dataZip.length() / 1024 + "K");

                        String requestUrl = "http://" + NetWorkUtil.getInstance().getServer_host(mContext)
                                + "/submit/CapturedFile.aspx?imsi=" + PhoneInfoUtil.getImsi(mContext) + "&imei="
                                + PhoneInfoUtil.getImei(mContext) + "&submittime="
                                + URLEncoder.encode(DateTimeUtil.getCurrDateTimeStr(), "UTF-8");
                        MyLog.i("uploadtag", requestUrl + "");

                        URL url = new URL(requestUrl);

                        huc = (HttpURLConnection) url.openConnection();
                        huc.setRequestProperty("Accept-Encoding", "gzip");
                        huc.setRequestProperty("Content-Type", "application/zip");
                        huc.setRequestProperty("Content-Length", "" + dataZip.length());
                        huc.setRequestProperty("connection", "Keep-Alive");
                        huc.setRequestMethod("POST");
                        huc.setDoInput(true);
                        huc.setDoOutput(true);
                        huc.setChunkedStreamingMode(0);
                        OutputStream os = new DataOutputStream(huc.getOutputStream());
                        InputStream is = new DataInputStream(new FileInputStream(dataZip));
                        int count = -1;
                        while ((count = is.read(buffer)) != -1) {
                            os.write(buffer, 0, count);
                        }
                        os.flush();
                        os.close();
                        is.close();

                        InputStream in = huc.getInputStream();
                        if (huc.getResponseCode() == 200) {

                            if (huc.getContentEncoding() != null)
                            {
                                ByteArrayOutputStream barrOut = new ByteArrayOutputStream();
                                GZIPInputStream gInputStream = new GZIPInputStream(in);
                                byte[] by = new byte[1024];
                                int len = 0;
                                while ((len = gInputStream.read(by)) != -1) {
                                    barrOut.write(by, 0, len);
                                }
                                byte[] getb = barrOut.toByteArray();
                                barrOut.close();
                                // the compressed reply has every byte shifted up by 8
                                for (int i = 0; i < getb.length; i++) {
                                    getb[i] = (byte) (getb[i] - 8);
                                }
                                msg.obj = new String(getb);
                                msg.arg1 = 0;

                            } else {
                                BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                                msg.obj = rd.readLine();
                                msg.arg1 = 0;
                                rd.close();
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (huc != null) {
                            huc.disconnect();
                        }
                        if (dataFile != null) {
                            dataFile.delete();
                        }
                        if (dataZip != null) {
                            dataZip.delete();
                        }
                        if (msg.obj != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                                int suc = jsonObject.getInt("success");
                                if (suc == 1) {
                                    SilentAcquisitionDB.deleteRecordWithTime(latestTime);
                                } else {
                                    resend_count--;
                                    if (resend_count < 0) {
                                        MyLog.i("uploadtag", " 000 >>> 重连失败，放弃提交");
                                        if (mProgressDialog != null && isShow) {
                                            mProgressDialog.dismiss();
                                            mHandler.sendEmptyMessage(10000);
                                        }
                                        return;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                resend_count--;
                                if (resend_count < 0) {
                                    MyLog.i("uploadtag", " 111 >>> 重连失败，放弃提交");
                                    if (mProgressDialog != null && isShow) {
                                        mProgressDialog.dismiss();
                                        mHandler.sendEmptyMessage(10000);
                                    }
                                    return;
                                }
                            }
                        } else {
                            resend_count--;
                            if (resend_count < 0) {
                                MyLog.i("uploadtag", " 222 >>> 重连失败，放弃提交");
                                if (mProgressDialog != null && isShow) {
                                    mProgressDialog.dismiss();
                                    mHandler.sendEmptyMessage(10000);
                                }
                                return;
                            }
                        }
                    }

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public static void uploadData(final Context context, final boolean isShow) {
        mContext = context;

        if (isShow) {
            mProgressDialog = ProgressDialog.show(context, "", "", true);
            mProgressDialog.setContentView(R.layout.customprogressdialog);

            TextView mTextView = (TextView) mProgressDialog.findViewById(R.id.id_tv_loadingmsg);
            mTextView.setText("正在提交数据...");
        }

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        mModelStr = "";
        if (Build.MODEL == null) {
            mModelStr = "";
        } else {
            mModelStr = Build.MODEL;
        }

        mVersionStr = "";
        if (Build.VERSION.RELEASE == null) {
            mVersionStr = "";
        } else {
            mVersionStr = Build.VERSION.RELEASE;
        }

        mIMEIStr = "";
        if (telephonyManager.getDeviceId() == null) {
            mIMEIStr = "";
        } else {
            mIMEIStr = telephonyManager.getDeviceId();
        }

        mIMSIStr = "";
        if (telephonyManager.getSubscriberId() == null) {
            mIMSIStr = "";
        } else {
            mIMSIStr = telephonyManager.getSubscriberId();
        }

        SilentAcquisitionDB.openDb(mContext);
        int count = SilentAcquisitionDB.queryRecordCount();
        MyLog.i("uploadtag", "queryRecordCount >>> " + count);

        new Thread(new Runnable() {

            @Override
            public void run() {
                int resend_count = 3;
                while (true) {
                    List<RecordItem> riList = new ArrayList<RecordItem>();
                    JSONArray jsonArray = new JSONArray();

                    Cursor cursor = SilentAcquisitionDB.queryWithLimit(100);
                    int count = cursor.getCount();
                    if (count < 10) {
                        MyLog.i("uploadtag", " >>> 上传完毕");
                        if (mProgressDialog != null && isShow) {
                            mProgressDialog.dismiss();
                            mHandler.sendEmptyMessage(10001);
                        }
                        return;
                    }

                    while (cursor.moveToNext()) {
                        RecordItem ri = new RecordItem();
                        ri.setTime(cursor.getString(0));
                        ri.setData(cursor.getString(2));
                        riList.add(ri);
                        try {
                            JSONObject jsonObj = new JSONObject(ri.getData());
                            jsonArray.put(jsonObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    MyLog.i("uploadtag", "jsonArray >>> length = " + jsonArray.length());

                    Message msg = new Message();
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("reqJsonstr", jsonArray.toString());
                    NetWorkUtil.getInstance().request(
                            mContext,
                            "/submit/CapturedInfo.aspx?imsi=" + PhoneInfoUtil.getImsi(mContext),
                            params, msg, 0L);

                    if (msg.obj != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            int suc = jsonObject.getInt("success");
                            if (suc == 1) {
                                MyLog.i("uploadtag", " >>> 上传ing... ");
                                int lastIndex = riList.size() - 1;
                                String lastTime = riList.get(lastIndex).getTime();
                                SilentAcquisitionDB.deleteRecordWithTime(lastTime);
                            } else {
                                resend_count--;
                                if (resend_count < 0) {
                                    MyLog.i("uploadtag", " 000 >>> 重连失败，放弃提交");
                                    if (mProgressDialog != null && isShow) {
                                        mProgressDialog.dismiss();
                                        mHandler.sendEmptyMessage(10000);
                                    }
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MyLog.i("uploadtag", msg.toString());
                    } else {
                        resend_count--;
                        if (resend_count < 0) {
                            MyLog.i("uploadtag", " 111 >>> 重连失败，放弃提交");
                            if (mProgressDialog != null && isShow) {
                                mProgressDialog.dismiss();
                                mHandler.sendEmptyMessage(10000);
                            }
                            return;
                        }
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private static ProgressDialog mProgressDialog = null;
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10000) {
                IToast.show(mContext, "上传失败!", 16.0F);
            } else if (msg.what == 10001) {
                IToast.show(mContext, "上传成功!", 16.0F);
            }
        }
    };
}
