/*
 * Runs an FTP speed test inside an activity, animating a gauge needle, two line charts and text
 * readouts from the test's progress callbacks, then saving the result to local history and queuing
 * it for upload. onCreate binds GeneralService and loads the FTP server settings. Tapping the
 * circle control resets the counters and calls testSpeed, which builds an FtpTest on a worker
 * thread, checks the connection and registers a listener. Update callbacks append to the speed
 * lists and post UI refreshes through mHandler, while a one-second timer samples cell and Wi-Fi
 * data. The upload-finish callback posts finishDwonAndLoad, which stops the timer and calls
 * submitData.
 */
package cn.cytenix.netrecord.speedtest;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.Config_FTP;
import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.base.Utils;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestConfItem;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.datacollect.TestInfoFTP;
import cn.cytenix.netrecord.db.FtpAddressInfoDB;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.systeminfo.SystemInfo;
import cn.cytenix.netrecord.ui.CircleProgress;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.SpeedLineChart;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.DialogControl;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.Tools;
import cn.cytenix.util.UploadDB;
import cn.cytenix.util.test.FtpTest;
import cn.cytenix.util.test.OnFtpListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a Handler.Callback so the reply to the external-IP request started in connectServer
 * reaches handleMessage.
 */
public class SpeedTestOfFtpView extends BaseActivity implements Handler.Callback {
	private CircleProgress circleprogress;
	private ImageView speed_needle, ybImageView;
	private Button btn_phoneinfo, btn_setting, tabHistroy, tabSpeed;
	private TextView test_currentspeed, test_avgspeed, tv_downloadspeed, tv_uploadspeed, tv_delay, tvtestnettype,tv_titiel;
	private RelativeLayout historyLayout, speedLayout;
	private ListView lv_history;
	 

	/**
	 * Relative path stored with each queued upload record. The upload service sends the result
	 * payload to it later.
	 */
	private String url = "/submit/DataProtocolTest.aspx";
	private String url_extip = "/ipparse/GetExtIP.aspx";
	/**
	 * Stays empty until handleMessage receives the external-IP reply, and is sent as ip_ext in
	 * whatever state it has when submitData runs.
	 */
	private String Ip_ept = "";
	/**
	 * Blocks a second start while a run is active. Also keeps setbaseinfo from toggling the start
	 * control during a run.
	 */
	private boolean isTesting = false;
	/**
	 * Starts true, is cleared by init and is set again in onDestroy. The setbaseinfo polling loop
	 * stops rescheduling once it is true.
	 */
	private boolean isExit = true;
	private SharedPreferences sp_config;
	private SQLiteHelperOfHistoryRecord sqlHelper;

	private SpeedLineChart mDownloadChart = null;
	private SpeedLineChart mUploadChart = null;

	private List<Float> downloadSpeedList = new ArrayList<Float>();
	private List<Float> uploadSpeedList = new ArrayList<Float>();
	/**
	 * Replaced with new arrays at each start. collectdata then appends to them from timer threads
	 * and cell-change threads.
	 */
	private JSONArray mCurrentCellArray = new JSONArray(), mNrelCellArray = new JSONArray(), mWifiArray = new JSONArray();
	private TestInfoFTP testInfoFTP = new TestInfoFTP();
	/**
	 * Filled by the finish callbacks. If both averages are still 0 when the test ends,
	 * finishDwonAndLoad treats the run as having no data and skips submitData.
	 */
	private int avgspeed_down = 0, avgspeed_up = 0, maxspeed_down = 0, maxspeed_up = 0;

	private Handler mHandler = new Handler();
	private FtpTest ftpTest;

	private boolean mBound = false;// 服务是否已绑定

	/**
	 * Shared by all instances. A value of 1 selects the first gauge image and unit style; any
	 * other value selects the second gauge and divides speeds by 8 in the needle and charts.
	 */
	public static int ybType = 1;

	private Timer mTimer;
	private TextView mPingTextView;
	private JSONObject mGeneralJSONObj;

	private GeneralService mService;
	/**
	 * Latest instantaneous download speed, attached to each current-cell sample by collectdata. It
	 * is reset to 0 when the download finishes.
	 */
	private int curdl_speed;
	private int curul_speed;
	private Config_FTP config_FTP = null;
	/**
	 * Passed to CheckCondition and shown as the toast when that check fails. Because a String
	 * argument cannot reassign this field, the toast always shows this text.
	 */
	private String errorInfo = "连接FTP服务器失败";

	/**
	 * initTestConf runs during onCreate and overwrites this field. A value set earlier is
	 * therefore replaced, while one set afterwards is used by the next run.
	 */
	public void setConfig(Config_FTP config_FTP) {
		this.config_FTP = config_FTP;
	}

	/**
	 * mService stays null until this callback fires, because binding is asynchronous. The
	 * registered listener starts a new thread for each cell change, and collectdata records
	 * nothing unless a test is running.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			GeneralService.LocalBinder binder = (GeneralService.LocalBinder) service;
			mService = binder.getService();// 获取服务对象
			mService.setNumber(GV.getNumber(getApplicationContext()));

			mService.AddOnCellLocationChangedListener(new GeneralService.OnCellLocationChangedListener() {

				@Override
				public void OnCellLocationChanged(final int lac, final int ci) {
					Thread mThread = new Thread() {
					    @Override
					    public void run() {
					        collectdata();
					    }
					};
					mThread.start();

					MyLog.d("netdebug", "OnCellLocationChangedListener ~~~");
				}
			});

			// Set only after the listener is registered. onDestroy unbinds only while this is
			// true.
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speedtestofftpview);
		MtnosBaseApplication.hasForegroundTest = true;
		// 绑定服务
		Intent intent = new Intent(getApplicationContext(), GeneralService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		sqlHelper = new SQLiteHelperOfHistoryRecord(this);
		
		sp_config = getSharedPreferences("WLCS_CONFIG_FTP", MODE_PRIVATE);
		init();
		initTestConf();
		// Stops scheduled tasks 100 ms after creation instead of inside onCreate.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				Utils.stopAllScheduleTask(getApplicationContext());
			}
		}, 100);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		isExit = true;
		try {
			if (mTimer != null) {
				mTimer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (mBound) {
				unbindService(mConnection);
				mService = null;
				mBound = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MtnosBaseApplication.hasForegroundTest = false;
	}

	/**
	 * Reads the configured FTP items for funcName; when none exist, it builds one default item.
	 * Only the first item's destination name is used for the FtpAddressInfoDB lookup. A null
	 * result leaves config_FTP null, and the start handler then refuses to run.
	 */
	protected void initTestConf() {
		List<TestConfItem> ftpConf = TestConfUtil.getInstance(this).getFuncTestItems(funcName, "FTP测试");
		if(ftpConf == null || ftpConf.isEmpty()) {
			if (ftpConf == null) {
				ftpConf = new ArrayList<TestConfItem>();
			}
			TestConfItem tci = new TestConfItem();
			tci.setDestName("FTP服务器1");
			tci.setDestUrl("203.0.113.10");
			tci.setTestCount(1);
			ftpConf.add(tci);
		}
		SQLiteHelperOfConfig sqlHelper = new SQLiteHelperOfConfig(this);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		config_FTP = FtpAddressInfoDB.query(db,ftpConf.get(0).getDestName());
	}
	
	/**
	 * Subclass hook. Returning false hides the settings button and skips its listener.
	 */
	protected boolean canSetting() {
		return false;
	}
	
	protected boolean showSettingDialog() {
		return false;
	}
	
	/**
	 * Number of threads passed to FtpTest.
	 */
	protected int getThreads() {
		return 4;
	}
	
	/**
	 * Stores the duration in seconds. testSpeed multiplies it by 1000, and the default is 15 when
	 * the key is unset.
	 */
	public void  setDefaultConfig(int timelength ) {
		 sp_config.edit().putInt("WLCS_TEST_TIMELENGTH_FTP", timelength).commit();
	}

	/**
	 * Binds the views and wires the listeners, then starts two things before the first run: the
	 * network-type polling loop and the external-IP request.
	 */
	protected void init() {
		tv_titiel = (TextView) findViewById(R.id.titletext);
		tv_titiel.setText(showName);
		mDownloadChart = (SpeedLineChart) findViewById(R.id.chart_download);
		mUploadChart = (SpeedLineChart) findViewById(R.id.chart_upload);
		circleprogress = (CircleProgress) this.findViewById(R.id.ftp_circleprogress);
		speed_needle = (ImageView) findViewById(R.id.speed_needle);
		btn_phoneinfo = (Button) findViewById(R.id.system_info_btn);
		btn_setting = (Button) findViewById(R.id.btn_setting);
		test_currentspeed = (TextView) findViewById(R.id.test_currentspeed);
		test_avgspeed = (TextView) findViewById(R.id.test_avgspeed);

		lv_history = (ListView) findViewById(R.id.ftp_historylist);

		tv_downloadspeed = (TextView) findViewById(R.id.tv_downloadspeed);
		tv_uploadspeed = (TextView) findViewById(R.id.tv_uploadspeed);
		tv_delay = (TextView) findViewById(R.id.tv_delay);

		historyLayout = (RelativeLayout) findViewById(R.id.ftp_historylayout);
		speedLayout = (RelativeLayout) findViewById(R.id.ftp_testlayout);
		tabHistroy = (Button) findViewById(R.id.ftp_tab_histroy);
		tabSpeed = (Button) findViewById(R.id.ftp_tab_speed);

		mPingTextView = (TextView) findViewById(R.id.textview_ping);

		ybImageView = (ImageView) findViewById(R.id.imageview_yb);
		ybImageView.setImageResource(ybType == 1 ? R.drawable.bg_yb_type1 : R.drawable.bg_yb_type2);
		tvtestnettype = (TextView) findViewById(R.id.testnettype);

		btn_setting.setVisibility(canSetting() ? View.VISIBLE : View.GONE);
		if(canSetting()) {
			btn_setting.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showSettingView();
				}
			});
		}
		btn_phoneinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sysInfoIntent = new Intent(getApplicationContext(), SystemInfo.class);
				startActivity(sysInfoIntent);
				SpeedTestOfFtpView.this.overridePendingTransition(R.anim.view_push_down_in, R.anim.view_push_down_out);
			}
		});
		// Checks run in this order: already testing, no connectivity, no server config. Counters,
		// current speeds and capture arrays are reset before testSpeed so a run never carries
		// samples from the previous one.
		circleprogress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isTesting)
					return;
				if (!Tools.isConnect(SpeedTestOfFtpView.this)) {
					IToast.show(SpeedTestOfFtpView.this, "网络连接失败，请确认网络连接", 16);
					return;
				}
				if (config_FTP == null) {
					IToast.show(SpeedTestOfFtpView.this, "获取FTP服务器地址失败", 16);
					return;
				}
				isTesting = true;
				circleprogress.setEnabled(false);
				mDownloadChart.reload(null);
				mUploadChart.reload(null);

				avgspeed_down = 0;
				avgspeed_up = 0;
				maxspeed_down = 0;
				maxspeed_up = 0;

				curul_speed = 0;
				curdl_speed = 0;
				mCurrentCellArray = new JSONArray();
				mNrelCellArray = new JSONArray();
				mWifiArray = new JSONArray();
				resetTest();
				testSpeed();
			}
		});
		tabSpeed.setSelected(true);
		setBottomBarListener();
		isExit = false;
		setbaseinfo();

		connectServer();
		resetTest();
	}

	/**
	 * Fire-and-forget request. Its reply is delivered to handleMessage, which stores the external
	 * IP.
	 */
	private void connectServer() {
		NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(this,
				new MtnosHttpHandler(this, this).setNetworkAbnormal(false), url_extip, null);

	}

	/**
	 * Runs on the main thread, posted from the upload-finish callback. It relies on testSpeed
	 * having created mTimer, cancels and clears it, and returns the needle to 0. A subclass whose
	 * showDialogAfterTestFinish returns true stops submitData from being called here. The charts
	 * are then redrawn with running averages.
	 */
	private void finishDwonAndLoad() {
		if(canSetting())
			btn_setting.setVisibility(View.VISIBLE);
		ControlZZ(0);
		mTimer.cancel();
		mTimer = null;
		MyLog.i("testflow", "DONE >>> ");
		isTesting = false;
		if (avgspeed_down == 0 && avgspeed_up == 0) {// 无数据，无网络
			IToast.show(this, "请检查您手机是否可以正常上网!", 16);
		} else if(!showDialogAfterTestFinish()){
			submitData("");
		}
		mDownloadChart.reloadAll(getAvgSpeedlist(downloadSpeedList));
		mUploadChart.reloadAll(getAvgSpeedlist(uploadSpeedList));
	}
	
	/**
	 * Subclass hook checked after a run that produced data.
	 */
	public boolean showDialogAfterTestFinish() {
		return false;
	}
	
	public int getAvgDownLoadSpeed() {
		return avgspeed_down;
	}

	public int getAvgUploadSpeed() {
		return avgspeed_up;
	}

	public int getMaxDownloadSpeed() {
		return maxspeed_down;
	}

	public int getMaxUploadSpeed() {
		return maxspeed_up;
	}
	
	/**
	 * Returns an empty string while the service is not bound.
	 */
	public String getBaiduAddress() {
		return mService != null ? mService.getAddr() : "";
	}
	
	/**
	 * Sum of the download and upload sizes recorded by the two finish callbacks.
	 */
	public float getTotalFlow() {
		return testInfoFTP.getDl_size() + testInfoFTP.getUl_size();
	}
	
	/**
	 * Each entry is copied into the general object at submit time, replacing any key with the same
	 * name.
	 */
	private HashMap<String, Object> extension = new HashMap<String, Object>();
	public void setExtension(HashMap<String, Object> extension) {
		this.extension = extension;
	}
	
	/**
	 * The queued payload holds general, ftp and the three capture arrays. The history row keeps
	 * only general and ftp, stored as type 2 under the run's starttime. If mGeneralJSONObj or
	 * mService is null, the first put throws and the outer catch skips both saves.
	 */
	public void submitData(String addr) {
		JSONObject resultObj = new JSONObject();
		JSONObject historyObj = new JSONObject();

		try {
			mGeneralJSONObj.put("type", dataType);
			mGeneralJSONObj.put("ip_ext", Ip_ept);
			// 测试结束经纬度
			mGeneralJSONObj.put("address", addr);
			mGeneralJSONObj.put("longitude_baidu_end", mService.getBaiduLng());
			mGeneralJSONObj.put("latitude_baidu_end", mService.getBaiduLat());
			mGeneralJSONObj.put("longitude_wgs84_end", mService.getWgs84Lng());
			mGeneralJSONObj.put("latitude_wgs84_end", mService.getWgs84Lat());
			mGeneralJSONObj.put("baidu_address_end", mService.getAddr());

			mGeneralJSONObj.put("endtime", DateTimeUtil.getCurrDateTimeStr());
			if(extension != null && extension.keySet().size() > 0) {
				for(String key : extension.keySet()) {
					mGeneralJSONObj.put(key, extension.get(key));
				}
			}
			resultObj.put("general", mGeneralJSONObj);
			resultObj.put("ftp", testInfoFTP.getJsonObject());
			resultObj.put("cap_main", mCurrentCellArray);
			resultObj.put("cap_nrel", mNrelCellArray);
			resultObj.put("cap_wifi", mWifiArray);

			historyObj.put("general", mGeneralJSONObj);
			historyObj.put("ftp", testInfoFTP.getJsonObject());

			SQLiteDatabase db_history = sqlHelper.getWritableDatabase();
			HistoryDB.insert(db_history, 2, mGeneralJSONObj.optString("starttime"),
					historyObj.toString());
			db_history.close();
			// The loop only retries building the parameter string, waiting 100 ms after each
			// failure. Once built, the record is inserted once and the loop breaks.
			while (true) {
				String params;
				try {
					params = "reqJSONStr=" + resultObj.toString();

				} catch (Exception e) {
					SystemClock.sleep(100);
					continue;
				}
				SQLiteHelperOfUploadData sqlhelper = new SQLiteHelperOfUploadData(SpeedTestOfFtpView.this);
				SQLiteDatabase db = sqlhelper.getWritableDatabase();

				// Uses the current time in milliseconds, as text, as the upload record's id.
				String id = (new Date().getTime()) + "";
				UploadDB.Insert(db, id, showName, url, params, 1);
				if (db != null)
					db.close();

				IToast.show(SpeedTestOfFtpView.this, "测试完成!提交数据已进入队列", 16);
				// Starts the upload service only if it is not already running, so queued records
				// get sent.
				if (!Tools.isServiceRunning(this, CheckforuploadService.class.getName())) {
					startService(new Intent(this, CheckforuploadService.class));
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void resetTest() {
		tv_downloadspeed.setText(Tools.FormatUnit(0L, ybType == 1));
		tv_uploadspeed.setText(Tools.FormatUnit(0L, ybType == 1));
		tv_delay.setText("--ms");
		test_currentspeed.setText(Tools.FormatUnit(0L, ybType == 1));
		test_avgspeed.setText(Tools.FormatUnit(0L, ybType == 1));
	}

	/**
	 * Starts the once-per-second sampling timer at delay 0, then does all network work on a new
	 * thread. Every UI change from that thread goes through mHandler.
	 */
	private void testSpeed() {
		btn_setting.setVisibility(View.GONE);
		circleprogress.setEnabled(false);
		
		mTimer = new Timer();
		mTimer.schedule(new CollectionTask(), 0, 1000);

		new Thread() {
			@Override
			public void run() {
				try {
					// On failure, mGeneralJSONObj keeps its previous value, which may be null, and
					// the test still proceeds.
					mGeneralJSONObj = mService.getGeneralInfo();
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				try {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mPingTextView.setText("正在连接 " + config_FTP.getIp() + " ...");
							mPingTextView.setVisibility(View.VISIBLE);
							Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
							mPingTextView.startAnimation(inAnimation);
						}
					});

					downloadSpeedList.clear();
					uploadSpeedList.clear();

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mDownloadChart.reload(null);
							mUploadChart.reload(null);
						}
					});
					// Timeout is the stored seconds times 1000 (15000 ms by default), and the
					// upload size is divided by 1024 (2048 becomes 2.0).
					ftpTest = new FtpTest(SpeedTestOfFtpView.this, config_FTP.getIp(), config_FTP.getPort(),
							config_FTP.getUsername(), config_FTP.getPassword(),getThreads(), config_FTP.getDownload_filename_1(),
							config_FTP.getUpload_filefilesize_1() / 1024f, 1,
							sp_config.getInt("WLCS_TEST_TIMELENGTH_FTP", 15) * 1000, config_FTP.getUpload());
					// The delay shown is the wall-clock time CheckCondition took. For example,
					// starting at 1000 ms and passing at 1350 ms gives 350 ms, stored as dl_delay.
					long begintime = System.currentTimeMillis();
					

					boolean cantest = ftpTest.CheckCondition(errorInfo);
					if (cantest) {
						// Replaces testInfoFTP with the service's object. This needs mService
						// bound; otherwise the exception goes to the outer catch, which restores
						// the start control.
						testInfoFTP = mService.getFtpInfo();
						
						final long delay = System.currentTimeMillis()-begintime;
						testInfoFTP.setDl_delay((int)delay);
						testInfoFTP.setIp(config_FTP.getIp());
						testInfoFTP.setUrl(config_FTP.getIp());
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								tv_delay.setText(delay +"ms");
								if (mPingTextView.getVisibility() == View.VISIBLE) {
									mPingTextView.setVisibility(View.GONE);
									Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
									mPingTextView.startAnimation(inAnimation);
								}
							}
						});
						
						// The callbacks only record values and lists here. Every view change is
						// posted to mHandler.
						ftpTest.AddOnFtpListener(new OnFtpListener() {
							@Override
							public void OnFtpUpLoadUpdate(long upLoadFileSize, final int avgspeed, final int curspeed) {

								// One entry per update. The list feeds the running-average chart
								// and the standard deviation stored when the upload finishes.
								uploadSpeedList.add(curspeed * 1f);
								curul_speed = curspeed;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										updateUploadView(curspeed, avgspeed);
									}
								});
							}

							@Override
							public void OnFtpUpLoadFinish(long upLoadFileSize, int avgspeed, int maxspeed, int uploadfiles) {
								avgspeed_up = avgspeed;
								maxspeed_up = maxspeed;
								curul_speed = 0;

								testInfoFTP.setEndtime(DateTimeUtil.getCurrDateTimeStr());
								testInfoFTP.setUl_maxspeed(maxspeed);
								testInfoFTP.setUl_speed(avgspeed);
								testInfoFTP.setUl_stable(Tools.getStandardDeviation(uploadSpeedList, avgspeed));
								testInfoFTP.setUl_size((int) upLoadFileSize);
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										finishDwonAndLoad();
									}
								});
							}

							@Override
							public void OnFtpDownLoadUpdate(long downLoadFileSize, final int avgspeed, final int curspeed) {
								downloadSpeedList.add(curspeed * 1f);
								curdl_speed = curspeed;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										updateDownloadView(curspeed, avgspeed);
									}
								});
							}

							@Override
							public void OnFtpDownLoadFinish(long upLoadFileSize, int avgspeed, int maxspeed, int downloadfiles) {
								avgspeed_down = avgspeed;
								maxspeed_down = maxspeed;
								curdl_speed = 0;

								testInfoFTP.setDl_maxspeed(maxspeed);
								testInfoFTP.setDl_speed(avgspeed);
								testInfoFTP.setDl_stable(Tools.getStandardDeviation(downloadSpeedList, avgspeed));
								testInfoFTP.setDl_size((int) upLoadFileSize);
								testInfoFTP.setDl_filenum(downloadfiles);
							}
						});
						ftpTest.StartTest();
					} else {// 测试异常
						// Connection check failed: restores the start control and settings button,
						// shows errorInfo and cancels the timer. mTimer is left non-null in this
						// path.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mPingTextView.setVisibility(View.GONE);
								Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
								mPingTextView.startAnimation(inAnimation);

								isTesting = false;
								circleprogress.setEnabled(true);
								if(canSetting())
									btn_setting.setVisibility(View.VISIBLE);
								IToast.show(SpeedTestOfFtpView.this, errorInfo, 16);
								try {
									if (mTimer != null) {
										mTimer.cancel();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					isTesting = false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							circleprogress.setEnabled(true);
							mPingTextView.setVisibility(View.GONE);
							Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
							mPingTextView.startAnimation(inAnimation);
						}
					});
					try {
						if (mTimer != null) {
							mTimer.cancel();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Moves the needle to the current speed, shows the current and average speeds, and redraws the
	 * download chart from the whole list as running averages.
	 */
	private void updateDownloadView(int currspeed, int avgspeed) {
		ControlZZ(currspeed);
		test_avgspeed.setText(Tools.FormatUnit(avgspeed, ybType == 1));
		test_currentspeed.setText(Tools.FormatUnit(currspeed, ybType == 1));
		tv_downloadspeed.setText(Tools.FormatUnit(avgspeed, ybType == 1));

		mDownloadChart.reload(getAvgSpeedlist(downloadSpeedList));

	}

	/**
	 * Upload counterpart of updateDownloadView, writing to the upload text and chart.
	 */
	private void updateUploadView(int currspeed, int avgspeed) {
		ControlZZ(currspeed);
		test_avgspeed.setText(Tools.FormatUnit(avgspeed, ybType == 1));
		test_currentspeed.setText(Tools.FormatUnit(currspeed, ybType == 1));
		tv_uploadspeed.setText(Tools.FormatUnit(avgspeed, ybType == 1));

		mUploadChart.reload(getAvgSpeedlist(uploadSpeedList));
	}

	/**
	 * Empty input shows a prompt and 0 shows a warning. Any other integer is saved as the duration
	 * in seconds, and DialogControl.Hide is reached only on that path.
	 */
	private void showSettingView() {
		View view = View.inflate(this, R.layout.speedftp_dw_setting, null);
		final EditText et_timelength = (EditText) view.findViewById(R.id.et_testtimelength);
		et_timelength.setText(sp_config.getInt("WLCS_TEST_TIMELENGTH_FTP", 15) + "");

		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		textView1.setText(showName + "设置");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DialogControl.Show(dialog);
				if (et_timelength.getText().toString().trim().length() == 0) {
					IToast.show(SpeedTestOfFtpView.this, "请输入测试时长", 16);
				} else {
					if (Integer.valueOf(et_timelength.getText().toString().trim()) == 0) {
						IToast.show(SpeedTestOfFtpView.this, "测试时长不能小于等于0", 16);
					} else {
						DialogControl.Hide(dialog);
						sp_config.edit().putInt("WLCS_TEST_TIMELENGTH_FTP",
								Integer.valueOf(et_timelength.getText().toString().trim())).commit();
					}
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DialogControl.Hide(dialog);
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Turns samples into running averages: point i is the mean of samples 0 to i. For example,
	 * [10, 20, 30] gives [10, 15, 20], or [1.25, 1.875, 2.5] when ybType is not 1. A null list
	 * gives an empty list.
	 */
	public List<Float> getAvgSpeedlist(List<Float> speed) {
		List<Float> tmp = new ArrayList<Float>();
		if (speed != null) {
			for (int i = 0; i < speed.size(); i++) {
				float sumspeed = 0;
				for (int j = 0; j <= i; j++) {
					sumspeed = sumspeed + speed.get(j);
				}
				if (i == 0)
					tmp.add(ybType == 1 ? speed.get(i) : speed.get(i) / 8);
				else
					tmp.add(ybType == 1 ? sumspeed / (i + 1) : (sumspeed / (i + 1)) / 8);
			}
			return tmp;
		} else {
			return tmp;
		}
	}

	/**
	 * The speed tab toggles the layouts directly. The history tab reloads data on every click
	 * through switchHistory.
	 */
	private void setBottomBarListener() {
		tabSpeed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				speedLayout.setVisibility(View.VISIBLE);
				historyLayout.setVisibility(View.GONE);
				tabSpeed.setSelected(true);
				tabHistroy.setSelected(false);
			}
		});
		tabHistroy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchHistory();
			}
		});

	}

	/**
	 * Queries the type-2 summaries on each switch and closes the database before building the
	 * adapter. Each list item is read as a time string and passed to HistoryDetail as its key.
	 */
	private void switchHistory() {

		speedLayout.setVisibility(View.GONE);
		historyLayout.setVisibility(View.VISIBLE);

		tabSpeed.setSelected(false);
		tabHistroy.setSelected(true);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		JSONArray jarray = HistoryDB.querySummury(db, 2);
		db.close();

		lv_history.setAdapter(new SpeedHistoryAdapter(this, jarray, ybType));
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String timeStr = (String) lv_history.getItemAtPosition(position);
				Intent intent = new Intent(getApplicationContext(), HistoryDetail.class);
				intent.putExtra("time", timeStr);
				intent.putExtra("type", 2);
				intent.putExtra("isShowLocationBtn", true);
				startActivity(intent);
				SpeedTestOfFtpView.this.overridePendingTransition(R.anim.view_push_down_in,
						R.anim.view_push_down_out);
			}
		});
	}

	/**
	 * Refreshes the network-type label every 1000 ms. When no test is running, connected Wi-Fi or
	 * any mobile network enables the start control and anything else disables it. The normal path
	 * reschedules only while isExit is false.
	 */
	private void setbaseinfo() {
		final Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {

					ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = connectivityManager.getActiveNetworkInfo();
					if (info != null) {
						if (info.getType() == ConnectivityManager.TYPE_WIFI && info.getState() == NetworkInfo.State.CONNECTED) {
							tvtestnettype.setText(info.getTypeName().toUpperCase());
							if (!isTesting) {
								MyLog.d("netdebug", "circleprogress_1");
								circleprogress.setEnabled(true);
							}
						} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
							tvtestnettype.setText(info.getSubtypeName());
							if (!isTesting) {
								MyLog.d("netdebug", "circleprogress_2");
								circleprogress.setEnabled(true);
							}
						} else {
							tvtestnettype.setText("未连接");
							if (circleprogress.isEnabled() && !isTesting) {
								circleprogress.setEnabled(false);
							}
						}

					} else {
						tvtestnettype.setText("未连接");
						if (circleprogress.isEnabled() && !isTesting) {
							circleprogress.setEnabled(false);
						}
					}
					if (!isExit)
						handler.postDelayed(this, 1000);
				} catch (Exception e) {
					if (isExit)
						handler.postDelayed(this, 1000);
				}
			}
		};
		handler.postDelayed(runnable, 1000);
	}

	/**
	 * Maps speed onto a 0–180° gauge in six bands of 30° each, with wider bands at higher speeds.
	 * With ybType 1, 320 falls in 128–512, giving 30 + 192·30/384 = 45°. Otherwise the speed is
	 * first divided by 8, so 2048 becomes 256, giving 30 + 128·30/128 = 60°.
	 */
	private void ControlZZ(float sd) {
		float nowdegrees, degrees = 0;
		if (ybType == 1) {
			if (sd <= 128) {
				degrees = ((float) sd) * 30.0f / (float) 128;
			} else if (sd > 128 && sd <= 512) {
				degrees = 30.0f + ((float) (sd - 128)) * 30.0f / 384f;
			} else if (sd > 512 && sd <= 2048) {
				degrees = 60.0f + ((float) (sd - 512)) * 30.0f / 1536f;
			} else if (sd > 2048 && sd <= 16384) {
				degrees = 90.0f + ((float) (sd - 2048)) * 30.0f / 14336f;
			} else if (sd > 16384 && sd <= 32768) {
				degrees = 120.0f + ((float) (sd - 16384)) * 30.0f / 16384f;
			} else if (sd > 32768 && sd <= 131072) {
				degrees = 150.0f + ((float) (sd - 32768)) * 30.0f / 98304f;
			} else {
				// Any speed above the last band pins the needle at 180°.
				degrees = 180.f;
			}
		} else {
			sd = sd / 8;
			if (sd <= 128) {
				degrees = (sd) * 30f / 128f;
			} else if (sd > 128 && sd <= 256) {
				degrees = 30f + ((sd - 128f)) * 30f / 128f;
			} else if (sd > 256 && sd <= 512) {
				degrees = 60f + (sd - 256f) * 30f / 256f;
			} else if (sd > 512 && sd <= 2048) {
				degrees = 90f + (sd - 512f) * 30f / 1536f;
			} else if (sd > 2048 && sd <= 4096) {
				degrees = 120f + (sd - 2048f) * 30f / 2048f;
			} else if (sd > 4096 && sd <= 16384) {
				degrees = 150f + ((float) (sd - 4096f)) * 30f / 12288f;
			} else {
				degrees = 180.f;
			}
		}
		nowdegrees = degrees;

		showAnimation(nowdegrees, lastdegrees);
	}

	/**
	 * Angle reached by the last animation. The next rotation starts from here, so the needle
	 * sweeps on from its previous position.
	 */
	private float lastdegrees = 0;

	/**
	 * Rotates about the needle view's centre over 450 ms. fillAfter keeps the final angle on
	 * screen after the animation ends.
	 */
	public synchronized void showAnimation(float nowdegrees, float ldegrees) {
		final float centerX = speed_needle.getWidth() / 2.0f;
		final float centerY = speed_needle.getHeight() / 2.0f;
		RotateAnimation rotateAnimation = new RotateAnimation(ldegrees, nowdegrees, centerX, centerY);
		rotateAnimation.setDuration(450);
		rotateAnimation.setFillAfter(true);
		speed_needle.startAnimation(rotateAnimation);
		lastdegrees = nowdegrees;
	}

	/**
	 * Takes a snapshot of isTesting and, during a run, appends Wi-Fi entries, the current cell
	 * (tagged with the latest download and upload speeds) and neighbour cells. It can run on
	 * several threads at once. An exception, such as a missing "current" key, drops the rest of
	 * that sample.
	 */
	private void collectdata() {
		boolean iss=isTesting;
	
		try {
			if(iss){
			MyLog.d("colectdata", "resultObj");
			      JSONArray Wifitemp = mService.getWifiInfo();
	                for (int i = 0; i < Wifitemp.length(); i++) {
	                    mWifiArray.put(Wifitemp.get(i));
	                }
	                JSONObject cellurrent = mService.getCellInfo();
	                //追加当前小区实时速率
	                JSONObject cur = cellurrent.getJSONObject("current");
	                cur.put("dl_speed", curdl_speed);
	                cur.put("ul_speed", curul_speed);
	                mCurrentCellArray.put(cur);
	                JSONArray Nreltemp= cellurrent.getJSONArray("nrel");
	                for (int i = 0; i < Nreltemp.length(); i++) {
	                	
	                	mNrelCellArray.put(Nreltemp.getJSONObject(i));
	                }
			}

		} catch (Exception e) {
			e.printStackTrace();
	
		}
	}

	/**
	 * Finishes the activity, stops any running FtpTest, then applies the slide-out transition.
	 */
	private void exitTohome() {
		isTesting = false;
		this.finish();
		try {
			if (ftpTest != null)
				ftpTest.StopTest();
		} catch (Exception e) {
			e.printStackTrace();
		}
		overridePendingTransition(R.anim.view_push_right_in,
				R.anim.view_push_right_out);
	}

	/**
	 * During a run, Back asks for confirmation: the negative button exits and the positive button
	 * only dismisses. Back is always consumed, so the default handling never runs for it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isTesting) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SpeedTestOfFtpView.this);
				builder.setTitle("提示");
				builder.setMessage("您的测试还没结束,是否退出测试？");
				builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitTohome();
					}
				});
				builder.setPositiveButton("取消", null);
				builder.create();
				builder.show();
			} else {
				exitTohome();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == url_extip.hashCode()) {
			JSONObject obj = (JSONObject) msg.obj;
			try {
				Ip_ept = obj.getString("Ip_ext");
				System.out.println(msg.what + "  ,Ip_ept=>" + Ip_ept);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}

		return false;
	}

	/**
	 * Each one-second tick starts a new thread for collectdata, so slow service calls do not hold
	 * up the Timer's own thread.
	 */
	private class CollectionTask extends TimerTask {

		@Override
		public void run() {
			new Thread(){
				@Override
				public void run() {
		
					collectdata();
					 MyLog.i("new", "Task >>> ");
				}
			}.start();
		}

	}
}
