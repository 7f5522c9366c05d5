/*
 * Runs a voice call test in which each phone number from the Config_Voice list is handed to a
 * VoiceTest, which makes the configured number of calls and reports back through OnVoiceListener.
 * Each finished stage is saved as one record and shown as a row. When a VoiceTest finishes,
 * StartTest runs again for the next number, consuming the config's list until it is empty and the
 * finish listener is called.
 */
package cn.cytenix.netrecord.scenestest;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestInfoVoice;
import cn.cytenix.netrecord.db.SQLiteHelperOfTestData;
import cn.cytenix.netrecord.db.TestDataDB;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.test.OnVoiceListener;
import cn.cytenix.util.test.VoiceTest;

import java.util.ArrayList;
import java.util.List;

public class ScenesTest_Voice{

	private View view;
	private Config_Voice config;
	private TextView tv_config, tv_scenestest_title;
	/** 已添加的item */
	private List<View> items = new ArrayList<View>();
	private LinearLayout ll_item;

	private Context context;
	/**
	 * Test for the current number; replaced on each StartTest call, so StopTest stops only the
	 * latest one.
	 */
	private VoiceTest vt;
	/**
	 * Bound to the constructing thread, so rows are created there whichever thread the stage
	 * callback comes from.
	 */
	private Handler mHandler = new Handler();
	private GeneralService mService;
	private TestInfoVoice testInfoVoice = new TestInfoVoice();
	private SQLiteHelperOfTestData sqlHelper = null;
	private Class<?> mClass;
	private OnTestFinishListener mOnTestFinishListener = null;

	public ScenesTest_Voice(Context context, Class<?> mClass, Config_Voice config, GeneralService mService,
			SQLiteHelperOfTestData sqlHelper) {
		super();
		this.context = context;
		this.config = config;
		this.mService = mService;
		this.sqlHelper = sqlHelper;
		this.mClass = mClass;
		// init reads the config, and the log line reads mClass, so both must be non-null here.
		init();
		MyLog.d("dev", "语音测试class:" + mClass.getName());
	}

	public void AddOnTestFinishListener(OnTestFinishListener mOnTestFinishListener) {
		this.mOnTestFinishListener = mOnTestFinishListener;
	}

	public View getView() {
		return view;
	}

	private void init() {
		view = View.inflate(context, R.layout.scenestest_voice, null);
		tv_config = (TextView) view.findViewById(R.id.tv_config);
		ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
		tv_config.setText(String.format("测试%d次,每次%d秒", config.getCallcount(), config.getCalltimelength()));
		tv_scenestest_title = (TextView) view.findViewById(R.id.tv_scenestest_title);
		tv_scenestest_title.setText("语音测试");
	}

	public void StartTest() {
		// An empty list finishes at once; otherwise the number is removed from the config list, so
		// each number is tested once.
		if (config.getPhonenumbers().size() > 0) {
			String phonenumberStr = config.getPhonenumbers().remove(0);
			// Seconds from the config are converted to milliseconds for the call length and the
			// gap between calls.
			vt = new VoiceTest(context, phonenumberStr, config.getCalltimelength() * 1000, config.getCallcount(), 1000,
					false, config.getCalltimedex() * 1000, mClass);
			vt.AddOnTaskListener(new OnVoiceListener() {

				@Override
				public void OnStageFinish(final int stage, final int maxrxlev, final int minrxlev, final int avgrxlev,
						final String callnum, final String starttime, final String endtime, boolean hungup) {

					// The same testInfoVoice, fetched once per number, is updated and saved (type
					// 3) after every stage, so each record keeps the service's info and changes
					// only these fields; avgrxlev is shown but not stored.
					testInfoVoice.setStarttime(starttime);
					testInfoVoice.setEndtime(endtime);
					testInfoVoice.setMaxrxlev(maxrxlev);
					testInfoVoice.setMinrxlev(minrxlev);
					testInfoVoice.setCallee(callnum);
					try {
						// 存储本次语音测试结果
						SQLiteDatabase db = sqlHelper.getWritableDatabase();
						TestDataDB.insertTestData(db, 3, testInfoVoice
								.getJsonObject().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							AddItem(callnum, maxrxlev + "dBm", minrxlev + "dBm", avgrxlev + "dBm");
						}
					});

				}

				@Override
				public void OnFinish() {
					// Sleeps for the gap only when another number follows, then re-enters
					// StartTest, which calls the finish listener once the list is empty.
					if (config.getPhonenumbers().size() > 0) {
						SystemClock.sleep(config.getCalltimedex() * 1000);
					}
					StartTest();
				}

				@Override
				public void OnCollectData() {

				}
			});
			// Fetched before startTest so the stage callbacks fill in this number's info.
			testInfoVoice = mService.getVoiceInfo();
			vt.startTest();
		} else {
			if (mOnTestFinishListener != null) {
				mOnTestFinishListener.OnFinish();
			}
		}
	}

	public void StopTest() {
		if (vt != null) {
			vt.stopTest();
		}
	}

	private void AddItem(String phonenumber, String maxrxlev, String minrxlev, String avgrxlev) {
		View view = View.inflate(context, R.layout.scenestest_voice_itemlayout, null);
		TextView tv_phonenumber = (TextView) view.findViewById(R.id.tv_phonenumber);
		TextView tv_maxrxlev = (TextView) view.findViewById(R.id.tv_maxrxlev);
		TextView tv_minrxlev = (TextView) view.findViewById(R.id.tv_minrxlev);
		TextView tv_avgrxlev = (TextView) view.findViewById(R.id.tv_avgrxlev);
		tv_phonenumber.setText(phonenumber);
		tv_maxrxlev.setText(maxrxlev);
		tv_minrxlev.setText(minrxlev);
		tv_avgrxlev.setText(avgrxlev);
		items.add(view);
		ll_item.addView(view);
	}

	/**
	 * Removes the added rows from the layout.
	 */
	public void reset() {
		for (int i = 0; i < items.size(); i++) {
			ll_item.removeView(items.get(i));
		}
	}

}
