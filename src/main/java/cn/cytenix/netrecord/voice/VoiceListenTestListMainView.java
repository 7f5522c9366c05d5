/*
 * Lists the configured numbers for a voice listening test, and a tap on one starts a VoiceTest
 * call that runs for the configured number of minutes. Each finished stage picks an error code
 * from the hang-up flag, the call span and the newest outgoing call-log duration. It then builds a
 * JSON record from GeneralService data plus every call entry gathered since the tap, stores it in
 * the upload database and starts CheckforuploadService if needed. An early hang-up makes OnFinish
 * wait three seconds and dial the same number again. isTesting blocks new taps and the settings
 * dialog until a run ends without a redial.
 */
package cn.cytenix.netrecord.voice;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.datacollect.TestInfoVoice;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.MTProgress;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.DialogControl;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.Tools;
import cn.cytenix.util.UploadDB;
import cn.cytenix.util.test.OnVoiceListener;
import cn.cytenix.util.test.VoiceTest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceListenTestListMainView extends BaseActivity implements
		View.OnClickListener, android.widget.AdapterView.OnItemClickListener {
	/**
	 * testInfoGeneral is rebuilt at every stage, while testInfoVoices is created fresh on each tap
	 * and keeps growing across redials of that tap.
	 */
	private JSONObject testInfoGeneral;// 全局
	private JSONArray testInfoVoices;// 语音信息列表

	private MTProgress mtProgress;

	/**
	 * Relative path stored with every upload record; the upload service pairs it with the stored
	 * request body.
	 */
	private String url = "/submit/DataSpeedTest.aspx";

	private ListView listView;

	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	private VoiceTest voiceTest;

	private Handler mHandler = new Handler();

	/**
	 * 0 when the call was not hung up or lasted the full test length, 1 when the newest outgoing
	 * call-log entry has zero duration, and 2 when that duration is non-zero but the call ended
	 * early.
	 */
	private int errorCode = 0; // 错误代码

	/**
	 * Set on a list tap and cleared in OnFinish only when no redial is needed, so a redial chain
	 * counts as one test.
	 */
	private boolean isTesting = false;

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			GeneralService.LocalBinder localBinder = (GeneralService.LocalBinder) service;
			generalService = localBinder.getService();
			// As soon as the binding completes, the service is given the number from GV; the stage
			// callback later reads location and general info from this same service.
			generalService.setNumber(GV.getNumber(VoiceListenTestListMainView.this));// 服务已连接，设置号码
		}
	};

	private GeneralService generalService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voicelistentestlistmainview);
		init();
		addListener();
		Intent intent = new Intent(this, GeneralService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
		super.onDestroy();
	}

	private void init() {
		((TextView) findViewById(R.id.tv_title)).setText(showName);
		listView = (ListView) findViewById(R.id.listView);
		mtProgress = new MTProgress(this, "正在测试中...");
		TestConfUtil config = TestConfUtil.getInstance(this);
		// Each configured number becomes one row keyed "text", which the adapter below maps onto
		// R.id.text; a null list leaves the list empty.
		List<String> phonenumbers = config.getVoiceListenConfs();
		if (phonenumbers != null)

			for (String phonenumber : phonenumbers) {

				HashMap<String, String> map = new HashMap<String, String>();

				map.put("text", phonenumber);

				list.add(map);
			}
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.listformat_voicelistentestlist, new String[] { "text" },
				new int[] { R.id.text });
		listView.setAdapter(adapter);
	}

	private void addListener() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_setting).setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_back) {
			back();
		} else if (viewId == R.id.btn_setting) {
			if (isTesting) {
				IToast.show(this, "正在测试中,请测试结束后再设置",
						16.0F);
			} else {
				// The test length is kept in minutes under this preference key, with 15 as the
				// default when nothing has been saved.
				int testtimelength = getSharedPreferences("VOICELISTENLIST",
						MODE_PRIVATE).getInt("VOICELISTENTESTTIMELENGTH", 15);
				View view = View.inflate(this,
						R.layout.voicelistentest_settinglayout, null);
				final EditText et_testtimelength = (EditText) view
						.findViewById(R.id.et_testtimelength);
				et_testtimelength.setText(testtimelength + "");
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
				mBuilder.setTitle("设置");
				mBuilder.setView(view);
				// The confirm label sits on the negative button and cancel on the positive one.
				// DialogControl.Hide is reached only after the text is non-empty and not zero.
				mBuilder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								DialogControl.Show(dialog);
								if (et_testtimelength.getText().toString()
										.length() == 0) {
									IToast.show(
											VoiceListenTestListMainView.this,
											"请输入测试时长",
											16.0F);
								} else if (Integer.valueOf(et_testtimelength
										.getText().toString()) == 0) {
									IToast.show(
											VoiceListenTestListMainView.this,
											"测试时长不能为0",
											16.0F);
								} else {
									DialogControl.Hide(dialog);
									// The value is stored in minutes; voiceTest converts it to
									// milliseconds the next time a call starts.
									getSharedPreferences(
											"VOICELISTENLIST",
											MODE_PRIVATE)
											.edit()
											.putInt("VOICELISTENTESTTIMELENGTH",
													Integer.valueOf(et_testtimelength
															.getText()
															.toString()))
											.commit();
								}
							}
						});
				mBuilder.setPositiveButton("取消", null);
				mBuilder.create();
				mBuilder.show();
			}
		}
	}

	/**
	 * Set by the stage callback of the current call and read by OnFinish to decide whether to dial
	 * again.
	 */
	private boolean isNeedTestAgain = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each tap that starts a test begins a new result array, so records from an earlier number
		// are not uploaded with this one.
		if (isTesting) {
			IToast.show(this, "正在测试中", 16.0F);
			return;
		}
		isTesting = true;
		testInfoVoices = new JSONArray();
		voiceTest(list.get(position).get("text").toString());
	}

	private void voiceTest(final String phonenumber) {
		// Cleared before every call so an early hang-up on an earlier call cannot trigger another
		// redial.
		isNeedTestAgain = false;
		// Minutes to milliseconds: the default of 15 gives 15 * 60 * 1000 = 900000.
		final int testtimelength = getSharedPreferences("VOICELISTENLIST",
				MODE_PRIVATE).getInt("VOICELISTENTESTTIMELENGTH", 15) * 60 * 1000;
		voiceTest = new VoiceTest(this, phonenumber, testtimelength, 1, 1000, false, 1000,getClass());
		voiceTest.AddOnTaskListener(new OnVoiceListener() {

			@Override
			public void OnStageFinish(int stage, int maxrxlev, int minrxlev,
									  int avgrxlev, String callnum, String starttime,
									  String endtime, boolean hungup) {
				if (hungup) {
					// A hung-up call that spans less than the test length is checked against the
					// call log. For example, with a 15-minute test a call lasting 4 minutes whose
					// log shows 240 seconds gives errorCode 2 and marks a redial, while a logged 0
					// gives errorCode 1. If the log has no outgoing entry, errorCode keeps its
					// previous value.
					if (DateTimeUtil.getFormatDateTime(endtime).getTime()
							- DateTimeUtil.getFormatDateTime(starttime)
									.getTime() < testtimelength) {
						// 接通时长小于测试时长，则判断为接通状态被电话销掉电话
						Cursor cursor = getContentResolver().query(
								CallLog.Calls.CONTENT_URI,// 所有通话记录的URI
								new String[] {
										// 调用CallLog.Calls类直接获得列名
										CallLog.Calls.DURATION // 通话时长，单位：秒
								},
								// 查询条件，查呼出电话的通话时长
								CallLog.Calls.TYPE + "="
										+ CallLog.Calls.OUTGOING_TYPE, null,
								"date desc limit 1");
						if (cursor.moveToFirst()) {
							int callTiemLength = cursor.getInt(0);
							if (callTiemLength == 0) {
								errorCode = 1;
							} else {
								MyLog.d("awen", "被动挂断...");
								isNeedTestAgain = true;
								errorCode = 2;
							}
						}
						cursor.close();
					} else {
						errorCode = 0; // 正确
					}
				} else {
					errorCode = 0;
				}
				// The general info gets the end time and end location from the service; an
				// exception here is only printed, and the record is still built and stored.
				try {
					testInfoGeneral = generalService.getGeneralInfo(1);
					testInfoGeneral.put("type", dataType);
					testInfoGeneral.put("starttime", starttime);
					testInfoGeneral.put("endtime", endtime);
					testInfoGeneral.put("errcode", errorCode);
					testInfoGeneral.put("latitude_baidu_end",
							generalService.getBaiduLat());
					testInfoGeneral.put("latitude_wgs84_end",
							generalService.getWgs84Lat());
					testInfoGeneral.put("longitude_baidu_end",
							generalService.getBaiduLng());
					testInfoGeneral.put("longitude_wgs84_end",
							generalService.getWgs84Lng());
					testInfoGeneral.put("baidu_address_end",
							generalService.getAddr());
				} catch (Exception e) {
					e.printStackTrace();
				}
				TestInfoVoice testInfoVoice = new TestInfoVoice();
				try {
					// The entry built from the service replaces the empty TestInfoVoice, and it is
					// appended only if nothing above throws.
					testInfoVoice = generalService.getVoiceInfo();
					testInfoVoice.setStarttime(starttime);
					testInfoVoice.setEndtime(endtime);
					testInfoVoice.setCallee(phonenumber);
					testInfoVoice.setMaxrxlev(maxrxlev);
					testInfoVoice.setMinrxlev(minrxlev);
					testInfoVoices.put(testInfoVoice.getJsonObject());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The submitted object carries the whole array, so the record stored after a
				// redial also contains the entries of the earlier calls of the same tap.
				JSONObject jobjsubmit = new JSONObject();
				try {
					jobjsubmit.put("general", testInfoGeneral);
					jobjsubmit.put("dpt_call", testInfoVoices);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SQLiteHelperOfUploadData sqlHelper_upload = new SQLiteHelperOfUploadData(
						VoiceListenTestListMainView.this);// 断线续传数据库
				SQLiteDatabase db_upload = sqlHelper_upload.getWritableDatabase();
				// The current time in milliseconds, as a string, serves as the record id.
				String id = new Date().getTime() + "";
				// The body is stored form-style as "reqJSONStr=" followed by the JSON text.
				UploadDB.Insert(db_upload, id, showName, url,
						"reqJSONStr=" + jobjsubmit.toString(), 1);
				db_upload.close();
				// The upload service is started only when Tools reports it is not running, so a
				// second instance is not started on every stage.
				if (!Tools.isServiceRunning(VoiceListenTestListMainView.this,
						CheckforuploadService.class.getName())) {// 如果上传服务没有启动，启动
					Intent uploaddatainent = new Intent(
							VoiceListenTestListMainView.this,
							CheckforuploadService.class);
					startService(uploaddatainent);
				}

				MyLog.e("awen", "是否需要重测:" + isNeedTestAgain);
			}

			@Override
			public void OnFinish() {
				MyLog.e("awen", "呼叫结束...........................");
				// The three-second wait runs on a background thread, and the restart is posted
				// back to the main thread. isTesting is checked again there so that a test which
				// has ended in the meantime is not redialled.
				if (isNeedTestAgain && isTesting) {
					mtProgress.show();
					new Thread() {
						public void run() {
							SystemClock.sleep(3 * 1000);
							mHandler.post(new Runnable() {
								public void run() {
									mtProgress.hide();
									if (isTesting) {
										voiceTest(phonenumber);
									}
								}
							});
						};
					}.start();
				} else {
					// Clearing both flags ends the run and lets the next tap or the settings
					// dialog go through.
					isNeedTestAgain = false;
					isTesting = false;
				}

			}

			@Override
			public void OnCollectData() {
			}
		});

		voiceTest.startTest();
		MyLog.e("awen", "语音测试开始...........................");
	}
}
