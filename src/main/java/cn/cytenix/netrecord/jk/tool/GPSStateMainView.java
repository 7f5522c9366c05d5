/*
 * Lets the user save the GPS provider's last known fix as the stored location. The layout comes
 * from the setContentView() override. A click on the tick button reads the fix, caches its
 * accuracy and coordinates in fields, checks them, and writes longitude, latitude and the save
 * time to private shared preferences under the BDLocationUFV keys, with a toast for success or
 * rejection.
 */
package cn.cytenix.netrecord.jk.tool;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.cytenix.gps.GPSStateActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.jk.BDLocationUFV;

import java.util.Date;

public class GPSStateMainView extends GPSStateActivity {

	private ImageButton ib_tick;
	/**
	 * These fields outlive a single click, so a click that gets no fix re-checks and re-saves
	 * whatever the last successful read left here.
	 */
	private float mAccery = -1;
	private double mLng = -1;
	private double mLat = -1;

	@Override
	public void setContentView() {
		setContentView(R.layout.gps_state_layout_jk);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ib_tick = (ImageButton) findViewById(R.id.ib_tick);
		ib_tick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fix the parent shows is the GPS provider's latest one.
				Location fix = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (fix != null) { mAccery = fix.getAccuracy(); mLng = fix.getLongitude(); mLat = fix.getLatitude(); }
				// Saves only with 0 < accuracy < 100 and positive lat/lng; the -1 initial values
				// mean nothing is saved until a GPS fix has come.
				if (mAccery > 0 && mAccery < 100 && mLat > 0
						&& mLng > 0) {
					// Coordinates are stored as truncated integer microdegrees, e.g. 116.3971289
					// becomes 116397128; 180 degrees gives 180000000, which fits in an int.
					// commit() writes synchronously before the toast appears.
					getSharedPreferences(BDLocationUFV.BDLOCATION, Activity.MODE_PRIVATE).edit().putInt(BDLocationUFV.BDLNG, (int) (mLng * 1000000)).
					putInt(BDLocationUFV.BDLAT, (int) (mLat * 1000000))
					.putLong(BDLocationUFV.BDSAVETIME, new Date().getTime()).commit();
					Toast.makeText(GPSStateMainView.this, "经纬度信息保存成功!", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(GPSStateMainView.this, "经纬度信息无效，无法保存!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
