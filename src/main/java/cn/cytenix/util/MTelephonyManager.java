/*
 * Wraps the platform telephony service so callers can read operator codes, neighbour cells and
 * network type, and can receive phone-state events for each SIM slot. A SIMType code picks the
 * path: SingleSim uses the public TelephonyManager methods, and DoubleSim_MTK looks up vendor
 * "Gemini" methods by reflection and passes the slot index. Two private PhoneStateListener
 * subclasses, one per slot, forward each event to the one MPhoneStateListener given by the caller,
 * tagged with slot 0 or 1. Set that listener before calling listen, because the forwarding code
 * calls it without a null check.
 */
package cn.cytenix.util;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MTelephonyManager {
	private MPhoneStateListener mListener;
	private IPhoneStateListener_SIM_1 mPhoneStateListener1_sim_1;
	private IPhoneStateListener_SIM_2 mPhoneStateListener1_sim_2;
	private Method listenMethod;
	/**
	 * Last forwarded location area code and cell id for each slot, starting at -1. A location
	 * event is passed on only when one of them differs, so repeated reports of the same cell are
	 * dropped.
	 */
	private int lac_sim1 = -1, cid_sim1 = -1, lac_sim2 = -1, cid_sim2 = -1;

	public void setMPhoneStateListener(MPhoneStateListener mMPhoneStateListener) {
		mListener = mMPhoneStateListener;
	}

	private Context mContext;
	private TelephonyManager mTelephonyManager;

	/**
	 * 构造
	 */
	public MTelephonyManager(Context context) {
		mContext = context;
		mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneStateListener1_sim_1 = new IPhoneStateListener_SIM_1();
		mPhoneStateListener1_sim_2 = new IPhoneStateListener_SIM_2();
	}

	/**
	 * The result depends only on phonetype, which PhoneInfoUtil maps to a radio type name;
	 * simindex is not read.
	 */
	public String getNetWorkType(int phonetype, int simindex) {
		return PhoneInfoUtil.getRadioType(phonetype);
	}

	/**
	 * Returns -1 when the platform call throws, otherwise the platform's network type constant.
	 */
	public int getNetworkType() {
		int type = -1;
		try {
			type = mTelephonyManager.getNetworkType();
		} catch (Exception e) {
		}
		return type;
	}

	// 获取simindex的mcc+mnc
	public String getSimOperator(int phonetype, int simindex) {
		try {
			// Any type other than SingleSim and DoubleSim_MTK, a null service on SingleSim, or any
			// exception from the reflective lookup or call gives an empty string.
			switch (phonetype) {
			case SIMType.SingleSim:
				return mTelephonyManager != null ? mTelephonyManager.getSimOperator() : "";
			case SIMType.DoubleSim_MTK:
				Method mthEven = android.telephony.TelephonyManager.class.getDeclaredMethod("getSimOperatorGemini", int.class);
				return (String) mthEven.invoke(mTelephonyManager, simindex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取simindex上的邻区信息
	 */
	public List<NeighboringCellInfo> getNeighboringCellInfo(int phonetype, int simindex) {
		List<NeighboringCellInfo> result = null;
		try {
			// Unsupported types and any exception give an empty list instead of an exception.
			switch (phonetype) {
			case SIMType.SingleSim:
				result = (mTelephonyManager != null) ? mTelephonyManager.getNeighboringCellInfo() : new ArrayList<NeighboringCellInfo>();
				break;
			case SIMType.DoubleSim_MTK:
				Method m = android.telephony.TelephonyManager.class.getDeclaredMethod("getNeighboringCellInfoGemini", int.class);
				result = (List<NeighboringCellInfo>) m.invoke(mTelephonyManager, simindex);
				break;
			default:
				result = new ArrayList<NeighboringCellInfo>();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = new ArrayList<NeighboringCellInfo>();
		}
		return result;
	}

	public void listen(int simtype, int events) {
		try {
			// For SingleSim only the slot-1 listener is registered. For MTK both are registered,
			// with slot 0 and 1 as the third argument, so each listener hears one slot. Other
			// types register nothing.
			switch (simtype) {
			case SIMType.SingleSim:
				mTelephonyManager.listen(mPhoneStateListener1_sim_1, events);
				break;
			case SIMType.DoubleSim_MTK:
				listenMethod = TelephonyManager.class.getDeclaredMethod("listenGemini", new Class[] { PhoneStateListener.class, int.class, int.class });
				listenMethod.invoke(mTelephonyManager, mPhoneStateListener1_sim_1, events, 0);
				listenMethod.invoke(mTelephonyManager, mPhoneStateListener1_sim_2, events, 1);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class IPhoneStateListener_SIM_1 extends PhoneStateListener {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			mListener.onSignalStrengthsChanged(0, PhoneInfoUtil.getRxlev(signalStrength), signalStrength);
		}

		@Override
		public void onCellLocationChanged(CellLocation location) {
			super.onCellLocationChanged(location);
			// Example: a first report with lac 4100 and cid 2 differs from -1/-1 and is forwarded.
			// A second identical report is dropped, and a change to cid 3 alone is forwarded
			// again. The stored pair is updated only after forwarding.
			if (lac_sim1 != PhoneInfoUtil.getLac(location) || cid_sim1 != PhoneInfoUtil.getCid(location)) {
				mListener.onCellLocationChanged(0, location);
				lac_sim1 = PhoneInfoUtil.getLac(location);
				cid_sim1 = PhoneInfoUtil.getCid(location);
			}
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			mListener.onCallStateChanged(0, state, incomingNumber);
		}

		@Override
		public void onCellInfoChanged(List<CellInfo> cellInfo) {
			super.onCellInfoChanged(cellInfo);
			mListener.onCellInfoChanged(0, cellInfo);
		}

		@Override
		public void onDataConnectionStateChanged(int state, int networkType) {
			super.onDataConnectionStateChanged(state, networkType);
			mListener.onDataConnectionStateChanged(0, state, networkType);
		}
	}

	/**
	 * Works like the slot-1 listener but reports slot 1 and keeps its own lac_sim2/cid_sim2, so
	 * one slot's location changes never suppress the other slot's.
	 */
	private class IPhoneStateListener_SIM_2 extends PhoneStateListener {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			mListener.onSignalStrengthsChanged(1, PhoneInfoUtil.getRxlev(signalStrength), signalStrength);
		}

		@Override
		public void onCellLocationChanged(CellLocation location) {
			super.onCellLocationChanged(location);
			if (lac_sim2 != PhoneInfoUtil.getLac(location) || cid_sim2 != PhoneInfoUtil.getCid(location)) {
				mListener.onCellLocationChanged(1, location);
				lac_sim2 = PhoneInfoUtil.getLac(location);
				cid_sim2 = PhoneInfoUtil.getCid(location);
			}
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			mListener.onCallStateChanged(1, state, incomingNumber);
		}

		@Override
		public void onCellInfoChanged(List<CellInfo> cellInfo) {
			super.onCellInfoChanged(cellInfo);
			mListener.onCellInfoChanged(1, cellInfo);
		}

		@Override
		public void onDataConnectionStateChanged(int state, int networkType) {
			super.onDataConnectionStateChanged(state, networkType);
			mListener.onDataConnectionStateChanged(1, state, networkType);
		}
	}

	/**
	 * Every method is an empty default, so a subclass overrides only the events it needs. simid is
	 * 0 or 1, as set by the forwarding listeners.
	 */
	public static class MPhoneStateListener {
		public void onSignalStrengthsChanged(int simid, int rxlev, SignalStrength signalStrength) {
		}

		public void onCellLocationChanged(int simid, CellLocation location) {
		}

		public void onCallStateChanged(int simid, int state, String incomingNumber) {
		}

		public void onCellInfoChanged(int simid, List<CellInfo> cellInfo) {
		}

		public void onDataConnectionStateChanged(int simid, int state, int networkType) {
		}
	}
}
