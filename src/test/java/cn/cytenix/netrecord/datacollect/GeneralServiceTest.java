package cn.cytenix.netrecord.datacollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GeneralServiceTest {

	private static GsmCellLocation cell(int lac, int cid) {
		GsmCellLocation loc = new GsmCellLocation();
		loc.setLacAndCid(lac, cid);
		return loc;
	}

	/**
	 * A client bound like the tests bind gets the LTE serving cell and a GSM neighbour, the Wi-Fi
	 * connection and the GPS fix the shadows give (Baidu coordinates converted, WGS84 as is), and
	 * hears of a cell change.
	 */
	@Test
	public void boundClientGetsLiveCellWifiAndLocation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		tm.setCellLocation(cell(4100, 12345));
		tm.setAllCellInfo(Arrays.<CellInfo>asList(
				CellInfoLteBuilder.newBuilder().setRegistered(true)
						.setCellIdentity(CellIdentityLteBuilder.newBuilder().setTac(6001).setCi(25601).setPci(12).build())
						.build(),
				CellInfoGsmBuilder.newBuilder().setRegistered(false)
						.setCellIdentity(CellIdentityGsmBuilder.newBuilder().setLac(4101).setCid(2222).build())
						.setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-85).build())
						.build()));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("lab");
		shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:01");
		shadowOf(wifi).setRssi(-55);
		shadowOf(wifi).setFrequency(2437);
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		IBinder binder = Robolectric.setupService(GeneralService.class).onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GeneralService.class), binder);
		final GeneralService[] bound = new GeneralService[1];
		app.bindService(new Intent(app, GeneralService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				bound[0] = ((GeneralService.LocalBinder) service).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		shadowOf(Looper.getMainLooper()).idle();
		GeneralService service = bound[0];
		final int[] changed = new int[2];
		service.AddOnCellLocationChangedListener(new GeneralService.OnCellLocationChangedListener() {
			@Override
			public void OnCellLocationChanged(int lac, int ci) {
				changed[0] = lac;
				changed[1] = ci;
			}
		});

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9042);
		fix.setLongitude(116.4074);
		fix.setAccuracy(12f);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		tm.setCellLocation(cell(4100, 12346));
		tm.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections
				.<CellSignalStrength>singletonList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setRssnr(15).build()))
				.build());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(4100, changed[0]);
		assertEquals(12346, changed[1]);
		assertEquals(6001, service.getLteTac());
		assertEquals(25601, service.getLteCid());
		assertEquals(-95, service.getLteSignalStrength());
		assertEquals("lab", service.getSSID().replace("\"", ""));
		assertEquals("AA:BB:CC:DD:EE:01", service.getBSSID());
		assertEquals(6, service.getChannel());
		assertEquals("192.168.1.23", service.getIPAddr());
		// WGS84 as delivered; Baidu through GCJ-02 to BD-09 (about 700 m north-east here)
		assertEquals(39904200, service.getWgs84Lat());
		assertEquals(116407400, service.getWgs84Lng());
		assertEquals(39911865, service.getBaiduLat(), 2);
		assertEquals(116420046, service.getBaiduLng(), 2);
		assertEquals(12.0, service.getRadius(), 0.01);

		JSONObject cellInfo = service.getCellInfo();
		JSONObject current = cellInfo.getJSONObject("current");
		assertEquals(6001, current.getInt("lac"));
		assertEquals(4100, current.getInt("gsmlac"));
		assertEquals(-95, current.getInt("rxlev"));
		assertEquals("LTE", current.getString("dstype"));
		assertEquals(39911865, current.getInt("latitude_baidu"), 2);
		JSONObject nrel = cellInfo.getJSONArray("nrel").getJSONObject(0);
		assertEquals(4101, nrel.getInt("lac"));
		assertEquals(2222, nrel.getInt("ci"));
		JSONObject ownWifi = service.getWifiInfo().getJSONObject(0);
		assertEquals(1, ownWifi.getInt("wificonnected"));
		assertEquals(-55, ownWifi.getInt("rssi"));
		JSONObject general = service.getGeneralInfo();
		assertTrue(general.getString("starttime").length() > 0);
		assertEquals(39904200, general.getInt("latitude_wgs84_start"));
	}
}
