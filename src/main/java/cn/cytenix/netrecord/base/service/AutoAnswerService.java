/*
 * Runs in the background and answers a ringing call automatically when the caller's number is in
 * the configured voice-listen list. It watches telephony state through the shared base-info
 * observable. onCreate starts base-info access if needed and then registers an observer that wraps
 * this service. onDestroy removes that observer, so callbacks stop once the service is gone. Only
 * the call-state callback does any work; every other callback returns false.
 */
package cn.cytenix.netrecord.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.text.TextUtils;

import cn.cytenix.netrecord.base.IMtnosBaseInfoNotify;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.base.MtnosBaseInfoObservable;
import cn.cytenix.netrecord.base.MtnosBaseInfoObserver;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.PhoneInfoUtil;

import java.util.List;

public class AutoAnswerService extends Service implements IMtnosBaseInfoNotify {
	/**
	 * True from an off-hook event until the next idle event.
	 */
	private boolean iscalling = false;
	private MtnosBaseInfoObserver baseInfoObserver;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Base-info access is started only when the application reports it is not yet accessible,
		// and this happens before the observer is registered.
		if (!MtnosBaseApplication.getInstance().isBaseInfoAccessible())
			MtnosBaseApplication.getInstance().accessBaseInfo();
		// 通用数据观察类
		baseInfoObserver = new MtnosBaseInfoObserver(this, new Handler());
		MtnosBaseInfoObservable.getInstance().addObserver(baseInfoObserver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The incoming flags are replaced with START_STICKY before the superclass is called, and
		// the superclass's return value decides restart behaviour.
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		// The observer is unregistered before super.onDestroy so no more notifications reach a
		// destroyed service.
		MtnosBaseInfoObservable.getInstance().deleteObserver(baseInfoObserver);
		super.onDestroy();
	}

	@Override
	public boolean onCellLocationChanged(CellLocation location) {
		return false;
	}

	@Override
	public boolean onSignalStrengthsChanged(SignalStrength signalStrength) {
		return false;
	}

	@Override
	public boolean onCallStateChanged(int state, String incomingNumber) {
		// 2 = OFFHOOK, 0 = IDLE, 1 = RINGING
		if(state == 2) { // 接通
			MyLog.d("awen","接通~~~~");
			iscalling = true;
		} else if (state == 0) {
			MyLog.d("awen","摘机~~~~");
			if (iscalling) {
				iscalling = false;
			}
		} else if (state == 1) { // 响铃
			MyLog.d("awen","响铃:" + incomingNumber + "~~~~");
			// While ringing, this blocks the calling thread for one second before the number is
			// checked.
			SystemClock.sleep(1000L);
			TestConfUtil config=TestConfUtil.getInstance(AutoAnswerService.this);
			List<String> phoneNumbers = config.getVoiceListenConfs();
			// The call is answered only for a non-empty number that exactly matches an entry in
			// the list. For example, with the list holding "10086", an incoming "+8610086" does
			// not match.
			if(!TextUtils.isEmpty(incomingNumber)&&phoneNumbers.contains(incomingNumber)) {
				MyLog.d("awen","自动接听...");
				PhoneInfoUtil.answerRingingCalls(AutoAnswerService.this);
			}
		}
		// False is returned in every branch.
		return false;
	}

	@Override
	public boolean onDataConnectionStateChanged(int status, int type) {
		return false;
	}

	@Override
	public boolean onCellInfoChanged(List<CellInfo> listCellInfo) {
		return false;
	}
}
