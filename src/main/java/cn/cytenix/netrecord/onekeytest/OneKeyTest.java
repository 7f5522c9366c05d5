/*
 * Runs a one-key batch of network tests inside one activity and queues the collected results for
 * upload. On creation it builds target lists from stored configuration with built-in fallbacks and
 * binds GeneralService. Once the service is bound, each test type listed in resources becomes a
 * ScenesDetail holding a JSON config, and then a ScenesTest view stacked in ll_testlist. Starting
 * a run pops these tests off testlist one at a time, and each finish callback launches the next,
 * while a one-second timer and cell-change callbacks write cell and Wi-Fi rows to the test-data
 * table. The visibility of btn_stop serves as the shared running flag, and when the queue empties
 * sumbitData merges the general info with the stored rows, records a history entry and inserts an
 * upload job.
 */
package cn.cytenix.netrecord.onekeytest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.Config_FTP;
import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.base.Utils;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.GeneralService.LocalBinder;
import cn.cytenix.netrecord.datacollect.GeneralService.OnCellLocationChangedListener;
import cn.cytenix.netrecord.datacollect.TestConfItem;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.datacollect.TestConfVoiceItem;
import cn.cytenix.netrecord.db.FtpAddressInfoDB;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.db.SQLiteHelperOfTestData;
import cn.cytenix.netrecord.db.TestDataDB;
import cn.cytenix.netrecord.internettest.OneKeyTestUrlAdapter;
import cn.cytenix.netrecord.scenestest.Config_Dns;
import cn.cytenix.netrecord.scenestest.Config_Ftp;
import cn.cytenix.netrecord.scenestest.Config_Http;
import cn.cytenix.netrecord.scenestest.Config_Idle;
import cn.cytenix.netrecord.scenestest.Config_Internet;
import cn.cytenix.netrecord.scenestest.Config_Ping;
import cn.cytenix.netrecord.scenestest.Config_Video;
import cn.cytenix.netrecord.scenestest.Config_Voice;
import cn.cytenix.netrecord.scenestest.Config_Web;
import cn.cytenix.netrecord.scenestest.FtpInfo;
import cn.cytenix.netrecord.scenestest.OnTestFinishListener;
import cn.cytenix.netrecord.scenestest.ScenesDetail;
import cn.cytenix.netrecord.scenestest.ScenesTest_Dns;
import cn.cytenix.netrecord.scenestest.ScenesTest_Ftp;
import cn.cytenix.netrecord.scenestest.ScenesTest_Http;
import cn.cytenix.netrecord.scenestest.ScenesTest_Idle;
import cn.cytenix.netrecord.scenestest.ScenesTest_Internet;
import cn.cytenix.netrecord.scenestest.ScenesTest_Ping;
import cn.cytenix.netrecord.scenestest.ScenesTest_Video;
import cn.cytenix.netrecord.scenestest.ScenesTest_Voice;
import cn.cytenix.netrecord.scenestest.ScenesTest_Web;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.DialogControl;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.Tools;
import cn.cytenix.util.UploadDB;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyTest extends BaseActivity {

	/**
	 * Three index-aligned lists describing the selectable sites: entry i of each refers to the
	 * same DNS config item. setWebSiteConfig clears and refills all three together, and the
	 * settings dialogs read names and flags and write flags back by that same index. Being static,
	 * they are shared by every instance of this activity.
	 */
	public static List<Boolean> checkedItemsList = new ArrayList<Boolean>();
	public static List<String> webSiteNameList = new ArrayList<String>();
	public static List<String> webSiteUrlList = new ArrayList<String>();
	private Button btn_setting, btn_start, btn_stop;
	private GeneralService mService;
	/**
	 * Relative paths passed to the network helper and to the upload queue; the hash code of
	 * url_extip also serves as the message code by which handleMessage recognises the external-IP
	 * reply.
	 */
	private String url = "/submit/DataProtocolTest.aspx", url_extip = "/ipparse/GetExtIP.aspx";
	/**
	 * One entry per test type that produced a usable config, in the order of the resource array;
	 * rebuilt by initTestConfig.
	 */
	private List<ScenesDetail> scenesDetails = new ArrayList<ScenesDetail>();
	/**
	 * ScenesTest objects built from scenesDetails; test() removes from the front, so this list is
	 * also the queue of tests still to run.
	 */
	private List<Object> testlist = new ArrayList<Object>();
	private LinearLayout ll_testlist;
	private RelativeLayout rl_progress;
	private TextView tv_title;
	private Timer mTimer;
	private List<String> testTypes = new ArrayList<String>();
	private SQLiteHelperOfTestData sqlHelper;
	private SQLiteHelperOfConfig sqlHelper_config;
	private SQLiteHelperOfHistoryRecord sqlHelper_history;
	/**
	 * Parallel arrays for the built-in fallback targets; setTestConfig walks both with one index
	 * bounded by mWebsiteArray, so the name array must be at least as long.
	 */
	private String[] mWebsiteNameArray = { "百度", "腾讯", "3G门户", "10086.cn", "微博" };
	private String[] mWebsiteArray = { "www.baidu.com", "www.qq.com", "3g.cn", "www.sd.10086.cn", "www.weibo.com" };
	private ScrollView mScrollView;
	/**
	 * Per-type target lists. The DNS, Ping and Web lists are filled together from the same DNS
	 * config items by setWebSiteConfig, so they hold the same sites.
	 */
	private List<TestConfItem> mDNSConfig = new ArrayList<TestConfItem>();
	private List<TestConfItem> mPingConfig = new ArrayList<TestConfItem>();
	private List<TestConfItem> mHttpConfig = new ArrayList<TestConfItem>();
	private List<TestConfItem> mWebConfig = new ArrayList<TestConfItem>();
	private List<TestConfItem> mVideoConfig = new ArrayList<TestConfItem>();
	private List<TestConfItem> mFtpConfig = new ArrayList<TestConfItem>();
	private List<TestConfVoiceItem> voiceConfList = new ArrayList<TestConfVoiceItem>();
	/**
	 * Fallback sites built by setTestConfig before setWebSiteConfig runs, so that the fallback
	 * copy there has content.
	 */
	private ArrayList<TestConfItem> mDefaultConfig = new ArrayList<TestConfItem>();
	private SharedPreferences sp_voicetest_config, sp_checkitemselected;

	/**
	 * Replaced by the service's general info when a run starts, then extended with end-of-run
	 * fields in sumbitData.
	 */
	private JSONObject jobjGeneral = new JSONObject();
	/**
	 * Placeholder until the external-IP reply arrives; if no reply comes, this value is what gets
	 * submitted.
	 */
	private String Ip_ept = "0.0.0.0";

	private ProgressDialog pd = null;
	/**
	 * Message codes for mHandler, used to show and dismiss the progress dialog from the submission
	 * thread.
	 */
	private final int PD_SHOW = 10001;
	private final int PD_HIDE = 10002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onekeytest);

		// Set here and reset in onDestroy, so the flag stays true while this activity exists.
		MtnosBaseApplication.hasForegroundTest = true;

		sqlHelper = new SQLiteHelperOfTestData(this);
		sqlHelper_config = new SQLiteHelperOfConfig(this);
		sqlHelper_history = new SQLiteHelperOfHistoryRecord(this);

		sp_voicetest_config = getSharedPreferences("ONEKEYTEST_CONFIG", Context.MODE_PRIVATE);

		sp_checkitemselected = getSharedPreferences("ONEKEYTEST_WEBSITE_SELECTED_LIST", Context.MODE_PRIVATE);

		init();

		testTypes = getTestType();
		// tv_title is only looked up inside init(), so this must follow init().
		tv_title.setText(showName);

		// Empties the test-data table so that rows from an earlier run are not picked up by
		// sumbitData, which reads the whole table.
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		TestDataDB.clearTestData(db);
		db.close();

		// Setup that needs the service, such as building the test views and showing or
		// auto-clicking Start, waits for onServiceConnected.
		bindService(new Intent(OneKeyTest.this, GeneralService.class), connection, Service.BIND_AUTO_CREATE);

		// Asynchronous request for the external IP; its reply arrives in handleMessage and fills
		// Ip_ept.
		NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(OneKeyTest.this,
				new MtnosHttpHandler(this, this), url_extip, null);

		// Builds the target lists; this must precede initTestConfig, which first runs only after
		// the service connects.
		setTestConfig();

		accessBaseInfo(false);

		// Runs on the main thread 100 ms after creation, via mHandler.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Utils.stopAllScheduleTask(getApplicationContext());
			}
		}, 100);
	}

	protected void init() {

		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_testlist = (LinearLayout) findViewById(R.id.ll_testlist);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		// The progress area and both run buttons start hidden; Start becomes visible only after
		// the service connects, unless the test is auto-started.
		rl_progress.setVisibility(View.GONE);
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);

		btn_setting = (Button) findViewById(R.id.btn_setting);

		btn_start = (Button) findViewById(R.id.btn_start);
		btn_start.setVisibility(View.GONE);

		btn_stop = (Button) findViewById(R.id.btn_stop);
		btn_stop.setVisibility(View.GONE);
		// Stop asks for confirmation first; only the confirm button calls StopTest.
		btn_stop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(OneKeyTest.this);
				mBuilder.setTitle("提示");
				mBuilder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info));
				mBuilder.setMessage("确定停止测试?");
				mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StopTest();
					}
				});
				mBuilder.setNegativeButton("取消", null);
				mBuilder.create();
				mBuilder.show();
			}
		});
		// The synchronous part runs at once: it hides Start, shows progress, reloads the voice and
		// site settings and rebuilds the test list. The posted runnable then starts the actual run
		// 3 s later.
		btn_start.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Skips the run if the activity began closing during the 3 s wait.
						if (isFinishing()) {
							return;
						}
						rl_progress.setVisibility(View.GONE);
						// Showing Stop marks the run as active; collectData, the finish listener,
						// the settings button and the back key all test this visibility.
						btn_stop.setVisibility(View.VISIBLE);
						// An earlier timer is cancelled so it stops firing; a cancelled
						// java.util.Timer cannot take new tasks, so a fresh one is created.
						if (mTimer != null) {
							mTimer.cancel();
						}
						mTimer = new Timer();
						// Samples cell and Wi-Fi data every 1000 ms on the timer's background
						// thread, with the first sample taken immediately.
						mTimer.scheduleAtFixedRate(new TimerTask() {
							@Override
							public void run() {
								collectData();
							}
						}, 0, 1000);
						try {
							// Snapshot of the general info at run start; any exception is only
							// logged, leaving jobjGeneral with its previous value.
							jobjGeneral = mService.getGeneralInfo();
						} catch (Exception e) {
							e.printStackTrace();
						}
						test();
					}
				}, 3000);
				btn_start.setVisibility(View.GONE);
				rl_progress.setVisibility(View.VISIBLE);

				// Voice and site settings may have been edited since the last build, so they are
				// reloaded before initTestConfig and initView rebuild the queue.
				if (canSettingVoice()) {
					setVoiceTestConfig();
				}

				if (canSettingWebSite()) {
					setWebSiteConfig();
				}

				initTestConfig();
				initView();
			}
		});

		btn_setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Settings are locked while a run is active, that is, while Stop is visible.
				if (btn_stop.getVisibility() == View.VISIBLE) {
					IToast.show(OneKeyTest.this, "正在测试中,请稍后...", 16);
					return;
				}

				// There are three dialog variants, voice only, sites only, or both, chosen by the
				// two resource flags; with neither flag the button is hidden, as set at the end of
				// init.
				if (canSettingVoice() && !canSettingWebSite()) {
					View view = View.inflate(OneKeyTest.this, R.layout.onekeytestsettingdialog, null);
					final CheckBox cb = (CheckBox) view.findViewById(R.id.cb_onekeytest_isusingcustomphonenumber);
					final EditText et_phonenumber = (EditText) view.findViewById(R.id.et_phonenumber);
					final EditText et_calltimelength = (EditText) view.findViewById(R.id.et_calltimelength);
					final EditText et_callcount = (EditText) view.findViewById(R.id.et_callcount);

					// Fields are prefilled from the saved voice settings, defaulting to 15 s per
					// call and 1 call.
					cb.setChecked(sp_voicetest_config.getBoolean("OKT_USING_CUSTOM_CALL_PHONENUMBER", false));
					et_phonenumber.setText(sp_voicetest_config.getString("OKT_CALL_PHONENUMBER", "10086"));
					et_calltimelength.setText("" + sp_voicetest_config.getInt("OKT_CALL_TIME_LENGTH", 15));
					et_callcount.setText("" + sp_voicetest_config.getInt("OKT_CALL_COUNT", 1));

					AlertDialog.Builder mBuilder = new AlertDialog.Builder(OneKeyTest.this);
					mBuilder.setTitle("语音测试设置");
					mBuilder.setView(view);
					// The negative button carries the confirm label and the saving logic; the
					// positive button cancels.
					mBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogControl.Show(dialog);
							// Call parameters are validated only when the custom-number box is
							// checked, and each failed check shows a toast and returns without
							// saving. Example: a time length of "0" fails the zero check, while
							// "20" with a count of "2" passes, and all four values are committed.
							if (cb.isChecked()) {
								if (et_phonenumber.getText().toString().length() == 0) {
									IToast.show(OneKeyTest.this, "请设置拨打号码", 16);
									return;
								}

								if (et_calltimelength.getText().toString().length() == 0) {
									IToast.show(OneKeyTest.this, "请设置拨打时长", 16);
									return;
								}

								if (et_callcount.getText().toString().length() == 0) {
									IToast.show(OneKeyTest.this, "请设置拨打次数", 16);
									return;
								}

								if (Integer.valueOf(et_calltimelength.getText().toString()) == 0) {
									IToast.show(OneKeyTest.this, "拨打时长不能小等于0", 16);
									return;
								}

								if (Integer.valueOf(et_callcount.getText().toString()) == 0) {
									IToast.show(OneKeyTest.this, "拨打次数不能小等于0", 16);
									return;
								}

								sp_voicetest_config.edit()
										.putBoolean("OKT_USING_CUSTOM_CALL_PHONENUMBER", cb.isChecked())
										.putInt("OKT_CALL_TIME_LENGTH",
												Integer.valueOf(et_calltimelength.getText().toString()))
										.putString("OKT_CALL_PHONENUMBER", et_phonenumber.getText().toString())
										.putInt("OKT_CALL_COUNT", Integer.valueOf(et_callcount.getText().toString()))
										.commit();
							} else {
								// With the box unchecked only the flag is stored, and
								// setVoiceTestConfig then takes the calls from TestConfUtil
								// instead.
								sp_voicetest_config.edit()
										.putBoolean("OKT_USING_CUSTOM_CALL_PHONENUMBER", cb.isChecked()).commit();
							}
							DialogControl.Hide(dialog);
						}
					});

					mBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogControl.Hide(dialog);
						}
					});

					mBuilder.create();
					mBuilder.show();

				} else if (canSettingWebSite() && !canSettingVoice()) {
					ListView lv = new ListView(OneKeyTest.this);
					lv.setSelector(new ColorDrawable(0x0));
					lv.setDivider(new ColorDrawable(getResources().getColor(R.color.line_color)));
					lv.setDividerHeight(1);
					lv.setFadingEdgeLength(0);
					lv.setCacheColorHint(0x00000000);
					lv.setBackgroundColor(Color.WHITE);
					// init list data
					final List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
					// Each row map carries the site name under "text" and its current selection
					// flag under "img", taken by index from the static lists.
					for (int i = 0; i < webSiteNameList.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("text", webSiteNameList.get(i));
						map.put("img", checkedItemsList.get(i));
						datas.add(map);
					}

					final OneKeyTestUrlAdapter mAdapter = new OneKeyTestUrlAdapter(OneKeyTest.this, datas);
					lv.setAdapter(mAdapter);

					AlertDialog.Builder mBuilder = new AlertDialog.Builder(OneKeyTest.this);

					mBuilder.setTitle("请选择测试网站");
					mBuilder.setView(lv);
					mBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// At least one site must remain selected before anything is stored.
							if (!mAdapter.hasSelectUrl()) {
								IToast.show(OneKeyTest.this, "请选择测试网站", 16);
								DialogControl.Show(dialog);
								return;
							}
							// Copies each row's "img" flag from the maps handed to the adapter
							// back into checkedItemsList, and persists it under the site's URL,
							// which is the key setWebSiteConfig reads.
							SharedPreferences.Editor editor = sp_checkitemselected.edit();
							for (int i = 0; i < datas.size(); i++) {
								checkedItemsList.set(i, (Boolean) datas.get(i).get("img"));
								editor.putBoolean(webSiteUrlList.get(i),
										checkedItemsList.get(i));
							}
							editor.commit();

							// Rebuilds the DNS, Ping and Web target lists from the selection just
							// stored.
							setWebSiteConfig();
							DialogControl.Hide(dialog);
						}
					});

					mBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogControl.Hide(dialog);
						}
					});

					mBuilder.create();
					mBuilder.show();

				} else if (canSettingWebSite() && canSettingVoice()) {
					// Reuses the voice settings layout and appends a divider and the site list
					// below it.
					LinearLayout layout = (LinearLayout) View.inflate(OneKeyTest.this,
							R.layout.onekeytestsettingdialog, null);
					final CheckBox cb = (CheckBox) layout.findViewById(R.id.cb_onekeytest_isusingcustomphonenumber);
					final EditText et_phonenumber = (EditText) layout.findViewById(R.id.et_phonenumber);
					final EditText et_calltimelength = (EditText) layout.findViewById(R.id.et_calltimelength);
					final EditText et_callcount = (EditText) layout.findViewById(R.id.et_callcount);

					cb.setChecked(sp_voicetest_config.getBoolean("OKT_USING_CUSTOM_CALL_PHONENUMBER", false));
					et_phonenumber.setText(sp_voicetest_config.getString("OKT_CALL_PHONENUMBER", "10086"));
					et_calltimelength.setText("" + sp_voicetest_config.getInt("OKT_CALL_TIME_LENGTH", 15));
					et_callcount.setText("" + sp_voicetest_config.getInt("OKT_CALL_COUNT", 1));

					ListView lv = new ListView(OneKeyTest.this);
					lv.setSelector(new ColorDrawable(0x0));
					lv.setDivider(new ColorDrawable(getResources().getColor(R.color.line_color)));
					lv.setDividerHeight(1);
					lv.setFadingEdgeLength(0);
					lv.setCacheColorHint(0x00000000);
					lv.setBackgroundColor(Color.WHITE);
					// init list data
					final List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < webSiteNameList.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("text", webSiteNameList.get(i));
						map.put("img", checkedItemsList.get(i));
						datas.add(map);
					}

					final OneKeyTestUrlAdapter mAdapter = new OneKeyTestUrlAdapter(OneKeyTest.this, datas);
					lv.setAdapter(mAdapter);

					View view = new View(OneKeyTest.this);
					view.setBackgroundResource(R.drawable.line_virtual_h);
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							1);
					// The divider is 1 px high, with a 2 dp bottom margin converted to pixels.
					llp.bottomMargin = DensityUtil.dip2px(OneKeyTest.this, 2f);
					layout.addView(view, llp);
					layout.addView(lv);

					AlertDialog.Builder mBuilder = new AlertDialog.Builder(OneKeyTest.this);

					mBuilder.setTitle("测试配置设置");
					mBuilder.setView(layout);

					mBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogControl.Show(dialog);
							if (cb.isChecked()) {
								if (et_phonenumber.getText().toString().length() == 0) {
									IToast.show(OneKeyTest.this, "请设置拨打号码", 16);
									return;
								}

								if (et_calltimelength.getText().toString().length() == 0) {
									IToast.show(OneKeyTest.this, "请设置拨打时长", 16);
									return;
								}

								if (et_callcount.getText().toString().length() == 0) {
									IToast.show(OneKeyTest.this, "请设置拨打次数", 16);
									return;
								}

								if (Integer.valueOf(et_calltimelength.getText().toString()) == 0) {
									IToast.show(OneKeyTest.this, "拨打时长不能小等于0", 16);
									return;
								}

								if (Integer.valueOf(et_callcount.getText().toString()) == 0) {
									IToast.show(OneKeyTest.this, "拨打次数不能小等于0", 16);
									return;
								}

								// Site selection is checked in both branches; in the custom-call
								// branch it comes after the call fields.
								if (!mAdapter.hasSelectUrl()) {
									IToast.show(OneKeyTest.this, "请选择测试网站", 16);
									return;
								}

								sp_voicetest_config.edit()
										.putBoolean("OKT_USING_CUSTOM_CALL_PHONENUMBER", cb.isChecked())
										.putInt("OKT_CALL_TIME_LENGTH",
												Integer.valueOf(et_calltimelength.getText().toString()))
										.putString("OKT_CALL_PHONENUMBER", et_phonenumber.getText().toString())
										.putInt("OKT_CALL_COUNT", Integer.valueOf(et_callcount.getText().toString()))
										.commit();
							} else {
								if (!mAdapter.hasSelectUrl()) {
									IToast.show(OneKeyTest.this, "请选择测试网站", 16);
									return;
								}
								sp_voicetest_config.edit()
										.putBoolean("OKT_USING_CUSTOM_CALL_PHONENUMBER", cb.isChecked()).commit();
							}

							// Persists the site flags the same way the sites-only dialog does.
							SharedPreferences.Editor editor = sp_checkitemselected.edit();
							for (int i = 0; i < datas.size(); i++) {
								checkedItemsList.set(i, (Boolean) datas.get(i).get("img"));
								editor.putBoolean(webSiteUrlList.get(i),
										checkedItemsList.get(i));
							}
							editor.commit();

							setWebSiteConfig();
							DialogControl.Hide(dialog);
						}
					});

					mBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogControl.Hide(dialog);
						}
					});
					mBuilder.create();
					mBuilder.show();
				}
			}
		});

		// Hidden when neither voice nor site settings are enabled in resources.
		btn_setting
				.setVisibility((canSettingWebSite() || canSettingVoice()) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns false here. When an override returns true, onServiceConnected clicks Start itself,
	 * and Start stays hidden after a run ends or stops.
	 */
	protected boolean autoStartTest() {
		return false;
	}

	/**
	 * When true, StopTest and the end of submission call back(); the latter first sets RESULT_OK.
	 */
	protected boolean isFinishAfterTestFinish() {
		return false;
	}

	/**
	 * A non-null value is written as "id" into the general info in sumbitData.
	 */
	protected String getTestId() {
		return null;
	}

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes GeneralService returns its LocalBinder, which holds for a service
			// bound in the same process.
			LocalBinder binder = (LocalBinder) service;
			mService = binder.getService();
			mService.setNumber(GV.getNumber(getApplicationContext()));

			// Every cell change triggers an extra collectData on a new thread, in addition to the
			// timer samples; collectData returns at once when no run is active.
			mService.AddOnCellLocationChangedListener(new OnCellLocationChangedListener() {

				@Override
				public void OnCellLocationChanged(int lac, int ci) {
					new Thread() {
						@Override
						public void run() {
							collectData();
						}
					}.start();
				}
			});

			// The test objects are built only here, after the 100 ms delay, so they receive the
			// now non-null mService.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initTestConfig();
					initView();
					// Only one of the two branches applies: either Start is shown for the user, or
					// it is clicked programmatically.
					if (!autoStartTest()) {
						btn_start.setVisibility(View.VISIBLE);
					}
					if (autoStartTest()) {
						btn_start.performClick();
					}
				}
			}, 100);
		}
	};

	@Override
	public void onDestroy() {
		try {
			// unbindService throws if the connection is not registered, so the call is wrapped and
			// the failure logged.
			unbindService(connection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mTimer != null) {
			try {
				mTimer.cancel();
				mTimer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		MtnosBaseApplication.hasForegroundTest = false;

		super.onDestroy();
	}

	/**
	 * Stops whichever test obj currently refers to, dispatching on its concrete type. It then
	 * hides Stop, so the finish listener no longer chains on to the next test.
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
		}
		// Button changes and the optional back() are posted to mHandler to run on the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				btn_stop.setVisibility(View.GONE);
				if (!autoStartTest()) {
					btn_start.setVisibility(View.VISIBLE);
				}
				if (isFinishAfterTestFinish()) {
					back();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed in both cases: during a run it asks for confirmation and stops
		// the run before leaving, otherwise it leaves directly through back().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (btn_stop.getVisibility() == View.VISIBLE) {
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(OneKeyTest.this);
				mBuilder.setTitle("提示");
				mBuilder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info));
				mBuilder.setMessage("确定停止测试?");
				mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StopTest();
						back();
					}
				});
				mBuilder.setNegativeButton("取消", null);
				mBuilder.create();
				mBuilder.show();
			} else {
				back();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public List<String> getTestType() {
		// The order of this resource array sets both the order of the test views and the run
		// order.
		return Arrays.asList(getResources().getStringArray(R.array.onekeytest_testtype));
	}

	public boolean canSettingVoice() {
		// Feature switch read from resources as a boolean, although its id sits under R.dimen.
		return getResources().getBoolean(R.dimen.cansettingvoice);
	}

	public boolean canSettingWebSite() {
		return getResources().getBoolean(R.dimen.cansettingwebsite);
	}

	@Override
	public boolean needOpenGPS() {
		return getResources().getBoolean(R.dimen.needopengps);
	}

	/**
	 * Fills voiceConfList either with a single custom call built from the saved preferences or
	 * with TestConfUtil's voice configs, clearing it first so that repeated calls do not append.
	 * Example: with the custom flag set and a stored time of 20 and count of 3, the list holds one
	 * item calling the stored number for 20 with count 3.
	 */
	private void setVoiceTestConfig() {
		if (canSettingVoice() && sp_voicetest_config.getBoolean("OKT_USING_CUSTOM_CALL_PHONENUMBER", false)) {
			voiceConfList.clear();
			TestConfVoiceItem tcvi = new TestConfVoiceItem();
			tcvi.setCallee(sp_voicetest_config.getString("OKT_CALL_PHONENUMBER", "10086"));
			tcvi.setCallLong(sp_voicetest_config.getInt("OKT_CALL_TIME_LENGTH", 15));
			tcvi.setTestCount(sp_voicetest_config.getInt("OKT_CALL_COUNT", 1));
			voiceConfList.add(tcvi);
		} else {
			voiceConfList.clear();
			voiceConfList.addAll(TestConfUtil.getInstance(this).getVoiceConfs());
		}
	}

	/**
	 * Chains the run: each finished test posts test() for the next one, but only while Stop is
	 * visible, so a stopped run does not continue.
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

	public String getConfigKey() {
		return getResources().getString(R.string.onekeytestconfigkey);
	}

	/**
	 * Rebuilds the site lists and the DNS, Ping and Web target lists from TestConfUtil's DNS items
	 * for funcName. A site's selection is read from preferences keyed by its URL; with no stored
	 * value, only the first site is selected when site setting is enabled, and every site is
	 * selected otherwise. Example: three items, nothing stored and setting enabled give flags
	 * [true, false, false], and each target list holds only the first site.
	 */
	private void setWebSiteConfig() {
		checkedItemsList.clear();
		webSiteNameList.clear();
		webSiteUrlList.clear();

		mDNSConfig.clear();
		mPingConfig.clear();
		mWebConfig.clear();

		mVideoConfig.clear();
		// Video targets come straight from TestConfUtil and may be null; initTestConfig treats
		// null or empty as no video test.
		mVideoConfig = TestConfUtil.getInstance(this).getFuncTestItems(funcName, "视频测试");

		List<TestConfItem> listConfItems = TestConfUtil.getInstance(this).getFuncTestItems(funcName, "DNS测试");
		if (listConfItems != null) {
			for (int i = 0; i < listConfItems.size(); i++) {
				TestConfItem item = listConfItems.get(i);
				webSiteNameList.add(item.getDestName());
				boolean tmpboolean = sp_checkitemselected.getBoolean(item.getDestUrl(), canSettingWebSite() ? (i == 0)
						: true);
				checkedItemsList.add(tmpboolean);
				webSiteUrlList.add(item.getDestUrl());

				// When site setting is disabled, every item is tested regardless of its stored
				// flag.
				if (tmpboolean || !canSettingWebSite()) {
					mDNSConfig.add(listConfItems.get(i));
					mPingConfig.add(listConfItems.get(i));
					mWebConfig.add(listConfItems.get(i));
				}
			}
		}

		// With no DNS items, the DNS, Ping and Web lists each take a copy of the default sites, so
		// clearing them on the next call leaves mDefaultConfig whole.
		if (listConfItems == null || listConfItems.isEmpty()) {
			mDNSConfig = new ArrayList<TestConfItem>(mDefaultConfig);
			mPingConfig = new ArrayList<TestConfItem>(mDefaultConfig);
			mWebConfig = new ArrayList<TestConfItem>(mDefaultConfig);
		}
	}

	/**
	 * Falls back to a single built-in download target with a test count of 1 when nothing is
	 * configured for HTTP.
	 */
	public void setHttpConfig() {
		mHttpConfig.clear();
		mHttpConfig = TestConfUtil.getInstance(this).getFuncTestItems(funcName, "HTTP下载测试");
		if (mHttpConfig == null || mHttpConfig.isEmpty()) {
			mHttpConfig = new ArrayList<TestConfItem>();
			TestConfItem tci = new TestConfItem();
			tci.setDestName("测试");
			tci.setDestUrl("http://203.0.113.10:8091/500M.rar");
			tci.setTestCount(1);
			mHttpConfig.add(tci);
		}

	}

	/**
	 * Falls back to one built-in FTP item. initTestConfig looks FTP items up by this name in the
	 * config database, so the fallback only yields an FTP test if a record under that name exists.
	 */
	public void setFtpConfig() {
		mFtpConfig = TestConfUtil.getInstance(this).getFuncTestItems(funcName, "FTP测试");
		if (mFtpConfig == null || mFtpConfig.isEmpty()) {
			mFtpConfig = new ArrayList<TestConfItem>();
			TestConfItem tci = new TestConfItem();
			tci.setDestName("FTP服务器1");
			tci.setDestUrl("203.0.113.20");
			tci.setTestCount(1);
			mFtpConfig.add(tci);
		}
	}

	/**
	 * Order matters here: mDefaultConfig must exist before setWebSiteConfig copies it as its
	 * fallback. Each default target gets a test count of 10.
	 */
	public void setTestConfig() {

		mDefaultConfig = new ArrayList<TestConfItem>();
		for (int i = 0; i < mWebsiteArray.length; i++) {
			TestConfItem tci = new TestConfItem();
			tci.setDestName(mWebsiteNameArray[i]);
			tci.setDestUrl(mWebsiteArray[i]);
			tci.setTestCount(10);
			mDefaultConfig.add(tci);
		}

		setVoiceTestConfig();
		setWebSiteConfig();
		setFtpConfig();
		setHttpConfig();
	}

	/**
	 * Turns each resource test type into a ScenesDetail whose config is the Gson JSON of the
	 * matching Config_ class. The per-type count comes from the first target only, and the URLs of
	 * all targets go into one list. A type whose target list is empty, or whose build throws, is
	 * left out because sd is set to null.
	 */
	private void initTestConfig() {
		scenesDetails.clear();
		ScenesDetail sd = null;
		for (int i = 0; i < testTypes.size(); i++) {
			sd = new ScenesDetail();
			String testtype = testTypes.get(i);
			sd.setType(testtype);

			if (testtype.equals("地址解析测试")) {// 地址解析测试
				try {
					if (!mDNSConfig.isEmpty()) {
						Config_Dns cd = new Config_Dns();
						// Example: two DNS targets, each with a count of 10, give testcount 10 and
						// a URL list holding both hosts.
						cd.setTestcount(mDNSConfig.get(0).getTestCount());
						cd.setTesttimedex(1);
						List<String> urls = new ArrayList<String>();
						for (int j = 0; j < mDNSConfig.size(); j++) {
							urls.add(mDNSConfig.get(j).getDestUrl());
						}
						cd.setUrls(urls);
						sd.setConfig(new Gson().toJson(cd));
					} else {
						sd = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					sd = null;
				}
			} else if (testtype.equals("FTP测试")) {// FTP测试
				try {
					Config_Ftp cf = new Config_Ftp();
					cf.setTestcount(1);
					cf.setTesttimedex(1);
					List<String> ftpinfos = new ArrayList<String>();

					// Only FTP targets whose name has a record in the config database contribute.
					// Each record becomes a FtpInfo JSON string with 4 threads and a 15 s test
					// length.
					SQLiteDatabase db = sqlHelper_config.getReadableDatabase();
					for (int j = 0; j < mFtpConfig.size(); j++) {
						Config_FTP ftp = FtpAddressInfoDB.query(db, mFtpConfig.get(j).getDestName());
						if (ftp != null) {
							FtpInfo ftpInfo = new FtpInfo();
							ftpInfo.setAddr(ftp.getIp());
							ftpInfo.setPort(ftp.getPort());
							ftpInfo.setUsername(ftp.getUsername());
							ftpInfo.setPassword(ftp.getPassword());
							ftpInfo.setThreads(4);
							ftpInfo.setDownloadfilename(ftp.getDownload_filename_1());
							ftpInfo.setDownloadfilesize(ftp.getDownload_filesize_1());
							ftpInfo.setUploadfilesize(ftp.getUpload_filefilesize_1());
							ftpInfo.setTesttimelength(15);
							ftpinfos.add(new Gson().toJson(ftpInfo));
						}
					}
					db.close();

					// When no target had a database record, the FTP test is omitted.
					if (ftpinfos.size() > 0) {
						cf.setFtpInfos(ftpinfos);
						sd.setConfig(new Gson().toJson(cf));
					} else {
						sd = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					sd = null;
				}
			} else if (testtype.equals("HTTP测试")) {// HTTP测试
				try {
					if (!mHttpConfig.isEmpty()) {
						Config_Http ch = new Config_Http();
						// The count comes from the first target; duration is fixed at 15 s and
						// threads at 4.
						ch.setTestcount(mHttpConfig.get(0).getTestCount());
						ch.setTesttimelength(15);
						ch.setTesttimedex(1);
						ch.setThreads(4);
						List<String> urls = new ArrayList<String>();
						for (int j = 0; j < mHttpConfig.size(); j++) {
							urls.add(mHttpConfig.get(j).getDestUrl());
						}
						ch.setUrls(urls);
						sd.setConfig(new Gson().toJson(ch));
					} else {
						sd = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					sd = null;
				}
			} else if (testtype.equals("时延测试")) {// 时延测试
				try {
					if (!mPingConfig.isEmpty()) {
						Config_Ping cp = new Config_Ping();
						cp.setTestcount(mPingConfig.get(0).getTestCount());
						cp.setTesttimedex(1);
						// The timeout and the ping count are fixed at 30 and 10 through their
						// setters.
						cp.setPingovertime(30);
						cp.setPingcount(10);
						List<String> urls = new ArrayList<String>();
						for (int j = 0; j < mPingConfig.size(); j++) {
							urls.add(mPingConfig.get(j).getDestUrl());
						}
						cp.setUrls(urls);
						sd.setConfig(new Gson().toJson(cp));
					} else {
						sd = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					sd = null;
				}
			} else if (testtype.equals("浏览器呈现测试")) {// 浏览器呈现测试
				try {
					if (!mWebConfig.isEmpty()) {
						Config_Web cw = new Config_Web();
						cw.setTestcount(mWebConfig.get(0).getTestCount());
						cw.setTesttimedex(1);
						cw.setTestovertime(15);
						List<String> urls = new ArrayList<String>();
						for (int j = 0; j < mWebConfig.size(); j++) {
							urls.add(mWebConfig.get(j).getDestUrl());
						}
						cw.setUrls(urls);
						sd.setConfig(new Gson().toJson(cw));
					} else {
						sd = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					sd = null;
				}
			} else if (testtype.equals("视频测试")) {// 视频测试
				try {
					// A null or empty video list drops the test; otherwise it runs once for 30 s
					// over all video URLs.
					if (mVideoConfig == null || mVideoConfig.isEmpty()) {
						sd = null;
					} else {
						Config_Video cv = new Config_Video();
						cv.setTestcount(1);
						cv.setTesttimelength(30);
						cv.setTesttimedex(1);
						List<String> urls = new ArrayList<String>();
						for (int j = 0; j < mVideoConfig.size(); j++) {
							urls.add(mVideoConfig.get(j).getDestUrl());
						}
						cv.setUrls(urls);
						sd.setConfig(new Gson().toJson(cv));
					}
				} catch (Exception e) {
					e.printStackTrace();
					sd = null;
				}
			} else if (testtype.equals("语音测试")) {// 语音测试
				try {
					if (!voiceConfList.isEmpty()) {
						Config_Voice cv = new Config_Voice();
						// Call count and call length come from the first voice item, while every
						// item contributes its callee.
						cv.setCallcount(voiceConfList.get(0).getTestCount());
						cv.setCalltimedex(1);
						cv.setCalltimelength(voiceConfList.get(0).getCallLong());
						List<String> phonenumbers = new ArrayList<String>();
						for (int j = 0; j < voiceConfList.size(); j++) {
							phonenumbers.add(voiceConfList.get(j).getCallee());
						}
						cv.setPhonenumbers(phonenumbers);
						sd.setConfig(new Gson().toJson(cv));
					} else {
						sd = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					sd = null;
				}
			}

			if (sd != null) {
				scenesDetails.add(sd);
			}
		}
	}

	/**
	 * Rebuilds the on-screen list and the run queue from scenesDetails. Each config JSON is parsed
	 * back into its Config_ class and wrapped in the matching ScenesTest, whose view is appended
	 * and which is queued in testlist. The type strings must match those used in initTestConfig
	 * exactly, and unmatched types are skipped.
	 */
	private void initView() {
		ll_testlist.removeAllViews();
		testlist.clear();
		for (int i = 0; i < scenesDetails.size(); i++) {
			ScenesDetail mScenesDetail = scenesDetails.get(i);
			if (mScenesDetail.getType().equals("空闲测试")) {// 空闲测试
				Config_Idle config_Idle = new Gson().fromJson(mScenesDetail.getConfig(), Config_Idle.class);
				ScenesTest_Idle sti = new ScenesTest_Idle(this, config_Idle, mService);
				ll_testlist.addView(sti.getView());
				testlist.add(sti);
			} else if (mScenesDetail.getType().equals("语音测试")) {// 语音测试
				Config_Voice config_Voice = new Gson().fromJson(mScenesDetail.getConfig(), Config_Voice.class);
				ScenesTest_Voice stv = new ScenesTest_Voice(this, getClass(), config_Voice, mService, sqlHelper);
				ll_testlist.addView(stv.getView());
				testlist.add(stv);
			} else if (mScenesDetail.getType().equals("地址解析测试")) {// 地址解析测试
				Config_Dns config_Dns = new Gson().fromJson(mScenesDetail.getConfig(), Config_Dns.class);
				ScenesTest_Dns std = new ScenesTest_Dns(this, config_Dns, mService, sqlHelper);
				ll_testlist.addView(std.getView());
				testlist.add(std);
			} else if (mScenesDetail.getType().equals("时延测试")) {// 时延测试
				Config_Ping config_Ping = new Gson().fromJson(mScenesDetail.getConfig(), Config_Ping.class);
				ScenesTest_Ping stp = new ScenesTest_Ping(this, config_Ping, mService, sqlHelper);
				ll_testlist.addView(stp.getView());
				testlist.add(stp);
			} else if (mScenesDetail.getType().equals("HTTP测试")) {// HTTP测试
				Config_Http config_Http = new Gson().fromJson(mScenesDetail.getConfig(), Config_Http.class);
				ScenesTest_Http sth = new ScenesTest_Http(this, config_Http, mService, sqlHelper);
				ll_testlist.addView(sth.getView());
				testlist.add(sth);
			} else if (mScenesDetail.getType().equals("上网测试")) {// 上网测试
				Config_Internet config_Internet = new Gson().fromJson(mScenesDetail.getConfig(), Config_Internet.class);
				ScenesTest_Internet sti = new ScenesTest_Internet(this, config_Internet, mService, sqlHelper);
				ll_testlist.addView(sti.getView());
				testlist.add(sti);
			} else if (mScenesDetail.getType().equals("FTP测试")) {// FTP测试
				Config_Ftp config_Ftp = new Gson().fromJson(mScenesDetail.getConfig(), Config_Ftp.class);
				ScenesTest_Ftp stf = new ScenesTest_Ftp(this, config_Ftp, mService, sqlHelper);
				ll_testlist.addView(stf.getView());
				testlist.add(stf);
			} else if (mScenesDetail.getType().equals("浏览器呈现测试")) {// 浏览器呈现测试
				Config_Web config_Web = new Gson().fromJson(mScenesDetail.getConfig(), Config_Web.class);
				ScenesTest_Web stw = new ScenesTest_Web(this, config_Web, mService, sqlHelper);
				ll_testlist.addView(stw.getView());
				testlist.add(stw);
			} else if (mScenesDetail.getType().equals("视频测试")) {// 视频测试
				Config_Video config_Video = new Gson().fromJson(mScenesDetail.getConfig(), Config_Video.class);
				ScenesTest_Video stv = new ScenesTest_Video(this, config_Video, mService, sqlHelper);
				ll_testlist.addView(stv.getView());
				testlist.add(stv);
			}
		}
	}

	/**
	 * The test currently running; set by test() and read by StopTest and by the scroll runnables.
	 */
	private Object obj = null;

	/**
	 * Removes the first queued test, registers the finish listener and starts it; that listener
	 * calls test() again for the next one. Once the queue is empty it cancels the sampling timer
	 * and posts the submission.
	 */
	private void test() {
		if (testlist.size() > 0) {
			obj = testlist.remove(0);
			if (obj instanceof ScenesTest_Idle) {
				ScenesTest_Idle sti = (ScenesTest_Idle) obj;
				sti.AddOnTestFinishListener(mTestFinishListener);
				sti.StartTest();
				// The scroll to the running test's view is posted to run after the current
				// message; it re-checks obj's type because obj may have changed by then.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (obj instanceof ScenesTest_Idle) {
							ScenesTest_Idle tmpstv = (ScenesTest_Idle) obj;
							mScrollView.smoothScrollTo(0, tmpstv.getView().getTop());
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
							ScenesTest_Voice tmpstv = (ScenesTest_Voice) obj;
							mScrollView.smoothScrollTo(0, tmpstv.getView().getTop());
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
							ScenesTest_Dns tmpstd = (ScenesTest_Dns) obj;
							mScrollView.smoothScrollTo(0, tmpstd.getView().getTop());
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
							ScenesTest_Ping tmpstp = (ScenesTest_Ping) obj;
							mScrollView.smoothScrollTo(0, tmpstp.getView().getTop());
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
							ScenesTest_Http tmpsth = (ScenesTest_Http) obj;
							mScrollView.smoothScrollTo(0, tmpsth.getView().getTop());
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
							ScenesTest_Internet tmpsti = (ScenesTest_Internet) obj;
							mScrollView.smoothScrollTo(0, tmpsti.getView().getTop());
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
							ScenesTest_Ftp tmpstf = (ScenesTest_Ftp) obj;
							mScrollView.smoothScrollTo(0, tmpstf.getView().getTop());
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
							ScenesTest_Web tmpstw = (ScenesTest_Web) obj;
							mScrollView.smoothScrollTo(0, tmpstw.getView().getTop());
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
							ScenesTest_Video tmpstv = (ScenesTest_Video) obj;
							mScrollView.smoothScrollTo(0, tmpstv.getView().getTop());
						}
					}
				});
			}
		} else {
			// Stops periodic sampling once every queued test has run.
			if (mTimer != null) {
				try {
					mTimer.cancel();
					mTimer = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// 测试完成后不弹窗时直接提交数据
					if (!showDialogAfterTestFinish()) {
						// Passes an empty address and no files, so sumbitData queues a form-style
						// upload.
						sumbitData("", null);
					}
				}
			});
		}
	}

	/**
	 * Synchronized because the timer thread and the cell-change threads call it concurrently. It
	 * writes rows into the test-data table: the service's "current" cell object as type 0, each
	 * "nrel" entry as type 1 and each Wi-Fi entry as type 2, the last on its own thread. It does
	 * nothing unless a run is active.
	 */
	private synchronized void collectData() {
		if (btn_stop.getVisibility() == View.GONE) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					JSONArray wifiInfo = mService.getWifiInfo();
					for (int i = 0; i < wifiInfo.length(); i++) {
						SQLiteDatabase db = sqlHelper.getWritableDatabase();
						TestDataDB.insertTestData(db, 2, wifiInfo.get(i).toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		try {
			// getCellInfo is read twice, once for each key; a missing key yields null and that
			// part is skipped.
			JSONObject tmpjobj = mService.getCellInfo().optJSONObject("current");
			if (tmpjobj != null) {
				SQLiteDatabase db = sqlHelper.getWritableDatabase();
				TestDataDB.insertTestData(db, 0, tmpjobj.toString());
			}

			JSONArray tmpjarray = mService.getCellInfo().optJSONArray("nrel");
			if (tmpjarray != null) {
				for (int i = 0; i < tmpjarray.length(); i++) {
					SQLiteDatabase db = sqlHelper.getWritableDatabase();
					TestDataDB.insertTestData(db, 1, tmpjarray.optJSONObject(i).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 测试完成后是否弹窗；返回false时直接提交数据
	 */
	public boolean showDialogAfterTestFinish() {
		return false;
	}

	/**
	 * Returns null until the service has connected.
	 */
	public String getAddr() {
		if (mService != null) {
			return mService.getAddr();
		}
		return null;
	}

	/**
	 * Extra key/value pairs merged into the general info at submission; none are added here.
	 */
	public HashMap<String, Object> getGeneralExpand() {
		return null;
	}

	/**
	 * Resets the buttons on the calling thread and shows the progress dialog through mHandler. It
	 * then builds and queues the submission on a worker thread and hides the dialog when done.
	 */
	public void sumbitData(final String addr, final String[] filenames) {
		btn_stop.setVisibility(View.GONE);
		if (!autoStartTest()) {
			btn_start.setVisibility(View.VISIBLE);
		}

		mHandler.sendEmptyMessage(PD_SHOW);

		new Thread() {
			public void run() {
				JSONObject resultObj = new JSONObject();
				JSONObject historyObj = new JSONObject();
				try {
					// End-of-run fields are added to the general info captured at start; keys from
					// getGeneralExpand can overwrite them.
					jobjGeneral.put("type", dataType);
					jobjGeneral.put("ip_ext", Ip_ept);
					jobjGeneral.put("address", addr);
					jobjGeneral.put("longitude_baidu_end", mService.getBaiduLng());
					jobjGeneral.put("latitude_baidu_end", mService.getBaiduLat());
					jobjGeneral.put("longitude_wgs84_end", mService.getWgs84Lng());
					jobjGeneral.put("latitude_wgs84_end", mService.getWgs84Lat());
					jobjGeneral.put("baidu_address_end", mService.getAddr());
					jobjGeneral.put("endtime", DateTimeUtil.getCurrDateTimeStr());

					HashMap<String, Object> expandgeneral = getGeneralExpand();
					if (expandgeneral != null) {
						for (String key : expandgeneral.keySet()) {
							jobjGeneral.put(key, expandgeneral.get(key));
						}
					}
					String testid = getTestId();
					if (testid != null) {
						jobjGeneral.put("id", testid);
					}

					// Both the upload payload and the history payload are read before the table is
					// cleared, so the next run starts with an empty table.
					SQLiteDatabase db = sqlHelper.getReadableDatabase();
					resultObj = TestDataDB.getTestData(db);
					resultObj.put("general", jobjGeneral);
					historyObj = TestDataDB.getTestDataForHistory(db);
					TestDataDB.clearTestData(db);
					db.close();
					historyObj.put("general", jobjGeneral);

					SQLiteDatabase db_history = sqlHelper_history.getReadableDatabase();
					// The history row uses type 3 and is keyed by the starttime in the general
					// info; optString gives an empty string if that key is absent.
					HistoryDB.insert(db_history, 3, jobjGeneral.optString("starttime"), historyObj.toString());
					db_history.close();

					// The upload id is the current time in milliseconds, as a string.
					String id = new Date().getTime() + "";

					SQLiteHelperOfUploadData sqlHelper_upload = new SQLiteHelperOfUploadData(OneKeyTest.this);
					SQLiteDatabase db_upload = sqlHelper_upload.getWritableDatabase();

					// With attached files, the payload is a JSON object holding reqJSONStr and is
					// queued in mode 2 with the file names. Otherwise it is a "reqJSONStr=..."
					// form string queued in mode 1.
					if (filenames != null && filenames.length > 0) {
						JSONObject tmp = new JSONObject();
						tmp.put("reqJSONStr", resultObj);
						String params = tmp.toString();
						UploadDB.Insert(db_upload, id, showName, url, params, 2, filenames);
					} else {
						String params = "reqJSONStr=" + resultObj.toString();
						UploadDB.Insert(db_upload, id, showName, url, params, 1);
					}
					db_upload.close();

					// Starts the upload checker only if it is not already running.
					if (!Tools.isServiceRunning(OneKeyTest.this, CheckforuploadService.class.getName())) {
						startService(new Intent(OneKeyTest.this, CheckforuploadService.class));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Sent outside the try block, so the dialog is dismissed even when building the
				// submission fails.
				mHandler.sendEmptyMessage(PD_HIDE);
			}
		}.start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A message whose what equals url_extip's hash code is treated as the external-IP reply,
		// and its "Ip_ext" value is stored; all other messages go to the base class.
		if (msg.what == url_extip.hashCode()) {
			JSONObject obj = (JSONObject) msg.obj;
			try {
				this.Ip_ept = obj.getString("Ip_ext");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		} else {
			return super.handleMessage(msg);
		}
	}

	/**
	 * Main-thread handler for posted runnables and for the PD_SHOW and PD_HIDE messages sent from
	 * the submission thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PD_SHOW) {
				// Reuses an existing dialog if there is one; setContentView is called after show()
				// to replace the default content with the custom layout.
				if (pd == null) {
					pd = new ProgressDialog(OneKeyTest.this);
				}
				pd.setCanceledOnTouchOutside(false);
				pd.setCancelable(false);
				pd.show();
				pd.setContentView(R.layout.util_progresslayout);
				((TextView) pd.findViewById(R.id.id_tv_loadingmsg)).setText("数据处理中...");
				pd.getWindow().getAttributes().gravity = Gravity.CENTER;
			} else if (msg.what == PD_HIDE) {
				if (pd != null) {
					pd.dismiss();
					// Cleared so that the next PD_SHOW creates a fresh dialog.
					pd = null;
				}
				IToast.show(OneKeyTest.this, "测试完成!提交数据已进入队列", 16);

				// 是否要求测试完成后自动关闭
				if (isFinishAfterTestFinish()) {
					// Reports success to the calling activity before back() closes this one.
					setResult(Activity.RESULT_OK);
					back();
				}

			}
		}
	};

}
