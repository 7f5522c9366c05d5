/*
 * Connects the device to the access point with a given BSSID and measures how long the connection
 * takes. The constructor registers a receiver for network-state broadcasts, which sets
 * isConnectWifiAp and stamps connectWifiApTime on CONNECTED. connectWifiAp looks up the BSSID in
 * the scan results and finds a saved configuration for it, creating one only for open networks. It
 * then switches to that network and polls the flag every 10 ms for up to 15 s. The receiver runs
 * on the main thread, so the wait can end early only when connectWifiAp runs on another thread.
 * stopConnect ends the wait, and onDestroy unregisters the receiver and ends it as well.
 */
package cn.cytenix.util.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import cn.cytenix.util.MyLog;

import java.util.List;

/**
 * Wifi热点连接测试
 */
public class WifiConnectTest {
	private Context context;

	// 是否已经销毁自己的对象，释放了自己注册的广播
	private boolean isDestroy = true;
	// 是否已经连接Wifi
	private boolean isConnectWifiAp = false;
	// 是否停止连接wifi
	private boolean isStopConnect = false;
	// 侦听到已经连接wifi热点的时间
	private long connectWifiApTime = SystemClock.elapsedRealtime();

	public static final String OPEN = "Open";
	public static final String WEP = "WEP";
	public static final String WPA = "WPA";
	public static final String WPA2 = "WPA2";
	public static final String WPA_EAP = "WPA-EAP";
	public static final String IEEE8021X = "IEEE8021X";

	//获取热点安全等级
	public static String getScanResultSecurity(ScanResult scanResult) {
		final String cap = scanResult.capabilities;
		final String[] securityModes = {WEP, WPA, WPA2, WPA_EAP, IEEE8021X};
		// Checking from the end tests IEEE8021X, WPA-EAP and WPA2 before WPA and WEP; for example,
		// "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" returns WPA2 rather than WPA.
		for (int i = securityModes.length - 1; i >= 0; i--) {
			if (cap.contains(securityModes[i])) {
				return securityModes[i];
			}
		}
		return OPEN;
	}

	// 关于wifi状态的广播
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			MyLog.d("awen", "action:" + action);

			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					MyLog.i("awen", " >>> CONNECTED");
					isConnectWifiAp = true;
					connectWifiApTime = SystemClock.elapsedRealtime();
				} else {
					// Any state other than CONNECTED clears the flag, including the disconnect
					// that connectWifiAp causes itself.
					isConnectWifiAp = false;
					MyLog.i("awen", " >>> DISCONNECTED");
				}
			}

		}
	};

	public WifiConnectTest(Context context) {
		this.context = context;

		IntentFilter filter = new IntentFilter();
		// 网络变化
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		this.context.registerReceiver(broadcastReceiver, filter);
		isDestroy = false;
	}

	public void stopConnect() {
		isStopConnect = true;
	}

	/**
	 * 当前是否连接到指定AP
	 */
	public boolean isConnectToAppointAp(String bssid) {
		boolean result = false;
		WifiManager mWifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
		if (mWifiManager.isWifiEnabled()) {
			if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				String curbssid = mWifiManager.getConnectionInfo().getBSSID();
				if (curbssid != null) {
					// Surrounding quotes are stripped and the comparison ignores case; a null
					// current BSSID yields false.
					if (curbssid.startsWith("\"") && curbssid.endsWith("\"")) {
						curbssid = curbssid.substring(1, curbssid.length() - 1);
					}
					result = curbssid.equalsIgnoreCase(bssid);
				}
			}
		}
		return result;
	}

	/**
	 * 检验测试条件
	 */
	public boolean checkTestCondition(String bssid) {
		WifiManager mWifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));

		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}

		// startScan only requests a scan; getScanResults returns the latest available results,
		// which may come from an earlier scan.
		mWifiManager.startScan();
		List<ScanResult> scanResultList = mWifiManager.getScanResults();
		if (scanResultList != null) {
			boolean isOK = false;
			String netSecurity = OPEN;
			String ssid = "";
			for (ScanResult scanResult : scanResultList) {
				if (scanResult.BSSID.equalsIgnoreCase(bssid)) {
					isOK = true;
					netSecurity = WifiConnectTest.getScanResultSecurity(scanResult);
					ssid = scanResult.SSID;
					break;
				}
			}
			MyLog.infoWriteFile(String.format("是否有%s该热点:%b", bssid, isOK));
			if (!isOK)
				return false;

			// 获取已配置的列表中是否已有该bssid的配置,如果存在
			int netId = Integer.MIN_VALUE;
			List<WifiConfiguration> mWifiConfigurations = mWifiManager.getConfiguredNetworks();
			if (mWifiConfigurations != null) {
				for (WifiConfiguration configuration : mWifiConfigurations) {
					// Configurations with a BSSID are matched on it; those without one are matched
					// on their unquoted SSID against the scanned SSID.
					if (configuration.BSSID != null) {
						if (configuration.BSSID.equalsIgnoreCase(bssid)) {
							netId = configuration.networkId;
							break;
						}
					} else {
						if (configuration.SSID != null) {
							String tpSsid = configuration.SSID;
							if (tpSsid.startsWith("\"") && tpSsid.endsWith("\"")) {
								tpSsid = tpSsid.substring(1, tpSsid.length() - 1);
							}
							if (tpSsid.equals(ssid)) {
								netId = configuration.networkId;
								break;
							}
						}
					}
				}
			}

			if (netId == Integer.MIN_VALUE) {
				// 如果没有该连接的配置,没有密码
				if (netSecurity.equals(WifiConnectTest.OPEN)) {
					WifiConfiguration configuration = new WifiConfiguration();
					configuration.SSID = "\"" + ssid + "\"";
					configuration.BSSID = bssid;
					configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					netId = mWifiManager.addNetwork(configuration);
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 连接指定的AP
	 */
	public int connectWifiAp(String bssid) {
		// Cleared at the start so that a stopConnect from an earlier attempt does not cancel this
		// one.
		isStopConnect = false;
		WifiManager mWifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));

		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}

		mWifiManager.startScan();
		// 获取扫描的结果
		List<ScanResult> scanResultList = mWifiManager.getScanResults();
		if (scanResultList != null) {
			boolean isOK = false;
			String netSecurity = OPEN;
			String ssid = "";
			for (ScanResult scanResult : scanResultList) {
				if (scanResult.BSSID.equalsIgnoreCase(bssid)) {
					isOK = true;
					netSecurity = WifiConnectTest.getScanResultSecurity(scanResult);
					ssid = scanResult.SSID;
					break;
				}
			}
			if (!isOK)
				return -1;

			// 获取已配置的列表中是否已有该bssid的配置,如果存在
			int netId = Integer.MIN_VALUE;
			List<WifiConfiguration> mWifiConfigurations = mWifiManager.getConfiguredNetworks();
			if (mWifiConfigurations != null) {
				for (WifiConfiguration configuration : mWifiConfigurations) {
					if (configuration.BSSID != null) {
						if (configuration.BSSID.equalsIgnoreCase(bssid)) {
							netId = configuration.networkId;
							break;
						}
					} else {
						if (configuration.SSID != null) {
							String tpSsid = configuration.SSID;
							if (tpSsid.startsWith("\"") && tpSsid.endsWith("\"")) {
								tpSsid = tpSsid.substring(1, tpSsid.length() - 1);
							}
							if (tpSsid.equals(ssid)) {
								netId = configuration.networkId;
								break;
							}
						}
					}
				}
			}

			if (netId == Integer.MIN_VALUE) {
				// 如果没有该连接的配置,没有密码
				if (netSecurity.equals(WifiConnectTest.OPEN)) {
					WifiConfiguration configuration = new WifiConfiguration();
					configuration.SSID = "\"" + ssid + "\"";
					configuration.BSSID = bssid;
					configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					netId = mWifiManager.addNetwork(configuration);
				} else {
					return -1;
				}
			}

			// The current network is disabled before disconnecting, so the system does not rejoin
			// it instead of the target.
			if (mWifiManager.getConnectionInfo() != null) {
				int tmpNetId = mWifiManager.getConnectionInfo().getNetworkId();
				mWifiManager.disableNetwork(tmpNetId);
				// 取消已经连接的WIFI
				mWifiManager.disconnect();
			}
			long objectTime = SystemClock.elapsedRealtime();
			// Cleared before enabling the target, so only a CONNECTED broadcast after this point
			// can end the wait.
			isConnectWifiAp = false;
			MyLog.d("awen", "connect ~~~~");
			mWifiManager.enableNetwork(netId, true);
			long curTime = SystemClock.elapsedRealtime();
			// 如果15s内没有连接上WIFI,或者是返回，那么算作测试失败
			while (!isDestroy && !isConnectWifiAp && !isStopConnect && (curTime - objectTime) < 1000 * 15) {
				SystemClock.sleep(10);
				curTime = SystemClock.elapsedRealtime();
			}
			MyLog.d("awen", "耗时:" + (connectWifiApTime - objectTime) + " ms");
			// Only a full 15 s wait returns -1; otherwise the result is the broadcast time minus
			// the start, for example 3200 when CONNECTED arrives 3200 ms later.
			if ((curTime - objectTime) >= 1000 * 15) {
				return -1;
			} else {
				return (int) (connectWifiApTime - objectTime);
			}
		}
		return -1;
	}

	public void onDestroy() {
		// Unregistering and setting isDestroy also ends a connectWifiAp wait that is still
		// running; this is meant to be called once per instance.
		context.unregisterReceiver(broadcastReceiver);
		isDestroy = true;
	}

}
