package cn.cytenix.netrecord.systeminfo;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.MtnosBaseInfoObservable;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.PhoneInfoUtil;
import cn.cytenix.util.WifiInfoUtil;

import java.util.List;

/**
 * 手机信息：无线（2/3G 与 LTE 服务小区、信号）、终端、WIFI和定位信息，随手机状态刷新。
 */
public class SystemInfo extends BaseActivity
{
	private Button back;
	private TextView sys_network_type, sys_lac_ci, sys_radio_signal;
	private TextView sys_lac_ci_lte, sys_pci_lte, sys_snr_lte, sys_radio_signal_lte;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_info);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				back();
			}
		});
		sys_network_type = (TextView) findViewById(R.id.sys_network_type);
		sys_lac_ci = (TextView) findViewById(R.id.sys_lac_ci);
		sys_radio_signal = (TextView) findViewById(R.id.sys_radio_signal);
		sys_lac_ci_lte = (TextView) findViewById(R.id.sys_lac_ci_lte);
		sys_pci_lte = (TextView) findViewById(R.id.sys_pci_lte);
		sys_snr_lte = (TextView) findViewById(R.id.sys_snr_lte);
		sys_radio_signal_lte = (TextView) findViewById(R.id.sys_radio_signal_lte);
		((TextView) findViewById(R.id.sys_network_type_lte)).setText("LTE");

		showTerminalInfo();
		showWifiInfo();
		showLocationInfo();
		showCellInfo();
		accessBaseInfo(true);
	}

	private void showTerminalInfo()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String phonenumber = getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("phonenumber", "");
		if (phonenumber.length() == 0)
		{
			phonenumber = PhoneInfoUtil.checknumber(tm.getLine1Number());
		}
		((TextView) findViewById(R.id.sys_phone_number)).setText(String.format("手机号码:%s", phonenumber));
		((TextView) findViewById(R.id.sys_imei)).setText(String.format("IMEI:%s", PhoneInfoUtil.getImei(this)));
		((TextView) findViewById(R.id.sys_imsi)).setText(String.format("IMSI:%s", PhoneInfoUtil.getImsi(this)));
		((TextView) findViewById(R.id.sys_os_version)).setText(String.format("设备:%s 版本:%s", Build.MODEL, Build.VERSION.RELEASE));
	}

	private void showWifiInfo()
	{
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// 未连接WIFI时隐藏WIFI信息
		if (wifiInfo == null || wifiInfo.getBSSID() == null)
		{
			findViewById(R.id.ll_wifi).setVisibility(View.GONE);
			return;
		}
		findViewById(R.id.ll_wifi).setVisibility(View.VISIBLE);
		String ssid = wifiInfo.getSSID();
		if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\""))
		{
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		((TextView) findViewById(R.id.sys_wifi_ssid)).setText(String.format("SSID:%s", ssid));
		((TextView) findViewById(R.id.sys_wifi_signal)).setText(String.format("RSSI:%d dBm", wifiInfo.getRssi()));
		((TextView) findViewById(R.id.sys_wifi_bssid)).setText(String.format("BSSID:%s", wifiInfo.getBSSID().toUpperCase()));
		((TextView) findViewById(R.id.sys_wifi_mac)).setText(String.format("MAC:%s", wifiInfo.getMacAddress()));
		((TextView) findViewById(R.id.sys_ip_in)).setText(String.format("内网IP:%s", WifiInfoUtil.IntToIP(wifiInfo.getIpAddress())));
	}

	private void showLocationInfo()
	{
		TextView sys_latlng = (TextView) findViewById(R.id.sys_latlng);
		Location location = null;
		try
		{
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
			{
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (location == null)
		{
			sys_latlng.setText("暂无定位信息");
		}
		else
		{
			sys_latlng.setText(String.format("经度:%.06f 纬度:%.06f 精度:%.0fm", location.getLongitude(), location.getLatitude(), location.getAccuracy()));
		}
	}

	/**
	 * 网络类型为LTE时显示LTE小区，否则显示2/3G小区。
	 */
	private void showCellInfo()
	{
		boolean isLte = MtnosBaseInfoObservable.getInstance().getBaseInfo().getNetWorkType() == TelephonyManager.NETWORK_TYPE_LTE
				|| ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;
		findViewById(R.id.ll_lte).setVisibility(isLte ? View.VISIBLE : View.GONE);
		findViewById(R.id.ll_23g).setVisibility(!isLte || PhoneInfoUtil.isShow23GLayout(this) ? View.VISIBLE : View.GONE);
		sys_network_type.setText("网络类型:" + PhoneInfoUtil.getNetworkType(this));
		sys_lac_ci.setText(String.format("Lac:%d Ci:%d", PhoneInfoUtil.getLac(this), PhoneInfoUtil.getCid(this)));
	}

	@Override
	public boolean onSignalStrengthsChanged(SignalStrength signalStrength)
	{
		showCellInfo();
		sys_radio_signal.setText(String.format("信号强度:%d dBm", PhoneInfoUtil.getRxlev(signalStrength)));
		sys_radio_signal_lte.setText(String.format("信号强度:%d dBm", PhoneInfoUtil.getLteRxlev(signalStrength)));
		int snr = PhoneInfoUtil.getLteSnr(signalStrength);
		sys_snr_lte.setText(snr != Integer.MAX_VALUE && snr != -1 ? String.format("SINR:%.01f", snr / 10f) : "SINR:N/A");
		return super.onSignalStrengthsChanged(signalStrength);
	}

	@Override
	public boolean onCellLocationChanged(CellLocation location)
	{
		showCellInfo();
		return super.onCellLocationChanged(location);
	}

	@Override
	public boolean onCellInfoChanged(List<CellInfo> cellInfo)
	{
		if (cellInfo != null)
		{
			for (CellInfo item : cellInfo)
			{
				if (item instanceof CellInfoLte)
				{
					CellIdentityLte identityLte = ((CellInfoLte) item).getCellIdentity();
					// ECI 分为基站号（高位）和小区号（低8位）
					sys_lac_ci_lte.setText(String.format("TAC:%d ECI:%d-%d", identityLte.getTac(), identityLte.getCi() >> 8, identityLte.getCi() & 0xFF));
					sys_pci_lte.setText(String.format("PCI:%d", identityLte.getPci()));
					break;
				}
			}
		}
		return super.onCellInfoChanged(cellInfo);
	}

	@Override
	public boolean onDataConnectionStateChanged(int state, int networkType)
	{
		showCellInfo();
		return super.onDataConnectionStateChanged(state, networkType);
	}
}
