/*
 * Runs a DNS timing test as a started service: it resolves each host name in a list, records the
 * lookup time and address, and queues the result for upload. onStartCommand builds the host list
 * from the intent and binds GeneralService; once connected, a worker thread takes the
 * application-wide semaphore, gathers general info and cell/Wi-Fi capture through CollectData, and
 * resolves each host in turn. It then writes one JSON record to the upload database, marks the
 * task done in the task list and stops the service. onDestroy sets isStoped, which a thread still
 * waiting for the semaphore checks before testing.
 */
package cn.cytenix.netrecord.task;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;

import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestInfoDNS;
import cn.cytenix.netrecord.tasksqlite.SQLiteHelper_Task;
import cn.cytenix.netrecord.tasksqlite.TaskListTable;
import cn.cytenix.netrecord.tasksqlite.UploadDataDB;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DnsService extends Service {
    /**
     * Hosts in lookup order, rebuilt on each start command; duplicates are kept so a host repeated
     * by the time extra is resolved and timed each time.
     */
    private List<String> mWebsite;
    /**
     * Used only when the website extra cannot be parsed as a JSON array.
     */
    private String[] mDefalutWebsite = {"www.baidu.com", "v.qq.com"};

    private CollectData collData;

    /**
     * Endpoint path stored with each queued record; the JSON payload is stored as a single
     * reqJSONStr= form field.
     */
    private String url = "/submit/DataSpeedTest.aspx";
    private SQLiteHelper_Task sqlHelper = null;
    //定义传进来的上传任务的参数
    private int uploadtactics = 1;

    /**
     * Both upload settings come from the start intent, default to 1, and are passed unchanged to
     * UploadDataDB.insert.
     */
    private int uploadovertimesetting = 1;
    private String taskid = "";

    private Handler mHandler;
    private GeneralService mService;
    /**
     * True only between a successful connection and onDestroy; guards unbindService so it is not
     * called on an unbound connection.
     */
    private boolean mBound;
    /**
     * Set only in onDestroy and read by the test thread right after it gets the semaphore.
     */
    private boolean isStoped;
    private Semaphore mSemaphore;

    public DnsService() {
        collData = new CollectData();
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast works because GeneralService is bound in the same process and hands back
            // its LocalBinder.
            GeneralService.LocalBinder binder = (GeneralService.LocalBinder) service;
            mService = binder.getService();

            mService.setNumber(GV.getNumber(getApplicationContext()));
            mBound = true;
            // The test is posted only after binding succeeds, because the worker thread calls
            // mService throughout.
            mHandler.post(mTestRunnable);
            // This is a hard five-minute cap. If the test has not finished by then, the service
            // stops itself; the test thread releases the semaphore when it ends.
            mHandler.postDelayed(mStopRunnable, 5 * 60 * 1000);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MyLog.e("mtlog", "dns >>> 连接不了服务");
            mBound = false;
        }
    };

    private Runnable mTestRunnable = new Runnable() {
        @Override
        public void run() {
            // A separate thread keeps the blocking semaphore wait and the DNS lookups off the
            // thread that owns mHandler.
            new Thread() {
                @Override
                public void run() {
                    boolean held = false;
                    try {
                        // Every test service shares this application-wide semaphore, so only one
                        // test runs at a time. This thread blocks here until the previous holder
                        // releases it when its test thread ends.
                        mSemaphore.acquire();
                        held = true;
                        if (isStoped) {
                            // This release is needed because the return skips the finally below,
                            // which belongs to the second try block.
                            mSemaphore.release();
                            return;
                        }

                        MyLog.i("mtlog", "DnsService >>> 开始...");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray dnsJSONArray = new JSONArray();
                        JSONObject generalJSONObj = null;
                        try {
                            generalJSONObj = mService.getGeneralInfo();
                            collData.startCollect(mService);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        InetAddress inetAddress;

                        for (int i = 0; i < mWebsite.size(); i++) {

                            // Sets both the positive and negative lookup cache lifetimes to zero,
                            // so each repetition of a host asks for a fresh resolution.
                            System.setProperty("networkaddress.cache.ttl", "0");
                            System.setProperty("networkaddress.cache.negative.ttl", "0");
                            Security.setProperty("networkaddress.cache.ttl", "0");
                            Security.setProperty("networkaddress.cache.negative.ttl", "0");
                            try {

                                TestInfoDNS dnsInfo = mService.getDNSInfo();

                                // These defaults survive a failed lookup, so an unresolved host is
                                // still recorded, with delay -1 and ip N/A.
                                long delay = -1;
                                String ipAddress = "N/A";
                                try {
                                    long startTime = System.currentTimeMillis();
                                    inetAddress = InetAddress.getByName(mWebsite.get(i));
                                    // Wall-clock time of getByName alone, for example a start of
                                    // 1000 ms and an end of 1045 ms give a delay of 45.
                                    delay = System.currentTimeMillis() - startTime;
                                    ipAddress = inetAddress.getHostAddress();
                                    try {
                                        // The pause between lookups runs after the delay is
                                        // measured, so it never counts toward it; a failed lookup
                                        // skips it.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                } catch (UnknownHostException e) {
                                    e.printStackTrace();
                                } finally {
                                    // The finally adds one entry for each host, resolved or not,
                                    // unless getDNSInfo itself threw, which skips the host
                                    // entirely.
                                    dnsInfo.setUrl(mWebsite.get(i));
                                    dnsInfo.setIp(ipAddress);
                                    dnsInfo.setDelay((int) delay);
                                    dnsInfo.setEndtime(DateTimeUtil.getCurrDateTimeStr());
                                    dnsJSONArray.put(dnsInfo.getJsonObject());
                                }
                            } catch (Exception excep) {
                                excep.printStackTrace();
                            }

                        }

                        // Collection is stopped before the capture arrays are read into the
                        // result.
                        collData.stopCollect();
                        try {

                            JSONObject resultObj = new JSONObject();


                            // If getGeneralInfo threw earlier, generalJSONObj is null here, so the
                            // catch below skips storing the record and the service still stops.
                            generalJSONObj.put("type", "DNS测试");
                            generalJSONObj.put("address", mService.getAddr());
                            generalJSONObj.put("longitude_baidu_end", mService.getBaiduLng());
                            generalJSONObj.put("latitude_baidu_end", mService.getBaiduLat());
                            generalJSONObj.put("longitude_wgs84_end", mService.getWgs84Lng());
                            generalJSONObj.put("latitude_wgs84_end", mService.getWgs84Lat());
                            generalJSONObj.put("baidu_address_end", mService.getAddr());
                            generalJSONObj.put("endtime", DateTimeUtil.getCurrDateTimeStr());


                            resultObj.put("general", generalJSONObj);
                            resultObj.put("dns", dnsJSONArray);


                            resultObj.put("cap_main", collData.getmCurrentCellArray());
                            resultObj.put("cap_nrel", collData.getmNrelCellArray());
                            resultObj.put("cap_wifi", collData.getmWifiArray());

                            // The record is inserted and the database closed before the task is
                            // marked done in TaskListTable.
                            SQLiteDatabase db = sqlHelper.getWritableDatabase();
                            UploadDataDB.insert(db, DnsService.this, taskid, System.currentTimeMillis(), url, "reqJSONStr=" + resultObj.toString(), uploadtactics, uploadovertimesetting, true); //将此任务的信息存入待上传数据库
                            db.close();
                            TaskListTable.openDb(getApplicationContext());
                            TaskListTable.updateTask(taskid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 服务自行停止
                        stopService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // held stays false if acquire was interrupted, so a permit that was never
                        // taken is not released.
                        if (held) {
                            mSemaphore.release();
                        }
                    }
                }

            }.start();

        }

    };

    private Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            // Reached only when the test has not ended in time; onDestroy then sets isStoped,
            // which stops only a thread still waiting for the semaphore.
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        MyLog.i("mtlog", ">>> DnsService服务启动...");
        mHandler = new Handler();
        // The same semaphore instance is shared through the application class, not created per
        // service.
        mSemaphore = MtnosBaseApplication.mutex;
        sqlHelper = new SQLiteHelper_Task(this);

    }

    //这里是真正的业务，在这里执行开始和传递的参数
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY restarts deliver a null intent. No test is started for them; the service
        // ends.
        if (null == intent) {
            stopSelf();
        } else {
            // For example, time 2 and website ["a","b"] give a, b, a, b, four lookups; a time of 0
            // leaves the list empty, yet a record with an empty dns array is still stored.
            mWebsite = new ArrayList<>();
            JSONArray array;
            try {
                int time = intent.getIntExtra("time", 1);
                taskid = intent.getStringExtra("taskid");

                uploadtactics = intent.getIntExtra("uploadtactics", 1);
                uploadovertimesetting = intent.getIntExtra("uploadovertimesetting", 1);

                // A parse failure here falls through to the default hosts, with the time extra
                // ignored.
                array = new JSONArray(intent.getStringExtra("website"));
                for (int j = 0; j < time; j++) {
                    for (int i = 0; i < array.length(); i++) {
                        mWebsite.add(array.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                for (int i = 0; i < mDefalutWebsite.length; i++) {
                    mWebsite.add(mDefalutWebsite[i]);
                }
            }
            Intent generalService = new Intent(getApplicationContext(), GeneralService.class);
            // Nothing runs until onServiceConnected; a failed or slow bind delays both the test
            // and the five-minute stop.
            bindService(generalService, mConnection, Context.BIND_AUTO_CREATE);
        }

        return START_STICKY;
    }

    private void stopService() {
        // Removing the pending stop first keeps the delayed stopSelf from firing after this run
        // has ended.
        mHandler.removeCallbacks(mStopRunnable);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // The service is only started, never bound, so it offers no binder.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before cleanup so that a worker thread still waiting for the semaphore returns
        // without testing.
        isStoped = true;

        try {
            if (mBound) {
                unbindService(mConnection);
                mService = null;
                mBound = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (sqlHelper != null) {
                sqlHelper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (collData != null) {
                // Stops collection again for the case where the service ends before the test
                // thread did, then drops the reference.
                collData.stopCollect();
                collData = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyLog.i("mtlog", "DnsService >>> 结束...");
    }
}
