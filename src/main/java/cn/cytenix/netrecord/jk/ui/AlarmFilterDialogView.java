/*
 * Builds a data-filter dialog with three wheel pickers for alarm level, specialty and device type,
 * each filled from a string-array resource, and hosts them in a DialogView that reports its
 * buttons back to this object. show() reapplies each wheel's five-row height, then opens the
 * dialog. On OK, the text selected on each wheel goes to the registered OnAlarmFilterListener;
 * cancel and custom clicks do nothing.
 */
package cn.cytenix.netrecord.jk.ui;

import android.content.Context;
import android.view.View;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.ui.ArrayWheelAdapter;
import cn.cytenix.netrecord.ui.WheelView;

public class AlarmFilterDialogView implements OnDialogClickListener
{
	private DialogView dv;
	private View view;
	private WheelView wv_alarmlevel;
	/**
	 * Each array is kept because OnOKClickListener turns a wheel's current index back into text,
	 * so it must be the same array given to that wheel's adapter.
	 */
	private String[] alarmlevelStrs;
	private WheelView wv_specialty;
	private String[] specialtyStrs;
	private WheelView wv_devicetype;
	private String[] devicetypeStrs;
	private OnAlarmFilterListener mOnAlarmFilterListener = null;

	public AlarmFilterDialogView(Context context)
	{
		dv = new DialogView(context);
		view = View.inflate(context, R.layout.alarmfilterview, null);

		wv_alarmlevel = (WheelView) view.findViewById(R.id.wheelView_alarmlevel);
		wv_specialty = (WheelView) view.findViewById(R.id.wheelView_specialty);
		wv_devicetype = (WheelView) view.findViewById(R.id.wheelView_devicetype);

		// 报警等级
		alarmlevelStrs = view.getResources().getStringArray(R.array.alarmlevel);
		wv_alarmlevel.setAdapter(new ArrayWheelAdapter<String>(alarmlevelStrs));
		wv_alarmlevel.setVisibleItems(5);

		// 专业
		specialtyStrs = view.getResources().getStringArray(R.array.specialty);
		wv_specialty.setAdapter(new ArrayWheelAdapter<String>(specialtyStrs));
		wv_specialty.setVisibleItems(5);

		// 设备类型
		devicetypeStrs = view.getResources().getStringArray(R.array.devicetype);
		wv_devicetype.setAdapter(new ArrayWheelAdapter<String>(devicetypeStrs));
		wv_devicetype.setVisibleItems(5);

		dv.setTitle("数据过滤");
		dv.AddDialogClickListener(this);
		dv.setcontent(view);
	}

	public void setOnAlarmFilterListener(OnAlarmFilterListener mOnAlarmFilterListener)
	{
		this.mOnAlarmFilterListener = mOnAlarmFilterListener;
	}

	public void show()
	{
		if (dv != null)
		{
			wv_alarmlevel.setVisibleItems(5);
			wv_specialty.setVisibleItems(5);
			wv_devicetype.setVisibleItems(5);
			dv.show();
		}
	}

	public void OnOKClickListener(View v)
	{
		// With no listener registered, OK has no effect.
		if (mOnAlarmFilterListener != null)
		{
			// The current index picks the matching string, e.g. the third row of the level wheel
			// gives alarmlevelStrs[2].
			mOnAlarmFilterListener.onAlarmFilter(alarmlevelStrs[wv_alarmlevel.getCurrentItem()],
					specialtyStrs[wv_specialty.getCurrentItem()], devicetypeStrs[wv_devicetype.getCurrentItem()]);
		}
	}

	public void OnCancelClickListener(View v)
	{

	}

	public void OnCustomClickListener(View v)
	{

	}
}
