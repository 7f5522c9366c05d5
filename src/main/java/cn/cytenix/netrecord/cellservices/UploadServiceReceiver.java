/*
 * Uploads collected records in three ways. At boot it schedules a repeating alarm back to this
 * receiver, first after 10 minutes and then every 30, when the upload_mode preference (default
 * true) and the boot resource flag are both on. A Wi-Fi connected broadcast uploads right away,
 * and any other intent, including that alarm, uploads when an active network is connected. Each
 * upload opens the database, counts records for the log and calls ServiceUtlis.uploadDataFile.
 */
package cn.cytenix.netrecord.cellservices;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.SilentAcquisitionDB;
import cn.cytenix.util.MyLog;

/**
 * 用于定时启动和关闭数据上传(开启上传数据服务)
 */
public class UploadServiceReceiver extends BroadcastReceiver
{

	private Context mContext;

	/**
	 * Static, so the default preferences loaded from the first received context are reused by
	 * later broadcasts.
	 */
	private static SharedPreferences mSharedPreferences;

	@Override
	public void onReceive(Context context, Intent intent)
	{

		mContext = context;

		if (mSharedPreferences == null)
		{
			mSharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(mContext);

		}

		String action = intent.getAction();
		if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED))
		{
		    MyLog.i("c0ming", "BOOT_COMPLETED >>> UploadServiceReceiver");

			boolean isAtu = mSharedPreferences.getBoolean("upload_mode", true);
			boolean isDataCollect = mContext.getResources().getBoolean(
					R.dimen.datacollect_boot_open);
			
			if (isAtu&&isDataCollect)
			{
				MyLog.i("c0ming", "boot >>> UploadServiceReceiver");
				// The alarm's intent has no action, so when it fires it reaches the final else
				// branch.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context,
						ServiceUtlis.DATA_UPLOAD_CODE,
						new Intent(context, UploadServiceReceiver.class),
						0);

				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				// 10分钟后首次上传，之后每30分钟上传一次
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + 10 * 60 * 1000,
						30 * 60 * 1000, pendingIntent);
				
			}
		}
		else if (action != null
				&& action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
		{

            NetworkInfo info = intent
				.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		    if (info != null)
		    {
		    	// Only the CONNECTED state uploads; other Wi-Fi state changes are ignored.
		    	if (info.getState().equals(NetworkInfo.State.CONNECTED))
		    	{

		    		// WiFi连上后上传已采集的数据
		    		SilentAcquisitionDB.openDb(mContext);
		    		int nCount = SilentAcquisitionDB.queryRecordCount();
		    		ServiceUtlis.uploadDataFile(mContext, false);
		    		MyLog.i("c0ming", " wifi.STATE_CHANGE >>> "+nCount+"条");
		    	}
		     }
		    
		}
		else
		{
		    MyLog.i("c0ming", "UploadServiceReceive >>> isRunning" );
			// 定时闹钟触发，有网络时上传

			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null result means no network, so that alarm tick does nothing and the data waits
			// for the next tick or a Wi-Fi connection.
			NetworkInfo mInfo = cm.getActiveNetworkInfo();
			if (mInfo != null && mInfo.isConnected())
			{
			    
			    SilentAcquisitionDB.openDb(mContext);
	            int nCount = SilentAcquisitionDB.queryRecordCount();
	            MyLog.i("c0ming", "每30分钟上传一次"+" >>> "+nCount+"条");
	            ServiceUtlis.uploadDataFile(mContext, false);	             
			}
		}

	}

}
