/*
 * Runs a download speed test against one or more chosen sites, shows the live speed on a rotating
 * gauge, a progress ring and a line chart, and records each run. A start click calls ReadytoTest,
 * which starts a one-second Timer for cell and wifi sampling and calls startPing for the first
 * site; startPing posts a StartTest, whose SpeedTest listener feeds updateView and, on finish,
 * either moves to the next site or ends the run. The finished run is written to the history
 * database and queued for upload, either at once when the DOWN_LC preference is set or after the
 * user submits the result dialog. Shared fields such as testnum, isTesting, isDone, the JSON
 * sample arrays and the bound GeneralService tie these steps together. A separate one-second poll
 * in setbaseinfo tracks the network type and flags changes during a run, and two other tabs show
 * city rankings fetched over HTTP and saved history rows.
 */
package cn.cytenix.netrecord.downtest;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestConfItem;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.datacollect.TestInfoHttp;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.db.WebSiteDB;
import cn.cytenix.netrecord.internettest.WebSiteSetting;
import cn.cytenix.netrecord.speedtest.HistoryDetail;
import cn.cytenix.netrecord.speedtest.HistoryMap;
import cn.cytenix.netrecord.speedtest.HttpHistoryAdapter;
import cn.cytenix.netrecord.systeminfo.SystemInfo;
import cn.cytenix.netrecord.ui.CircleProgress;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.LineChartView;
import cn.cytenix.netrecord.ui.SpeedChartView;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.DialogControl;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.Tools;
import cn.cytenix.util.UploadDB;
import cn.cytenix.util.WifiInfoUtil;
import cn.cytenix.util.test.OnHttpListener;
import cn.cytenix.util.test.SpeedTest;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that is also the Handler.Callback for its HTTP replies (handleMessage) and the click
 * listener for the four ranking buttons (onClick); most other listeners are anonymous classes set
 * up in onCreate.
 */
@SuppressLint({"HandlerLeak","SimpleDateFormat","DefaultLocale" })
public class DownTestView extends BaseActivity implements Handler.Callback,View.OnClickListener{
	// Unit switch used by all display code: 1 shows bit-based units (kbps, kb, Mbps), any other
	// value shows byte-based ones (KB/s, KB, MB/s) by dividing the raw value by 8. Loaded from the
	// UNIT preference in onCreate with 1 as default; being static, the last loaded value is shared
	// by every instance.
	private static int ybType = 0;
	private TextView titletext;
	private TextView tv_title_tip;
	private RelativeLayout rl_title_tip;
	private TextView test_currentspeed,test_avgspeed;
	private TextView tvtest_ping,tvtestnettype,tvtestapn;
	private CircleProgress circleprogress;
	
	// General test info from the bound service, captured at the start of each round in ReadytoTest
	// and extended with end-of-run fields before it is saved and uploaded; it stays null if the
	// service was not bound when the first round started.
	private JSONObject mGeneralJSONObj;
	// One entry per finished site, appended in OnFinish; its length is what the back-key dialog
	// checks to decide whether there is anything to upload.
	private JSONArray mHttpJSONArray;
	// Result holder for the site currently under test, fetched from the service right after
	// SpeedTest starts and filled in by the OnFinish callback.
	private TestInfoHttp mHttpJSONObj;
	// Samples gathered by collectdata during a round: serving-cell snapshots (each stamped with
	// curspeed), neighbour cells and wifi scan entries. All three are recreated empty in
	// ReadytoTest.
	private JSONArray mCurrentCellArray;
	private JSONArray mNrelCellArray;
	private JSONArray mWifiArray;
	private ImageView speed_needle , ybImageView;		
	// Drives CollectionTask once a second during a round; cancelled after the last site finishes
	// and in onDestroy, and replaced by a new Timer at each ReadytoTest.
	private Timer mTimer;
	// Upload target path stored with each queued upload row; url_extip is the path whose hashCode
	// identifies the external IP reply in handleMessage.
	private String url ="/submit/DataSpeedTest.aspx";
	private String url_extip = "/ipparse/GetExtIP.aspx";
	private Button tab_speed,tab_pm,tab_history;
	// Index into mRankURL and into the four ranking lists; set from the clicked button's tag in
	// onClick and read when the ranking tab opens and when a ranking reply arrives.
	private int pmselectindex=0;
	private RelativeLayout rl_linechart ;
	private LineChartView mLineChartView;
	private RelativeLayout rlpm,rlhistory,rltest;
	private RelativeLayout resultemtyLayouthistory;
	private ListView listview;
	private ListView mHistoryListView;
	private SQLiteHelperOfConfig config;
	private SQLiteHelperOfHistoryRecord sqlHelper;
	private SQLiteHelperOfUploadData helperOfUploadData;
	// Gate for collectdata: while true, sampling calls return without touching the JSON arrays. It
	// is set false only in ReadytoTest and startPing and set true again when the run ends or is
	// uploaded.
	private boolean isDone;
	// Parallel lists built from the checked rows of testList, so index i names the same site in
	// both; testnum indexes into them during a run.
	private List<String> testurllist=new ArrayList<String>();
	private List<String> testwebsitenamelist=new ArrayList<String>();
	// Average speed of finished sites, whose maximum sizes the result chart; it is cleared in
	// every startPing, so at the end of a run it holds only the last site's average.
	private List<Double> testavgspeeds=new ArrayList<Double>();
	// Instant speeds of the current site, used for the standard deviation in OnFinish;
	// avgspeedlist holds the charted averages in display units and is trimmed in updateView. Both
	// are cleared when each site starts.
	private List<Double> speedlist=new ArrayList<Double>();
	private List<Float> avgspeedlist=new ArrayList<Float>();
	private SpeedTest st;
	// Error flags OR-ed into errcode by uploaddata: the first becomes 1 when setbaseinfo sees the
	// network type change during a run, the second becomes 4 when no network is found. Both are
	// reset in ReadytoTest, and with both set errcode is 1 | 4 = 5.
	private int Errorcode_nettypechanged=0;
	private int Errorcode_test=0;
	private GeneralService mService;
	private boolean mBound;
	// Index of the site under test within testurllist; reset to 0 in ReadytoTest and advanced in
	// OnFinish.
	private int testnum=0;
	private TextView tv_empty ;
	// Local address found by setbaseinfo, external address from the GetExtIP reply, and the
	// user-entered test address written to the upload's address field; Des starts from the
	// ADDR_RECORD preference.
	private String Ip_in="";
	private String Ip_ept="";
	private String Des="";
	// True from ReadytoTest until a non-repeating run ends; it blocks tab switches, keeps the
	// start ring disabled in setbaseinfo and drops late speed callbacks.
	private boolean isTesting=false;
	// Rows shown by RecordAdapter, newest first; updateView always writes into element 0. Only the
	// start click clears it, so a repeating run keeps adding rows.
	private List<NetRecordInfo> testrecords = new ArrayList<NetRecordInfo>();
	// Last instantaneous speed from the listener, copied into each serving-cell sample by
	// collectdata.
	private int curspeed=0;
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu1) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.delete_history_record, menu1);
		return true;
	}

	// Returning false hides the menu, so the delete menu is offered only while the history tab is
	// visible.
	public boolean onPrepareOptionsMenu(Menu menu) {
		return rlhistory.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selected item deletes every history row of type 7, then reloads the summary list and
		// disables the map button when nothing is left.
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		HistoryDB.deleteall(db, 7) ;
		JSONArray jarray = HistoryDB.querySummury(db, 7);
		mLocationBtn.setEnabled(jarray.length() != 0);
		mHistoryListView.setAdapter(new HttpHistoryAdapter(getApplicationContext(), jarray ,ybType, 7));
		db.close();
		return super.onOptionsItemSelected(item);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100001 is the request code used when the custom-site screen is opened from the settings
		// dialog; rebuilding the site list makes sites added there appear.
		if (requestCode == 100001){
			setWebConfig();
		}
	}
	// Rebuilds testList and both selection lists from scratch, in this order: configured test
	// items (or the built-in string arrays when none are configured), then custom sites from the
	// config database inserted at the front, then the saved selection marks; only after all that
	// are the checked rows copied to testurllist and testwebsitenamelist.
	private void setWebConfig() {
		testList.clear();
		testurllist.clear();
		testwebsitenamelist.clear();
		String[] website = getResources().getStringArray(R.array.down_website);
		String[] websiteUrl = getResources().getStringArray(R.array.down_websiteurl);
		List<TestConfItem> defConf = new ArrayList<TestConfItem>();
		// Walks the name array and reads the URL array at the same index, so the URL array must be
		// at least as long as the name array.
		for (int i = 0; i < website.length; i++) {
			TestConfItem tci = new TestConfItem();
			tci.setDestName(website[i]);
			tci.setDestUrl(websiteUrl[i]);
			tci.setTestCount(1);
			defConf.add(tci);
		}
		List<TestConfItem> confList = TestConfUtil.getInstance(this).getFuncTestItems(funcName, "HTTP测试");
		// A null or empty configured list falls back to the built-in defaults.
		if(confList==null || confList.isEmpty()){
			confList=defConf;
		}

		for(TestConfItem item:confList){
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("name", item.getDestName());
			map.put("url", item.getDestUrl());
			map.put("check", R.drawable.bg_checkbox_unchecked);
			testList.add(map);
		}
		SQLiteDatabase db = config.getReadableDatabase();
		// Custom sites saved for this test type; each is inserted at index 0, so the last row read
		// ends up first and all custom sites sit above the configured ones.
		Cursor cursor = WebSiteDB.query(db, "下载测试");
		while (cursor.moveToNext()) {
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("name", cursor.getString(0));
			map.put("url", cursor.getString(1));
			map.put("check", R.drawable.bg_checkbox_unchecked);
			testList.add(0,map);
		}
		
		// DOWN_TEST_CHOSEWZ holds the JSON array of selected URLs written by the settings dialog.
		// Each saved URL marks every row with an equal URL, so duplicates are all checked; a URL
		// no longer listed is ignored, and unparsable JSON leaves everything unchecked.
		SharedPreferences mPreferences=getSharedPreferences("DOWN_CONFIG", MODE_PRIVATE);
		String d =mPreferences.getString("DOWN_TEST_CHOSEWZ", "");
		if (!"".equals(d)) {
			try {
				JSONArray array1 = new JSONArray(d);
				for (int i = 0; i < array1.length(); i++) {
					String url = array1.getString(i);
					for (int j = 0; j < testList.size(); j++) {
						if (testList.get(j).get("url").equals(url)) {
							testList.get(j).put("check", R.drawable.bg_checkbox_checked);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Selection is read back from the drawable id stored under check, which is the only
		// selection marker.
		for(int i=0;i<testList.size();i++){
			if(Integer.valueOf(testList.get(i).get("check").toString())==R.drawable.bg_checkbox_checked){
				testurllist.add(testList.get(i).get("url").toString());
				testwebsitenamelist.add(testList.get(i).get("name").toString());
			}
		}
	}
	
	
	
	// Binding is asynchronous: mService stays null until this runs, and the code that starts and
	// finishes tests relies on the binding having completed by then.
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			GeneralService.LocalBinder binder = (GeneralService.LocalBinder) service;
			mService = binder.getService();
			mService.setNumber(GV.getNumber(getApplicationContext()));
			// Every cell location change takes an extra sample on a new thread besides the
			// one-second Timer; collectdata itself ignores calls outside a run.
			mService.AddOnCellLocationChangedListener(new GeneralService.OnCellLocationChangedListener() {
				@Override
				public void OnCellLocationChanged(int lac, int ci) {
					new Thread(){
						public void run() {
							collectdata();
						}
					}.start();
					MyLog.d("watcher","OnCellLocationChangedListener ~~~");
				}
			});
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}
	};
	
	// Fill level of the progress ring, advanced by add() on each speed update and reset to 0 at
	// the end of a run.
	private float progress = 0;
	// Rows of the site picker: each map holds name, url and check, where check is the checkbox
	// drawable id that marks selection.
	List<HashMap<String,Object>> testList = new ArrayList<HashMap<String,Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downtestmain);
		// The database helpers must exist before setWebConfig, which reads custom sites from the
		// config database.
		config = new SQLiteHelperOfConfig(this);
		sqlHelper = new SQLiteHelperOfHistoryRecord(this);
		helperOfUploadData = new SQLiteHelperOfUploadData(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 常亮
		isDone = true;
		// Prefills the test address with the one saved by the last submit.
		Des = getSharedPreferences("HISTORY_RECORD", MODE_PRIVATE).getString("ADDR_RECORD", "");
		ybType = getSharedPreferences("SYS_SETTING_CONFIG_NEW", MODE_PRIVATE).getInt("UNIT", 1);
		setWebConfig();
		Intent intent = new Intent(getApplicationContext(), GeneralService.class);
		// The service binds asynchronously; mConnection fills mService later.
		bindService(intent, mConnection, BIND_AUTO_CREATE);
		titletext=(TextView)findViewById(R.id.titletext);
		titletext.setText(showName);
		tv_title_tip=(TextView)findViewById(R.id.tv_title_tip);
		rl_title_tip=(RelativeLayout)findViewById(R.id.rl_title_tip);
		circleprogress=(CircleProgress)findViewById(R.id.circleprogress);
		speed_needle=(ImageView)findViewById(R.id.speed_needle);
		ybImageView=(ImageView)findViewById(R.id.imageview_yb);
		ybImageView.setImageResource(ybType==1?R.drawable.bg_yb_type5:R.drawable.bg_yb_type4);
		rl_linechart=(RelativeLayout)findViewById(R.id.rl_linechart);
		// Chart height is 60dp converted to pixels; the chart is built on avgspeedlist and later
		// redrawn through update.
		rl_linechart.getLayoutParams().height=DensityUtil.dip2px(this, 60f);
		mLineChartView = new LineChartView(this, avgspeedlist);
		rl_linechart.addView(mLineChartView);
		tab_speed= (Button)findViewById(R.id.tab_speed);
		tab_pm = (Button)findViewById(R.id.tab_pm);
		tab_history = (Button)findViewById(R.id.tab_histroy);
		test_currentspeed=(TextView)findViewById(R.id.test_currentspeed);
		test_avgspeed=(TextView)findViewById(R.id.test_avgspeed);
		test_currentspeed.setText(ybType==1?"0kbps":"0.00KB/s");
		test_avgspeed.setText(ybType==1?"0kbps":"0.00KB/s");
		tv_empty=(TextView)findViewById(R.id.tv_empty);
		mGSMRankBtn=(Button)findViewById(R.id.btn_rank_gsm);
		// Tags 0 to 3 are the indices the shared onClick uses to pick a ranking URL and list; GSM
		// starts selected to match pmselectindex 0.
		mGSMRankBtn.setTag("0");
		mGSMRankBtn.setSelected(true);
		mGSMRankBtn.setOnClickListener(this);
		mTDRankBtn=(Button)findViewById(R.id.btn_rank_td);
		mTDRankBtn.setTag("1");
		mTDRankBtn.setSelected(false);
		mTDRankBtn.setOnClickListener(this);
		mWLANRankBtn=(Button)findViewById(R.id.btn_rank_wlan);
		mWLANRankBtn.setTag("2");
		mWLANRankBtn.setSelected(false);
		mWLANRankBtn.setOnClickListener(this);
		mLteRankBtn=(Button)findViewById(R.id.btn_rank_lte);
		mLteRankBtn.setTag("3");
		mLteRankBtn.setSelected(false);
		mLteRankBtn.setOnClickListener(this);
		rlpm=(RelativeLayout)findViewById(R.id.pmlayout);
		rlhistory=(RelativeLayout)findViewById(R.id.historylayout);
		mHistoryListView = (ListView) findViewById(R.id.historylist);
		
		// An empty-state layout is added to the history list's parent and set as its empty view,
		// so it shows whenever the adapter has no rows.
		resultemtyLayouthistory = (RelativeLayout) LayoutInflater.from(DownTestView.this).inflate(R.layout.historylist_emtryview, null);
		resultemtyLayouthistory.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		ViewGroup parentViewnetcell =(ViewGroup) mHistoryListView.getParent();
		parentViewnetcell.addView(resultemtyLayouthistory);
		mHistoryListView.setEmptyView(resultemtyLayouthistory);
		mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				MyLog.i("tracer", position+"");
				// The item at the clicked position is cast to String and passed as the time extra,
				// together with type 7, to the detail screen.
				String timeStr = (String)(mHistoryListView.getItemAtPosition(position));
				Intent intent = new Intent(getApplicationContext(), HistoryDetail.class);
				intent.putExtra("time", timeStr);
				intent.putExtra("type", 7);
				intent.putExtra("isShowLocationBtn", true);
				startActivity(intent);
				overridePendingTransition(R.anim.view_push_down_in, R.anim.view_push_down_out);
			}
		});
		pmselectindex=0;
		mSysInfoBtn=(Button)findViewById(R.id.system_info_btn);
		mLocationBtn=(Button)findViewById(R.id.location_btn);
		mGSMRank=(ListView)findViewById(R.id.listview_rank_gsm);
		mTDRank=(ListView)findViewById(R.id.listview_rank_td);
		mWLANRank=(ListView)findViewById(R.id.listview_rank_wlan);
		mLTERank=(ListView)findViewById(R.id.listview_rank_lte);
		listview=(ListView)findViewById(R.id.listview);
		// The current-run list uses RecordAdapter over testrecords.
		recordAdapter=new RecordAdapter(this);
		listview.setAdapter(recordAdapter);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// The checkbox state is stored as DOWN_LC at once; the start click and the end of
				// each run read this preference rather than the checkbox.
				getSharedPreferences("DOWN_CONFIG", MODE_PRIVATE).edit().putBoolean("DOWN_LC", isChecked).commit();
			}
		});
		checkBox1.setChecked(getSharedPreferences("DOWN_CONFIG", MODE_PRIVATE).getBoolean("DOWN_LC", false));
		
		// Start sequence: check connectivity, request the external IP (its reply is matched by
		// hashCode in handleMessage), then start only if at least one site is selected. With
		// DOWN_LC set, an address dialog comes first; both paths clear testrecords and count
		// before ReadytoTest.
		circleprogress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//开始测试
				if(!Tools.isConnect(DownTestView.this)){
					IToast.show(DownTestView.this, "网络连接失败，请确认网络连接", 16);
				}else{
					//获取外网IP
					NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(DownTestView.this,new MtnosHttpHandler(DownTestView.this,DownTestView.this),url_extip,null);
					if(testurllist.size()>0){
						if(getSharedPreferences("DOWN_CONFIG", MODE_PRIVATE).getBoolean("DOWN_LC", false)){
							LayoutInflater inflater = getLayoutInflater(); 
							View layout1 = inflater.inflate(R.layout.submitdialog2, null);
							final EditText et=(EditText)layout1.findViewById(R.id.addr);
							// The address field is prefilled from the service only when it is
							// bound.
							if(mService!=null)  et.setText(mService.getAddr());
							android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(DownTestView.this);
							mBuilder.setTitle("请先填写测试地址");
							mBuilder.setView(layout1);
							mBuilder.setNegativeButton("开始测试",new DialogInterface.OnClickListener() {			
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									//无地址不能提交
									if("".equals(et.getText().toString().trim())&&isMustInputAddr()){
										// With an empty address and isMustInputAddr true, the
										// dialog's private mShowing flag is set to false by
										// reflection so the dialog's own dismissal after the click
										// is skipped and the user stays on it with a hint. A
										// reflection failure is only printed.
										try {
											 Field field = arg0.getClass().getSuperclass().getDeclaredField("mShowing" ); 
											 field.setAccessible( true);
											 field.set(arg0, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
										
										IToast.show(DownTestView.this, "建议留下您的详细地址信息。", 16);
										return;
									}else{
										// Restoring mShowing to true lets the dialog close
										// normally after this click; the cancel button does the
										// same in case an earlier click cleared it.
										try {
											 Field field = arg0.getClass().getSuperclass().getDeclaredField("mShowing" ); 
											 field.setAccessible( true);
											 field.set(arg0, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// The entered text becomes the address used by this run's
									// upload.
									Des=et.getText().toString();
									rl_title_tip.setVisibility(View.GONE);
									testrecords.clear();
									count=0;
									ReadytoTest();
								}
							});
							mBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {			
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									try {
										 Field field = arg0.getClass().getSuperclass().getDeclaredField("mShowing" ); 
										 field.setAccessible( true);
										 field.set(arg0, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							
							mBuilder.create().show();
						}else{
							rl_title_tip.setVisibility(View.GONE);
							testrecords.clear();
							count=0;
							ReadytoTest();
						}
					}else {
						Toast.makeText(DownTestView.this, "请先设置测试网站", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		rltest = (RelativeLayout)findViewById(R.id.testlayout);
		tvtestapn=(TextView)findViewById(R.id.testapn);
		tvtestnettype=(TextView)findViewById(R.id.testnettype);
		tvtest_ping=(TextView)findViewById(R.id.textview_ping_response);
		mSysInfoBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Context context = v.getContext();
				Intent intent = new Intent(context, SystemInfo.class);
				startActivity(intent);
				overridePendingTransition(R.anim.view_push_down_in, R.anim.view_push_down_out);
			}
		});
		mLocationBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), HistoryMap.class);
				intent.putExtra("type", 7);
				startActivity(intent);				
				overridePendingTransition(R.anim.view_push_left_in, R.anim.view_push_left_out);
			}
		});
		// The speed tab is the only one reachable during a test; the other two refuse while
		// isTesting is true.
		tab_speed.setSelected(true);
		tab_speed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rltest.setVisibility(View.VISIBLE);
				rlpm.setVisibility(View.GONE);
				rlhistory.setVisibility(View.GONE);
				tab_speed.setSelected(true);
				tab_pm.setSelected(false);
				tab_history.setSelected(false);
				mSysInfoBtn.setVisibility(View.VISIBLE);
				mLocationBtn.setVisibility(View.GONE);
			}
		});
		tab_pm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isTesting){
					IToast.show(DownTestView.this, "正在测试,请测试完成后再操作!", 16);
				}else{
					rltest.setVisibility(View.GONE);
					rlpm.setVisibility(View.VISIBLE);
					rlhistory.setVisibility(View.GONE);
					tab_speed.setSelected(false);
					tab_pm.setSelected(true);
					tab_history.setSelected(false);
					mSysInfoBtn.setVisibility(View.GONE);
					mLocationBtn.setVisibility(View.GONE);
					// Falls back to the first ranking URL if pmselectindex is out of range; the
					// reply arrives in handleMessage.
					String url=mRankURL[0];
					try {
						url=mRankURL[pmselectindex];
					} catch (Exception e) {
						e.printStackTrace();
					}
					NetWorkUtil.getInstance().startOneHttpRequestWithParams(DownTestView.this,new MtnosHttpHandler(DownTestView.this,DownTestView.this),url,null,true,"获取排名中...");
				}
				
			}
		});
		tab_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isTesting){
					IToast.show(DownTestView.this, "正在测试,请测试完成后再操作!", 16);
				}else{
					rltest.setVisibility(View.GONE);
					rlpm.setVisibility(View.GONE);
					rlhistory.setVisibility(View.VISIBLE);
					tab_speed.setSelected(false);
					tab_pm.setSelected(false);
					tab_history.setSelected(true);
					mSysInfoBtn.setVisibility(View.GONE);
					mLocationBtn.setVisibility(View.VISIBLE);
					// Loads the summary of type 7 history rows; the map button is enabled only
					// when at least one row exists, and the database is closed after the adapter
					// gets the JSON array.
					SQLiteDatabase db = sqlHelper.getReadableDatabase();
					JSONArray jarray = HistoryDB.querySummury(db, 7);
					mLocationBtn.setEnabled(jarray.length() != 0);
					mHistoryListView.setAdapter(new HttpHistoryAdapter(getApplicationContext(), jarray ,ybType, 7));
					db.close();
				}
			}
		});
		// Starts the one-second network poll, which also enables the start ring once a network is
		// present.
		setbaseinfo();
		
		btn_setting = (Button) findViewById(R.id.btn_setting);
		btn_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog shows the saved thread count, defaulting to 4, and offers the
				// DOWN_DWONONCE box only when that count is 1.
				final SharedPreferences mPreferences=getSharedPreferences("DOWN_CONFIG", MODE_PRIVATE);
				View view =View.inflate(DownTestView.this, R.layout.speedtest_xz_setting, null);
				final TextView et_testcount = (TextView) view.findViewById(R.id.et_testcount);
				et_testcount.setText(mPreferences.getInt("DOWN_TEST_COUNT", 4)+"");
				final CheckBox cb_lc=(CheckBox)view.findViewById(R.id.cb_lc);
				cb_lc.setChecked(getSharedPreferences("DOWN_CONFIG", MODE_PRIVATE).getBoolean("DOWN_DWONONCE", false));
				if(mPreferences.getInt("DOWN_TEST_COUNT", 4)==1){
					cb_lc.setVisibility(View.VISIBLE);
				}else{
					cb_lc.setVisibility(View.GONE);
				}
				
				ListView listview=(ListView) view.findViewById(R.id.listview);
				final SimpleAdapter adapter=new SimpleAdapter(DownTestView.this, testList, 
						R.layout.testurlview, new String[]{"name","check"},new int[]{R.id.name,R.id.check});
				listview.setAdapter(adapter);
				// Clicks toggle the check drawable directly in testList, so toggled marks stay in
				// memory even if the dialog is cancelled; testurllist is rebuilt only by the
				// confirm button or setWebConfig.
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
						if(Integer.valueOf(testList.get(arg2).get("check").toString())==R.drawable.bg_checkbox_unchecked){
							testList.get(arg2).put("check",R.drawable.bg_checkbox_checked);
						}else{
							testList.get(arg2).put("check",R.drawable.bg_checkbox_unchecked);
						}
						adapter.notifyDataSetChanged();
					}
				});
				et_testcount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(DownTestView.this);
						builder.setTitle("请选择测试线程");
						// Choices come from testThreads; picking 1 reveals the DOWN_DWONONCE box
						// and any other count hides it.
						builder.setItems(testThreads, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								et_testcount.setText(testThreads[which]);
								if(Integer.valueOf(et_testcount.getText().toString())==1){
									cb_lc.setVisibility(View.VISIBLE);
								}else{
									cb_lc.setVisibility(View.GONE);
								}
							}
						});
						builder.show();
					}
				});
				AlertDialog.Builder builder=new AlertDialog.Builder(DownTestView.this);
				builder.setView(view);
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirm rebuilds the selection lists from testList and saves their URLs
						// as the JSON array that setWebConfig reads back, along with the thread
						// count and the box state.
						JSONArray arr=new JSONArray();
						testurllist.clear();
						testwebsitenamelist.clear();
						for(int i=0;i<testList.size();i++){
							if(Integer.valueOf(testList.get(i).get("check").toString())==R.drawable.bg_checkbox_checked){
								testurllist.add(testList.get(i).get("url").toString());
								testwebsitenamelist.add(testList.get(i).get("name").toString());
								arr.put(testList.get(i).get("url").toString());
							}
						}
						mPreferences.edit().putString("DOWN_TEST_CHOSEWZ", arr.toString())
						.putInt("DOWN_TEST_COUNT", Integer.valueOf(et_testcount.getText().toString()))
						.putBoolean("DOWN_DWONONCE", cb_lc.isChecked())
						.commit();
						// DOWN_DWONONCE is forced off for any count other than 1, so it can only
						// be true together with a single thread.
						if(Integer.valueOf(et_testcount.getText().toString())!=1){
							mPreferences.edit().putBoolean("DOWN_DWONONCE", false).commit();
						}
					}
				});
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogControl.Hide(dialog);
					}
				});
				builder.setNeutralButton("自定义", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(DownTestView.this,WebSiteSetting.class);
			        	intent.putExtra("type", "下载测试");
						// Opens the custom-site screen with request code 100001; onActivityResult
						// then reloads the site list.
						startActivityForResult(intent, 100001);
						DialogControl.Hide(dialog);
					}
				});
				builder.create();
				builder.show();
			}
		});

	}
	
	
	// Advances the ring by progressStep and wraps to 0 once it passes 100; with a step of 100/30,
	// about 30 speed updates fill the ring once.
	public void add(float progressStep) {
		progress += progressStep;
		if (progress > 100) {
			progress = 0;
		}
		MyLog.e("TAG", progress + "------");
		circleprogress.setSubProgress((float)progress);
	}

	// Creates a zeroed row in the current unit for a site about to be tested; the id is the
	// current time in milliseconds.
	private void initTestView(int index, String name) {
		NetRecordInfo info = new NetRecordInfo();
		info.setName(name);
		info.setId(System.currentTimeMillis() + "");
		info.setDl_speed(ybType == 1 ? "0kbps" : "0.00KB/s");
		info.setDl_spcount(ybType == 1 ? "0kb" : "0.00KB");
		info.setDl_time("0ms");
		addView(index, info);
	}

	// Sets the list height to index rows of the fixed item height, so with count 3 the list is
	// three items tall, then puts the new row at position 0 where updateView expects it.
	private void addView(int index, NetRecordInfo info) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listview.getLayoutParams();
		params.height = getResources().getDimensionPixelSize(R.dimen.video_test_item_height) * index;
		listview.setLayoutParams(params);
		testrecords.add(0, info);
		recordAdapter.notifyDataSetChanged();
	}
	// Angle reached by the last animation, used as the start of the next one so the needle turns
	// on from where it stopped; startPing resets it to 0.
	private float lastdegrees=0;
	// Maps a raw speed to an angle from 0 to 180 in six bands of 30 degrees, interpolating
	// linearly inside a band and capping above the last one. For ybType 1 the bands end at 128,
	// 512, 2048, 8192, 16384 and 65536, so 300 gives 30 + 172 * 30 / 384 = 43.4375 degrees.
	private void ControlZZ(float sd) {
		float nowdegrees=0;
		if(ybType==1){
			if (sd <= 128) {
				nowdegrees = ((sd * 30) / 128);
			} else if (sd > 128 && sd <= 512) {
				nowdegrees = (30 + ((sd - 128) * 30) / 384);
			} else if (sd > 512 && sd <= 2048) {
				nowdegrees = (60 + ((sd - 512) * 30) / 1536);
			} else if (sd > 2048 && sd <= 8192) {
				nowdegrees = (90 + ((sd - 2048) * 30) / 6144);
			} else if (sd > 8192 && sd <= 16384) {
				nowdegrees = (120 + ((sd - 8192) * 30) / 8192);
			} else if (sd > 16384 && sd <= 65536) {
				nowdegrees = (150 + ((sd - 16384) * 30) / 49152);
			} else {
				nowdegrees = 180;
			}
		}else{
			// Otherwise the speed is divided by 8 first and the band limits double from 128 to
			// 4096, so a raw 2048 becomes 256 and lands exactly at 60 degrees.
			float tsd = sd/8;
			if (tsd <= 128) {
				nowdegrees = ((tsd * 30) / 128);
			} else if (tsd > 128 && tsd <= 256) {
				nowdegrees = (30 + ((tsd - 128) * 30) / 128);
			} else if (tsd > 256 && tsd <= 512) {
				nowdegrees = (60 + ((tsd - 256) * 30) / 256);
			} else if (tsd > 512 && tsd <= 1024) {
				nowdegrees = (90 + ((tsd - 512) * 30) / 512);
			} else if (tsd > 1024 && tsd <= 2048) {
				nowdegrees = (120 + ((tsd - 1024) * 30) / 1024);
			} else if (tsd > 2048 && tsd <= 4096) {
				nowdegrees = (150 + ((tsd - 2048) * 30) / 2048);
			} else {
				nowdegrees = 180;
			}
		}
		
		showAnimation(nowdegrees, lastdegrees);
	}

	// Rotates speed_needle from ldegrees to nowdegrees around its own centre over 450 ms;
	// setFillAfter keeps the final angle after the animation ends, and lastdegrees is updated for
	// the next call.
	public synchronized void showAnimation(float nowdegrees, float ldegrees) {
		float centerX = speed_needle.getWidth() / 2f;// 指针中心
		float centerY = speed_needle.getHeight() / 2f;
		RotateAnimation rotateAnimation = new RotateAnimation(ldegrees,
				nowdegrees, centerX, centerY);
		rotateAnimation.setDuration(450);
		rotateAnimation.setFillAfter(true);
		speed_needle.startAnimation(rotateAnimation);
		lastdegrees=nowdegrees;
	}
	
	// Starts a run, or a new round of a repeating run: resets the site index, snapshots general
	// info from the service, recreates the sample arrays, starts the first site, clears the error
	// flags and starts sampling every second. Setting isDone false opens collectdata for this
	// round.
	private void ReadytoTest(){
		SharedPreferences mPreferences=getSharedPreferences("DOWN_CONFIG", MODE_PRIVATE);
		// The tip text is filled with 5 and the saved thread count, default 4.
		tv_title_tip.setText(String.format("连测模式,测试间隔%d秒,线程数%d个", 5,mPreferences.getInt("DOWN_TEST_COUNT", 4)));
		testnum=0;
		tv_empty.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
		isTesting=true;
		if (mService != null){
			try {
				mGeneralJSONObj = mService.getGeneralInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		mHttpJSONArray = new JSONArray();
		mCurrentCellArray = new JSONArray();
		mNrelCellArray = new JSONArray();
		mWifiArray = new JSONArray();
		startPing(testnum);
		Errorcode_nettypechanged=0;
		Errorcode_test=0;
		// A step of 100/30 (about 3.33) per speed update moves the ring through 100 in 30 updates.
		progressStep=100f/30;
		isDone=false;
		mTimer = new Timer();
		// CollectionTask runs at once and then every 1000 ms on the Timer's own thread.
		mTimer.schedule(new CollectionTask(), 0,1000);
	}
	
	
	// Prepares one site: bumps count, clears testavgspeeds, adds a zeroed row, locks the controls
	// and posts a StartTest for the given index. Nothing happens when the activity is finishing.
	private void startPing(int index){
		isDone=false;
		count++;
		// Because this runs for every site, testavgspeeds holds only the current site's average
		// when a run ends.
		testavgspeeds.clear();
		if (!isFinishing()) {
			lastdegrees=0;
			initTestView(count, testwebsitenamelist.get(index));
			circleprogress.setEnabled(false);
			checkBox1.setVisibility(View.GONE);
			btn_setting.setVisibility(View.GONE);

			String pingAddr = testurllist.get(index).replaceAll("http://", "").trim();
			pingAddr = pingAddr.split("/")[0].split(":")[0];
			MyLog.i("tracer", pingAddr);
			// Sleeps one second on the calling thread before the test is posted.
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A Handler created here posts to the current thread's looper, so StartTest runs after
			// the current message finishes.
			StartTest startTest=new StartTest(index);
			new Handler().post(startTest);
		}
	}
	
	// Writes the finished run: fills the end fields of mGeneralJSONObj, saves the general and http
	// parts to history under the run's starttime, then queues the full payload with the cell and
	// wifi samples for upload and makes sure the upload service runs. Setting isDone first stops
	// further sampling.
	public void uploaddata() {
		isDone = true;
		JSONObject resultObj = new JSONObject();
		JSONObject historyObj = new JSONObject();
		try {
			mGeneralJSONObj.put("type", dataType);
			mGeneralJSONObj.put("ip_ext", Ip_ept);
			mGeneralJSONObj.put("longitude_baidu_end", mService.getBaiduLng());
			mGeneralJSONObj.put("latitude_baidu_end", mService.getBaiduLat());
			mGeneralJSONObj.put("longitude_wgs84_end", mService.getWgs84Lng());
			mGeneralJSONObj.put("latitude_wgs84_end", mService.getWgs84Lat());
			mGeneralJSONObj.put("baidu_address_end", mService.getAddr());
			mGeneralJSONObj.put("endtime", DateTimeUtil.getCurrDateTimeStr());
			// errcode combines both flags bitwise, e.g. 1 | 4 = 5 when the network type changed
			// and the network was lost.
			mGeneralJSONObj.put("errcode", Errorcode_nettypechanged|Errorcode_test);
			mGeneralJSONObj.put("address",Des);
			
			resultObj.put("general", mGeneralJSONObj);
			resultObj.put("http", mHttpJSONArray);
			resultObj.put("cap_main", mCurrentCellArray);
			resultObj.put("cap_nrel", mNrelCellArray);
			resultObj.put("cap_wifi", mWifiArray);
			historyObj.put("general", mGeneralJSONObj);
			historyObj.put("http", mHttpJSONArray);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		HistoryDB.insert(db, 7, mGeneralJSONObj.optString("starttime"), historyObj.toString());
		db.close();

		// The upload row id is the current time in milliseconds.
		String id=new Date().getTime()+"";
		// retry the serialisation until it succeeds, then queue the upload
		while (true) {
			String result;
			try {
				result = resultObj.toString();
			} catch (Exception e1) {
				e1.printStackTrace();
				SystemClock.sleep(100);
				continue;
			}
			SQLiteDatabase updb = helperOfUploadData.getReadableDatabase();
			UploadDB.Insert(updb, id, showName, url, "reqJSONStr=" + result, 1);
			updb.close();
			// The upload service is started only if it is not already running; the queued row
			// stays in the upload database either way.
			if (!Tools.isServiceRunning(this, CheckforuploadService.class.getName()))
				startService(new Intent(this, CheckforuploadService.class));
			break;
		}
	}
	
	
	// Number of rows added since the start click, which resets it; advanced by startPing and used
	// as the list height in rows.
	private int count = 0;
	// Main-thread handler used to delay the next site and the next round by 2000 ms.
	private Handler mHandler = new Handler();
	// Unbinds the service only if it was bound and cancels any sampling Timer; the setbaseinfo
	// loop stops on its own because it checks isFinishing.
	protected void onDestroy() {
		super.onDestroy();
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
	
	// Polls the active network every second on the main thread, showing the type and the APN or
	// SSID and refreshing Ip_in. During a run, a switch between wifi and mobile or a new mobile
	// subtype sets Errorcode_nettypechanged to 1, and a lost network sets the error flags. The
	// runnable reposts itself even after an exception.
	private void setbaseinfo(){
		// handler2 is used only for postDelayed; its handleMessage does nothing with the message.
		final Handler handler2 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
			}
		};
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) return;
				try {
					ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo ni = conManager.getActiveNetworkInfo();
					if (ni != null) {
						// The displayed net type text is the memory of the previous state: if it
						// is not WIFI yet, this is a switch to wifi.
						if (ni.getType() == ConnectivityManager.TYPE_WIFI && ni.getState() == NetworkInfo.State.CONNECTED) {
							WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
							if (!tvtestnettype.getText().toString().equals("WIFI")) {
								Ip_in = WifiInfoUtil.IntToIP(wifi.getDhcpInfo().ipAddress);
								if (isTesting) {
									Errorcode_nettypechanged = 1;
								}
							} else {
								// Without a switch, Ip_in is filled only while it is still empty.
								if (Ip_in.equals(""))
									Ip_in = WifiInfoUtil.IntToIP(wifi.getDhcpInfo().ipAddress);
							}
							tvtestnettype.setText(ni.getTypeName().toUpperCase());
							tvtestapn.setText(wifi.getConnectionInfo().getSSID());
							tvtestapn.setTextSize(Tools.GetFitFontSize(DownTestView.this, tvtestapn.getText().toString(),
									DensityUtil.dip2px(DownTestView.this, 100), 14));
							// The start button is enabled again only when no round is running.
							if (!isTesting) {
								circleprogress.setEnabled(true);
							}
						} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
							if (tvtestnettype.getText().toString().equals("WIFI")) {
								if (isTesting) {
									Errorcode_nettypechanged = 1;
								}
								Ip_in = getLocalGPRSIpAddress();
							} else {
								if (Ip_in.equals(""))
									Ip_in = getLocalGPRSIpAddress();
							}
							// A mobile subtype different from the displayed one also counts as a
							// change while testing.
							if (!tvtestnettype.getText().equals(ni.getSubtypeName()) && isTesting)
								Errorcode_nettypechanged = 1;
							tvtestnettype.setText(ni.getSubtypeName());
							tvtestapn.setText(ni.getExtraInfo());
							tvtestapn.setTextSize(Tools.GetFitFontSize(DownTestView.this, tvtestapn.getText().toString(),
									DensityUtil.dip2px(DownTestView.this, 100), 14));
							if (!isTesting) {
								circleprogress.setEnabled(true);
							}
						} else {
							tvtestnettype.setText("未连接");
							if (circleprogress.isEnabled()) {
								circleprogress.setEnabled(false);
							}
							if (isTesting) {
								Errorcode_nettypechanged = 1;
								Errorcode_test = 4;
							}
						}
					} else {
						// With no active network Errorcode_test is set to 4 even outside a run;
						// ReadytoTest clears it at the next start.
						tvtestnettype.setText("未连接");
						if (circleprogress.isEnabled()) {
							circleprogress.setEnabled(false);
						}
						Errorcode_test = 4;
					}
					handler2.postDelayed(this, 1000);
				} catch (Exception e) {
					handler2.postDelayed(this, 1000);
				}
			}
		};
		handler2.postDelayed(runnable, 1000);
	}
	// Returns the first non-loopback address of the first interface that has one, as dot-joined
	// unsigned byte values, where a byte of -64 becomes 192; an IPv6 address gives sixteen
	// numbers. Returns null on SocketException or when no such address exists.
	public String getLocalGPRSIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (inetAddress.isLoopbackAddress()) {
						continue;
					}
					String ip = "";
					for (byte i : inetAddress.getAddress()) {
						int d = i;
						if (d < 0) {
							d += 256;
						}
						if (ip.length() > 0) {
							ip += ".";
						}
						ip += d;
					}
					// Returns on the first candidate, so interface order decides which address is
					// used.
					return ip;
				}
			}
		} catch (SocketException e) {
		}
		return null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// A disabled start ring means a run is active; only then, and with a connection, the
			// user is asked to confirm. Leaving uploads the run only if at least one site has
			// finished results.
			if (!circleprogress.isEnabled() && Tools.isConnect(DownTestView.this))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(DownTestView.this);
				builder.setTitle("提示");
				builder.setMessage("您的测试还没结束,是否退出测试？");
				builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(!(mHttpJSONArray!=null&&mHttpJSONArray.length()>0)){
						}else{
							uploaddata();
						}
						exitTohome();
					}
				});
				builder.setPositiveButton("取消", null);
				builder.create();
				builder.show();
			}
			else
				exitTohome();
			// The back key is always consumed here; leaving goes through exitTohome.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// Marks the run done so pending samples are skipped, then finishes with a slide animation.
	private void exitTohome(){
		isDone = true;
		finish();
		overridePendingTransition(R.anim.view_push_right_in, R.anim.view_push_right_out);
	}
	
	// Timer callback that hands each sample to a new thread, so a slow service call does not hold
	// up the Timer.
	private class CollectionTask extends TimerTask {
		@Override
		public void run() {
			new Thread() {
				public void run() {
					collectdata();
					MyLog.i("new", "Task >>> ");
				}
			}.start();
		}
	}
	
	// Runs one site: resets the displays and chart, builds a SpeedTest for testurllist[testNumber]
	// with the saved thread count (and the extra true flag when DOWN_DWONONCE is set), registers
	// the listener, starts it, then takes a fresh result holder from the service and records
	// startTime.
	public class StartTest implements Runnable{
		private int testNumber;
		public StartTest(int number) {
			testNumber=number;
		}
		@Override
		public void run() {
			btn_setting.setVisibility(View.GONE);
			checkBox1.setVisibility(View.GONE);
			circleprogress.setEnabled(false);
			test_currentspeed.setText(ybType == 1 ? "0kbps" : "0.00KB/s");
			test_avgspeed.setText(ybType == 1 ? "0kbps" : "0.00KB/s");
			speedlist.clear();
			avgspeedlist.clear();
			mLineChartView.update(null, 30);
			SharedPreferences mPreferences=getSharedPreferences("DOWN_CONFIG", MODE_PRIVATE);
			int threads=mPreferences.getInt("DOWN_TEST_COUNT", 4);
			boolean isdownonce=mPreferences.getBoolean("DOWN_DWONONCE", false);
			if(isdownonce){
				st = new SpeedTest(DownTestView.this, 1, 15 * 1000, testurllist.get(testNumber), threads,true);
			}else{
				st = new SpeedTest(DownTestView.this, 1, 15 * 1000, testurllist.get(testNumber), threads);
			}
			st.AddOnHttpListener(new OnHttpListener() {
				// Speed callbacks are reposted through a new Handler and applied only while
				// isTesting, so updates arriving after a run ended are dropped; elapsed time is
				// measured from startTime.
				@Override
				public void OnSpeedListen(final int speed,final int avgspeed,final float loadsize) {
					new Handler().post(new Runnable() {
						public void run() {
							if (isTesting) {
							    curspeed=speed;
								long nowTime = SystemClock.elapsedRealtime();
								updateView(speed, avgspeed, loadsize, (int) (nowTime - startTime));
								MyLog.d("watcher","1__avgspeed:"+avgspeed);
							}
						}
					});
					
				}
				@Override
				public void OnSpeedListen(int speed) {}
				
				// Called once per site: stores the results in mHttpJSONObj and appends it to
				// mHttpJSONArray, then schedules the next site or ends the run. Dl_stable is the
				// standard deviation of speedlist around the reported average.
				@Override
				public void OnFinish(long delay, int avgspeed, int maxspeed, int loadsuccesscount,
						float loadsize) {
					if(!isFinishing()){
						MyLog.d("watcher","2__avgspeed:"+avgspeed);
						try {
							mHttpJSONObj.setEndtime(DateTimeUtil.getCurrDateTimeStr());
							mHttpJSONObj.setDl_speed(avgspeed);
							mHttpJSONObj.setDl_stable(Tools.getStandardDeviation(speedlist, (double)avgspeed));
							mHttpJSONObj.setDl_delay((int) delay);
							mHttpJSONObj.setDl_maxspeed((int)maxspeed);
							mHttpJSONObj.setDl_size(loadsize);
							mHttpJSONObj.setDl_filenum(loadsuccesscount);
							mHttpJSONArray.put(mHttpJSONObj.getJsonObject());
						} catch (Exception e) {
							e.printStackTrace();
						}
						testavgspeeds.add(avgspeed*1.0);
						testnum++;
						try {
							// Stops the one-second cell and wifi sampling once the last site of
							// the run has finished. It restarts on the next ReadytoTest.
							if (mTimer != null && testnum >= testurllist.size()) {
								mTimer.cancel();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// testnum already points at the next site here: with three sites,
						// finishing site 0 gives testnum 1 and startPing(1) runs 2 s later.
						if (testnum < testurllist.size()) {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									startPing(testnum);
								}
							}, 2000);
						} else {
							// End of run: needle, ring and speed labels go back to zero.
							ControlZZ(0);
							progress=0;
							circleprogress.setSubProgress((float)progress);
							test_currentspeed.setText(ybType == 1 ? "0kbps" : "0.00KB/s");
							test_avgspeed.setText(ybType == 1 ? "0kbps" : "0.00KB/s");
							boolean islc=getSharedPreferences("DOWN_CONFIG", MODE_PRIVATE).getBoolean("DOWN_LC", false);
							// With DOWN_LC set the run uploads without asking and a new round
							// starts 2 s later, keeping isTesting true; otherwise the controls
							// come back and the result dialog is shown.
							if(islc){
								uploaddata();
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										ReadytoTest();
									}
								}, 2000);
							}else{
								isTesting=false;
								circleprogress.setEnabled(true);
								btn_setting.setVisibility(View.VISIBLE);
								checkBox1.setVisibility(View.VISIBLE);
								rl_title_tip.setVisibility(View.GONE);
								isDone=true;
								MyLog.i("tracer", "<<<<<3");
								tvtest_ping.setText("0ms");
								// 展示图片
								final float maxavgspeed=getMaxspeed_double(testavgspeeds);
								try {
									LayoutInflater inflater = getLayoutInflater(); 
									View layout1 = inflater.inflate(R.layout.submitdialog3, null);
									final EditText et=(EditText)layout1.findViewById(R.id.addr);
									Button btn_clear = (Button)layout1.findViewById(R.id.btn_clear);
									RelativeLayout rl = (RelativeLayout)layout1.findViewById(R.id.rl_chart);
									rl.setVisibility(View.VISIBLE);
									SpeedChartView scv = new SpeedChartView(DownTestView.this, maxavgspeed);
									rl.addView(scv,-1,DensityUtil.dip2px(DownTestView.this, 140));									
									if(mService!=null)  et.setText(mService.getAddr());
									btn_clear.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											et.setText("");
										}
									});
									AlertDialog.Builder builder = new AlertDialog.Builder(DownTestView.this);
									builder.setTitle("测试完毕!");
									builder.setView(layout1);
									// The key listener below returns true for the back key, so
									// back does not close this dialog.
									builder.setCancelable(true);
									builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {									
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Submit saves the address for the next launch and
											// then builds the same payload as uploaddata, except
											// that errcode is not set here and isDone is not
											// touched.
											Des=et.getText().toString();
											getSharedPreferences("HISTORY_RECORD", MODE_PRIVATE).edit().putString("ADDR_RECORD", Des).commit();
											JSONObject resultObj = new JSONObject();
											JSONObject historyObj = new JSONObject();
											try {
												mGeneralJSONObj.put("type", dataType);
												mGeneralJSONObj.put("ip_ext", Ip_ept);
												mGeneralJSONObj.put("longitude_baidu_end", mService.getBaiduLng());
												mGeneralJSONObj.put("latitude_baidu_end", mService.getBaiduLat());
												mGeneralJSONObj.put("longitude_wgs84_end", mService.getWgs84Lng());
												mGeneralJSONObj.put("latitude_wgs84_end", mService.getWgs84Lat());
												mGeneralJSONObj.put("baidu_address_end", mService.getAddr());
												mGeneralJSONObj.put("endtime", DateTimeUtil.getCurrDateTimeStr());
												mGeneralJSONObj.put("address",Des);
												
												resultObj.put("general", mGeneralJSONObj);
												resultObj.put("http", mHttpJSONArray);
												resultObj.put("cap_main", mCurrentCellArray);
												resultObj.put("cap_nrel", mNrelCellArray);
												resultObj.put("cap_wifi", mWifiArray);
												historyObj.put("general", mGeneralJSONObj);
												historyObj.put("http", mHttpJSONArray);
											} catch (Exception e) {
												e.printStackTrace();
											}
											SQLiteDatabase db = sqlHelper.getReadableDatabase();
											HistoryDB.insert(db, 7, mGeneralJSONObj.optString("starttime"), historyObj.toString());
											db.close();
											String id=new Date().getTime()+"";
											// retry the serialisation until it succeeds, then queue the upload
											while (true) {
												String result;
												try {
													result = resultObj.toString();
												} catch (Exception e1) {
													e1.printStackTrace();
													SystemClock.sleep(100);
													continue;
												}
												SQLiteDatabase updb = helperOfUploadData.getReadableDatabase();
												UploadDB.Insert(updb, id, showName, url, "reqJSONStr=" + result, 1);
												updb.close();
												IToast.show(DownTestView.this, "测试完成!提交数据已进入队列", 16);
												if (!Tools.isServiceRunning(DownTestView.this, CheckforuploadService.class.getName()))
													startService(new Intent(DownTestView.this, CheckforuploadService.class));
												break;
											}
										}
									});
									builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
										public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
											if (keyCode == KeyEvent.KEYCODE_BACK)
												return true;
											return false;
										}
									});
									builder.create();
									builder.show();
								} catch (Exception e) {
									
								}
							}
						}
					}
				}
			});
			// mHttpJSONObj is taken after StartTest returns and filled later by OnFinish, so it
			// must be set before this site finishes.
			st.StartTest();
			mHttpJSONObj = mService.getHttpInfo();
			// The URL comes from testnum, which equals testNumber when the test was posted by
			// startPing.
			mHttpJSONObj.setUrl(testurllist.get(testnum));
			startTime=SystemClock.elapsedRealtime();
		}
	}
	
	// Largest value in the list as a float; a single element is returned as is and an empty list
	// gives 0. The scan starts from 0, so negative values never win.
	private float getMaxspeed_double(List<Double> speedlist) {
		float maxspeed = 0f;
		if (speedlist.size() > 0 && speedlist.size() < 2) {
			maxspeed = speedlist.get(0).floatValue();
		} else {
			for (int i = 0; i < speedlist.size(); i++) {
				if (speedlist.get(i) > maxspeed) {
					maxspeed = speedlist.get(i).floatValue();
				}
			}
		}
		return maxspeed;
	}
	
	private long startTime=0;
	// Applies one speed sample: advances the ring unless DOWN_DWONONCE is set, turns the needle,
	// records the speed and the average, updates the labels and the top row, and redraws the chart
	// with a scaled maximum.
	private void updateView(int speed, int avgspeed, float loadsize, int loadTime) {
		boolean isdownonce=getSharedPreferences("DOWN_CONFIG", MODE_PRIVATE).getBoolean("DOWN_DWONONCE", false);
		if(!isdownonce){
			add(progressStep);
		}
		ControlZZ(speed);
		speedlist.add(speed * 1.0);
		// Averages are stored already converted: ybType 1 keeps the raw value, otherwise it is
		// divided by 8, so 800 becomes 100.0.
		avgspeedlist.add(ybType == 1 ? (float)(avgspeed*1.0) : (float)((avgspeed) / 8.0));
		test_avgspeed.setText(String.format(ybType == 1 ? "%.0fkbps" : "%.2fKB/s", ybType == 1 ? avgspeed : (float) ((avgspeed) / 8.0)));
		test_currentspeed.setText(String.format(ybType == 1 ? "%.0fkbps" : "%.2fKB/s", ybType == 1 ? speed : (float) (speed / 8.0)));
		List<String> datas = new ArrayList<String>();
		// Averages of 1000 or more in display units switch to the larger unit by dividing by 1024:
		// raw 8000 with byte units is 1000 KB/s and shows as 8000 / 1024 / 8 = 0.98MB/s.
		if ((ybType == 1 ? avgspeed : ((avgspeed) / 8.0)) >= 1000) {
			datas.add(String.format(ybType == 1 ? "%.2fMbps" : "%.2fMB/s", ybType == 1 ? ((avgspeed / 1024.0)) : (((float) (avgspeed / 1024.0)) / 8.0)));
		} else {
			datas.add(String.format(ybType == 1 ? "%.0fkbps" : "%.2fKB/s", ybType == 1 ? avgspeed : (float) ((avgspeed) / 8.0)));
		}
		// loadsize is scaled by 8 for bit units; e.g. 256 gives 2048 kb, which is at least 1024
		// and shows as 256 / 1024 * 8 = 2.00Mb.
		if ((ybType == 1 ? (loadsize * 8) : loadsize) >= 1024f) {
			datas.add(String.format(ybType == 1 ? "%.2fMb" : "%.2fMB", ybType == 1 ? (((loadsize / 1024.0)) * 8) : ((float) (loadsize / 1024.0))));
		} else {
			datas.add(String.format(ybType == 1 ? "%.0fkb" : "%.2fKB", ybType == 1 ? ((loadsize) * 8) : (float) ((loadsize))));
		}
		// Times above 1000 ms show whole seconds by integer division (2500 shows 2s); 1000 ms or
		// less stays in ms.
		if (loadTime > 1000) {
			datas.add((loadTime / 1000) + "s");
		} else {
			datas.add(loadTime + "ms");
		}
		NetRecordInfo info = testrecords.get(0);
		info.setDl_speed(datas.get(0));
		info.setDl_spcount(datas.get(1));
		info.setDl_time(datas.get(2));
		recordAdapter.notifyDataSetChanged();
		// Drops the oldest point once the list reaches 30, so the chart holds at most 29 points
		// after each update.
		if (avgspeedlist.size() >= 30) {
			avgspeedlist.remove(0);
		}
		mLineChartView.update(avgspeedlist,getMaxspeed_float(avgspeedlist));
	}
	
	// Chart ceiling of 1.2 times the largest value, rounded up to an int. One point of 100 gives
	// (int)120.0 + 1 = 121; a largest value of 50.5 gives 60.6, rounded up to 61; an empty list
	// gives 0.
	private int getMaxspeed_float(List<Float> speedlist) {
		float maxspeed = 0f;
		if (speedlist.size() > 0 && speedlist.size() < 2) {
			maxspeed= (int)(speedlist.get(0).floatValue()*1.2)+1;
		} else {
			for (int i = 0; i < speedlist.size(); i++) {
				if (speedlist.get(i) > maxspeed) {
					maxspeed = speedlist.get(i).floatValue();
				}
			}
			maxspeed=maxspeed*1.2f;
			maxspeed=maxspeed>(int)maxspeed?(int)maxspeed+1:(int)maxspeed;
		}
		return (int)maxspeed;
	}
	
	// Replies are told apart by comparing msg.what with the hashCode of the requested path. The
	// ranking branch accepts only the reply for the currently selected tab; any other message
	// returns false.
	public boolean handleMessage(Message arg0) {
		if (arg0.what == url_extip.hashCode()) {
			JSONObject obj = (JSONObject) arg0.obj;
			try {
				Ip_ept=obj.getString("Ip_ext");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}else if(arg0.what==mRankURL[pmselectindex].hashCode()){
			JSONObject obj = (JSONObject) arg0.obj;
			try {
				// Each Datas entry is an array of city, three counts and a speed, and the speed is
				// shown in the current unit; an empty array leaves the list as it was.
				JSONArray jsonArray=obj.getJSONArray("Datas");
				if(jsonArray.length()>0){
					List<HashMap<String, String>> statList=new ArrayList<HashMap<String,String>>();
					for(int i=0;i<jsonArray.length();i++){
						JSONArray itemArray=jsonArray.getJSONArray(i);
						HashMap<String, String> itemMap=new HashMap<String, String>();
						itemMap.put("city", itemArray.getString(0));
						itemMap.put("people_count", itemArray.getInt(1)+"");
						itemMap.put("addr_count", itemArray.getInt(2)+"");
						itemMap.put("test_count", itemArray.getInt(3)+"");
						itemMap.put("speed", String.format(ybType == 1 ? "%.0fkbps" : "%.2fKB/s", ybType == 1 ? itemArray.getDouble(4) : itemArray.getDouble(4) / 8.0));
						statList.add(itemMap);
					}
					SimpleAdapter adapter = new SimpleAdapter(this, statList,
							R.layout.speed_test_city_rank_item, new String[] { "city",
					"people_count", "addr_count", "test_count", "speed" }, new int[] {
					R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5 });
					(pmselectindex==0?mGSMRank:pmselectindex==1?mTDRank:pmselectindex==2?mWLANRank:mLTERank).setAdapter(adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
	
	// Appends one sample of wifi entries, the serving cell stamped with curspeed and its
	// neighbours to the run's arrays, returning at once when isDone is true. It is called from
	// Timer-spawned threads and the cell-change listener, and any exception just ends that sample.
	private void collectdata() {
		if (isDone == true)
			return;
		try {
			JSONArray wifiInfo = mService.getWifiInfo();
			for (int i = 0; i < wifiInfo.length(); i++) {
				mWifiArray.put(wifiInfo.get(i));
			}
			JSONObject cellInfo = mService.getCellInfo();
			cellInfo.getJSONObject("current").put("dl_speed", curspeed);
			mCurrentCellArray.put(cellInfo.getJSONObject("current"));
			JSONArray nrelInfo = cellInfo.getJSONArray("nrel");
			for (int i = 0; i < nrelInfo.length(); i++) {
				mNrelCellArray.put(nrelInfo.getJSONObject(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Button mGSMRankBtn,mTDRankBtn,mWLANRankBtn,mLteRankBtn;
	private ListView mGSMRank,mTDRank,mWLANRank,mLTERank;
	private Button mSysInfoBtn,mLocationBtn;
	private static String mGSMCityStat = "/netRecord/CityRanking.aspx?net=gsm";
	private static String mTDCityStat = "/netRecord/CityRanking.aspx?net=td";
	private static String mWLANCityStat = "/netRecord/CityRanking.aspx?net=wlan";
	private static String mLTECityStat = "/netRecord/CityRanking.aspx?net=lte";
	// Order matches the button tags 0 to 3 and the ranking lists chosen in handleMessage.
	private static String[] mRankURL=new String[]{mGSMCityStat,mTDCityStat,mWLANCityStat,mLTECityStat};
	private RecordAdapter recordAdapter=null;
	
	// Shared click handler for the four ranking buttons: the tag picks the index, the chosen
	// button turns white and selected and the others grey, only its list is shown, and its ranking
	// is requested.
	@Override
	public void onClick(View v) {
		int type = Integer.valueOf(v.getTag().toString());
		pmselectindex=type;
		mGSMRankBtn.setSelected(type == 0);
    	mTDRankBtn.setSelected(type == 1);
    	mWLANRankBtn.setSelected(type == 2);
    	mGSMRankBtn.setTextColor(type == 0 ? 0xffffffff : 0xff808080);
    	mTDRankBtn.setTextColor(type == 1 ? 0xffffffff : 0xff808080);
    	mWLANRankBtn.setTextColor(type == 2 ? 0xffffffff : 0xff808080);
    	mLteRankBtn.setSelected(type==3);
    	mLteRankBtn.setTextColor(type==3?0xffffffff:0xff808080);
    	mGSMRank.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
    	mTDRank.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
    	mWLANRank.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
    	mLTERank.setVisibility(type==3?View.VISIBLE:View.GONE);
    	NetWorkUtil.getInstance().startOneHttpRequestWithParams(this,new MtnosHttpHandler(this,this),mRankURL[pmselectindex],null,true,"获取排名中...");
	}
	
	
	
	
	private Button btn_setting;
	private CheckBox checkBox1;
	// Thread count choices for the settings dialog; the chosen text is parsed with Integer.valueOf
	// when saved.
	private String[] testThreads={"1","2","4","8"};
	// Ring step per speed update; ReadytoTest sets it to 100/30.
	private float progressStep=1;
	// Adapter for the current run's rows in testrecords, newest first, with the divider hidden
	// under the last row; getItem returns the position rather than the record.
	private class RecordAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public RecordAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return testrecords.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.dwon_test_item_layout, parent, false);
			}
			NetRecordInfo item = testrecords.get(position);
			TextView name1 = (TextView) view.findViewById(R.id.textView1);
			TextView name2 = (TextView) view.findViewById(R.id.textView2);
			TextView name3 = (TextView) view.findViewById(R.id.textView3);
			TextView name4 = (TextView) view.findViewById(R.id.textView4);
			name1.setText(item.getName());
			name2.setText(item.getDl_speed());
			name3.setText(item.getDl_spcount());
			name4.setText(item.getDl_time());
			View divider = view.findViewById(R.id.divider);
			divider.setVisibility(position==testrecords.size()-1?View.GONE:View.VISIBLE);
			return view;
		}
	}

}
