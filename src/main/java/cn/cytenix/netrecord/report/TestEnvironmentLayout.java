/*
 * Shows the device and network environment of one test as a scrollable view. The constructors only
 * store the context, and content appears only when setData stores a TestInfoGeneral and calls
 * init. init inflates phoneinfolayout into this view and fills its text fields. It chooses between
 * the LTE block and the ll_23g block by dstype, and shows the Wi-Fi block only for a WIFI network
 * type. Stored coordinates are scaled by 1e-6 and printed with six decimals, so a stored 120000000
 * prints as 120.000000.
 */
package cn.cytenix.netrecord.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.TestInfoGeneral;
import cn.cytenix.util.ViewHolder;

public class TestEnvironmentLayout extends ScrollView{
	private TestInfoGeneral testInfoGeneral = new TestInfoGeneral();
	private Context context;
	
	public TestEnvironmentLayout(Context context) {
		super(context);
		this.context = context;
	}

	public TestEnvironmentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	protected void init(Context context){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.phoneinfolayout, this);			

		// Any dstype other than exactly "LTE" takes the ll_23g block, which shows LAC, CI and the
		// signal level.
		if(!testInfoGeneral.getDstype().equals("LTE")){
			((LinearLayout)ViewHolder.get(this, R.id.ll_23g)).setVisibility(View.VISIBLE);
			((LinearLayout)ViewHolder.get(this, R.id.ll_lte)).setVisibility(View.GONE);
			
			((TextView)ViewHolder.get(this,R.id.sys_network_type)).setText("网络类型:" + testInfoGeneral.getDstype());
			((TextView)ViewHolder.get(this,R.id.sys_lac_ci)).setText(String.format("Lac:%d Ci:%d", testInfoGeneral.getGsmlac(), testInfoGeneral.getGsmci()));
			((TextView)ViewHolder.get(this,R.id.sys_radio_signal)).setText(String.format("信号强度:%d dBm",testInfoGeneral.getRxlev()));
			((TextView)ViewHolder.get(this,R.id.sys_network_type_lte)).setText("网络类型:" + testInfoGeneral.getDstype());
		}else{
			((LinearLayout)ViewHolder.get(this, R.id.ll_23g)).setVisibility(View.GONE);
			((LinearLayout)ViewHolder.get(this, R.id.ll_lte)).setVisibility(View.VISIBLE);
			
			int tac =  testInfoGeneral.getLac();
			int lte_ci =  testInfoGeneral.getCi();
			// Splits the LTE cell identity into an eNodeB id (all bits above the low 8) and a cell
			// id (the low 8 bits), e.g. a ci of 25857 gives 101 and 1 and shows as ECI:101-1.
			int enbid = lte_ci >> 8;
			int cid = lte_ci & 0xFF;
			
			((TextView)ViewHolder.get(this,R.id.sys_network_type_lte)).setText("LTE");
			((TextView)ViewHolder.get(this,R.id.sys_lac_ci_lte)).setText(String.format("TAC:%d ECI:%d-%d", tac, enbid, cid));
			((TextView)ViewHolder.get(this,R.id.sys_pci_lte)).setText(String.format("PCI:%d", testInfoGeneral.getLtePci()));
			((TextView)ViewHolder.get(this,R.id.sys_snr_lte)).setText(String.format("SINR:%.01f", testInfoGeneral.getLteSnr()));
			((TextView)ViewHolder.get(this,R.id.sys_radio_signal_lte)).setText(String.format("信号强度:%d dBm",testInfoGeneral.getRxlev()));
		}

		((TextView)ViewHolder.get(this,R.id.sys_phone_number)).setText(String.format("手机号码:%s",testInfoGeneral.getMsisdn()));
		// The MNC row is hidden in every case.
		ViewHolder.get(this,R.id.sys_mnc).setVisibility(View.GONE);
		((TextView)ViewHolder.get(this,R.id.sys_imei)).setText(String.format("IMEI:%s",testInfoGeneral.getImei()));
		((TextView)ViewHolder.get(this,R.id.sys_imsi)).setText(String.format("IMSI:%s",testInfoGeneral.getImsi()));
		((TextView)ViewHolder.get(this,R.id.sys_os_version)).setText(String.format("设备:%s 版本:%s",testInfoGeneral.getMtmodel(), testInfoGeneral.getOsversion()));

		// The match is case-sensitive, and any other network type hides the whole Wi-Fi block.
		// Inside the block the MAC row stays hidden.
		if(testInfoGeneral.getNetworktype().equals("WIFI")){  // wifi
			((LinearLayout)ViewHolder.get(this, R.id.ll_wifi)).setVisibility(View.VISIBLE);
			
			((TextView)ViewHolder.get(this,R.id.sys_wifi_ssid)).setText(String.format("SSID:%s",testInfoGeneral.getSsid()));
			((TextView)ViewHolder.get(this,R.id.sys_wifi_signal)).setText(String.format("RSSI:%d dBm",testInfoGeneral.getRssi()));
			((TextView)ViewHolder.get(this,R.id.sys_wifi_bssid)).setText(String.format("BSSID:%s",testInfoGeneral.getBssid()));
			((TextView)ViewHolder.get(this,R.id.sys_wifi_mac)).setVisibility(View.GONE);
			((TextView)ViewHolder.get(this,R.id.sys_ip_in)).setText(String.format("内网IP:%s", testInfoGeneral.getIp_int()));
			((TextView)ViewHolder.get(this,R.id.sys_ip_ext)).setText(String.format("外网IP:%s", testInfoGeneral.getIp_ext()));
		}
		else{
			((LinearLayout)ViewHolder.get(this, R.id.ll_wifi)).setVisibility(View.GONE);
		}

		((TextView)ViewHolder.get(this,R.id.sys_latlng)).setText(String.format("经度:%.06f 纬度:%.06f", testInfoGeneral.getLongitude_baidu_end()*1e-6,testInfoGeneral.getLatitude_baidu_end()*1e-6));
		((TextView)ViewHolder.get(this,R.id.sys_address)).setText(String.format("地址:%s\n手工输入地址:%s",testInfoGeneral.getBaidu_address_end(), testInfoGeneral.getAddress()));
		
	}

	/**
	 * Each call replaces the stored record and runs init again with the context saved by the
	 * constructor.
	 */
	public void setData(TestInfoGeneral tig) {
		testInfoGeneral = tig;
		init(context);
	}	

}
