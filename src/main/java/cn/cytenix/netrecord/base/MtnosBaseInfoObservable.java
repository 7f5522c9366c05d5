/*
 * Process-wide holder of the latest telephony state that notifies java.util.Observer instances
 * with MtnosBaseInfoObserver message codes. The double-checked singleton owns one MtnosBaseInfo.
 * The location, signal, cell-list and call setters store a value and call setChanged and
 * notifyObservers only when it differs from the stored one; setDataConnectionState notifies on
 * every call. Each new observer gets the current state replayed as soon as it is added.
 * setSignalStrength also raises a network-state notification when the live network type has moved
 * away from the last type recorded.
 */
package cn.cytenix.netrecord.base;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import cn.cytenix.util.MyLog;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * @className: MtnosBaseInfoObservable
 * @deprecription: MTNOS基本信息监测
 */
public class MtnosBaseInfoObservable extends Observable {
	private static volatile MtnosBaseInfoObservable singleton;

	public static MtnosBaseInfoObservable getInstance() {
		if (singleton == null) {
			synchronized (MtnosBaseInfoObservable.class) {
				if (singleton == null) {
					singleton = new MtnosBaseInfoObservable();
				}
			}
		}
		return singleton;
	}

	private MtnosBaseInfo mBaseInfo = new MtnosBaseInfo();

	private MtnosBaseInfoObservable() {

	}

	// 基站基本信息
	public class MtnosBaseInfo {
		private android.telephony.SignalStrength signalStrength;
		private List<CellInfo> cellInfoList;
		private android.telephony.CellLocation cellLocation;
		private int netWorkState;
		private int netWorkType;
		/**
		 * Starts at 0 and follows setNetWorkType, while getNetWorkType reads the live type from
		 * TelephonyManager instead of the stored field.
		 */
		private int oldNetWorkType = 0;
		private int callState;
		private String incomingNumber;

		public int getOldNetWorkType() {
			return oldNetWorkType;
		}

		public android.telephony.CellLocation getCellLocation() {
			return cellLocation;
		}

		public void setCellLocation(android.telephony.CellLocation cellLocation) {
			this.cellLocation = cellLocation;
		}

		public android.telephony.SignalStrength getSignalStrength() {
			return signalStrength;
		}

		public void setSignalStrength(
				android.telephony.SignalStrength signalStrength) {
			this.signalStrength = signalStrength;
		}

		public List<CellInfo> getCellInfoList() {
			return cellInfoList;
		}

		public void setCellInfoList(List<CellInfo> cellInfoList) {
			this.cellInfoList = cellInfoList;
		}

		public int getNetWorkState() {
			return netWorkState;
		}

		public void setNetWorkState(int netWorkState) {
			this.netWorkState = netWorkState;
		}

		public int getNetWorkType() {
			// Needs MtnosBaseApplication.getInstance() to be non-null, so this only works after
			// the application's onCreate.
			return ((TelephonyManager) MtnosBaseApplication.getInstance()
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getNetworkType();
		}

		public void setNetWorkType(int netWorkType) {
			this.netWorkType = netWorkType;
			// Records the type just set so later signal updates can detect a type change.
			oldNetWorkType = netWorkType;
		}

		public int getCallState() {
			return callState;
		}

		public void setCallState(int callState) {
			this.callState = callState;
		}

		public String getIncomingNumber() {
			return incomingNumber;
		}

		public void setIncomingNumber(String incomingNumber) {
			this.incomingNumber = incomingNumber;
		}

		@Override
		public String toString() {
			return "MtnosBaseInfoObservable [cellLocation=" + cellLocation
					+ ", signalStrenth=" + signalStrength + ", cellInfoList="
					+ cellInfoList + ", netWorkState=" + netWorkState
					+ ", netWorkType=" + netWorkType + ", callState="
					+ callState + ", incomingNumber=" + incomingNumber + "]";
		}

	}

	public MtnosBaseInfo getBaseInfo() {
		return mBaseInfo;
	}

	public void setMtnosBaseInfo(MtnosBaseInfo mMtnosBaseInfo) {
		mBaseInfo = mMtnosBaseInfo;
	}

	private void notifyTheObserver(Observer observer) {
		// 把当前已有的信息通知给新加入的观察者
		if (null != mBaseInfo.getCellLocation()) {
			observer.update(this, MtnosBaseInfoObserver.MTNOS_NOTIFY_MSG_CELLLOCATION_CHANGED);
		}
		if (null != mBaseInfo.getSignalStrength()) {
			observer.update(this, MtnosBaseInfoObserver.MTNOS_NOTIFY_MSG_SIGNALSTRENGTH_CHANGED);
		}
		if (null != mBaseInfo.getCellInfoList()
				&& !mBaseInfo.getCellInfoList().isEmpty()) {
			observer.update(this, MtnosBaseInfoObserver.MTNOS_NOTIFY_MSG_CELLINFOLIST_CHANGED);
		}
		// Network and call state are replayed even before any event has set them, so a new
		// observer sees their default values.
		observer.update(this, MtnosBaseInfoObserver.MTNOS_NOTIFY_MSG_NETWORKSTATE_CHANGED);

		observer.update(this, MtnosBaseInfoObserver.MTNOS_NOTIFY_MSG_CALLSTATE_CHANGED);

	}

	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);

		setChanged();

		// update is called on the new observer alone, so existing observers are not notified
		// again.
		notifyTheObserver(observer);
	}

	public void setCellLocation(
			android.telephony.CellLocation cellLocationCur) {

		if (null != cellLocationCur) { // 判断是否为空
			CellLocation cl = mBaseInfo.getCellLocation(); // 获取基站位置

			if (!cellLocationCur.equals(cl)) { // 判断是否相等

				mBaseInfo.setCellLocation(cellLocationCur);
				setChanged();
				// 通知所有的观察者
				notifyObservers(MtnosBaseInfoObserver.MTNOS_NOTIFY_MSG_CELLLOCATION_CHANGED);
				notifyObservers(MtnosBaseInfoObserver.MTNOS_NOTIFY_MSG_NETWORKSTATE_CHANGED);
			}
		}
	}

	public void setSignalStrength(
			android.telephony.SignalStrength signalStrengthCur) {
		if (null != signalStrengthCur) {
			SignalStrength ss = mBaseInfo.getSignalStrength(); // 获取网络信号强度

			if (!signalStrengthCur.equals(ss)) { // 判断是否相等

				mBaseInfo.setSignalStrength(signalStrengthCur);

				setChanged();
				notifyObservers(MtnosBaseInfoObserver.MTNOS_NOTIFY_MSG_SIGNALSTRENGTH_CHANGED);
				MyLog.d("awen", String.format("old:%d new:%d", mBaseInfo.getOldNetWorkType(), mBaseInfo.getNetWorkType()));
				// For example, a recorded type of 13 and a live type of 3 sends state -1 with type
				// 3. That call also makes 3 the recorded type, so the next signal update stays
				// quiet.
				if (mBaseInfo.getOldNetWorkType() != mBaseInfo.getNetWorkType()) {
					setDataConnectionState(
							-1,
							mBaseInfo.getNetWorkType());
				}
			}
		}
	}

	public void setCellInfoList(List<CellInfo> cellInfoListCur) {
		if (null != cellInfoListCur) {
			// Null and empty lists are ignored, so once a non-empty list is stored it is never
			// cleared.
			if (!cellInfoListCur.isEmpty()) {
				List<CellInfo> ciList = mBaseInfo.getCellInfoList(); // 获取附近基站的信息
				if (!cellInfoListCur.equals(ciList)) {
					mBaseInfo.setCellInfoList(cellInfoListCur);
					setChanged();
					notifyObservers(MtnosBaseInfoObserver.MTNOS_NOTIFY_MSG_CELLINFOLIST_CHANGED);
				}
			}
		}

	}

	/**
	 * There is no comparison with the stored state here, so repeated identical values still
	 * notify.
	 */
	public void setDataConnectionState(int state, int networkType) {
		mBaseInfo.setNetWorkState(state);
		mBaseInfo.setNetWorkType(networkType);
		setChanged();
		notifyObservers(MtnosBaseInfoObserver.MTNOS_NOTIFY_MSG_NETWORKSTATE_CHANGED);
	}

	public void setCallState(int state, String incomingNumber) {
		// Null is mapped to an empty string so the comparison below cannot fail; the first call
		// always notifies because the stored number starts as null.
		if (null == incomingNumber) {
			incomingNumber = "";
		}
		if (state != mBaseInfo.getCallState()
				|| !incomingNumber.equals(mBaseInfo.getIncomingNumber())) {
			mBaseInfo.setCallState(state);
			mBaseInfo.setIncomingNumber(incomingNumber);
			setChanged();
			notifyObservers(MtnosBaseInfoObserver.MTNOS_NOTIFY_MSG_CALLSTATE_CHANGED);
		}
	}

}
