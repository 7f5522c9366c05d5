/*
 * Runs a one-key network test round: DNS lookups, pings, HTTP downloads, an HTTP upload, FTP
 * download and upload, then page loads in a WebView, each over the user-selected site list, and
 * queues the results for upload. Each stage works through its sites one at a time. A listener
 * callback posts to the main-thread handler, records a JSON entry and usually a table row, then
 * calls the same stage again, and the last index hands on to the next stage. begintest resets the
 * shared JSON arrays and summary values and starts a one-second timer that appends cell and Wi-Fi
 * snapshots from the bound GeneralService, so the service must be connected before a round starts.
 * testFinish submits each round, then either opens the summary screen or, in continuous mode,
 * schedules the next round after the saved interval; the static isExit flag, set when the user
 * cancels, stops each stage at its next check.
 */
package cn.cytenix.netrecord.internettest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.Address_DW;
import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.Config_FTP;
import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestInfoDNS;
import cn.cytenix.netrecord.datacollect.TestInfoFTP;
import cn.cytenix.netrecord.datacollect.TestInfoHttp;
import cn.cytenix.netrecord.datacollect.TestInfoHttp_upload;
import cn.cytenix.netrecord.datacollect.TestInfoPing;
import cn.cytenix.netrecord.datacollect.TestInfoWeb;
import cn.cytenix.netrecord.db.FtpAddressInfoDB;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.db.WebSiteDB;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.DialogControl;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.Tools;
import cn.cytenix.util.UploadDB;
import cn.cytenix.util.test.DnsTest;
import cn.cytenix.util.test.FtpTest;
import cn.cytenix.util.test.OnDnsListener;
import cn.cytenix.util.test.OnFtpListener;
import cn.cytenix.util.test.OnHttpListener;
import cn.cytenix.util.test.OnPingListener;
import cn.cytenix.util.test.OnWebListener;
import cn.cytenix.util.test.SpeedTest;
import cn.cytenix.util.test.SpeedTest_Upload;
import cn.cytenix.util.test.WebTest;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyTest_DW extends BaseActivity implements Handler.Callback {

	private boolean mBound;// 是否绑定service
	private TextView tv_title;
	private GeneralService mService;// 全局service
	private JSONObject mGeneralJSONObj;// 一般信息JSON对象
	private JSONArray mDNSJSONArray;// DNS信息JSON对象
	private JSONArray mPingJSONArray;// Ping信息JSON对象
	private JSONArray mHttpJSONArray;// Http信息JSON对象
	private JSONArray mHttp_uploadJSONArray;// Http上传信息JSON对象
	private JSONArray mFtpJSONArray;// Ftp信息JSON对象
	private JSONArray mWebJSONArray;// Web信息JSON对象
	private JSONArray mCurrentCellArray;// 主服务小区信息JSON对象集合
	private JSONArray mNrelCellArray;// 邻区和未注册小区信息JSON对象集合
	private JSONArray mWifiArray;// Wifi信息JSON对象集合
	private Button mStartBtn;// 开始测试按钮
	private LinearLayout mDNSLinearLayout;// DNS线性布局
	private LinearLayout mPingLinearLayout;// Ping线性布局
	private LinearLayout mHttpLinearLayout;// Http线性布局
	private LinearLayout mWebsiteLinearLayout;// Web浏览线性布局
	private TextView mPingStream;// Ping字符流
	private TextView mCur_speed;// 当前下载速率
	private TextView mCur_speed_upload;// 当前上传速率
	private TextView tv_http_upload_avgspeed;// httpUpload平均
	private TextView tv_http_upload_maxspeed;// httpUpload最大
	private TextView mCur_speed_ftp;// Ftp当前速率
	private TextView tv_ftp_download_avgspeed;// Ftp下载平均
	private TextView tv_ftp_download_maxspeed;// Ftp下载最大
	private TextView tv_ftp_upload_avgspeed;// Ftp上传平均
	private TextView tv_ftp_upload_maxspeed;// Ftp上传最大
	private Handler mHandler;// handler对象
	private ProgressBar mProgressBar;// 进度条
	private Timer mTimer;// 定时器
	/**
	 * Full built-in site lists per test type, built once in onCreate from the parallel name and
	 * host arrays; each entry is [label, host, "10"], and setWebConfig copies the selected ones
	 * into the m*Config lists below.
	 */
	private ArrayList<ArrayList<String>> mDefaultDNSConfig;
	private ArrayList<ArrayList<String>> mDefaultPingConfig;
	private ArrayList<ArrayList<String>> mDefaultHttpConfig;
	private ArrayList<ArrayList<String>> mDefaultWebConfig;

	private Thread mTestThread;// 测试线程
	private WebView mWebView;// Web浏览控件
	private View mFrameLayoutView;// FrameLayout层
	private RelativeLayout rl_title_tip;
	private CheckBox cb_lc;
	private TextView tv_title_tip;
	private Button btn_setting;
	private LinearLayout ll_left;

	private Address_DW mAddress;
	private boolean isDone;
	private static boolean isExit = false;

	private DnsTest dnsTest;
	private WebTest webTest;
	private cn.cytenix.util.test.PingTest pingTest;

	public static List<Boolean> checkedItemsList = new ArrayList<Boolean>();
	public static List<String> webSiteNameList = new ArrayList<String>();
	public static List<String> webSiteUrlList = new ArrayList<String>();

	/**
	 * Stores one boolean per site, keyed by the host string, telling whether that site is selected
	 * for testing.
	 */
	private SharedPreferences sp_CheckItemSelected;
	private String oneKeyTestUrl = "/submit/DataSpeedTest.aspx";
	private String url_extip = "/ipparse/GetExtIP.aspx";

	private String[] mWebsiteNameArray_dns = { "v.ifeng.com","（内）m.baidu.com",
			"（内）news.sina.cn", "（内）m.12580.com", "（内）www.renren.com",
			"（外）m.taobao.com", "（外）m.douban.com", "（外）www.apple.com",
			"（外）m.360.cn", "（外）3g.163.com" };

	private String[] mWebsiteArray_dns = { "v.ifeng.com", "m.baidu.com",
			"news.sina.cn", "m.12580.com", "www.renren.com", "m.taobao.com",
			"m.douban.com", "www.apple.com", "m.360.cn", "3g.163.com" };

	private String[] mWebsiteNameArray_ping = { "v.ifeng.com","（内）m.baidu.com",
			"（内）news.sina.cn", "（内）m.12580.com", "（内）www.renren.com",
			"（外）m.taobao.com", "（外）m.douban.com", "（外）www.apple.com",
			"（外）m.360.cn", "（外）3g.163.com" };

	private String[] mWebsiteArray_ping = { "v.ifeng.com", "m.baidu.com",
			"news.sina.cn", "m.12580.com", "www.renren.com", "m.taobao.com",
			"m.douban.com", "www.apple.com", "m.360.cn", "3g.163.com" };

	private String[] mWebsiteNameArray_http = { "v.ifeng.com","（内）m.baidu.com",
			"（内）news.sina.cn", "（内）m.12580.com", "（内）www.renren.com",
			"（外）m.taobao.com", "（外）m.douban.com", "（外）www.apple.com",
			"（外）m.360.cn", "（外）3g.163.com" };

	private String[] mWebsiteArray_http = { "v.ifeng.com", "m.baidu.com",
			"news.sina.cn", "m.12580.com", "www.renren.com", "m.taobao.com",
			"m.douban.com", "www.apple.com", "m.360.cn", "3g.163.com" };

	private String[] mWebsiteNameArray_web = { "v.ifeng.com", "（内）m.baidu.com",
			"（内）news.sina.cn", "（内）m.12580.com", "（内）www.renren.com",
			"（外）m.taobao.com", "（外）m.douban.com", "（外）www.apple.com",
			"（外）m.360.cn", "（外）3g.163.com" };

	private String[] mWebsiteArray_web = { "v.ifeng.com", "m.baidu.com",
			"news.sina.cn", "m.12580.com", "www.renren.com", "m.taobao.com",
			"m.douban.com", "www.apple.com", "m.360.cn", "3g.163.com" };

	/**
	 * Sites chosen for the current round, rebuilt together by setWebConfig, so all four lists
	 * always have the same size; an empty mDnsConfig means nothing is selected.
	 */
	private ArrayList<ArrayList<String>> mDnsConfig = new ArrayList<ArrayList<String>>();

	private ArrayList<ArrayList<String>> mPingConfig = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<String>> mHttpConfig = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<String>> mWebConfig = new ArrayList<ArrayList<String>>();

	/**
	 * -1 means no successful result yet; DNS and ping keep the smallest successful delay. The
	 * speeds below start at 0, keep the largest HTTP download and browser average, and take the
	 * last reported max for HTTP upload and both FTP directions.
	 */
	private int dnsDelay = -1;
	private int pingDelay = -1;
	private int httpDlSpeed = 0;
	private int httpUlSpeed = 0;
	private int ftpDlSpeed = 0;
	private int ftpUlSpeed = 0;
	private int browserSpeed = 0;

	/**
	 * Latest speed reported by the HTTP download or upload listener; collectdata copies it into
	 * each serving-cell snapshot.
	 */
	private int dl_speed = 0;
	private String Ip_ept = "0.0.0.0";
	/**
	 * 1-based round number in continuous mode, compared with OKT_TEST_COUNT in testFinish and
	 * shown in the title tip.
	 */
	private int testindex = 1;// 测试次数

	/**
	 * mService stays null until onServiceConnected runs, and begintest and every stage call into
	 * it, so a test can only start after binding completes.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			GeneralService.LocalBinder binder = (GeneralService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;
			mService.setNumber(GV
					.getNumber(getApplicationContext()));

			// Each cell change triggers an extra collectdata on its own thread, in addition to the
			// one-second timer, so cell snapshots also capture handovers that fall between timer
			// ticks.
			mService.AddOnCellLocationChangedListener(new GeneralService.OnCellLocationChangedListener() {
						public void OnCellLocationChanged(int lac, int ci) {
							new Thread() {
								public void run() {
									collectdata();
								}
							}.start();
							MyLog.d("onekey", "OnCellLocationChangedListener ~~~");
						}
					});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}
	};

	Runnable mRunnable_web = new Runnable() {
		public void run() {
			mWebView.stopLoading();
			MyLog.i("onekey", "加载web超时");
		}
	};

	Handler mHandler_web = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_key_test_dw);
		sp_CheckItemSelected = getSharedPreferences("ONEKEYTEST_WEBSITE_SELECTED_LIST",
				Activity.MODE_PRIVATE);
		mAddress = new Address_DW(getSharedPreferences("HISTORY_RECORD",
				Activity.MODE_PRIVATE).getString("ADDR_RECORD_DW", ""));

		// The four loops build identical default lists from arrays of the same length; index i in
		// one list is the same site in all of them, which setWebConfig depends on.
		mDefaultDNSConfig = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < mWebsiteArray_dns.length; i++) {
			ArrayList<String> item = new ArrayList<String>();
			item.add(mWebsiteNameArray_dns[i]);
			item.add(mWebsiteArray_dns[i]);
			item.add("10");
			mDefaultDNSConfig.add(item);
		}
		mDefaultPingConfig = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < mWebsiteArray_ping.length; i++) {
			ArrayList<String> item = new ArrayList<String>();
			item.add(mWebsiteNameArray_ping[i]);
			item.add(mWebsiteArray_ping[i]);
			item.add("10");
			mDefaultPingConfig.add(item);
		}
		mDefaultHttpConfig = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < mWebsiteArray_http.length; i++) {
			ArrayList<String> item = new ArrayList<String>();
			item.add(mWebsiteNameArray_http[i]);
			item.add(mWebsiteArray_http[i]);
			item.add("10");
			mDefaultHttpConfig.add(item);
		}
		mDefaultWebConfig = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < mWebsiteArray_web.length; i++) {
			ArrayList<String> item = new ArrayList<String>();
			item.add(mWebsiteNameArray_web[i]);
			item.add(mWebsiteArray_web[i]);
			item.add("10");
			mDefaultWebConfig.add(item);
		}

		// Needs sp_CheckItemSelected and the default lists built above, since it reads both.
		setWebConfig();

		Intent intent = new Intent(getApplicationContext(),
				GeneralService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		mHandler = new Handler();
		btn_setting = (Button) findViewById(R.id.btn_setting);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(showName);
		rl_title_tip = (RelativeLayout) findViewById(R.id.rl_title_tip);
		tv_title_tip = (TextView) findViewById(R.id.tv_title_tip);
		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		cb_lc = (CheckBox) findViewById(R.id.checkBox1);
		// The on-screen checkbox mirrors the OKT_LC preference (continuous mode); testFinish and
		// submitResult read the checkbox, not the preference.
		cb_lc.setChecked(getSharedPreferences("ONEKEYTEST_CONFIG",
				Activity.MODE_PRIVATE).getBoolean("OKT_LC", false));
		cb_lc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				getSharedPreferences("ONEKEYTEST_CONFIG", Activity.MODE_PRIVATE)
						.edit().putBoolean("OKT_LC", isChecked).commit();
			}
		});

		// Opens the settings dialog: continuous mode, round count, interval in seconds, and the
		// site list with a checkbox each.
		btn_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OneKeyTest_DW.this);
				View view = View.inflate(OneKeyTest_DW.this,
						R.layout.onekeytest_dw_setting, null);
				final CheckBox cb = (CheckBox) view.findViewById(R.id.cb_lc);
				final EditText et_testcount = (EditText) view
						.findViewById(R.id.et_testcount);
				final EditText et_timedex = (EditText) view
						.findViewById(R.id.et_testtimedex);
				final SharedPreferences tmp = getSharedPreferences(
						"ONEKEYTEST_CONFIG", Activity.MODE_PRIVATE);
				cb.setChecked(tmp.getBoolean("OKT_LC", false));
				et_testcount.setText(tmp.getInt("OKT_TEST_COUNT", 1) + "");
				et_timedex.setText(tmp.getInt("OKT_TEST_TIMEDEX", 5) + "");

				ListView lv_url = (ListView) view.findViewById(R.id.lv_url);
				// One map per site in the shared list order; "text" is the label and "img" the
				// checked state. The OK handler reads "img" back by position, so the order must
				// match checkedItemsList.
				final List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < webSiteNameList.size(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("text", webSiteNameList.get(i));
					map.put("img", checkedItemsList.get(i));
					datas.add(map);
				}
				final OneKeyTestUrlAdapter mAdapter = new OneKeyTestUrlAdapter(
						OneKeyTest_DW.this, datas);
				lv_url.setAdapter(mAdapter);

				builder.setView(view);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Copying the choice to the main checkbox also writes OKT_LC through its
						// change listener.
						cb_lc.setChecked(cb.isChecked());
						// The count and interval are checked only in continuous mode. Non-numeric
						// or negative input is not rejected here, and an empty or non-numeric field
						// with the box unchecked keeps the saved value.
						if (cb.isChecked()) {
							DialogControl.Show(dialog);
							if (et_timedex.getText().toString().trim()
									.length() == 0) {
								IToast.show(OneKeyTest_DW.this, "请输入测试间隔",
										16);
								return;
							} else if (et_testcount.getText().toString().trim()
									.length() == 0) {
								IToast.show(OneKeyTest_DW.this, "请输入测试次数",
										16);
								return;
							} else if (Integer.valueOf(
									et_timedex.getText().toString().trim())
									.intValue() == 0) {
								IToast.show(OneKeyTest_DW.this, "测试间隔不能小于等于0",
										16);
								return;
							} else if (Integer.valueOf(
									et_testcount.getText().toString().trim())
									.intValue() == 0) {
								IToast.show(OneKeyTest_DW.this, "测试次数不能小于等于0",
										16);
								return;
							}
						}
						// An unparsable field falls back to the currently saved value through
						// parseIntOr, e.g. "abc" in the count field with the box unchecked keeps
						// the saved count, and an empty field keeps it too.
						tmp.edit()
								.putBoolean("OKT_LC", cb.isChecked())
								.putInt(
										"OKT_TEST_COUNT",
										parseIntOr(et_testcount.getText().toString(),
												tmp.getInt("OKT_TEST_COUNT", 1)))
								.putInt(
										"OKT_TEST_TIMEDEX",
										parseIntOr(et_timedex.getText().toString(),
												tmp.getInt("OKT_TEST_TIMEDEX", 5))).commit();
						// Writes each site's new checked state under its host key, then
						// setWebConfig rebuilds the selected lists from those keys.
						SharedPreferences.Editor editor = sp_CheckItemSelected.edit();
						for (int i = 0; i < datas.size(); i++) {
							checkedItemsList.set(i, (Boolean) datas.get(i).get(
									"img"));
							editor.putBoolean(webSiteUrlList.get(i),
									checkedItemsList.get(i));
						}
						editor.commit();
						setWebConfig();
						// All four config lists are filled together, so an empty DNS list means no
						// site is selected; DialogControl.Show is called to keep the dialog up in
						// that case and Hide otherwise.
						if (mDnsConfig.size() <= 0) {
							IToast.show(OneKeyTest_DW.this, "请选择测试网站", 16);
							DialogControl.Show(dialog);
						} else {
							DialogControl.Hide(dialog);
						}
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogControl.Hide(dialog);
					}
				});
				// Opens the custom-site editor with request code 100001; onActivityResult reloads
				// the site lists when it returns.
				builder.setNeutralButton("自定义", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(OneKeyTest_DW.this,
								WebSiteSetting.class);
						intent.putExtra("type", "上网测试");
						startActivityForResult(intent, 100001);
						DialogControl.Hide(dialog);
					}
				});
				builder.create();
				builder.show();
			}
		});

		mDNSLinearLayout = (LinearLayout) findViewById(R.id.dns_linear_layout);
		mPingLinearLayout = (LinearLayout) findViewById(R.id.ping_linear_layout);
		mHttpLinearLayout = (LinearLayout) findViewById(R.id.http_linear_layout);
		mWebsiteLinearLayout = (LinearLayout) findViewById(R.id.website_linear_layout);
		mPingStream = (TextView) findViewById(R.id.ping_stream);
		mCur_speed = (TextView) findViewById(R.id.cur_speed);
		mCur_speed_upload = (TextView) findViewById(R.id.cur_speed_upload);
		tv_http_upload_avgspeed = (TextView) findViewById(R.id.tv_http_upload_avgspeed);
		tv_http_upload_maxspeed = (TextView) findViewById(R.id.tv_http_upload_maxspeed);
		mCur_speed_ftp = (TextView) findViewById(R.id.cur_speed_ftp);
		tv_ftp_download_avgspeed = (TextView) findViewById(R.id.tv_ftp_download_avgspeed);
		tv_ftp_download_maxspeed = (TextView) findViewById(R.id.tv_ftp_download_maxspeed);
		tv_ftp_upload_avgspeed = (TextView) findViewById(R.id.tv_ftp_upload_avgspeed);
		tv_ftp_upload_maxspeed = (TextView) findViewById(R.id.tv_ftp_upload_maxspeed);
		mFrameLayoutView = (View) findViewById(R.id.frame_layout_view);
		// Returning true consumes every touch on this overlay layer, so touches never reach the
		// views beneath it.
		mFrameLayoutView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mWebView = (WebView) findViewById(R.id.webview);
		mStartBtn = (Button) findViewById(R.id.startBtn);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Clears result rows and speed labels and shortens the JVM address cache before any test
		// runs.
		onInit();
		// Asks the server for this device's external IP; the reply comes back through
		// handleMessage, which matches it by the path's hash code.
		NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(
				this,
				new MtnosHttpHandler(this, this)
						.setNetworkAbnormal(false),
				url_extip , null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is ignored: any return from the site editor reloads the lists, since the
		// custom sites may have changed.
		if (requestCode == 100001) {
			setWebConfig();
		}
	}

	/**
	 * Rebuilds the shared site lists and the four selected-site lists from scratch, so calling it
	 * again never duplicates entries. Built-in sites come first, then the custom sites saved under
	 * the type "上网测试" in the config database.
	 */
	private void setWebConfig() {
		checkedItemsList.clear();
		webSiteNameList.clear();
		webSiteUrlList.clear();
		mHttpConfig.clear();
		mDnsConfig.clear();
		mPingConfig.clear();
		mWebConfig.clear();
		for (int i = 0; i < mDefaultHttpConfig.size(); i++) {
			ArrayList<String> item = mDefaultHttpConfig.get(i);
			webSiteNameList.add(item.get(0));
			// With no saved choice, only the first built-in site (i == 0) is selected, so a fresh
			// install tests one site.
			boolean tmpboolean = sp_CheckItemSelected.getBoolean(item.get(1),
					i == 0);
			checkedItemsList.add(tmpboolean);
			webSiteUrlList.add(item.get(1));
			if (tmpboolean) {
				mHttpConfig.add(mDefaultHttpConfig.get(i));
				mDnsConfig.add(mDefaultDNSConfig.get(i));
				mPingConfig.add(mDefaultPingConfig.get(i));
				mWebConfig.add(mDefaultDNSConfig.get(i));
			}
		}
		SQLiteHelperOfConfig sqlHelper_config = new SQLiteHelperOfConfig(this);
		Cursor cursor = WebSiteDB.query(sqlHelper_config.getReadableDatabase(),
				"上网测试");
		while (cursor.moveToNext()) {
			webSiteNameList.add("（自）" + cursor.getString(0));
			webSiteUrlList.add(cursor.getString(1).replace("http://", ""));
			boolean tmpboolean = sp_CheckItemSelected.getBoolean(cursor
					.getString(1).replace("http://", ""), false);
			checkedItemsList.add(tmpboolean);
			if (tmpboolean) {
				ArrayList<String> ls = new ArrayList<String>();
				ls.add("（自）" + cursor.getString(0));
				ls.add(cursor.getString(1).replace("http://", ""));
				ls.add("10");
				mHttpConfig.add(ls);
				mDnsConfig.add(ls);
				mPingConfig.add(ls);
				mWebConfig.add(ls);

			}
		}
	}

	/**
	 * Index of the next host to test; DNSTest increments it right after starting a lookup, so
	 * inside the callback the current host is at dnsTestIndex - 1.
	 */
	private int dnsTestIndex = 0;

	/**
	 * Tests one host per call: it starts a DnsTest, and the listener records the result and calls
	 * DNSTest again for the next host. Past the last host it resets pingTestIndex and starts the
	 * ping stage, so the stages run strictly in sequence.
	 */
	private void DNSTest() {
		MyLog.d("onekey", "DNS测试:" + dnsTestIndex);
		if (dnsTestIndex < mDnsConfig.size()) {
			if (isExit)
				return;
			// Pauses one second between consecutive hosts, not before the first.
			if (dnsTestIndex != 0) {
				SystemClock.sleep(1000);
			}
			final String testUrl = mDnsConfig.get(dnsTestIndex).get(1);
			dnsTest = new DnsTest(testUrl);
			dnsTest.setOnDnsListener(new OnDnsListener() {

				@Override
				public void OnFinish(final String ip, final long delay) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							dnsInfo.setIp(ip);
							dnsInfo.setDelay((int) delay);
							dnsInfo.setEndtime(DateTimeUtil
									.getCurrDateTimeStr());
							try {
								mDNSJSONArray.put(dnsInfo.getJsonObject());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Keeps the smallest successful delay: for delays 120, -1 and 80
							// dnsDelay becomes 120, ignores -1, then becomes 80.
							if (delay != -1
									&& (dnsDelay == -1 || delay < dnsDelay)) {
								dnsDelay = (int) delay;
							}
							// dnsTestIndex was incremented after startTest, so the host that just
							// finished is at index - 1.
							String url = mDnsConfig.get(dnsTestIndex - 1).get(1);
							addItem(mDNSLinearLayout, R.layout.dns_linear_layout_row,
									new String[] { url, ip, delay + "" },
									new int[] { R.id.tv_url, R.id.tv_ip,
											R.id.tv_delay });
							DNSTest();
						}
					});

				}
			});
			// The info object for this lookup is taken from the service before starting, and the
			// callback fills in IP, delay and end time on it.
			dnsInfo = mService.getDNSInfo();
			dnsInfo.setUrl(testUrl);
			dnsTest.startTest();
			dnsTestIndex++;
			return;
		} else {
			pingTestIndex = 0;
			pingTest();
			return;
		}
	}

	/**
	 * Appends a divider and then one inflated row, setting each text on the view with the matching
	 * id. If the arrays are null or differ in length nothing is added, not even the divider.
	 */
	private void addItem(LinearLayout ll, int layout, String[] texts, int[] resids) {
		if (texts != null && resids != null && texts.length == resids.length) {
			addDivLine(ll);
			View view = View.inflate(OneKeyTest_DW.this, layout, null);
			for (int i = 0; i < texts.length; i++) {
				((TextView) view.findViewById(resids[i])).setText(texts[i]);
			}
			ll.addView(view);
		}
	}

	/**
	 * Removes the last divider-and-row pair that addItem added: with 6 children it removes indexes
	 * 4 and 5. With 0 or 1 child nothing is removed.
	 */
	private void removeItem(LinearLayout ll) {

		if (ll.getChildCount() > 1) {
			ll.removeViews(ll.getChildCount() - 2, 2);
		}
	}

	/**
	 * A full-width, 1-pixel-high line in the blue_line color.
	 */
	private void addDivLine(LinearLayout ll) {
		View view = new View(this);
		view.setBackgroundColor(getResources().getColor(R.color.blue_line));
		LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT, 1);
		ll.addView(view, llp);
	}

	private TestInfoDNS dnsInfo;
	private int httpDownloadTestIndex = 0;
	private TestInfoHttp httpInfo = new TestInfoHttp();

	/**
	 * Tests one HTTP site per call: a placeholder row appears first, and the finish callback
	 * replaces it with the measured delay and speed, stores a JSON entry, and after 100 ms runs
	 * the next index. Once the index reaches the list size, the HTTP upload stage runs instead.
	 */
	private void httpDownloadTest() {
		MyLog.d("onekey", "HttpDownloadTest测试:" + httpDownloadTestIndex);
		if (isExit)
			return;
		if (mHttpConfig.size() <= httpDownloadTestIndex) {
			httpUploadTest();
			return;
		}
		// The placeholder row with empty delay and speed is what removeItem takes away in OnFinish
		// before adding the final row.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				addItem(mHttpLinearLayout, R.layout.http_linear_layout_row,
						new String[] {
								mHttpConfig.get(httpDownloadTestIndex).get(1),
								"", "" }, new int[] { R.id.tv_site, R.id.tv_delay,
								R.id.tv_speed });
			}
		});
		final SpeedTest st = new SpeedTest(this, 1, 15000, mHttpConfig.get(
				httpDownloadTestIndex).get(1), 4);
		st.AddOnHttpListener(new OnHttpListener() {

			@Override
			public void OnSpeedListen(final int speed) {
				MyLog.d("onekey", "speed:" + speed);
				// Stores the sample for collectdata and shows it live while the test runs.
				dl_speed = speed;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mCur_speed.setText(String.format("%d kbps", dl_speed));
					}
				});
				// Cancelling mid-download is noticed only at the next speed sample, which calls
				// StopTest.
				if (isExit) {
					st.StopTest();
				}
			}

			@Override
			public void OnFinish(final long delay, final int avgspeed,
					final int maxspeed, final int loadsuccesscount,
					final float loadsize) {
				// The summary keeps the best average among all HTTP sites; a delay of -1 shows
				// "N/A" in both the delay and speed columns.
				if (avgspeed > httpDlSpeed) {
					httpDlSpeed = avgspeed;
				}

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						removeItem(mHttpLinearLayout);
						addItem(mHttpLinearLayout, R.layout.http_linear_layout_row,
								new String[] {
										mHttpConfig.get(httpDownloadTestIndex)
												.get(1),
										(delay == -1 ? "N/A" : delay + ""),
										(delay == -1 ? "N/A" : avgspeed + "") },
								new int[] { R.id.tv_site, R.id.tv_delay,
										R.id.tv_speed });
						mCur_speed.setText("");
					}
				});

				// info points to the same object as httpInfo, which is set after StartTest from
				// mService.getHttpInfo(), so the values set below land on the object the thread
				// later serializes.
				final TestInfoHttp info = httpInfo;
				final JSONArray httpArray = mHttpJSONArray;
				final String host = mHttpConfig.get(httpDownloadTestIndex).get(1);
				httpInfo.setUrl(mHttpConfig.get(httpDownloadTestIndex).get(1));
				httpInfo.setDl_delay((int) delay);
				httpInfo.setDl_size(loadsize);
				httpInfo.setDl_filenum(loadsuccesscount);
				httpInfo.setDl_speed(avgspeed);
				httpInfo.setDl_maxspeed(maxspeed);
				httpInfo.setEndtime(DateTimeUtil.getCurrDateTimeStr());
				// The IP is resolved on a separate thread because it does a network lookup. The
				// JSON entry is put after the lookup, so it includes the IP when one is found.
				new Thread() {
					@Override
					public void run() {
						try {
							InetAddress inetAddress = InetAddress
									.getByName(host);
							info.setIp(inetAddress.getHostAddress());
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
						try {
							MyLog.d("onekey", "http测试:"
									+ info.getJsonObject().toString());
							httpArray.put(info.getJsonObject());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.start();
				// The 100 ms delay lets the posted row update and the next site start from the
				// handler rather than from inside the listener.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						httpDownloadTestIndex++;
						httpDownloadTest();

					}
				}, 100);
			}

			@Override
			public void OnSpeedListen(int speed, int avgspeed, float loadsize) {

			}
		});
		st.StartTest();
		// Fetched after StartTest; the listener reads the field when it fires, so it fills this
		// object.
		httpInfo = mService.getHttpInfo();
	}

	private TestInfoHttp_upload httpInfo_upload = new TestInfoHttp_upload();

	/**
	 * Runs one HTTP upload to the app's own server and records its result; the finish callback
	 * goes on to the FTP stage without any pause.
	 */
	private void httpUploadTest() {
		MyLog.d("onekey", "httpUploadTest测试");
		if (isExit)
			return;
		final SpeedTest_Upload stu = new SpeedTest_Upload(this, 15000, 4,
				"http://" + NetWorkUtil.getInstance().getServer_host(this) + "/uep/UploadFiles.aspx");
		stu.AddOnHttpListener(new OnHttpListener() {

			@Override
			public void OnSpeedListen(final int speed) {

			}

			@Override
			public void OnSpeedListen(final int speed, final int avgspeed,
					final float loadsize) {
				MyLog.d("onekey", "speed:" + speed);
				dl_speed = speed;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mCur_speed_upload.setText(String.format("%d kbps",
								speed));
						tv_http_upload_avgspeed.setText(String.format("%d",
								avgspeed));
					}
				});
				if (isExit) {
					stu.StopTest();
				}
			}

			@Override
			public void OnFinish(long delay, final int avgspeed,
					final int maxspeed, final int loadsuccesscount,
					final float loadsize) {
				// Only the max speed of this single upload feeds the summary value passed to the
				// result screen.
				httpUlSpeed = maxspeed;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						tv_http_upload_maxspeed.setText(String.format("%d",
								maxspeed));
						mCur_speed_upload.setText("");
					}
				});
				// Keeps the part of the server host before the first ':', so a "host:port" value
				// records only the host.
				httpInfo_upload.setIp(NetWorkUtil.getInstance().getServer_host(OneKeyTest_DW.this).split(":")[0]);
				httpInfo_upload.setUl_delay((int) delay);
				httpInfo_upload.setUl_filenum(loadsuccesscount);
				httpInfo_upload.setUl_maxspeed(maxspeed);
				httpInfo_upload.setUl_size(loadsize);
				httpInfo_upload.setUl_speed(avgspeed);
				httpInfo_upload.setEndtime(DateTimeUtil.getCurrDateTimeStr());
				try {
					mHttp_uploadJSONArray.put(httpInfo_upload.getJsonObject());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ftpTest();
			}

		});
		stu.StartTest();
		httpInfo_upload = mService.getHttpInfo_upload();
	}

	private TestInfoFTP testinfoFTP = new TestInfoFTP();

	private String errorinfo = "";

	/**
	 * Runs the FTP download and upload as one test. The first row in the FTP address table
	 * replaces the built-in settings when there is one, and a failed database read keeps the
	 * built-in settings. Upload finish, or a failed pre-check, starts the web stage at index 0.
	 */
	private void ftpTest() {
		MyLog.d("onekey", "ftpTest测试");
		if (isExit)
			return;
		Config_FTP configftp = new Config_FTP();
		configftp.setIp("203.0.113.10");
		configftp.setPort(21);
		configftp.setUsername("ceshi");
		configftp.setPassword("FTP_PASSWORD");
		configftp.setDownload_filename_1("16MB.rar");
		configftp.setUpload_filefilesize_1(8192L);
		try {
			SQLiteHelperOfConfig sqlHelper_config = new SQLiteHelperOfConfig(
					this);
			SQLiteDatabase db = sqlHelper_config.getReadableDatabase();
			final List<Config_FTP> config_FTPs = FtpAddressInfoDB.query(db);
			db.close();
			if (config_FTPs.size() > 0) {
				configftp = config_FTPs.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The upload size is divided by 1024 before being passed in, so the default 8192 becomes
		// 8.0.
		final FtpTest ft = new FtpTest(this, configftp.getIp(),
				configftp.getPort(), configftp.getUsername(),
				configftp.getPassword(), 4, configftp.getDownload_filename_1(),
				configftp.getUpload_filefilesize_1() / 1024f, 1, 15000);
		ft.AddOnFtpListener(new OnFtpListener() {

			@Override
			public void OnFtpUpLoadUpdate(long upLoadFileSize,
					final int avgspeed, final int curspeed) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mCur_speed_ftp.setText(String.format("%d kbps",
								curspeed));
						tv_ftp_upload_avgspeed.setText(String.format("%d",
								avgspeed));
					}
				});
				if (isExit) {
					ft.StopTest();
				}
			}

			@Override
			public void OnFtpUpLoadFinish(long upLoadFileSize,
					final int avgspeed, final int maxspeed, int uploadfiles) {
				// Upload finish is where the FTP JSON entry is written, carrying the download
				// fields set in OnFtpDownLoadFinish and the upload fields set here.
				ftpUlSpeed = maxspeed;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mCur_speed_ftp.setText("");

						tv_ftp_upload_avgspeed.setText(String.format("%d",
								avgspeed));
						tv_ftp_upload_maxspeed.setText(String.format("%d",
								maxspeed));
					}
				});
				testinfoFTP.setEndtime(DateTimeUtil.getCurrDateTimeStr());
				testinfoFTP.setUl_filenum(uploadfiles);
				testinfoFTP.setUl_maxspeed(maxspeed);
				testinfoFTP.setUl_size((int) upLoadFileSize);
				testinfoFTP.setUl_speed(avgspeed);
				try {
					mFtpJSONArray.put(testinfoFTP.getJsonObject());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The web stage is started through the handler because WebTest drives mWebView,
				// which lives on the main thread.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						webTestIndex = 0;
						webTest();
					}
				});
			}

			@Override
			public void OnFtpDownLoadUpdate(long downLoadFileSize,
					final int avgspeed, final int curspeed) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mCur_speed_ftp.setText(String.format("%d kbps",
								curspeed));
						tv_ftp_download_avgspeed.setText(String.format("%d",
								avgspeed));
					}
				});
				if (isExit) {
					ft.StopTest();
				}
			}

			@Override
			public void OnFtpDownLoadFinish(long downLoadFileSize,
					final int avgspeed, final int maxspeed, int downloadfiles) {
				// Download finish only fills the download fields; nothing is written to the JSON
				// array until the upload also finishes.
				ftpDlSpeed = maxspeed;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mCur_speed_ftp.setText("");
						tv_ftp_download_avgspeed.setText(String.format("%d",
								avgspeed));
						tv_ftp_download_maxspeed.setText(String.format("%d",
								maxspeed));
					}
				});
				testinfoFTP.setDl_filenum(downloadfiles);
				testinfoFTP.setDl_maxspeed(maxspeed);
				testinfoFTP.setDl_size((int) downLoadFileSize);
				testinfoFTP.setDl_speed(avgspeed);
			}
		});

		MyLog.d("onekey", "连接FTP服务中...");
		mHandler.post(new Runnable() {
			public void run() {
				mCur_speed_ftp.setText("连接FTP服务中...");
			}
		});

		// When CheckCondition fails, the text left in errorinfo is shown in the FTP speed label
		// and the web stage starts without an FTP entry.
		if (ft.CheckCondition(errorinfo)) {
			ft.StartTest();
			testinfoFTP = mService.getFtpInfo();
		} else {
			mHandler.post(new Runnable() {
				public void run() {
					mCur_speed_ftp.setText(errorinfo);
					webTestIndex = 0;
					webTest();
				}
			});
		}
	}

	/**
	 * Static like isExit, and reset to 0 by begintest and by the FTP stage before each web stage.
	 */
	private static int webTestIndex = 0;
	private TestInfoWeb testInfoWeb = new TestInfoWeb();

	/**
	 * web浏览测试
	 */
	private void webTest() {

		// Loads one site per call in the WebView; the finish callback records it and calls webTest
		// again, and past the last site testFinish ends the round. The index is checked before
		// isExit, so a cancelled run that has no sites left still reaches testFinish, which
		// returns on isExit.
		MyLog.d("onekey", "webTest测试:" + webTestIndex);
		if (webTestIndex < mWebConfig.size()) {
			if (webTestIndex != 0) {
				SystemClock.sleep(1000);
			}
		} else {
			testFinish();
			return;
		}
		if (isExit)
			return;
		// Index 0 is the label and index 1 the host without scheme.
		final String webName = mWebConfig.get(webTestIndex).get(0);
		final String testUrl = mWebConfig.get(webTestIndex).get(1);
		webTest = new WebTest(this, mWebView, testUrl);
		webTest.setOnWebListener(new OnWebListener() {

			@Override
			public void OnFinish(String url, final long avgSpeed,
					final long totalFlow, final long loadingTime) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The browser summary keeps the highest average speed across sites.
						if (avgSpeed > browserSpeed) {
							browserSpeed = (int) avgSpeed;
						}
						testInfoWeb.setDuration((int) loadingTime);
						testInfoWeb.setDl_size((int) totalFlow);
						testInfoWeb.setEndtime(DateTimeUtil.getCurrDateTimeStr());
						try {
							mWebJSONArray.put(testInfoWeb.getJsonObject());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The size column shows totalFlow times 8 divided by 1000, so 25000 shows
						// as 200; -1 flow, 0 speed or -1 time show "N/A".
						addItem(mWebsiteLinearLayout, R.layout.webview_linear_layout_row,
								new String[] {
										webName,
										(totalFlow == -1 ? "N/A" : totalFlow * 8
												/ 1000 + ""),
										(avgSpeed == 0 ? "N/A" : avgSpeed + ""),
										(loadingTime == -1 ? "N/A" : loadingTime
												+ "") },
								new int[] { R.id.tv_site, R.id.tv_websize,
										R.id.tv_speed, R.id.tv_finishtime });
						webTest();
					}
				});
			}
		});
		// Incremented before the load starts, so the callback's recursive call moves to the next
		// site.
		webTestIndex++;
		// A new info object is fetched for each site and filled by the finish callback.
		testInfoWeb = mService.getWebInfo();
		testInfoWeb.setUrl(testUrl);
		webTest.startTest();
	}

	private int pingTestIndex = 0;
	private TestInfoPing testInfoPing;

	/**
	 * ping测试
	 */
	private void pingTest() {
		// Pings one host per call, with the same index-then-recurse pattern as DNSTest; past the
		// last host it resets the HTTP index and starts the download stage.
		MyLog.d("onekey", "pingTest测试:" + pingTestIndex);
		if (pingTestIndex < mPingConfig.size()) {
			if (pingTestIndex != 0) {
				SystemClock.sleep(1000);
			}
		} else {
			httpDownloadTestIndex = 0;
			httpDownloadTest();
			return;

		}
		if (isExit)
			return;
		final String testUrl = mPingConfig.get(pingTestIndex).get(1);
		// The 10 passed here is the same per-host count as the ping row in the site lists; the
		// live callback shows each reply's icmp sequence and time.
		pingTest = new cn.cytenix.util.test.PingTest(testUrl, 10);
		pingTest.setOnPingListener(new OnPingListener() {

			@Override
			public void OnPingListen(final int icmp, final int delay) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mPingStream.setText(String.format("icmp=%d\ttime=%dms",
								icmp, delay));
					}
				});
			}

			@Override
			public void OnPingFinish(final int delay, final int jitter,
					final int lossrate, final String ip, final String pingtext) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Keeps the smallest successful average delay, as for DNS; -1 results are
						// skipped.
						if (delay != -1 && (pingDelay == -1 || delay < pingDelay)) {
							pingDelay = delay;
						}
						testInfoPing.setEndtime(DateTimeUtil.getCurrDateTimeStr());
						testInfoPing.setDelay(delay);
						testInfoPing.setJitter(jitter);
						testInfoPing.setLossrate(lossrate);
						testInfoPing.setIp(ip);
						testInfoPing.setPingtext(pingtext);
						try {
							mPingJSONArray.put(testInfoPing.getJsonObject());
						} catch (Exception e) {
							e.printStackTrace();
						}
						addItem(mPingLinearLayout, R.layout.ping_linear_layout_row,
								new String[] { testUrl, delay + "", jitter + "",
										lossrate + "" }, new int[] { R.id.tv_url,
										R.id.tv_response, R.id.tv_jitter,
										R.id.tv_lossrate });
						// Called from the handler, so the next ping starts only after this
						// result's row is added.
						pingTest();
					}
				});
			}
		});
		testInfoPing = mService.getPingInfo();
		testInfoPing.setUrl(testUrl);
		pingTest.startTest();
		// Incremented after startTest; the callback reads testUrl from the closure, not the index,
		// so it is not affected.
		pingTestIndex++;
	}

	/**
	 * Ends one round. In single mode, or on the last continuous round, it restores the idle UI,
	 * stops data collection and submits; otherwise it submits and schedules the next round.
	 * Returns at once when the user has cancelled, so a cancelled run submits nothing.
	 */
	private void testFinish() {
		if (isExit)
			return;
		final SharedPreferences tmp = getSharedPreferences("ONEKEYTEST_CONFIG",
				Activity.MODE_PRIVATE);
		// Example with count 3: rounds 1 and 2 go to the else branch and schedule another round;
		// round 3 meets testindex >= 3 and finishes.
		if (!cb_lc.isChecked() || testindex >= tmp.getInt("OKT_TEST_COUNT", 1)) {
			mProgressBar.setVisibility(View.INVISIBLE);
			mStartBtn.setVisibility(View.VISIBLE);
			ll_left.setVisibility(View.VISIBLE);
			rl_title_tip.setVisibility(View.GONE);
			// Setting isDone makes collectdata stop adding snapshots from the timer and the cell
			// listener.
			isDone = true;
			submitResult();

			// The summary screen opens only in single mode; continuous runs end with the toast
			// alone.
			if (!cb_lc.isChecked()) {
				Intent intent = new Intent(OneKeyTest_DW.this,
						OneKeyTestRsultView_DW.class);
				intent.putExtra("dnsdelay", dnsDelay);
				intent.putExtra("pingdelay", pingDelay);
				intent.putExtra("httpspeed", httpDlSpeed);
				intent.putExtra("httpspeed_u", httpUlSpeed);
				intent.putExtra("ftpdownspeed", ftpDlSpeed);
				intent.putExtra("ftpuploadspeed", ftpUlSpeed);
				intent.putExtra("browserspeed", browserSpeed);
				startActivity(intent);
				overridePendingTransition(R.anim.view_push_left_in,
						R.anim.view_push_left_out);
			}
			IToast.show(this, "测试完成!", 16);
		} else {
			submitResult();
			// The interval is saved in seconds: 5 gives a 5000 ms delay before testindex increases
			// and the next round starts.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					testindex++;
					begintest();
				}
			}, tmp.getInt("OKT_TEST_TIMEDEX", 5) * 1000);
		}
	}

	/**
	 * Entry point from the start button: resets the round counter, asks for the test address
	 * prefilled from the last saved one, and starts the first round once the input passes.
	 */
	public void onStartTest(View v) {
		testindex = 1;
		LayoutInflater inflater = getLayoutInflater();
		View layout1 = inflater.inflate(R.layout.submitdialog_dw, null);
		final EditText et_addr_jz = (EditText) layout1
				.findViewById(R.id.et_addr_jz);
		final EditText et_addr_ly = (EditText) layout1
				.findViewById(R.id.et_addr_ly);
		final EditText et_addr_ly_num = (EditText) layout1
				.findViewById(R.id.et_addr_ly_num);
		final RadioGroup mRadioGroup = (RadioGroup) layout1
				.findViewById(R.id.radioGroup1);
		RelativeLayout rl = (RelativeLayout) layout1.findViewById(R.id.relativ);
		rl.setVisibility(View.GONE);
		layout1.findViewById(R.id.view_line).setVisibility(View.GONE);
		final Button btn_jz = (Button) layout1.findViewById(R.id.btn_clc_jz);
		final Button btn_ly = (Button) layout1.findViewById(R.id.btn_clc_ly);
		final Button btn_ly_num = (Button) layout1
				.findViewById(R.id.btn_clc_ly_num);
		btn_jz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_addr_jz.setText("");
			}
		});
		btn_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_addr_ly.setText("");
			}
		});
		btn_ly_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_addr_ly_num.setText("");
			}
		});
		et_addr_jz.setText(mAddress.basename);
		et_addr_ly.setText(mAddress.buildingname);
		et_addr_ly_num.setText(mAddress.buildingnumber);
		// testpoint -1 clears the selection and 1 to 5 pick the matching radio; other values leave
		// the group as the layout set it.
		switch (mAddress.testpoint) {
		case -1:
			mRadioGroup.check(-1);
			break;
		case 1:
			mRadioGroup.check(R.id.radio1);
			break;
		case 2:
			mRadioGroup.check(R.id.radio2);
			break;
		case 3:
			mRadioGroup.check(R.id.radio3);
			break;
		case 4:
			mRadioGroup.check(R.id.radio4);
			break;
		case 5:
			mRadioGroup.check(R.id.radio5);
			break;
		default:
			break;
		}

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("请填写测试地址");
		mBuilder.setView(layout1);
		// The negative button is labelled as the start button and the positive one as cancel.
		// DialogControl.Show is called before validation and Hide only once every check passes.
		mBuilder.setNegativeButton("开始测试", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DialogControl.Show(dialog);
				// The name, building, floor and test point are required only when
				// isMustInputAddr() returns true; otherwise empty values are accepted.
				if (et_addr_jz.getText().toString().trim().length() == 0 && isMustInputAddr()) {
					IToast.show(OneKeyTest_DW.this, "请输入基站名称", 16);
				} else if (et_addr_ly.getText().toString().trim().length() == 0 && isMustInputAddr()) {
					IToast.show(OneKeyTest_DW.this, "请输入楼宇名称", 16);
				} else if (et_addr_ly_num.getText().toString().trim().length() == 0 && isMustInputAddr()) {
					IToast.show(OneKeyTest_DW.this, "请输入楼宇楼层", 16);
				} else if (mRadioGroup.getCheckedRadioButtonId() == -1 && isMustInputAddr()) {
					IToast.show(OneKeyTest_DW.this, "请选择测试点", 16);
				} else {
					DialogControl.Hide(dialog);
					mAddress.basename = et_addr_jz.getText().toString().trim();
					mAddress.buildingname = et_addr_ly.getText().toString()
							.trim();
					mAddress.buildingnumber = et_addr_ly_num.getText()
							.toString().trim();
					// If no radio is checked, mAddress.testpoint keeps its previous value.
					if (mRadioGroup.getCheckedRadioButtonId() == R.id.radio1) {
						mAddress.testpoint = 1;
					} else if (mRadioGroup.getCheckedRadioButtonId() == R.id.radio2) {
						mAddress.testpoint = 2;
					} else if (mRadioGroup.getCheckedRadioButtonId() == R.id.radio3) {
						mAddress.testpoint = 3;
					} else if (mRadioGroup.getCheckedRadioButtonId() == R.id.radio4) {
						mAddress.testpoint = 4;
					} else if (mRadioGroup.getCheckedRadioButtonId() == R.id.radio5) {
						mAddress.testpoint = 5;
					}
					// Saved in the form that onCreate reads back into Address_DW, so the next run
					// prefills the same address.
					getSharedPreferences("HISTORY_RECORD", Activity.MODE_PRIVATE)
							.edit()
							.putString("ADDR_RECORD_DW", mAddress.getDes())
							.commit();
					// The title tip showing round progress is visible only in continuous mode.
					if (getSharedPreferences("ONEKEYTEST_CONFIG",
							Activity.MODE_PRIVATE).getBoolean("OKT_LC",
									false)) {
						rl_title_tip.setVisibility(View.VISIBLE);
					} else {
						rl_title_tip.setVisibility(View.GONE);
					}
					begintest();
				}
			}
		});
		mBuilder.setPositiveButton("取消", null);
		mBuilder.create();
		mBuilder.show();
	}

	/**
	 * Starts one round; called by onStartTest and by the timer in testFinish for each later round.
	 * Each call makes fresh JSON arrays, so earlier rounds' results, already submitted, are left
	 * untouched.
	 */
	private void begintest() {
		MyLog.d("onekey", "测试id:" + testindex);
		try {
			// A failure here is only logged, and the round then starts with the general object the
			// service returned, or null.
			mGeneralJSONObj = mService.getGeneralInfo();
			mGeneralJSONObj.put("address", mAddress.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mDNSJSONArray = new JSONArray();
		mPingJSONArray = new JSONArray();
		mHttpJSONArray = new JSONArray();
		mHttp_uploadJSONArray = new JSONArray();
		mFtpJSONArray = new JSONArray();
		mWebJSONArray = new JSONArray();
		mCurrentCellArray = new JSONArray();

		mNrelCellArray = new JSONArray();
		mWifiArray = new JSONArray();

		// Collects cell and Wi-Fi data at once and then every second until submitResult cancels
		// this timer; each round creates a new Timer.
		mTimer = new Timer();
		mTimer.schedule(new CollectionTask(), 0, 1000);

		final SharedPreferences mPreferences = getSharedPreferences("ONEKEYTEST_CONFIG",
				Activity.MODE_PRIVATE);
		tv_title_tip.setText(String.format("连测模式(%d/%d),测试间隔%d秒", testindex,
				mPreferences.getInt("OKT_TEST_COUNT", 1), mPreferences
						.getInt("OKT_TEST_TIMEDEX", 5)));
		// Cleared before any stage runs, so a flag left by an earlier cancel does not stop this
		// round.
		isExit = false;
		webTestIndex = 0;
		mWebView.clearHistory();
		mWebView.clearCache(true);
		mStartBtn.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		ll_left.setVisibility(View.GONE);
		// Clears the previous round's rows, so in continuous mode the table shows only the current
		// round.
		onInit();
		isDone = false;
		dnsDelay = -1;
		pingDelay = -1;
		httpDlSpeed = 0;
		httpUlSpeed = 0;
		ftpDlSpeed = 0;
		ftpUlSpeed = 0;
		browserSpeed = 0;
		// The chain starts off the main thread; later steps continue from handler posts and
		// listener callbacks.
		mTestThread = new Thread(new Runnable() {
			public void run() {
				try {
					if (!isExit) {
						dnsTestIndex = 0;
						DNSTest();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mTestThread.start();
	}

	/**
	 * Clears all result rows and speed labels. It also sets the positive and negative address
	 * cache TTL to 1 second, both as a System and a Security property, so repeated lookups of the
	 * same host in DNS tests are not answered from the JVM cache.
	 */
	private void onInit() {
		try {
			System.setProperty("networkaddress.cache.ttl", "1");
			System.setProperty("networkaddress.cache.negative.ttl", "1");
			Security.setProperty("networkaddress.cache.ttl", "1");
			Security.setProperty("networkaddress.cache.negative.ttl", "1");
			mDNSLinearLayout.removeAllViews();
			mPingLinearLayout.removeAllViews();
			mHttpLinearLayout.removeAllViews();
			mWebsiteLinearLayout.removeAllViews();
			mCur_speed.setText("");
			mCur_speed_upload.setText("");
			mCur_speed_ftp.setText("");
			tv_http_upload_avgspeed.setText("");
			tv_http_upload_maxspeed.setText("");
			tv_ftp_download_avgspeed.setText("");
			tv_ftp_download_maxspeed.setText("");
			tv_ftp_upload_avgspeed.setText("");
			tv_ftp_upload_maxspeed.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops collection, then builds the upload payload from the general object and all ten arrays,
	 * stores a history record in single mode, queues the payload in the upload database and starts
	 * CheckforuploadService if it is not running. Any failure is only logged.
	 */
	private void submitResult() {
		try {
			if (mTimer != null) {
				mTimer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			JSONObject resultObj = new JSONObject();
			JSONObject historyObj = new JSONObject();
			// These fields are added at submit time, so they describe the end of the round: end
			// position, address and time.
			mGeneralJSONObj.put("type", dataType);
			mGeneralJSONObj.put("ip_ext", Ip_ept);
			mGeneralJSONObj.put("address", mAddress.getDes());

			mGeneralJSONObj.put("longitude_baidu_end", mService.getBaiduLng());
			mGeneralJSONObj.put("latitude_baidu_end", mService.getBaiduLat());
			mGeneralJSONObj.put("longitude_wgs84_end", mService.getWgs84Lng());
			mGeneralJSONObj.put("latitude_wgs84_end", mService.getWgs84Lat());
			mGeneralJSONObj.put("baidu_address_end", mService.getAddr());
			mGeneralJSONObj.put("endtime", DateTimeUtil.getCurrDateTimeStr());

			resultObj.put("general", mGeneralJSONObj);
			resultObj.put("dns", mDNSJSONArray);
			resultObj.put("ping", mPingJSONArray);
			resultObj.put("http", mHttpJSONArray);
			resultObj.put("http_upload", mHttp_uploadJSONArray);
			resultObj.put("ftp", mFtpJSONArray);
			resultObj.put("browser", mWebJSONArray);
			resultObj.put("cap_main", mCurrentCellArray);
			resultObj.put("cap_nrel", mNrelCellArray);
			resultObj.put("cap_wifi", mWifiArray);

			// The history copy leaves out the three cell and Wi-Fi capture arrays that the
			// uploaded copy includes.
			historyObj.put("general", mGeneralJSONObj);
			historyObj.put("dns", mDNSJSONArray);
			historyObj.put("ping", mPingJSONArray);
			historyObj.put("http", mHttpJSONArray);
			historyObj.put("http_upload", mHttp_uploadJSONArray);
			historyObj.put("ftp", mFtpJSONArray);
			historyObj.put("browser", mWebJSONArray);
			// History is written only in single mode, with record type 3 and the round's start
			// time from the general object.
			if (!cb_lc.isChecked()) {
				SQLiteHelperOfHistoryRecord sqlHelper_history = new SQLiteHelperOfHistoryRecord(
						this);
				SQLiteDatabase db = sqlHelper_history.getWritableDatabase();
				HistoryDB.insert(db, 3, mGeneralJSONObj.getString("starttime"),
						historyObj.toString());
				db.close();
			}

			String result = null;
			// Retries every 100 ms until toString returns without throwing.
			while (true) {
				try {
					result = resultObj.toString();
					break;
				} catch (Exception e) {
					e.printStackTrace();
					SystemClock.sleep(100);
				}
			}

			// The current time in milliseconds is the upload record's id; the body is sent as the
			// reqJSONStr parameter.
			String id = new Date().getTime() + "";
			String url = oneKeyTestUrl;
			String params = "reqJSONStr=" + result;
			SQLiteHelperOfUploadData sqlhelper_UploadData = new SQLiteHelperOfUploadData(
					this);
			SQLiteDatabase db = sqlhelper_UploadData.getWritableDatabase();
			UploadDB.Insert(db, id, showName, url, params, 1);
			db.close();
			if (!Tools.isServiceRunning(OneKeyTest_DW.this,
					CheckforuploadService.class.getName())) {
				startService(new Intent(OneKeyTest_DW.this,
						CheckforuploadService.class));
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Drops pending handler posts first so queued stage steps and the next-round timer do not run
	 * after destroy, then interrupts the test thread, unbinds the service and stops collection.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.i("lifecycle", "onDestroy");
		mHandler.removeCallbacksAndMessages(null);
		if (mTestThread != null && mTestThread.isAlive()) {
			MyLog.i("lifecycle", "interrupt");
			mTestThread.interrupt();
			mTestThread = null;
		}
		if (mBound) {
			unbindService(mConnection);
			mService = null;
			mBound = false;
		}
		try {
			if (mTimer != null) {
				mTimer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Timer body that runs collectdata once per second on the Timer's own thread.
	 */
	private class CollectionTask extends TimerTask {
		@Override
		public void run() {
			collectdata();
			MyLog.i("new", "Task >>> ");
		}
	}

	/**
	 * While the progress bar is visible a round is running, so Back asks for confirmation first.
	 * Otherwise it just closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mProgressBar.getVisibility() == View.VISIBLE) {
				new AlertDialog.Builder(OneKeyTest_DW.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("提示")
						.setMessage("您确定要取消本次测试吗？")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Setting the static flag makes every stage return at its
										// next check and the speed listeners call StopTest on
										// their next sample.
										isExit = true;
										finish();
										overridePendingTransition(
												R.anim.view_push_right_in,
												R.anim.view_push_right_out);
									}
								})
						.setPositiveButton("取消", null).setCancelable(false)
						.show();
				return true;
			} else {
				finish();
				overridePendingTransition(R.anim.view_push_right_in,
						R.anim.view_push_right_out);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Converts dp to pixels, rounding to nearest: at density 1.5, 3 dp gives 4.5 + 0.5 = 5.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Parses after trimming, so " 3 " gives 3 and "abc" or "" gives def. Only
	 * NumberFormatException is caught, so a null s still throws.
	 */
	private static int parseIntOr(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean isDispose = false;
		// Handles only the reply whose what equals the hash code of the external-IP path; returns
		// false for others so they are not treated as handled here.
		if (msg.what == url_extip.hashCode()) {
			isDispose = true;
			JSONObject obj = (JSONObject) msg.obj;
			try {
				Ip_ept = obj.getString("Ip_ext");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isDispose;
	}

	/**
	 * 监听基站
	 */
	private void collectdata() {
		// Stops once the final round is done, since both the timer and the cell-change listener
		// call this.
		if (isDone)
			return;
		try {
			// Every call appends the full current Wi-Fi list and all neighbour cells, so the same
			// access point or cell appears once per snapshot.
			JSONArray wifiInfo = mService.getWifiInfo();
			for (int i = 0; i < wifiInfo.length(); i++) {
				mWifiArray.put(wifiInfo.get(i));
			}

			JSONObject cellInfo = mService.getCellInfo();

			JSONObject cur = cellInfo.getJSONObject("current");
			// Each serving-cell snapshot carries the latest HTTP speed sample, which links radio
			// conditions to throughput in the uploaded data.
			cur.put("dl_speed", dl_speed);
			mCurrentCellArray.put(cur);

			JSONArray nrelInfo = cellInfo.getJSONArray("nrel");

			for (int i = 0; i < nrelInfo.length(); i++) {
				mNrelCellArray.put(nrelInfo.getJSONObject(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
