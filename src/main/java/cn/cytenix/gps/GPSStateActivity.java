/*
 * Shows live GPS state on one screen: whether the GPS provider is on, the latitude, longitude and
 * accuracy of the latest fix, and signal data for each satellite. onCreate binds the views and
 * reads the provider's enabled flag for the initial state. It then registers a GpsStatus listener
 * and a GPS location listener on the same LocationManager, and onDestroy unregisters both.
 * Location callbacks write coordinates into text views. Every GPS status event rebuilds the
 * satellite list, updates the total and used counts, and hands the list to the SNRView chart.
 */
package cn.cytenix.gps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class GPSStateActivity extends Activity
{
	private LocationManager     mLocationManager  = null;
	private GLocationListener   mLocationListener = null;
	private GpsStatusListener   mGpsStatusListener= null;

	private TextView mTotal,
					 mUsed,
					 mState,
					 mLng,
					 mLat,
					 mAccery;
	private ImageView mGpsState;
	private LinearLayout mSetting;
	private Button mBackBtn;
	private SNRView   snrView;
	/**
	 * Inflates the screen layout; onCreate calls it before any findViewById, since those lookups
	 * return views only from the inflated layout.
	 */
	public void setContentView()
	{
		setContentView(R.layout.gps_state_layout);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView();

		mSetting = (LinearLayout) findViewById(R.id.ll_gps_setting);
		mTotal = (TextView) findViewById(R.id.tv_gps_total);
		mUsed = (TextView) findViewById(R.id.tv_gps_used);
		mState = (TextView) findViewById(R.id.tv_gps_state);
		mLng = (TextView) findViewById(R.id.tv_gps_lng);
		mLat = (TextView) findViewById(R.id.tv_gps_lat);
		mAccery = (TextView) findViewById(R.id.tv_gps_accuracy);
		mGpsState = (ImageView) findViewById(R.id.image_gps_state);
		mBackBtn = (Button) findViewById(R.id.back);
		snrView = (SNRView) findViewById(R.id.sNRView1);
		
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Sets the initial on/off text and icon; GPS_EVENT_STARTED and GPS_EVENT_STOPPED update
		// them afterwards.
		boolean status = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		mState.setText(status ? "开启" : "关闭");
		mGpsState.setImageResource(status ? R.drawable.bg_gps_enable : R.drawable.bg_gps_disable);
		mGpsStatusListener = new GpsStatusListener();
		mLocationManager.addGpsStatusListener(mGpsStatusListener);
		mLocationListener = new GLocationListener();
		// Asks for GPS fixes at most every 5000 ms, with a minimum distance of 0 metres, so
		// movement alone never holds an update back.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, mLocationListener);

		mSetting.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// startActivity throws if no activity handles the location settings intent, so the
				// failure is caught and printed instead of crashing the screen.
				try {
					GPSStateActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		mBackBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try {
			  // Each listener is removed only if it was created; the finally block nulls the
			  // manager, so a late status callback skips its refresh through the null check below.
			  if(mGpsStatusListener != null)
				  mLocationManager.removeGpsStatusListener(mGpsStatusListener);
			  if(mLocationListener != null)
				  mLocationManager.removeUpdates(mLocationListener);
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			mGpsStatusListener = null;
			mLocationListener = null;
			mLocationManager = null;
		}
	}


	private class GLocationListener implements LocationListener
	{

		@Override
		public void onLocationChanged(Location loc)
		{
			Log.i("new", "onLocationChanged");
			if (loc != null)
			{
				
				// Coordinates are shown with six decimals and accuracy with one, for example 3.25
				// becomes "3.2 米" or "3.3 米" depending on float rounding.
				mLng.setText(String.format("经度: %.06f", loc.getLongitude()));
				mLat.setText(String.format("纬度: %.06f", loc.getLatitude()));
				mAccery.setText(String.format("%.1f 米", loc.getAccuracy()));
			}
		}

		@Override
		public void onProviderDisabled(String provider)
		{

		}

		@Override
		public void onProviderEnabled(String provider)
		{

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			Log.i("new", "onStatusChanged >>> " + provider + " " + status);
		}
	}

	private class GpsStatusListener implements GpsStatus.Listener
	{
		@Override
		public void onGpsStatusChanged(int event)
		{
			// Only start and stop events change the on/off display; every event, including
			// first-fix and satellite-status ones, still falls through to the satellite refresh
			// below.
			switch (event)
			{
			case GpsStatus.GPS_EVENT_STARTED:
				mState.setText("开启");
				mGpsState.setImageResource(R.drawable.bg_gps_enable);
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				mState.setText("关闭");
				mGpsState.setImageResource(R.drawable.bg_gps_disable);
				break;
			}
			if (mLocationManager != null)
			{
				// Counts and the list are rebuilt from scratch on each event from a fresh
				// GpsStatus, so satellites that drop out disappear from the chart.
				GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);
				int maxSatellites = 0;
				int usefulsatellites = 0;
				Iterable<GpsSatellite> iters = gpsStatus.getSatellites();
				ArrayList<HashMap<String,Integer>> snrs = new ArrayList<HashMap<String,Integer>>();
				for (GpsSatellite satellite : iters)
				{
					int prn = 0;
					
					float snr=0; 
					prn = satellite.getPrn();
					snr = satellite.getSnr();
					boolean used = satellite.usedInFix();
					// Only PRNs up to 32 are counted or charted; higher PRNs are skipped entirely.
					if(prn<=32) {
						HashMap<String,Integer> map = new HashMap<String,Integer>();
						// Each map needs all three keys, because SNRView unboxes them; a negative
						// SNR is stored as 0 and fractions are truncated, so 27.8 becomes 27.
						map.put("snr",snr<0? 0 : Float.valueOf(snr).intValue());
						map.put("prn", prn);
						map.put("used",satellite.usedInFix()?1:0);
					snrs.add(map);
					maxSatellites++;
					if (used == true)
					{
						usefulsatellites++;
					}
					}
				}

				mTotal.setText("总共: " + maxSatellites + "个");
				mUsed.setText("有效: " + usefulsatellites + "个");
				snrView.loadData(snrs);
			}
		}
	}
}
