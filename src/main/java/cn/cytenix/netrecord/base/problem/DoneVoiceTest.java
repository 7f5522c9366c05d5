/*
 * Places a phone call to a number picked from the network operator code, samples radio and
 * location details once a second while the call lasts, then hands the samples to a listener.
 * OnStart subscribes MyPhoneStateListener and dials. The call-state callback starts a Timer
 * running Task when the call goes off-hook and stops it either when the call returns to idle or
 * after 15 seconds, when it ends the call itself. The signal, cell and location callbacks keep
 * their latest values in fields that each Task run copies into a VoiceItem. Either ending path
 * unsubscribes the listeners and calls OnFinish with the collected list.
 */
package cn.cytenix.netrecord.base.problem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.telecom.TelecomManager;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.PhoneInfoUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DoneVoiceTest
{
	private LocationClient mLocationClient = null;
	private List<VoiceItem> voiceItems = new ArrayList<VoiceItem>();
	
	/**
	 * True unless a call is in progress; the 15 s delayed runnable acts only while it is false.
	 */
	private boolean isstopcalling = true;
	public DoneVoiceTest(Context context)
	{
		this.context = context;
		
		// Field initializers run before this body even though they are declared below, so
		// mBDLocationListener is already set when AddLocationLisener uses it.
		mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneStateListener = new MyPhoneStateListener();
		AddLocationLisener(context);
	}
	/**
	 * Set on off-hook and cleared on the matching idle report, so a call is reported only once.
	 */
	private boolean iscalling = false;
	private TelephonyManager mTelephonyManager = null;
	private MyPhoneStateListener mPhoneStateListener = null;
	
	private Timer mTimer;
	private Task mTask;
	private Context context;
	private OnDoneVoiceTestListener mDoneVoiceTestListener;
    
    private int latitude;
    private int longitude;
    private int mLac;
    private int mCid;
    /**
     * The latest callback values, 0 until their first callback; each Task run copies them.
     */
    private int mSignal;
	
	private DoneVoiceTest()
	{
		
	}
	
	public void OnStart()
	{
		// Subscribing before dialing lets the off-hook report reach the listener.
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
						| PhoneStateListener.LISTEN_CALL_STATE
						| PhoneStateListener.LISTEN_CELL_LOCATION);

		Intent intent = new Intent(Intent.ACTION_CALL);
		String operatorname = mTelephonyManager.getNetworkOperator();
		// Operator codes that match no branch fall back to the same number as the first branch.
		if (operatorname.equals("46000") || operatorname.equals("46002"))
		{
			intent.setData(Uri.parse("tel:10086"));
		}
		else if (operatorname.equals("46001"))
		{
			intent.setData(Uri.parse("tel:10010"));
		}
		else if (operatorname.equals("46003"))
		{
			intent.setData(Uri.parse("tel:10000"));
		}
		else 
		{
			intent.setData(Uri.parse("tel:10086"));
		}
		context.startActivity(intent);
	}

	public void SetOnDoneVoiceTestListener(
			OnDoneVoiceTestListener mDoneVoiceTestListener)
	{
		this.mDoneVoiceTestListener = mDoneVoiceTestListener;
	}

	private class Task extends TimerTask
	{
		@Override
		public void run()
		{
			VoiceItem voiceItem = new VoiceItem();
			voiceItem.setTime(DateTimeUtil.getCurrDateTimeStr());
			voiceItem
					.setNetwork(mTelephonyManager != null ? PhoneInfoUtil
							.getRadioType(mTelephonyManager.getNetworkType())
							: "");
			voiceItem.setLac(mLac);
			voiceItem.setCi(mCid);
			voiceItem.setRxlev(mSignal);
			voiceItem.setLongitude(longitude);
			voiceItem.setLatitude(latitude);
			// Runs on the Timer thread and appends to the list later passed to OnFinish.
			voiceItems.add(voiceItem);
		}
	}
	
	private class MyPhoneStateListener extends PhoneStateListener
	{
		@Override
		public void onCallStateChanged(final int state,
				final String incomingNumber)
		{
			super.onCallStateChanged(state, incomingNumber);
			if (state == TelephonyManager.CALL_STATE_OFFHOOK)
			{
				MyLog.i("calltest", "CALL_STATE_OFFHOOK");
				isstopcalling = false;
				iscalling = true;
				// The Handler binds to the looper of the thread delivering this callback; after 15
				// s it ends the call only if no idle report has arrived in the meantime.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (isstopcalling == false) {
							try {
								// The call is ended through TelecomManager; any failure is only
								// logged, and the finally block still stops sampling and reports
								// the results.
								((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();

							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								try {
									if (mTask != null) {
										mTask.cancel();
										mTask = null;
									}
									if (mTimer != null) {
										mTimer.cancel();
										mTimer = null;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									// Unsubscribing before OnFinish stops the idle report that
									// follows the ended call from reporting a second time.
									mTelephonyManager.listen(mPhoneStateListener,
											PhoneStateListener.LISTEN_NONE);
								} catch (Exception e) {
									e.printStackTrace();
								}
								onDestroy();
								if (mDoneVoiceTestListener != null)
									mDoneVoiceTestListener.OnFinish(voiceItems);

								MyLog.i("calltest", "endCall >>> ");
							}
						}
					}
				}, 1000 * 15);
				mTimer = new Timer();
				mTask = new Task();
				// The first sample comes at 100 ms and then one every 1000 ms, so a 15 s call
				// yields about 15 items.
				mTimer.schedule(mTask, 100, 1000);
			}
			else if (state == TelephonyManager.CALL_STATE_IDLE)
			{
				isstopcalling = true;
				// An idle report with no earlier off-hook does nothing; clearing iscalling keeps a
				// repeated idle from reporting twice.
				if (iscalling == true)
				{
					iscalling = false;
					try
					{
						if (mTask != null)
						{
							mTask.cancel();
							mTask = null;
						}
						if (mTimer != null)
						{
							mTimer.cancel();
							mTimer = null;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					onDestroy();
					if (mDoneVoiceTestListener != null)
						mDoneVoiceTestListener.OnFinish(voiceItems);
				}
			}
		}

		public void onSignalStrengthsChanged(SignalStrength signalStrength)
		{
			super.onSignalStrengthsChanged(signalStrength);
			
			mSignal = PhoneInfoUtil.getRxlev(signalStrength);
		}
		
		@Override
		public void onCellLocationChanged(CellLocation location)
		{
			super.onCellLocationChanged(location);
			// Cell changes update LAC and CI, which the next Task run copies.
			mLac = PhoneInfoUtil.getLac(location);
			mCid = PhoneInfoUtil.getCid(location);
		}
	}

	private void AddLocationLisener(Context context)
	{
		try
		{

			mLocationClient = new LocationClient(context);
			LocationClientOption option = GeneralService.getLocationClientOption(1000);
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(mBDLocationListener);
			mLocationClient.start();
			mLocationClient.requestLocation();

		}
		catch (Exception e)
		{
		}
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

					// 经纬度信息
					longitude = (int) (location.getLongitude() * 10000000);
					// Scaled by 10^7 into an int, the same way DoneDataTest does it.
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
	
	/**
	 * Stops phone-state callbacks and the location client; any failure is only printed.
	 */
	private void onDestroy()
	{
		try
		{
			mTelephonyManager.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_NONE);
			if (mLocationClient != null)
			{
				mLocationClient.stop();
				mLocationClient.unRegisterLocationListener(mBDLocationListener);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
