/*
 * Static helpers that read Android telephony, connectivity and signal state and turn it into
 * labels and numbers, plus a few phone-number, e-mail and call-answering utilities. The Context
 * overloads fetch the TelephonyManager or ConnectivityManager, catch failures, and pass the raw
 * value (network type constant, CellLocation, SignalStrength) to a pure overload that does the
 * mapping. Several methods branch on Build.MODEL and reach platform methods through reflection,
 * falling back to sentinel values (-1, 85, Integer.MAX_VALUE, "", "UNKNOWN") when a reading is not
 * available. No state is kept between calls, so each call queries the system afresh.
 */
package cn.cytenix.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneInfoUtil {

	/**
	 * 数据网络类型
	 * 
	 * @param value
	 * @return
	 */
	public static String getRadioType(int value) {
		// Any constant not listed below, including NETWORK_TYPE_GSM and every type newer than
		// TD_SCDMA, stays "UNKNOWN".
		String ret = "UNKNOWN";

		switch (value) {

		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			ret = "UNKNOWN";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			ret = "RTT";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			ret = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			ret = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			ret = "EHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			ret = "EVDO";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			ret = "EVDO_A";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			ret = "EVDO_B";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			ret = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			ret = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			ret = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			ret = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			ret = "IDEN";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			ret = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			ret = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			ret = "HSPA+";
			break;
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			ret = "TDSCDMA";
			break;
		}

		return ret;
	}

	/**
	 * Returns false only when the device model is one of the four listed and the current data
	 * network type maps to "LTE"; every other case returns true.
	 */
	public static boolean isShow23GLayout(Context mContext) {
		if (android.os.Build.MODEL.equals("HUAWEI G620-L72") || android.os.Build.MODEL.equals("HUAWEI D2-6070")
				|| android.os.Build.MODEL.equals("M811") || android.os.Build.MODEL.equals("H60-L12")) {
			// Uses the live data network type through getRadioType(Context), so the result can
			// change between calls.
			if (getRadioType(mContext).equals("LTE")) {
				return false;
			} else {
				return true;
			}
		}
		return true;

	}

	/**
	 * 语音注册网络类型
	 * 
	 * @param value
	 * @return
	 */
	public static String getVoiceRadioType(Context mContext, int value, int lac) {
		// Types that say little about the voice network (LTE, unknown, GSM, or any value above the
		// TD-SCDMA constant) are resolved from the LAC instead; the rest use the same labels as
		// getRadioType(int).
		if (value == TelephonyManager.NETWORK_TYPE_LTE || value == TelephonyManager.NETWORK_TYPE_UNKNOWN
				|| value > TelephonyManager.NETWORK_TYPE_TD_SCDMA || value == TelephonyManager.NETWORK_TYPE_GSM) {
			if (Build.MODEL.equals("HUAWEI G718")) {
				return "CDMA";
			}
			// When the voice type is LTE, unknown, GSM, or above the TD-SCDMA constant, the type is
			// guessed from the LAC instead: above the province threshold means "TD", otherwise
			// "GSM". One listed model always reports "CDMA" in this case.
			return lac > ProvinceLacInfo.getProvinceLac(mContext) ? "TD" : "GSM";
		} else {
			return getRadioType(value);
		}
	}

	/**
	 * Reads the current data network type on every call and labels it with the getRadioType(int)
	 * table.
	 */
	public static String getRadioType(Context mContext) {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		int type = tm.getNetworkType();

		return getRadioType(type);
	}

	/**
	 * A coarse scheme with only UNKNOWN, GSM, TD and LTE: CDMA and iDEN collapse to "GSM", while
	 * 1xRTT, EVDO and every HSPA variant collapse to "TD". It differs from getMobileNetworkType
	 * (capital W in Network), which gives operator-dependent 3G labels, so the two names must not
	 * be swapped.
	 */
	public static String getMobileNetWorkType(int type) {
		String netType = "UNKNOWN";
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			netType = "UNKNOWN";
			break;// 没有网
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			netType = "TD";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			netType = "GSM";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			netType = "GSM";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			netType = "GSM";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			netType = "TD";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			netType = "TD";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			netType = "TD";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			netType = "TD";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			netType = "TD";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			netType = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			netType = "GSM";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			netType = "TD";
			break;
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			netType = "TD";
			break;
		}

		return netType;
	}

	public static String getMobileNetWorkType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int type = tm.getNetworkType();
		return getMobileNetWorkType(type);
	}

	/**
	 * Matches only prefixes of the numeric operator string; the first matching branch wins and
	 * anything else, including an empty string, stays UNKNOWN. For example "46007..." gives CMCC
	 * and "46003..." gives CTCC. A null operator throws at the first startsWith.
	 */
	public static ProvidersName getProvidersName(String operator) {
		ProvidersName providersName = ProvidersName.UNKNOWN;
		if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46007")
				|| operator.startsWith("46008")) {
			providersName = ProvidersName.CMCC;
		} else if (operator.startsWith("46001")) {
			providersName = ProvidersName.CUCC;
		} else if (operator.startsWith("46003")) {
			providersName = ProvidersName.CTCC;
		}
		return providersName;
	}

	/**
	 * 获取当前的网络状态
	 * 
	 * @param context
	 * @return
	 */
	public static String getMobileNetworkType(Context context) {
		// Reads the operator and network type once, then labels 3G families by operator: for
		// example UMTS with operator "46001..." gives "WCDMA", and HSPAP with an operator matching
		// none of the prefixes gives "3G". Unlike getMobileNetWorkType, 1xRTT is labelled "EVDO"
		// here.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getNetworkOperator();
		int type = tm.getNetworkType();
		String netType = "UNKNOWN";
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			netType = "UNKNOWN";
			break;// 没有网
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			netType = "EVDO";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			netType = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			netType = "GSM";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			netType = "GSM";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			netType = "EVDO";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			if (getProvidersName(operator) == ProvidersName.CMCC) {
				netType = "TD";
			} else if (getProvidersName((operator)) == ProvidersName.CUCC) {
				netType = "WCDMA";
			} else if (getProvidersName((operator)) == ProvidersName.CTCC) {
				netType = "EVDO";
			} else {
				netType = "3G";
			}
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			netType = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			netType = "GSM";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			if (getProvidersName(operator) == ProvidersName.CMCC) {
				netType = "TD";
			} else if (getProvidersName((operator)) == ProvidersName.CUCC) {
				netType = "WCDMA";
			} else if (getProvidersName((operator)) == ProvidersName.CTCC) {
				netType = "EVDO";
			} else {
				netType = "3G";
			}
			break;
		}

		return netType;
	}

	/**
	 * Same table as the Context overload, but the caller supplies the type and operator and the
	 * context is not read; both tables have to be kept in step.
	 */
	public static String getMobileNetworkType(Context context, int type, String operator) {
		String netType = "UNKNOWN";
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			netType = "UNKNOWN";
			break;// 没有网
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			netType = "EVDO";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			netType = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			netType = "GSM";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			netType = "GSM";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			netType = "EVDO";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			if (getProvidersName(operator) == ProvidersName.CMCC) {
				netType = "TD";
			} else if (getProvidersName((operator)) == ProvidersName.CUCC) {
				netType = "WCDMA";
			} else if (getProvidersName((operator)) == ProvidersName.CTCC) {
				netType = "EVDO";
			} else {
				netType = "3G";
			}
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			netType = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			netType = "GSM";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			if (getProvidersName(operator) == ProvidersName.CMCC) {
				netType = "TD";
			} else if (getProvidersName((operator)) == ProvidersName.CUCC) {
				netType = "WCDMA";
			} else if (getProvidersName((operator)) == ProvidersName.CTCC) {
				netType = "EVDO";
			} else {
				netType = "3G";
			}
			break;
		}

		return netType;
	}

	/**
	 * Reads the "apn" column of the first row of the preferred-APN provider; a refused query, null
	 * or empty cursor or missing column throws inside the try and yields "".
	 */
	public static String getAPN(Context context) {
		String apnName = "";
		try {
			Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
			Cursor apncursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
			// The return value is not checked; on an empty cursor the following getString throws
			// and the catch turns the result into "".
			apncursor.moveToFirst();
			apnName = apncursor.getString(apncursor.getColumnIndex("apn"));
			apncursor.close();
		} catch (Exception e) {
			apnName = "";
		}
		return apnName;
	}

	/**
	 * 获取当前的网络状态
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkType(Context context) {
		// With no active network the mobile type is still reported from telephony state; an active
		// mobile network gives the getMobileNetworkType label, Wi-Fi gives "WIFI", and any other
		// connection type stays "UNKNOWN".
		String netType = "UNKNOWN";
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			netType = PhoneInfoUtil.getMobileNetworkType(context);
		} else {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {

				netType = PhoneInfoUtil.getMobileNetworkType(context);
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = "WIFI";
			}
		}
		return netType;
	}

	/**
	 * 获取基站信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getCellIdInfo(Context context) {
		// Any exception while reading the cell location is printed and the method returns "".
		if (context == null) {
			return "";
		}
		String s = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation cellLoc = tm.getCellLocation();
			s += getCellIdInfo(cellLoc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * CDMA locations give "Sid:x Nid:y Bid:z"; GSM locations give "Lac:x Ci:y", where Ci is the
	 * value getCid reduces to 16 bits. A null or any other CellLocation subclass gives "".
	 */
	public static String getCellIdInfo(CellLocation cellLoc) {
		String s = "";
		if (cellLoc == null) {
			return s;
		} else {
			if (cellLoc instanceof CdmaCellLocation) {
				CdmaCellLocation cdmaCellLoc = (CdmaCellLocation) cellLoc;
				s = "Sid:" + cdmaCellLoc.getSystemId() + " Nid:" + cdmaCellLoc.getNetworkId() + " Bid:"
						+ cdmaCellLoc.getBaseStationId();
			} else if (cellLoc instanceof GsmCellLocation) {
				int lacInt = getLac(cellLoc);
				int cidInt = getCid(cellLoc);
				s = "Lac:" + lacInt + " Ci:" + cidInt;
			}
		}
		return s;
	}

	/**
	 * For CDMA the system id is packed into the high 16 bits and the network id into the low ones:
	 * sid 13824 and nid 1 give 13824 * 65536 + 1 = 905969665. A system id of 32768 or more
	 * overflows int. Null or other subclasses give -1.
	 */
	public static int getLac(CellLocation cellLoc) {
		int lac = -1;
		if (cellLoc instanceof android.telephony.gsm.GsmCellLocation) {
			android.telephony.gsm.GsmCellLocation gsmCellLoc = (android.telephony.gsm.GsmCellLocation) cellLoc;
			lac = gsmCellLoc.getLac();
		} else if (cellLoc instanceof android.telephony.cdma.CdmaCellLocation) {
			android.telephony.cdma.CdmaCellLocation cdmaCellLoc = (android.telephony.cdma.CdmaCellLocation) cellLoc;
			lac = cdmaCellLoc.getSystemId() * 65536 + cdmaCellLoc.getNetworkId();
		}

		return lac;
	}

	/**
	 * On the three listed models the plain GSM LAC is taken as the TAC, so on those models cellLoc
	 * must be a non-null GsmCellLocation; the Context overload catches what the cast throws.
	 */
	public static int getLteTac(CellLocation cellLoc) {
		int ltetac = -1;
		if (android.os.Build.MODEL.equals("HUAWEI G620-L72") || android.os.Build.MODEL.equals("M811")
				|| android.os.Build.MODEL.equals("HUAWEI D2-6070")) {
			ltetac = ((GsmCellLocation) cellLoc).getLac();
		}
		// Only when no usable value was found yet, on a model whose name has one of the three
		// prefixes and with a GSM location, is a getLteTac method looked up by reflection.
		// getDeclaredMethod searches only GsmCellLocation itself; if it is absent the exception is
		// printed and the earlier value, usually -1, is returned.
		if (!isVaildLteValue(ltetac)
				&& (android.os.Build.MODEL.startsWith("HUAWEI") || android.os.Build.MODEL.startsWith("HONOR")
						|| android.os.Build.MODEL.startsWith("H60")) && cellLoc instanceof GsmCellLocation) {
			try {

				GsmCellLocation c = (GsmCellLocation) cellLoc;
				// 得到getLteTac方法
				Method mGetLteTac = GsmCellLocation.class.getDeclaredMethod("getLteTac");
				// 调用this.getLteTac函数并接收返回值
				Object invoke = mGetLteTac.invoke(c, null);
				// The reflected result is read through its string form, so any return type whose
				// text is an integer works.
				ltetac = Integer.valueOf(invoke.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return ltetac;
	}

	/**
	 * Rejects zero, negatives and Integer.MAX_VALUE, the value the platform reports when a cell
	 * field is unavailable.
	 */
	private static boolean isVaildLteValue(int value) {
		if (value <= 0 || value == Integer.MAX_VALUE) {
			return false;
		}
		return true;
	}

	/**
	 * Same two-step lookup as getLteTac: the plain CID on the three listed models, then a
	 * reflected getLteCid when that value is not usable.
	 */
	public static int getLteCid(CellLocation cellLoc) {

		int ltecid = -1;
		if (android.os.Build.MODEL.equals("HUAWEI G620-L72") || android.os.Build.MODEL.equals("M811")
				|| android.os.Build.MODEL.equals("HUAWEI D2-6070")) {
			ltecid = ((GsmCellLocation) cellLoc).getCid();
		}
		if (!isVaildLteValue(ltecid)
				&& (android.os.Build.MODEL.startsWith("HUAWEI") || android.os.Build.MODEL.startsWith("HONOR")
						|| android.os.Build.MODEL.startsWith("H60")) && cellLoc instanceof GsmCellLocation) {
			try {

				// 得到getLteCid方法
				Method mGetLteTac = GsmCellLocation.class.getDeclaredMethod("getLteCid");
				// 调用this.getLteCid函数并接收返回值
				GsmCellLocation c = (GsmCellLocation) cellLoc;
				Object invoke = mGetLteTac.invoke(c, null);
				ltecid = Integer.valueOf(invoke.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ltecid;

	}

	/**
	 * Has no plain-API step: the PCI comes only from a reflected getLtePci on models with one of
	 * the three name prefixes and a GSM location, otherwise -1.
	 */
	public static int getLtePci(CellLocation cellLoc) {

		int ltepci = -1;
		if ((android.os.Build.MODEL.startsWith("HUAWEI") || android.os.Build.MODEL.startsWith("HONOR")
				|| android.os.Build.MODEL.startsWith("H60")) && cellLoc instanceof GsmCellLocation) {
			try {
				Method mGetLteTac = GsmCellLocation.class.getDeclaredMethod("getLtePci");
				GsmCellLocation c = (GsmCellLocation) cellLoc;
				Object invoke = mGetLteTac.invoke(c, null);
				ltepci = Integer.valueOf(invoke.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ltepci;

	}

	/**
	 * Splits the LTE cell id into the part above the low 8 bits and the low 8 bits: 25493761 gives
	 * 99585 and 1, so "99585-1". Only -1 yields ""; other unusable values still format, for
	 * example 0 gives "0-0".
	 */
	public static String getLteEci(CellLocation cellLoc) {
		String lteEci = "";
		int lteCid = getLteCid(cellLoc);
		if (lteCid != -1) {
			int enbid = lteCid >> 8;
			int sectorid = lteCid & 0xFF;
			lteEci = enbid + "-" + sectorid;
		}
		return lteEci;
	}

	/**
	 * Same split as the CellLocation overload, on the cell id read through getLteCid(Context).
	 */
	public static String getLteEci(Context context) {

		String lteEci = "";
		int lteCid = getLteCid(context);
		if (lteCid != -1) {
			int enbid = lteCid >> 8;
			int sectorid = lteCid & 0xFF;
			lteEci = enbid + "-" + sectorid;
		}
		return lteEci;
	}

	/**
	 * Null context and any exception from the telephony lookup both give -1, the same value as an
	 * unsupported location type.
	 */
	public static int getLac(Context context) {
		if (context == null) {
			return -1;
		}
		int lac = -1;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation cellLoc = tm.getCellLocation();
			lac = getLac(cellLoc);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lac;
	}

	/**
	 * GSM ids keep only their remainder modulo 65536, so a 28-bit id of 25493761 becomes 257;
	 * Java's remainder keeps the sign, so -1 stays -1. CDMA returns the base station id unchanged.
	 */
	public static int getCid(CellLocation cellLoc) {
		int cid = -1;
		if (cellLoc instanceof android.telephony.gsm.GsmCellLocation) {
			android.telephony.gsm.GsmCellLocation gsmCellLoc = (android.telephony.gsm.GsmCellLocation) cellLoc;
			cid = gsmCellLoc.getCid() % 65536;
		} else if (cellLoc instanceof android.telephony.cdma.CdmaCellLocation) {
			android.telephony.cdma.CdmaCellLocation cdmaCellLoc = (android.telephony.cdma.CdmaCellLocation) cellLoc;
			cid = cdmaCellLoc.getBaseStationId();
		}
		return cid;
	}

	/**
	 * Null context and any exception give -1.
	 */
	public static int getCid(Context context) {
		if (context == null) {
			return -1;
		}
		int cid = -1;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation cellLoc = tm.getCellLocation();
			cid = getCid(cellLoc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cid;
	}

	/**
	 * Wraps getLteTac(CellLocation); its catch also absorbs the cast failures of the
	 * model-specific branch.
	 */
	public static int getLteTac(Context context) {
		if (context == null) {
			return -1;
		}
		int ltetac = -1;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation cellLoc = tm.getCellLocation();
			ltetac = getLteTac(cellLoc);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ltetac;
	}

	/**
	 * Wraps getLteCid(CellLocation) with the same null-context and exception handling.
	 */
	public static int getLteCid(Context context) {
		if (context == null) {
			return -1;
		}
		int ltecid = -1;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation cellLoc = tm.getCellLocation();
			ltecid = getLteCid(cellLoc);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ltecid;
	}

	/**
	 * Wraps getLtePci(CellLocation) with the same null-context and exception handling.
	 */
	public static int getLtePci(Context context) {
		if (context == null) {
			return -1;
		}
		int ltepci = -1;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation cellLoc = tm.getCellLocation();
			ltepci = getLtePci(cellLoc);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ltepci;
	}

	/**
	 * Joins LAC and CID as "lac_cid", for example "-1_-1" for a null or unsupported location.
	 */
	public static String getLac_Ci(CellLocation cellLoc) {
		int cid = getCid(cellLoc);
		int lac = getLac(cellLoc);

		return String.valueOf(lac) + "_" + String.valueOf(cid);
	}

	/**
	 * Repeats the getLac and getCid rules inline; a null context gives "", while a failed lookup
	 * still formats the -1 defaults as "-1_-1".
	 */
	public static String getLac_Ci(Context context) {
		if (context == null) {
			return "";
		}
		int cid = -1;
		int lac = -1;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation cellLoc = tm.getCellLocation();
			if (cellLoc instanceof android.telephony.gsm.GsmCellLocation) {
				android.telephony.gsm.GsmCellLocation gsmCellLoc = (android.telephony.gsm.GsmCellLocation) cellLoc;
				cid = gsmCellLoc.getCid() % 65536;
				lac = gsmCellLoc.getLac();
			} else if (cellLoc instanceof android.telephony.cdma.CdmaCellLocation) {
				android.telephony.cdma.CdmaCellLocation cdmaCellLoc = (android.telephony.cdma.CdmaCellLocation) cellLoc;
				cid = cdmaCellLoc.getBaseStationId();
				lac = cdmaCellLoc.getSystemId() * 65536 + cdmaCellLoc.getNetworkId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(lac) + "_" + String.valueOf(cid);

	}

	/**
	 * When the boolean resource flag is set, the IMSI comes from a string resource and the device
	 * is not queried; otherwise a null subscriber id is turned into "".
	 */
	public static String getImsi(Context context) {
		if (context == null) {
			return "";
		}
		boolean isfixedimsi = context.getResources().getBoolean(R.dimen.isfixedimsi);
		if (isfixedimsi) {
			return context.getResources().getString(R.string.imsi);
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null) {
				return "";
			}
			if (telephonyManager.getSubscriberId() == null) {
				return "";
			} else {
				return telephonyManager.getSubscriberId();
			}
		}

	}

	/**
	 * Unlike getImsi, a null device id is passed through to the caller.
	 */
	public static String getImei(Context context) {
		if (context == null) {
			return "";
		}
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			return "";
		}
		return telephonyManager.getDeviceId();
	}

	/**
	 * Buckets a dBm value into 0 (strongest) to 5, lower bound inclusive: -60 gives 0, -75 gives
	 * 2, -104 gives 4. Zero, positive values and anything below -104 all give 5.
	 */
	public static int getLevel(int rxlev) {
		int level = 0;
		if (rxlev >= -60 && rxlev < 0) {
			level = 0;
		} else if (rxlev >= -70 && rxlev < -60) {
			level = 1;
		} else if (rxlev >= -80 && rxlev < -70) {
			level = 2;
		} else if (rxlev >= -90 && rxlev < -80) {
			level = 3;
		} else if (rxlev >= -104 && rxlev < -90) {
			level = 4;
		} else if (rxlev < -104) {
			level = 5;
		} else {
			level = 5;
		}
		return level;
	}

	/**
	 * Same idea with wider LTE ranges: -95 gives 3 and -141 gives 5. Values at or above 0, or
	 * below -141, also fall to 5.
	 */
	public static int getLevel_lte(int rxlev) {
		int level = 0;
		if (rxlev >= -70 && rxlev < 0) {
			level = 0;
		} else if (rxlev >= -80 && rxlev < -70) {
			level = 1;
		} else if (rxlev >= -90 && rxlev < -80) {
			level = 2;
		} else if (rxlev >= -100 && rxlev < -90) {
			level = 3;
		} else if (rxlev >= -110 && rxlev < -100) {
			level = 4;
		} else if (rxlev >= -141 && rxlev < -110) {
			level = 5;
		} else {
			level = 5;
		}
		return level;
	}

	/**
	 * Buckets a signal-to-noise value into 0 (best) to 6: 10 gives 1, -2 gives 5. Values of 50 or
	 * more and below -50 fall to 6.
	 */
	public static int getLevel_sinr(int rxlev) {
		int level = 0;
		if (rxlev >= 15 && rxlev < 50) {
			level = 0;
		} else if (rxlev >= 9 && rxlev < 15) {
			level = 1;
		} else if (rxlev >= 6 && rxlev < 9) {
			level = 2;
		} else if (rxlev >= 3 && rxlev < 6) {
			level = 3;
		} else if (rxlev >= 0 && rxlev < 3) {
			level = 4;
		} else if (rxlev >= -3 && rxlev < 0) {
			level = 5;
		} else if (rxlev >= -50 && rxlev < -3) {
			level = 6;
		} else {
			level = 6;
		}
		return level;
	}

	/**
	 * Starts from 85, a positive value no real dBm reading has, which signals "no reading" as in
	 * getRxlev. The reflected getLteRsrp is tried first and getLteDbm only if that call throws; an
	 * Integer.MAX_VALUE result from either keeps 85.
	 */
	public static int getLteRxlev(SignalStrength signalStrength) {
		int lteRxlev = 85;
		try {
			Method m = SignalStrength.class.getDeclaredMethod("getLteRsrp");
			m.setAccessible(true);
			Object invoke = m.invoke(signalStrength, null);
			int temp = Integer.valueOf(invoke.toString());
			if (temp != Integer.MAX_VALUE) {
				lteRxlev = temp;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// getLteRsrp 不可用时改用 getLteDbm
			try {
				Method m = SignalStrength.class.getDeclaredMethod("getLteDbm");
				m.setAccessible(true);
				Object invoke = m.invoke(signalStrength, null);
				int temp = Integer.valueOf(invoke.toString());
				if (temp != Integer.MAX_VALUE) {
					lteRxlev = temp;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return lteRxlev;
	}

	public static int getLteSnr(SignalStrength signalStrength) {
		// Integer.MAX_VALUE means no SNR reading and is also what an out-of-range reflected value
		// resets to.
		int lteSnr = 2147483647;

		// For this one model the SNR is parsed from the 14th space-separated token of
		// SignalStrength.toString(), with no range check; a short string or non-number is printed
		// and leaves the default.
		if (android.os.Build.MODEL.equals("HUAWEI D2-6070")) {
			try {
				String string = signalStrength.toString();
				String snr = string.split(" ")[13];
				lteSnr = Integer.valueOf(snr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Method m = SignalStrength.class.getDeclaredMethod("getLteRssnr");
				m.setAccessible(true);
				Object invoke = m.invoke(signalStrength, null);
				int temp = Integer.valueOf(invoke.toString());
				// Only values from -200 to 300 are accepted from the reflected getLteRssnr.
				if (temp >= -200 && temp <= 300) {
					lteSnr = temp;
				} else {
					lteSnr = 2147483647;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// For other models with the name prefix, a real reading is multiplied by ten, so 12
		// becomes 120; the four listed models and the no-reading value are left unscaled.
		if (android.os.Build.MODEL.startsWith("HUAWEI") && lteSnr != 2147483647
				&& !android.os.Build.MODEL.equals("HUAWEI D2-6070")
				&& !android.os.Build.MODEL.equals("HUAWEI G716-L070")
				&& !android.os.Build.MODEL.equals("HUAWEI G620-L72")
				&& !android.os.Build.MODEL.equals("HUAWEI G718")) {
			lteSnr *= 10;
		}
		return lteSnr;
	}

	/**
	 * Returns a dBm value or 85 when nothing usable was read. GSM readings convert ASU to dBm as
	 * -113 + 2 * asu, so asu 20 gives -73; model-specific branches then override this.
	 */
	public static int getRxlev(SignalStrength signalStrength) {
		int rxlev = 85;
		try {
			int signal = 0;

			if (signalStrength.isGsm() && !Build.MODEL.equals("HUAWEI G718")) {// GPRS,EDGE,HSDPA,HSDPA,HSPA等
				int asu = signalStrength.getGsmSignalStrength();
				signal = -113 + 2 * asu;
				// For this model ASU values of 103 and above are treated as offset dBm, so asu 120
				// gives -96, and asu 100 becomes the no-reading value.
				if (asu >= 103 && android.os.Build.MODEL.equals("Lenovo S899t")) {
					signal = -216 + asu;
				} else if (asu == 100 && android.os.Build.MODEL.equals("Lenovo S899t")) {
					signal = 85;
				} else if (android.os.Build.MODEL.equals("HUAWEI D2-6070")
						|| android.os.Build.MODEL.equals("H60-L12")) {
					// On these two models the reflected getWcdmaRscp replaces the ASU conversion;
					// if it fails the converted value is kept.
					try {
						Method m = SignalStrength.class.getDeclaredMethod("getWcdmaRscp");
						m.setAccessible(true);
						Object invoke = m.invoke(signalStrength, null);
						signal = Integer.valueOf(invoke.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (android.os.Build.MODEL.equals("HUAWEI P6-T00") || android.os.Build.MODEL.equals("HUAWEI P6-C00")
						|| android.os.Build.MODEL.equals("HUAWEI MT2-L01")) {
					signal = asu;
				} else {
					// An out-of-range conversion falls back to the raw ASU: asu 99 converts to 85,
					// so signal becomes 99 and the reflected fallbacks below are tried.
					if (signal > -10 || signal < -140) {
						signal = asu;
					}
				}
			} else {
				signal = signalStrength.getCdmaDbm();

			}
			rxlev = signal;

			// Any value outside -140..-10 dBm triggers the reflected getDbm, then getLteDbm, which
			// uses strict bounds; if neither is in range the out-of-range value is kept.
			if (signal > -10 || signal < -140) {
				try {
					Method mGetLteTac = SignalStrength.class.getDeclaredMethod("getDbm");
					mGetLteTac.setAccessible(true);
					Object invoke = mGetLteTac.invoke(signalStrength, null);
					int temp = Integer.valueOf(invoke.toString());
					if (temp <= -10 && temp >= -140) {
						rxlev = temp;
					} else {
						mGetLteTac = SignalStrength.class.getDeclaredMethod("getLteDbm");
						mGetLteTac.setAccessible(true);
						invoke = mGetLteTac.invoke(signalStrength, null);
						temp = Integer.valueOf(invoke.toString());
						if (temp < -10 && temp > -140) {
							rxlev = temp;
						}
					}

				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A final -1 is mapped to the no-reading value 85.
		if (rxlev == -1) {
			rxlev = 85;
		}

		return rxlev;
	}

	/**
	 * Get signal level as an int from 0..numLevels-1
	 */
	public static int getGsmSignalLevel(SignalStrength signalStrength, int numLevels) {
		// ASU changes by 2 for each RSSI bar
		// range is from 0 to 31, 99 is unknown

		int signal = getRxlev(signalStrength);

		// Converts dBm back to ASU with truncating division: -73 gives 20, and the no-reading 85
		// gives 99, which the next call treats as unknown and maps to level 0.
		int asu = (signal + 113) / 2;

		return getGsmSignalLevel(asu, numLevels);
	}

	/**
	 * numLevels must be at least 2. The partition size is an integer division done before
	 * widening: with 5 levels, 31 / 4 = 7, so asu 20 gives ceil(20 / 7.0) = 3 and asu 1 gives 1.
	 * Zero, negatives and 99 give 0; 31 and above give the top level.
	 */
	public static int getGsmSignalLevel(int gsmSignalStrength, int numLevels) {
		int level;

		if (gsmSignalStrength <= 0 || gsmSignalStrength == 99) {
			level = 0;
		} else if (gsmSignalStrength >= 31) {
			level = numLevels - 1;
		} else {

			int asu_range = 31;
			float partitionSize = asu_range / (numLevels - 1);

			float partition = (gsmSignalStrength + 0) / partitionSize;

			level = (int) Math.ceil(partition);
			// Clamps the ceiling so a value just under the range cannot exceed numLevels - 1.
			level = (level >= numLevels) ? numLevels - 1 : (int) Math.ceil(partition);
		}

		return level;
	}

	public static int getGsmSignalLevelByRxlev(int rxlev, int numLevel) {
		// For example rxlev -100 gives asu 6, which with 5 levels is ceil(6 / 7.0) = 1.
		int asu = (rxlev + 113) / 2;
		return getGsmSignalLevel(asu, numLevel);
	}

	/**
	 * Get signal level as an integer from 0..numLevels-1
	 */
	public static int getLTESignalLevel(int lteSignalStrength, int numLevels) {
		// ASU ranges from 0 to 97, 99 is unknown
		int level;

		// Same partitioning over an ASU range of 97: with 5 levels the size is 24, so asu 50 gives
		// ceil(50 / 24.0) = 3.
		if (lteSignalStrength <= 0 || lteSignalStrength == 99) {
			level = 0;
		} else if (lteSignalStrength >= 97) {
			level = numLevels - 1;
		} else {

			int asu_range = 97;
			float partitionSize = asu_range / (numLevels - 1);

			float partition = (lteSignalStrength + 0) / partitionSize;

			level = (int) Math.ceil(partition);
			level = (level >= numLevels) ? numLevels - 1 : (int) Math.ceil(partition);

		}

		return level;
	}

	public static int getLTESignalLevelByRxlev(int rxlev, int numLevel) {
		// ASU is taken as dBm + 140, so -90 gives 50 and level 3 of 5; an rxlev of -41 gives asu
		// 99, which the unknown check maps to level 0, and the no-reading 85 gives 225, the top
		// level.
		int asu = rxlev + 140;
		return getLTESignalLevel(asu, numLevel);
	}

	/**
	 * 通过反射获取ITelephony接口
	 * 
	 * @param telephony
	 * @return
	 */
	public static ITelephony getITelephony(TelephonyManager telephony) {
		// Reaches the hidden getITelephony method by reflection and returns null on any failure,
		// so callers must check for null.
		ITelephony iTelephony = null;
		try {
			Method getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony");
			getITelephonyMethod.setAccessible(true);
			iTelephony = (ITelephony) getITelephonyMethod.invoke(telephony, new Object[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iTelephony;
	}

	/**
	 * 判断类中是否有指定名称的公共方法
	 * 
	 * @param mClass
	 * @param method
	 * @return
	 */
	public static boolean containMethod(Class<?> mClass, String method) {
		// Searches only public methods, inherited ones included, and compares names alone, so any
		// overload with that name counts.
		Method[] methods = mClass.getMethods();
		if (methods != null) {
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(method)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 接听电话
	 * 
	 * @param context
	 */
	public synchronized static void answerRingingCalls(Context context) {
		// Static synchronized, so concurrent calls run one at a time. The TelecomManager path is
		// tried first; the broadcast fallback runs only if acceptRingingCall was not reached
		// without an exception.
		boolean isAnswerRingingCall = false;
		try {
			TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			TelecomManager phoneService = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
			// The method is checked for among the public methods of TelecomManager before each call.
			if (PhoneInfoUtil.containMethod(TelecomManager.class, "silenceRinger")) {
				phoneService.silenceRinger();
			}

			if (PhoneInfoUtil.containMethod(TelecomManager.class, "acceptRingingCall")) {
				phoneService.acceptRingingCall();
				isAnswerRingingCall = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isAnswerRingingCall) {
			return;
		}

		try {
			// Newer platforms get only a headset-hook press; older ones get a plugged-headset
			// broadcast, the hook press, then an unplugged broadcast, in that order, so the device
			// is left reporting no headset afterwards. Every broadcast is delivered only to
			// receivers holding CALL_PRIVILEGED.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Intent hookDown = new Intent("android.intent.action.MEDIA_BUTTON");
				// The headset hook key is sent as a down event and then an up event.
				KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
				hookDown.putExtra("android.intent.extra.KEY_EVENT", downEvent);
				context.sendOrderedBroadcast(hookDown, "android.permission.CALL_PRIVILEGED");
				Intent hookUp = new Intent("android.intent.action.MEDIA_BUTTON");
				KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
				hookUp.putExtra("android.intent.extra.KEY_EVENT", upEvent);
				context.sendOrderedBroadcast(hookUp, "android.permission.CALL_PRIVILEGED");
			} else {
				Intent headsetPlugged = new Intent("android.intent.action.HEADSET_PLUG");
				// Only dynamically registered receivers get the simulated plug event.
				headsetPlugged.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headsetPlugged.putExtra("state", 1);
				headsetPlugged.putExtra("microphone", 1);
				headsetPlugged.putExtra("name", "Headset");
				context.sendOrderedBroadcast(headsetPlugged, "android.permission.CALL_PRIVILEGED");
				Intent hookDown = new Intent("android.intent.action.MEDIA_BUTTON");
				KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
				hookDown.putExtra("android.intent.extra.KEY_EVENT", downEvent);
				context.sendOrderedBroadcast(hookDown, "android.permission.CALL_PRIVILEGED");
				Intent hookUp = new Intent("android.intent.action.MEDIA_BUTTON");
				KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
				hookUp.putExtra("android.intent.extra.KEY_EVENT", upEvent);
				context.sendOrderedBroadcast(hookUp, "android.permission.CALL_PRIVILEGED");
				Intent headsetUnplugged = new Intent("android.intent.action.HEADSET_PLUG");
				headsetUnplugged.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headsetUnplugged.putExtra("state", 0);
				headsetUnplugged.putExtra("microphone", 1);
				headsetUnplugged.putExtra("name", "Headset");
				context.sendOrderedBroadcast(headsetUnplugged, "android.permission.CALL_PRIVILEGED");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean checkEmail2(String email) {
		Pattern p = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher m = p.matcher(email);
		// The match result is printed to standard output before being returned.
		System.out.println(m.matches());
		return m.matches();
	}

	public static String checknumber(String num) {
		String number = "";
		// Inputs shorter than 11 characters return "". A "+86" or "86" prefix is stripped before
		// validation, so "+8613900000000" returns "13900000000", while a number that fails
		// isMobileNO returns "".
		if (num != null && num.length() >= 11) {
			if (num.startsWith("+86")) {
				number = num.substring(3, num.length());
			} else if (num.startsWith("86")) {
				number = num.substring(2, num.length());
			} else
				number = num;
			if (!isMobileNO(number)) {
				number = "";
			}
		}
		return number;
	}

	public static boolean checknumber2(String num) {
		boolean b = false;
		// Applies the same prefix stripping and validation as checknumber but returns only whether
		// the number is valid.
		if (num != null && num.length() >= 11) {
			if (num.startsWith("+86")) {
				num = num.substring(3, num.length());
			} else if (num.startsWith("86")) {
				num = num.substring(2, num.length());
			}
			b = isMobileNO(num);
		}
		return b;
	}

	private static boolean isMobileNO(String mobiles) {

		// Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18.
		Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(17[0-9])|(18[0-9])|(14[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();

	}

	public static boolean isMobile(String mobile) {
		// An exact, case-sensitive comparison with the device model string.
		return android.os.Build.MODEL.equals(mobile);
	}

}
