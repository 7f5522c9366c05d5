/*
 * Runs a repeating FTP download speed test while showing live WLAN, 2G/3G and LTE signal readings,
 * and queues the collected results for upload. A background thread posts a one-second refresh that
 * reads the bound GeneralService into rolling chart lists. The download test's listener records
 * speed samples, detects sustained zero-rate periods, and restarts each run after a three-second
 * countdown. While isTesting is set, cell location changes snapshot cell and Wi-Fi data into JSON
 * arrays. Finished runs, zero-rate stops and network-type changes append FTP records tagged with
 * an exception code. Stopping builds one JSON submission from all of these and inserts it into the
 * upload database.
 */
package cn.cytenix.netrecord.speedtest;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.Config_FTP;
import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestConfItem;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.datacollect.TestInfoFTP;
import cn.cytenix.netrecord.db.FtpAddressInfoDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.LineChartView;
import cn.cytenix.netrecord.ui.MTProgress;
import cn.cytenix.netrecord.ui.RxlevChartView;
import cn.cytenix.netrecord.ui.SpeedLineChart;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.DialogControl;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.PhoneInfoUtil;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.Tools;
import cn.cytenix.util.UploadDB;
import cn.cytenix.util.test.SimpleFileFtpDownLoadTest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the data-business monitoring test; the button handlers, the FTP listener callbacks,
 * the timer thread and the signal refresh thread all share the fields below, and isTesting gates
 * collection and restarts.
 */
public class DataBusinessListenView extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout ll_23g, ll_lte, ll_wlan;
	private TextView tv_nettype_23g, tv_nettype_wlan, tv_rxlev_23g,
			tv_rxlev_lte, tv_rxlev_wlan, tv_other_23g, tv_other_lte,
			tv_other_wlan;
	private RxlevChartView rxlevChartView23G, rxlevChartViewLTE;
	private LineChartView lineChartViewWLAN;
	private TextSwitcher tv_countdown;
	private SpeedLineChart speedLineChart;
	private Button btn_test;

	private MTProgress mtProgress;

	/**
	 * Relative endpoint stored with each queued submission; url_extip is requested at every
	 * restart, and its hashCode is the message code that handleMessage matches to pick up the
	 * reply.
	 */
	private String url = "/submit/DataSpeedTest.aspx";
	private String url_extip="/ipparse/GetExtIP.aspx";
	private GeneralService mService;
	private Timer mTimer;
	/**
	 * Rolling sample buffers for the charts: the WLAN list is capped at the WLAN chart's x count
	 * (60), the 2G/3G and LTE lists at 60, and speedlist is cleared at each start and restart.
	 */
	private List<Float> rxlevlistwlan = new ArrayList<>();
	private ArrayList<Integer> rxlevlist23g = new ArrayList<>();
	private ArrayList<Integer> rxlevlistlte = new ArrayList<>();
	private List<Float> speedlist = new ArrayList<>();

	/**
	 * Message codes for mHandler; PROGRESS_SHOW expects msg.obj to hold the progress text.
	 */
	private final int PROGRESS_SHOW = 100001;
	private final int PROGRESS_HIDE = 100002;
	/**
	 * Created while the activity is constructed, so this Handler runs posted work on the UI
	 * thread; worker threads use it for every view update.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == PROGRESS_HIDE) {
				mtProgress.hide();
			} else if (msg.what == PROGRESS_SHOW) {
				mtProgress.show();
				mtProgress.setContent(msg.obj.toString());
			}
		}
	};
	/**
	 * Latest values from the FTP listener, read by collectFtpInfo and collectedData and zeroed at
	 * each start and restart.
	 */
	private long speed = 0, maxspeed = 0, avgspeed = 0, downloadSize = 0;
	private SimpleFileFtpDownLoadTest simpleFileFtpDownLoadTest;
	/**
	 * Submission accumulators: the general info is captured at start, and the arrays are replaced
	 * with empty ones at each start and filled until stop.
	 */
	private JSONObject jobjgeneral = new JSONObject();
	private JSONArray jarrayftp = new JSONArray();
	private JSONArray mobilemaininfo = new JSONArray();
	private JSONArray mobilenrelinfo = new JSONArray();
	private JSONArray wifiinfo = new JSONArray();
	/**
	 * Looked up in initTestConf; when null, init falls back to built-in server settings.
	 */
	private Config_FTP config_FTP = null;

	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		}

		// mService stays null until this runs, so the refresh loop skips its updates until then.
		public void onServiceConnected(ComponentName name, IBinder service) {
			GeneralService.LocalBinder localBinder = (GeneralService.LocalBinder) service;
			mService = localBinder.getService();
			mService.setNumber(GV.getNumber(DataBusinessListenView.this));
			mService.AddOnCellLocationChangedListener(new GeneralService.OnCellLocationChangedListener() {

				// A cell change during a test triggers one extra cell and Wi-Fi snapshot.
				public void OnCellLocationChanged(int lac, int ci) {
					if (isTesting) {
						collectedData();
					}
				}
			});
			mTimer = new Timer();
			// One-shot task: it runs once, one second after binding, and collects only if a test
			// is already running then.
			mTimer.schedule(new TimerTask() {

				public void run() {
					if (isTesting) {
						// 采集
						collectedData();
					}
				}
			}, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initTestConf must run before init, which reads config_FTP, and init before addListener,
		// which registers on the download test that init creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.databusinesslistview);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initTestConf();
		init();
		addListener();
		accessBaseInfo(true);
		bindService(new Intent(this, GeneralService.class), serviceConnection,
				BIND_AUTO_CREATE);
	}

	/**
	 * 获取测试配置
	 */
	protected void initTestConf() {
		List<TestConfItem> ftpConf = TestConfUtil.getInstance(this)
				.getFuncTestItems(funcName, "FTP测试");
		// With no stored FTP items, a default entry is added, so ftpConf.get(0) always has an
		// item.
		if (ftpConf == null || ftpConf.isEmpty()) {
			if (ftpConf == null) {
				ftpConf = new ArrayList<>();
			}
			TestConfItem tci = new TestConfItem();
			tci.setDestName("FTP服务器1");
			tci.setDestUrl("203.0.113.10");
			tci.setTestCount(1);
			ftpConf.add(tci);
		}
		SQLiteHelperOfConfig sqlHelper = new SQLiteHelperOfConfig(this);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		// Only the first item's destination name is used to find the FTP address record.
		config_FTP = FtpAddressInfoDB.query(db, ftpConf.get(0).getDestName());
	}

	@Override
	protected void onDestroy() {
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		// The refresh loop checks interrupted() on each pass; SystemClock.sleep keeps the
		// interrupt flag, so the loop ends within about a second.
		if (rxlevThread != null) {
			rxlevThread.interrupt();
		}

		super.onDestroy();
	}

	private void init() {
		((TextView) findViewById(R.id.tv_title)).setText(showName);
		btn_test = (Button) findViewById(R.id.btn_test);

		ll_23g = (LinearLayout) findViewById(R.id.ll_23g);
		ll_lte = (LinearLayout) findViewById(R.id.ll_lte);
		ll_wlan = (LinearLayout) findViewById(R.id.ll_wlan);

		tv_nettype_23g = (TextView) findViewById(R.id.tv_nettype_23g);
		tv_nettype_wlan = (TextView) findViewById(R.id.tv_nettype_wlan);

		tv_rxlev_23g = (TextView) findViewById(R.id.tv_rxlev_23g);
		tv_rxlev_lte = (TextView) findViewById(R.id.tv_rxlev_lte);
		tv_rxlev_wlan = (TextView) findViewById(R.id.tv_rxlev_wlan);

		tv_other_23g = (TextView) findViewById(R.id.tv_other_23g);
		tv_other_lte = (TextView) findViewById(R.id.tv_other_lte);
		tv_other_wlan = (TextView) findViewById(R.id.tv_other_wlan);

		rxlevChartView23G = (RxlevChartView) findViewById(R.id.rxlevChartView23G);
		rxlevChartViewLTE = (RxlevChartView) findViewById(R.id.rxlevChartViewLTE);
		lineChartViewWLAN = (LineChartView) findViewById(R.id.lineChartViewWLAN);
		speedLineChart=(SpeedLineChart)findViewById(R.id.speedLineChart);
		tv_countdown = (TextSwitcher) findViewById(R.id.tv_countdown);
		tv_countdown.setFactory(new ViewSwitcher.ViewFactory() {

			public View makeView() {
				TextView tv = new TextView(DataBusinessListenView.this);
				tv.setTextSize(50);
				tv.setTextColor(Color.WHITE);
				return tv;
			}
		});
		tv_countdown.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.view_push_down_in));
		tv_countdown.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.view_push_down_out));
		mtProgress = new MTProgress(this, "");

		// The WLAN chart shows 60 samples between -100 and -30 dBm; values outside the range, such
		// as the -200 used for missing RSSI, fall off the bottom.
		lineChartViewWLAN.setXcount(60);
		lineChartViewWLAN.setYcount(20);
		lineChartViewWLAN.setMaxvalue(-30);
		lineChartViewWLAN.setMinvalue(-100);
		lineChartViewWLAN.init(this, rxlevlistwlan);
		addRxlevListen();

		// Without a stored config, the built-in address, port, account and file name are used;
		// otherwise the record's first download file is used.
		if (config_FTP == null) {
			simpleFileFtpDownLoadTest = new SimpleFileFtpDownLoadTest(
					"203.0.113.20", 21, "ftp_user", "FTP_PASSWORD", "8M.rar");
		} else {
			simpleFileFtpDownLoadTest = new SimpleFileFtpDownLoadTest(
					config_FTP.getIp(), config_FTP.getPort(),
					config_FTP.getUsername(), config_FTP.getPassword(),
					config_FTP.getDownload_filename_1());
		}
	}

	private void addListener() {
		((TextView) findViewById(R.id.tv_title)).setText(showName);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_setting).setOnClickListener(this);
		btn_test.setOnClickListener(this);

		simpleFileFtpDownLoadTest.setOnTestListener(new SimpleFileFtpDownLoadTest.OnTestListener() {

			// On each sample, stores the values, checks for a zero-rate period, then appends the
			// speed to the chart list.
			public void OnTestSampling(long speed, long avgspeed,
					long maxspeed, long downloadSize) {
				DataBusinessListenView.this.speed = speed;
				DataBusinessListenView.this.avgspeed = avgspeed;
				DataBusinessListenView.this.maxspeed = maxspeed;
				DataBusinessListenView.this.downloadSize = downloadSize;
				if (speed == 0) {
					// 是零速率异常
					long nowTime = SystemClock.elapsedRealtime();
					MyLog.d("speedtest", "lastZeroRateTime:" + lastZeroRateTime);
					MyLog.d("speedtest", "nowTime:" + nowTime);
					// The first zero sample starts the clock; a later zero sample at least
					// zeroRateTimelength after it (default 10000 ms) ends the run. For example,
					// zeros at 0 s, 5 s and 10 s trigger on the third. Any non-zero sample resets
					// the clock to -1.
					if (lastZeroRateTime == -1) {
						lastZeroRateTime = nowTime;
					} else {
						if (nowTime - lastZeroRateTime >= zeroRateTimelength) {
							// 收集FTP信息,原因为3,0速率异常
							collectFtpInfo(3, avgspeed, maxspeed, downloadSize);
							lastZeroRateTime = -1;
							MyLog.d("speedtest", "zeroRateTime over");
							mHandler.post(new Runnable() {

								public void run() {
									simpleFileFtpDownLoadTest.stopTest();
									((View) tv_countdown.getParent())
											.setVisibility(View.VISIBLE);
									countdwontime = 3;
									countDown();
								}
							});
						}
					}
				} else {
					lastZeroRateTime = -1;
				}
				speedlist.add(speed * 1.0f);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Once 30 or more samples exist, the chart gets reloadAll; before that,
						// reload.
						if(speedlist.size()>=30)
							speedLineChart.reloadAll(speedlist);
						else
							speedLineChart.reload(speedlist);
					}
				});
			}

			public void OnTestFinish(long downloadSize, long avgspeed,
					long maxspeed) {
				// Exception code 4 marks a run that downloaded nothing, and code 0 a normal one;
				// both then restart through the countdown.
				if (downloadSize == 0) {
					// 下载量为0
					collectFtpInfo(4, avgspeed, maxspeed, downloadSize);
				} else {
					// 正常情况
					collectFtpInfo(0, avgspeed, maxspeed, downloadSize);
				}
				mHandler.post(new Runnable() {

					public void run() {
						((View) tv_countdown.getParent())
								.setVisibility(View.VISIBLE);
						MyLog.d("speedtest", "onTestFinish");
						countdwontime = 3;
						countDown();
					}
				});
			}
		});
	}

	/**
	 * Called from the stop thread after the test is stopped; database work and service start stay
	 * off the UI thread.
	 */
	private void submitData() {
		try {
			// The start time is saved before jobjgeneral is replaced with the service's
			// end-of-test info, then written back with end time and end location.
			String starttime = jobjgeneral.optString("starttime");
			jobjgeneral = mService.getGeneralInfo(1);// 获取常规信息
			jobjgeneral.put("type", dataType);
			jobjgeneral.put("starttime", starttime);
			jobjgeneral.put("endtime", DateTimeUtil.getCurrDateTimeStr());
			jobjgeneral.put("latitude_baidu_end", mService.getBaiduLat());
			jobjgeneral.put("latitude_wgs84_end", mService.getWgs84Lat());
			jobjgeneral.put("longitude_baidu_end", mService.getBaiduLng());
			jobjgeneral.put("longitude_wgs84_end", mService.getWgs84Lng());
			jobjgeneral.put("baidu_address_end", mService.getAddr());
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONObject jobjsubmit = new JSONObject();
		try {
			jobjsubmit.put("general", jobjgeneral);
			jobjsubmit.put("ftp", jarrayftp);

			jobjsubmit.put("cap_main", mobilemaininfo);
			jobjsubmit.put("cap_nrel", mobilenrelinfo);
			jobjsubmit.put("cap_wifi", wifiinfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = "";
		// Retries serialisation every 100 ms until it succeeds.
		while (true) {
			try {
				result = jobjsubmit.toString();
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
			SystemClock.sleep(100);
		}

		SQLiteHelperOfUploadData sqlHelper_upload = new SQLiteHelperOfUploadData(
				this);
		SQLiteDatabase db_upload = sqlHelper_upload.getWritableDatabase();
		// The current time in milliseconds becomes the queue entry id, and the body is sent as the
		// reqJSONStr form field.
		String id = new StringBuilder(String.valueOf(new Date().getTime()))
				.toString();
		UploadDB.Insert(db_upload, id, showName, url, "reqJSONStr=" + result, 1);
		db_upload.close();
		// The upload service is started only if not already running, so it picks up the new entry.
		if (!Tools.isServiceRunning(DataBusinessListenView.this,
				CheckforuploadService.class.getName())) {
			startService(new Intent(DataBusinessListenView.this,
					CheckforuploadService.class));
		}
		mHandler.post(new Runnable() {
			public void run() {
				IToast.show(DataBusinessListenView.this, "测试数据已进入提交队列!", 16);
			}
		});
	}

	/**
	 * Builds one FTP record from the service's current FTP info, adds this run's server, external
	 * IP, times and speeds, then tags it with the exception code. Codes used here: 0 normal, 1
	 * network type change, 3 zero rate, 4 nothing downloaded.
	 */
	private void collectFtpInfo(int type, long avgspeed, long maxspeed,
			long downloadSize) {
		TestInfoFTP testInfoFTP = mService.getFtpInfo();
		testInfoFTP.setUrl(simpleFileFtpDownLoadTest.getServerAddr());
		// Ip_ept is empty until a GetExtIP reply has arrived for this screen.
		testInfoFTP.setIp(Ip_ept);
		testInfoFTP.setEndtime(DateTimeUtil.getCurrDateTimeStr());
		// The long values are cast to int for the record.
		testInfoFTP.setDl_speed((int) avgspeed);
		testInfoFTP.setDl_size((int) downloadSize);
		testInfoFTP.setDl_filenum(1);
		testInfoFTP.setDl_maxspeed((int) maxspeed);
		testInfoFTP.setStarttime(startTime);
		try {
			JSONObject jobj = testInfoFTP.getJsonObject();
			jobj.put("exception", type);
			jarrayftp.put(jobj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private long lastZeroRateTime = -1;// 上次0速率时间
	/**
	 * Held in milliseconds; each start reloads it from preferences, where it is stored in seconds.
	 */
	private long zeroRateTimelength = 10 * 1000;// 0速率容忍时长 毫秒
	private String startTime = "";

	/**
	 * Shows the current count and schedules mRunnable one second later; if the test was stopped
	 * meanwhile, clears and hides the overlay instead.
	 */
	private void countDown() {
		if (isTesting) {
			tv_countdown.setText(new StringBuilder(String.valueOf(countdwontime)).toString());
			mHandler.postDelayed(mRunnable, 1000);
		} else {
			tv_countdown.setText("");
			((View) tv_countdown.getParent()).setVisibility(View.GONE);
		}
	}

	/**
	 * With countdwontime = 3, the overlay shows 3, 2 and 1, one second apart. When 1 - 1 reaches
	 * 0, the run state is reset and the download restarts. Stopping removes this callback and
	 * clears isTesting, so no restart follows.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			if (isTesting) {
				if ((countdwontime - 1) != 0) {
					countdwontime--;
					countDown();
				} else {
					((View) tv_countdown.getParent()).setVisibility(View.GONE);
					speedlist.clear();
					lastZeroRateTime = -1;
					speedLineChart.reload(speedlist);
					speed = 0;
					maxspeed = 0;
					avgspeed = 0;
					downloadSize = 0;
					simpleFileFtpDownLoadTest.startTest();
					// Each restart gets a fresh start time and a new external-IP request, whose
					// reply handleMessage stores in Ip_ept.
					startTime = DateTimeUtil.getCurrDateTimeStr();
					NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(
							DataBusinessListenView.this, new MtnosHttpHandler(
									DataBusinessListenView.this,
									DataBusinessListenView.this), url_extip, null);
				}
			}
		}
	};

	private int countdwontime = 3;
	private boolean isTesting = false;
	/**
	 * Filled by checkTestCondition when the start check fails; shown as the failure toast.
	 */
	private StringBuffer errorinfo = new StringBuffer();

	private Thread rxlevThread;

	private void addRxlevListen() {
		rxlevThread = new Thread() {

			public void run() {
				// Posts one refresh to the UI thread every second until onDestroy interrupts this
				// thread; updates are skipped until the service is bound.
				while (!interrupted()) {
					mHandler.post(new Runnable() {

						public void run() {
							if (mService == null) {
								return;
							}
							// WLAN
							if (rxlevlistwlan.size() >= lineChartViewWLAN
									.getXcount()) {
								rxlevlistwlan.remove(0);
							}
							rxlevlistwlan
									.add((float) (mService.getRssi() == -1
											|| mService.getRssi() == 0 ? -200
											: mService.getRssi()));
							lineChartViewWLAN.update(rxlevlistwlan);
							tv_other_wlan.setText(mService.getBSSID()
									.toUpperCase());
							tv_rxlev_wlan.setText(new StringBuilder(
									String.valueOf(mService.getRssi()))
									.append("dBm").toString());
							tv_nettype_wlan.setText(mService.getSSID());

							// 2、3G
							tv_nettype_23g.setText(mService.getNetworkType());
							if (rxlevlist23g.size() >= 60) {
								rxlevlist23g.remove(0);
							}
							tv_other_23g.setText(PhoneInfoUtil
									.getCellIdInfo(DataBusinessListenView.this));
							tv_rxlev_23g.setText(new StringBuilder(
									String.valueOf(mService
											.getSignalStrength())).append(
									"dBm").toString());
							rxlevlist23g.add(mService.getSignalStrength());
							rxlevChartView23G.update(rxlevlist23g);

							// LTE
							if (rxlevlistlte.size() >= 60) {
								rxlevlistlte.remove(0);
							}
							// The LTE cell id is split into its upper bits and low 8 bits. For
							// example, 74565 (0x12345) shows as 291-69.
							int enbid = mService.getLteCid() >> 8;
							int cid = mService.getLteCid() & 0xff;
							tv_other_lte.setText("TAC:" + mService.getLteTac()
									+ "ECI:" + enbid + "-" + cid);
							tv_rxlev_lte.setText(new StringBuilder(String
									.valueOf(mService.getLteSignalStrength()))
									.append("dBm").toString());
							rxlevlistlte.add(mService.getLteSignalStrength());
							rxlevChartViewLTE.update(rxlevlistlte);
						}
					});
					SystemClock.sleep(1000);
				}
			}
		};
		rxlevThread.start();
	}

	public void back() {
		// Leaving is refused while a test runs, so the user must stop and submit first.
		if (isTesting) {
			IToast.show(DataBusinessListenView.this, "正在测试中,请停止测试在退出!", 16);
		} else {
			super.back();
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			back();
		} else if (id == R.id.btn_setting) {
			if (isTesting) {
				IToast.show(DataBusinessListenView.this, "正在测试中,请停止后再设置!", 16);
				return;
			} else {
				// The zero-rate length is stored in seconds (default 10) and takes effect at the
				// next start, not during a running test.
				int zeroratetimelength = getSharedPreferences(
						"DATABUSINESSLISTENINFO", 0).getInt(
						"ZERORATETIMELENGTH", 10);
				View view = View.inflate(DataBusinessListenView.this,
						R.layout.databusinesslisten_settinglayout, null);
				final EditText et_zeroratetimelength = (EditText) view
						.findViewById(R.id.et_zeroratetimelength);
				et_zeroratetimelength.setText(new StringBuilder(String
						.valueOf(zeroratetimelength)).toString());

				AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
				mBuilder.setTitle("设置");
				mBuilder.setView(view);
				mBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogControl.Show(dialog);
						// Empty input and zero are rejected with a toast; otherwise the new value
						// is saved and the dialog hidden.
						if (et_zeroratetimelength.getText().toString().length() == 0) {
							IToast.show(DataBusinessListenView.this, "请输入0速率持续时长", 16);
						} else {
							if (Integer.valueOf(
									et_zeroratetimelength.getText()
											.toString()).intValue() == 0) {
								IToast.show(DataBusinessListenView.this, "0速率持续时长不能为0", 16);
							} else {
								DialogControl.Hide(dialog);
								getSharedPreferences("DATABUSINESSLISTENINFO", 0).edit().putInt("ZERORATETIMELENGTH",Integer.valueOf(et_zeroratetimelength.getText().toString())).commit();

							}
						}
					}
				});
				// The button labelled for cancel has no listener, so it only closes the dialog.
				mBuilder.setPositiveButton("取消", null);
				mBuilder.create();
				mBuilder.show();
			}
		} else if (id == R.id.btn_test) {
			if (isTesting) {
				// isTesting is cleared first so a pending countdown, a cell snapshot or the
				// refresh of an ended run no longer acts. The queued restart is also removed.
				isTesting = false;
				mHandler.removeCallbacks(mRunnable);
				((View) tv_countdown.getParent()).setVisibility(View.GONE);
				btn_test.setText("开始测试");
				btn_test.setBackgroundResource(R.drawable.btn_green);
				Message msg = Message.obtain();
				msg.what = PROGRESS_SHOW;
				msg.obj = "停止测试中...";
				mHandler.sendMessage(msg);

				// Stopping the download and submitting run on a worker thread; the progress
				// overlay is hidden before the submission is built.
				new Thread() {

					public void run() {
						simpleFileFtpDownLoadTest.stopTest();
						mHandler.sendEmptyMessage(PROGRESS_HIDE);
						submitData();
					}
				}.start();

			} else {
				btn_test.setText("停止测试");
				btn_test.setBackgroundResource(R.drawable.btn_red);
				speedlist.clear();
				Message msg = Message.obtain();
				msg.what = PROGRESS_SHOW;
				msg.obj = "连接FTP服务器中...";
				mHandler.sendMessage(msg);

				errorinfo = new StringBuffer();
				// checkTestCondition runs off the UI thread. Only when it passes does the test
				// become active, with its values reset and its accumulators replaced.
				new Thread() {
					
					public void run() {
						if (simpleFileFtpDownLoadTest
								.checkTestCondition(errorinfo)) {
							isTesting = true;
							speed = 0;
							maxspeed = 0;
							avgspeed = 0;
							downloadSize = 0;
							speedlist.clear();
							lastZeroRateTime = -1;
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									speedLineChart.reload(speedlist);
								}
							});
							// Seconds from preferences become milliseconds: the default 10 gives
							// 10000.
							zeroRateTimelength = 1000 * getSharedPreferences(
									"DATABUSINESSLISTENINFO", 0).getInt(
									"ZERORATETIMELENGTH", 10);

							simpleFileFtpDownLoadTest.startTest();
							// Start-time general info is captured here; submitData later keeps its
							// starttime field and replaces the rest.
							jobjgeneral = mService.getGeneralInfo();
							startTime = DateTimeUtil.getCurrDateTimeStr();
							jarrayftp = new JSONArray();
							mobilemaininfo = new JSONArray();
							mobilenrelinfo = new JSONArray();
							wifiinfo = new JSONArray();
						} else {
							// On a failed check, the button returns to its start state and the
							// reason from errorinfo is shown.
							isTesting = false;
							mHandler.post(new Runnable() {

								public void run() {
									((View) tv_countdown.getParent()).setVisibility(View.GONE);
									btn_test.setText("开始测试");
									btn_test.setBackgroundResource(R.drawable.btn_green);
									IToast.show(
											DataBusinessListenView.this,
											errorinfo.toString(), 16);
								}
							});
						}
						// The progress overlay is hidden whether the check passed or failed.
						mHandler.sendEmptyMessage(PROGRESS_HIDE);
					}
				}.start();

			}
		}
	}

	public void collectedData() {
		// Each call starts its own thread, which appends one current-cell snapshot to the
		// main-cell array. It records the speed at that moment, then appends each neighbour cell
		// and Wi-Fi entry one by one.
		new Thread() {
			public synchronized void run() {
				try {
					if (isTesting) {
						JSONObject cur = mService.getCellInfo().optJSONObject(
								"current");
						mobilemaininfo.put(cur);
						cur.put("dl_speed", speed);
						
						// getCellInfo is called again here, so the neighbour list comes from a
						// second read of the service.
						JSONArray tmpjarray = mService.getCellInfo().optJSONArray("nrel");
						if(tmpjarray!=null)
						{
							for ( int i = 0; i < tmpjarray.length(); i++) {
								JSONObject obj = tmpjarray.getJSONObject(i);
								mobilenrelinfo.put(obj);
							}
						}
						
						tmpjarray=mService.getWifiInfo();
						if(tmpjarray!=null){
							for (int i = 0; i < tmpjarray.length(); i++) {
								JSONObject obj = tmpjarray.getJSONObject(i);
								wifiinfo.put(obj);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * For each LTE cell reported, the label shows its TAC and its id split as in the refresh loop.
	 */
	public boolean onCellInfoChanged(List<CellInfo> cellInfo) {
		if (cellInfo != null) {
			for (CellInfo info : cellInfo) {
				if (info instanceof CellInfoLte) {
					CellInfoLte cellInfoLte = (CellInfoLte) info;
					int ltetac = cellInfoLte.getCellIdentity().getTac();
					int ltecid = cellInfoLte.getCellIdentity().getCi();
					int enbid = ltecid >> 8;
					int cid = ltecid & 0xff;
					tv_other_lte.setText("TAC:" + ltetac + " ECI:"+ enbid + "-" + cid);
				}
			}
		}
		return super.onCellInfoChanged(cellInfo);
	}

	public boolean onCellLocationChanged(CellLocation location) {
		// Refreshes the labels of the panel that matches the current network type; WLAN labels
		// change only once the service is bound.
		String netType = PhoneInfoUtil.getNetworkType(this);
		if (netType.equals("WIFI")) {
			if (mService != null) {
				tv_other_wlan.setText(mService.getSSID());
				tv_nettype_wlan.setText(mService.getBSSID().toUpperCase());
			}
		} else {
			if (!netType.equals("LTE")) {
				tv_nettype_23g.setText(netType);
				tv_other_23g.setText(PhoneInfoUtil.getCellIdInfo(location));
			} else {
				int ltetac = PhoneInfoUtil.getLteTac(location);
				// A TAC of -1 leaves the LTE label unchanged.
				if (ltetac != -1) {
					tv_other_lte.setText("TAC:" + ltetac + " ECI:"	+ PhoneInfoUtil.getLteEci(location));
				}
			}
		}

		return super.onCellLocationChanged(location);
	}

	private String lastNetType = "";

	/**
	 * Shows only the panel for the current network type: WLAN, LTE or the 2G/3G one.
	 */
	public boolean onDataConnectionStateChanged(int state, int networkType) {
		String netType = PhoneInfoUtil.getNetworkType(this);

		if (netType.equals("WIFI")) {
			ll_23g.setVisibility(View.GONE);
			ll_lte.setVisibility(View.GONE);
			ll_wlan.setVisibility(View.VISIBLE);
			if (mService != null) {
				tv_nettype_wlan.setText(mService.getSSID());
			}

		} else {
			ll_wlan.setVisibility(View.GONE);
			if (netType.equals("LTE")) {
				ll_lte.setVisibility(View.VISIBLE);
				ll_23g.setVisibility(View.GONE);
			} else {
				ll_23g.setVisibility(View.VISIBLE);
				ll_lte.setVisibility(View.GONE);
			}
		}
		// lastNetType starts empty, so the first callback always counts as a change. During a
		// test, each change appends an FTP record with exception code 1, for example on a switch
		// from LTE to WIFI.
		if (!netType.equals(lastNetType)) {
			lastNetType = netType;
			if (isTesting) {
				collectFtpInfo(1, avgspeed, maxspeed, downloadSize);
			}
		}
		return super.onDataConnectionStateChanged(state, networkType);
	}

	public boolean onSignalStrengthsChanged(SignalStrength signalStrength) {
		int lterxlev = PhoneInfoUtil.getLteRxlev(signalStrength);
		int rxlev = PhoneInfoUtil.getRxlev(signalStrength);
		// A reading of -1 is shown as N/A.
		tv_rxlev_23g.setText(rxlev == -1 ? "N/A" : new StringBuilder(String.valueOf(rxlev)).append("dBm").toString());
		tv_rxlev_lte.setText(lterxlev == -1 ? "N/A" : new StringBuilder(String.valueOf(lterxlev)).append("dBm").toString());
		return super.onSignalStrengthsChanged(signalStrength);
	}
	
	private String Ip_ept = "";
	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = false;
		if (msg.what == url_extip.hashCode()) {
			handled = true;
			JSONObject obj = (JSONObject) msg.obj;
			try {
				Ip_ept = obj.getString("Ip_ext");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return handled;
	}
}
