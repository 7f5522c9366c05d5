/*
 * Runs a video streaming test in which each URL from the Config_Video list is played getTestcount
 * times in a VideoView, and each play is measured and saved as one record. StartTest calls play().
 * play() saves the previous play's TestInfoVideo, picks the URL, arms a timeout and starts
 * playback. onPrepared records the startup delay, and onBufferingUpdate computes speeds and
 * fluency until buffering completes or the time limit passes, then queues play() again. Errors and
 * timeouts also lead back into play(), so play() both closes one play and opens the next,
 * consuming the config's URL list until the finish listener is called.
 */
package cn.cytenix.netrecord.scenestest;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestInfoVideo;
import cn.cytenix.netrecord.db.SQLiteHelperOfTestData;
import cn.cytenix.netrecord.db.TestDataDB;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.Tools;

public class ScenesTest_Video implements MediaPlayer.OnBufferingUpdateListener
{
    private VideoView mVideoView;
    private String testurl;
    /**
     * testindex counts plays of the current URL (1 to testcount after play() runs) and urlindex
     * counts URLs taken so far; while either is 0 no play has finished, so play() has nothing to
     * save.
     */
    private int testindex = 0;
    private int urlindex = 0;
    /**
     * Start of the current timing window: set when play() begins and reset in onPrepared, so after
     * preparation it marks the start of playback rather than the request.
     */
    private long begintime = 0;
    /**
     * Startup delay in ms of the current play, from play() to onPrepared; it is added back into
     * the elapsed time and into the fluency formula.
     */
    private long waittime = -1;
    /**
     * Received-byte counter taken at preparation; average speed and total flow are measured from
     * it, while lastflow and lasttime hold the previous sample for the instantaneous speed.
     */
    private long beginflow = 0;
    private long lastflow = 0;
    private long lasttime = 0;
    private GeneralService mService;
    private TestInfoVideo testInfoVideo = new TestInfoVideo();
    private OnTestFinishListener mOnTestFinishListener = null;
    /**
     * UID whose received bytes are read as playback traffic; getRxBytes falls back to the device
     * total when this yields nothing.
     */
    final private int MEDIA_UID = 1013;
    private SQLiteHelperOfTestData sqlHelper = null;
    private Context context;
    private View view;
    private Config_Video config;
    private TextView tv_config;
    private TextView tv_scenestest_title;
    /** 用于存放一个item的容器 */
    private LinearLayout ll_item;
    private RelativeLayout rl_progress;
    private ProgressBar pb;
    /**
     * Created on the constructing thread, so the timeout and each queued play() run on that
     * thread.
     */
    private Handler mHandler = new Handler();

    /**
     * 
     * @param context
     * @param config
     *            测试参数
     * @param mService
     * @param sqlHelper
     */
    public ScenesTest_Video(Context context, Config_Video config, GeneralService mService,SQLiteHelperOfTestData sqlHelper)
    {
        super();
        this.context = context;
        this.config = config;
        this.mService = mService;
        this.sqlHelper = sqlHelper;
        initView();
    }

    public void AddOnTestFinishListener(OnTestFinishListener mOnTestFinishListener)
    {
        this.mOnTestFinishListener = mOnTestFinishListener;
    }

    public void setConfig(Config_Video config)
    {
        this.config = config;
    }

    protected void initView()
    {
        view = View.inflate(context, R.layout.scenestest_video, null);
        ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
        tv_config = (TextView) view.findViewById(R.id.tv_config);
        mVideoView = (VideoView) view.findViewById(R.id.video);
        rl_progress = (RelativeLayout) view.findViewById(R.id.rl_progress);
        rl_progress.setVisibility(RelativeLayout.GONE);
        pb = (ProgressBar) view.findViewById(R.id.progressBar);
        tv_config.setText(Tools.FormatUnit(0, true, 1024));
        tv_scenestest_title = (TextView) view.findViewById(R.id.tv_scenestest_title);
        tv_scenestest_title.setText("视频测试");
    }

    public View getView()
    {
        return view;
    }

    /**
     * Only testindex is reset, so a second run continues with whatever URLs remain in the config,
     * and stops at once if none remain.
     */
    public void StartTest()
    {
        testindex = 0;
        play();
    }

    private long getRxBytes()
    {
        // TrafficStats counters are cumulative, so only differences between two calls are used; -1
        // means the stat is unsupported.
        long bytes = TrafficStats.getUidRxBytes(MEDIA_UID);
        if (bytes == -1 || bytes == 0)
        {
            // 无法获取媒体进程的流量时使用总流量
            bytes = TrafficStats.getTotalRxBytes();
        }
        return bytes;
    }

    private void play()
    {
        tv_config.setText(Tools.FormatUnit(0, true, 1024));
        begintime = SystemClock.elapsedRealtime();
        // 存储上一次的测试结果
        if (urlindex != 0 && testindex != 0)
        {
            testInfoVideo.setEndtime(DateTimeUtil.getCurrDateTimeStr());
            try
            {
                SQLiteDatabase db = sqlHelper.getWritableDatabase();
                TestDataDB.insertTestData(db, 9, testInfoVideo.getJsonObject()
                        .toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // The test ends when no URLs are left and either the last URL has used all its plays or no
        // URL was taken yet. If the list is empty while plays remain, the current URL is played again.
        if (config.getUrls().size() <= 0 && (testindex >= config.getTestcount() || testindex == 0))
        {
            // 停止测试，通知进行下一个测试项目
            StopTest();
            if (mOnTestFinishListener != null)
                mOnTestFinishListener.OnFinish();
            return;
        }
        if (urlindex != 0 && testindex != 0)
            SystemClock.sleep(config.getTesttimedex() * 1000);
        // After the last play of a URL the counter wraps to 0 so the block below takes the next
        // URL.
        if (testindex == config.getTestcount())
            testindex = 0;
        // 一个链接已经测试完成，播放下一个
        if (testindex == 0)
        {
            urlindex++;
            testurl = config.getUrls().remove(0);
        }
        // 测试超时处理
        mHandler.postDelayed(mRunnable, config.getTesttimelength() * 1000);
        testindex++;
        pb.setProgress(0);
        pb.setSecondaryProgress(0);
        rl_progress.setVisibility(RelativeLayout.VISIBLE);
        AddVideoListener();
        mVideoView.setVideoPath(testurl);
        mVideoView.setKeepScreenOn(true);
        // 获取本次测试的基本信息
        testInfoVideo = mService.getVideoInfo();
        testInfoVideo.setUrl(testurl);
        mVideoView.start();
        mVideoView.requestFocus();
        // Adds a new result row; the refresh methods write only to this newest row.
        AddItem();
    }

    /**
     * Timeout path: zeroes the measurements so that the record saved by the following play() shows
     * a failed play, then moves on.
     */
    private Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            StopTest();
            testInfoVideo.setDl_speed(0);
            testInfoVideo.setElapse(0);
            testInfoVideo.setFluency(0);
            testInfoVideo.setProgresss(0);
            play();
        }
    };

    private void AddVideoListener()
    {
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                MyLog.d("dev", "onError");
                // Only the extra code is recorded; the timeout is cancelled and the next play
                // starts at once without StopTest.
                testInfoVideo.setException(extra);
                mHandler.removeCallbacks(mRunnable);
                play();
                return false;
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                mHandler.removeCallbacks(mRunnable);
                // Startup delay, e.g. begintime 1000 and now 3500 gives 2500 ms.
                waittime = SystemClock.elapsedRealtime() - begintime;
                testInfoVideo.setDelay(waittime);
                begintime = SystemClock.elapsedRealtime();
                beginflow = getRxBytes();
                lastflow = beginflow;
                lasttime = begintime;
                // Buffering updates come from the MediaPlayer itself, so the listener can only be
                // attached once the player is prepared; it is removed when the play finishes.
                mp.setOnBufferingUpdateListener(ScenesTest_Video.this);
                refreshView_waittime(urlindex, waittime);
                rl_progress.setVisibility(RelativeLayout.GONE);
            }
        });
    }

    /**
     * Used between plays as well as at the end; clearing the error and prepared listeners keeps a
     * stopped play from calling back, and exceptions from the view are printed and ignored.
     */
    public void StopTest()
    {
        MyLog.d("dev", "停止视频测试");
        mHandler.removeCallbacks(mRunnable);
        try
        {
            rl_progress.setVisibility(RelativeLayout.GONE);
            mVideoView.stopPlayback();
            mVideoView.setOnErrorListener(null);
            mVideoView.setOnPreparedListener(null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        // 进度
        pb.setSecondaryProgress(percent);
        if (mVideoView.getDuration() > 0)
            pb.setProgress(mVideoView.getCurrentPosition() * 100 / mVideoView.getDuration());
        // 下载速率
        long nowflow = getRxBytes();
        long nowtime = SystemClock.elapsedRealtime();
        // Speed in kbps from the bytes since the last callback: 256000 bytes in 2000 ms gives
        // 256000*8/2.0/1024 = 1000. Two callbacks in the same millisecond divide by float zero,
        // which casts to Long.MAX_VALUE, or to 0 when no bytes arrived.
        long curspeed = (long) (((nowflow - lastflow) * 8 / ((nowtime - lasttime) / (float) 1000)) / 1024);
        lastflow = nowflow;
        lasttime = nowtime;
        tv_config.setText(Tools.FormatUnit(curspeed, true, 1024));
        // 平均下载速率 单位：kbps
        long avgspeed = (long) (((nowflow - beginflow) * 8 / ((nowtime - begintime) / (float) 1000)) / 1024);
        // Buffered media time as a percent of buffered time plus startup wait: 60000 ms at 50%
        // buffered is 30000, and with a 2000 ms wait 3000000/32000 gives 93.
        int fluency = (int) (mVideoView.getDuration() * (percent / (float) 100) * (float) 100 / (mVideoView.getDuration()
                * (percent / (float) 100) + waittime));// 流畅度
        refreshView_avgspeed_flow_fluency(avgspeed, (nowflow - beginflow) / (float) 1024, fluency);
        // 缓冲完成或达到最大测试时长时结束本次测试
        if (percent == 100 || ((nowtime - begintime + waittime) >= (config.getTesttimelength() * 1000)))
        {
            refreshView_loadtime(nowtime - begintime);
            StopTest();
            mp.setOnBufferingUpdateListener(null);
            testInfoVideo.setDl_speed(avgspeed);
            testInfoVideo.setElapse(nowtime - begintime + waittime);
            testInfoVideo.setFluency(fluency);
            testInfoVideo.setProgresss(percent);
            // Queued rather than called directly so the next play starts only after this callback
            // has returned.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    play();
                }
            });
        }
    }

    /**
     * Points at the row of the current play; each AddItem replaces it.
     */
    private ViewInflate mInflate;

    // 一个item中各控件的引用
    class ViewInflate
    {
        TextView tv_waittime;
        TextView tv_avgspeed;
        TextView tv_loadingtime;
        TextView tv_total_flow;
        TextView tv_fluency;
    }

    private void AddItem()
    {
        mInflate = new ViewInflate();
        View view_item = View.inflate(context, R.layout.scenestest_video_itemlayout, null);
        mInflate.tv_waittime = (TextView) view_item.findViewById(R.id.tv_waittime);
        mInflate.tv_avgspeed = (TextView) view_item.findViewById(R.id.tv_avgspeed);
        mInflate.tv_loadingtime = (TextView) view_item.findViewById(R.id.tv_loadingtime);
        mInflate.tv_total_flow = (TextView) view_item.findViewById(R.id.tv_total_flow);
        mInflate.tv_fluency = (TextView) view_item.findViewById(R.id.tv_fluency);
        mInflate.tv_waittime.setText("--");
        mInflate.tv_avgspeed.setText("--");
        mInflate.tv_loadingtime.setText("--");
        mInflate.tv_total_flow.setText("--");
        mInflate.tv_fluency.setText("--");
        ll_item.addView(view_item);
    }

    private void refreshView_waittime(int urlindex, long waittime)
    {
        if (mInflate != null)
        {
            mInflate.tv_waittime.setGravity(Gravity.LEFT);
            // The label is prefixed with the URL number, e.g. [2], so repeated plays of one URL
            // share a prefix.
            mInflate.tv_waittime.setText("[" + urlindex + "]" + Tools.FormatTimeUnit(waittime));
        }
    }

    private void refreshView_avgspeed_flow_fluency(long avgspeed, float downloadsize, int fluency)
    {
        if (mInflate != null)
        {
            mInflate.tv_avgspeed.setText(Tools.FormatUnit(avgspeed, true, 1024));
            mInflate.tv_total_flow.setGravity(Gravity.RIGHT);
            mInflate.tv_total_flow.setText(Tools.FormatFlowUnit(downloadsize));
            mInflate.tv_fluency.setGravity(Gravity.RIGHT);
            mInflate.tv_fluency.setText(String.format("%d%%", fluency));
        }
    }

    private void refreshView_loadtime(long loadingtime)
    {
        if (mInflate != null)
        {
            mInflate.tv_loadingtime.setText(Tools.FormatTimeUnit(loadingtime));
        }
    }
}
