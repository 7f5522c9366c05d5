/*
 * Runs a download speed test and returns the sampled results to the screen that started it.
 * StartTest fills the static TaskQueue with copies of the test URL and keeps it topped up from a
 * refill thread, while a pool of HttpRequestThread workers drains it; the workers and this
 * activity share the static queue, flags and counters. A watcher thread posts the running counter
 * to mHandler every 500 ms. The handler turns each change into a speed point for the chart and, on
 * whole seconds, into a DataItem holding time, cell, location and network details. When the
 * half-second clock passes 15 the items go into the result intent and the activity finishes.
 */
package cn.cytenix.netrecord.base.problem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.ui.LineChartView;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.PhoneInfoUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("HandlerLeak")
public class DoneDataTest extends BaseActivity
{
    private LineChartView mChartView;
    /**
     * Chart points, one speed value per handled update.
     */
    private List<Float> datas = new ArrayList<Float>();
    /**
     * One entry per whole second of the test clock; this list becomes the result.
     */
    private List<DataItem> dataItems = new ArrayList<DataItem>();

    private String testurl = "http://www.baidu.com";
    private static final int POOL_SIZE = 4;// 线程池大小
    public static final int taskCapacity = 100;// 下载队列容量
    /**
     * Each worker adds one here after it sees isFinish; guarded by threadExitCountLock.
     */
    public static int threadExitCount = 0;
    public static Lock threadExitCountLock = new ReentrantLock();
    /**
     * Bounded at taskCapacity, so the refill thread in LoadFile blocks in put while the queue is
     * full instead of growing it.
     */
    public static LinkedBlockingQueue<String> TaskQueue = new LinkedBlockingQueue<String>(
            taskCapacity);
    /**
     * Static, so the pool survives across activity instances; start() only runs while it is null
     * or shut down, and onDestroy shuts it down without resetting it to null.
     */
    private static ExecutorService exe = null;
    /**
     * Read every 500 ms by the watcher thread; each speed point comes from the change between two
     * reads.
     */
    public static AtomicInteger revCount = new AtomicInteger(0);
    /**
     * Progress is posted only while this is true and isFinish is false.
     */
    public static boolean isStart = false;
    /**
     * Set by the watcher thread or onDestroy; it ends the refill and watcher loops and makes each
     * worker count itself in threadExitCount.
     */
    public static boolean isFinish = false;
    /**
     * Degrees scaled by 10^7, or 0 when no fix has arrived or it failed.
     */
    private int longitude;
    private int latitude;
    private LocationClient mLocationClient = null;

    /**
     * Counter value at the previous update, subtracted from the next read to get the half-second
     * change.
     */
    private long lastbytesbyfile = 0;
    private TelephonyManager telephonyManager = null;
    private PhoneStateListener phoneStateListener;

    /**
     * Test clock in seconds, advanced by 0.5 per handled update; whole values produce a DataItem,
     * and passing 15 ends the test.
     */
    private float time = 0.5f;
    private final int UPDATE_SPEED = 1;
    private final int FINISH = 2;

    private String clsname = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donespeedtestview);
        Intent intent = getIntent();
        // An extra replaces the default only when it is present.
        testurl = intent.hasExtra("url") ? intent.getStringExtra("url")
                : testurl;
        clsname = intent.hasExtra("clsname") ? intent.getStringExtra("clsname")
                : clsname;
        MyLog.d("tester", "clsname:" + clsname);

        mChartView = (LineChartView) findViewById(R.id.lineChartView1);
        mChartView.init(this, datas);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
        {
            // Must run before listen, otherwise phoneStateListener would still be null.
            InitPhoneStateListener(this);
            // Clearing this listener's subscriptions first leaves only the signal-strength one
            // active.
            telephonyManager
                    .listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager
                    .listen(phoneStateListener,
                            PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
        

        StartTest();
        AddLocationLisener();
    }

    private void AddLocationLisener()
    {
        // Any failure while setting up the location client is swallowed, and longitude and
        // latitude then stay 0.
        try
        {
            mLocationClient = new LocationClient(this);
            LocationClientOption option;
            option = GeneralService.getLocationClientOption(1000);
            mLocationClient.setLocOption(option);
            mLocationClient.registerLocationListener(mBDLocationListener);
            mLocationClient.start();
            mLocationClient.requestLocation();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Holds -200 until the first signal callback; only mobile-network DataItems use it.
     */
    private int Rxlev = -200;

    private void InitPhoneStateListener(Context context)
    {
        phoneStateListener = new PhoneStateListener()
        {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength)
            {
                super.onSignalStrengthsChanged(signalStrength);
                Rxlev = PhoneInfoUtil.getRxlev(signalStrength);
            }
        };
    }

    private BDLocationListener mBDLocationListener = new BDLocationListener()
    {
        @Override
        public void onReceivePoi(BDLocation poi)
        {

        }

        public void onReceiveLocation(BDLocation location)
        {
            if (location != null)
            {
                try
                {
                    // Scaling by 10^7 stays inside int range because 180 × 10^7 = 1.8e9; for
                    // example 120.5 becomes 1205000000.
                    longitude = (int) (location.getLongitude() * 10000000);
                    latitude = (int) (location.getLatitude() * 10000000);
                }
                catch (Exception e)
                {
                    longitude = 0;
                    latitude = 0;
                }
            }
            else
            {
                longitude = 0;
                latitude = 0;
            }
        }
    };

    private static void start()
    {
        // Each worker's loop ends only on interrupt, so all four pool threads stay busy until
        // shutdownNow.
        exe = Executors.newFixedThreadPool(POOL_SIZE + 0);

        for (int i = 0; i < POOL_SIZE + 0; i++)
        {
            exe.execute(new HttpRequestThread());
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Setting isFinish stops the refill and watcher loops; shutdownNow interrupts the workers
        // so their loops exit.
        isFinish = true;
        if (exe != null)
            exe.shutdownNow();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager
                .listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        if (mLocationClient != null)
        {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(mBDLocationListener);
        }
    }

    private void StartTest()
    {
        // The shared statics outlive earlier runs, so every one of them is reset here.
        time = 0.5f;
        revCount.set(0);
        isFinish = false;
        isStart = false;
        dataItems.clear();
        datas.clear();
        // The queue is filled before the workers start, so their first poll already finds work.
        LoadFile(testurl);
        if (exe == null || exe.isShutdown())
        {
            start();
        }
        ListenerLoadFile(mHandler);
    }

    private void ListenerLoadFile(final Handler test_handler)
    {
        new Thread()
        {
            public void run()
            {
                while (true)
                {
                    try
                    {
                        // An interrupt is only printed, and the loop goes on.
                        sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    if (isStart && !isFinish)
                    {
                        Message msg = new Message();
                        msg.obj = revCount.get();
                        msg.what = UPDATE_SPEED;
                        test_handler.sendMessage(msg);
                    }

                    // When isFinish is set here, the check below sees it in the same pass, so
                    // FINISH is sent once and the thread ends.
                    if (time > 15)
                    {
                        TaskQueue.clear();
                        isFinish = true;
                    }

                    if (isFinish)
                    {
                        test_handler.sendEmptyMessage(FINISH);
                        break;
                    }
                }
            }
        }.start();
    }

    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case UPDATE_SPEED:
                    // The change is divided by 1024 and by the 0.5 s interval; for example 307200
                    // minus 204800 gives 102400, then 100, then 200.
                    float speed = (Integer.valueOf(msg.obj.toString()) - lastbytesbyfile) / 1024.0f / 0.5f;
                    datas.add(speed);
                    mChartView.update(datas, getMaxspeedForChart(datas));
                    lastbytesbyfile = Integer.valueOf(msg.obj.toString());
                    DataItem dataItem = new DataItem();
                    // time starts at 0.5, so the first update is skipped, the second (1.0) is
                    // recorded, and then every other one; the last is 15.0, after which time
                    // reaches 15.5 and the watcher ends the test.
                    if (time == (int) time)
                    {
                        dataItem.setTime(DateTimeUtil.getCurrDateTimeStr());
                        dataItem.setLac(PhoneInfoUtil.getLac(DoneDataTest.this));
                        dataItem.setCi(PhoneInfoUtil.getCid(DoneDataTest.this));
                        dataItem.setSpeed(speed);
                        dataItem.setLongitude(longitude);
                        dataItem.setLatitude(latitude);

                        ConnectivityManager conManager = (ConnectivityManager) DoneDataTest.this
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo ni = conManager.getActiveNetworkInfo();
                        if (ni != null)
                        {
                            dataItem.setNetwork(ni.getTypeName());

                            // On connected Wi-Fi, the AP name and signal come from WifiManager
                            // instead of the cell listener.
                            if (ni.getType() == ConnectivityManager.TYPE_WIFI
                                    && ni.getState() == NetworkInfo.State.CONNECTED)
                            {
                                WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                                dataItem.setAp(wifi.getConnectionInfo()
                                        .getSSID());
                                dataItem.setRxlev(wifi.getConnectionInfo()
                                        .getRssi());
                            }
                            else if (ni.getType() == 0)
                            {
                                dataItem.setAp(ni.getExtraInfo());
                                dataItem.setRxlev(Rxlev);
                            }
                        }
                        else
                            dataItem.setNetwork("未连接");

                        dataItems.add(dataItem);
                    }
                    time += 0.5f;
                    break;

                case FINISH:
                    // A put that was blocked in the refill thread completes once the watcher
                    // clears the queue, so one more URL may be queued by now.
                    TaskQueue.clear();
                    Toast.makeText(DoneDataTest.this, "测试完成!", Toast.LENGTH_SHORT)
                            .show();
                    Class<?> c;
                    try
                    {
                        // If clsname does not name a loadable class, no result is set, but the
                        // activity still finishes below.
                        c = Class.forName(clsname);
                        Intent intent = new Intent(DoneDataTest.this, c);
                        DataItemsParcelable mDataItemsParcelable = new DataItemsParcelable();
                        mDataItemsParcelable.setData(dataItems);
                        intent.putExtra("datas", mDataItemsParcelable);
                        setResult(100002, intent);
                    }
                    catch (ClassNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    DoneDataTest.this.finish();
                    break;

                default:
                    break;
            }
        }
    };

    private int getMaxspeedForChart(List<Float> speedlist)
    {
        // Rounds max × 1.2 up to an int; a max of 10.5 gives 12.6 and returns 13.
        double maxspeed = getMaxspeed(speedlist) * 1.2;
        int roundint = (int) maxspeed;
        if (maxspeed > roundint)
            return ((int) maxspeed) + 1;
        else
            return (int) maxspeed;
    }

    private double getMaxspeed(List<Float> speedlist)
    {
        double max;

        // 只有一个点时，取该点的 1.2 倍取整再加 1
        if (speedlist.size() > 0 && speedlist.size() < 2)
        {
            max = (double) (int) (speedlist.get(0) * 1.2) + 1;
        }
        else
        {
            // 取得最大值
            max = Double.MIN_VALUE;
            // The scan starts at Double.MIN_VALUE, the smallest positive double, so an empty list
            // or one with no positive values returns it, and getMaxspeedForChart turns that into
            // 1.
            for (int i = 0; i < speedlist.size(); i++)
            {
                if (((double) speedlist.get(i)) > max)
                {
                    max = (double) speedlist.get(i);
                }
            }
        }
        return max;
    }

    private void LoadFile(final String url)
    {
        // After clearing, all taskCapacity puts fit without blocking.
        TaskQueue.clear();
        for (int i = 0; i < taskCapacity; i++)
        {
            try
            {
                TaskQueue.put(url);
            }
            catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }
        }
        // Refill thread: put blocks while the queue is full and adds a URL each time a worker
        // takes one, until isFinish is set.
        new Thread()
        {
            public void run()
            {
                while (!isFinish)
                {
                    try
                    {
                        TaskQueue.put(url);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
