/*
 * Shows the GPS signal state screen from GPSStateActivity, using this app's layout and colours for
 * the SNR chart and legend. It keeps the screen on while it is open and slides to the right when
 * it closes.
 */
package cn.cytenix.netrecord.scenestest;

import android.os.Bundle;
import android.view.WindowManager;

import cn.cytenix.gps.GPSStateActivity;
import cn.cytenix.gps.SNRSymbol;
import cn.cytenix.gps.SNRView;
import cn.cytenix.netrecord.base.R;

/**
 * 功能：查看GPS信号
 */
public class GPSView extends GPSStateActivity {
	private SNRSymbol mSnrSymbol;
	private SNRView mSnrView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already on the window when the base class
		// builds the screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.bj_gps_state_layout);
		mSnrView = (SNRView) findViewById(R.id.sNRView1);
		mSnrSymbol = (SNRSymbol) findViewById(R.id.sNRSymbol1);
		mSnrView.setTextColor(getResources().getColor(R.color.orange5), getResources().getColor(R.color.white));
		mSnrSymbol.setPaint2Color(getResources().getColor(R.color.wlan_title));
		mSnrSymbol.setPaint3Color(getResources().getColor(R.color.white));
	}

	@Override
	public void finish() {
		super.finish();
		// Must come right after finish() for the exit animation to replace the default one.
		overridePendingTransition(R.anim.view_push_right_in, R.anim.view_push_right_out);
	}

}
