package cn.cytenix.netrecord.task;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.webkit.WebView;

import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestInfoWeb;
import cn.cytenix.netrecord.tasksqlite.SQLiteHelper_Task;
import cn.cytenix.netrecord.tasksqlite.TaskListTable;
import cn.cytenix.netrecord.tasksqlite.UploadDataDB;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.test.OnWebListener;
import cn.cytenix.util.test.WebTest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浏览器呈现任务：依次用 WebView 打开任务的网站，记录加载时长和流量，结果存入待上传库后自行停止
 */
public class BrowserService extends Service {
    private List<String> mWebsite;
    private String[] mDefalutWebsite = {"www.baidu.com", "v.qq.com"};
    private int mTestIndex = 0;

    private CollectData collData = new CollectData();
    private JSONArray mWebJSONArray = new JSONArray();
    private JSONObject mGeneralJSONObj;
    private WebView mWebView;

    private String url = "/submit/DataSpeedTest.aspx";
    private SQLiteHelper_Task sqlHelper = null;
    private int uploadtactics = 1;
    private int uploadovertimesetting = 1;
    private String taskid = "";

    private Handler mHandler;
    private GeneralService mService;
    private boolean mBound;
    private boolean isStoped;
    private boolean mHasPermit;
    private Semaphore mSemaphore;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            GeneralService.LocalBinder binder = (GeneralService.LocalBinder) service;
            mService = binder.getService();
            mService.setNumber(GV.getNumber(getApplicationContext()));
            mBound = true;
            mHandler.post(mTestRunnable);
            // 5分钟内没有测完则停止
            mHandler.postDelayed(mStopRunnable, 5 * 60 * 1000);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MyLog.e("mtlog", "browser >>> 连接不了服务");
            mBound = false;
        }
    };

    private Runnable mTestRunnable = new Runnable() {
        @Override
        public void run() {
            new Thread() {
                @Override
                public void run() {
                    // 与其他任务测试共用一个信号量，同一时间只测一项
                    try {
                        mSemaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    synchronized (BrowserService.this) {
                        if (isStoped) {
                            mSemaphore.release();
                            return;
                        }
                        mHasPermit = true;
                    }
                    MyLog.i("mtlog", "BrowserService >>> 开始...");
                    try {
                        mGeneralJSONObj = mService.getGeneralInfo();
                        collData.startCollect(mService);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // WebView 只能在主线程使用
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            webTest();
                        }
                    });
                }
            }.start();
        }
    };

    /**
     * 测下一个网站，全部测完后提交结果
     */
    private void webTest() {
        if (isStoped) {
            return;
        }
        if (mTestIndex >= mWebsite.size()) {
            submitData();
            stopService();
            return;
        }
        final String testUrl = mWebsite.get(mTestIndex++);
        final TestInfoWeb webInfo = mService.getWebInfo();
        webInfo.setUrl(testUrl);
        WebTest webTest = new WebTest(this, mWebView, testUrl);
        webTest.setOnWebListener(new OnWebListener() {
            @Override
            public void OnFinish(String url, long avgSpeed, long totalFlow, long loadingTime) {
                webInfo.setDuration((int) loadingTime);
                webInfo.setDl_size((int) totalFlow);
                webInfo.setEndtime(DateTimeUtil.getCurrDateTimeStr());
                try {
                    mWebJSONArray.put(webInfo.getJsonObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webTest();
            }
        });
        webTest.startTest();
    }

    private void submitData() {
        collData.stopCollect();
        try {
            JSONObject resultObj = new JSONObject();
            mGeneralJSONObj.put("type", "浏览器呈现");
            mGeneralJSONObj.put("address", mService.getAddr());
            mGeneralJSONObj.put("longitude_baidu_end", mService.getBaiduLng());
            mGeneralJSONObj.put("latitude_baidu_end", mService.getBaiduLat());
            mGeneralJSONObj.put("longitude_wgs84_end", mService.getWgs84Lng());
            mGeneralJSONObj.put("latitude_wgs84_end", mService.getWgs84Lat());
            mGeneralJSONObj.put("baidu_address_end", mService.getAddr());
            mGeneralJSONObj.put("endtime", DateTimeUtil.getCurrDateTimeStr());

            resultObj.put("general", mGeneralJSONObj);
            resultObj.put("browser", mWebJSONArray);
            resultObj.put("cap_main", collData.getmCurrentCellArray());
            resultObj.put("cap_nrel", collData.getmNrelCellArray());
            resultObj.put("cap_wifi", collData.getmWifiArray());

            SQLiteDatabase db = sqlHelper.getWritableDatabase();
            UploadDataDB.insert(db, this, taskid, System.currentTimeMillis(), url, "reqJSONStr=" + resultObj.toString(),
                    uploadtactics, uploadovertimesetting, true);
            db.close();
            TaskListTable.openDb(getApplicationContext());
            TaskListTable.updateTask(taskid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        MyLog.i("mtlog", ">>> BrowserService服务启动...");
        mHandler = new Handler();
        mSemaphore = MtnosBaseApplication.mutex;
        sqlHelper = new SQLiteHelper_Task(this);
        mWebView = new WebView(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null == intent) {
            stopSelf();
        } else {
            mWebsite = new ArrayList<>();
            try {
                int time = intent.getIntExtra("time", 1);
                taskid = intent.getStringExtra("taskid");
                uploadtactics = intent.getIntExtra("uploadtactics", 1);
                uploadovertimesetting = intent.getIntExtra("uploadovertimesetting", 1);
                JSONArray array = new JSONArray(intent.getStringExtra("website"));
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
            bindService(generalService, mConnection, Context.BIND_AUTO_CREATE);
        }
        return START_STICKY;
    }

    private void stopService() {
        mHandler.removeCallbacks(mStopRunnable);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            isStoped = true;
            // 只归还本服务拿到的许可
            if (mHasPermit) {
                mSemaphore.release();
                mHasPermit = false;
            }
        }
        try {
            if (mBound) {
                unbindService(mConnection);
                mService = null;
                mBound = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        collData.stopCollect();
        mWebView.stopLoading();
        mWebView.destroy();
        sqlHelper.close();
        MyLog.i("mtlog", "BrowserService >>> 结束...");
    }
}
