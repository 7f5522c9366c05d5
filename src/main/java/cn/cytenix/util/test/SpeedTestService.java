/*
 * Measures download throughput and request latency for a bound Android service that runs one or
 * more timed download runs. A client binds, gets the instance from the binder, sets URL, pool
 * size, duration, run count and listeners, then calls StartTest. A fixed pool of HttpRequestThread
 * tasks is fed URLs through the static TaskQueue, and a watcher thread waits for the static
 * isStart flag before taking byte baselines from TrafficStats. A sampler thread then posts the
 * byte count every 500 ms to mHandler, which turns differences into kbit/s and reports them to the
 * listeners. When a run ends, FINISH makes toTest start the next run or, after testcount runs,
 * report totals and call StopTest.
 */
package cn.cytenix.util.test;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import cn.cytenix.util.MyLog;
import cn.cytenix.util.Tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Static fields below are shared by every instance and every worker thread. Counters such as
 * revCount, delaysum, minDelay, requesttime, responsetime and isStart are reset here but updated
 * by code outside this class.
 */
@SuppressLint("HandlerLeak")
public class SpeedTestService extends Service {
    /**
     * Returned by onBind so a client in the same process can call getService and drive the test
     * directly.
     */
    private SpeedTestBinder mBinder = new SpeedTestBinder();
    /**
     * Receives per-sample and final speeds computed from whole elapsed time; the remove-delay
     * listener gets speeds with latency subtracted from the interval.
     */
    private OnHttpListener mOnHttpListener = null;
    private OnHttpRemoveDelayListener mOnHttpRemoveDelayListener = null;

    public static int threadExitCount = 0;
    public static Lock threadExitCountLock = new ReentrantLock();
    /**
     * Device-wide received bytes at the previous sample; the first value is the baseline taken
     * when timing starts, so their difference is bytes received by all apps during the run.
     */
    public static long lastbytesbysystem_total = 0;// 全局变量，记录当前流量

    public static long firstbytesbysystem_total = 0;// 全局变量，记录当前流量

    /**
     * Replaces any earlier listener; only one listener of each kind is held.
     */
    public void AddOnHttpListener(OnHttpListener mOnHttpListener) {
        this.mOnHttpListener = mOnHttpListener;
    }

    public void setOnHttpRemoveDelayListener(OnHttpRemoveDelayListener mOnHttpRemoveDelayListener) {
        this.mOnHttpRemoveDelayListener = mOnHttpRemoveDelayListener;
    }

    /**
     * Byte cap for a run; -1 disables it. With 10485760 the sampler ends the run once about 10 MiB
     * have arrived device-wide since the baseline.
     */
    private long traffic = -1;

    public long getTraffic() {
        return traffic;
    }

    public void setTraffic(long traffic) {
        this.traffic = traffic;
    }

    public boolean isOnlyDownLoadOnce() {
        return isOnlyDownLoadOnce;
    }

    public void setOnlyDownLoadOnce(boolean isOnlyDownLoadOnce) {
        this.isOnlyDownLoadOnce = isOnlyDownLoadOnce;
    }

    public int getTestlength() {
        return testlength;
    }

    public void setTestlength(int testlength) {
        this.testlength = testlength;
    }

    public int getTestcount() {
        return testcount;
    }

    public void setTestcount(int testcount) {
        this.testcount = testcount;
    }

    public String getTesturl() {
        return testurl;
    }

    public void setTesturl(String testurl) {
        this.testurl = testurl;
    }

    public int getPoolsize() {
        return poolsize;
    }

    /**
     * Read only in start, so a new size takes effect after StopTest has cleared the pool.
     */
    public void setPoolsize(int poolsize) {
        this.poolsize = poolsize;
    }

    /**
     * Peak reported per-sample speed of the current run, reset by toTest for each run.
     */
    private int maxspeed = 0;
    private int maxspeed_removedelay = 0;

    /**
     * Per-uid byte counters; they feed only the logged speed2 and allspeed2 values.
     */
    private long lastbytesbysystem = 0;// 记录当前流量
    private long firstbytesbysystem = 0;// 记录当前流量

    @Override
    public void onCreate() {
        super.onCreate();
        MyLog.d("SpeedTestService", "speedtestservice come in");
    }

    private int poolsize = 4;
    /**
     * Milliseconds. It is both the timeout before timing starts and, divided by 1000 with integer
     * division, the run length in seconds: 15500 gives 15.
     */
    private int testlength = 1000 * 15;
    private int testcount = 1;
    /**
     * When true, LoadFile queues one URL and the sampler skips the time limit, so a run ends only
     * by the traffic cap or when isFinish is set.
     */
    private boolean isOnlyDownLoadOnce;
    /**
     * Number of runs started by toTest since the last StopTest; compared with testcount to decide
     * between another run and the final report.
     */
    private int curtestindex = 0;
    private String testurl = "http://www.baidu.com";
    public static final int taskCapacity = 100;
    /**
     * Bounded at 100, so put blocks when full and the feeder thread in LoadFile waits for workers
     * to take URLs.
     */
    public static LinkedBlockingQueue<String> TaskQueue = new LinkedBlockingQueue<String>(taskCapacity);
    /**
     * Set in StartTest and handed to each HttpRequestThread when the pool is built; later
     * StartTest calls on a live pool change it without new workers.
     */
    public static long testid = 0;

    public static AtomicLong revCount = new AtomicLong(0);
    public static AtomicInteger requestsuccessCount = new AtomicInteger(0);
    public static AtomicLong delaysum = new AtomicLong(0);

    /**
     * -1 means no latency sample yet; passed as-is to OnFinish.
     */
    public static AtomicLong minDelay = new AtomicLong(-1);

    private static final int POOL_DEFAULT_SIZE = 4;
    private ExecutorService exe = null;
    public static boolean isFinish = false;
    public static boolean isStart = false;
    public static boolean isStoptest = true;
    /**
     * Sample counter in seconds, starting at 0.5 and rising 0.5 per sample. Whole values mark full
     * seconds, so at 0.5, 1.0, 1.5, 2.0 the per-second callbacks fire only at 1.0 and 2.0.
     */
    private float time = 0.5f;

    /**
     * Timestamps of the latest request and response; requesttime greater than responsetime means a
     * request is still waiting.
     */
    public static long requesttime = 0;
    public static long responsetime = 0;
    public static long starttime = 0;
    private long lasttime = 0;
    private long nowtime = 0;
    /**
     * Actual milliseconds between the last two samples, usually slightly over 500.
     */
    private long dextime = 500;
    private long dextime_removedelay = 500;
    private long lastdelaytime = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.d("SpeedTestService", "speedtestservice stop...网络测速停止");
        // StopTest also calls stopSelf and shuts the pool down.
        StopTest();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class SpeedTestBinder extends Binder {
        public SpeedTestService getService() {
            return SpeedTestService.this;
        }
    }

    /**
     * Timeout posted when a run starts; it fires only if timing has not begun within testlength
     * ms, reports -1 delay and zeros, and ends all testing.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            isFinish = true;
            if (mOnHttpListener != null)
                mOnHttpListener.OnFinish(-1, 0, 0, 0, 0);
            if (mOnHttpRemoveDelayListener != null)
                mOnHttpRemoveDelayListener.OnFinish(-1, 0, 0, 0, 0);
            StopTest();
        }
    };

    /**
     * Resets counters, sets baselines to current TrafficStats values and shuts down. Setting
     * isStoptest makes any pending toTest call return, so a FINISH still queued cannot start a new
     * run.
     */
    public void StopTest() {
        isFinish = true;
        TaskQueue.clear();
        curtestindex = 0;
        time = 0.5f;
        revCount.set(0);
        requestsuccessCount.set(0);
        delaysum.set(0);

        maxspeed = 0;

        lastbytesbyfile = 0;
        // Rebaselines so readings taken after a stop don't include bytes from the ended run.
        firstbytesbysystem = lastbytesbysystem = (TrafficStats.getUidRxBytes(getApplicationInfo().uid));
        firstbytesbysystem_total = lastbytesbysystem_total = TrafficStats.getTotalRxBytes();
        isStoptest = true;
        if (exe != null) {
            // shutdownNow interrupts running workers; nulling exe makes the next StartTest build a
            // fresh pool.
            exe.shutdownNow();
            exe = null;
            MyLog.d("SpeedTestService", "线程池...关闭");
        }

        this.stopSelf();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case UPDATE_SPEED:
                    // Cumulative file bytes minus the previous value, in kbit per second of the
                    // real interval. Example: 1000000 minus 500000 bytes over 500 ms gives
                    // 500000*8/1024/0.5 = 7812.
                    int speed = (int) ((Long.valueOf(msg.obj.toString()).longValue() - lastbytesbyfile) * 8.0f
                            / 1024 / (dextime / 1000.0f));
                    long nowbytesbysystem = TrafficStats.getUidRxBytes(getApplicationInfo().uid);
                    int speed2 = (int) ((nowbytesbysystem - lastbytesbysystem) * 8.0f / 1024 / (dextime / 1000.0f));

                    long nowbytesbysystem_total = TrafficStats.getTotalRxBytes();
                    int speed4 = (int) ((nowbytesbysystem_total - lastbytesbysystem_total) * 8.0f / 1024
                            / (dextime / 1000.0f));
                    // When the whole interval was latency, dextime_removedelay is 0; the guard
                    // reports 0 instead of a float division that would give Infinity.
                    int speed4_removedelay = (dextime_removedelay == 0) ? 0
                            : (int) ((nowbytesbysystem_total - lastbytesbysystem_total) * 8l / 1024.0f
                                    / (dextime_removedelay / 1000.0f));

                    MyLog.d("SpeedTestService", "当前速度:" + speed);
                    MyLog.d("SpeedTestService", "当前速度(sys):" + speed2);
                    MyLog.d("SpeedTestService", "当前速度(sys_total):" + speed4);

                    // Must follow the difference calculations above, since these become the
                    // previous values for the next sample.
                    lastbytesbyfile = Long.valueOf(msg.obj.toString()).longValue();
                    lastbytesbysystem = nowbytesbysystem;
                    lastbytesbysystem_total = nowbytesbysystem_total;
                    // Averages use nowtime, which the sampler thread writes just before sending
                    // this message.
                    int allspeed = (int) (lastbytesbyfile * 8.0f / 1024 / ((nowtime - starttime) / 1000.0f));
                    int allspeed2 = (int) ((lastbytesbysystem - firstbytesbysystem) * 8.0f / 1024
                            / ((nowtime - starttime) / 1000.0f));
                    int allspeed4 = (int) ((lastbytesbysystem_total - firstbytesbysystem_total) * 8.0f / 1024
                            / ((nowtime - starttime) / 1000.0f));

                    MyLog.d("SpeedTestService", "平均速度:" + allspeed);
                    MyLog.d("SpeedTestService", "平均速度(sys):" + allspeed2);
                    MyLog.d("SpeedTestService", "平均速度(sys_total):" + allspeed4);

                    // Only the three instantaneous speeds pass through Tools.getLimitSpeed; the
                    // averages and speed4_removedelay are reported unchanged.
                    speed = Tools.getLimitSpeed(getApplicationContext(), speed);
                    speed2 = Tools.getLimitSpeed(getApplicationContext(), speed2);
                    speed4 = Tools.getLimitSpeed(getApplicationContext(), speed4);

                    // Whole-second samples only, so the remove-delay speed is reported once per
                    // second.
                    if (time == (int) time) {

                        if (speed4_removedelay > maxspeed_removedelay)
                            maxspeed_removedelay = speed4_removedelay;
                        if (mOnHttpRemoveDelayListener != null) {
                            mOnHttpRemoveDelayListener.OnSpeedListen(speed4_removedelay);
                        }
                    }

                    // Zero means the device-wide counter showed no bytes since the baseline, as
                    // when TrafficStats returns its unsupported value each time; the file byte
                    // count is used instead.
                    if (allspeed4 == 0) {
                        MyLog.d("SpeedTestService", "********************speed by file*******************");
                        if (speed > maxspeed)
                            maxspeed = speed;
                        if (mOnHttpListener != null) {
                            if (time == (int) time) {
                                mOnHttpListener.OnSpeedListen(speed);

                            }
                            mOnHttpListener.OnSpeedListen(speed, allspeed, lastbytesbyfile / 1024.0f);
                        }

                    } else {
                        if (speed4 > maxspeed)
                            maxspeed = speed4;
                        if (mOnHttpListener != null) {
                            if (time == (int) time) {
                                mOnHttpListener.OnSpeedListen(speed4);

                            }
                            mOnHttpListener.OnSpeedListen(speed4, allspeed4,
                                    (lastbytesbysystem_total - firstbytesbysystem_total) / 1024.0f);
                        }
                    }

                    // Advanced after reporting, so the whole-second checks above see the value for
                    // this sample.
                    time += 0.5f;
                    break;
                // Sent by the sampler after its loop ends; toTest then starts the next run or
                // reports final totals.
                case FINISH:
                    MyLog.d("SpeedTestService",
                            "**********************测试结束*******************实际耗时:"
                                    + (SystemClock.elapsedRealtime() - starttime) + " ms");
                    TaskQueue.clear();
                    MyLog.d("SpeedTestService", testid + ":finish...reset to starttest");
                    toTest();

                    break;
                default:
                    break;
            }
        }
    };

    public SpeedTestService() {
    }

    private final int UPDATE_SPEED = 100001;
    private final int FINISH = 100002;

    /**
     * The pool is built only when exe is null, on the first call or after StopTest.
     */
    public void StartTest() {
        testid = SystemClock.elapsedRealtime();
        if (exe == null)
            start();

        toTest();
    }

    private void start() {
        // Cleared before workers start so toTest below is not skipped.
        isStoptest = false;
        exe = Executors.newFixedThreadPool(poolsize);
        MyLog.d("SpeedTestService", "线程个数:" + poolsize);
        for (int i = 0; i < poolsize; i++) {
            exe.execute(new HttpRequestThread(isOnlyDownLoadOnce, testid));
        }

    }

    private void toTest() {
        if (isStoptest)
            return;
        if (curtestindex == 0)
            MyLog.d("SpeedTestService", "speedtestservice start...网络测速开始");
        MyLog.d("SpeedTestService", "**********************测试开始*******************");
        // Counts this call as a run whether or not it is within testcount; the check below uses
        // the new value.
        curtestindex++;

        // ------------------
        // 进行下载链接请求
        // ------------------
        if (curtestindex <= testcount) {

            isFinish = false;
            isStart = false;
            MyLog.d("SpeedTestService", "curtestindex:" + curtestindex + " testcount:" + testcount + " testlength:"
                    + testlength / 1000 + " url:" + testurl);

            // Per-run counters are reset before LoadFile queues URLs, so no worker result from
            // this run is cleared.
            revCount.set(0);
            requestsuccessCount.set(0);
            lastdelaytime = 0;
            delaysum.set(0);
            minDelay.set(-1);

            maxspeed = 0;
            maxspeed_removedelay = 0;
            lastbytesbyfile = 0;
            LoadFile(testurl);
            // Cancelled by the watcher thread once isStart is seen.
            mHandler.postDelayed(mRunnable, testlength);

            // 等待首个数据到达后开始计时和流量统计
            new Thread() {
                public void run() {
                    while (!isFinish) {
                        if (!isStart) {
                            SystemClock.sleep(10);
                        } else {

                            // Timing and byte baselines start here, so time spent before the first
                            // data does not lower the averages.
                            mHandler.removeCallbacks(mRunnable);
                            time = 0.5f;
                            lasttime = starttime = SystemClock.elapsedRealtime();

                            MyLog.d("SpeedTestService", "开始测试时间:" + starttime);
                            lastbytesbysystem = firstbytesbysystem = (TrafficStats
                                    .getUidRxBytes(getApplicationInfo().uid));
                            lastbytesbysystem_total = firstbytesbysystem_total = TrafficStats.getTotalRxBytes();
                            ListenerLoadFile(mHandler);
                            // The first request only marked the start, so a download-once test now
                            // fetches the file; the pause puts its request time after starttime.
                            if (isOnlyDownLoadOnce) {
                                SystemClock.sleep(1);
                                TaskQueue.offer(testurl);
                            }
                            break;
                        }
                    }
                }
            }.start();

        } else {

            // Stops helper loops that still check isFinish before the final figures are reported.
            isFinish = true;

            // Summed latency plus, if a request is still waiting, its wait so far. Example:
            // delaysum 300, request sent 200 ms before nowtime with no response gives 500.
            long delaytime = delaysum.get() + ((responsetime < requesttime) ? (nowtime - requesttime) : 0);
            MyLog.d("SpeedTestService", "测试完成");
            MyLog.d("SpeedTestService", "平均下载时延:" + delaytime + "/" + requestsuccessCount.get());
            MyLog.d("SpeedTestService", "最小下载时延:" + minDelay.get() + " ms");
            if (mOnHttpRemoveDelayListener != null) {
                // Bytes in kbit per second of elapsed time minus latency. Example: 2000000 bytes,
                // 15000 ms elapsed, 500 ms latency gives 16000000/14.5/1024 = 1077.
                MyLog.d("SpeedTestService", "去时延速率:" + (int) ((lastbytesbysystem_total - firstbytesbysystem_total) * 8L
                        / ((nowtime - starttime - delaytime) / 1000.0f) / 1024));
                MyLog.d("SpeedTestService", "(去时延)下载时间:" + (nowtime - starttime - delaytime) + "ms");
                MyLog.d("SpeedTestService", "下载大小:" + (lastbytesbysystem_total - firstbytesbysystem_total) * 8L + "bit");
                // If latency is not less than elapsed time, the division would be by zero or
                // negative, so the full elapsed time is used.
                if (nowtime - starttime - delaytime > 0) {
                    mOnHttpRemoveDelayListener.OnFinish(minDelay.get(),
                            (int) ((lastbytesbysystem_total - firstbytesbysystem_total) * 8L
                                    / ((nowtime - starttime - delaytime) / 1000.0f) / 1024),
                            maxspeed_removedelay, requestsuccessCount.get(),
                            (lastbytesbysystem_total - firstbytesbysystem_total) / 1024.0f);
                } else {
                    MyLog.infoWriteFile("计算时延大于测试时间:" + Math.abs(nowtime - starttime - delaytime) + " ms");
                    mOnHttpRemoveDelayListener.OnFinish(minDelay.get(),
                            (int) ((lastbytesbysystem_total - firstbytesbysystem_total) * 8L
                                    / ((nowtime - starttime) / 1000.0f) / 1024),
                            maxspeed_removedelay, requestsuccessCount.get(),
                            (lastbytesbysystem_total - firstbytesbysystem_total) / 1024.0f);
                }
            }
            if (mOnHttpListener != null) {

                // Reports from whichever count is larger, file bytes or device-wide bytes.
                if (lastbytesbysystem_total - firstbytesbysystem_total < lastbytesbyfile) {
                    mOnHttpListener.OnFinish(minDelay.get(),
                            (int) (lastbytesbyfile * 8L / ((nowtime - starttime) / 1000.0f) / 1024), maxspeed,
                            requestsuccessCount.get(), lastbytesbyfile / 1024.0f);
                } else {
                    mOnHttpListener.OnFinish(minDelay.get(),
                            (int) ((lastbytesbysystem_total - firstbytesbysystem_total) * 8L
                                    / ((nowtime - starttime) / 1000.0f) / 1024),
                            maxspeed, requestsuccessCount.get(),
                            (lastbytesbysystem_total - firstbytesbysystem_total) / 1024.0f);
                }
            }
            // Ends the service after the last run's results are delivered.
            StopTest();
        }

    }

    private long lastbytesbyfile = 0;// 记录当前流量

    /**
     * Sampler: every 500 ms it sends revCount and works out how much of the interval was latency.
     * lastdelaytime holds latency already charged to earlier intervals.
     */
    private void ListenerLoadFile(final Handler test_handler) {
        new Thread() {
            public void run() {
                Message msg = null;
                do {
                    SystemClock.sleep(500);
                    if (!isFinish) {
                        msg = Message.obtain();
                        msg.obj = revCount.get();
                        msg.what = UPDATE_SPEED;
                        nowtime = SystemClock.elapsedRealtime();
                        dextime = nowtime - lasttime;

                        // 计算本时间间隔内的时延
                        long dexdelaytime = 0;
                        long nowdelaytime = delaysum.get();
                        // Example for the waiting cases: lastdelaytime 200, delaysum 200 and a
                        // request waiting 300 ms charge 300 and set lastdelaytime to 500. If that
                        // request still waits next sample, delaysum 200 is below 500, so case 5
                        // charges the whole interval.
                        if (nowdelaytime > lastdelaytime) {
                            if (nowtime > requesttime && requesttime > responsetime) {
                                MyLog.d("SpeedTestService", "时延计算:1");
                                // 被阻塞时，时延需要随着时间变化
                                dexdelaytime = (nowtime - requesttime) + nowdelaytime - lastdelaytime;
                                lastdelaytime = (nowtime - requesttime) + nowdelaytime;
                            } else {
                                MyLog.d("SpeedTestService", "时延计算:2");
                                // 期间时延
                                dexdelaytime = nowdelaytime - lastdelaytime;
                                lastdelaytime = nowdelaytime;
                            }
                        } else if (nowdelaytime == lastdelaytime) {

                            if (nowtime > requesttime && requesttime > responsetime) {
                                MyLog.d("SpeedTestService", "时延计算:3");
                                // 被堵塞
                                dexdelaytime = (nowtime - requesttime) + nowdelaytime - lastdelaytime;
                                lastdelaytime = (nowtime - requesttime) + nowdelaytime;
                            } else {
                                MyLog.d("SpeedTestService", "时延计算:4");
                                // 无堵塞
                            }
                        } else {
                            MyLog.d("SpeedTestService", "时延计算:5");
                            // 当前时延小于上一次时延，整个间隔计为时延
                            dexdelaytime = dextime;
                            lastdelaytime += dexdelaytime;
                        }
                        // Latency charged can exceed the interval, so the remainder is clamped at
                        // 0.
                        dextime_removedelay = Math.max(0, dextime - dexdelaytime);
                        MyLog.d("SpeedTestService", "时延时间:" + dexdelaytime + " ms");
                        MyLog.d("SpeedTestService", "去时延时间间隔:" + dextime_removedelay + " ms");
                        MyLog.d("SpeedTestService", "时间间隔:" + dextime + " ms");
                        lasttime = nowtime;
                        // Sent only while the run is live; a run stopped by the last check still
                        // gets its FINISH below.
                        test_handler.sendMessage(msg);
                    }
                    // Timed runs end when time reaches testlength/1000, about 30 samples for
                    // 15000; the traffic cap applies in both modes.
                    if (((!isOnlyDownLoadOnce && time >= (testlength / 1000))) || (getTraffic() != -1
                            && (lastbytesbysystem_total - firstbytesbysystem_total) >= getTraffic())) {
                        isFinish = true;
                        // Clearing frees the queue so the feeder's blocked put returns and its
                        // loop can see isFinish.
                        TaskQueue.clear();
                    }
                    // Refreshed each pass so the final report measures up to the end of the loop.
                    nowtime = SystemClock.elapsedRealtime();
                } while (!isFinish);
                SystemClock.sleep(500);
                // Sent from this thread after the last UPDATE_SPEED, so the handler processes the
                // final sample before FINISH.
                test_handler.sendEmptyMessage(FINISH);
            };
        }.start();
    }

    /**
     * Cleared first so URLs left from the previous run are not taken by workers.
     */
    private void LoadFile(final String url) {
        TaskQueue.clear();
        if (!isOnlyDownLoadOnce) {

            // Fills the queue to capacity, then the feeder thread tops it up for as long as the
            // run lasts.
            for (int i = 0; i < taskCapacity; i++) {
                try {
                    TaskQueue.put(url);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            new Thread() {
                public void run() {
                    while (!isFinish) {
                        try {
                            TaskQueue.put(url);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();

        } else {
            // One task, which only marks the start; toTest queues the download once starttime is set.
            try {
                TaskQueue.put(url);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

}
