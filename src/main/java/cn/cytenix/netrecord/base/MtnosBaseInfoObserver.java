/*
 * Observer that turns the integer codes sent by MtnosBaseInfoObservable into calls on an
 * IMtnosBaseInfoNotify, run on a Handler's thread. Each code posts a Runnable that reads the
 * observable's MtnosBaseInfo when it runs, not when it was posted. Without a notify target,
 * updates are dropped.
 */
package cn.cytenix.netrecord.base;

import android.os.Handler;
import android.os.Looper;

import java.util.Observable;
import java.util.Observer;

/**
 * @className: MtnosBaseInfoObserver 
 * @deprecription: MTNOS基本信息观察者
 */
public class MtnosBaseInfoObserver implements Observer {

	private Handler mHandler = null;
	private IMtnosBaseInfoNotify mBaseInfoNotify = null;
	
	/**
	 * The codes are distinct powers of two, but update matches one exact value at a time.
	 */
	public final static int MTNOS_NOTIFY_MSG_CELLLOCATION_CHANGED = 1;
	public final static int MTNOS_NOTIFY_MSG_SIGNALSTRENGTH_CHANGED = 2;
	public final static int MTNOS_NOTIFY_MSG_CELLINFOLIST_CHANGED = 4;
	public final static int MTNOS_NOTIFY_MSG_NETWORKSTATE_CHANGED = 8;
	public final static int MTNOS_NOTIFY_MSG_CALLSTATE_CHANGED = 16;

	public MtnosBaseInfoObserver(Handler handler) {
		this.mHandler = handler;
		getmHandler();
	}
	
	public MtnosBaseInfoObserver(IMtnosBaseInfoNotify baseInfoNotify) {
		this.mBaseInfoNotify = baseInfoNotify;
	}
	
	public MtnosBaseInfoObserver(IMtnosBaseInfoNotify baseInfoNotify, Handler handler) {
		this(baseInfoNotify);
		this.mHandler = handler;
		getmHandler();
	}

	private Handler getmHandler() {
		// With no handler given, callbacks run on the main looper.
		if ( null == mHandler ) {
			mHandler = new Handler(Looper.getMainLooper());
		}
		return mHandler;
	}

	// 意思是被观察者通知观察者
	@Override
	public void update(Observable observable, Object data) {
		if ( null == data ) {
			return;
		}
		// The code is parsed from data's string form, so an Integer such as 8 works; a non-numeric
		// value throws NumberFormatException, and an unknown number posts nothing.
		int msgWhat = Integer.parseInt(data.toString());
		if ( null == mBaseInfoNotify ) {
			return;
		}
		final MtnosBaseInfoObservable mbio = (MtnosBaseInfoObservable)observable;
		if ( null == mbio ) {
			return;
		}
		// 通知对应的状态给开发者
		switch ( msgWhat ) {
			case MTNOS_NOTIFY_MSG_CELLLOCATION_CHANGED:
				{
					// postAtFrontOfQueue puts each Runnable ahead of queued ones. Codes posted
					// before the looper runs, as in the replay on addObserver, are therefore
					// handled last-posted first.
					getmHandler().postAtFrontOfQueue(new Runnable() {		
						@Override
						public void run() {
							mBaseInfoNotify.onCellLocationChanged(mbio.getBaseInfo().getCellLocation());
						}
					});
				}
				break;
			case MTNOS_NOTIFY_MSG_SIGNALSTRENGTH_CHANGED:
				{
					getmHandler().postAtFrontOfQueue(new Runnable() {		
						@Override
						public void run() {
							mBaseInfoNotify.onSignalStrengthsChanged(mbio.getBaseInfo().getSignalStrength());
						}
					});
				}
				break;
			case MTNOS_NOTIFY_MSG_CELLINFOLIST_CHANGED:
				{
					getmHandler().postAtFrontOfQueue(new Runnable() {		
						@Override
						public void run() {
							mBaseInfoNotify.onCellInfoChanged(mbio.getBaseInfo().getCellInfoList());
						}
					});
				}
				break;
			case MTNOS_NOTIFY_MSG_NETWORKSTATE_CHANGED:
				{
					getmHandler().postAtFrontOfQueue(new Runnable() {		
						@Override
						public void run() {
							mBaseInfoNotify.onDataConnectionStateChanged(mbio.getBaseInfo().getNetWorkState(), mbio.getBaseInfo().getNetWorkType());
						}
					});
				}
				break;
			case MTNOS_NOTIFY_MSG_CALLSTATE_CHANGED:
				{
					getmHandler().postAtFrontOfQueue(new Runnable() {		
						@Override
						public void run() {
							mBaseInfoNotify.onCallStateChanged(mbio.getBaseInfo().getCallState(), mbio.getBaseInfo().getIncomingNumber());
						}
					});
				}
				break;
		}
	}
}
