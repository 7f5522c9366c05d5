package cn.cytenix.util.test;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.PhoneInfoUtil;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 上传速率测试服务
 */
public class SpeedTestService_Upload extends Service
{
    public static final int taskCapacity = 100;
    public static LinkedBlockingQueue<String> TaskQueue = new LinkedBlockingQueue<String>(taskCapacity);// 队列任务

    private long traffic = -1; // 设置本次测试消耗流量
    private SpeedTestBinder mBinder = new SpeedTestBinder();
    private OnHttpListener mOnHttpListener = null;
    private int maxspeed = 0;
    private long lastbytesbyfile = 0;// 本次速率刷新，总流量大小(Byte)
    private long lastbytesbysystem_total_upload = 0; // 本次速率刷新,总流量大小(Byte)(系统接口返回)
    private long firstbytesbysystem_total_upload = 0;// 初次速率刷新,总流量大小(Byte)(系统接口返回)
    private static final int POOL_DEFAULT_SIZE = 4;// 线程池的默认线程数量
    private int poolsize = POOL_DEFAULT_SIZE;// 测试线程个数 默认为4
    private int testlength = 15000; // 默认测试时间15秒
    private String uploadurl = "http://203.0.113.31:8090/UEPGD/submit/CapturedFile.aspx";// 默认上传测试地址
    private Handler mHandler = new Handler();
    private ExecutorService exe = null;// 线程池
    private float time = 0.5f;// 用于计算上传时间
    public AtomicLong revCount = new AtomicLong(0);// 累积的写入大小(Byte)
    public AtomicInteger requestsuccessCount = new AtomicInteger(0);// 请求成功的次数
    public AtomicLong delaysum = new AtomicLong(0);// 响应时延总和
    public boolean isFinish = false;// 是否测试完成，true:测试完毕;false:测试在进行中
    public boolean isStoptest = true;// 停止测试,释放线程池

    private boolean isStart = false;// 是否已经开始传输数据
    private long starttime = 0;// 开始时间
    private long lasttime = 0;// 刷新速率时上次时间
    private long nowtime = 0;// 刷新速率时当前时间
    private long dextime = 500;// 间隔时间

    public long getTraffic()
    {
        return traffic;
    }

    public void setTraffic(long traffic)
    {
        this.traffic = traffic;
    }

    public void AddOnHttpListener(OnHttpListener listener)
    {
        mOnHttpListener = listener;
    }

    public int getTestlength()
    {
        return testlength;
    }

    public void setTestlength(int testlength)
    {
        this.testlength = testlength;
    }

    public int getPoolsize()
    {
        return poolsize;
    }

    public void setPoolsize(int poolsize)
    {
        this.poolsize = poolsize;
    }

    public String getUploadurl()
    {
        return uploadurl;
    }

    public void setUploadurl(String uploadurl)
    {
        if ((uploadurl.startsWith("http://")) || (uploadurl.startsWith("https://")))
            this.uploadurl = uploadurl;
        else
            this.uploadurl = "http://" + uploadurl;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        MyLog.d("lumo", "speedtestservice come in");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        MyLog.d("lumo", "speedtestservice stop...网络测速停止");
        stopTest();
    }

    public void stopTest()
    {
        TaskQueue.clear();// 清空队列任务

        isFinish = true;
        time = 0.5f;
        revCount.set(0);
        requestsuccessCount.set(0);
        delaysum.set(0);
        maxspeed = 0;
        lastbytesbyfile = 0;
        firstbytesbysystem_total_upload = lastbytesbysystem_total_upload = TrafficStats.getTotalTxBytes();

        isStoptest = true;// 释放所有线程
        if (exe != null)
        {
            exe.shutdownNow();
            exe = null;
            MyLog.d("lumo", "线程池...关闭");
        }
        stopSelf();
    }

    private void start()
    {
        isStoptest = false;// 开启所有线程
        exe = Executors.newFixedThreadPool(poolsize);// 创建可重用的有固定线程数的线程池
        MyLog.d("lumo", "线程个数:" + poolsize);

        for (int i = 0; i < poolsize; i++)
        // 新增线程，用于执行上传
        {
            exe.execute(new MTimerTask());
        }
    }

    public void StartTest()
    {
        if (exe == null)
        {
            start();
        }
        MyLog.d("lumo", "speedtestservice start...网络测速开始");
        startTest_Upload();
    }

    public class MTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            while (!isStoptest)// 未停止则持续取任务
            {
                if (TaskQueue.size() > 0)// 有任务
                {
                    String tasktype = TaskQueue.poll();
                    if (tasktype != null)
                    {
                        if (!isFinish && tasktype.equals("TASK_UPLOAD"))
                        {
                            upload();
                        } else
                        {
                            SystemClock.sleep(10);
                            continue;
                        }
                    } else
                        SystemClock.sleep(10);
                } else
                    SystemClock.sleep(10);
            }
        }
    };

    /**
     * 开始上传速率测试
     */
    private void startTest_Upload()
    {
        MyLog.d("lumo", "speedtestservice start...网络测速开始_上传");

        starttime = lasttime = SystemClock.elapsedRealtime();
        maxspeed = 0;
        time = 0.5f;
        isFinish = false;// 测试中
        isStoptest = false;// 启动线程
        revCount.set(0);
        delaysum.set(0);
        lastbytesbyfile = 0;
        firstbytesbysystem_total_upload = lastbytesbysystem_total_upload = TrafficStats.getTotalTxBytes();
        requestsuccessCount.set(0);
        loadTask("TASK_UPLOAD");// 加载队列任务
        addFlowListen();// 开启速率监控
        MyLog.d("lumo", "revCount:" + revCount.get());
    }

    /**
     * 上传测速
     */
    public void upload()
    {
        File file = new File("");
        HttpURLConnection conn = null;
        try
        {
            URL url = new URL(uploadurl + "?imsi=" + PhoneInfoUtil.getImsi(this) + "&imei=" + PhoneInfoUtil.getImei(this) + "&submittime=" + URLEncoder.encode(DateTimeUtil.getCurrDateTimeStr(), "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Content-Type", "application/zip");// 流类型
            conn.setRequestProperty("Content-Length", file.length() + "");// 流长度
            conn.setRequestProperty("connection", "Keep-Alive");// 长连接
            conn.setRequestMethod("POST");
            conn.setDoInput(true);// 是否输入参数
            conn.setDoOutput(true);// 说明需要写数据给服务端
            conn.setUseCaches(false);// 不使用缓存
            conn.setChunkedStreamingMode(0);
            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());// 获取输出流
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(outStream), 1024);

            byte[] bs = new byte[1024];
            for (int i = 0; i < bs.length; i++)
                bs[i] = ')';

            // 持续写入数据，直到测试结束
            while (true)
            {
                if (isFinish)
                {
                    outStream.flush();
                    outStream.close();
                    return;
                }

                if (!isStart)
                    isStart = true;

                char[] ca = new String(bs).toCharArray();
                if (!isFinish)
                    revCount.addAndGet(ca.length);
                bw.write(ca, 0, ca.length);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (conn != null)
            {
                try
                {
                    conn.disconnect();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private void addFlowListen()
    {
        mHandler.postDelayed(mRunnable, testlength);// 测试时间到
        new Thread()
        {
            @Override
            public void run()
            {
                while (true)
                {
                    if (!isStart) // 等待开始传输
                    {
                        if (isFinish)
                            return;
                        SystemClock.sleep(10);
                        continue;
                    }
                    mHandler.removeCallbacks(mRunnable);

                    SystemClock.sleep(500);

                    if (!isFinish)// 测试中
                    {
                        // 计算本次流量（文件方式）
                        long nowbytes = revCount.get();// 当前写入总数大小(bytes)
                        nowtime = SystemClock.elapsedRealtime();
                        dextime = nowtime - lasttime;
                        MyLog.d("lumo", "nowbytes:" + nowbytes);
                        lasttime = nowtime;

                        int speed = (int) (((nowbytes - lastbytesbyfile) * 8 / 1024f) / (dextime / 1000f));// kbps

                        // 计算本次流量（系统接口返回）
                        long nowflow = TrafficStats.getTotalTxBytes();
                        int speed2 = (int) (((nowflow - lastbytesbysystem_total_upload) * 8 / 1024f) / (dextime / 1000f));// kbps

                        MyLog.d("lumo", "速率:" + speed + "kbps");
                        MyLog.d("lumo", "速率(系统):" + speed2 + "kbps");

                        // 设置本次总流量
                        lastbytesbyfile = nowbytes;
                        lastbytesbysystem_total_upload = nowflow;

                        // 计算平均速率(文件方式)
                        int avgspeed = (int) (((lastbytesbyfile) * 8 / 1024f) / ((nowtime - starttime) / 1000f));// kbps

                        // 计算平均速率（系统接口返回）
                        int avgspeed2 = (int) (((lastbytesbysystem_total_upload - firstbytesbysystem_total_upload) * 8 / 1024f) / ((nowtime - starttime) / 1000f));// kbps

                        MyLog.d("lumo", "平均速率:" + avgspeed + "kbps");
                        MyLog.d("lumo", "平均速率(系统):" + avgspeed2 + "kbps");

                        if (PhoneInfoUtil.isMobile("HUAWEI D2-6070"))
                        {
                            if (speed > maxspeed)
                            {
                                maxspeed = speed;
                                MyLog.d("lumo", "max speed:" + maxspeed);
                            }
                            if (mOnHttpListener != null)
                            {
                                if (time == (int) time)// 反馈当前速率(每间隔1s返回一次)
                                    mOnHttpListener.OnSpeedListen(speed);

                                mOnHttpListener.OnSpeedListen(speed, avgspeed, lastbytesbyfile / 1024f);
                            }
                        } else
                        {
                            if ((lastbytesbysystem_total_upload - firstbytesbysystem_total_upload) <= 0) // 为零（获取流量出错），使用文件计算的流量
                            {
                                if (speed > maxspeed)
                                {
                                    maxspeed = speed;
                                    MyLog.d("lumo", "max speed:" + maxspeed);
                                }
                                if (mOnHttpListener != null)
                                {
                                    if (time == (int) time)// 反馈当前速率(每间隔1s返回一次)
                                        mOnHttpListener.OnSpeedListen(speed);

                                    mOnHttpListener.OnSpeedListen(speed, avgspeed, lastbytesbyfile / 1024f);
                                }
                            } else
                            {
                                if (speed2 > maxspeed)
                                {
                                    maxspeed = speed2;
                                    MyLog.d("lumo", "max speed:" + maxspeed);
                                }
                                if (mOnHttpListener != null)
                                {
                                    if (time == (int) time)// 反馈当前速率(每间隔1s返回一次)
                                        mOnHttpListener.OnSpeedListen(speed2);

                                    mOnHttpListener.OnSpeedListen(speed2, avgspeed2, (lastbytesbysystem_total_upload - firstbytesbysystem_total_upload) / 1024f);
                                }
                            }
                        }

                    }

                    time = time + 0.5f;

                    if (time >= (testlength / 1000) || (getTraffic() != -1 && ((lastbytesbysystem_total_upload - firstbytesbysystem_total_upload) >= getTraffic())))// 到达测试时间或设置的流量大小跳出
                    {
                        TaskQueue.clear();
                        isFinish = true;
                    }

                    if (isFinish)
                    {
                        SystemClock.sleep(500);
                        TaskQueue.clear();
                        isFinish = true;
                        MyLog.d("lumo", "上传测试完成");
                        if (mOnHttpListener != null)
                        {
                            if ((lastbytesbysystem_total_upload - firstbytesbysystem_total_upload) > 0)
                            {
                                mOnHttpListener.OnFinish(
                                        (requestsuccessCount.get() == 0) ? -1 : delaysum.get() / requestsuccessCount.get(), // 平均时延
                                        (int) ((((lastbytesbysystem_total_upload - firstbytesbysystem_total_upload) * 8) / ((nowtime - starttime) / 1000f)) / 1024f),
                                        maxspeed, // 最大速率
                                        requestsuccessCount.get(),
                                        (lastbytesbysystem_total_upload - firstbytesbysystem_total_upload) / 1024f); // 总流量
                            } else
                            {
                                mOnHttpListener.OnFinish(
                                        (requestsuccessCount.get() == 0) ? -1 : delaysum.get() / requestsuccessCount.get(),
                                        (int) (((lastbytesbyfile * 8) / ((nowtime - starttime) / 1000f)) / 1024f),
                                        maxspeed, // 最大速率
                                        requestsuccessCount.get(),
                                        lastbytesbyfile / 1024f);
                            }
                        }

                        stopTest();// 停止测试

                        return;
                    }
                }
            }
        }.start();
    }

    private Runnable mRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            isFinish = true;
            if (mOnHttpListener != null)
                mOnHttpListener.OnFinish(-1, 0, 0, 0, 0f);
            stopTest();// 停止测试，释放服务
        }
    };

    /**
     * 加载队列任务
     *
     * @param tasktype 任务类型
     */
    private void loadTask(final String tasktype)
    {
        TaskQueue.clear();
        for (int i = 0; i < taskCapacity; i++)
        {
            try
            {
                TaskQueue.put(tasktype);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        new Thread()
        {
            @Override
            public void run()
            {
                while (!isFinish)
                {
                    try
                    {
                        TaskQueue.put(tasktype);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    public class SpeedTestBinder extends Binder
    {
        public SpeedTestService_Upload getService()
        {
            return SpeedTestService_Upload.this;
        }
    }

}
