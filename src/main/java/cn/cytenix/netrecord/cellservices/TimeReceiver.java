/*
 * Schedules a daily collection window and, inside it, repeating alarms that drive busy and idle
 * sampling, and stops everything when the battery runs low. The window runs from the first to the
 * last entry of the configured idle sample hours. Two daily alarms broadcast the start and end
 * actions back to onReceive, which calls startDataCollect or stopDataCollect. startDataCollect
 * opens the database and sets repeating alarms for BusyServiceReceiver and IdleServiceReceiver;
 * stopDataCollect stops the two services, cancels those alarms and closes the database. A
 * dynamically registered battery receiver updates the static battery level and low flag, which
 * gate starts and trigger stop and resume.
 */
package cn.cytenix.netrecord.cellservices;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.TestConfSample;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.db.SilentAcquisitionDB;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.Tools;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 定时开启数据采集的广播接收程序（开启采集服务）
 */
public class TimeReceiver extends BroadcastReceiver
{
	/**
	 * Implicit broadcast actions, with no component set, carried by the two daily alarms; to
	 * cancel them, the matching PendingIntents must be rebuilt with the same action and request
	 * code 0.
	 */
	public static final String ACTION_SET_START = "cn.cytenix.netrecord.timereceiver_start";
	public static final String ACTION_SET_END = "cn.cytenix.netrecord.timereceiver_end";
    /**
     * Compared against the percentage worked out by batteryLevelReceiver, so a level of 30 or less
     * counts as low.
     */
    public static final int LowBtteryLevel = 30; // 电量不高于该值时停止采集
	
    /**
     * Last battery percentage seen; it starts at 100 so startDataCollect is allowed before any
     * battery reading arrives, and it becomes -1 when a reading lacks level or scale.
     */
    private static int currbattery = 100;
	/**
	 * Set once a low reading has stopped collection, so a run of low readings stops it only once
	 * and the first reading above the limit triggers the resume check.
	 */
	private static boolean islowlevel = false;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		MyLog.d("awen"," action:"+action);
		if (action.equals(ACTION_SET_START))
		{		    
			 startDataCollect(context);
		}		
		else if (action.equals(ACTION_SET_END))
		{
			 stopDataCollect(context);
		}
		else if (action.equals(Intent.ACTION_BOOT_COMPLETED))
		{      
			// Boot restarts collection only if both resource flags are on, the stored IDLE_ENABLE
			// preference (defaulting to a resource value) is on, and the idle hour list is not
			// empty.
			boolean isBootOpen_DataCollect = context.getResources().getBoolean(R.dimen.datacollect_boot_open);
			boolean hasDataCollect = context.getResources().getBoolean(R.dimen.hasdatacollect);
			if(isBootOpen_DataCollect&&hasDataCollect)
			{
				SharedPreferences mSharedPreferences = context.getSharedPreferences("TEST_CONFIG",Context.MODE_PRIVATE);
		    	boolean isDataCollect = mSharedPreferences.getBoolean("IDLE_ENABLE",context.getResources().getBoolean(R.dimen.datacollect_default));
			    if(isDataCollect&&getTimeStart_Hour(context)!=-1&&getTimeEnd_Hour(context)!=-1)
			    {
			    	int nowtime_hour = DateTimeUtil.getHourOfCurrDate();
					int nowtime_mins = DateTimeUtil.getMinuteOfCurrDate();
				   // Starts at once only when start hour:00 <= now < end hour:59; with hours
				   // 8..20, a boot at 14:30 starts collection while a boot at 20:59 does not.
				   if((nowtime_hour>getTimeStart_Hour(context)||(nowtime_hour==getTimeStart_Hour(context)&&nowtime_mins>=getTimeStart_Mins(context))))
				   {
				     if((nowtime_hour<getTimeEnd_Hour(context)||(nowtime_hour==getTimeEnd_Hour(context)&&nowtime_mins<getTimeEnd_Mins(context))))
				     {
				    	 startDataCollect(context);
				     }
				   }					    
				   // The daily alarms are set whether or not collection started, so a boot before
				   // the window still gets its start alarm.
				   setDataCollectTime_end(context);	
				   setDataCollectTime_start(context);
				   // The application context is used because a manifest receiver's own context
				   // cannot register receivers; registering also delivers the current sticky
				   // battery state at once.
				   batteryLevel(context.getApplicationContext());
			    }				    				
			}
						 			 
		}
		else if(action.equals(Intent.ACTION_BATTERY_CHANGED))
        {
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 100);               
            MyLog.d("awen", "level："+level+"--scale："+scale);
           
        }
	}
	
	
	 /**
	  * Pads to two digits, so hour 8 becomes "08" in the alarm time strings.
	  */
	 private static final DecimalFormat df = new DecimalFormat("00");
	 /**
	  * Returns the first entry of the idle sample hour list, or -1 when the list is null or empty;
	  * callers treat -1 as no window configured.
	  */
	 public static final int getTimeStart_Hour(Context cxt)
	 {
		 List<Integer> idleSampleHourList = TestConfUtil.getInstance(cxt).getIdleSampleHours();
	     if(idleSampleHourList==null||idleSampleHourList.isEmpty())
	    	 return -1;
		 return idleSampleHourList.get(0);    
	 }
	 
	 public static final int  getTimeStart_Mins(Context cxt)
	 {
		 return 0;
	 }
	 
	 /**
	  * Returns the last entry of the same list, or -1; with [8, 9, 20] the window ends in hour 20.
	  */
	 public static final int getTimeEnd_Hour(Context cxt)
	 {
		 List<Integer> idleSampleHourList = TestConfUtil.getInstance(cxt).getIdleSampleHours();
	     if(idleSampleHourList==null||idleSampleHourList.isEmpty())
	    	 return -1;
		 return idleSampleHourList.get(idleSampleHourList.size()-1);    
	 }
	 
	 public static final int getTimeEnd_Mins(Context cxt)
	 {
		 return 59;
	 }	
	
	/**
	 * 关闭数据自动采集
	 */
	public static void stopDataCollect(Context context)
	{
	    MyLog.d("awen", "停止采集");
		// Each service is stopped only if it is running, and then both repeating alarms are
		// cancelled so they cannot restart sampling.
		if (Tools.isServiceRunning(context, CallService_Busy.class.getName()))
		{
		    MyLog.d("awen", "停止占用经纬度采集");
			context.stopService(new Intent(context, CallService_Busy.class));
		}
		if (Tools.isServiceRunning(context, CallService_Idle.class.getName()))
		{
		    MyLog.d("awen", "停止空闲经纬度采集");
			context.stopService(new Intent(context, CallService_Idle.class));
		}

		stopDataCollect_Busy(context);
		stopDataCollect_Idle(context);
		
		try
		{
			 // Any exception from closing is printed and swallowed so the stop still completes.
			 SilentAcquisitionDB.closeDb();
		}
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

	public static void stopDataCollect_UploadData(Context context)
	{
		MyLog.d("awen", "stopDataCollect_UploadData");
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Matches only an upload alarm created with request code 0 and an intent for
		// UploadServiceReceiver; FLAG_UPDATE_CURRENT creates the PendingIntent if none exists, and
		// cancelling it afterwards drops the token itself.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(context, UploadServiceReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}

	/**
	 * 停止"数据自动采集占用"相关
	 */
	public static void stopDataCollect_Busy(Context context)
	{
        MyLog.d("awen", "stopDataCollect_Busy");		
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, BusyServiceReceiver.class);
		// Same request code and target as startDataCollect_Busy, which is what lets this call
		// cancel that alarm.
		PendingIntent pendingIntent_busy = PendingIntent.getBroadcast(context,
				ServiceUtlis.BUSY_MODE_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent_busy);
		pendingIntent_busy.cancel();
	}

	/**
	 * 停止"数据自动采集空闲"相关
	 */
	public static void stopDataCollect_Idle(Context context)
	{
	     MyLog.d("awen", "stopDataCollect_Idle");
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, IdleServiceReceiver.class);
		// Request code and target mirror startDataCollect_Idle so the cancel matches its alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				ServiceUtlis.IDLE_MODE_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}

	/**
	 * 开启数据自动采集
	 */
	public static void startDataCollect(Context context)
	{
		// At or below the limit nothing happens, not even the database open; currbattery is the
		// value last stored by batteryLevelReceiver.
		if (currbattery>LowBtteryLevel)
		{
		    SilentAcquisitionDB.openDb(context);
		    Resources res = context.getResources();
			if (res.getBoolean(R.dimen.datacollect_busy))//"数据自动采集-占用"开启
			{
			    MyLog.d("awen", "启动占用采集");
				startDataCollect_Busy(context);
			}
			else
			{
				MyLog.d("awen", "不启动占用采集");
			}

			if (res.getBoolean(R.dimen.datacollect_idle))//"数据自动采集-空闲"开启
			{
			    MyLog.d("awen", "启动空闲采集");
				startDataCollect_Idle(context);
			}
			else
			{
			    MyLog.d("awen", "不启动空闲采集");
			}
		}
	}

	public static void startDataCollect_UploadData(Context context)
	{
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// cancel old alarm
		PendingIntent pendingIntent__oldUpload = PendingIntent.getBroadcast(context, 0,
				new Intent(context, UploadServiceReceiver.class), 0);
		// Cancelling first, then requesting the same PendingIntent again, restarts the upload
		// schedule from now.
		alarmManager.cancel(pendingIntent__oldUpload);
		pendingIntent__oldUpload.cancel();
		// set new alarm
		PendingIntent pendingIntent__newUpload = PendingIntent.getBroadcast(context, 0,
				new Intent(context, UploadServiceReceiver.class), 0);
		// 30分钟上传一次
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(),1800000, pendingIntent__newUpload);
	}

	/**
	 * 开启"数据自动采集占用"相关
	 */
	public static void startDataCollect_Busy(Context context)
	{
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, BusyServiceReceiver.class);
		PendingIntent pendingIntent_busy = PendingIntent.getBroadcast(context,
				ServiceUtlis.BUSY_MODE_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// The first alarm fires now and then every 30 minutes; reusing BUSY_MODE_CODE with
		// FLAG_UPDATE_CURRENT replaces an earlier busy alarm rather than adding a second one.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis(), 30 * 60 * 1000, pendingIntent_busy);
	}

	/**
	 * 开启"数据自动采集空闲"相关
	 */
	public static void startDataCollect_Idle(Context context)
	{
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		TestConfSample confSample ;
		int SampleFrequency = 10;
		// The sample frequency, in seconds, is taken from the config entry under this key only if
		// it is present and valid; otherwise it stays at 10 seconds.
		confSample = (TestConfSample) TestConfUtil.getInstance(context).getSampleConfs().get("移动网络_空闲");
		
		if (confSample!=null&&confSample.isValid())
		{	
		    SampleFrequency = confSample.getSampleFrequency();
		}
		MyLog.d("awen", "空闲采集频率:"+SampleFrequency);
		
		Intent intent = new Intent(context, IdleServiceReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				ServiceUtlis.IDLE_MODE_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The interval is SampleFrequency times 1000 ms, e.g. the default 10 gives 10000 ms.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), SampleFrequency*1000,
				pendingIntent);
	}
	

	public static void setDataCollectTime(final Context context)
	{
		// Re-arms both daily alarms, then registers the battery receiver one second later; new
		// Handler() binds to the calling thread's Looper, so this must run on a thread that has
		// one, such as the main thread.
		setDataCollectTime_end(context);
		setDataCollectTime_start(context);
		new Handler().postDelayed(new Runnable(){
		    public void run() {
		        batteryLevel(context);
		    }
		 }, 1000);
	}
	
	/**
	 * 结束闹铃
	 **/
	public static void setDataCollectTime_end(Context cxt)
	{
		MyLog.d("awen", "setAlarmTime_end");
		AlarmManager am = (AlarmManager) cxt
				.getSystemService(Context.ALARM_SERVICE);// 获取AlarmManager系统服务
		Intent intent = new Intent(ACTION_SET_END);// 创建Intent对象
		PendingIntent sender = PendingIntent.getBroadcast(cxt, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Builds today's end time as end hour:59:59, e.g. 20:59:59 for an end hour of 20, and
		// parses it back to epoch milliseconds.
		String curtime = DateTimeUtil.getCurrDateStr() + " " + df.format(getTimeEnd_Hour(cxt)) + ":"
				+ df.format(getTimeEnd_Mins(cxt)) + ":59";
		MyLog.d("awen", "setAlarmTime_end:" + curtime);
		// This time is never moved forward, so if it has already passed today the alarm is
		// delivered right away, runs stopDataCollect, and then repeats daily.
		long triggerAtTime = DateTimeUtil.getFormatDate(curtime, "yyyy-MM-dd HH:mm:ss").getTime();

		/*
		 * 周期执行：第一次执行的时间，代表精确到毫秒的当前时间。 往后面加24小时的时间（毫秒单位），
		 * 后面的毫秒参数,我们要的是不断循环执行的话就传一个固定的时间,然后每次再判断当前时间是多大单位是毫秒的24小时
		 */
		am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, AlarmManager.INTERVAL_DAY, sender);
	}
	
	/**
	 * 开始闹铃
	 * */
	public static void setDataCollectTime_start(Context cxt)
	{
		MyLog.d("awen", "setAlarmTime_start");
		AlarmManager am = (AlarmManager) cxt
				.getSystemService(Context.ALARM_SERVICE);// 获取AlarmManager系统服务
		Intent intent = new Intent(ACTION_SET_START);// 创建Intent对象
		PendingIntent sender = PendingIntent.getBroadcast(cxt, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// The start time is today at the first hour, at 00:00 past the hour. A time already past
		// is moved to the same time tomorrow once today's window has ended; inside the window it
		// fires at once, which starts collection when it is switched on.
		String curtime = DateTimeUtil.getCurrDateStr() + " " + df.format(getTimeStart_Hour(cxt)) + ":"
				+ df.format(getTimeStart_Mins(cxt)) + ":00";
		MyLog.d("awen", "setAlarmTime_start:" + curtime);
		long triggerAtTime = DateTimeUtil.getFormatDate(curtime, "yyyy-MM-dd HH:mm:ss").getTime();
		// With hours 8..20, at 21:10 the 08:00 trigger is past and 21 > 20, so it moves to 08:00
		// tomorrow; at 14:30 it stays at today's 08:00.
		int nowtime_hour = DateTimeUtil.getHourOfCurrDate();
		if (triggerAtTime <= System.currentTimeMillis() && (nowtime_hour > getTimeEnd_Hour(cxt)
				|| (nowtime_hour == getTimeEnd_Hour(cxt) && DateTimeUtil.getMinuteOfCurrDate() >= getTimeEnd_Mins(cxt))))
		{
			triggerAtTime += AlarmManager.INTERVAL_DAY;
		}

		am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, AlarmManager.INTERVAL_DAY, sender);
		/*
		 * 第一次执行的时间，往后面加规定的毫秒参数,最后传一个固定的时间,可以使每天的任务定时点执行
		 * 我们要是传个固定的时间就是第一次就会当做第一次执行的时间，就要按二次执行方式弄！
		 */		
	}
	
	/**
	 * Cancels both daily alarms before stopping collection, so neither can fire later and restart
	 * or re-stop it.
	 */
	public static void stopDataCollectTime(Context cxt)
	{		
	    stopDataCollectTime_end(cxt);
	    stopDataCollectTime_start(cxt);
	    stopDataCollect(cxt);
	}
	
	/**
	 * 取消闹钟	
	 * */
	private static void stopDataCollectTime_end(Context cxt)
	{
		MyLog.d("awen", "stopAlarm_end");
		AlarmManager am = (AlarmManager) cxt.getSystemService(cxt.ALARM_SERVICE);
		Intent intent = new Intent(ACTION_SET_END);
		PendingIntent sender = PendingIntent.getBroadcast(cxt, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(sender);
		
	}
	
	private static void stopDataCollectTime_start(Context cxt)
	{
		MyLog.d("awen", "stopAlarm_start");
		AlarmManager am = (AlarmManager) cxt.getSystemService(cxt.ALARM_SERVICE);
		Intent intent = new Intent(ACTION_SET_START);
		PendingIntent sender = PendingIntent.getBroadcast(cxt, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(sender);
	}
		
	/**
	 * Registered by batteryLevel; it keeps currbattery and islowlevel current and stops or resumes
	 * collection when the level crosses LowBtteryLevel.
	 */
	private static BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {  
	    public void onReceive(Context context, Intent intent) {  
	        int rawlevel = intent.getIntExtra("level", -1);  
	        int scale = intent.getIntExtra("scale", -1);  
	        int level = -1;  
	        if (rawlevel >= 0 && scale > 0) {  
	            // Converts to a percentage, e.g. raw 45 on scale 150 gives 30, which counts as
	            // low; missing extras leave -1, which is also low.
	            level = (rawlevel * 100) / scale;  
	        } 
           currbattery = level;
	        MyLog.d("awen", "level:"+level+" scale:"+scale);
	        if(level<=LowBtteryLevel)
	        {
	            if(!islowlevel)
	            {
	                islowlevel = true; 
	                // Stopping also closes the database and cancels the sampling alarms, but
	                // leaves the daily window alarms in place.
	                stopDataCollect(context);
	            }
	        }
	        else
	        {
	            if(islowlevel)
	            {
	                MyLog.d("awen", "恢复服务");
	                IToast.show(context,"恢复服务",16);
	                // Resuming repeats the boot-time checks, so collection restarts only if it is
	                // enabled and the current time falls inside the window.
	                SharedPreferences mSharedPreferences = context.getSharedPreferences("TEST_CONFIG",
	                                            Context.MODE_PRIVATE);
	                boolean isDataCollect = mSharedPreferences.getBoolean("IDLE_ENABLE",
	                        context.getResources().getBoolean(R.dimen.datacollect_default));
	                if(isDataCollect&&getTimeStart_Hour(context)!=-1&&getTimeEnd_Hour(context)!=-1)
	                {
	                    int nowtime_hour = DateTimeUtil.getHourOfCurrDate();
	                    int nowtime_mins = DateTimeUtil.getMinuteOfCurrDate();
	                    if((nowtime_hour>getTimeStart_Hour(context)||(nowtime_hour==getTimeStart_Hour(context)&&nowtime_mins>=getTimeStart_Mins(context))))
	                    {
	                        if((nowtime_hour<getTimeEnd_Hour(context)||(nowtime_hour==getTimeEnd_Hour(context)&&nowtime_mins<getTimeEnd_Mins(context))))
	                        {
	                            startDataCollect(context);
	                        }
	                    }
	                }
	            }
	            // Cleared on every reading above the limit, whether or not collection was resumed.
	            islowlevel = false;
	        }
	    }  
	};  

	private static void batteryLevel(Context context) {         
	    // 1.获取ACTION_BATTERY_CHANGED的广播  
	    IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);  
	      
	    try
        {
            // Unregistering first stops repeated calls from registering the receiver twice; the
            // exception thrown when it was not registered is ignored.
            context.unregisterReceiver(batteryLevelReceiver);
        }
        catch (Exception e) {}
	      
	    // 2.注册  
	    try
        {
            context.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
        }
        catch (Exception e)
        {
            
        }
	}

}
