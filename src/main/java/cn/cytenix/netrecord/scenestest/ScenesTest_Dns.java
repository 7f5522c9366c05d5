/*
 * Runs a timed host-name resolution test on a background thread and shows each result as a row
 * under an inflated view. StartTest loops over every configured URL, resolving each one the
 * configured number of times. Each attempt fills a TestInfoDNS taken from the service, posts a
 * result row to the Handler's thread, and stores the record in the test-data database as type 4.
 * StopTest clears the flag that the loop checks before each attempt, and the finish listener is
 * called only when the loop runs to the end.
 */
package cn.cytenix.netrecord.scenestest;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestInfoDNS;
import cn.cytenix.netrecord.db.SQLiteHelperOfTestData;
import cn.cytenix.netrecord.db.TestDataDB;
import cn.cytenix.util.DateTimeUtil;

import java.net.InetAddress;
import java.security.Security;
import java.util.Date;

public class ScenesTest_Dns 
{
	
	
	private LinearLayout ll_item;
	private Context context;
	private Config_Dns config;
	private View view;
	private OnTestFinishListener mOnTestFinishListener=null;
	/**
	 * Written by StopTest and read by the worker thread before every lookup; clearing it ends the
	 * loop at the next check.
	 */
	private boolean isTestting=false;
	private TextView tv_scenestest_title,tv_config;
	private TestInfoDNS testInfoDns=new TestInfoDNS();
	/**
	 * Created with the constructing thread's looper, so AddItem rows are added on whichever thread
	 * built this object.
	 */
	private Handler mHandler=new Handler();
	private GeneralService mService=null;
	private SQLiteHelperOfTestData sqlHelper=null;
	private Thread mThread=null;
	public ScenesTest_Dns(Context context,Config_Dns config,GeneralService mService,SQLiteHelperOfTestData sqlHelper) 
	{
		this.context=context;
		this.config=config;
		this.mService=mService;
		this.sqlHelper=sqlHelper;
		initView();
	}
	
	/**
	 * 添加监听
	 * @param mOnTestFinishListener
	 */
	public void AddOnTestFinishListener(OnTestFinishListener mOnTestFinishListener)
	{
		this.mOnTestFinishListener=mOnTestFinishListener;
	}
	/**
	 * 获取显示的view
	 * @return
	 */
	public View getView() {
		return view;
	}
	/**
	 * 初始化view
	 */
	private void initView() 
	{
		view=View.inflate(context, R.layout.scenestest_dns, null);
		tv_scenestest_title=(TextView) view.findViewById(R.id.tv_scenestest_title);
		tv_config=(TextView) view.findViewById(R.id.tv_config);
		ll_item=(LinearLayout) view.findViewById(R.id.ll_item);
		tv_config.setText(String.format("测试%d次", config.getTestcount()));
		tv_scenestest_title.setText("地址解析测试");
	}
	/**
	 * 开始测试
	 */
	public void StartTest()
	{
		isTestting=true;
		mThread=new Thread(new Runnable() {
			@Override
			public void run() {
				// Example: two URLs with a test count of 3 give six lookups and five pauses
				// between them.
				for (int i = 0; i < config.getUrls().size(); i++) 
				{
					for (int j = 0; j < config.getTestcount(); j++) 
					{
						if (!isTestting) 
							return;
						// Copied into finals because the posted Runnable runs later, after i and j
						// have moved on.
						final int index=j;
						final String url=config.getUrls().get(i);
						testInfoDns=mService.getDNSInfo();
						testInfoDns.setUrl(url);
						try 
						{
							// Asks the JVM address cache to keep results for one second, so
							// back-to-back lookups of the same host are less likely to be answered
							// from cache.
							System.setProperty("networkaddress.cache.ttl", "1");
							System.setProperty("networkaddress.cache.negative.ttl", "1");
							Security.setProperty("networkaddress.cache.ttl", "1");
							Security.setProperty("networkaddress.cache.negative.ttl", "1");
							
							// Delay is wall-clock milliseconds around getByName alone; the
							// database write and the pause are outside it.
							long beginTime=new Date().getTime();
							final String ip=InetAddress.getByName(url).getHostAddress();
							final long endTime=new Date().getTime();
							testInfoDns.setIp(ip);
							testInfoDns.setDelay((int)(endTime-beginTime));
							testInfoDns.setEndtime(DateTimeUtil.getCurrDateTimeStr());
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									AddItem(index, url,ip, endTime-beginTime);
								}
							});
						} 
						catch (final Exception e) 
						{
							testInfoDns.setIp("0.0.0.0");
							testInfoDns.setDelay(-1);
							testInfoDns.setEndtime(DateTimeUtil.getCurrDateTimeStr());
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									AddItem(index, url,"N/A", -1);
								}
							});
						}
						try 
						{
							// A failed insert is only printed; the loop goes on to the next
							// lookup.
							SQLiteDatabase db= sqlHelper.getWritableDatabase();
							TestDataDB.insertTestData(db, 4, testInfoDns.getJsonObject().toString());
						} catch (Exception e) 
						{
							e.printStackTrace();
						}
						// Skips the pause after the very last lookup; the gap is configured in
						// seconds. SystemClock.sleep ignores interrupts, so StopTest cannot cut
						// this pause short.
						if (i!=config.getUrls().size()-1||j!=config.getTestcount()-1) 
						{
							SystemClock.sleep(config.getTesttimedex()*1000);
						}
					}
				}
				// Not reached when the loop returned early because the test was stopped.
				if (mOnTestFinishListener!=null) 
					mOnTestFinishListener.OnFinish();
			}
		});
		
		mThread.start();
	}
	
	/**
	 * 添加新行
	 * @param index
	 * @param url
	 * @param ip
	 * @param delay
	 */
	private void AddItem(int index,String url,String ip,long delay)
	{
		// Must run on the Handler's thread, which is why StartTest posts it. Index 0 is labelled
		// "[1]", and a delay of -1 is shown as "N/A".
		View view=View.inflate(context, R.layout.scenestest_dns_itemlayout, null);
		TextView tv_url=(TextView) view.findViewById(R.id.tv_url);
		TextView tv_ip=(TextView) view.findViewById(R.id.tv_ip);
		TextView tv_delay=(TextView) view.findViewById(R.id.tv_delay);
		tv_url.setText("["+(index+1)+"]"+url);
		tv_ip.setText(ip);
		tv_delay.setText(delay==-1?"N/A":delay+"");
		
		ll_item.addView(view);
	}
	/**
	 * 停止测试
	 */
	public void StopTest()
	{
		// The flag, not the interrupt, is what ends the loop, because the pauses ignore
		// interrupts.
		isTestting=false;
		if (mThread!=null) 
		{
			try 
			{
				mThread.interrupt();
			} 
			catch (Exception e) 
			{
				
			}
		}
	}
}
