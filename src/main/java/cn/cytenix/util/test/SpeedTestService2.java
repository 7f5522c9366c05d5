/*
 * Runs a timed network throughput test as a bound Android service: first a download phase, then an
 * upload phase, each lasting about testlength milliseconds. StartTest creates a fixed pool of
 * worker threads that take task tokens from TaskQueue, while a producer thread keeps the queue
 * filled with the current phase's token; each token makes a worker run one full Download or
 * Upload. A separate monitor thread samples byte counts every 500 ms, both the service's own
 * counter and the device-wide TrafficStats counters, and reports speeds in kbit/s to the single
 * OnHttpListener2. When the download phase ends, the monitor waits for busy workers to drain, then
 * starts the upload phase, and StopTest runs after upload. Clients bind, register a listener,
 * optionally set the URL, pool size and length, then call StartTest.
 */
package cn.cytenix.util.test;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import cn.cytenix.util.MyLog;
import cn.cytenix.util.Tools;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class SpeedTestService2 extends Service {
    /**
     * Tokens put into TaskQueue; workers compare them with equals and only act on the token of the
     * phase that is still running.
     */
    private static final String TASK_DOWNLOAD = "TASK_D";
    private static final String TASK_UPLOAD = "TASK_U";
    private static final int POOL_DEFAULT_SIZE = 4;

    /**
     * Holds at most one listener; AddOnHttpListener replaces any earlier one rather than adding to
     * a list.
     */
    private OnHttpListener2 mOnHttpListener = null;
    /**
     * Highest per-sample speed in kbit/s seen in the current phase; reset when each phase starts
     * and in StopTest.
     */
    private int maxspeed = 0;
    public void AddOnHttpListener(OnHttpListener2 mOnHttpListener) {
        this.mOnHttpListener = mOnHttpListener;
    }

    private int poolsize = POOL_DEFAULT_SIZE;
    /**
     * Phase length in milliseconds, used as the watchdog delay and, after integer division by
     * 1000, as the seconds limit for sampling; 15000 gives 15, while any value below 1000 gives 0
     * and ends a phase after its first sample.
     */
    private int testlength = 15000;
    private String testurl = "http://www.baidu.com";
    private String uploadurl = "203.0.113.10:8090/UEPGD/submit/CapturedFile.aspx";

    public int getTestlength() {
        return testlength;
    }

    public void setTestlength(int testlength) {
        this.testlength = testlength;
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

    public void setPoolsize(int poolsize) {
        this.poolsize = poolsize;
    }

    public String getUploadurl() {
        return uploadurl;
    }

    public void setUploadurl(String uploadurl) {
        this.uploadurl = uploadurl;
    }

    //监听响应流量变化
    private long lastbytesbyfile = 0;
    /**
     * Device-wide received-byte counter at the phase start (first) and at the latest sample
     * (last); their difference is the phase total.
     */
    private long lastbytesbysystem_total_download = 0;
    private long firstbytesbysystem_total_download = 0;

    private long lastbytesbysystem_total_upload = 0;
    private long firstbytesbysystem_total_upload = 0;

    /**
     * Number of workers currently handling a token, changed under the service lock; the phase
     * switch polls it every 100 ms and waits until it reaches zero.
     */
    private volatile int threads = 0;

    /**
     * The static constant taskCapacity is a compile-time constant, so it is already 100 here even
     * though it is declared below.
     */
    public LinkedBlockingQueue<String> TaskQueue = new LinkedBlockingQueue<String>(taskCapacity);

    public static final int taskCapacity = 100;



    /**
     * Null whenever no pool is running; StartTest builds one only when null, and StopTest shuts it
     * down and sets it back to null.
     */
    private ExecutorService exe =null;

    /**
     * Elapsed seconds of the phase in half-second steps, starting at 0.5; when it is a whole
     * number the one-argument per-second callback also fires, so 1.0 triggers both callbacks and
     * 1.5 only the three-argument one.
     */
    private float time = 0.5f;

    /**
     * Bytes counted by the service itself: bytes read in Download, or characters handed to the
     * writer in Upload.
     */
    public AtomicInteger revCount = new AtomicInteger(0);
    /**
     * Successful download requests and the sum of their connect-to-stream times in ms; the final
     * callbacks report delaysum / count as average delay, or -1 when the count is zero.
     */
    public AtomicInteger requestsuccessCount= new AtomicInteger(0);
    public AtomicLong delaysum= new AtomicLong(0);

    /**
     * Phase-end flags polled by the transfer loops, the producer thread and the monitor; setting
     * one stops all work for that phase.
     */
    public boolean isFinish_down = false;
    public boolean isFinish_up = false;

    /**
     * While true, every worker loop exits; StartTest clears it and StopTest sets it again.
     */
    public boolean isStoptest = true;

    /**
     * Times from elapsedRealtime: starttime marks the phase start and lasttime the previous
     * sample, so nowtime minus lasttime gives each sample interval.
     */
    private long starttime = 0,lasttime = 0,nowtime = 0;
    private long dextime = 500;
    /**
     * Set once from the first successful connection and reported once through OnFirstDelay;
     * StopTest does not reset it, so later runs do not report it again.
     */
    private long firstdelay = -1;

    /**
     * A Handler created without a Looper argument is bound to the Looper of the thread that
     * constructs the service, so the watchdog runnables run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Download watchdog, posted testlength ms after the phase starts and removed by the monitor
     * once data arrives; it fires only when no bytes arrived in time, reports failure with -1 and
     * zeros, and still moves on to upload.
     */
    private Runnable mRunnable_down = new Runnable() {
        @Override
        public void run() {
            isFinish_down = true;
            if (mOnHttpListener != null) {
                mOnHttpListener.OnDownLoadFinish(-1,0,0,0,0);
            }
            // Waiting happens on a new thread so the 100 ms polling loop does not block the
            // Handler's thread.
            new Thread()
            {
                @Override
                public void run() {
                    while (true) {
                        SystemClock.sleep(100);
                        MyLog.d("awen","线程数:"+threads);
                        if (threads <=0) {
                            break;
                        }
                    }

                    starttest_upload();
                }
            }.start();

        }
    };
    /**
     * Set when the first downloaded chunk arrives; the monitor holds off sampling until it is
     * true.
     */
    private boolean isStart_down = false;

    /**
     * Upload watchdog: reports -1 and zeros when no upload data started within testlength ms, then
     * ends the whole test.
     */
    private Runnable mRunnable_up = new Runnable() {

        @Override
        public void run() {
            isFinish_up = true;
            if (mOnHttpListener != null) {
                mOnHttpListener.OnUpLoadFinish(-1,0,0,0,0);
            }
            StopTest();
        }
    };

    private boolean isStart_up = false;


    @Override
    public void onCreate() {
        super.onCreate();
        MyLog.d("awen","speedtestservice come in");
        // Both phases start unfinished so that a phase started later is not skipped at once.
        isFinish_down = false;
        isFinish_up = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; no test
        // restarts on its own.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.d("awen","speedtestservice stop...网络测速停止");
        StopTest();
    }

    /**
     * Ends all activity: the finish flags stop the transfer, producer and monitor loops,
     * isStoptest makes workers leave their loop, counters go back to zero, and the traffic
     * baselines are re-read before the pool is shut down and the service asks to stop itself.
     */
    public void StopTest() {
        MyLog.d("awen","StopTest");
        TaskQueue.clear();
        isFinish_down = true;
        isFinish_up = true;
        time = 0.5f;
        revCount.set(0);
        requestsuccessCount.set(0);
        delaysum.set(0);
        maxspeed = 0;
        lastbytesbyfile = 0;
        lastbytesbysystem_total_download = firstbytesbysystem_total_download = TrafficStats.getTotalRxBytes();
        lastbytesbysystem_total_upload = firstbytesbysystem_total_upload = TrafficStats.getTotalTxBytes();
        isStoptest = true;
        if (exe!=null) {
            // shutdownNow interrupts the worker threads; the flags set above are what end their
            // polling loops.
            exe.shutdownNow();
            exe = null;
            MyLog.d("awen","线程池...关闭");
        }
        this.stopSelf();
    }

    /**
     * Worker body, run as a plain Runnable on the executor; each pool thread runs one instance
     * until isStoptest is true.
     */
    public class MTimerTask extends TimerTask {

        @Override
        public void run() {
            // Busy loop: one polled token yields one complete Download or Upload call, and tokens
            // for a phase that has already finished are dropped after a 10 ms pause.
            while(!isStoptest)
                if (TaskQueue.size()>0)
                {
                    // The worker counts itself busy before polling, so the phase switch cannot see
                    // zero while a token is being handled.
                    synchronized (SpeedTestService2.this) {
                        threads++;
                    }
                    String tasktype = TaskQueue.poll();
                    MyLog.d("awen","task:"+tasktype);
                    if (tasktype!=null) {
                        if (!isFinish_down&&tasktype.equals(TASK_DOWNLOAD))
                        {
                            Download();
                        }
                        else if (!isFinish_up&&tasktype.equals(TASK_UPLOAD)) {
                            Upload();
                        }
                        else {
                            // Reached for a leftover token of the finished phase, for example
                            // download tokens still queued after the switch to upload.
                            SystemClock.sleep(10);
                        }
                    }
                    else {
                        SystemClock.sleep(10);
                    }
                    synchronized (SpeedTestService2.this) {
                        threads--;
                    }
                }
                else {
                    SystemClock.sleep(10);
                }
        }

    }

    /**
     * poolsize is read only here, so setPoolsize takes effect at the next StartTest after
     * StopTest; the pool size is also the number of parallel connections.
     */
    private void start() {
        exe =Executors.newFixedThreadPool(poolsize);
        MyLog.d("awen","线程个数:"+poolsize);

        MTimerTask mMTimerTask = null;
        for (int i = 0; i < poolsize; i++) {
            mMTimerTask = new MTimerTask();
            exe.execute(mMTimerTask);
        }
    }

    public void StartTest()
    {
        // Must be cleared before start(), or the new workers would leave their loop at once.
        isStoptest = false;

        //线程池重启
        if (exe ==null) {
            start();
        }

        MyLog.d("awen","speedtestservice start...网络测速开始");
        starttest_download();
    }

    /**
     * Resets the download counters, takes the receive baseline, fills the queue and starts the
     * watchdog and monitor; the second isStoptest check skips queue loading when StopTest ran
     * during the reset.
     */
    private void starttest_download()
    {
        if (isStoptest)return;
        // Forced to zero because a new phase expects no busy workers; the switch to upload only
        // happens after the count reached zero.
        threads = 0;
        MyLog.d("awen","speedtestservice start...网络测速开始_下载");
        starttime = lasttime = SystemClock.elapsedRealtime();
        maxspeed = 0;
        time = 0.5f;
        revCount.set(0);
        delaysum.set(0);
        lastbytesbyfile =0;
        // getTotalRxBytes counts the whole device, so the system-based speed includes any other
        // traffic received at the same time.
        lastbytesbysystem_total_download = firstbytesbysystem_total_download = TrafficStats.getTotalRxBytes();
        isFinish_down = false;
        if (isStoptest)return;
        requestsuccessCount.set(0);
        LoadTask(TASK_DOWNLOAD);
        AddFlowListen(TASK_DOWNLOAD);
    }

    /**
     * Called from the monitor thread or the watchdog helper thread, only after all workers
     * finished their download calls.
     */
    private void starttest_upload()
    {
        if (isStoptest)return;
        threads = 0;
        MyLog.d("awen","speedtestservice start...网络测速开始_上传");
        starttime = lasttime = SystemClock.elapsedRealtime();
        maxspeed = 0;
        time = 0.5f;
        revCount.set(0);
        delaysum.set(0);
        isFinish_up = false;
        if (isStoptest)return;
        lastbytesbyfile =0;
        lastbytesbysystem_total_upload = firstbytesbysystem_total_upload = TrafficStats.getTotalTxBytes();
        requestsuccessCount.set(0);
        LoadTask(TASK_UPLOAD);
        AddFlowListen(TASK_UPLOAD);
        MyLog.d("awen", "revCount:"+revCount.get());
    }

    /**
     * One HTTP GET per call: the time until the input stream opens is the delay, then 512-byte
     * reads add to revCount until end of stream or phase end; when the body ends early the worker
     * takes another token and repeats.
     */
    public void Download() {
        InputStream con = null;
        byte[] buffer=new byte[512];
        long firsttime,secondtime;
        try {
            firsttime = System.currentTimeMillis();
            if (!testurl.startsWith("http://") && !testurl.startsWith("https://")) {
                testurl = "http://" + testurl;
            }
            URL url = new URL(testurl);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            urlConnection.setRequestProperty("User-Agent", "Mozilla/4.0");
            // On a 3 s timeout or any other error the exception is logged and the token is used up
            // without counting a success.
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);
            urlConnection.setDoInput(true);
            con= urlConnection.getInputStream();
            secondtime = System.currentTimeMillis();
            if (firstdelay==-1&&mOnHttpListener!=null)
            {
                firstdelay = secondtime - firsttime;
                mOnHttpListener.OnFirstDelay(firstdelay);
            }
            while(!isFinish_down){
                int ct=con.read(buffer);
                if(ct == -1){
                    break;
                }
                if (!isStart_down) {
                    isStart_down = true;
                }
                if (!isFinish_down) {
                    revCount.addAndGet(ct);
                }
            }
            // Only reached when the read loop ends normally, so failed requests add neither delay
            // nor success.
            delaysum.addAndGet(secondtime - firsttime);
            requestsuccessCount.addAndGet(1);
        }
        catch (Exception e) {
            MyLog.e("awen", "超时");
        }
        finally
        {
            if (con!=null) {
                try {
                    con.close();
                } catch (Exception e) {
                    MyLog.e("awen","stream 关闭失败");
                }
            }
        }

    }


    /**
     * One chunked POST per call that keeps writing 1024-character blocks until isFinish_up is set;
     * revCount counts characters given to the BufferedWriter, not bytes confirmed by the network,
     * and the response is never read.
     */
    public void Upload() {
        HttpURLConnection urlConn = null;
        char[] str;
        File file = new File("");
        try {
            String urlAll = "http://"+this.uploadurl;
            URL url = new URL(urlAll);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestProperty("Content-Type", "application/zip");
            urlConn.setRequestProperty("Content-Length", file.length() + "");
            urlConn.setRequestProperty("connection", "Keep-Alive");
            urlConn.setRequestMethod("POST");
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            urlConn.setConnectTimeout(3000);
            urlConn.setReadTimeout(3000);
            urlConn.setUseCaches(false);
            // A chunk length of 0 selects the default chunk size, so the body streams out instead
            // of being buffered whole before sending.
            urlConn.setChunkedStreamingMode(0);
            DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(dos), 1024);
            byte[] barry = new byte[1024];
            // 发送信息体内容
            for (int i = 0; i < barry.length; i++) {
                // An ASCII character encodes to one byte, so each 1024-character block is 1024
                // bytes on the wire.
                barry[i] = ')';
            }
            while (true) {
                // Flushing and closing the stream sends the buffered data and finishes the chunked
                // body; the finally block then disconnects.
                if (isFinish_up)
                {
                    dos.flush();
                    dos.close();
                    break;
                }
                if (!isStart_up) {
                    isStart_up = true;
                }
                String s = new String(barry);
                str = s.toCharArray();
                // The count is added before the write, so characters still sitting in the writer's
                // buffer are already counted.
                if (!isFinish_up) {
                    revCount.addAndGet(str.length);
                }
                bw.write(str, 0, str.length);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                if (urlConn!=null) {
                    urlConn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the phase watchdog and starts the monitor thread, which waits for the first data,
     * cancels the watchdog and then takes one sample about every 500 ms until the phase ends.
     */
    private void AddFlowListen(final String tasktype)
    {
        if (tasktype.equals(TASK_DOWNLOAD)) {
            mHandler.postDelayed(mRunnable_down, testlength);
        }
        else {
            mHandler.postDelayed(mRunnable_up, testlength);
        }

        new Thread()
        {
            @Override
            public void run() {
                while(true)
                {
                    if (tasktype.equals(TASK_DOWNLOAD)) {
                        if (isFinish_down) {
                            break;
                        }
                        if (!isStart_down) {
                            SystemClock.sleep(10);
                            continue;
                        }
                        // Removing the watchdog again on later loops has no effect once it is
                        // gone.
                        mHandler.removeCallbacks(mRunnable_down);
                    }
                    else {
                        if (isFinish_up) {
                            break;
                        }
                        if (!isStart_up) {
                            SystemClock.sleep(10);
                            continue;
                        }
                        mHandler.removeCallbacks(mRunnable_up);
                    }
                    long nowbytes = 0,nowflow = 0;
                    int speed = 0,speed2 = 0;
                    int avgspeed = 0,avgspeed2 = 0;

                    // The 500 ms sleep sets the sample rate; dextime measures the real interval so
                    // speeds stay right when the thread wakes late.
                    SystemClock.sleep(500);
                    if (tasktype.equals(TASK_DOWNLOAD)) {
                        if (!isFinish_down) {
                            nowbytes = revCount.get();
                            nowtime = SystemClock.elapsedRealtime();
                            dextime = nowtime-lasttime;
                            lasttime = nowtime;
                            //网络流量换算
                            nowflow = TrafficStats.getTotalRxBytes();
                            //流量的差值
                            speed = (int) (((nowbytes-lastbytesbyfile)*8f/1024)/((dextime)/1000f));
                            // Bytes to kbit/s: 64000 bytes in a 500 ms interval give 64000*8/1024
                            // = 500 kbit over 0.5 s, so 1000 kbit/s.
                            speed2 = (int) (((nowflow-lastbytesbysystem_total_download)*8f/1024)/((dextime)/1000f));
                            lastbytesbyfile = nowbytes;
                            lastbytesbysystem_total_download = nowflow;
                            // Averages divide the phase total so far by the seconds since
                            // starttime, using the same conversion.
                            avgspeed = (int) (lastbytesbyfile*8f/1024/((nowtime-starttime)/1000f));
                            avgspeed2 = (int) ((lastbytesbysystem_total_download -firstbytesbysystem_total_download)*8f/1024/((nowtime-starttime)/1000f));
                            // The system counter is preferred once it has grown; when TrafficStats
                            // shows no growth, for example on a device without support, the
                            // service's own counter is used.
                            if (lastbytesbysystem_total_download - firstbytesbysystem_total_download>0) {
                                if (speed2 >maxspeed) {
                                    maxspeed = speed2;
                                }
                                if (mOnHttpListener!=null) {
                                    if (time==(int)time)
                                    {
                                        mOnHttpListener.OnDownLoadSpeedListen(speed2);
                                    }
                                    mOnHttpListener.OnDownLoadSpeedListen(speed2,avgspeed2,(lastbytesbysystem_total_download -firstbytesbysystem_total_download)/1024f);
                                }
                            }
                            else {
                                if (speed >maxspeed) {
                                    maxspeed = speed;
                                }
                                if (mOnHttpListener!=null) {
                                    if (time==(int)time)
                                    {
                                        mOnHttpListener.OnDownLoadSpeedListen(speed);
                                    }
                                    mOnHttpListener.OnDownLoadSpeedListen(speed,avgspeed,lastbytesbyfile/1024f);
                                }
                            }
                            time+=0.5f;
                        }
                        // With testlength 15000 the limit is 15; time starts at 0.5 and gains 0.5
                        // per sample, so the phase ends after the 29th sample.
                        if (time>=testlength/1000) {
                            TaskQueue.clear();
                            isFinish_down = true;
                        }
                        // An unfinished phase loops back for the next sample; only a finished
                        // phase falls through to the final report.
                        if (isFinish_down){}else {
                            continue ;
                        }
                        // The short pause and second clear let workers see the flag before the
                        // final figures go to the listener.
                        SystemClock.sleep(500);
                        TaskQueue.clear();
                        isFinish_down = true;
                        MyLog.d("awen", "下载测试完成");
                        if (mOnHttpListener != null) {
                            if (lastbytesbysystem_total_download -firstbytesbysystem_total_download>0)
                            {
                                // Final average is the phase total over elapsed seconds: 1,920,000
                                // bytes in 15 s give 1,920,000*8/1024/15 = 1000 kbit/s.
                                mOnHttpListener.OnDownLoadFinish(requestsuccessCount.get()==0?-1:delaysum.get()/requestsuccessCount.get(),(int) ((lastbytesbysystem_total_download -firstbytesbysystem_total_download)*8f/1024/((nowtime-starttime)/1000f)),
                                        maxspeed, requestsuccessCount.get(),(lastbytesbysystem_total_download -firstbytesbysystem_total_download)/1024f);
                            }
                            else {
                                mOnHttpListener.OnDownLoadFinish(requestsuccessCount.get()==0?-1:delaysum.get()/requestsuccessCount.get(),(int) (lastbytesbyfile*8/((nowtime-starttime)/1000f)/1024),
                                        maxspeed,  requestsuccessCount.get(),lastbytesbyfile/1024f);
                            }
                        }
                        // Workers leave their read loops once isFinish_down is true; upload starts
                        // only after every busy worker has returned.
                        while (true) {
                            SystemClock.sleep(100);
                            MyLog.d("awen","线程数:"+threads);
                            if (threads <=0) {
                                break;
                            }
                        }
                        // The upload phase starts on this monitor thread, which then ends;
                        // starttest_upload launches a new monitor.
                        starttest_upload();
                        break;
                    }
                    else {
                        if (!isFinish_up) {
                            nowbytes = revCount.get();
                            nowtime = SystemClock.elapsedRealtime();
                            dextime = nowtime-lasttime;
                            lasttime = nowtime;
                            speed = (int) (((nowbytes-lastbytesbyfile)*8f/1024)/((dextime)/1000f));
                            //网络流量换算
                            nowflow = TrafficStats.getTotalTxBytes();
                            //流量的差值
                            speed2 = (int) (((nowflow-lastbytesbysystem_total_upload)*8f/1024)/((dextime)/1000f));
                            MyLog.d("awen","速率:"+speed +"kbps");
                            MyLog.d("awen","速率(系统):"+speed2 +"kbps");
                            lastbytesbyfile = nowbytes;
                            lastbytesbysystem_total_upload = nowflow;
                            avgspeed = (int) (lastbytesbyfile*8f/1024/((nowtime-starttime)/1000f));
                            avgspeed2 = (int) ((lastbytesbysystem_total_upload -firstbytesbysystem_total_upload)*8f/1024/((nowtime-starttime)/1000f));
                            MyLog.d("awen","平均速率:"+avgspeed +"kbps");
                            MyLog.d("awen","平均速率(系统):"+avgspeed2 +"kbps");
                            // Upload sample speeds pass through Tools.getLimitSpeed before the
                            // maximum and callbacks; the averages are reported unchanged.
                            speed = Tools.getLimitSpeed(getApplicationContext(), speed);
                            speed2 = Tools.getLimitSpeed(getApplicationContext(), speed2);
                            if (lastbytesbysystem_total_upload - firstbytesbysystem_total_upload>0) {
                                if (speed2 >maxspeed) {
                                    maxspeed = speed2;
                                }
                                if (mOnHttpListener!=null) {
                                    if (time==(int)time)
                                    {
                                        mOnHttpListener.OnUpLoadSpeedListen(speed2);
                                    }
                                    mOnHttpListener.OnUpLoadSpeedListen(speed2,avgspeed2,(lastbytesbysystem_total_upload -firstbytesbysystem_total_upload)/1024f);
                                }
                            }
                            else {
                                if (speed >maxspeed) {
                                    maxspeed = speed;
                                }
                                if (mOnHttpListener!=null) {
                                    if (time==(int)time)
                                    {
                                        mOnHttpListener.OnUpLoadSpeedListen(speed);
                                    }
                                    mOnHttpListener.OnUpLoadSpeedListen(speed,avgspeed,lastbytesbyfile/1024f);
                                }
                            }
                            time+=0.5f;
                        }
                        // Same limit as the download phase; reaching it ends the upload phase.
                        if (time>=testlength/1000) {
                            TaskQueue.clear();
                            isFinish_up = true;
                        }
                        if (isFinish_up){}else {
                            continue ;
                        }
                        SystemClock.sleep(500);
                        TaskQueue.clear();
                        isFinish_up = true;
                        MyLog.d("awen", "上传测试完成");
                        if (mOnHttpListener != null) {
                            if (lastbytesbysystem_total_upload -firstbytesbysystem_total_upload>0)
                            {
                                mOnHttpListener.OnUpLoadFinish(requestsuccessCount.get()==0?-1:delaysum.get()/requestsuccessCount.get(),(int) ((lastbytesbysystem_total_upload -firstbytesbysystem_total_upload)*8/((nowtime-starttime)/1000f)/1024),
                                        maxspeed, requestsuccessCount.get(),(lastbytesbysystem_total_upload -firstbytesbysystem_total_upload)/1024f);
                            }
                            else {
                                mOnHttpListener.OnUpLoadFinish(requestsuccessCount.get()==0?-1:delaysum.get()/requestsuccessCount.get(),(int) (lastbytesbyfile*8/((nowtime-starttime)/1000f)/1024),
                                        maxspeed, requestsuccessCount.get(),lastbytesbyfile/1024f);
                            }
                        }
                        // Upload is the last phase, so the whole test ends here.
                        StopTest();
                        break;
                    }
                }
            }
        }.start();
    }

    /**
     * Refills the queue with 100 tokens, then keeps adding tokens from a producer thread until the
     * phase's finish flag is set; put blocks while the queue is full, so the producer runs only as
     * fast as workers take tokens.
     */
    private void LoadTask(final String tasktype)
    {
        TaskQueue.clear();
        for (int i = 0; i < taskCapacity; i++) {
            try {
                // The queue was just cleared, so these puts fill it to capacity without blocking.
                TaskQueue.put(tasktype);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        new Thread()
        {
            @Override
            public void run() {
                while(true)
                {
                    if (tasktype.equals(TASK_DOWNLOAD))
                    {
                        if (isFinish_down) {
                            break;
                        }
                    }
                    else {
                        if (isFinish_up) {
                            break;
                        }
                    }
                    try {
                        TaskQueue.put(tasktype);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private SpeedTestBinder mBinder = new SpeedTestBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    /**
     * Local binder that hands clients the service instance itself, so they can call
     * AddOnHttpListener, the setters and StartTest directly.
     */
    public class SpeedTestBinder extends Binder
    {

        public SpeedTestService2 getService()
        {
            return SpeedTestService2.this;
        }
    }
}
