package cn.cytenix.netrecord.bj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.cytenix.mtnos.tools.LTEGSMainView;
import cn.cytenix.mtnos.tools.PDHSMainView;
import cn.cytenix.netrecord.base.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tools the side bar's tools screen opens: LTE coverage estimate and frequency/channel converter. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	// A spinner's selection reaches its listener with the selected view, as on a device (the screens cast it).
	@Before
	public void realSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void plainSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lteEstimateFollowsBandDistanceAndDeviceAndMarksWeakLevelsRed() {
		LTEGSMainView a = Robolectric.buildActivity(LTEGSMainView.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// 900 MHz at 1 m from a 40 W macro RRU: free-space loss 31.48 dB, outdoor -8, indoor 50 dB less
		assertEquals("31.48", text(a, R.id.tv_sunhao));
		assertEquals("-8", text(a, R.id.tv_lteshiwai));
		assertEquals("-58", text(a, R.id.tv_lteshinei));

		select(a, R.id.sp_juli, 8); // 1000 m
		select(a, R.id.sp_sbname, 8); // femto cell: 24 dBm less at the antenna, 40 dB indoor loss
		assertEquals("0.015", text(a, R.id.tv_sbgl));
		assertEquals("-108", text(a, R.id.tv_lteshiwai));
		assertEquals("-148", text(a, R.id.tv_lteshinei));
		assertTrue(((TextView) a.findViewById(R.id.tv_lteshinei)).getCurrentTextColor() == Color.RED);
		assertTrue(((TextView) a.findViewById(R.id.tv_lteshiwai)).getCurrentTextColor() != Color.RED);
	}

	@Test
	public void converterClampsInputOutsideTheBand() {
		PDHSMainView a = Robolectric.buildActivity(PDHSMainView.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		EditText ltepl = a.findViewById(R.id.ed_ltepl);
		assertEquals("2570", ltepl.getText().toString());
		assertEquals("37750", text(a, R.id.ed_ltepd));

		// D band ends at 2620 MHz: 3000 typed into the frequency field is clamped and converted at 10 channels a MHz
		ltepl.requestFocus();
		ltepl.setText("3000");
		assertEquals("2620", ltepl.getText().toString());
		assertEquals("38250", text(a, R.id.ed_ltepd));

		// GSM 1~124: channel 200 is clamped to 124, 0.2 MHz apart from 890/935 MHz
		select(a, R.id.sp_gsmpduan, 0);
		EditText gsmpd = a.findViewById(R.id.ed_gsmpd);
		gsmpd.requestFocus();
		gsmpd.setText("200");
		assertEquals("124", gsmpd.getText().toString());
		assertTrue(text(a, R.id.ed_gsmpl_u), text(a, R.id.ed_gsmpl_u).startsWith("914.8"));
		assertTrue(text(a, R.id.ed_gsmpl_d), text(a, R.id.ed_gsmpl_d).startsWith("959.8"));
	}
}
