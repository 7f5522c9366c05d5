package cn.cytenix.netrecord.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;

/**
 * 覆盖测试设置概览：显示覆盖测试保存的采集频率、采集时长、提交方式和数据容量，默认值与覆盖测试相同。
 */
public class SystemOverView extends BaseActivity
{
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systemsettingview_over);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				back();
			}
		});

		SharedPreferences mPreferences = getSharedPreferences("SIGNALACQUISITION_COVERTEST_CONFIG", 0);
		// 频率以毫秒、时长以秒保存
		int frequency = mPreferences.getInt("ACQUISITION_FREQUENCY", 1000);
		int length = mPreferences.getInt("ACQUISITION_LENGTH", 30 * 60);
		((TextView) findViewById(R.id.tv_over_frequency)).setText(frequency % 1000 == 0 ? (frequency / 1000) + "秒" : frequency + "毫秒");
		((TextView) findViewById(R.id.tv_over_length)).setText(length % 60 == 0 ? (length / 60) + "分钟" : length + "秒");
		((TextView) findViewById(R.id.tv_over_submission)).setText(mPreferences.getString("ACQUISITIONDATA_SUBMISSION", "通过WIFI和手机网络"));
		((TextView) findViewById(R.id.tv_over_capacity)).setText(mPreferences.getInt("SAVEDATA_CAPACITY", 20) + "条");
	}
}
