/*
 * After a call test, asks the user to rate call quality in a dialog that cannot be cancelled, then
 * submits the data and opens VoiceTestReport. The chosen rating label goes into expandGeneral,
 * which getExpandGeneral returns. needOpenGPS returns false.
 */
package cn.cytenix.netrecord.bj.voice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.voice.VoiceTestReport;
import cn.cytenix.netrecord.voice.VoiceTestWithMap;
import cn.cytenix.util.DialogControl;

import java.util.HashMap;

public class VoiceTestWithMap_BJ extends VoiceTestWithMap {

	private HashMap<String, Object> expandGeneral = null;

	@Override
	public boolean showSubmitDialog() {

		final View view = View.inflate(this, R.layout.voice_submitlayout, null);
		TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
		SharedPreferences preferences = getSharedPreferences(
				"SIGNALACQUISITION_VOICETEST_CONFIG", 0);
		// The configured test length comes from the preferences and falls back to the
		// voice_calllong_default resource; it caps the duration shown to the user.
		int callLong = preferences
				.getInt("ACQUISITION_LENGTH", getResources()
						.getInteger(R.integer.voice_calllong_default));
		// When the call was not hung up, the shorter of the call length and the configured length
		// is shown; for example, 45 and 30 shows 30.
		if (!isHungup())
			tv_type.setText("本次测试"
					+ (getCallLong() <= callLong ? getCallLong() : callLong)
					+ "秒已结束。");

		else
			tv_type.setText("本次测试" + callLong + "秒已结束,自动挂断。");
		final RadioGroup rg = (RadioGroup) view.findViewById(R.id.radioGroup);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setView(view);
		mBuilder.setCancelable(false);
		mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String pj = "";
				// An id of -1 means no radio button is checked, so the user is prompted to rate
				// and DialogControl.Show is called on the dialog.
				if (rg.getCheckedRadioButtonId() == -1) {
					IToast.show(VoiceTestWithMap_BJ.this, "请评价本次通话质量!",
							16.0F);
					DialogControl.Show(dialog);
				} else {

					if (rg.getCheckedRadioButtonId() == R.id.radio1)
						pj = "非常满意";
					else if (rg.getCheckedRadioButtonId() == R.id.radio2)
						pj = "满意";
					else if (rg.getCheckedRadioButtonId() == R.id.radio3)
						pj = "一般";
					else if (rg.getCheckedRadioButtonId() == R.id.radio4)
						pj = "不满意";
					else if (rg.getCheckedRadioButtonId() == R.id.radio5)
						pj = "非常不满意";

					DialogControl.Hide(dialog);
					// expandGeneral stays null until the user confirms. It is filled before
					// submitData is called, with the rating stored under the key "address".
					expandGeneral = new HashMap<String, Object>();
					expandGeneral.put("address", pj);
					submitData();
					Intent intent = new Intent(getApplicationContext(),
							VoiceTestReport.class);
					// Passes the test's starttime from generalObj to the report.
					intent.putExtra("time",
							generalObj.optString("starttime"));
					startActivity(intent);
				}
			}
		});
		mBuilder.create();
		mBuilder.show();
		return true;
	}

	@Override
	public boolean needOpenGPS() {
		return false;
	}

	@Override
	public HashMap<String, Object> getExpandGeneral() {
		return expandGeneral;
	}
}
