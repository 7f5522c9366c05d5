package cn.cytenix.util.test;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.cytenix.util.MyLog;

/**
 * 上传速率测试接口
 */
public class SpeedTest_Upload
{
    private Context mContext;
    private long traffic = -1; // 设置本次测试消耗流量,MB
    private int testlength = 15000; // 默认测试时间15秒
    private int poolsize = 4; // 默认线程数4个
    private String uploadurl = "203.0.113.31:8090/UEPGD/submit/CapturedFile.aspx";// 默认的上传测试地址
    private SpeedTestService_Upload mService = null;
    private OnHttpListener mOnHttpListener = null;

    public SpeedTest_Upload(Context context, int testlength, int poolsize, String uploadurl)
    {
        this.mContext = context;
        this.testlength = testlength;
        this.poolsize = poolsize;
        this.uploadurl = uploadurl;
    }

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

    public void StartTest()
    {
        mContext.bindService(new Intent(mContext, SpeedTestService_Upload.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    public void StopTest()
    {
        try
        {
            mContext.unbindService(mConnection);
        } catch (Exception e)
        {

        }
    }

    private ServiceConnection mConnection = new ServiceConnection()
    {

        @Override
        public void onServiceDisconnected(ComponentName name)
        {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            SpeedTestService_Upload.SpeedTestBinder mBinder = (SpeedTestService_Upload.SpeedTestBinder) service;
            mService = mBinder.getService();
            mService.setTraffic(getTraffic() == -1 ? getTraffic() : getTraffic() * 1024 * 1024);// 设置流量
            mService.setTestlength(testlength);
            mService.setPoolsize(poolsize);
            mService.setUploadurl(uploadurl);
            mService.AddOnHttpListener(new OnHttpListener()
            {

                @Override
                public void OnSpeedListen(int speed, int avgSpeed, float loadSize)// 带历史平均速率
                {
                    if (mOnHttpListener != null)
                        mOnHttpListener.OnSpeedListen(speed, avgSpeed, loadSize);
                }

                @Override
                public void OnFinish(long delay, int avgspeed, int maxspeed, int DownloadSuccessCount, float totalTraffic)
                {
                    MyLog.d("lumo", "Donw SpeedTest finish");
                    MyLog.d("lumo", String.format("delay:%d,avgspeed:%d,maxspeed:%d,successcount:%d,loadsize:%.2f", delay, avgspeed, maxspeed, DownloadSuccessCount, totalTraffic));
                    if (mOnHttpListener != null)
                        mOnHttpListener.OnFinish(delay, avgspeed, maxspeed, DownloadSuccessCount, totalTraffic);
                }

                @Override
                public void OnSpeedListen(int speed)// 即时速率
                {

                    if (mOnHttpListener != null)
                        mOnHttpListener.OnSpeedListen(speed);
                    MyLog.d("lumo", "下载速度:" + speed + "kbps");// kbps
                }
            });
            mService.StartTest();
        }
    };
}
