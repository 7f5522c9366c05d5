package cn.cytenix.netrecord.taskschedule;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Message;
import android.telephony.TelephonyManager;

import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.TestInfoGeneral;
import cn.cytenix.netrecord.datacollect.TestInfoMCell;
import cn.cytenix.netrecord.tasksqlite.AppUsageTable;
import cn.cytenix.netrecord.tasksqlite.DataCollectionTable;
import cn.cytenix.netrecord.tasksqlite.NetworkUsageTable;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.PhoneInfoUtil;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtlis {

    public static int APP_USAGE_CODE = 1001;
    public static int APP_USAGE_CODE2 = 1005;
    public static int BUSY_MODE_CODE = 1002;
    public static int IDLE_MODE_CODE = 1003;
    public static int DATA_UPLOAD_CODE = 1004;

    public static String APP_USAGE_COLLECT = "APP_USAGE_COLLECT";
    public static String APP_USAGE_STATISTIC = "APP_USAGE_STATISTIC";
    public static String NETWORK_USAGE_STATISTIC = "APP_USAGE_STATISTIC";

    private static Context mContext = null;
    private static SimpleDateFormat mSimpleDateFormat;

    /**
     * 将字符串间隔转换为秒
     */
    public static int toInterval(String intervalStr) {
        int retValue;
        try {
            if (intervalStr.contains("秒")) {
                retValue = Integer.valueOf(intervalStr.replace("秒", ""));
            } else {
                retValue = Integer.valueOf(intervalStr.replace("分钟", "")) * 60;
            }
        } catch (Exception e) {
            e.printStackTrace();
            retValue = 10;
        }
        return retValue;
    }

    /**
     * 通话状态列表
     */
    public static String getCallState(int i) {
        String s;
        switch (i) {
            case 0:
                s = "IDLE";
                break;
            case 1:
                s = "RINGING";
                break;
            case 2:
                s = "OFFHOOK";
                break;
            default:
                s = "UNKNOWN";

        }
        return s;
    }

    /**
     * 网络状态
     */
    public static String getNetworkType(int i) {
        String s;
        switch (i) {
            case 0:
                s = "MOBILE";
                break;
            case 1:
                s = "WIFI";
                break;
            default:
                s = "OTHER";

        }
        return s;
    }

    private static boolean usageStatisti(Context context) {
        mContext = context;
        //打开数据库
        DataCollectionTable.openDb(mContext);
        AppUsageTable.openDb(context);
        NetworkUsageTable.openDb(context);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);


        //app使用次数记录
        String mModelStr;
        if (Build.MODEL == null) {
            mModelStr = "";
        } else {
            mModelStr = Build.MODEL;
        }
        String mVersionStr;
        if (Build.VERSION.RELEASE == null) {
            mVersionStr = "";
        } else {
            mVersionStr = Build.VERSION.RELEASE;
        }
        String mIMEIStr;
        if (telephonyManager.getDeviceId() == null) {
            mIMEIStr = "";
        } else {
            mIMEIStr = telephonyManager.getDeviceId();
        }
        String mIMSIStr;
        if (telephonyManager.getSubscriberId() == null) {
            mIMSIStr = "";
        } else {

            mIMSIStr = telephonyManager.getSubscriberId();
        }
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String dateStr = dateFormat1.format(new Date());
        // 统计日期不是今天的记录

        ArrayList<String> appDateArray = new ArrayList<String>();
        Cursor appCursor = AppUsageTable.queryDate();
        try {
            while (appCursor.moveToNext()) {

                appDateArray.add(appCursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        for (String item : appDateArray) {
            if (!item.equals(dateStr)) {

                Cursor c = AppUsageTable.queryGroupbyDate(item);
                MyLog.i("ServiceUtlis",">>>>>> 共有 "+c.getCount()+" 条应用统计");
                try {
                    while (c.moveToNext()) {

                        String recordTimeType = dateFormat2.format(new Date());

                        JSONObject dataJSONObj = new JSONObject();
                        String taskID = c.getString(3);
                        try {
                            JSONArray jsonArray = new JSONArray();
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("time", item+" 00:00:00");
                            jsonObj.put("mtmodel", mModelStr);
                            jsonObj.put("osversion", mVersionStr);
                            jsonObj.put("imei", mIMEIStr);
                            jsonObj.put("imsi", mIMSIStr);
                            jsonObj.put("appname", c.getString(0));
                            jsonObj.put("count", c.getInt(1));
                            jsonObj.put("duration", c.getLong(2)/1000);
                            jsonArray.put(jsonObj);

                            dataJSONObj.put("type", "appuse");
                            dataJSONObj.put("data", jsonArray);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        DataCollectionTable.insert(taskID, recordTimeType, "5", dataJSONObj.toString(), "0");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                AppUsageTable.deleteRecordWithTime(item);
            }
        }

        //network usage record
        ArrayList<String> networkDateArray = new ArrayList<String>();
        Cursor networkCursor = NetworkUsageTable.queryDate();
        try {
            while (networkCursor.moveToNext()) {

                networkDateArray.add(networkCursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        for (String item : networkDateArray) {
            if (!item.equals(dateStr)) {

                Cursor c = NetworkUsageTable.queryGroupbyDate(item);

                try {
                    MyLog.i("ServiceUtlis", ">>>>>> 共有 " + c.getCount() + " 条网络使用统计");
                    while (c.moveToNext()) {
                        String recordTimeType = dateFormat2.format(new Date());
                        JSONObject dataJSONObj = new JSONObject();
                        String taskID = c.getString(2);

                        try {
                            JSONArray jsonArray = new JSONArray();
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("time", item + " 00:00:00");
                            jsonObj.put("mtmodel", mModelStr);
                            jsonObj.put("osversion", mVersionStr);
                            jsonObj.put("imei", mIMEIStr);
                            jsonObj.put("imsi", mIMSIStr);
                            jsonObj.put("networktype", c.getString(0));
                            jsonObj.put("duration", c.getLong(1) / 1000);
                            jsonArray.put(jsonObj);

                            dataJSONObj.put("type", "netuse");
                            dataJSONObj.put("data", jsonArray);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        DataCollectionTable.insert(taskID, recordTimeType, "6", dataJSONObj.toString(), "0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                NetworkUsageTable.deleteRecordWithTime(item);
            }
        }
        MyLog.i("ServiceUtlis", "统计成功！");
        return true;
    }

    public static void clearDataFiles(Context context) {
        File files[] = context.getFilesDir().listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; ++i) {
                File f = files[i];
                if (f.getName().toString().startsWith("data_")) {
                    MyLog.i("ServiceUtlis",f.getName().toString() );
                    f.delete();
                }
            }
        }
    }

    public static synchronized void uploadDataFile(Context context, boolean bManual) {
        MyLog.i("ServiceUtlis", "uploadDataFile >>> -----------------");

        mContext = context;

        DataCollectionTable.openDb(mContext);

        try {
            clearDataFiles(mContext);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!usageStatisti(context)) {
            MyLog.i("ServiceUtlis", "统计不成功！");
            return;
        }


        if (mSimpleDateFormat == null) {
            mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat sdf_1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                SimpleDateFormat sdf_2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                ArrayList<String> taskIDArray = new ArrayList<String>();
                Cursor taskIDCursor = DataCollectionTable.queryTaskID();
                while (taskIDCursor.moveToNext()) {
                    taskIDArray.add(taskIDCursor.getString(0));
                }
                for (int i = 0; i < taskIDArray.size(); ++i) {
                    String taskID = taskIDArray.get(i);
                    int reconnectCount = 3;
                    while (true) {

                        long beginTime = new Date().getTime();
                        String starttime = "";
                        String id = "";
                        Cursor cursor = DataCollectionTable.queryWithTaskID(taskID);
                        if (cursor.getCount() == 0) {
                            MyLog.i("ServiceUtlis", " >>> 上传完毕 " + taskID);
                            break;
                        }

                        URL url = null;
                        File file = null;
                        File compressFile = null;
                        HttpURLConnection conn = null;
                        Message msg = new Message();
                        try {
                            long time = new Date().getTime();
                            file = new File(mContext.getFilesDir(), "data_" + time + ".dat");
                            compressFile = new File(mContext.getFilesDir(), "data_" + time + ".zip");
                            FileWriter fstream = new FileWriter(file);
                            BufferedWriter out = new BufferedWriter(fstream);
                            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(compressFile));
                            zip.setComment("www.vendor.example");
                            zip.setMethod(ZipOutputStream.DEFLATED);
                            zip.setLevel(Deflater.BEST_COMPRESSION);
                            if (cursor.moveToLast()) {
                                starttime = cursor.getString(0);
                                id = cursor.getString(1);
                            }
                            cursor.moveToPosition(-1);

                            MyLog.i("ServiceUtlis", ">>>>>> start..."+starttime);
                            int j = 0;
                            while (cursor.moveToNext()) {
                                String s = cursor.getString(2);
                                out.write(s, 0, s.length());
                                out.newLine();
                                if (j++ == 1000) {
                                    out.flush();
                                    j = 0;
                                }
                            }
                            TelephonyManager telephonyManager = (TelephonyManager) context
                                    .getSystemService(Context.TELEPHONY_SERVICE);

                            String mModelStr;
                            if (Build.MODEL == null) {
                                mModelStr = "";
                            } else {
                                mModelStr = Build.MODEL;
                            }
                            String mVersionStr;
                            if (Build.VERSION.RELEASE == null) {
                                mVersionStr = "";
                            } else {
                                mVersionStr = Build.VERSION.RELEASE;
                            }
                            String mIMEIStr;
                            if (telephonyManager.getDeviceId() == null) {
                                mIMEIStr = "";
                            } else {
                                mIMEIStr = telephonyManager.getDeviceId();
                            }
                            String mIMSIStr;
                            if (telephonyManager.getSubscriberId() == null) {
                                mIMSIStr = "";
                            } else {

                                mIMSIStr = telephonyManager.getSubscriberId();
                            }

                            String starttime_old="";
                            TestInfoMCell testInfoMCell = null;
                            Cursor c = DataCollectionTable.queryGeneralInfo(taskID);
                            if (c != null && c.moveToNext()) {
                            	String firstTime = c.getString(0);
                                try {
                                    starttime_old = sdf_2.format(sdf_1.parse(firstTime));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            	String s = c.getString(1);
                            	JSONObject jobj;
								try {
									jobj = new JSONObject(s);
									if (jobj != null) {
	                            		JSONArray jsonArray = jobj.optJSONArray("data");
	                            		if (jsonArray != null) {
	                            			if (jsonArray.length() > 0) {
	                            				JSONObject jobjdata = jsonArray.optJSONObject(0);
	                            				if (jobjdata != null) {
	                            					testInfoMCell = new Gson().fromJson(jobjdata.toString(), TestInfoMCell.class);
	                            				}
	                            			}
	                            		}
	                            	}
								} catch (Exception e) {
									e.printStackTrace();
								}
                            }

                            JSONObject dataJSONObj = new JSONObject();
                            TestInfoGeneral testInfoGeneral = new TestInfoGeneral();
                            testInfoGeneral.setImei(mIMEIStr);
                            testInfoGeneral.setImsi(mIMSIStr);
                            testInfoGeneral.setMsisdn(GV.getNumber(mContext));
                            testInfoGeneral.setMtmodel(mModelStr);
                            testInfoGeneral.setOsversion(mVersionStr);
                            testInfoGeneral.setSoftversion(mContext.getResources().getString(R.string.version));
                            if (testInfoMCell != null) {
                                testInfoGeneral.setRxlev(testInfoMCell.getRxlev ());// 信号强度
                                testInfoGeneral.setLac(testInfoMCell.getLac ());
                                testInfoGeneral.setCi(testInfoMCell.getCi ());
                                testInfoGeneral.setGsmci(testInfoMCell.getGsmci ());// cellID
                                testInfoGeneral.setGsmlac(testInfoMCell.getGsmlac ());
                                testInfoGeneral.setNetworktype (testInfoMCell.getNetworktype ());// 网络类型
                                testInfoGeneral.setDstype (testInfoMCell.getDstype ());
                                testInfoGeneral.setBssid (testInfoMCell.getBssid ());// wifi的MAC
                                testInfoGeneral.setSsid (testInfoMCell.getSsid ());// wifi名称
                                testInfoGeneral.setRssi (testInfoMCell.getRssi ());// wifi信号强度
                                testInfoGeneral.setLongitude_baidu_start (testInfoMCell.getLongitude_baidu ());// 百度开始经度（起始点）
                                testInfoGeneral.setLatitude_baidu_start (testInfoMCell.getLatitude_baidu ());// 百度开始纬度（起始点）
                                testInfoGeneral.setLongitude_wgs84_start (testInfoMCell.getLongitude_wgs84 ());// wgs84开始经度（起始点）
                                testInfoGeneral.setLatitude_wgs84_start (testInfoMCell.getLatitude_wgs84 ());// wgs84开始纬度（起始点）
                                testInfoGeneral.setLongitude_baidu_end (testInfoMCell.getLongitude_baidu ());//百度结束经度（结束点）
                                testInfoGeneral.setLatitude_baidu_end (testInfoMCell.getLatitude_baidu ());//百度结束纬度（结束点）
                                testInfoGeneral.setLongitude_wgs84_end (testInfoMCell.getLongitude_wgs84 ());// wgs84结束经度（结束点）
                                testInfoGeneral.setLatitude_wgs84_end (testInfoMCell.getLatitude_wgs84 ());// wgs84结束纬度（结束点）
                                testInfoGeneral.setIp_int (testInfoMCell.getLanip ());
                            }
                            testInfoGeneral.setStarttime(starttime_old);
                            testInfoGeneral.setEndtime(DateTimeUtil.getCurrDateTimeStr());
                            testInfoGeneral.setType("被动测试");

                            if (id != null) {
                                if (id.equals("5")) {
                                    testInfoGeneral.setType("应用使用监测");
                                } else if (id.equals("6")) {
                                    testInfoGeneral.setType("网络使用监测");
                                }
                            }
                            try {
                                dataJSONObj.put("type", "general");
                                dataJSONObj.put("data", testInfoGeneral.getJsonObject());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            MyLog.i("ServiceUtlis", dataJSONObj.toString());
                            out.write(dataJSONObj.toString());
                            out.flush();
                            out.close();

                            byte[] buffer = new byte[10240];
                            FileInputStream in = new FileInputStream(file);
                            ZipEntry entry = new ZipEntry(file.getName());
                            entry.setTime(file.lastModified());
                            zip.putNextEntry(entry);
                            while (true) {
                                int len = in.read(buffer);
                                if (len > 0) {
                                    zip.write(buffer, 0, len);
                                    zip.flush();
                                } else {
                                    break;
                                }
                            }
                            zip.closeEntry();
                            zip.close();
                            in.close();

                            MyLog.i("ServiceUtlis", ">>>>>> Time: "+(new Date().getTime() - beginTime)+"ms 条数: "+c.getCount() + " 大小: "+(compressFile.length()/1024) + "K");
                            url = new URL("http://" + NetWorkUtil.getInstance().getServer_host(mContext)
                                    + "/submit/CapturedFile.aspx" + "?imsi=" + PhoneInfoUtil.getImsi(mContext)
                                    + "&imei=" + PhoneInfoUtil.getImei(mContext) + "&submittime="
                                    + URLEncoder.encode(DateTimeUtil.getCurrDateTimeStr(), "UTF-8")
                                    + "&taskid=" + taskID);

                            MyLog.i("ServiceUtlis", url.toString());

                            conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestProperty("Accept-Encoding", "gzip");
                            conn.setRequestProperty("Content-Type", "application/zip");
                            conn.setRequestProperty("Content-Length", "" + compressFile.length());
                            conn.setRequestProperty("connection", "Keep-Alive");
                            conn.setConnectTimeout(1000 * 60);
                            conn.setReadTimeout(1000 * 60);
                            conn.setRequestMethod("POST");
                            conn.setDoInput(true);
                            conn.setDoOutput(true);
                            conn.setChunkedStreamingMode(0);
                            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                            FileInputStream fis = new FileInputStream(compressFile);
                            int bytes = 0;
                            byte[] buffer_1 = new byte[1024];
                            while ((bytes = fis.read(buffer_1)) != -1) {
                                dos.write(buffer_1, 0, bytes);
                            }

                            dos.flush();
                            dos.close();
                            fis.close();

                            InputStream is = conn.getInputStream();
                            if (conn.getResponseCode() == 200) {
                                if (conn.getContentEncoding() != null) {
                                    ByteArrayOutputStream bais = new ByteArrayOutputStream();
                                    GZIPInputStream gzipStream = new GZIPInputStream(is);
                                    byte[] get = new byte[1024];
                                    int rn = 0;
                                    while ((rn = gzipStream.read(get)) != -1) {
                                        bais.write(get, 0, rn);
                                    }
                                    byte[] getb = null;
                                    getb = bais.toByteArray();
                                    bais.close();
                                    for (int z = 0; z < getb.length; z++) {
                                        getb[z] -= 8;
                                    }
                                    msg.obj = new String(getb);
                                    msg.arg1 = 0;
                                } else {
                                    BufferedReader buffer_2 = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                                    msg.obj = buffer_2.readLine();
                                    msg.arg1 = 0;
                                    buffer_2.close();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (conn != null) {
                                conn.disconnect();
                            }
                        	if (file != null) {
	                            file.delete();
                            }
                        	if (compressFile != null) {
                            	compressFile.delete();
                            }
                            if (msg.obj != null) {
                                try {
                                    JSONObject jsonObj1 = new JSONObject(msg.obj.toString());
                                    int succsess = jsonObj1.getInt("success");
                                    if (succsess == 1) {
                                        DataCollectionTable.deleteRecordWithTaskID(taskID);
                                    } else {
                                        if (reconnectCount-- == 0) {
                                            MyLog.i("ServiceUtlis", " 000 >>> 重连失败，放弃提交");
                                            break;
                                        }
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    if (reconnectCount-- == 0) {
                                        MyLog.i("ServiceUtlis", " 111 >>> 重连失败，放弃提交");
                                        break;
                                    }
                                }
                            } else {
                                if (reconnectCount-- == 0) {
                                    MyLog.i("ServiceUtlis", " 222 >>> 重连失败，放弃提交");
                                    break;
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
                MyLog.i("ServiceUtlis", "uploadDataFile >>> ++++++++++++++++");
            }
        }).start();

    }

}
