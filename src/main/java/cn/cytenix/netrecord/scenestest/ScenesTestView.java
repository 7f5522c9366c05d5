/*
 * Runs a queue of network scene tests one after another, records radio and throughput samples
 * while they run, then queues the combined result for upload. Binding to GeneralService starts
 * everything: three seconds after the connection the screen switches to running mode, a 1 s timer
 * samples cell, Wi-Fi and speed data, a 500 ms timer updates the throughput figures, and the first
 * test starts. Each finished test starts the next one through mTestFinishListener, but only while
 * the stop button is showing, so a manual stop ends the chain. After the last test, or after a
 * stop or a confirmed back press, both timers are cancelled and sumbitData writes the history
 * record and puts the request into the upload table. The service reference, the current test in
 * obj and the general-info JSON are shared by the timer threads, the worker threads and the main
 * thread.
 */
package cn.cytenix.netrecord.scenestest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.db.SQLiteHelperOfTestData;
import cn.cytenix.netrecord.db.ScenesTestHistoryDB;
import cn.cytenix.netrecord.db.TestDataDB;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.SwitchingAnim;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.PhoneInfoUtil;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.Tools;
import cn.cytenix.util.UploadDB;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenesTestView extends BaseActivity implements Handler.Callback {

	private TextView tv_title;
	private Button btn_back, btn_stop;
	private ScrollView mScrollView;

	private RelativeLayout rl_progress;
	private LinearLayout ll_testlist;

	/**
	 * Timer for the 1 s collectData ticks; it is null before the test starts and after it ends,
	 * and the cell-change listener uses that null to tell whether sampling is active.
	 */
	private Timer mTimer;
	/**
	 * Timer for the 500 ms getSpeed ticks; it is cancelled in the same places as mTimer.
	 */
	private Timer mTimer_collectspeed;
	private GeneralService mService;

	/**
	 * Holds the per-test rows that TestDataDB gathers and that sumbitData later reads back as one
	 * result.
	 */
	public SQLiteHelperOfTestData sqlHelper;// 数据库
	private SQLiteHelperOfHistoryRecord sqlHelperOfHistoryRecord;// 数据库

	/**
	 * Relative server path stored with each queued upload row.
	 */
	public String url = "/submit/DataProtocolTest.aspx";
	private String url_extip = "/ipparse/GetExtIP.aspx";
	/**
	 * Set from the "id" extra; -1 means the scene's test list comes from the intent's "config"
	 * extras instead of the config database.
	 */
	private int scenes_id = -1;
	/**
	 * Only read from the intent when scenes_id is -1; any other value marks a planned task and
	 * adds the scene and location fields to the result.
	 */
	private int taskid = -1;
	private String testscenestype1 = "";
	private String testscenestype2 = "";
	private String testscenestype3 = "";
	private String testpurpose = "";
	private String locationnumber = "";
	private double longitude;
	private double latitude;
	private String addr = "";
	private String inputaddr = "";
	/**
	 * JSON strings, each parsed by Gson into a ScenesDetail in initView.
	 */
	private List<String> testconfiglist = new ArrayList<String>();
	private String scenario = "";// 场景
	/**
	 * Queue of pending test objects in run order; test() removes from the front.
	 */
	private List<Object> testlist = new ArrayList<Object>();

	/**
	 * Created on the main thread, so its messages and the Runnables posted to it run on the UI
	 * thread; the what codes match PD_SHOW and PD_HIDE below.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Shows a non-cancelable progress dialog with a custom layout; the layout must be set
			// after show() so the dialog's views exist for findViewById.
			if (msg.what == 10001) {
				if (pd == null) {
					pd = new ProgressDialog(ScenesTestView.this);
				}
				pd.setCanceledOnTouchOutside(false);
				pd.setCancelable(false);
				pd.show();
				pd.setContentView(R.layout.util_progresslayout);
				((TextView) pd.findViewById(R.id.id_tv_loadingmsg))
						.setText("数据处理中...");
				pd.getWindow().getAttributes().gravity = Gravity.CENTER;
			} else if (msg.what == 10002) {
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				IToast.show(ScenesTestView.this, "测试完成!提交数据已进入队列",
						16);
			}
		}
	};
	/**
	 * Default outward IP, replaced when the GetExtIP response reaches handleMessage; if that never
	 * succeeds, the default is what gets submitted.
	 */
	private String Ip_ept = "0.0.0.0";
	/**
	 * General test info from the service; sumbitData adds result fields to this same object, so
	 * its "starttime" is read before any of them are added.
	 */
	private JSONObject jobjGeneral = new JSONObject();
	/**
	 * Timestamp in milliseconds taken when the timers start, linking every collect record to the
	 * test record written at submission.
	 */
	private String testid = "";

	/**
	 * Starts the test run when the service binds; disconnection is ignored.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Obtains the in-process service through its local binder; initView and the tests it
			// builds need this reference.
			mService = ((GeneralService.LocalBinder) service).getService();
			mService.setNumber(GV
					.getNumber(getApplicationContext()));

			// While the 1 s timer runs, a cell change also triggers collectData on its own thread.
			// The synchronized method keeps it in order with the timer ticks.
			mService.AddOnCellLocationChangedListener(new GeneralService.OnCellLocationChangedListener() {

						@Override
						public void OnCellLocationChanged(int lac, int ci) {
							// A null mTimer means sampling has not started or has already stopped,
							// so cell changes outside a running test are ignored.
							if (mTimer == null) {
								return;
							}
							new Thread() {
								@Override
								public void run() {
									collectData();
								}
							}.start();
						}
					});
			// Waits three seconds before starting the run, and skips it if the activity is already
			// finishing so that no views are touched after leaving.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isFinishing()) {
						rl_progress.setVisibility(View.GONE);
						btn_back.setVisibility(View.GONE);
						btn_stop.setVisibility(View.VISIBLE);

						// The first collectData tick runs at once and then every second.
						mTimer = new Timer();
						mTimer.scheduleAtFixedRate(new TimerTask() {

									@Override
									public void run() {
										collectData();
									}
								}, 0, 1000);
						// Resets the speeds and takes the byte and clock baselines that getSpeed
						// measures against.
						downloadspeed = 0;
						uploadspeed = 0;
						lastdownloadbytes = TrafficStats.getTotalRxBytes();
						lastuploadbytes = TrafficStats.getTotalTxBytes();
						lastgettime = SystemClock.elapsedRealtime();
						// testid is only set here, after the 1 s timer is scheduled, so a tick
						// that runs before this line records the empty initial value.
						testid = System.currentTimeMillis() + "";
						mTimer_collectspeed = new Timer();
						mTimer_collectspeed.scheduleAtFixedRate(new TimerTask() {

									@Override
									public void run() {
										getSpeed();
									}
								}, 0, 500);
						// initView must run after mService is set because every test object is
						// built with it.
						initView();
						try {
							jobjGeneral = mService.getGeneralInfo();
							// Only in a plain scene run (not a planned task) is the intent's
							// "type" put into the general info as scenario; planned tasks set it
							// in sumbitData.
							if (taskid == -1) {
								jobjGeneral.put("scenario", scenario);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Starts the first queued test; if initView built none, test() goes
						// straight to cancelling the timers and submitting.
						test();
					}
				}
			}, 3000);
		}
	};
	/**
	 * Baseline byte counts and clock for getSpeed, set once when sampling starts; the two speed
	 * fields below are read by collectData.
	 */
	private long lastdownloadbytes = 0;
	private long lastuploadbytes = 0;
	private long lastgettime = 0;
	private long downloadspeed = 0;
	private long uploadspeed = 0;

	/**
	 * 获取网络速率
	 */
	private synchronized void getSpeed() {
		// Speeds are in kbit/s: bytes times 8, divided by 1024, divided by the elapsed seconds
		// since the baseline, for example 256000 received bytes after 2 s gives 256000*8/1024/2 =
		// 1000.
		long nowdownloadbytes = TrafficStats.getTotalRxBytes();
		long nowuploadbytes = TrafficStats.getTotalTxBytes();
		long nowtime = SystemClock.elapsedRealtime();
		// If no time has passed since the baseline, the float division gives NaN or Infinity,
		// which the int cast turns into 0 or Integer.MAX_VALUE.
		downloadspeed = (int) (((nowdownloadbytes - lastdownloadbytes) * 8) / 1024f / (((nowtime - lastgettime) / 1000f)));
		uploadspeed = (int) (((nowuploadbytes - lastuploadbytes) * 8) / 1024f / (((nowtime - lastgettime) / 1000f)));
	}

	/**
	 * 采集基站和wifi信息
	 */
	private synchronized void collectData() {
		// Wi-Fi scan entries are stored as type 2 rows on a separate thread, so this part is not
		// covered by the method's lock.
		new Thread() {
			@Override
			public void run() {
				try {
					JSONArray wifiInfo = mService.getWifiInfo();
					for (int i = 0; i < wifiInfo.length(); i++) {
						SQLiteDatabase db = sqlHelper.getWritableDatabase();
						TestDataDB.insertTestData(db, 2, wifiInfo.get(i)
								.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		// 保存记录入数据库ColloectRecord表
		try {
			// One history row per tick, holding network type, signal, speeds and position, tied to
			// the run by testid.
			ScenesTestCollectData scenesTestCollectData = new ScenesTestCollectData();
			scenesTestCollectData.setTestid(testid);
			// During a voice test the type comes from getNetworkType(1) and the plain signal
			// strength is used, and the mobile type is copied from that network type.
			if (obj instanceof ScenesTest_Voice) {
				scenesTestCollectData.setNettype(mService.getNetworkType(1));
				scenesTestCollectData.setRxlev(mService.getSignalStrength());
				scenesTestCollectData.setMobilenettype(scenesTestCollectData
						.getNettype());
			} else {
				scenesTestCollectData.setNettype(mService.getNetworkType());
				scenesTestCollectData
						.setMobilenettype(PhoneInfoUtil.getRadioType(this));
				// For other tests LTE uses the LTE signal reading and any other type uses the
				// general one.
				if (scenesTestCollectData.getNettype().equals("LTE")) {
					scenesTestCollectData.setRxlev(mService
							.getLteSignalStrength());
				} else {
					scenesTestCollectData.setRxlev(mService.getSignalStrength());
				}
			}
			scenesTestCollectData.setDl_speed((int) downloadspeed);
			scenesTestCollectData.setUl_speed((int) uploadspeed);
			// The service's values are scaled down by a million, for example 116397128 becomes
			// about 116.397128.
			scenesTestCollectData
					.setLongitude((float) (mService.getBaiduLng() * 0.000001));
			scenesTestCollectData
					.setLatitude((float) (mService.getBaiduLat() * 0.000001));
			scenesTestCollectData.setTime(System.currentTimeMillis() + "");
			SQLiteDatabase db = sqlHelperOfHistoryRecord.getWritableDatabase();
			ScenesTestHistoryDB.insertColloectRecord(db, scenesTestCollectData);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The current cell becomes a type 0 row with the latest speeds added, and each neighbour
		// in "nrel" becomes a type 1 row; a missing key skips that part.
		try {
			JSONObject tmpjobj = mService.getCellInfo().optJSONObject(
					"current");
			if (tmpjobj != null) {
				tmpjobj.put("ul_speed", uploadspeed);
				tmpjobj.put("dl_speed", downloadspeed);
				SQLiteDatabase db = sqlHelper.getWritableDatabase();
				TestDataDB.insertTestData(db, 0, tmpjobj.toString());
			}
			JSONArray tmpjarray = mService.getCellInfo().optJSONArray(
					"nrel");
			if (tmpjarray != null) {
				for (int i = 0; i < tmpjarray.length(); i++) {
					SQLiteDatabase db = sqlHelper.getWritableDatabase();
					TestDataDB.insertTestData(db, 1, tmpjarray
							.optJSONObject(i).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Test rows left over from an earlier run are cleared before the service is bound, so the
		// new result only gathers this run's rows.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenestestview);

		sqlHelper = new SQLiteHelperOfTestData(this);
		sqlHelperOfHistoryRecord = new SQLiteHelperOfHistoryRecord(this);

		init();

		Intent intent = this.getIntent();
		// The "id", "name" and "type" extras are always read; the remaining task extras only when
		// no scene id is given.
		scenes_id = intent.getIntExtra("id", -1);
		String title = intent.getStringExtra("name");
		scenario = intent.getStringExtra("type");

		if (scenes_id == -1) {
			taskid = intent.getIntExtra("taskid", -1);
			testconfiglist = intent.getStringArrayListExtra("config");
			testscenestype1 = intent.getStringExtra("scenestype1");
			testscenestype2 = intent.getStringExtra("scenestype2");
			testscenestype3 = intent.getStringExtra("scenestype3");
			testpurpose = intent.getStringExtra("testpurpose");
			locationnumber = intent.getStringExtra("locationnumber");
			longitude = intent.getDoubleExtra("longitude", 0);
			latitude = intent.getDoubleExtra("latitude", 0);
			addr = intent.getStringExtra("addr");
			inputaddr = intent.getStringExtra("inputaddr");
		}
		tv_title.setText(title + "");
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		// 清理数据库中的垃圾数据
		TestDataDB.clearTestData(db);
		// The test sequence starts in onServiceConnected; the outward IP request runs alongside it
		// and its answer arrives in handleMessage.
		bindService(new Intent(this, GeneralService.class), connection,
				BIND_AUTO_CREATE);
		// 开始获取Ip_ept
		NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(this, new MtnosHttpHandler(this, this), url_extip, null);
	}

	@Override
	public void onDestroy() {
		// unbindService throws if the connection is not registered, so the exception is caught to
		// let the timer cleanup and super.onDestroy still run.
		try {
			unbindService(connection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mTimer_collectspeed != null) {
			try {
				mTimer_collectspeed.cancel();
				mTimer_collectspeed = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mTimer != null) {
			try {
				mTimer.cancel();
				mTimer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	/**
	 * Binds the views and button handlers; the stop button stays hidden until the delayed start in
	 * onServiceConnected shows it.
	 */
	protected void init() {
		tv_title = (TextView) findViewById(R.id.titletext);
		ll_testlist = (LinearLayout) findViewById(R.id.ll_testlist);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		btn_back = (Button) findViewById(R.id.back);
		btn_stop = (Button) findViewById(R.id.btn_stop);

		btn_stop.setVisibility(View.GONE);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SwitchingAnim.back(ScenesTestView.this, btn_back);
			}
		});

		// After confirmation the current test is stopped, both timers are cancelled and submission
		// is posted to the UI thread, so no further samples are taken.
		btn_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(
						ScenesTestView.this);
				mBuilder.setTitle("提示");
				mBuilder.setIcon(getResources().getDrawable(
						android.R.drawable.ic_dialog_info));
				mBuilder.setMessage("确定停止测试?");
				mBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								StopTest();
								if (mTimer != null) {
									try {
										mTimer.cancel();
										mTimer = null;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								if (mTimer_collectspeed != null) {
									try {
										mTimer_collectspeed.cancel();
										mTimer_collectspeed = null;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// 提交数据
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										sumbitData(inputaddr);
									}
								});
							}
						});
				mBuilder.setNegativeButton("取消", null);
				mBuilder.create();
				mBuilder.show();
			}
		});
	}

	/**
	 * Builds the test objects and their views in configuration order; that order is also the run
	 * order in test().
	 */
	private void initView() {

		List<ScenesDetail> sdlist = new ArrayList<ScenesDetail>();

		// With a scene id, the details are read from the config database; otherwise each intent
		// config string is parsed, and a parse failure ends the loop but keeps the entries parsed
		// before it.
		if (scenes_id != -1) {
			try {
				SQLiteDatabase db = new SQLiteHelperOfConfig(this)
						.getReadableDatabase();
				sdlist = ScenesTestDB.queryscenesdetial(db, scenes_id);
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				for (int i = 0; i < testconfiglist.size(); i++) {
					Gson gson = new Gson();
					ScenesDetail mScenesDetail = gson.fromJson(
							testconfiglist.get(i), ScenesDetail.class);
					sdlist.add(mScenesDetail);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Each detail's type label selects the config class and test class; a label matching none
		// of them adds nothing, and every built test is appended both to the layout and to the
		// queue.
		for (int i = 0; i < sdlist.size(); i++) {
			ScenesDetail mScenesDetail = sdlist.get(i);
			if (mScenesDetail.getType().equals("空闲测试")) {
				Gson gson = new Gson();
				Config_Idle config_Idle = gson.fromJson(
						mScenesDetail.getConfig(), Config_Idle.class);

				ScenesTest_Idle sti = new ScenesTest_Idle(this, config_Idle,
						mService);
				ll_testlist.addView(sti.getView());
				testlist.add(sti);
			} else if (mScenesDetail.getType().equals("语音测试")) {
				Gson gson = new Gson();
				Config_Voice config_Voice = gson.fromJson(
						mScenesDetail.getConfig(), Config_Voice.class);
				ScenesTest_Voice stv = new ScenesTest_Voice(this,
						ScenesTestView.class, config_Voice, mService, sqlHelper);
				ll_testlist.addView(stv.getView());
				testlist.add(stv);
			} else if (mScenesDetail.getType().equals("地址解析测试")) {
				Gson gson = new Gson();
				Config_Dns config_Dns = gson.fromJson(
						mScenesDetail.getConfig(), Config_Dns.class);
				ScenesTest_Dns std = new ScenesTest_Dns(this, config_Dns,
						mService, sqlHelper);
				ll_testlist.addView(std.getView());
				testlist.add(std);
			} else if (mScenesDetail.getType().equals("时延测试")) {
				Gson gson = new Gson();
				Config_Ping config_Ping = gson.fromJson(
						mScenesDetail.getConfig(), Config_Ping.class);
				ScenesTest_Ping stp = new ScenesTest_Ping(this, config_Ping,
						mService, sqlHelper);
				ll_testlist.addView(stp.getView());
				testlist.add(stp);
			} else if (mScenesDetail.getType().equals("HTTP测试")) {
				Gson gson = new Gson();
				Config_Http config_Http = gson.fromJson(
						mScenesDetail.getConfig(), Config_Http.class);
				ScenesTest_Http sth = new ScenesTest_Http(this, config_Http,
						mService, sqlHelper);
				ll_testlist.addView(sth.getView());
				testlist.add(sth);
			} else if (mScenesDetail.getType().equals(
					"上网测试")) {
				Gson gson = new Gson();
				Config_Internet config_Internet = gson.fromJson(
						mScenesDetail.getConfig(), Config_Internet.class);
				ScenesTest_Internet sti = new ScenesTest_Internet(this,
						config_Internet, mService, sqlHelper);
				ll_testlist.addView(sti.getView());
				testlist.add(sti);
			} else if (mScenesDetail.getType().equals("FTP测试")) {
				Gson gson = new Gson();
				Config_Ftp config_Ftp = gson.fromJson(mScenesDetail.getConfig(),
						Config_Ftp.class);
				ScenesTest_Ftp stf = new ScenesTest_Ftp(this, config_Ftp,
						mService, sqlHelper);
				ll_testlist.addView(stf.getView());
				testlist.add(stf);
			} else if (mScenesDetail.getType().equals("浏览器呈现测试")) {
				Gson gson = new Gson();
				Config_Web config_Web = gson.fromJson(mScenesDetail.getConfig(),
						Config_Web.class);
				ScenesTest_Web stw = new ScenesTest_Web(this, config_Web,
						mService, sqlHelper);
				ll_testlist.addView(stw.getView());
				testlist.add(stw);
			} else if (mScenesDetail.getType().equals("视频测试")) {
				Gson gson = new Gson();
				Config_Video config_Video = gson.fromJson(mScenesDetail.getConfig(), Config_Video.class);
				ScenesTest_Video stv = new ScenesTest_Video(this, config_Video, mService, sqlHelper);
				ll_testlist.addView(stv.getView());
				testlist.add(stv);
			}
		}
	}

	/**
	 * Starts the next queued test, or finishes the run when the queue is empty; it is called once
	 * after setup and then once per finished test.
	 */
	private void test() {
		if (testlist.size() > 0) {
			// obj keeps the running test so StopTest and collectData can see which kind is active.
			obj = testlist.remove(0);
			if (obj instanceof ScenesTest_Idle) {
				ScenesTest_Idle sti = (ScenesTest_Idle) obj;
				sti.AddOnTestFinishListener(mTestFinishListener);
				sti.StartTest();
				// The posted scroll checks obj again because another test may have replaced it by
				// the time the Runnable runs.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (obj instanceof ScenesTest_Idle) {
							mScrollView.smoothScrollTo(0,
									((ScenesTest_Idle) obj).getView().getTop());
						}
					}
				});
			} else if (obj instanceof ScenesTest_Voice) {
				ScenesTest_Voice stv = (ScenesTest_Voice) obj;
				stv.AddOnTestFinishListener(mTestFinishListener);
				stv.StartTest();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (obj instanceof ScenesTest_Voice) {
							mScrollView.smoothScrollTo(0,
									((ScenesTest_Voice) obj).getView().getTop());
						}
					}
				});
			} else if (obj instanceof ScenesTest_Dns) {
				ScenesTest_Dns std = (ScenesTest_Dns) obj;
				std.AddOnTestFinishListener(mTestFinishListener);
				std.StartTest();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (obj instanceof ScenesTest_Dns) {
							mScrollView.smoothScrollTo(0,
									((ScenesTest_Dns) obj).getView().getTop());
						}
					}
				});
			} else if (obj instanceof ScenesTest_Ping) {
				ScenesTest_Ping stp = (ScenesTest_Ping) obj;
				stp.AddOnTestFinishListener(mTestFinishListener);
				stp.startTest();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (obj instanceof ScenesTest_Ping) {
							mScrollView.smoothScrollTo(0,
									((ScenesTest_Ping) obj).getView().getTop());
						}
					}
				});
			} else if (obj instanceof ScenesTest_Http) {
				ScenesTest_Http sth = (ScenesTest_Http) obj;
				sth.AddOnTestFinishListener(mTestFinishListener);
				sth.StartTest();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (obj instanceof ScenesTest_Http) {
							mScrollView.smoothScrollTo(0,
									((ScenesTest_Http) obj).getView().getTop());
						}
					}
				});
			} else if (obj instanceof ScenesTest_Internet) {
				ScenesTest_Internet sti = (ScenesTest_Internet) obj;
				sti.AddOnTestFinishListener(mTestFinishListener);
				sti.StartTest();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (obj instanceof ScenesTest_Internet) {
							mScrollView.smoothScrollTo(0,
									((ScenesTest_Internet) obj).getView()
											.getTop());
						}
					}
				});
			} else if (obj instanceof ScenesTest_Ftp) {
				ScenesTest_Ftp stf = (ScenesTest_Ftp) obj;
				stf.AddOnTestFinishListener(mTestFinishListener);
				stf.StartTest();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (obj instanceof ScenesTest_Ftp) {
							mScrollView.smoothScrollTo(0,
									((ScenesTest_Ftp) obj).getView().getTop());
						}
					}
				});
			} else if (obj instanceof ScenesTest_Web) {
				ScenesTest_Web stw = (ScenesTest_Web) obj;
				stw.AddOnTestFinishListener(mTestFinishListener);
				stw.StartTest();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (obj instanceof ScenesTest_Web) {
							mScrollView.smoothScrollTo(0,
									((ScenesTest_Web) obj).getView().getTop());
						}
					}
				});
			} else if (obj instanceof ScenesTest_Video) {
					ScenesTest_Video stv = (ScenesTest_Video) obj;
					stv.AddOnTestFinishListener(mTestFinishListener);
					stv.StartTest();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (obj instanceof ScenesTest_Video) {
								mScrollView.smoothScrollTo(0,
										((ScenesTest_Video) obj).getView().getTop());
							}
						}
					});
				}
		} else {
			// The queue is empty, so sampling stops and the collected data is submitted.
			if (mTimer != null) {
				try {
					mTimer.cancel();
					mTimer = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (mTimer_collectspeed != null) {
				try {
					mTimer_collectspeed.cancel();
					mTimer_collectspeed = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 提交数据
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					sumbitData(inputaddr);
				}
			});
		}
	}

	/**
	 * @param addr
	 *            上报的测试地址
	 */
	private void sumbitData(final String addr) {
		// Runs on the UI thread: it switches the buttons, shows the progress dialog, then does the
		// database and JSON work on a worker thread.
		btn_stop.setVisibility(View.GONE);
		btn_back.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessage(10001);
		new Thread() {
			@Override
			public void run() {
				JSONObject resultObj = new JSONObject();
				try {
					// Read before any result fields are added, since resultObj below is the same
					// object as jobjGeneral.
					String starttime = jobjGeneral.optString("starttime");

					// 保存记录入数据库TestRecord表
					ScenesTestRecord scenesTestRecord = new ScenesTestRecord();
					scenesTestRecord.setTestid(testid);
					scenesTestRecord.setName(tv_title.getText().toString());
					scenesTestRecord.setTesttime(starttime);
					// testtype is 1 for a positive task id and 0 otherwise.
					scenesTestRecord.setTesttype((taskid > 0) ? 1 : 0);
					SQLiteDatabase db = sqlHelperOfHistoryRecord.getWritableDatabase();
					ScenesTestHistoryDB.insertTestRecord(db, scenesTestRecord);
					db.close();

					resultObj = jobjGeneral;
					resultObj.put("type", "场景测试");
					resultObj.put("ip_ext", Ip_ept);
					// Planned tasks get the scenario built from the first two scene types, for
					// example "A" and "B" give "A-B", plus the three scene types, location code
					// and purpose.
					if (taskid != -1) {
						// 计划里面的场景测试
						resultObj.put("scenario", testscenestype1 + "-"
								+ testscenestype2);
						resultObj.put("scenes1", testscenestype1);
						resultObj.put("scenes2", testscenestype2);
						resultObj.put("scenes3", testscenestype3);
						resultObj.put("locationcode", locationnumber);
						resultObj.put("testpurpose", testpurpose);
					}
					resultObj.put("address", addr);
					// For a task, the start and end Baidu coordinates are both the intent's
					// position scaled up by a million, for example 116.397128 becomes 116397128;
					// without a task, the service's current values are used.
					if (taskid != -1) {
						resultObj.put("longitude_baidu_start",
								(int) (longitude * 1000000));
						resultObj.put("latitude_baidu_start",
								(int) (latitude * 1000000));
						resultObj.put("longitude_baidu_end",
								(int) (longitude * 1000000));
						resultObj.put("latitude_baidu_end",
								(int) (latitude * 1000000));
						resultObj
								.put("longitude_wgs84_end", mService.getWgs84Lng());
						resultObj.put("latitude_wgs84_end", mService.getWgs84Lat());
						resultObj.put("baidu_address_end", ScenesTestView.this.addr);
					} else {
						resultObj.put("longitude_baidu_end", mService.getBaiduLng());
						resultObj.put("latitude_baidu_end", mService.getBaiduLat());
						resultObj.put("longitude_wgs84_end", mService.getWgs84Lng());
						resultObj.put("latitude_wgs84_end", mService.getWgs84Lat());
						resultObj.put("baidu_address_end", mService.getAddr());
					}
					resultObj.put("endtime",
							DateTimeUtil.getCurrDateTimeStr());
					// The summary is stored as a type 10000 row next to the collected rows, so
					// getTestData can read them together.
					db = sqlHelper.getReadableDatabase();
					TestDataDB.insertTestData(db, 10000, resultObj.toString());

					// 是否弹出DialogAfterTestFinish
					if (!showDialogAfterTestFinish(taskid)) {
						// The combined result is read back and the table cleared before building
						// the upload request.
						resultObj = TestDataDB.getTestData(db);
						// 清理数据库中的垃圾数据
						TestDataDB.clearTestData(db);
						// The current time in milliseconds becomes the upload row id.
						String id = new Date().getTime() + "";
						// The form body is "reqJSONStr=<json>", with "taskid=<id>&" put in front
						// for planned tasks.
						String params = "reqJSONStr" + "="
								+ resultObj.toString();
						if (taskid != -1) {
							params = "taskid" + "=" + taskid + "&"
									+ params;
						}
						SQLiteHelperOfUploadData sqlHelper_upload = new SQLiteHelperOfUploadData(
								ScenesTestView.this);
						SQLiteDatabase db_upload = sqlHelper_upload
								.getWritableDatabase();
						UploadDB.Insert(db_upload, id,
								"场景测试", url, params, 1);
						db_upload.close();
						// The upload service is started only if it is not already running; the row
						// stays in the upload table for it to send.
						if (!Tools.isServiceRunning(ScenesTestView.this,
								CheckforuploadService.class.getName())) {
							startService(new Intent(ScenesTestView.this,
									CheckforuploadService.class));
						}
						// Sent only after the row has been queued; when the dialog hook returns
						// true, the progress dialog is not dismissed here.
						mHandler.sendEmptyMessage(10002);
					}
					if (db != null && db.isOpen()) {
						db.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 测试结束后是否弹出对话框
	 * @param taskid
	 * @return 如弹出dialog则返回true，否则为false
	 */
	public boolean showDialogAfterTestFinish(int taskid) {
		// Returning true skips queuing the upload in sumbitData; this class always returns false.
		return false;
	}

	/**
	 * The test currently running; StopTest and collectData check its class.
	 */
	private Object obj = null;

	/**
	 * Stops whichever test is current by its class, then switches the buttons on the UI thread;
	 * hiding the stop button is what keeps OnFinish from starting the next test.
	 */
	protected void StopTest() {
		if (obj instanceof ScenesTest_Idle) {
			ScenesTest_Idle sti = (ScenesTest_Idle) obj;
			sti.StopTest();
		} else if (obj instanceof ScenesTest_Voice) {
			ScenesTest_Voice stv = (ScenesTest_Voice) obj;
			stv.StopTest();
		} else if (obj instanceof ScenesTest_Dns) {
			ScenesTest_Dns std = (ScenesTest_Dns) obj;
			std.StopTest();
		} else if (obj instanceof ScenesTest_Ping) {
			ScenesTest_Ping stp = (ScenesTest_Ping) obj;
			stp.stopTest();
		} else if (obj instanceof ScenesTest_Http) {
			ScenesTest_Http sth = (ScenesTest_Http) obj;
			sth.StopTest();
		} else if (obj instanceof ScenesTest_Ftp) {
			ScenesTest_Ftp stf = (ScenesTest_Ftp) obj;
			stf.StopTest();
		} else if (obj instanceof ScenesTest_Web) {
			ScenesTest_Web stw = (ScenesTest_Web) obj;
			stw.StopTest();
		} else if (obj instanceof ScenesTest_Video) {
			ScenesTest_Video stv = (ScenesTest_Video) obj;
			stv.StopTest();
		} else if (obj instanceof ScenesTest_Internet) {
			ScenesTest_Internet sti = (ScenesTest_Internet) obj;
			sti.StopTest();
		}

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				btn_stop.setVisibility(View.GONE);
				btn_back.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * A test's finish starts the next one on the UI thread, but only while the stop button shows,
	 * so nothing follows after a stop or submission.
	 */
	private OnTestFinishListener mTestFinishListener = new OnTestFinishListener() {

		@Override
		public void OnFinish() {
			if (btn_stop.getVisibility() == View.VISIBLE) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						test();
					}
				});
			}
		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		boolean ht = false;

		// The outward-IP response is recognized by a what code equal to the request path's
		// hashCode; any other message returns false.
		if (msg.what == url_extip.hashCode()) {
			ht = true;
			JSONObject obj = (JSONObject) msg.obj;
			try {
				Ip_ept = obj.getString("Ip_ext");// 出口IP
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return ht;
	}
	/**
	 * Back during a test asks for confirmation and then stops and submits like the stop button
	 * before leaving; when no test is running it leaves at once.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ky = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ky = true;
			if (btn_stop.getVisibility() == View.VISIBLE) {
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(
						ScenesTestView.this);
				mBuilder.setTitle("提示");
				mBuilder.setMessage("您正在测试中，确定取消测试吗？");
				mBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								StopTest();
								if (mTimer != null) {
									try {
										mTimer.cancel();
										mTimer = null;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if (mTimer_collectspeed != null) {
									try {
										mTimer_collectspeed.cancel();
										mTimer_collectspeed = null;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// 提交数据
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										sumbitData(inputaddr);
									}
								});
								// Leaving is started right after posting the submission, and the
								// posted Runnable still runs on the handler.
								SwitchingAnim.backward(ScenesTestView.this);
							}
						});
				mBuilder.setNegativeButton("取消", null);
				mBuilder.create();
				mBuilder.show();
			} else {
				SwitchingAnim.backward(ScenesTestView.this);
			}
		} else {
			ky = super.onKeyDown(keyCode, event);
		}
		return ky;
	}

	/**
	 * Progress dialog shared by the two handler messages; it is set back to null on dismissal so
	 * the next show creates a new one.
	 */
	private ProgressDialog pd = null;
	/**
	 * What codes that mHandler uses to show and hide the progress dialog.
	 */
	final public int PD_SHOW = 10001;
	final public int PD_HIDE = 10002;
}
