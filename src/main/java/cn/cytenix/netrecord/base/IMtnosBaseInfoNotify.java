package cn.cytenix.netrecord.base;

import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;

import java.util.List;

/**
 * Callbacks for telephony changes; every implementation shown returns false and the return value
 * is not read by the observer.
 */
public interface IMtnosBaseInfoNotify {
	/**
	 * 基站位置改变信息
	 * @param location 基站位置
	 */
	public boolean onCellLocationChanged(CellLocation location);
	/**
	 * 信号强度改变通知
	 * @param strength 信号强度
	 */
	public boolean onSignalStrengthsChanged(SignalStrength strength);
	/**
	 * 邻区改变通知
	 * @param infoList 邻区信息
	 */
	public boolean onCellInfoChanged(List<CellInfo> infoList);
	/**
	 * 网络连接状态改变通知
	 * @param state 当前状态
	 * @param networkType 网络类型
	 */
	public boolean onDataConnectionStateChanged(int state, int networkType);
	/**
	 * 呼叫状态改变通知
	 * @param state 呼叫状态 TelephonyManager.CALL_STATE_RINGING ...
	 * @param incomingNumber 当前呼入的电话号码
	 */
	public boolean onCallStateChanged(int state, String incomingNumber);

}
