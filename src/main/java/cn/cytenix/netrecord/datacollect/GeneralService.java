package cn.cytenix.netrecord.datacollect;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.IMtnosBaseInfoNotify;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.base.MtnosBaseInfoObservable;
import cn.cytenix.netrecord.base.MtnosBaseInfoObserver;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.PhoneInfoUtil;
import cn.cytenix.util.WifiInfoUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Bound service that keeps the phone's live state for the tests: the serving and neighbour cells
 * and signal (from the application's MtnosBaseInfoObservable), the Wi-Fi connection (WifiManager)
 * and the position (two LocationClients, one giving Baidu and one WGS84 coordinates). The TestInfo
 * factories hand out records already filled with the start time, cell and Wi-Fi values.
 */
public class GeneralService extends Service implements IMtnosBaseInfoNotify
{
	private final IBinder mBinder = new LocalBinder();

	private MtnosBaseInfoObserver mBaseInfoObserver;
	private LocationClient mLocationClient;
	private LocationClient mLocationClientWgs84;
	private WifiManager mWifiManager;
	private TelephonyManager mTelephonyManager;

	private List<OnCellLocationChangedListener> mCellListeners = new ArrayList<OnCellLocationChangedListener>();
	private List<OnLocationChangeListener> mLocationListeners = new ArrayList<OnLocationChangeListener>();

	private String mNumber = "";

	// -1 means no cell; 85 is the "no reading" signal value and Integer.MAX_VALUE the "no SNR"
	// value used by PhoneInfoUtil.
	private int mLac = -1;
	private int mCi = -1;
	private int mLteTac = -1;
	private int mLteCid = -1;
	private int mLtePci = -1;
	private int mSignalStrength = 85;
	private int mLteSignalStrength = 85;
	private int mLteSnr = Integer.MAX_VALUE;
	private List<CellInfo> mCellInfoList;

	// 百度坐标(bd09ll)与WGS84坐标，单位为度
	private double mBaiduLat, mBaiduLng;
	private double mWgs84Lat, mWgs84Lng;
	private double mRadius;
	private int mLocType;
	private String mAddr = "";

	public class LocalBinder extends Binder
	{
		public GeneralService getService()
		{
			return GeneralService.this;
		}
	}

	public interface OnCellLocationChangedListener
	{
		public void OnCellLocationChanged(int lac, int ci);
	}

	public interface OnLocationChangeListener
	{
		public void onReceiveLocation(BDLocation location);
	}

	/**
	 * The same option as GV's: Baidu coordinates (bd09ll), GPS on, spanMs between fixes.
	 */
	public static LocationClientOption getLocationClientOption(int spanMs)
	{
		return GV.getLocationClientOption(spanMs);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Telephony state comes through the application's observable; adding the observer replays
		// the state known so far.
		if (!MtnosBaseApplication.getInstance().isBaseInfoAccessible())
			MtnosBaseApplication.getInstance().accessBaseInfo();
		mBaseInfoObserver = new MtnosBaseInfoObserver(this, new Handler());
		MtnosBaseInfoObservable.getInstance().addObserver(mBaseInfoObserver);

		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.setLocOption(getLocationClientOption(1000));
		mLocationClient.registerLocationListener(new BDLocationListener()
		{
			@Override
			public void onReceiveLocation(BDLocation location)
			{
				if (location == null)
					return;
				mBaiduLat = location.getLatitude();
				mBaiduLng = location.getLongitude();
				mRadius = location.getRadius();
				mLocType = location.getLocType();
				mAddr = location.getAddrStr() == null ? "" : location.getAddrStr();
				for (OnLocationChangeListener l : mLocationListeners)
					l.onReceiveLocation(location);
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation)
			{
			}
		});
		mLocationClient.start();
		mLocationClient.requestLocation();

		LocationClientOption wgs84Option = getLocationClientOption(1000);
		wgs84Option.setCoorType("wgs84");
		mLocationClientWgs84 = new LocationClient(getApplicationContext());
		mLocationClientWgs84.setLocOption(wgs84Option);
		mLocationClientWgs84.registerLocationListener(new BDLocationListener()
		{
			@Override
			public void onReceiveLocation(BDLocation location)
			{
				if (location == null)
					return;
				mWgs84Lat = location.getLatitude();
				mWgs84Lng = location.getLongitude();
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation)
			{
			}
		});
		mLocationClientWgs84.start();
		mLocationClientWgs84.requestLocation();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	@Override
	public void onDestroy()
	{
		MtnosBaseInfoObservable.getInstance().deleteObserver(mBaseInfoObserver);
		mLocationClient.stop();
		mLocationClientWgs84.stop();
		super.onDestroy();
	}

	public void setNumber(String number)
	{
		mNumber = number == null ? "" : number;
	}

	public void AddOnCellLocationChangedListener(OnCellLocationChangedListener l)
	{
		mCellListeners.add(l);
	}

	public void AddOnLocationChangeListener(OnLocationChangeListener l)
	{
		mLocationListeners.add(l);
	}

	/*---------------------------------手机状态---------------------------------*/

	@Override
	public boolean onCellLocationChanged(CellLocation location)
	{
		int lac = PhoneInfoUtil.getLac(location);
		int ci = PhoneInfoUtil.getCid(location);
		boolean changed = lac != mLac || ci != mCi;
		mLac = lac;
		mCi = ci;
		if (changed)
		{
			for (OnCellLocationChangedListener l : mCellListeners)
				l.OnCellLocationChanged(lac, ci);
		}
		return true;
	}

	@Override
	public boolean onSignalStrengthsChanged(SignalStrength strength)
	{
		if (strength != null)
		{
			mSignalStrength = PhoneInfoUtil.getRxlev(strength);
			mLteSignalStrength = PhoneInfoUtil.getLteRxlev(strength);
			mLteSnr = PhoneInfoUtil.getLteSnr(strength);
		}
		return true;
	}

	@Override
	public boolean onCellInfoChanged(List<CellInfo> infoList)
	{
		if (infoList == null)
			return true;
		mCellInfoList = infoList;
		// The registered LTE cell gives TAC, CI and PCI.
		for (CellInfo cell : infoList)
		{
			if (cell instanceof CellInfoLte && cell.isRegistered())
			{
				CellInfoLte lte = (CellInfoLte) cell;
				mLteTac = lte.getCellIdentity().getTac();
				mLteCid = lte.getCellIdentity().getCi();
				mLtePci = lte.getCellIdentity().getPci();
			}
		}
		return true;
	}

	@Override
	public boolean onDataConnectionStateChanged(int state, int networkType)
	{
		return true;
	}

	@Override
	public boolean onCallStateChanged(int state, String incomingNumber)
	{
		return true;
	}

	/*---------------------------------取值---------------------------------*/

	public int getLac()
	{
		return mLac;
	}

	public int getCi()
	{
		return mCi;
	}

	public int getLteTac()
	{
		return mLteTac;
	}

	public int getLteCid()
	{
		return mLteCid;
	}

	public int getLteSnr()
	{
		return mLteSnr;
	}

	public int getLteSignalStrength()
	{
		return mLteSignalStrength;
	}

	public int getSignalStrength()
	{
		return mSignalStrength;
	}

	/**
	 * The radio type of the current mobile network, e.g. "LTE", "GPRS", "UMTS".
	 */
	public String getNetworkType()
	{
		return PhoneInfoUtil.getRadioType(mTelephonyManager.getNetworkType());
	}

	/**
	 * The radio type that carries voice calls; for LTE or unknown types it is told from the LAC.
	 */
	public String getNetworkType(int voice)
	{
		return PhoneInfoUtil.getVoiceRadioType(this, mTelephonyManager.getNetworkType(), mLac);
	}

	/** 百度纬度 x1e6 */
	public int getBaiduLat()
	{
		return (int) (mBaiduLat * 1e6);
	}

	/** 百度经度 x1e6 */
	public int getBaiduLng()
	{
		return (int) (mBaiduLng * 1e6);
	}

	public int getWgs84Lat()
	{
		return (int) (mWgs84Lat * 1e6);
	}

	public int getWgs84Lng()
	{
		return (int) (mWgs84Lng * 1e6);
	}

	/** 定位精度(米)，无定位时为0 */
	public double getRadius()
	{
		return mRadius;
	}

	public String getAddr()
	{
		return mAddr;
	}

	public String getImei()
	{
		String imei = PhoneInfoUtil.getImei(this);
		return imei == null ? "" : imei;
	}

	public String getImsi()
	{
		return PhoneInfoUtil.getImsi(this);
	}

	/**
	 * The connected Wi-Fi, or null when Wi-Fi is not connected.
	 */
	private WifiInfo getConnection()
	{
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info == null || info.getBSSID() == null || info.getBSSID().equals("00:00:00:00:00:00")
				|| info.getBSSID().equals("02:00:00:00:00:00"))
			return null;
		return info;
	}

	public String getSSID()
	{
		WifiInfo info = getConnection();
		return info == null ? "" : info.getSSID();
	}

	public String getBSSID()
	{
		WifiInfo info = getConnection();
		return info == null ? "" : info.getBSSID().toUpperCase();
	}

	/** Wi-Fi signal in dBm, 0 when Wi-Fi is not connected. */
	public int getRssi()
	{
		WifiInfo info = getConnection();
		return info == null ? 0 : info.getRssi();
	}

	/** Wi-Fi frequency in MHz, 0 when Wi-Fi is not connected. */
	public int getFrequency()
	{
		WifiInfo info = getConnection();
		return info == null ? 0 : info.getFrequency();
	}

	/** Wi-Fi channel, 0 when Wi-Fi is not connected. */
	public int getChannel()
	{
		WifiInfo info = getConnection();
		return info == null ? 0 : WifiInfoUtil.getXd(info.getFrequency());
	}

	public String getMac()
	{
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress().toUpperCase();
	}

	/**
	 * The Wi-Fi address when Wi-Fi is connected, else the first non-loopback IPv4 address of any
	 * interface, else "0.0.0.0".
	 */
	public String getIPAddr()
	{
		WifiInfo info = getConnection();
		if (info != null && info.getIpAddress() != 0)
			return WifiInfoUtil.IntToIP(info.getIpAddress());
		try
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				for (Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses(); addrs.hasMoreElements();)
				{
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4)
						return addr.getHostAddress();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return "0.0.0.0";
	}

	/*---------------------------------记录---------------------------------*/

	private boolean isLte()
	{
		return PhoneInfoUtil.getRadioType(mTelephonyManager.getNetworkType()).equals("LTE");
	}

	/**
	 * Fills the cell fields every record shares. On LTE, lac/ci/rxlev are the TAC, cell id and
	 * LTE signal, while gsmlac/gsmci keep the cell location's LAC and CI; the SNR is stored /10.
	 * For a voice record (voice != 0) the cell is the one that carries the call: the cell
	 * location's LAC, CI and signal, with the voice radio type.
	 */
	private void fillCell(TestInfo info, int voice)
	{
		boolean lte = voice == 0 && isLte();
		info.setLac(lte ? mLteTac : mLac);
		info.setCi(lte ? mLteCid : mCi);
		info.setRxlev(lte ? mLteSignalStrength : mSignalStrength);
		info.setGsmlac(mLac);
		info.setGsmci(mCi);
		info.setLtePci(mLtePci);
		info.setLteSnr(mLteSnr / 10f);
		info.setNetworktype(PhoneInfoUtil.getNetworkType(this));
		info.setDstype(voice == 0 ? getNetworkType() : getNetworkType(voice));
	}

	private void fillCell(TestInfo info)
	{
		fillCell(info, 0);
	}

	/**
	 * TestInfoGeneral keys: start time, phone, SIM, software, network and start position.
	 */
	public JSONObject getGeneralInfo()
	{
		return getGeneralInfo(0);
	}

	/**
	 * As getGeneralInfo(), for a voice test when voice != 0 (see fillCell).
	 */
	public JSONObject getGeneralInfo(int voice)
	{
		TestInfoGeneral general = new TestInfoGeneral();
		fillCell(general, voice);
		general.setStarttime(DateTimeUtil.getCurrDateTimeStr());
		general.setMtmodel(Build.MODEL);
		general.setOsversion(Build.VERSION.RELEASE);
		general.setSoftversion(getString(R.string.version));
		general.setMsisdn(mNumber);
		general.setImsi(getImsi());
		general.setImei(getImei());
		general.setIp_int(getIPAddr());
		general.setSsid(getSSID());
		general.setBssid(getBSSID());
		general.setRssi(getRssi());
		general.setFrequency(getFrequency());
		general.setChannelnumber(getChannel());
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		LinkProperties link = cm.getLinkProperties(cm.getActiveNetwork());
		if (link != null && link.getDnsServers().size() > 0)
		{
			general.setDns_1(link.getDnsServers().get(0).getHostAddress());
			if (link.getDnsServers().size() > 1)
				general.setDns_2(link.getDnsServers().get(1).getHostAddress());
		}
		general.setLatitude_baidu_start(getBaiduLat());
		general.setLongitude_baidu_start(getBaiduLng());
		general.setLatitude_wgs84_start(getWgs84Lat());
		general.setLongitude_wgs84_start(getWgs84Lng());
		general.setAddress(mAddr);
		general.setBaidu_address_start(mAddr);
		return general.getJsonObject();
	}

	/**
	 * {"current": the serving cell as TestInfoMCell, "nrel": the neighbour cells as TestInfoNCell}.
	 * The neighbours' mid is the serving record's capid.
	 */
	public JSONObject getCellInfo() throws JSONException
	{
		return getCellInfo(0);
	}

	/**
	 * As getCellInfo(), for a voice test when voice != 0 (see fillCell).
	 */
	public JSONObject getCellInfo(int voice) throws JSONException
	{
		long capid = System.currentTimeMillis();
		TestInfoMCell mcell = new TestInfoMCell();
		fillCell(mcell, voice);
		mcell.setCapid(capid);
		mcell.setTime(DateTimeUtil.getCurrDateTimeStr());
		mcell.setSsid(getSSID());
		mcell.setBssid(getBSSID());
		mcell.setRssi(getRssi());
		mcell.setFrequency(getFrequency());
		mcell.setChannelnumber(getChannel());
		mcell.setLanip(getIPAddr());
		mcell.setLatitude_baidu(getBaiduLat());
		mcell.setLongitude_baidu(getBaiduLng());
		mcell.setLatitude_wgs84(getWgs84Lat());
		mcell.setLongitude_wgs84(getWgs84Lng());
		mcell.setRadius(mRadius);
		mcell.setLocationtype(mLocType);

		// Neighbours are the cells of the last cell info list the phone is not registered on.
		JSONArray nrel = new JSONArray();
		List<CellInfo> cells = mCellInfoList;
		if (cells != null)
		{
			for (CellInfo cell : cells)
			{
				if (cell.isRegistered())
					continue;
				TestInfoNCell ncell = new TestInfoNCell();
				ncell.setMid(capid);
				ncell.setCapid(capid);
				if (cell instanceof CellInfoGsm)
				{
					CellInfoGsm gsm = (CellInfoGsm) cell;
					ncell.setLac(gsm.getCellIdentity().getLac());
					ncell.setCi(gsm.getCellIdentity().getCid() % 65536);
					ncell.setRxlev(gsm.getCellSignalStrength().getDbm());
				} else if (cell instanceof CellInfoWcdma)
				{
					CellInfoWcdma wcdma = (CellInfoWcdma) cell;
					ncell.setLac(wcdma.getCellIdentity().getLac());
					ncell.setCi(wcdma.getCellIdentity().getCid() % 65536);
					ncell.setRxlev(wcdma.getCellSignalStrength().getDbm());
					// The primary scrambling code is stored in the rscp field.
					ncell.setRscp(wcdma.getCellIdentity().getPsc());
				} else if (cell instanceof CellInfoLte)
				{
					CellInfoLte lte = (CellInfoLte) cell;
					ncell.setLac(lte.getCellIdentity().getTac());
					ncell.setCi(lte.getCellIdentity().getCi());
					ncell.setRxlev(lte.getCellSignalStrength().getRsrp());
					ncell.setRscp(lte.getCellIdentity().getPci());
				} else
					continue;
				nrel.put(ncell.getJsonObject());
			}
		}

		JSONObject obj = new JSONObject();
		obj.put("current", mcell.getJsonObject());
		obj.put("nrel", nrel);
		return obj;
	}

	/**
	 * One TestInfoWlan row for the device's own Wi-Fi (opened, connected and the connection's
	 * values), plus one row per access point in range when the test configuration asks for a
	 * Wi-Fi scan.
	 */
	public JSONArray getWifiInfo() throws JSONException
	{
		JSONArray array = new JSONArray();
		String time = DateTimeUtil.getCurrDateTimeStr();
		WifiInfo info = getConnection();
		TestInfoWlan own = newWlan(time);
		own.setWifiopened(mWifiManager.isWifiEnabled() ? 1 : 0);
		own.setWificonnected(info == null ? 0 : 1);
		own.setSsid(getSSID());
		own.setBssid(getBSSID());
		own.setRssi(getRssi());
		own.setFrequency(getFrequency());
		own.setChannelnumber(getChannel());
		array.put(own.getJsonObject());

		if (TestConfUtil.getInstance(this).haveWifiScan())
		{
			List<ScanResult> results = mWifiManager.getScanResults();
			if (results != null)
			{
				for (ScanResult r : results)
				{
					TestInfoWlan ap = newWlan(time);
					ap.setWifiopened(1);
					ap.setWificonnected(r.BSSID != null && r.BSSID.equalsIgnoreCase(getBSSID()) ? 1 : 0);
					ap.setSsid(r.SSID);
					ap.setBssid(r.BSSID == null ? "" : r.BSSID.toUpperCase());
					ap.setEncrypttype(r.capabilities);
					ap.setRssi(r.level);
					ap.setFrequency(r.frequency);
					ap.setChannelnumber(WifiInfoUtil.getXd(r.frequency));
					array.put(ap.getJsonObject());
				}
			}
		}
		return array;
	}

	private TestInfoWlan newWlan(String time)
	{
		TestInfoWlan wlan = new TestInfoWlan();
		wlan.setTime(time);
		wlan.setLatitude_baidu(getBaiduLat());
		wlan.setLongitude_baidu(getBaiduLng());
		wlan.setLatitude_wgs84(getWgs84Lat());
		wlan.setLongitude_wgs84(getWgs84Lng());
		wlan.setRadius(mRadius);
		wlan.setLocationtype(mLocType);
		return wlan;
	}

	/*---------------------------------测试记录---------------------------------*/

	public TestInfoHttp getHttpInfo()
	{
		TestInfoHttp info = new TestInfoHttp();
		fillCell(info);
		info.setStarttime(DateTimeUtil.getCurrDateTimeStr());
		info.setSsid(getSSID());
		info.setRssi(getRssi());
		info.setFrequency(getFrequency());
		info.setChannelnumber(getChannel());
		return info;
	}

	public TestInfoHttp_upload getHttpInfo_upload()
	{
		TestInfoHttp_upload info = new TestInfoHttp_upload();
		fillCell(info);
		info.setStarttime(DateTimeUtil.getCurrDateTimeStr());
		info.setSsid(getSSID());
		info.setRssi(getRssi());
		info.setFrequency(getFrequency());
		info.setChannelnumber(getChannel());
		return info;
	}

	public TestInfoFTP getFtpInfo()
	{
		TestInfoFTP info = new TestInfoFTP();
		fillCell(info);
		info.setStarttime(DateTimeUtil.getCurrDateTimeStr());
		info.setSsid(getSSID());
		info.setRssi(getRssi());
		info.setFrequency(getFrequency());
		info.setChannelnumber(getChannel());
		return info;
	}

	public TestInfoVideo getVideoInfo()
	{
		TestInfoVideo info = new TestInfoVideo();
		fillCell(info);
		info.setStarttime(DateTimeUtil.getCurrDateTimeStr());
		info.setSsid(getSSID());
		info.setRssi(getRssi());
		info.setFrequency(getFrequency());
		info.setChannelnumber(getChannel());
		return info;
	}

	public TestInfoBind getBindInfo()
	{
		TestInfoBind info = new TestInfoBind();
		fillCell(info);
		info.setStarttime(DateTimeUtil.getCurrDateTimeStr());
		info.setSsid(getSSID());
		info.setBssid(getBSSID());
		info.setRssi(getRssi());
		info.setFrequency(getFrequency());
		info.setChannelnumber(getChannel());
		return info;
	}

	public TestInfoAuth getAuthInfo()
	{
		TestInfoAuth info = new TestInfoAuth();
		fillCell(info);
		info.setStarttime(DateTimeUtil.getCurrDateTimeStr());
		info.setSsid(getSSID());
		info.setBssid(getBSSID());
		info.setRssi(getRssi());
		info.setFrequency(getFrequency());
		info.setChannelnumber(getChannel());
		return info;
	}

	public TestInfoPing getPingInfo()
	{
		TestInfoPing info = new TestInfoPing();
		fillCell(info);
		info.setStarttime(DateTimeUtil.getCurrDateTimeStr());
		info.setSsid(getSSID());
		info.setRssi(getRssi());
		return info;
	}

	public TestInfoDNS getDNSInfo()
	{
		TestInfoDNS info = new TestInfoDNS();
		fillCell(info);
		info.setStarttime(DateTimeUtil.getCurrDateTimeStr());
		info.setSsid(getSSID());
		info.setRssi(getRssi());
		return info;
	}

	public TestInfoWeb getWebInfo()
	{
		TestInfoWeb info = new TestInfoWeb();
		fillCell(info);
		info.setStarttime(DateTimeUtil.getCurrDateTimeStr());
		info.setSsid(getSSID());
		info.setRssi(getRssi());
		return info;
	}

	public TestInfoRoute getRouteInfo()
	{
		TestInfoRoute info = new TestInfoRoute();
		fillCell(info);
		info.setStarttime(DateTimeUtil.getCurrDateTimeStr());
		info.setSsid(getSSID());
		info.setRssi(getRssi());
		return info;
	}

	public TestInfoRouteSample getRouteSampleInfo()
	{
		TestInfoRouteSample info = new TestInfoRouteSample();
		fillCell(info);
		info.setStarttime(DateTimeUtil.getCurrDateTimeStr());
		info.setSsid(getSSID());
		info.setRssi(getRssi());
		return info;
	}

	public TestInfoVoice getVoiceInfo()
	{
		TestInfoVoice info = new TestInfoVoice();
		fillCell(info, 1);
		info.setStarttime(DateTimeUtil.getCurrDateTimeStr());
		return info;
	}
}
