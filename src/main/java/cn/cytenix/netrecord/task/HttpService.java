/*
 * Measures HTTP download throughput for a list of websites, one site at a time for a fixed number
 * of seconds each, and stores the combined result as a pending upload record. onStartCommand reads
 * the task parameters from the intent and binds GeneralService. Once the bind succeeds, a
 * background thread takes a permit from MtnosBaseApplication.mutex, gathers general info and
 * starts collData, and then the main-thread handler steps through the sites. Each step stops the
 * previous TaskThread, which appends that site's speed to mHttpJSONArray, and starts a new one
 * that keeps a thread pool re-downloading the page. After the last site the result JSON is
 * inserted into the database, the task is marked and the service stops; onDestroy unbinds, stops
 * collection and returns the permit.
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
import android.os.SystemClock;

import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestInfoHttp;
import cn.cytenix.netrecord.tasksqlite.SQLiteHelper_Task;
import cn.cytenix.netrecord.tasksqlite.TaskListTable;
import cn.cytenix.netrecord.tasksqlite.UploadDataDB;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpService extends Service {
    private String[] mDefalutWebsite = new String[]{"www.baidu.com", "v.qq.com"};
    /**
     * Number of pool threads per site. It is also the cap for both the worker queue and the
     * executor's pending queue in TaskThread.run.
     */
    private int mPoolSize = 4;
    /**
     * TaskThread.start recreates these two fields and stopThread sets them to null. TaskThread.run
     * treats null as its signal to leave the loop.
     */
    private BlockingQueue<Worker> mWorkerQueue;
    private ThreadPoolExecutor mPoolExecutor;

    /**
     * Seconds each site is tested. It is both the handler delay between steps and the divisor in
     * the speed formula. The duration extra overwrites it, with a default of 15.
     */
    private int mTestTime = 5;
    /**
     * Index into mWebsite of the next site to start. mHttpRunnable advances it once per step.
     */
    private int mTestIndex = 0;
    private GeneralService mService;
    private JSONArray mHttpJSONArray;
    private JSONObject mGeneralJSONObj;
    private boolean mBound;
    private TaskThread mTaskThread = null;
    private List<String> mWebsite;
    private Handler mHandler;
    /**
     * Taken from MtnosBaseApplication.mutex, so every test that acquires it waits on the same
     * permits. mHoldsPermit records whether this instance has one to give back.
     */
    private Semaphore mSemaphore;

    /**
     * Set in onDestroy. The permit thread, mHttpRunnable and the TaskThread loop check it to stop
     * further work.
     */
    private boolean isStoped;
    /**
     * Read and written under the service monitor, together with the isStoped check. A permit taken
     * during destruction is therefore released exactly once, either by the acquiring thread or by
     * releasePermit.
     */
    private boolean mHoldsPermit;

    /**
     * Path stored with each upload record. The stored body is reqJSONStr= followed by the result
     * JSON.
     */
    private String url = "/submit/DataSpeedTest.aspx";
    private SQLiteHelper_Task sqlHelper = null;
    /**
     * This and uploadovertimesetting are passed unchanged to UploadDataDB.insert.
     */
    private int uploadtactics = 1;
    private int uploadovertimesetting = 1;
    private String taskid = "";
    private CollectData collData = new CollectData();

    @Override
    public void onCreate() {
        super.onCreate();
        MyLog.i("c0ming", ">>> HttpService服务启动...");
        // Created on the main thread, so every posted runnable (mTestRunnable, mHttpRunnable, the
        // final step and mStopRunnable) runs there.
        mHandler = new Handler();
        mSemaphore = MtnosBaseApplication.mutex;
        sqlHelper = new SQLiteHelper_Task(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means a sticky restart with no task data. Any permit this service holds
        // is released before stopping.
        if (intent == null) {
            try {
                releasePermit();
            } finally {
                stopSelf();
            }
        } else {
            // Resets the results of any earlier start, so the final step builds a fresh result
            // object.
            mGeneralJSONObj = null;
            mHttpJSONArray = new JSONArray();
            mWebsite = new ArrayList<String>();

            try {
                taskid = intent.getStringExtra("taskid");
                // Number of passes over the site list. Each pass appends every site again, so 2
                // sites with time=3 give 6 test steps.
                int time = intent.getIntExtra("time", 1);
                uploadtactics = intent.getIntExtra("uploadtactics", 1);
                uploadovertimesetting = intent.getIntExtra("uploadovertimesetting", 1);
                mTestTime = intent.getIntExtra("duration", 15);

                JSONArray array = new JSONArray(intent.getStringExtra("website"));
                for (int j = 0; j < time; j++) {
                    for (int i = 0; i < array.length(); i++) {
                        mWebsite.add(array.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

                // Sites added before the parse failure stay in the list, ahead of the defaults.
                for (int i = 0; i < mDefalutWebsite.length; i++) {
                    mWebsite.add(mDefalutWebsite[i]);
                }
            }

            mTaskThread = null;
            Intent serviceIntent = new Intent(getApplicationContext(), GeneralService.class);
            // Testing starts only in onServiceConnected. Until then mService is null.
            bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        }

        // START_STICKY lets the system restart the service with a null intent, which the branch
        // above handles by stopping.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            GeneralService.LocalBinder binder = (GeneralService.LocalBinder) service;
            mService = binder.getService();
            mService.setNumber(GV.getNumber(HttpService.this));
            mBound = true;
            // Starts the test and schedules mStopRunnable as a 300000 ms (five minute) limit on
            // the whole run. stopService cancels that limit on normal completion.
            mHandler.post(mTestRunnable);
            mHandler.postDelayed(mStopRunnable, 300000);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MyLog.e("c0ming", "http >>> 连接不了服务");
            mBound = false;
        }
    };


    /**
     * Acquiring the semaphore can block, so it runs on a new thread rather than on the main-thread
     * handler.
     */
    private Runnable mTestRunnable = new Runnable() {
        @Override
        public void run() {
            new Thread() {
                @Override
                public void run() {
                    try {
                        mSemaphore.acquire();
                        // Uses the same lock as releasePermit. If onDestroy has already run,
                        // releasePermit found mHoldsPermit false, so the permit is returned here
                        // instead.
                        synchronized (HttpService.this) {
                            if (isStoped) {
                                mSemaphore.release();
                                return;
                            }
                            mHoldsPermit = true;
                        }
                        MyLog.i("c0ming", "HttpService >>> 开始...");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // General info is fetched and collection started once per start, since
                    // onStartCommand resets mGeneralJSONObj to null. If this throws, the field
                    // stays null, and the final step's puts then throw and are caught.
                    if (mGeneralJSONObj == null) {
                        try {
                            mGeneralJSONObj = mService.getGeneralInfo();
                            collData.startCollect(mService);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Hands control back to the main thread for the per-site stepping.
                    mHandler.post(mHttpRunnable);
                }
            }.start();
        }
    };

    /**
     * One step per site: stop the previous TaskThread, which records its speed, then start the
     * next. With 2 sites and mTestTime 15, the sites start at 0 s and 15 s and the final step runs
     * at 30 s.
     */
    private Runnable mHttpRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                if (mTaskThread != null) {
                    mTaskThread.stopThread();
                    mTaskThread = null;
                }
                // TaskThread.start replaces the shared pool and worker queue, so the previous
                // thread is stopped first. Stopping nulls those fields and ends its loop.
                mTaskThread = new TaskThread(mTestIndex);
                mTaskThread.start();
                mTestIndex++;

                if (mTestIndex < mWebsite.size()) {
                    // After onDestroy the chain is not rescheduled.
                    if (isStoped) {
                        return;
                    }
                    mHandler.postDelayed(mHttpRunnable, mTestTime * 1000);
                } else {
                    // The final step is delayed so the last site also gets a full mTestTime
                    // window.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Null means the last thread was already stopped, which keeps the
                                // result from being built twice.
                                if (mTaskThread == null) {
                                    return;
                                }
                                mTaskThread.stopThread();
                                mTaskThread = null;

                                collData.stopCollect();
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }

                            try {
                                JSONObject resultObj = new JSONObject();
                                // Adds end-of-test location and time to the general info gathered
                                // at the start.
                                mGeneralJSONObj.put("type", "HTTP测速");
                                mGeneralJSONObj.put("address", mService.getAddr());
                                mGeneralJSONObj.put("longitude_baidu_end", mService.getBaiduLng());
                                mGeneralJSONObj.put("latitude_baidu_end", mService.getBaiduLat());
                                mGeneralJSONObj.put("longitude_wgs84_end", mService.getWgs84Lng());
                                mGeneralJSONObj.put("latitude_wgs84_end", mService.getWgs84Lat());
                                mGeneralJSONObj.put("baidu_address_end", mService.getAddr());
                                mGeneralJSONObj.put("endtime", DateTimeUtil.getCurrDateTimeStr());
                                resultObj.put("general", mGeneralJSONObj);
                                resultObj.put("http", mHttpJSONArray);

                                resultObj.put("cap_main", collData.getmCurrentCellArray());
                                resultObj.put("cap_nrel", collData.getmNrelCellArray());
                                resultObj.put("cap_wifi", collData.getmWifiArray());
                                // only serialization is retried; a failed insert ends the attempt
                                String reqString;
                                while (true) {
                                    try {
                                        reqString = resultObj.toString();
                                        break;
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                        SystemClock.sleep(100);
                                    }
                                }
                                // The database is opened and closed around this single insert.
                                // sqlHelper itself is closed in onDestroy.
                                SQLiteDatabase db = sqlHelper.getWritableDatabase();
                                UploadDataDB.insert(db, HttpService.this, taskid, System.currentTimeMillis(), url,
                                        "reqJSONStr=" + reqString, uploadtactics, uploadovertimesetting, true);
                                db.close();

                                TaskListTable.openDb(getApplicationContext());
                                // Marks the task only after the record is stored; it is skipped if
                                // anything earlier in this block throws.
                                TaskListTable.updateTask(taskid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // stopService also cancels the five-minute mStopRunnable.
                                stopService();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, mTestTime * 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Ends the run normally. The permit is not released here but in onDestroy.
     */
    private void stopService() {
        mHandler.removeCallbacks(mStopRunnable);
        stopSelf();
    }

    /**
     * Synchronized so the check-and-clear of mHoldsPermit cannot interleave with the permit thread
     * in mTestRunnable. Repeated calls release at most one permit.
     */
    private synchronized void releasePermit() {
        if (mHoldsPermit) {
            mHoldsPermit = false;
            mSemaphore.release();
        }
    }

    /**
     * Five-minute hard stop. It stops the service without storing a result.
     */
    private Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            stopSelf();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first so the loops and the permit thread see that the service is going away before
        // resources are released.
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
                collData.stopCollect();
                collData = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Matches the acquire in mTestRunnable, and only releases a permit that was acquired.
        releasePermit();
        MyLog.i("c0ming", "HttpService >>> 结束...");
    }

    /**
     * Tests one site: a loop thread keeps pool threads downloading the same URL until stopThread
     * turns the byte count into a speed.
     */
    private class TaskThread extends Thread {
        private volatile boolean isRunning = true;
        private int mIndex;
        private String urlStr;
        private Worker worker;
        private TestInfoHttp httpInfo;

        public TaskThread(int index) {
            mIndex = index;
            urlStr = mWebsite.get(mIndex);
            if (!urlStr.startsWith("http://") && !urlStr.startsWith("https://")) {
                urlStr = "http://" + urlStr;
            }
        }

        @Override
        public void run() {
            super.run();

            MyLog.i("c0ming", "run >>> " + getId());
            // This single Worker is submitted over and over, so its totalCount sums bytes from
            // every concurrent and repeated download of this URL.
            worker = new Worker(urlStr);
            // Resolve the host on this thread, since stopThread may run on the main thread.
            try {
                httpInfo.setIp(InetAddress.getByName(new URL(urlStr).getHost()).getHostAddress());
            } catch (Exception e) {
                e.printStackTrace();
            }
            while (isRunning) {
                if (isStoped) {
                    stopThread();
                    break;
                }
                // Local copies, because stopThread may null the fields from the main thread
                // between the check and their use.
                BlockingQueue<Worker> workerQueue = mWorkerQueue;
                ThreadPoolExecutor poolExecutor = mPoolExecutor;
                if (workerQueue == null || poolExecutor == null || poolExecutor.getQueue() == null) {
                    MyLog.i("c0ming", ">>> break <<<" + getId());
                    break;
                }
                // Each 10 ms pass tops up the local queue and feeds the executor one entry while
                // its pending queue is below mPoolSize. This keeps the pool saturated with
                // repeated downloads.
                if (workerQueue.size() <= mPoolSize) {
                    workerQueue.add(worker);
                }
                if (workerQueue.size() != 0 && poolExecutor.getQueue().size() < mPoolSize) {
                    poolExecutor.execute(workerQueue.poll());
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Runs on the caller's thread, the main handler, before the loop thread exists. The pool
         * and queue are therefore ready when run() first reads them.
         */
        @Override
        public synchronized void start() {
            httpInfo = mService.getHttpInfo();
            mWorkerQueue = new LinkedBlockingQueue<Worker>();
            mPoolExecutor = new ThreadPoolExecutor(mPoolSize, mPoolSize, 20, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            mPoolExecutor.allowCoreThreadTimeOut(true);

            super.start();
            MyLog.i("c0ming", "startThread >>> " + getId());
        }

        public void stopThread() {
            MyLog.i("c0ming", "stopThread >>> " + getId());
            isRunning = false;

            try {
                // Only queued downloads are discarded here; tasks already running on pool threads
                // are not interrupted.
                mPoolExecutor.getQueue().clear();
                mWorkerQueue.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mWorkerQueue = null;
            mPoolExecutor = null;

            // The IP was resolved on the loop thread in run().
            httpInfo.setUrl(mWebsite.get(mIndex));
            // Bytes become KiB per second over mTestTime, then times 8 for kilobits. For 1,920,000
            // bytes in 15 s: 1920000/1024 = 1875, /15 = 125, *8 = 1000.
            httpInfo.setDl_speed((int) (worker.getTotalCount() / 1024.0 / (float) mTestTime * 8.0));
            httpInfo.setEndtime(DateTimeUtil.getCurrDateTimeStr());
            try {
                mHttpJSONArray.put(httpInfo.getJsonObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            worker = null;
        }
    }

    /**
     * Downloads the URL once per run and adds the bytes read to totalCount. The same instance runs
     * on several pool threads at once.
     */
    private class Worker implements Runnable {
        private String urlStr = "";
        private long totalCount = 0;

        public Worker(String url) {
            urlStr = url;
        }

        public long getTotalCount() {
            return totalCount;
        }

        @Override
        public void run() {
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(urlStr);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                httpURLConnection.setRequestProperty("User-Agent", "Mozilla/4.0");
                httpURLConnection.setConnectTimeout(20000);
                httpURLConnection.setReadTimeout(20000);
                httpURLConnection.setDoInput(true);

                // Small reads, so the byte count updates in fine steps while the download is in
                // progress.
                int bufferLen = 256;
                byte[] buf = new byte[bufferLen];
                long count;
                InputStream is = httpURLConnection.getInputStream();
                while ((count = is.read(buf)) != -1) {
                    // Synchronized because several pool threads update the counter of this same
                    // Worker at once.
                    synchronized (this) {
                        totalCount += count;
                    }
                }
            } catch (MalformedURLException e) {
                MyLog.w("c0ming", ">>> MalformedURLException");
            } catch (IOException e) {
                MyLog.w("c0ming", ">>> IOException");
                // Holds the pool thread for 500 ms after a failure, so an unreachable site is not
                // retried on every 10 ms pass.
                try {
                    Thread.sleep(500);
                } catch (Exception e2) {
                }
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }
    }
}
