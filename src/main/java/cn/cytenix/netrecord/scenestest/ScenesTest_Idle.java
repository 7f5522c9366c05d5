/*
 * Samples the phone's signal level once a second for a configured number of seconds and draws the
 * readings on a chart. StartTest starts a Timer whose task calls CollectData until the time is up,
 * then calls the finish listener and StopTest. CollectData reads the LTE or general signal
 * strength from mService, keeps a rolling window and posts a copy of it to the chart through the
 * Handler.
 */
package cn.cytenix.netrecord.scenestest;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.ui.RxlevChartView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ScenesTest_Idle 
{
	private Context context;
	private GeneralService mService;
	private RxlevChartView mRxlevChartView;
	/**
	 * Replaced by the constructor's argument before init runs, so this default object is never
	 * read.
	 */
	private Config_Idle config = new Config_Idle();
	private TextView tv_config;
	private TextView tv_scenestest_title;
	private View view;
	/**
	 * Rolling window of at most 59 readings, oldest first; changed only inside the synchronized
	 * CollectData.
	 */
	private ArrayList<Integer> datas = new ArrayList<Integer>();
    private int nowrxlev = 0;
    /**
     * Null before StartTest and after StopTest.
     */
    private Timer mTimer;

	/**
	 * Posts to the Looper of the constructing thread, where the chart is updated.
	 */
	private Handler mHandler = new Handler();
	private OnTestFinishListener mOnTestFinishListener = null;
	
	public ScenesTest_Idle(Context context,Config_Idle config,GeneralService mService)
	{
		this.context = context;
		this.config = config;
		this.mService = mService;
		init();
	}
	public void AddOnTestFinishListener(OnTestFinishListener mOnTestFinishListener)
	{
		this.mOnTestFinishListener = mOnTestFinishListener;
	}
	
	private void init()
	{
		view = View.inflate(context, R.layout.scenestest_idle, null);
		mRxlevChartView = (RxlevChartView) view.findViewById(R.id.rxlevChartView1);
		mRxlevChartView.init(context);
		mRxlevChartView.setGridColor(context.getResources().getColor(R.color.blue7)); 
		tv_config = (TextView) view.findViewById(R.id.tv_config);
		tv_config.setText(String.format("测试%d秒", config.getCollecttimelength()));
		tv_scenestest_title = (TextView) view.findViewById(R.id.tv_scenestest_title);
		tv_scenestest_title.setText("空闲测试");
		
	}
	public View getView()
	{
		return view;
	}
	public void StartTest() 
	{
		// Elapsed real time keeps counting during deep sleep and is not moved by wall-clock
		// changes.
		long begintime = SystemClock.elapsedRealtime();
        mTimer = new Timer();
        // The first tick runs at once, then one every 1000 ms. With a getCollecttimelength() of
        // 60, ticks at 0 through 59 seconds collect about 60 readings, and the tick at 60 seconds
        // finishes.
        mTimer.scheduleAtFixedRate(new TimerTask() 
        {
            @Override
            public void run()
            {
                if ((SystemClock.elapsedRealtime()) - begintime < config.getCollecttimelength()*1000)
                {
                    CollectData();
                }
                else
                {
                	// The finish listener is called on the Timer's thread, not on the Handler's.
                	if(mOnTestFinishListener!=null)
                		mOnTestFinishListener.OnFinish();
                    StopTest();
                }
            }
        }, 0, 1000);
	}
	 private synchronized void CollectData()
	    {
	        // Removing before adding caps the list at 59: at 59 entries the oldest is dropped, and
	        // the new reading brings it back to 59.
	        if (datas.size() > 58)
	        {
	            datas.remove(0);
	        }
	        // LTE networks use the LTE reading; any other network type uses the general one.
	        if (mService.getNetworkType().equals("LTE"))
	        {
	        	nowrxlev = mService.getLteSignalStrength();
	        }
	        else
	        {
	        	nowrxlev = mService.getSignalStrength();
	        }
	        datas.add(nowrxlev);
	        // The chart gets a copy of the list, so the Timer thread does not change what the
	        // chart is drawing.
	        final ArrayList<Integer> snapshot = new ArrayList<Integer>(datas);
	        mHandler.post(new Runnable()
	        {
				@Override
				public void run() {
					mRxlevChartView.update(snapshot);
				}
			});
	    }
	/**
	 * Cancelling from inside a running task is allowed, and that task still finishes. Calling this
	 * before StartTest, or a second time, hits the null timer, and the exception is swallowed.
	 */
	public void StopTest()
	{
		try 
		{
			mTimer.cancel();
            mTimer = null;
		} 
		catch (Exception e) 
		{
			
		}
	}
}
