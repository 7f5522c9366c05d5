/*
 * Runs a timed HTTP speed test screen: a delay test first, then a download, then a DNS lookup and
 * an upload, while showing a needle dial, live charts and network status. Control moves through
 * callbacks in a fixed order: readyToTest, startPing, the DelayTest finish, StartTest posted to
 * the main thread, the download finish, the DnsTest finish, the upload finish, showDialogLater,
 * and then uploaddata when the user confirms. A one-second timer and cell-change callbacks append
 * wifi and cell samples to shared JSON arrays while isTesting is true. The peak speeds and
 * listflow feed the result dialog. uploaddata writes one history row and queues one upload row for
 * CheckforuploadService2. A second self-reposting one-second loop on the main handler keeps the
 * network type, signal chart and location pin current, and records error codes when the network
 * changes during a test.
 */
package cn.cytenix.netrecord.jk.speedtest;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestConfItem;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.datacollect.TestInfoHttp;
import cn.cytenix.netrecord.datacollect.TestInfoHttp_upload;
import cn.cytenix.netrecord.datacollect.TestInfoPing;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.jk.BDLocationUFV;
import cn.cytenix.netrecord.jk.MtnosBDLocationListener;
import cn.cytenix.netrecord.jk.map.GISMapView;
import cn.cytenix.netrecord.jk.service.BDLocationService;
import cn.cytenix.netrecord.jk.tool.GPSStateMainView;
import cn.cytenix.netrecord.jk.ui.AutoCompleteAdapter;
import cn.cytenix.netrecord.jk.ui.DialogView;
import cn.cytenix.netrecord.jk.ui.OnDialogClickListener;
import cn.cytenix.netrecord.jk.ui.RxlevChartView;
import cn.cytenix.netrecord.ui.CircleProgress;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.LineChartView;
import cn.cytenix.netrecord.ui.NavigationItem;
import cn.cytenix.netrecord.ui.SpeedChartView;
import cn.cytenix.netrecord.ui.UINavigation;
import cn.cytenix.util.CheckforuploadService2;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.NetWorkUtil2;
import cn.cytenix.util.PhoneInfoUtil;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.Tools;
import cn.cytenix.util.UploadDB;
import cn.cytenix.util.WifiInfoUtil;
import cn.cytenix.util.test.DelayTest;
import cn.cytenix.util.test.DnsTest;
import cn.cytenix.util.test.OnDelayListener;
import cn.cytenix.util.test.OnDnsListener;
import cn.cytenix.util.test.OnHttpListener;
import cn.cytenix.util.test.SpeedTest;
import cn.cytenix.util.test.SpeedTest_Upload;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestOfHttpView extends BaseActivity {
	private UINavigation uiNavigation;
	private ViewFlipper viewFlipper;
	private TextView tv_nettype, tv_currspeed, tv_currspeed_unit,
			tv_download_avgspeed, tv_download_avgspeed_unit,
			tv_upload_avgspeed, tv_upload_avgspeed_unit, tv_total_flow,
			tv_total_flow_unit, tv_download_maxspeed,
			tv_download_maxspeed_unit, tv_upload_maxspeed,
			tv_upload_maxspeed_unit, tv_ap, tv_rxlev, tv_delay,tv_ping;
	private CircleProgress circleprogress;
	private ImageView speed_needle;
	public LineChartView mLineChartView_down, mLineChartView_upload;
	public RxlevChartView lineChartVieRxlev;
	/**
	 * Download speed samples for the current test, one per OnSpeedListen callback. StartTest
	 * clears this list. It feeds the maximum display, the chart scale and the standard deviation
	 * stored with the download record.
	 */
	private List<Double> speedlist = new ArrayList<Double>();
	private List<Double> speedlist_upload = new ArrayList<Double>();
	private ListView lv_history;
	private JSONObject mGeneralJSONObj;
	/**
	 * StartTest and the callbacks fill these arrays, and readyToTest replaces every one of them
	 * with a new empty array so nothing from an earlier test is sent again. uploaddata packs all
	 * six into the queued request, but only the http, ping and http_upload arrays go into the
	 * history row.
	 */
	private JSONArray  mHttpJSONArray,mHttpJSONArray_upload, mPingJSONArray, mCurrentCellArray,
			mNrelCellArray, mWifiArray;
	private Timer mTimer;
	/**
	 * Unit mode shared by every instance. A value of 1 passes true to the Tools unit formatters
	 * and uses the first dial scale in ControlZZ. Any other value passes false, and ControlZZ
	 * divides the speed by 8 before mapping it.
	 */
	public static int ybType = 1;
	/**
	 * Radius of the last location fix, in the units BDLocation reports. A value above 100 makes
	 * the start button show a calibration dialog first, and the monitor loop colours the pin by
	 * it. It stays 0 until a fix arrives, and 0 takes the no-prompt path.
	 */
	private double distance;
	/**
	 * These two codes are combined with bitwise OR in uploaddata, so a network change (1) together
	 * with a lost connection (4) is sent as 5. readyToTest resets both to 0.
	 */
	private int Errorcode_nettypechanged = 0;
	private int Errorcode_test = 0;
	/**
	 * The value -1 means no signal reading yet, and the monitor loop then shows N/A.
	 */
	private int rxlev = -1;
	/**
	 * These are the most recent live speeds. collectdata stamps them onto each current-cell
	 * sample, and each is set back to 0 when its test phase finishes.
	 */
	private int curspeed_down = 0, curspeed_upload = 0;
	/**
	 * This flag is true from the moment a test starts until the upload finish runnable clears it.
	 * It gates the start button, the speed callbacks, collectdata, the error-code marking and the
	 * back-key prompt.
	 */
	private boolean isTesting = false;
	/**
	 * Handler on the main thread. It carries every view update posted from the tests and the
	 * one-second monitor loop. onDestroy clears it, and that is what stops the loop.
	 */
	private Handler mHandler = new Handler();
	private SpeedTest st_download;
	private SpeedTest_Upload st_upload;
	private TestInfoHttp testInfoHttp;
	private TestInfoHttp_upload testInfoHttp_upload;
	private TestInfoPing testInfoPing;
	/**
	 * These defaults hold until init finds configured entries. testUrlName is only shown in the
	 * ping banner text.
	 */
	public String testUrlName = "http://203.0.113.10";
	public String testUrl = "http://203.0.113.10:8040/CD.RAR",testUploadUrl = "http://203.0.113.10:8090/uep/HttpUploadTest.aspx";
	private String testDelayUrl = "http://203.0.113.10:8090";
	/**
	 * Bytes moved in each phase. The download total is appended first, at index 0, and the upload
	 * total second. getSumFlow adds them up for the result text.
	 */
	private List<Float> listflow = new ArrayList<Float>();
	private GeneralService mService;
	/**
	 * Set once GeneralService connects. The monitor loop enables the start button only while this
	 * is true, so a test cannot begin before mService exists.
	 */
	private boolean mBound = false;
	/**
	 * These relative paths also serve as routing keys: mHandler2 compares msg.what with each
	 * path's hashCode to tell the replies apart.
	 */
	private String getclintname_url = "/gz/GetClientName.mt";
	private String gettestscene_url = "/gz/GetTestScene.mt";
	private AutoCompleteTextView autojt, autocj;
	private SQLiteHelperOfHistoryRecord sqlHelper_history;
	private TextView tv_title;

	public void unbindService() {
		// isBinder is set only after the location service connects, so the unbind is skipped when
		// the binding never completed.
		if (isBinder) {
			unbindService(connection);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu1) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.delete_history_record, menu1); // 设置菜单布局
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The delete-history menu appears only on the history tab, index 1.
		return uiNavigation.getCurrScreen() == 1 ? true : false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Selecting any menu item deletes every type-1 history row. The code then queries again so
		// that the empty label, the map button and the list all reflect the now-empty table.
		SQLiteDatabase db = sqlHelper_history.getReadableDatabase();
		HistoryDB.deleteall(db, 1);
		JSONArray jarray = HistoryDB.querySummury(db, 1);
		TextView empty = (TextView) findViewById(R.id.historylist_empty);
		empty.setVisibility(jarray.length() == 0 ? View.VISIBLE : View.GONE);
		// Here the map button is disabled, whereas updateHistoryView hides it; both depend only on
		// whether the query returned rows.
		ib_local.setEnabled(jarray.length() == 0 ? false : true);
		lv_history.setAdapter(new HttpHistoryAdapter(this, jarray, ybType));
		db.close();
		return super.onOptionsItemSelected(item);
	}

	private EditText remark;
	private ImageButton ib_back, ib_pin, ib_local;
	private double latitude, longitude;
	private BDLocationService locationService;

	public void setContentView() {
		setContentView(R.layout.speedtestofhttpview_jk);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		// Both extras are read before init because init looks up the download configuration by
		// showName.
		dataType = getIntent().getStringExtra("datatype");
		showName = getIntent().getStringExtra("showname");
		init();
		addListener();

	}

	/**
	 * Steps run in this order: server requests for suggestion lists, the saved address, test URLs
	 * from configuration, asynchronous service bindings, tab and view setup, the zeroed display,
	 * the status loop, the upload service, and the GPS prompt.
	 */
	public void init() {
		checkVersion(false);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("imsi", PhoneInfoUtil.getImsi(this));
		// Both requests share mHandler2 and the same imsi parameter, and their replies are told
		// apart by path hash. Until they arrive, the suggestion lists in the result dialog hold
		// whatever GV already has.
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(this,
				mHandler2, getclintname_url, map, false, "");
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(this,
				mHandler2, gettestscene_url, map, false, "");
		// This is the address last confirmed in the result dialog. showDialogLater falls back to
		// it when the location service reports no address.
		submitAddress = getSharedPreferences("HISTORY_RECORD", 0).getString(
				"ADDR_RECORD", "");
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_title.setText(funcName);
		sqlHelper_history = new SQLiteHelperOfHistoryRecord(this);

		// The download entry is looked up by showName, while the upload and ping entries below use
		// funcName. Only the first item of each list is used, and an empty or null list keeps the
		// defaults.
		List<TestConfItem> downloadconfig = new ArrayList<TestConfItem>();
		downloadconfig = TestConfUtil.getInstance(this).getFuncTestItems(
				showName, "HTTP下载测试");
		if (downloadconfig != null && !downloadconfig.isEmpty()) {
			testUrlName = downloadconfig.get(0).getDestName();
			testUrl = downloadconfig.get(0).getDestUrl();

		}

		List<TestConfItem> uploadconfig = new ArrayList<TestConfItem>();
		uploadconfig = TestConfUtil.getInstance(this).getFuncTestItems(
				funcName, "HTTP上传测试");
		if (uploadconfig != null && !uploadconfig.isEmpty()) {
			// The upload entry also overwrites testUrlName. When both entries exist, the ping
			// banner therefore shows the upload destination's name.
			testUrlName = uploadconfig.get(0).getDestName();
			testUploadUrl = uploadconfig.get(0).getDestUrl();

		}

		// 加载ping地址

		testDelayUrl = "http://203.0.113.10:8040/pingtest.txt";

		// This overrides the ping URL set just above when a configuration entry exists; otherwise
		// that value stays.
		List<TestConfItem> httpPingConfList = TestConfUtil.getInstance(this)
				.getFuncTestItems(funcName, "HTTP_PING");

		if (httpPingConfList != null && !httpPingConfList.isEmpty()) {

			testDelayUrl = httpPingConfList.get(0).getDestUrl();

		}

		// Both bindings complete later through their ServiceConnection callbacks. Until then
		// mService and locationService are null, which is why the start button waits for mBound.
		Intent intent = new Intent(this, GeneralService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		Intent intent_bdserver = new Intent(this, BDLocationService.class);
		bindService(intent_bdserver, connection, Context.BIND_AUTO_CREATE);

		uiNavigation = (UINavigation) findViewById(R.id.uINavigationBottom);

		int padding = DensityUtil.dip2px(this, 10);
		uiNavigation.setPadding(0, padding, 0, 0);

		// Tab indices are 0 for speed, 1 for history and 2 for GIS. The ViewFlipper child index
		// and onPrepareOptionsMenu use the same numbering.
		List<NavigationItem> data = new ArrayList<NavigationItem>();
		data.add(new NavigationItem("测速", R.drawable.tab_textcolor, 13,
				R.drawable.bg_bottom_tab_speed, NavigationItem.DrawableGravity.TOP,
				R.drawable.bg_bottom_tab));// 初始化数据
		data.add(new NavigationItem("历史", R.drawable.tab_textcolor, 13,
				R.drawable.bg_bottom_tab_history, NavigationItem.DrawableGravity.TOP,
				R.drawable.bg_bottom_tab));
		data.add(new NavigationItem("GIS", R.drawable.tab_textcolor, 13,
				R.drawable.bg_bottom_tab_gis, NavigationItem.DrawableGravity.TOP,
				R.drawable.bg_bottom_tab));
		uiNavigation.initData(data);

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		tv_nettype = (TextView) findViewById(R.id.tv_nettype);
		tv_ap = (TextView) findViewById(R.id.tv_ap);
		tv_rxlev = (TextView) findViewById(R.id.tv_rxlev);
		circleprogress = (CircleProgress) findViewById(R.id.circleprogress);
		// The button stays disabled until the monitor loop sees a connected network while the
		// service is bound.
		circleprogress.setEnabled(false);

		tv_currspeed = (TextView) findViewById(R.id.tv_currspeed);
		tv_currspeed_unit = (TextView) findViewById(R.id.tv_currspeed_unit);
		speed_needle = (ImageView) findViewById(R.id.speed_needle);
		mLineChartView_down = (LineChartView) findViewById(R.id.lineChartViewDown);
		mLineChartView_down
				.setGridColor(getResources().getColor(R.color.linechartgridlinecolor));
		mLineChartView_down.setTextColor(getResources().getColor(R.color.green5));
		mLineChartView_down.setmLeft(0);
		mLineChartView_down.setmRight(0);

		mLineChartView_upload = (LineChartView) findViewById(R.id.lineChartViewUp);
		mLineChartView_upload
				.setGridColor(getResources().getColor(R.color.linechartgridlinecolor));
		mLineChartView_upload.setTextColor(getResources().getColor(R.color.green5));
		mLineChartView_upload.setmLeft(0);
		mLineChartView_upload.setmRight(0);

		lineChartVieRxlev = (RxlevChartView) findViewById(R.id.lineChartVieRxlev);
		lineChartVieRxlev
				.setGridColor(getResources().getColor(R.color.linechartgridlinecolor));
		lineChartVieRxlev.setTextColor(getResources().getColor(R.color.green5));

		tv_delay = (TextView) findViewById(R.id.tv_delay);
		tv_download_avgspeed = (TextView) findViewById(R.id.tv_download_avgspeed);
		tv_download_avgspeed_unit = (TextView) findViewById(R.id.tv_download_avgspeed_unit);
		tv_upload_avgspeed = (TextView) findViewById(R.id.tv_upload_avgspeed);
		tv_upload_avgspeed_unit = (TextView) findViewById(R.id.tv_upload_avgspeed_unit);
		tv_total_flow = (TextView) findViewById(R.id.tv_total_flow);
		tv_total_flow_unit = (TextView) findViewById(R.id.tv_total_flow_unit);
		tv_download_maxspeed = (TextView) findViewById(R.id.tv_download_maxspeed);
		tv_download_maxspeed_unit = (TextView) findViewById(R.id.tv_download_maxspeed_unit);
		tv_upload_maxspeed = (TextView) findViewById(R.id.tv_upload_maxspeed);
		tv_upload_maxspeed_unit = (TextView) findViewById(R.id.tv_upload_maxspeed_unit);
		
		tv_ping=(TextView) findViewById(R.id.textview_ping);
		// The ping banner stays hidden until startPing shows it, and StartTest hides it again.
		tv_ping.setVisibility(View.GONE);
		
		lv_history = (ListView) findViewById(R.id.historylist);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_local = (ImageButton) findViewById(R.id.ib_location);
		ib_pin = (ImageButton) findViewById(R.id.ib_pin);

		resetView();
		accessBaseInfo(true);

		// The upload service is started only when Tools reports it is not running. uploaddata
		// repeats the same check after queuing a result.
		if (!Tools.isServiceRunning(this, CheckforuploadService2.class
				.getName())) {// Service未运行时启动Service
			Intent service = new Intent(this, CheckforuploadService2.class);
			startService(service);
		}
		promptOpenGps();

	}

	private void updateHistoryView() {
		SQLiteDatabase db = sqlHelper_history.getReadableDatabase();
		JSONArray jarray = HistoryDB.querySummury(db, 1);
		TextView empty = (TextView) findViewById(R.id.historylist_empty);
		empty.setVisibility(jarray.length() == 0 ? View.VISIBLE : View.GONE);
		// When the table is empty, the map button is hidden rather than disabled.
		ib_local.setVisibility(jarray.length() == 0 ? View.GONE : View.VISIBLE);
		lv_history.setAdapter(new HttpHistoryAdapter(getApplicationContext(),
				jarray, ybType));
		db.close();
	}

	public void addListener() {
		addBaseInfoListener();
		uiNavigation
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// The GIS tab never shows a flipper page. It resets the selection to the
						// last non-GIS tab saved in checkedId and opens GISMapView, so the
						// previous page is still showing on return.
						if (uiNavigation.getCurrScreen() == 2) {
							uiNavigation.setCurrScreen(SpeedTestOfHttpView.this.checkedId);
							Intent intent = new Intent(
									SpeedTestOfHttpView.this,
									GISMapView.class);
							startActivity(intent);
							forword();
						} else {
							// Remembers this tab so that a later GIS selection can restore it.
							SpeedTestOfHttpView.this.checkedId = uiNavigation
									.getCurrScreen();
							viewFlipper.setDisplayedChild(uiNavigation.getCurrScreen());
							ib_local.setVisibility(uiNavigation.getCurrScreen() == 1 ? View.VISIBLE
									: View.GONE);
							// The list is reloaded each time the history tab is shown, so results
							// saved since the last visit appear.
							if (uiNavigation.getCurrScreen() == 1) {
								updateHistoryView();
							}
						}
					}
				});

		// Before a test, the saved calibrated coordinates and their save time are read. If the
		// current fix radius is 100 or less, the test starts at once. Otherwise a dialog offers
		// calibration when the saved point is unusable, or offers the saved point when it is
		// usable.
		circleprogress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Tools.isConnect(SpeedTestOfHttpView.this)) {
					SharedPreferences bdloaction = getSharedPreferences(
							BDLocationUFV.BDLOCATION, 0);
					SpeedTestOfHttpView.this.deflat = bdloaction.getInt(
							BDLocationUFV.BDLAT, 0);
					deflng = bdloaction.getInt(BDLocationUFV.BDLNG, 0);
					// The default is the current time, so a missing save time counts as fresh.
					// Only zero coordinates or an age above 3600000 ms, one hour, force the
					// calibration dialog.
					long time = bdloaction.getLong(BDLocationUFV.BDSAVETIME,
							new Date().getTime());
					if (distance > 100) {
						// Example: coordinates saved 2 hours ago give an age of 7200000, which is
						// above 3600000, so the calibration dialog appears even though the
						// coordinates are non-zero.
						if (SpeedTestOfHttpView.this.deflat == 0
								|| deflng == 0
								|| new Date().getTime() - time > 3600000) {

							final DialogView dv = new DialogView(
									SpeedTestOfHttpView.this);
							dv.setTitle("提示");
							dv.setMessage("当前经纬度信息精度不够或者无效,测试前请先进行经纬度校准。是否前往校准？");
							// In this dialog the OK slot carries the cancel label and the cancel
							// slot carries the confirm label. OnOKClickListener therefore starts
							// the test without calibration, and OnCancelClickListener opens
							// calibration.
							dv.setOk("取消");
							dv.setCancel("确定");

							dv.AddDialogClickListener(new OnDialogClickListener() {

								@Override
								public void OnOKClickListener(View v) {

									// usebdinfo false makes uploaddata take live coordinates from
									// the service instead of the saved calibrated ones.
									usebdinfo = false;
									// Asks for the external IP. The reply lands in mHandler2,
									// which stores it in Ip_ept for the upload.
									NetWorkUtil2
											.getInstance()
											.startOneHttpRequestWithParamsWithoutShowProgress(
													SpeedTestOfHttpView.this,
													mHandler2,
													"/ipparse/GetExtIP.aspx",
													null);
									maxavgspeed_down = 0;
									maxavgspeed_up = 0;
									maxspeed_down = 0;
									maxspeed_up = 0;
									lastdegrees = 0;
									isTesting = true;
									listflow.clear();
									// With a 15000 ms test this gives 15000 / 1000 * 2 = 30 points
									// per chart. The integer division happens before the float
									// division that follows.
									mLineChartView_down.setXcount(getTestTimeLength() / 1000 * 2);
									mLineChartView_upload.setXcount(getTestTimeLength() / 1000 * 2);

									// This is 100 divided by 30 points, about 3.33 per sample.
									progressStep = 100f
											/ (getTestTimeLength() / 1000 * 2);

									readyToTest();
								}

								@Override
								public void OnCustomClickListener(View v) {

								}

								@Override
								public void OnCancelClickListener(View v) {
									Intent intent = new Intent(
											SpeedTestOfHttpView.this,
											GPSStateMainView.class);
									// Request code 101 opens the calibration screen; the test is
									// not started on this path.
									startActivityForResult(intent, 101);
									forword();
								}
							});
							dv.show();
						} else {
							final DialogView dv = new DialogView(
									SpeedTestOfHttpView.this);
							dv.setTitle("提示");
							dv.setMessage("当前经纬度信息精度不够或者无效,但检测到已保存校准过的经纬度信息,是否使用该信息进行测试？");
							dv.setOk("取消");
							// The OK slot, labelled cancel, does nothing here. Only the
							// confirm-labelled cancel slot starts a test, using the saved point.
							dv.setCancel("确定");

							dv.AddDialogClickListener(new OnDialogClickListener() {

								@Override
								public void OnOKClickListener(View v) {

								}

								@Override
								public void OnCustomClickListener(View v) {

								}

								@Override
								public void OnCancelClickListener(View v) {

									// usebdinfo true makes uploaddata send deflat and deflng as
									// the end coordinates.
									usebdinfo = true;
									NetWorkUtil2
											.getInstance()
											.startOneHttpRequestWithParamsWithoutShowProgress(
													SpeedTestOfHttpView.this,
													mHandler2,
													"/ipparse/GetExtIP.aspx",
													null);
									maxavgspeed_down = 0;
									maxavgspeed_up = 0;
									maxspeed_down = 0;
									maxspeed_up = 0;
									lastdegrees = 0;
									isTesting = true;
									listflow.clear();
									mLineChartView_down
											.setXcount(getTestTimeLength() / 1000 * 2);
									mLineChartView_upload
											.setXcount(getTestTimeLength() / 1000 * 2);

									progressStep = 100f
											/ (getTestTimeLength() / 1000 * 2);

									readyToTest();
								}
							});
							dv.show();

						}
					} else {
						// The fix is accurate enough, or there is no fix yet (distance 0), so the
						// same reset-and-start steps run without a dialog.
						usebdinfo = false;
						NetWorkUtil2
								.getInstance()
								.startOneHttpRequestWithParamsWithoutShowProgress(
										SpeedTestOfHttpView.this, mHandler2,
										"/ipparse/GetExtIP.aspx", null);
						maxavgspeed_down = 0;
						maxavgspeed_up = 0;
						maxspeed_down = 0;
						maxspeed_up = 0;
						lastdegrees = 0;
						isTesting = true;
						listflow.clear();
						mLineChartView_down.setXcount(getTestTimeLength() / 1000 * 2);
						mLineChartView_upload.setXcount(getTestTimeLength() / 1000 * 2);

						progressStep = 100f / (getTestTimeLength() / 1000 * 2);

						readyToTest();
					}

				} else {
					// No connection, so nothing is reset and no test starts.
					IToast.show(SpeedTestOfHttpView.this, "网络连接失败，请确认网络连接",
							16);
				}
			}
		});

		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		ib_local.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SpeedTestOfHttpView.this,
						HistoryMap.class);
				startActivity(intent);
				forword();
			}
		});

		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Each list item is the start-time string that HistoryDB keys rows by, and
				// HistoryDetail receives it as the lookup key.
				String timeStr = (String) lv_history.getItemAtPosition(position);
				Intent intent = new Intent(getApplicationContext(),
						HistoryDetail.class);
				intent.putExtra("time", timeStr);
				intent.putExtra("isShowLocationBtn", true);
				startActivity(intent);
				forword();
			}
		});

		ib_pin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SpeedTestOfHttpView.this,
						GPSStateMainView.class);
				startActivityForResult(intent, 101);
				forword();

			}
		});

	}

	/**
	 * Connection for GeneralService. Once connected it sets the number and registers a cell-change
	 * listener. Each cell change spawns a thread that runs collectdata, which adds samples beyond
	 * the timer ticks while a test is running.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			GeneralService.LocalBinder binder = (GeneralService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;
			mService.setNumber(GV
					.getNumber(getApplicationContext()));
			mService.AddOnCellLocationChangedListener(new GeneralService.OnCellLocationChangedListener() {
						@Override
						public void OnCellLocationChanged(int lac, int ci) {

							// collectdata runs off the main thread here, and it checks isTesting
							// itself, so changes outside a test add nothing.
							new Thread() {
								@Override
								public void run() {
									collectdata();
								}
							}.start();
							MyLog.d("dev", "OnCellLocationChangedListener ~~~");
						}
					});

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;

		}
	};
	private boolean isBinder = false;
	/**
	 * Connection for BDLocationService. It only attaches the location listener; location values
	 * arrive later through mtnosBDLocationListener.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinder = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			locationService = ((BDLocationService.BDLocationBinder) service)
					.getService();

			locationService
					.setMtnosBDLocationListener(mtnosBDLocationListener);
			isBinder = true;

		}
	};

	private boolean isGpsLocation = false;

	/**
	 * Stores the latest fix. isGpsLocation is true only for a GPS-type fix, and the radius goes
	 * into distance, which the pin colour and the start-button prompt read. A null location leaves
	 * the previous values.
	 */
	private MtnosBDLocationListener mtnosBDLocationListener = new MtnosBDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {

				if (location.getLocType() == BDLocation.TypeGpsLocation) {

					isGpsLocation = true;
				} else {
					isGpsLocation = false;
				}
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				distance = location.getRadius();
				Log.e("netifno", longitude + "-" + latitude + "-" + distance);
			}

		}
	};

	/**
	 * GPS未开启时提示用户进入设置界面打开
	 */
	public void promptOpenGps() {
		// The prompt appears only when the GPS provider is disabled. The dialog cannot be
		// dismissed by touching outside it. The confirm-labelled negative slot opens the system
		// location settings in a new task, and a missing settings screen is reported with a toast.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS模块是否开启，如果没有则提示开启
		if (!locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setTitle("提示");
			mBuilder.setCancelable(false);
			mBuilder.setIcon(android.R.drawable.ic_dialog_alert).setMessage(
					"您还没有打开GPS定位功能，是否进入设置界面打开?");
			mBuilder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								// 跳转到手机原生设置页面
								startActivity(intent);
								forword();

							} catch (ActivityNotFoundException e) {
								IToast.show(SpeedTestOfHttpView.this,
										"系统没有提供当前服务，请自行打开GPS服务", 16);

							}
						}
					});
			mBuilder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			mBuilder.create().show();
		}

	}

	@Override
	public boolean onSignalStrengthsChanged(SignalStrength signalStrength) {
		// The generic signal value is replaced by the LTE-specific reading when the mobile type is
		// LTE. The monitor loop picks up this field on its next tick.
		rxlev = PhoneInfoUtil.getRxlev(signalStrength);
		if (PhoneInfoUtil.getMobileNetworkType(this).equals("LTE"))
			rxlev = PhoneInfoUtil.getLteRxlev(signalStrength);
		return super.onSignalStrengthsChanged(signalStrength);
	}

	private void resetView() {
		tv_currspeed.setText("0");
		// A zero speed is formatted with the same unit flag that ybType gives the live readings.
		tv_currspeed_unit.setText(Tools.getUnit(0, ybType == 1 ? true : false));
		tv_delay.setText("0");
		tv_download_avgspeed.setText("0");
		tv_download_avgspeed_unit.setText(Tools.getUnit(0,
				ybType == 1 ? true : false));
		tv_upload_avgspeed.setText("0");
		tv_upload_avgspeed_unit.setText(Tools.getUnit(0,
				ybType == 1 ? true : false));
		tv_total_flow.setText("0");
		tv_total_flow_unit.setText(Tools.getFlowUnit(0));
		tv_download_maxspeed.setText("0");
		tv_download_maxspeed_unit.setText(Tools.getUnit(0,
				ybType == 1 ? true : false));
		tv_upload_maxspeed.setText("0");
		tv_upload_maxspeed_unit.setText(Tools.getUnit(0,
				ybType == 1 ? true : false));
	}

	private int deflat, deflng;
	private boolean usebdinfo = false;

	/**
	 * The default is 1. Each test start recomputes it as 100 divided by the chart point count, and
	 * each sample passes it to updateProgress.
	 */
	private float progressStep = 1f;

	public void updateProgress(float addprogress) {

	}

	/**
	 * This is the angle the needle was left at. showAnimation starts from it so each rotation
	 * continues smoothly.
	 */
	private float lastdegrees = 0;

	/**
	 * 仪表盘指针转动
	 */
	private void ControlZZ(float sd) {
		// Speed maps onto 0–180 degrees in six 30-degree segments with different spans, so low
		// speeds get more of the dial. Example with ybType 1: 1024 falls in 512–2048, giving 60 +
		// 512 * 30 / 1536 = 70 degrees. Anything above the top breakpoint pins at 180.
		float nowdegrees = 0;
		if (ybType == 1) {
			if (sd <= 128) {
				nowdegrees = sd * 30f / 128;
			} else if (sd > 128 && sd <= 512) {
				nowdegrees = 30 + (sd - 128) * 30f / 384;
			} else if (sd > 512 && sd <= 2 * 1024) {
				nowdegrees = 60 + (sd - 512) * 30f / (1536);
			} else if (sd > 2 * 1024 && sd <= 16 * 1024) {
				nowdegrees = 90 + (sd - 2 * 1024) * 30f / (14 * 1024);
			} else if (sd > 16 * 1024 && sd <= 32 * 1024) {
				nowdegrees = 120 + (sd - 16 * 1024) * 30f / (16 * 1024);
			} else if (sd > 32 * 1024 && sd <= 128 * 1024) {
				nowdegrees = 150 + (sd - 32 * 1024) * 30f / (96 * 1024);
			} else {
				nowdegrees = 180;
			}
		} else {
			// Other unit modes scale by 1/8 first and use breakpoints 128, 256, 512, 2048, 4096
			// and 16384. Example: 8192 becomes 1024, which gives 90 + 512 * 30 / 1536 = 100
			// degrees.
			float f = sd / 8;
			if (f <= 128) {
				nowdegrees = f * 30f / 128;
			} else if (f > 128 && f <= 256) {
				nowdegrees = 30 + (f - 128) * 30f / 128;
			} else if (f > 256 && f <= 512) {
				nowdegrees = 60 + (f - 256) * 30f / (256);
			} else if (f > 512 && f <= 2 * 1024) {
				nowdegrees = 90 + (f - 512) * 30f / (1536);
			} else if (f > 2 * 1024 && f <= 4 * 1024) {
				nowdegrees = 120 + (f - 2 * 1024) * 30f / (2 * 1024);
			} else if (f > 4 * 1024 && f <= 16 * 1024) {
				nowdegrees = 150 + (f - 4 * 1024) * 30f / (12 * 1024);
			} else {
				nowdegrees = 180;
			}
		}
		showAnimation(nowdegrees, lastdegrees);
	}

	/**
	 * 指针转动 动画
	 */
	public synchronized void showAnimation(float nowdegrees, float ldegrees) {
		// The needle pivots about its own centre. setFillAfter keeps it at the end angle after the
		// 450 ms rotation, and lastdegrees is updated so the next call starts from there.
		float centerX = speed_needle.getWidth() / 2f;
		float centerY = speed_needle.getHeight() / 2f;
		RotateAnimation rotateAnimation = new RotateAnimation(ldegrees,
				nowdegrees, centerX, centerY);

		rotateAnimation.setDuration(450);
		rotateAnimation.setFillAfter(true);
		speed_needle.startAnimation(rotateAnimation);
		lastdegrees = nowdegrees;
	}

	/**
	 * 准备开始检测
	 */
	public void readyToTest() {
		// Because isTesting is set just above, the guard only stops a start on a finishing
		// activity.
		isTesting = true;
		if (!isFinishing() && isTesting) {
			// resetView is posted because readyToTest can run inside dialog callbacks, and this
			// keeps view changes on mHandler's thread.
			mHandler.post(new Runnable() {
				public void run() {
					resetView();
				}
			});
			lastdegrees = 0;
			try {
				// If the service call throws, the exception is printed and mGeneralJSONObj keeps
				// its earlier value.
				mGeneralJSONObj = mService.getGeneralInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mHttpJSONArray = new JSONArray();
			mHttpJSONArray_upload=new JSONArray();
			mPingJSONArray = new JSONArray();
			mCurrentCellArray = new JSONArray();
			mNrelCellArray = new JSONArray();
			mWifiArray = new JSONArray();
			mTimer = new Timer();
			// The first sample is taken at once and then one every 1000 ms on the Timer thread,
			// until the upload finish or onDestroy cancels the timer.
			mTimer.schedule(new CollectionTask(), 0, 1000);
			curspeed_down = 0;
			curspeed_upload = 0;

			startPing();

			// The codes are cleared here, after startPing returns, so a network drop before this
			// point in the start sequence is not recorded.
			Errorcode_nettypechanged = 0;
			Errorcode_test = 0;
		}
	}

	/**
	 * Shows the ping banner, gets a ping record from the service and runs DelayTest. Its finish
	 * callback fills and stores the ping record, shows the delay, prepares the HTTP record with
	 * the same IP, and posts StartTest, which begins the download.
	 */
	private void startPing() {
		circleprogress.setEnabled(false);
		tv_ping.setText("正在ping " + testUrlName + " ...");
		tv_ping.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
		tv_ping.startAnimation(animation);
		try {
			testInfoPing = mService.getPingInfo();
			testInfoPing.setUrl(testDelayUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The button stays disabled from here until the upload finish runnable re-enables it.
		delayTest = new DelayTest(6, testDelayUrl);
		delayTest.setOnDelayListener(new OnDelayListener() {

			@Override
			public void OnFinish(final long delay, String ip, int jitter,
					int lossrate, String pingtext) {
				testInfoPing.setDelay((int) delay);
				testInfoPing.setIp(ip);
				testInfoPing.setJitter(jitter);
				testInfoPing.setLossrate(lossrate);
				testInfoPing.setPingtext(pingtext);
				testInfoPing.setEndtime(DateTimeUtil.getCurrDateTimeStr());

				try {
					mPingJSONArray.put(testInfoPing.getJsonObject());
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.post(new Runnable() {
					public void run() {
						// A delay of -1 is shown as N/A; the ping record still stores -1.
						tv_delay.setText(delay == -1 ? "N/A" : delay + "");
					}
				});
				try {
					testInfoHttp = mService.getHttpInfo();
					testInfoHttp.setUrl(testUrl);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The IP that the delay test reached is reused for the download record, so there
				// is no separate resolution for the download.
				testInfoHttp.setIp(ip);
				StartTest startTest = new StartTest();
				// StartTest creates views' data and touches the ping banner, so it is posted to
				// the main handler instead of running on the callback's thread.
				mHandler.post(startTest);
			}
		});
		delayTest.starttest();
	}

	public int getTestTimeLength() {
		// Length of each phase in ms. The download and the upload each run this long, and the
		// chart point count derives from it (two points per second).
		return 15000;
	}

	public long getMaxDownloadSpeed() {
		// These return the best averages recorded in the finish callbacks, which the start button
		// resets to 0.
		return maxavgspeed_down;
	}

	public long getMaxUploadSpeed() {
		return maxavgspeed_up;
	}

	public void setExtension(HashMap<String, Object> extension) {
		// uploaddata copies every entry into the general object, so an extension key replaces a
		// general field of the same name.
		this.extension = extension;
	}

	private HashMap<String, Object> extension = new HashMap<String, Object>();
	/**
	 * Completes the general object with location, address, error code and the dialog's inputs. It
	 * saves a history row without the capture arrays, then queues the full request in the upload
	 * database and makes sure the upload service runs. Any exception is printed and the remaining
	 * steps are skipped.
	 */
	public void uploaddata() {

		try {
			SQLiteDatabase db = sqlHelper_history.getReadableDatabase();

			JSONObject resultObj = new JSONObject(), historyObj = new JSONObject();
			try {
				mGeneralJSONObj.put("type", funcName);
				mGeneralJSONObj.put("address", submitAddress);
				mGeneralJSONObj.put("ip_ext", Ip_ept);
				// The choice between saved calibrated coordinates and live service coordinates was
				// made by the start-button path; WGS84 values always come from the service.
				if (usebdinfo) {
					mGeneralJSONObj.put("longitude_baidu_end", deflng);
					mGeneralJSONObj.put("latitude_baidu_end", deflat);
				} else {
					mGeneralJSONObj.put("longitude_baidu_end", mService.getBaiduLng());
					mGeneralJSONObj.put("latitude_baidu_end", mService.getBaiduLat());
				}
				mGeneralJSONObj.put("longitude_wgs84_end", mService.getWgs84Lng());
				mGeneralJSONObj.put("latitude_wgs84_end", mService.getWgs84Lat());
				mGeneralJSONObj.put("baidu_address_end", mService.getAddr());
				mGeneralJSONObj.put("endtime", DateTimeUtil.getCurrDateTimeStr());
				// Example: a subtype change (1) plus a later disconnect (4) gives errcode 5.
				mGeneralJSONObj.put("errcode", Errorcode_nettypechanged
						| Errorcode_test);// 测试中网络发生变化，值为1
				// autojt, autocj and remark are views from the latest result dialog. uploaddata is
				// called from that dialog's OK button, so they are set by then.
				mGeneralJSONObj.put("clientname", autojt.getText().toString().trim());
				mGeneralJSONObj.put("scenario", autocj.getText().toString()
						.trim());
				mGeneralJSONObj.put("remark", remark.getText().toString().trim());
				if (extension != null && extension.keySet().size() > 0) {
					Iterator<String> it = extension.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						mGeneralJSONObj.put(key, extension.get(key));
					}
				}
				resultObj.put("general", mGeneralJSONObj);
				resultObj.put("http", mHttpJSONArray);
				resultObj.put("ping", mPingJSONArray);
				resultObj.put("http_upload", mHttpJSONArray_upload);
				resultObj.put("cap_main", mCurrentCellArray);
				resultObj.put("cap_nrel", mNrelCellArray);
				resultObj.put("cap_wifi", mWifiArray);

				historyObj.put("general", mGeneralJSONObj);
				historyObj.put("http", mHttpJSONArray);
				historyObj.put("ping", mPingJSONArray);
				historyObj.put("http_upload", mHttpJSONArray_upload);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The history row is keyed by the starttime that the service put in the general
			// object; HistoryDetail later looks it up by this string.
			HistoryDB.insert(db, 1, mGeneralJSONObj.optString("starttime"),
					historyObj.toString());
			db.close();

			String result;

			// Serialization is attempted repeatedly, sleeping 100 ms after each exception, until
			// toString returns.
			while (true) {
				try {
					result = resultObj.toString();
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
				SystemClock.sleep(100);
			}

			SQLiteHelperOfUploadData sqlHelper_upload = new SQLiteHelperOfUploadData(
					this);
			SQLiteDatabase db_upload = sqlHelper_upload.getWritableDatabase();
			// The current epoch milliseconds serve as the queue row id.
			String id = new Date().getTime() + "";
			// The body is form-encoded under the reqJSONStr key, and the final argument 1 is
			// passed with the service path.
			UploadDB.Insert(db_upload, id, funcName,
					"/submit/DataSpeedTest.aspx", "reqJSONStr=" + result, 1);
			db_upload.close();
			if (!Tools.isServiceRunning(this, CheckforuploadService2.class
					.getName())) {// Service未运行时启动Service
				Intent service = new Intent(this, CheckforuploadService2.class);
				startService(service);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing all callbacks stops the monitor loop and drops pending view updates before the
		// test objects and services are released.
		mHandler.removeCallbacksAndMessages(null);
		if (st_download != null) {
			try {
				st_download.StopTest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		unbindService();
		if (st_upload != null) {
			try {
				st_upload.StopTest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (delayTest != null) {
			try {
				delayTest.stoptest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// GeneralService is unbound only if it connected, and mService is cleared so later reads
		// such as getBaiduAddress return an empty string.
		if (mBound) {
			unbindService(mConnection);
			mService = null;
			mBound = false;
		}

		try {
			if (mTimer != null)
				mTimer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		MtnosBaseApplication.hasForegroundTest = false;
	}

	public String getBaiduAddress() {
		return mService != null ? mService.getAddr() : "";
	}

	public void setAddress(String address) {
		this.submitAddress = address;
	}

	public void setReady() {
		// These are the same values the start button computes for a 15000 ms test: 30 chart points
		// and a step of 100 / 30.
		mLineChartView_down.setXcount(30);
		mLineChartView_upload.setXcount(30);
		maxavgspeed_down = 0;
		maxavgspeed_up = 0;
		maxspeed_down = 0;
		maxspeed_up = 0;
		lastdegrees = 0;
		listflow.clear();

		progressStep = 100f / (30);
	}

	private class CollectionTask extends TimerTask {
		/**
		 * Runs on the Timer thread, once per second.
		 */
		public void run() {
			collectdata();
		}
	}

	/**
	 * Refreshes network type, access point, signal and pin every second on the main handler.
	 * During a test it marks a change (code 1) when the type moves between Wi-Fi and mobile or the
	 * mobile subtype changes. It marks a lost connection with code 4.
	 */
	private void addBaseInfoListener() {
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo ni = conManager.getActiveNetworkInfo();
					if (ni != null) {
						if (ni.getType() == ConnectivityManager.TYPE_WIFI
								&& ni.getState() == NetworkInfo.State.CONNECTED) {
							WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
							// The internal IP is read again only when the network has just changed
							// to Wi-Fi or none is known yet.
							if (!tv_nettype.getText().toString()
									.equals("WIFI")) {
								Ip_in = WifiInfoUtil.IntToIP(wifi
										.getDhcpInfo().ipAddress);
								if (isTesting)
									Errorcode_nettypechanged = 1;
							} else if (Ip_in.equals("")) {
								Ip_in = WifiInfoUtil.IntToIP(wifi
										.getDhcpInfo().ipAddress);
							}
							// The upper-cased type name is what later ticks compare against the
							// literal WIFI to detect a switch.
							tv_nettype.setText(ni.getTypeName().toUpperCase());
							tv_rxlev.setText(wifi.getConnectionInfo()
									.getRssi() + " dBm");
							String ssid = wifi.getConnectionInfo().getSSID();
							// The platform returns quoted SSIDs. Example: "office" with quotes
							// becomes office.
							if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
								ssid = ssid
										.substring(1, ssid.length() - 1);
							}
							tv_ap.setText(ssid);
							// Enabled only when idle and bound, so a finished test re-enables the
							// button only through its own runnable.
							if (!isTesting)
								if (mBound)
									circleprogress.setEnabled(true);
						} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
							if (tv_nettype.getText().toString().equals("WIFI")) {
								if (isTesting)
									Errorcode_nettypechanged = 1;
								Ip_in = Tools.getLocalGPRSIpAddress();
							} else if (Ip_in.equals("")) {
								Ip_in = Tools.getLocalGPRSIpAddress();
							}
							// Comparing the displayed subtype with the new one catches a change
							// between mobile technologies while testing.
							if (!tv_nettype.getText().equals(ni.getSubtypeName()) && isTesting) {
								Errorcode_nettypechanged = 1;
							}
							tv_nettype.setText(ni.getSubtypeName());
							tv_ap.setText(ni.getExtraInfo());
							tv_rxlev
									.setText(rxlev == -1 ? "N/A"
											: String.format("%d dBm", rxlev));

							if (!isTesting) {
								if (mBound)
									circleprogress.setEnabled(true);

							}

						} else {
							tv_nettype.setText("未连接");
							tv_ap.setText("N/A");
							tv_rxlev.setText("N/A");

							if (circleprogress.isEnabled())
								circleprogress.setEnabled(false);
							// Any other connected type counts as disconnected, and during a test
							// it sets both codes.
							if (isTesting) {
								Errorcode_nettypechanged = 1;
								Errorcode_test = 4;
							}
						}
					} else {
						tv_nettype.setText("未连接");
						tv_ap.setText("N/A");
						tv_rxlev.setText("N/A");
						if (circleprogress.isEnabled())
							circleprogress.setEnabled(false);
						// With no active network, code 4 is set even when idle. readyToTest clears
						// it at the next start.
						Errorcode_test = 4;
					}
					// The signal chart keeps at most 58 readings, dropping the oldest. The value
					// is parsed back from the label by removing " dBm", so Wi-Fi RSSI and cellular
					// levels share one history.
					if (!tv_rxlev.getText().equals("N/A")) {
						if (rxlevlist.size() >= 58)
							rxlevlist.remove(0);
						rxlevlist.add(Integer.valueOf(tv_rxlev.getText()
								.toString().replace(" dBm", "")));
						lineChartVieRxlev.update(rxlevlist);
					}

					// The pin is green only for a GPS fix with radius between 0 and 50, orange for
					// any radius between 0 and 100, and red otherwise, including radius 0 before
					// any fix.
					if (isGpsLocation && distance > 0 && distance < 50) {

						ib_pin.setImageDrawable(getResources().getDrawable(
								R.drawable.pingreen));
					} else if (distance > 0 && distance < 100) {
						ib_pin.setImageDrawable(getResources().getDrawable(
								R.drawable.pinorrg));
					} else {
						ib_pin.setImageDrawable(getResources().getDrawable(
								R.drawable.pinred));
					}

					// The loop reposts itself on success and after an exception alike, so it runs
					// until onDestroy removes the handler's callbacks.
					mHandler.postDelayed(this, 1000);
				} catch (Exception e) {
					mHandler.postDelayed(this, 1000);
				}
			}
		};
		mHandler.postDelayed(runnable, 1000);
	}

	/**
	 * maxavgspeed_* hold the best averages and maxspeed_* the peak speeds reported by each finish
	 * callback; the start button resets all four.
	 */
	private long maxavgspeed_down, maxavgspeed_up, maxspeed_down,
			maxspeed_up;
	/**
	 * This list is not cleared between tests, so the signal chart continues across them.
	 */
	private ArrayList<Integer> rxlevlist = new ArrayList<Integer>();

	private float getSumFlow(List<Float> list) {
		// An empty list yields 0.
		float sumflow = 0;
		for (int i = 0; i < list.size(); i++) {
			sumflow += list.get(i);
		}
		return sumflow;
	}

	/**
	 * Runs on the main thread for each download sample. The needle moves to the live speed, the
	 * sample is appended, and the labels show the current speed, the sample maximum, the running
	 * average and the bytes so far.
	 */
	private void updateView(int speed, int avgspeed, float loadsize) {
		updateProgress(progressStep);
		ControlZZ(speed);
		speedlist.add((double) speed);
		double maxspeed = getMaxspeed2(speedlist);

		tv_currspeed.setText(Tools.FormatUnitWithoutUnit(speed, ybType == 1 ? true : false));
		tv_currspeed_unit.setText(Tools.getUnit(speed, ybType == 1 ? true : false));
		tv_download_maxspeed.setText(Tools.FormatUnitWithoutUnit((long) maxspeed, ybType == 1 ? true : false));
		tv_download_maxspeed_unit.setText(Tools.getUnit((long) maxspeed,ybType == 1 ? true : false));
		tv_download_avgspeed.setText(Tools.FormatUnitWithoutUnit(avgspeed, ybType == 1 ? true : false));
		tv_download_avgspeed_unit.setText(Tools.getUnit(avgspeed, ybType == 1 ? true : false));
		tv_total_flow.setText(Tools.FormatFlowWithoutUnit(loadsize));
		tv_total_flow_unit.setText(Tools.getFlowUnit(loadsize));

		// The chart takes floats, so the samples are copied; the y-scale comes from getMaxspeed.
		List<Float> tmplist = new ArrayList<Float>();
		for (int i = 0; i < speedlist.size(); i++) {
			tmplist.add(speedlist.get(i).floatValue());
		}

		mLineChartView_down.update(tmplist, getMaxspeed(speedlist));

	}

	private void updateView_upload(int speed, int avgspeed, float loadsize) {
		updateProgress(progressStep);
		ControlZZ(speed);
		speedlist_upload.add((double) speed);
		double maxspeed = getMaxspeed2(speedlist_upload);

		tv_currspeed.setText(Tools.FormatUnitWithoutUnit(speed, ybType == 1 ? true : false));
		tv_currspeed_unit.setText(Tools.getUnit(speed, ybType == 1 ? true : false));
		tv_upload_maxspeed.setText(Tools.FormatUnitWithoutUnit((long) maxspeed, ybType == 1 ? true : false));
		tv_upload_maxspeed_unit.setText(Tools.getUnit((long) maxspeed, ybType == 1 ? true : false));
		tv_upload_avgspeed.setText(Tools.FormatUnitWithoutUnit(avgspeed, ybType == 1 ? true : false));
		tv_upload_avgspeed_unit.setText(Tools.getUnit(avgspeed,ybType == 1 ? true : false));
		// The total adds the download's bytes from listflow index 0. That entry is appended in the
		// download finish callback before the DNS lookup starts the upload, so it exists for every
		// upload sample.
		tv_total_flow.setText(Tools.FormatFlowWithoutUnit(listflow.get(0)+loadsize));
		tv_total_flow_unit.setText(Tools.getFlowUnit(listflow.get(0)+loadsize));

		List<Float> tmplist = new ArrayList<Float>();
		for (int i = 0; i < speedlist_upload.size(); i++) {
			tmplist.add(speedlist_upload.get(i).floatValue());
		}

		mLineChartView_upload.update(tmplist, getMaxspeed(speedlist_upload));
	}

	private double getMaxspeed2(List<Double> speedlist) {
		// Starts at 0, so an empty list or one with only non-positive samples returns 0.
		double maxspeed = 0;
		for (int i = 0; i < speedlist.size(); i++) {
			if (speedlist.get(i) > maxspeed) {
				maxspeed = speedlist.get(i);
			}
		}
		return maxspeed;
	}

	/**
	 * Chart ceiling at 1.2 times the largest sample, rounded up. Example: [1001] goes to the
	 * single-element branch, giving (int)1201.2 + 1 = 1202. Samples [800, 1001] give 1201.2, which
	 * rounds up to 1202. An empty list returns 0.
	 */
	private int getMaxspeed(List<Double> speedlist) {
		if (speedlist.size() <= 0 || speedlist.size() >= 2) {
			double max = 0;
			for (int i = 0; i < speedlist.size(); i++) {
				if (speedlist.get(i) > max) {
					max = speedlist.get(i);
				}
			}
			max = max * 1.2;
			return (double) max > (int) max ? (int) max + 1 : (int) max;
		} else {
			return (int) (speedlist.get(0) * 1.2) + 1;
		}
	}

	private void collectdata() {
		// The flag is read once, so a test that ends mid-call still finishes appending this
		// sample.
		boolean isTesting = this.isTesting;
		JSONArray wifiInfo, nrelInfo;
		JSONObject cellInfo;
		try {
			if (isTesting) {
				wifiInfo = mService.getWifiInfo();
				for (int i = 0; i < wifiInfo.length(); i++) {
					mWifiArray.put(wifiInfo.get(i));
				}
				// Each sample appends every visible wifi entry, one current-cell object and all
				// neighbour cells. A missing current or nrel key throws, and the catch leaves
				// whatever was already appended.
				cellInfo = mService.getCellInfo();
				JSONObject cur = cellInfo.getJSONObject("current");
				// These live speeds tie the cell sample to throughput at that moment; between
				// phases they are 0.
				cur.put("dl_speed", curspeed_down);
				cur.put("ul_speed", curspeed_upload);
				mCurrentCellArray.put(cur);
				nrelInfo = cellInfo.getJSONArray("nrel");
				for (int i = 0; i < nrelInfo.length(); i++) {
					mNrelCellArray.put(nrelInfo.getJSONObject(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private DelayTest delayTest;

	/**
	 * Runs on the main thread after the ping. It hides the banner, clears both sample lists and
	 * charts, creates both testers with listeners that chain download, DNS and upload, and then
	 * starts only the download.
	 */
	public class StartTest implements Runnable {
		public void run() {
			tv_ping.setVisibility(View.GONE);
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
			tv_ping.startAnimation(animation);

			speedlist.clear();
			speedlist_upload.clear();
			mLineChartView_down.update(null, getTestTimeLength() / 1000 * 2);
			mLineChartView_upload.update(null, getTestTimeLength() / 1000 * 2);
			final int testtimelength = getTestTimeLength();
			st_download = new SpeedTest(SpeedTestOfHttpView.this, 1,
					testtimelength, testUrl, 4);
			st_download.AddOnHttpListener(new OnHttpListener() {
				public void OnSpeedListen(final int speed, final int avgspeed,
						final float loadsize) {
					// The tester's callbacks are passed to mHandler for view work. Samples
					// arriving after the activity finishes or the test ends are dropped.
					if (!isFinishing() && isTesting) {
						curspeed_down = speed;
						mHandler.post(new Runnable() {
							public void run() {
								updateView(speed, avgspeed, loadsize);
							}
						});
					}
				}

				public void OnSpeedListen(int speed) {

				}

				// Not gated on isTesting. It records peaks and the byte total (listflow index 0),
				// computes the spread of samples around the average, stores the download record,
				// and resolves the upload host before starting the upload.
				public void OnFinish(final long delay, final int avgspeed,
						final int maxspeed, int loadsuccesscount, final float loadsize) {
					if (!isFinishing()) {
						if (avgspeed > maxavgspeed_down)
							maxavgspeed_down = avgspeed;
						if (maxspeed > maxspeed_down)
							maxspeed_down = maxspeed;
						listflow.add(loadsize);
						// The spread is measured against the tester's average rather than the
						// sample mean.
						double standarddeviationspeed = Tools
								.getStandardDeviation(speedlist, avgspeed);
						curspeed_down = 0;
						try {
							testInfoHttp.setEndtime(DateTimeUtil.getCurrDateTimeStr());
							testInfoHttp.setDl_speed(avgspeed);
							testInfoHttp.setDl_delay((int) delay);
							testInfoHttp.setDl_stable(standarddeviationspeed);
							testInfoHttp.setDl_maxspeed(maxspeed);
							testInfoHttp.setDl_size(loadsize);
							testInfoHttp.setDl_filenum(loadsuccesscount);
							mHttpJSONArray.put(testInfoHttp.getJsonObject());
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (!SpeedTestOfHttpView.this.isFinishing()) {
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									circleprogress.setSubProgress(0);
								}
							});
							// The upload begins only when the DNS lookup finishes, and the IP it
							// returns is stored on the upload record.
							DnsTest dnsTest =new DnsTest(testUploadUrl);
							dnsTest.setOnDnsListener(new OnDnsListener() {
								
								@Override
								public void OnFinish(String ip, long delay) {
									testInfoHttp_upload = mService.getHttpInfo_upload();
									testInfoHttp_upload.setIp(ip);
									st_upload.StartTest();
								}
							});
							dnsTest.startTest();
							
						}

					}

				}
			});
			// The upload tester is created here, before the download starts, so st_upload already
			// exists when the DNS callback calls StartTest.
			st_upload = new SpeedTest_Upload(SpeedTestOfHttpView.this,
					testtimelength, 4,testUploadUrl);
			st_upload.AddOnHttpListener(new OnHttpListener() {
				public void OnSpeedListen(final int speed, final int avgspeed,
						final float loadsize) {
					if (!isFinishing() && isTesting) {
						curspeed_upload = speed;
						mHandler.post(new Runnable() {
							public void run() {
								updateView_upload(speed, avgspeed, loadsize);
							}
						});
					}

				}

				public void OnSpeedListen(int speed) {

				}

				public void OnFinish(final long delay, final int avgspeed,
						final int maxspeed, int loadsuccesscount,
						final float loadsize) {
					// Unlike the download finish, this is skipped once isTesting is false, so
					// nothing is stored and the dialog does not appear for a test already ended.
					if (!isFinishing() && isTesting) {

						if (avgspeed > maxavgspeed_up)
							maxavgspeed_up = avgspeed;
						if (maxspeed > maxspeed_up)
							maxspeed_up = maxspeed;
						listflow.add(loadsize);
						try {
							double standarddeviationspeed_upload =Tools.getStandardDeviation(speedlist_upload, avgspeed);
							testInfoHttp_upload.setUl_speed(avgspeed);
							testInfoHttp_upload.setUl_stable(standarddeviationspeed_upload);
							testInfoHttp_upload.setUl_maxspeed(maxspeed);
							testInfoHttp_upload.setUl_size(loadsize);
							testInfoHttp_upload.setUl_filenum(loadsuccesscount);
							testInfoHttp_upload.setEndtime(DateTimeUtil.getCurrDateTimeStr());
							mHttpJSONArray_upload
									.put(testInfoHttp_upload.getJsonObject());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Cancelling the timer ends the periodic samples; cell-change samples stop
						// once the runnable below clears isTesting.
						curspeed_upload = 0;
						try {
							if (mTimer != null)
								mTimer.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
						mHandler.post(new Runnable() {
							public void run() {
								// Animates the needle from its last angle back to 0 before the
								// result dialog appears.
								ControlZZ(0);
								circleprogress.setSubProgress(0);
								isTesting = false;
								circleprogress.setEnabled(true);
								float sum = getSumFlow(listflow);
								String maxspeedupStr = Tools.FormatUnit(
										maxspeed_up, ybType == 1 ? true : false);
								String maxspeeddownStr = Tools.FormatUnit(
										maxspeed_down, ybType == 1 ? true
												: false);
								showDialogLater(
										"",
										mService.getAddr(),
										sum + "-" + maxspeedupStr + "-"
												+ maxspeeddownStr + "-"
												+ maxavgspeed_down + "-"
												+ maxavgspeed_up);
								

							}
						});
					}
				}
			});
			// The download starts last, after both listeners are attached, since its finish
			// callback starts the upload.
			st_download.StartTest();
		}
	}

	/**
	 * Chooses the result text from the best average download speed (kbps), one band each.
	 */
	public String getPJ() {
		// Every band formats the same three values in the same order: total bytes, peak download,
		// peak upload. Example: a best average of 120 falls in the 100–250 band and uses
		// speed_qc2. A negative value would also match the first band.
		String ts = "";
		float sum = getSumFlow(listflow);
		String zong = Tools.FormatFlowUnit(sum);
		String maxspeedupStr = Tools.FormatUnit(maxspeed_up, ybType == 1 ? true: false);
		String maxspeeddownStr = Tools.FormatUnit(maxspeed_down,ybType == 1 ? true : false);
		Resources res = getResources();
		if (maxavgspeed_down < 10) {
			
			ts = String.format(res.getString(R.string.speed_nc2), zong,maxspeeddownStr, maxspeedupStr);
		} else if (maxavgspeed_down >= 10 && maxavgspeed_down < 50) {
			
			ts = String.format(res.getString(R.string.speed_zxc2), zong,maxspeeddownStr, maxspeedupStr);
		} else if (maxavgspeed_down >= 50 && maxavgspeed_down < 100) {
			
			ts = String.format(res.getString(R.string.speed_mt2), zong,maxspeeddownStr, maxspeedupStr);
		} else if (maxavgspeed_down >= 100 && maxavgspeed_down < 250) {
			
			ts = String.format(res.getString(R.string.speed_qc2), zong,maxspeeddownStr, maxspeedupStr);
		} else if (maxavgspeed_down >= 250 && maxavgspeed_down < 500) {
			ts = String.format(res.getString(R.string.speed_fj2), zong,maxspeeddownStr, maxspeedupStr);			
		} else if (maxavgspeed_down >= 500) {
			ts = String.format(res.getString(R.string.speed_hj2), zong,maxspeeddownStr, maxspeedupStr);
		}
		return ts;
	}

	/**
	 * Builds the result dialog. It assigns the remark, client and scenario fields that uploaddata
	 * reads, shows the best averages, the rating text and a chart, and prefills the address. Only
	 * the OK button acts: it saves the address, queues the result and shows a toast.
	 */
	public void showDialogLater(String RemberAdd, String baiduAdd,
			String testresult) {
		// Both lines show the best averages, not the peaks.
		final String speed = String.format("下载速率:%s\r\n上传速率:%s",
				Tools.FormatUnit(maxavgspeed_down, ybType == 1 ? true : false),
				Tools.FormatUnit(maxavgspeed_up, ybType == 1 ? true : false));
		LayoutInflater inflater = getLayoutInflater();
		View layout1 = inflater.inflate(R.layout.submitdialog_jk, null);
		final EditText et = (EditText) layout1.findViewById(R.id.addr);
		Button btn_clear = (Button) layout1.findViewById(R.id.btn_clear);
		TextView tv = (TextView) layout1.findViewById(R.id.pj);
		TextView tvspeed = (TextView) layout1.findViewById(R.id.speed);
		remark = (EditText) layout1.findViewById(R.id.remark);
		autojt = (AutoCompleteTextView) layout1
				.findViewById(R.id.autoCompleteTextView1);
		autocj = (AutoCompleteTextView) layout1
				.findViewById(R.id.autoCompleteTextView2);
		LinearLayout linear = (LinearLayout) layout1.findViewById(R.id.linear);
		// The chart is built from the best average download and is 140 dp high.
		SpeedChartView scv = new SpeedChartView(this, maxavgspeed_down);
		linear.addView(scv, LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(this, 140));
		btn_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et.setText("");
			}
		});
		// Suggestions come from the lists that mHandler2 stored from the server replies; they are
		// empty until those replies arrive.
		AutoCompleteAdapter jtarray = new AutoCompleteAdapter(this,
				GV.getJtnames());
		autojt.setAdapter(jtarray);
		AutoCompleteAdapter cjarray = new AutoCompleteAdapter(this,
				GV.getCjnames());
		autocj.setAdapter(cjarray);

		String addrStr = "";
		try {
			addrStr = mService.getAddr();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// An empty or failed service address falls back to the last saved one.
		if (addrStr.length() == 0) {
			et.setText(submitAddress);
		} else {
			et.setText(addrStr);

		}
		tv.setText(getPJ());
		tvspeed.setText(speed);

		DialogView dv = new DialogView(SpeedTestOfHttpView.this);
		dv.setTitle("测速完毕!");
		dv.setcontent(layout1);
		dv.setOk("确定");
		dv.setCancel(null);
		dv.AddDialogClickListener(new OnDialogClickListener() {

			@Override
			public void OnOKClickListener(View v) {
				submitAddress = et.getText().toString();
				// Persisting the address means init loads it next time as the fallback.
				getSharedPreferences("HISTORY_RECORD", 0).edit().putString("ADDR_RECORD", submitAddress).commit();
				uploaddata();
				IToast.show(SpeedTestOfHttpView.this, "测试完成!提交数据已进入队列", 16);
				
			}

			@Override
			public void OnCustomClickListener(View v) {

			}

			@Override
			public void OnCancelClickListener(View v) {

			}
		});
		dv.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back during a test asks first. Confirming finishes the activity, and onDestroy then
			// stops the testers and the timer.
			if (isTesting) {
				final DialogView dv = new DialogView(SpeedTestOfHttpView.this);
				dv.setTitle("提示");
				dv.setMessage("您的测试还没结束,是否退出测试？");
				dv.setOk("退出");
				dv.setCancel("取消");

				dv.AddDialogClickListener(new OnDialogClickListener() {

					@Override
					public void OnOKClickListener(View v) {
						finish();
					}

					@Override
					public void OnCustomClickListener(View v) {

					}

					@Override
					public void OnCancelClickListener(View v) {

					}
				});
				dv.show();
				return true;
			}

			else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Ip_in is refreshed by the monitor loop, while Ip_ept comes from the GetExtIP reply; only
	 * Ip_ept is written to the upload.
	 */
	private String Ip_in = "", Ip_ept = "";
	private String submitAddress = "";
	/**
	 * Last tab shown in the flipper, restored when GIS is chosen.
	 */
	private int checkedId = 0;

	/**
	 * Routes the HTTP replies by comparing msg.what with each path's hashCode. The reply body in
	 * msg.obj is parsed as JSON. The client-name and scene lists in GV are replaced only when
	 * success equals 1.
	 */
	Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject obj;
				if (msg.what == "/ipparse/GetExtIP.aspx".hashCode()) {
					try {
						obj = new JSONObject(msg.obj.toString());
						try {
							Ip_ept = obj.getString("Ip_ext");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				else if (msg.what == getclintname_url.hashCode()) {

					Log.e("TAG", msg.obj.toString());
					try {
						obj = new JSONObject(msg.obj.toString());
						int success = obj.optInt("success");
						if (success == 1) {
							List<String> name = new ArrayList<String>();

							JSONArray array = obj.optJSONArray("Datas");
							// If Datas is missing, optJSONArray returns null and the loop throws.
							// The catch below handles it, so GV keeps its previous list.
							for (int i = 0; i < array.length(); i++) {
								name.add(array.getJSONObject(i).getString(
										"集团客户名称"));
							}
							GV.setJtnames(name);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (msg.what == gettestscene_url.hashCode()) {
					Log.e("TAG", msg.obj.toString());
					try {
						obj = new JSONObject(msg.obj.toString());
						int success = obj.optInt("success");
						if (success == 1) {
							List<String> name = new ArrayList<String>();
							JSONArray array = obj.optJSONArray("Datas");
							for (int i = 0; i < array.length(); i++) {
								name.add(array.getJSONObject(i).getString("名称"));
							}
							GV.setCjnames(name);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	};
}
