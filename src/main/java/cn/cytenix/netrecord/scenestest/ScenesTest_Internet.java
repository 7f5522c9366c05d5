/*
 * Runs a browsing speed test in which each URL from the config is downloaded a set number of times
 * in a row. Each run adds a result row, draws average speed on a live chart and saves a record
 * tagged with the type 上网测试. test() starts one SpeedTest per run, and its OnFinish callback stores
 * the result and posts the next test(). When the URL list is empty and the last repeat is done,
 * the finish listener is called. StopTest sets a flag that the next callback or test() call acts
 * on.
 */
package cn.cytenix.netrecord.scenestest;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestInfoHttp;
import cn.cytenix.netrecord.db.SQLiteHelperOfTestData;
import cn.cytenix.netrecord.db.TestDataDB;
import cn.cytenix.netrecord.ui.SpeedLineChart;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.test.OnHttpListener;
import cn.cytenix.util.test.SpeedTest;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ScenesTest_Internet 
{
	  /**
	   * Its URL list shrinks as URLs are taken, so one full sequence empties it.
	   */
	  private Config_Internet config;
	  /**
	   * Bound to the Looper of the constructing thread; all view changes are posted here.
	   */
	  private Handler mHandler = new Handler();
	  
	  private TextView tv_curspeed;
	  private LinearLayout ll_item;
	  private SpeedLineChart mLineChart;
	  private TextView tv_scenestest_title;
	  private View view;
	  
	  /**
	   * Average-speed points for the chart; emptied when each run starts.
	   */
	  private List<Float> datas = new ArrayList<Float>();
	  private GeneralService mService;
	  private Context context;
	  private SQLiteHelperOfTestData sqlHelper = null;
	  /**
	   * Swapped for a fresh mService.getHttpInfo() at each run; the DNS thread and OnFinish write
	   * to the instance current at that moment.
	   */
	  private TestInfoHttp testInfoHttp = new TestInfoHttp(); 
	  private OnTestFinishListener mOnTestFinishListener = null;
	  
	/**
	 * Set by StartTest and cleared by StopTest; checked at the start of test() and in both
	 * SpeedTest callbacks.
	 */
	private boolean isTesting = false;
	/**
	 * URL under test, reused for all of its repeats.
	 */
	private String url ="";
	/**
	 * Runs begun for the current URL; 0 means the next run takes a new URL.
	 */
	private int testindex=0;
	  
	public ScenesTest_Internet(Context context,Config_Internet config,GeneralService mService,SQLiteHelperOfTestData sqlHelper)
	{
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
	
	protected void initView()
	{
		view = View.inflate(context, R.layout.scenestest_http, null);
		tv_curspeed = (TextView) view.findViewById(R.id.tv_curspeed);
		ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
		//图表
		mLineChart = (SpeedLineChart) view.findViewById(R.id.speedLineChart1);
		mLineChart.setGridColor(context.getResources().getColor(R.color.blue_line));
		mLineChart.setTextColor(context.getResources().getColor(R.color.white));
		tv_scenestest_title = (TextView) view.findViewById(R.id.tv_scenestest_title);
		tv_scenestest_title.setText("上网测试");
	}
	public View getView()
	{
		return view;
	}
	  public void StartTest() 
	  {
		// test() is posted rather than called, so it runs on the Handler's thread like the later
		// runs.
		isTesting = true;
	    mHandler.post(new Runnable() 
	    {
	      public void run() 
	      {
	        test();
	      }
	    });
	  }

	  private void test() 
	  {
		  // Once stopped, the chain ends here without calling the finish listener.
		  if(isTesting==false)
			return;
		  
		  // Finishes when no URLs are left and either no URL is current or the current URL has used
		  // all its repeats.
		  if(config.getUrls().size()<=0&&(testindex==0||testindex>=config.getTestcount()))
		  {
			if(mOnTestFinishListener!=null)
				mOnTestFinishListener.OnFinish();
			return;
		  }

			//清空图表
			datas.clear();
		    mLineChart.reloadAll(datas);
		    
			// The pause of getTesttimedex() seconds between runs is applied when the next run is posted;
			// none comes before the finish.
				
			if(testindex>=config.getTestcount())
				testindex=0;
			
			if(testindex==0)
				url = config.getUrls().remove(0);
			
			testindex++;
			
			testInfoHttp = mService.getHttpInfo();
			testInfoHttp.setUrl(url);
			//开个线程，去获取域名ip
			new Thread(new Runnable() 
			{
			    public void run() 
			    {
			        try
			        {
			            InetAddress inetAddress = InetAddress.getByName(url.replace("https://", "").replace("http://", "").split("/")[0].split(":")[0]);
			            testInfoHttp.setIp(inetAddress.getHostAddress());
			        } 
			        catch (Exception e)
			        {
			            e.printStackTrace();
			        }
			    }
			}).start();
			
			// A new row per run is appended below earlier rows, with delay and speed left blank
			// until OnFinish fills them.
			final View view_item = View.inflate(context, R.layout.scenestest_http_itemlayout, null);
		    final TextView tv_url = (TextView)view_item.findViewById(R.id.tv_url);
		    final TextView tv_delay = (TextView)view_item.findViewById(R.id.tv_delay);
		    final TextView tv_speed = (TextView)view_item.findViewById(R.id.tv_speed);
		    tv_url.setText(url);
		    tv_delay.setText("");
		    tv_speed.setText("");
		    ll_item.addView(view_item);
		    
			// getTesttimelength() is scaled by 1000 before being passed, so 5 becomes 5000; the
			// thread count comes from the config.
			final SpeedTest st = new SpeedTest(context, 1, config.getTesttimelength()*1000, url,config.getThreads());
			st.AddOnHttpListener(new OnHttpListener()
			{
				@Override
				public void OnSpeedListen(final int speed,final int avgspeed,final float loadsize)
				{
					// After StopTest the download is halted at its next sample, and that sample is
					// not shown.
					if(isTesting==false)
					{
						st.StopTest();
						return;
					}
					mHandler.post(new Runnable() 
					{
						@SuppressWarnings("deprecation")
						public void run() 
						{
						      // Posted so the chart and label change on the Handler's thread
						      // regardless of which thread calls back.
						      datas.add(avgspeed*1.0f);
						      //通知图表刷新
						      mLineChart.reload(datas);
						      
						      // Shows the instantaneous speed with its unit, so 512 shows as
						      // 512kbps.
						      tv_curspeed.setText(speed+ "kbps");
						}
					});
				}
				@Override
				public void OnSpeedListen(int speed)
				{
				}
				@Override
				public void OnFinish(final long delay,final int avgspeed, final int maxspeed, final int loadsuccesscount, final float loadsize)
				{
					// When stopped, no result is saved and no further run is scheduled.
					if(isTesting==false)
					{
						st.StopTest();
						return;
					}
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							tv_delay.setText(""+delay);
							tv_speed.setText(""+avgspeed);
							
						}
					});
					
					// Fills this run's record; the long delay is cast to int.
					testInfoHttp.setDl_delay((int) delay);
					testInfoHttp.setDl_size(loadsize);
					testInfoHttp.setDl_filenum(loadsuccesscount);
					testInfoHttp.setDl_speed(avgspeed);
					testInfoHttp.setDl_maxspeed(maxspeed);
					testInfoHttp.setEndtime(DateTimeUtil.getCurrDateTimeStr());
					
					String jsonstr="";
					try 
					{
						// put adds the type key to the object from getJsonObject and returns that
						// object, so the tag ends up in the stored string; if it throws, jsonstr
						// keeps its empty default.
						jsonstr = testInfoHttp.getJsonObject().put("type", "上网测试").toString();
					} 
					catch (JSONException e1) 
					{
						e1.printStackTrace();
					}
					
					try 
					{
						// Saved under record type 6; a failure is printed and the next run is
						// still scheduled.
						TestDataDB.insertTestData(sqlHelper.getWritableDatabase(), 6, jsonstr);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					//下一次测试
					SystemClock.sleep(500);
					
					// The 500 ms sleep above blocks the callback's thread first. The delay is 0
					// when no URL or repeat is left, because the next test() only reports the
					// finish; otherwise it is getTesttimedex() times 1000, so 2 gives 2000 ms.
					mHandler.postDelayed(new Runnable() 
					{
					      public void run() 
					      {
					        test();
					      }
					}, config.getUrls().size()<=0&&testindex>=config.getTestcount() ? 0 : config.getTesttimedex()*1000L);
				}
				
		    });
			MyLog.d("tracer", "************************************starttest");
			st.StartTest();

	  }
	
	public void StopTest()
	{
		// Only lowers the flag; the download in progress stops at its next callback.
		isTesting = false;
	}
}
