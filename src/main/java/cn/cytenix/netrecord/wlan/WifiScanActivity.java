package cn.cytenix.netrecord.wlan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择测试热点：列出扫描到的 AP（信号强的在前），选中后返回 testbssid 和 testnettype（SSID）
 */
public class WifiScanActivity extends BaseActivity {

	private ListView lv_wifi;
	private WifiManager mWifiManager;
	private List<ScanResult> mScanResults = new ArrayList<ScanResult>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_scan_layout);
		lv_wifi = (ListView) findViewById(R.id.lv_wifi);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		lv_wifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ScanResult result = mScanResults.get(position);
				Intent data = new Intent();
				data.putExtra("testbssid", result.BSSID);
				data.putExtra("testnettype", result.SSID);
				setResult(RESULT_OK, data);
				back();
			}
		});

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
		registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		mWifiManager.startScan();
		showScanResults();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mScanReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			showScanResults();
		}
	};

	private void showScanResults() {
		mScanResults = new ArrayList<ScanResult>(mWifiManager.getScanResults());
		Collections.sort(mScanResults, new Comparator<ScanResult>() {

			@Override
			public int compare(ScanResult lhs, ScanResult rhs) {
				return rhs.level - lhs.level;
			}
		});
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (ScanResult result : mScanResults) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("ssid", result.SSID);
			item.put("bssid", result.BSSID.toUpperCase());
			item.put("level", result.level + "dBm");
			items.add(item);
		}
		lv_wifi.setAdapter(new SimpleAdapter(this, items, R.layout.wifi_list_item, new String[] { "ssid", "bssid", "level" },
				new int[] { R.id.tv_ssid, R.id.tv_bssid, R.id.tv_level }));
	}
}
