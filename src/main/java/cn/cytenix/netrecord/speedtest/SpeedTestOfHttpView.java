/*
 * Runs an HTTP network speed test on one screen and also shows city rankings and saved test
 * history on two other tabs. A round runs as a chain of callbacks: readyToTest resets state and
 * starts a one-second collection timer, startPing measures delay, StartTest runs the download
 * test, and the download's finish callback resolves the upload host and starts the upload test.
 * During a round, samples go to the needle, the progress ring, the labels and two line charts,
 * while cell and WiFi readings go into JSON arrays that the activity shares with the bound
 * GeneralService. When the upload finishes, uploaddata either queues the result for submission or
 * continuous mode schedules another round. The start button is enabled only after the service is
 * bound, and the network-polling loop in setbaseinfo does that enabling.
 */
package cn.cytenix.netrecord.speedtest;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.cytenix.netrecord.base.Address_DW;
import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.base.Utils;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestConfItem;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.datacollect.TestInfoHttp;
import cn.cytenix.netrecord.datacollect.TestInfoHttp_upload;
import cn.cytenix.netrecord.datacollect.TestInfoPing;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.systeminfo.SystemInfo;
import cn.cytenix.netrecord.ui.CircleProgress;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.LineChartView;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.DialogControl;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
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
 * The activity is its own Handler.Callback, so replies to requests made through
 * MtnosHttpHandler(this, this) come back to handleMessage. They are told apart by the hashCode of
 * the request path. The View.OnClickListener side serves only the four ranking buttons; every
 * other click uses an anonymous listener.
 */
public class SpeedTestOfHttpView extends BaseActivity implements Handler.Callback,
		View.OnClickListener {

	/**
	 * Static, so every instance shares it. Formatting calls take it as the boolean ybType==1, and
	 * in ControlZZ any other value divides the speed by 8 before it is mapped to an angle.
	 */
	public static int ybType = 1;//仪表样式(1:样式1 2:样式2)
	private TextView titletext;
	private TextView tv_delay, tv_download_avgspeed, tv_download_maxspeed,
			tv_upload_avgspeed, tv_upload_maxspeed,
			tv_total_flow,tv_download_avgspeed_unit,tv_download_maxspeed_unit,
			tv_upload_avgspeed_unit,tv_upload_maxspeed_unit,tv_total_flow_unit;
	private GeneralService mService;
	public SharedPreferences mPreferences_ip;
	/**
	 * Relative paths. url is the submission target written into each upload-queue row, and
	 * url_extip is requested on every start click so that ip_ext can be filled.
	 */
	private String url = "/submit/DataSpeedTest.aspx",
			 url_extip = "/ipparse/GetExtIP.aspx";

	private TextView mPingTextView;
	private JSONObject mGeneralJSONObj;
	/**
	 * Recreated at the start of each round in readyToTest. The test callbacks and collectdata fill
	 * them during the round, and uploaddata serializes them, so each submission holds exactly one
	 * round.
	 */
	private JSONArray mHttpJSONArray, mHttpJSONArray_upload,mPingJSONArray,
			mCurrentCellArray, mNrelCellArray, mWifiArray;
	private Timer mTimer;
	private CircleProgress circleprogress;
	private TextView tv_currentspeed, tv_avgspeed;
	private ImageView speed_needle;
	public LineChartView mLineChartView;// 折线图控件
	public LineChartView mLineChartView_upload;// 折线图控件
	private DelayTest dt;
	private RelativeLayout rl_linechart,rl_linechart_upload;// 包含折线图的layout对象
	private Button tab_speed, tab_pm, tab_history,btn_setting,btn_sysInfo,btn_local;// Tabs
	private RelativeLayout rl_test, rl_pm, rl_history;// 测试体，排名、历史的layout对象
	/**
	 * Indexes both the nettypes array {gsm, td, wlan, lte} sent with ranking requests and the list
	 * that handleMessage fills. onClick sets it from the tag of the button that was pressed.
	 */
	private int pmselectindex = 0;// 排名的类别(0:GSM 1:TD 2:WLAN 3:LTE)
	private SQLiteHelperOfHistoryRecord sqlHelper_history;// 历史的db控制器对象
	private Button btn_rank_gsm, btn_rank_td, btn_rank_wlan,btn_rank_lte;// 各个排名的button
	private ListView lv_rank_gsm, lv_rank_td,lv_rank_wlan,lv_rank_lte;// 各个排名页面
	private ListView lv_history;// 历史列表的listview
	private ImageView iv_yb;//仪表主体图片
	private SharedPreferences sp_config;//配置文件
	
	/**
	 * Speed samples of the current round, cleared in StartTest. The peak label and the chart's
	 * y-axis ceiling are recomputed from the whole list on every sample.
	 */
	private List<Double> speedlist = new ArrayList<Double>(); // 保存每次获取的瞬时速率
	private List<Double> speedlist_upload = new ArrayList<Double>();
	/**
	 * Both codes are ORed into errcode at submit time. The first is 0 or 1 and the second is 0 or
	 * 4, so a round that lost its network during the test submits 1|4 = 5.
	 */
	private int Errorcode_nettypechanged = 0;//错误码(网络类别改变)
	private int Errorcode_test = 0;//错误码(无网络连接时上传数据)
	private String Ip_in = "";//内网ip
	private String Ip_ept = "";//外网ip
	private TextView tv_nettype;//网络标记
	private String Des = "";//址描述
	/**
	 * Written by the download listener and read by collectdata on the timer thread, which stamps
	 * it into each cell sample as dl_speed. It is set back to 0 when the download finishes.
	 */
	private int curspeed = 0;//存放当前的下载速率瞬时值
	private int curspeed_upload = 0;//存放当前的上传速率瞬时值
	/**
	 * Gates the speed listeners, collectdata, the back-key confirmation and the re-enabling of the
	 * start button in setbaseinfo. It is set when a round starts and cleared only when the last
	 * round's upload finishes.
	 */
	private boolean isTesting = false;//测速是否开始
	private boolean isOffline = false;//是否离线模式
	private Handler mHandler = new Handler();//主线程Handler
	
	public String testUrlName = "http://203.0.113.10";//下载计算名称
	public String testUrl = "http://203.0.113.10:8040/CD.RAR";//下载测试地址
	public String testUploadUrl ="http://203.0.113.20:8090/uep/UploadFiles.aspx";//上传测试地址
	private String testDelayUrl = "http://203.0.113.20:8040/pingtest.txt";//延时测试地址
	
	/**
	 * The download's finish callback appends one entry and the upload's appends another, so during
	 * an upload entry 0 already exists. updateView_upload adds entry 0 to the live upload size,
	 * and getSumFlow adds every entry for the result dialog. Each start clears the list.
	 */
	private List<Float> listflow = new ArrayList<Float>();//存放历次测速产生的流量
	private SpeedTest_Upload st_upload;//上传测速线程对象
	private SpeedTest st_download;//下载测速线程对象
	public RelativeLayout rl_title_tip;//上方的提示语layout对象
	private TextView tv_title_tip;//上方的提示语textview对象
	
	private boolean mBound = false;//gms是否bound
	private boolean hasLC=false;//是否有连测模式
	private boolean hasSetting=false;//是否具有测试配置界面
	private String submitAddress="";
	/**
	 * Filled only when CanChoiseIp() is true. Each map has name, url, a checkbox drawable under
	 * "check" and 1 or 0 under "State", and the checked entry is the download target.
	 */
	public List<HashMap<String, Object>> testList=new ArrayList<HashMap<String,Object>>();//下载测试列表
	public List<String> downurls=new ArrayList<String>();//下载测试URL集合
	public List<String> loadurls = new ArrayList<String>();
	public List<String> urlnames = new ArrayList<String>();//下载测试名称集合
	
	/**
	 * Percent added to the ring per sample, assuming two samples per second. For the default 15000
	 * ms the step is 100/(15000/1000*2) = 100/30 ≈ 3.33, so the ring fills in about 30 samples.
	 */
	private float progressStep = 1;//圆环的进步值（百分比）
	/**
	 * Starting angle for the next needle animation. showAnimation updates it, and it is reset to 0
	 * before each round.
	 */
	private float lastdegrees = 0;//保存指针将要滑到的角度
	/**
	 * Number of finished rounds. It is incremented after each upload finishes and compared with
	 * WLCS_TEST_COUNT to decide whether continuous mode runs another round.
	 */
	private int testindex = 0;//测试的次数
	/**
	 * Every entry is copied into the general object at submit time and overwrites any field with
	 * the same key, including the ones set just before it.
	 */
	private HashMap<String, Object> extension = new HashMap<String, Object>();//扩展内容
	private TestInfoHttp testInfoHttp;
	private TestInfoPing testInfoPing;
	private TestInfoHttp_upload testInfoHttp_upload;
	private Address_DW mAddress;
	
	/**
	 * The *avgspeed* pair keeps the best per-round average and the other pair the best per-round
	 * peak, taken across rounds. Every start clears all four; the rating and the result dialog
	 * read them.
	 */
	private long maxavgspeed_down,maxavgspeed_up,maxspeed_down,maxspeed_up;
	
	/**
	 * Its hashCode is the message id handleMessage uses to recognize ranking replies.
	 */
	private static String url_ranking ="/netRecord/CityRanking.aspx";
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.delete_history_record, menu);
		return true;
	}

	/**
	 * Returning false keeps the options menu from showing, so the delete-history item is offered
	 * only while the history tab is visible.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return rl_history.getVisibility()==View.VISIBLE;
	}

	/**
	 * Whatever item is picked, every history row of kind 1 is deleted. The list, the empty-state
	 * label and the map button are then rebuilt from a fresh query, which now returns nothing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SQLiteDatabase db = sqlHelper_history.getReadableDatabase();
		HistoryDB.deleteall(db, 1);
		JSONArray jarray = HistoryDB.querySummury(db, 1);
		TextView emptyView = (TextView) rl_history
				.findViewById(R.id.historylist_empty);
		emptyView.setVisibility(jarray.length() == 0 ? View.VISIBLE : View.GONE);
		btn_local.setEnabled(jarray.length()==0?false:true);
		lv_history.setAdapter(new HttpHistoryAdapter(getApplicationContext(),
				jarray,ybType));
		db.close();
		return super.onOptionsItemSelected(item);
	}

	//子类需要使用连测功能则返回true 否则返回false
	protected boolean getHasLc() {
		return false;
	}
	
	//子类需要使用设置功能则返回true 否则返回false
	protected boolean getHasSetting(){
		return false;
	}
	
	//子类需要使用选择IP则返回true 否则返回false
	public boolean CanChoiseIp(){
		return false;
	}
	
	/**
	 * The value goes under WLCS_TEST_TIMELENGTH, which the readers treat as seconds: StartTest
	 * multiplies it by 1000 and setReady doubles it to get chart points.
	 */
	public void setDefaultConfig(int testcount) {
		sp_config.edit().putInt("WLCS_TEST_TIMELENGTH", testcount).commit();// 保存配置		
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speedtestofhttpview);
		// Cleared again in onDestroy; this screen never sets it to true.
		MtnosBaseApplication.hasForegroundTest = false;
		// The subclass hooks are read once here. An override that changes its answer later has no
		// effect on this instance.
		hasLC = getHasLc();
		hasSetting = getHasSetting();
		
		// The saved address string is parsed once and prefills the address dialog in continuous
		// mode; setReady writes it back.
		mAddress = new Address_DW(getSharedPreferences("HISTORY_RECORD", 0)
					.getString("ADDR_RECORD_DW", ""));
		
		titletext = (TextView) findViewById(R.id.titletext);
		titletext.setText(showName);

		sp_config = getSharedPreferences("WLCS_CONFIG", 0);
		mPreferences_ip = getSharedPreferences("WXCS_CONFIG", 0);
		sqlHelper_history = new SQLiteHelperOfHistoryRecord(this);//打开历史数据库文件
		Des = getSharedPreferences("HISTORY_RECORD", 0).getString("ADDR_RECORD", "");//获取上次输入的地址信息		
		// Offline mode is assumed when the flag was never saved. In offline mode the start button
		// stays disabled and the rankings are refused.
		isOffline = getSharedPreferences("OFFLINE_CONFIG", 0).getBoolean("OFFLINE_FLAG", true);//获取当前是否为离线模式
		
		// With selectable targets, every configured download item becomes a row and the first is
		// checked by default. A saved "name-url" choice can then move the check and the matching
		// upload URL.
		if(CanChoiseIp()){
			//取ftp地址
			List<TestConfItem> downloadconfig = new ArrayList<TestConfItem>();
			downloadconfig = TestConfUtil.getInstance(this).getFuncTestItems(funcName, "HTTP下载测试");
			if (downloadconfig!=null&&!downloadconfig.isEmpty()) {
				for (int i = 0; i < downloadconfig.size(); i++) {
					HashMap<String, Object> m1 = new HashMap<String, Object>();
					m1.put("name",downloadconfig.get(i).getDestName());
					m1.put("url", downloadconfig.get(i).getDestUrl());
					downurls.add(downloadconfig.get(i).getDestUrl());
					urlnames.add(downloadconfig.get(i).getDestName());
					if(i==0) {
						m1.put("check", R.drawable.checkbox_1);
						m1.put("State", 1);	
					}else {
						m1.put("check", R.drawable.checkbox_0);
						m1.put("State", 0);						
					}
					testList.add(m1);
				}
				
				// The list was checked to be non-empty, so get(0) returns its first item and sets
				// the default download name and URL.
				try {
					testUrlName = downloadconfig.get(0).getDestName();
					testUrl = downloadconfig.get(0).getDestUrl();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			List<TestConfItem> uploadconfig = new ArrayList<TestConfItem>();
			uploadconfig = TestConfUtil.getInstance(this).getFuncTestItems(funcName, "HTTP上传测试");
			if(uploadconfig!=null&&!uploadconfig.isEmpty()){
				for (int i = 0; i < uploadconfig.size(); i++) {
					loadurls.add(uploadconfig.get(i).getDestUrl());
				}
				testUploadUrl = uploadconfig.get(0).getDestUrl();		
			}
			
			String ip = mPreferences_ip.getString("WXCS_IP", "");
			if (!"".equals(ip)) {
				for (int i = 0; i < testList.size(); i++) {
					testList.get(i).put("check", R.drawable.checkbox_0);
					testList.get(i).put("State", 0);
					}
				for (int i = 0; i < testList.size(); i++) {
					String m = testList.get(i).get("name").toString()+"-"+testList.get(i).get("url").toString();
					if (ip.equals(m)) {
						testList.get(i).put("check", R.drawable.checkbox_1);
						testList.get(i).put("State", 1);
						testUrlName = testList.get(i).get("name").toString();
						testUrl = testList.get(i).get("url").toString();
						if (i < loadurls.size()) {
							testUploadUrl = loadurls.get(i);
						}
					}
				}
			}	
		}else{
			List<TestConfItem> downloadconfig = new ArrayList<TestConfItem>();
			downloadconfig = TestConfUtil.getInstance(this).getFuncTestItems(funcName, "HTTP下载测试");
			if (downloadconfig!=null&&!downloadconfig.isEmpty()) {
					testUrlName = downloadconfig.get(0).getDestName();
					testUrl = downloadconfig.get(0).getDestUrl();
			}
			
			List<TestConfItem> uploadconfig = new ArrayList<TestConfItem>();
			uploadconfig = TestConfUtil.getInstance(this).getFuncTestItems(funcName, "HTTP上传测试");
			if(uploadconfig!=null&&!uploadconfig.isEmpty()){
					// When upload items exist, testUrlName is overwritten with the first upload
					// item's name, and that is the name startPing shows while pinging.
					testUrlName = uploadconfig.get(0).getDestName();
					testUploadUrl = uploadconfig.get(0).getDestUrl();		
			}			
		}
		
		// The delay URL gets a fixed default that is replaced only when an HTTP_PING item is
		// configured.
		testDelayUrl="http://203.0.113.20:8040/pingtest.txt";
		List<TestConfItem> tmplist = new ArrayList<TestConfItem>();
		tmplist = TestConfUtil.getInstance(this).getFuncTestItems(funcName, "HTTP_PING");
		if (tmplist!=null&&!tmplist.isEmpty()) {
			testDelayUrl = tmplist.get(0).getDestUrl();		
		}
		
		//启动Service
		Intent in = new Intent(getApplicationContext(), GeneralService.class);
		// Binding completes asynchronously, and mService stays null until onServiceConnected.
		// Because setbaseinfo enables the start button only when mBound is true, a round cannot be
		// started from the button before that.
		bindService(in, mConnection, Context.BIND_AUTO_CREATE);
		
		rl_title_tip = (RelativeLayout) findViewById(R.id.rl_title_tip);
		tv_title_tip = (TextView) findViewById(R.id.tv_title_tip);
		iv_yb = (ImageView) findViewById(R.id.iv_yb);
		circleprogress = (CircleProgress) findViewById(R.id.circleprogress);
		circleprogress.setEnabled(false);//设置按钮为不可用
		speed_needle = (ImageView) findViewById(R.id.speed_needle);

		rl_linechart = (RelativeLayout) findViewById(R.id.rl_linechart);// 获取折线图控件的layout对象
		// The charts are created in code and added to their containers. StartTest and setReady
		// later set their point counts.
		mLineChartView = new LineChartView(this);
		mLineChartView.setGridColor(getResources().getColor(R.color.blue_line));
		mLineChartView.setTextColor(getResources().getColor(R.color.white));
		rl_linechart.addView(mLineChartView);// 添加控件进入布局
		
		rl_linechart_upload = (RelativeLayout) findViewById(R.id.rl_linechart_upload);// 获取折线图控件的layout对象
		mLineChartView_upload = new LineChartView(this);
		mLineChartView_upload.setGridColor(getResources().getColor(R.color.blue_line));
		mLineChartView_upload.setTextColor(getResources().getColor(R.color.white));
		rl_linechart_upload.addView(mLineChartView_upload);// 添加控件进入布局

		tv_delay = (TextView) findViewById(R.id.tv_delay);
		tv_download_avgspeed = (TextView) findViewById(R.id.tv_download_avgspeed);
		tv_download_avgspeed_unit=(TextView) findViewById(R.id.tv_download_avgspeed_unit);
		tv_upload_avgspeed = (TextView) findViewById(R.id.tv_upload_avgspeed);
		tv_upload_avgspeed_unit=(TextView) findViewById(R.id.tv_upload_avgspeed_unit);
		tv_total_flow = (TextView) findViewById(R.id.tv_total_flow);
		tv_total_flow_unit = (TextView) findViewById(R.id.tv_total_flow_unit);
		tv_download_maxspeed = (TextView) findViewById(R.id.tv_download_maxspeed);
		tv_download_maxspeed_unit = (TextView) findViewById(R.id.tv_download_maxspeed_unit);
		tv_upload_maxspeed = (TextView) findViewById(R.id.tv_upload_maxspeed);
		tv_upload_maxspeed_unit = (TextView) findViewById(R.id.tv_upload_maxspeed_unit);
		tab_speed = (Button) findViewById(R.id.tab_speed);
		tab_pm = (Button) findViewById(R.id.tab_pm);
		tab_history = (Button) findViewById(R.id.tab_histroy);

		mPingTextView = (TextView) findViewById(R.id.textview_ping);
		mPingTextView.setVisibility(View.INVISIBLE);
		
		tv_currentspeed = (TextView) findViewById(R.id.test_currentspeed);
		tv_avgspeed = (TextView) findViewById(R.id.test_avgspeed);
		// Both readouts start at zero in the unit of the current gauge style.
		tv_currentspeed.setText(Tools.FormatUnit(0, ybType==1));
		tv_avgspeed.setText(Tools.FormatUnit(0, ybType==1));

		// 排名页面的button对象获取
		btn_rank_td = (Button) findViewById(R.id.btn_rank_gsm);
		// The tags "0" to "3" are parsed by onClick into pmselectindex. The view with id
		// btn_rank_gsm carries tag 0 and starts selected, matching pmselectindex = 0.
		btn_rank_td.setTag("0");
		btn_rank_td.setSelected(true);
		btn_rank_td.setOnClickListener(this);
		btn_rank_gsm = (Button) findViewById(R.id.btn_rank_td);
		btn_rank_gsm.setTag("1");
		btn_rank_gsm.setSelected(false);
		btn_rank_gsm.setOnClickListener(this);
		btn_rank_wlan = (Button) findViewById(R.id.btn_rank_wlan);
		btn_rank_wlan.setTag("2");
		btn_rank_wlan.setSelected(false);
		btn_rank_wlan.setOnClickListener(this);
		btn_rank_lte = (Button) findViewById(R.id.btn_rank_lte);
		btn_rank_lte.setTag("3");
		btn_rank_lte.setSelected(false);
		btn_rank_lte.setOnClickListener(this);
		
		rl_pm = (RelativeLayout) findViewById(R.id.pmlayout);//排名页面的layout对象
		iv_yb.setImageResource(ybType==1?R.drawable.bg_yb_type1:R.drawable.bg_yb_type2);//设置照片
		
		rl_history = (RelativeLayout) findViewById(R.id.historylayout);//历史数据页面的layout对象
		lv_history = (ListView) rl_history.findViewById(R.id.historylist);//历史数据页面的listview
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyLog.i("devtag", position + "");
				// Each item of the history adapter is a String, which is passed on as the "time"
				// extra to the detail screen.
				String timeStr = (String) lv_history.getItemAtPosition(position);
				Intent intent = new Intent(getApplicationContext(),
						HistoryDetail.class);
				intent.putExtra("time", timeStr);
				intent.putExtra("isShowLocationBtn", true);
				startActivity(intent);
				overridePendingTransition(R.anim.view_push_down_in,
						R.anim.view_push_down_out);
			}
		});

		pmselectindex = 0;//默认为GSM排名
		btn_setting = (Button) findViewById(R.id.btn_setting);//设置按钮
		btn_sysInfo = (Button) findViewById(R.id.system_info_btn);//系统信息按钮
		btn_local = (Button) findViewById(R.id.location_btn);//切换到地图模式按钮
		
		btn_setting.setVisibility(hasSetting?View.VISIBLE:View.GONE);
		btn_sysInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sysInfo_intent = new Intent(getApplicationContext(),
						SystemInfo.class);
				startActivity(sysInfo_intent);
				overridePendingTransition(R.anim.view_push_down_in, R.anim.view_push_down_out);
			}
		});
		btn_local.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(),
						HistoryMap.class);
				startActivity(in);
				overridePendingTransition(R.anim.view_push_left_in, R.anim.view_push_left_out);
			}
		});
		btn_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSettingView();
			}
		});
		
		//初始化排名listview对象
		lv_rank_gsm = (ListView) findViewById(R.id.listview_rank_gsm);
		lv_rank_td = (ListView) findViewById(R.id.listview_rank_td);
		lv_rank_wlan = (ListView) findViewById(R.id.listview_rank_wlan);
		lv_rank_lte = (ListView) findViewById(R.id.listview_rank_lte);
		//初始化排名listview鼠标点击事件
		boolean rankCanClick =  getResources().getBoolean(R.dimen.speedtest_rankcanclick);
		if(rankCanClick){
			lv_rank_gsm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int postion, long arg3) {
				TextView textView = ((TextView) (view.findViewById(R.id.text1)));
				Intent intent = new Intent(getApplicationContext(),
						TownRankActivity.class);
				intent.putExtra("city", textView.getText().toString());
				intent.putExtra("net", "gsm");
				startActivity(intent);
				overridePendingTransition(R.anim.view_push_left_in,R.anim.view_push_left_out);
				}
			});
			
			lv_rank_td.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,int postion, long arg3) {
					TextView textView = ((TextView) (view.findViewById(R.id.text1)));
					Intent intent = new Intent(getApplicationContext(),
							TownRankActivity.class);
					intent.putExtra("city", textView.getText().toString());
					intent.putExtra("net", "td");
					startActivity(intent);
					overridePendingTransition(R.anim.view_push_left_in,R.anim.view_push_left_out);
				}
			});
			
			lv_rank_wlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,int postion, long arg3) {
					TextView textView = ((TextView) (view.findViewById(R.id.text1)));
					Intent intent = new Intent(getApplicationContext(),
							TownRankActivity.class);
					intent.putExtra("city", textView.getText().toString());
					intent.putExtra("net", "wlan");
					startActivity(intent);
					overridePendingTransition(R.anim.view_push_left_in,R.anim.view_push_left_out);
				}
			});
			
			lv_rank_lte.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,int postion, long arg3) {
					TextView textView = ((TextView) (view.findViewById(R.id.text1)));
					Intent intent = new Intent(getApplicationContext(),
							TownRankActivity.class);
					intent.putExtra("city", textView.getText().toString());
					intent.putExtra("net", "lte");
					startActivity(intent);
					overridePendingTransition(R.anim.view_push_left_in,R.anim.view_push_left_out);
				}
			});
		}

		//圆形按钮（此版本中为circleprogress）鼠标点击事件
		circleprogress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network connection the click only shows a toast and nothing is reset.
				if (!Tools.isConnect(SpeedTestOfHttpView.this)) {
					IToast.show(SpeedTestOfHttpView.this, "网络连接失败，请确认网络连接",16);
					return;
				}
				// The external IP request is sent in the background. handleMessage stores the
				// reply in Ip_ept, and it is sent later as ip_ext.
				NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(SpeedTestOfHttpView.this, new MtnosHttpHandler(SpeedTestOfHttpView.this,SpeedTestOfHttpView.this), url_extip, null);
				// 判断是否进行连测
				if (hasLC) {
					// 进行标志变量的设置和界面的清空
					testindex = 0;
					// Continuous-capable path. isTesting is not set here; readyToTest sets it once
					// the round actually begins, which may wait for the address dialog.
					maxavgspeed_down = 0;
					maxavgspeed_up = 0;
					maxspeed_down = 0;
					maxspeed_up = 0;
					lastdegrees = 0;
					listflow.clear();
					testindex = 0;
					// The step is based on the configured length in seconds. With the default 15,
					// it is 100/(15*2) ≈ 3.33 percent per sample.
					progressStep = 100.0f / (sp_config.getInt("WLCS_TEST_TIMELENGTH", 15) * 2);
					//输入地址对话框必须允许输入时，此处返回true
					if (!showDialogBefore()) {
						readyToTest();
					}
				} else {
					// 进行标志变量的设置和界面的清空
					maxavgspeed_down = 0;
					// Single-round path. It sets isTesting at once and sizes the charts and the
					// ring step from getTestTimeLength.
					maxavgspeed_up = 0;
					maxspeed_down = 0;
					maxspeed_up = 0;
					lastdegrees = 0;
					isTesting = true;
					listflow.clear();
					testindex = 0;
					// Integer division of the millisecond length. The default 15000 gives
					// 15000/1000*2 = 30 chart points.
					mLineChartView.setXcount(getTestTimeLength()/1000*2);//根据时长设置x轴点数
					mLineChartView_upload.setXcount(getTestTimeLength()/1000*2);//根据时长设置x轴点数
					progressStep = 100.0f/(getTestTimeLength()/1000*2);
					readyToTest();
				}
			}
		});

		rl_test = (RelativeLayout) findViewById(R.id.testlayout);// 测试页面的layout对象
		tv_nettype = (TextView) findViewById(R.id.testnettype);// 网络类型控件
		tab_speed.setSelected(true);// 默认显示测试页面
		tab_speed.setOnClickListener(new View.OnClickListener() {// 各类tab的鼠标点击事件
					@Override
					public void onClick(View v) {
						rl_test.setVisibility(View.VISIBLE);
						rl_pm.setVisibility(View.GONE);
						rl_history.setVisibility(View.GONE);
						tab_speed.setSelected(true);
						tab_pm.setSelected(false);
						tab_history.setSelected(false);
						btn_sysInfo.setVisibility(View.VISIBLE);
						btn_local.setVisibility(View.GONE);
					}
				});
		tab_pm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In offline mode the tab does not switch and nothing is requested.
				if (isOffline) {
					IToast.show(SpeedTestOfHttpView.this, "当前是离线模式,无法查看排名!",16);
					return;
				}

				rl_test.setVisibility(View.GONE);
				rl_pm.setVisibility(View.VISIBLE);
				rl_history.setVisibility(View.GONE);
				tab_speed.setSelected(false);
				tab_pm.setSelected(true);
				tab_history.setSelected(false);
				btn_sysInfo.setVisibility(View.GONE);
				btn_local.setVisibility(View.GONE);

				// Requests the ranking of the currently selected category with a progress
				// indicator. handleMessage fills the matching list.
				String[] nettypes = new String[] { "gsm", "td", "wlan","lte" };
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("net", nettypes[pmselectindex]);
				NetWorkUtil.getInstance().startOneHttpRequestWithParams(
						SpeedTestOfHttpView.this,
						new MtnosHttpHandler(SpeedTestOfHttpView.this,
								SpeedTestOfHttpView.this), url_ranking, params, true,
						"获取排名中...");
			}
		});
		tab_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_test.setVisibility(View.GONE);
				rl_pm.setVisibility(View.GONE);
				rl_history.setVisibility(View.VISIBLE);
				tab_speed.setSelected(false);
				tab_pm.setSelected(false);
				tab_history.setSelected(true);
				btn_sysInfo.setVisibility(View.GONE);
				btn_local.setVisibility(View.VISIBLE);
				
				// The history is queried again each time the tab is opened. The empty label shows
				// and the map button is disabled when there are no rows.
				SQLiteDatabase db = sqlHelper_history.getReadableDatabase();
				JSONArray jarray = HistoryDB.querySummury(db, 1);
				TextView emptyView = (TextView) rl_history.findViewById(R.id.historylist_empty);
				emptyView.setVisibility(jarray.length() == 0 ? View.VISIBLE: View.GONE);
				btn_local.setEnabled(jarray.length()==0?false:true);
				lv_history.setAdapter(new HttpHistoryAdapter(getApplicationContext(),jarray,ybType));
				db.close();
			}
		});
		// setbaseinfo starts a loop that reposts itself every second for as long as the activity's
		// handler keeps its callbacks.
		resetView();// 重置界面
		setbaseinfo();// 设置基本参数
		// 关闭所有的延迟队列的循环任务
		mHandler.postDelayed(new Runnable() {
			public void run() {
				Utils.stopAllScheduleTask(getApplicationContext());
			}
		}, 100);
	}
	
	/** 显示配置界面 */
	public void showSettingView() {
		// Edits the four continuous-mode settings. The defaults shown are off, 2 rounds, a 5 s
		// interval and a 15 s length.
		View view = View.inflate(this, R.layout.speedtest_dw_setting, null);
		final CheckBox cb = (CheckBox) view.findViewById(R.id.cb_lc);
		final EditText et_testcount = (EditText) view.findViewById(R.id.et_testcount);
		final EditText et_timedex = (EditText) view.findViewById(R.id.et_testtimedex);
		final EditText et_timelength = (EditText) view.findViewById(R.id.et_testtimelength);

		cb.setChecked(sp_config.getBoolean("WLCS_LC", false));
		et_testcount.setText(new StringBuilder().append(sp_config.getInt("WLCS_TEST_COUNT", 2)).toString());
		et_timedex.setText(new StringBuilder().append(sp_config.getInt("WLCS_TEST_TIMEDEX", 5)).toString());
		et_timelength.setText(new StringBuilder().append(sp_config.getInt("WLCS_TEST_TIMELENGTH", 15)).toString());

		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		textView1.setText(showName + "设置");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Checks run only when continuous mode is ticked. Each failing check shows a toast
				// and returns between DialogControl.Show and DialogControl.Hide, before anything
				// is saved; a value of exactly zero is rejected.
				if (cb.isChecked()) {
					DialogControl.Show(dialog);
					if (et_timedex.getText().toString().trim().length() == 0) {
						IToast.show(SpeedTestOfHttpView.this, "请输入测试间隔",16);
						return;
					}
					if (et_testcount.getText().toString().trim().length() == 0) {
						IToast.show(SpeedTestOfHttpView.this, "请输入测试次数",16);
						return;
					}
					if (et_timelength.getText().toString().trim().length() == 0) {
						IToast.show(SpeedTestOfHttpView.this, "请输入测试时长",16);
						return;
					}
					if (Integer.valueOf(et_timedex.getText().toString().trim()) == 0) {
						IToast.show(SpeedTestOfHttpView.this, "测试间隔不能小于等于0",16);
						return;
					}
					if (Integer.valueOf(et_timelength.getText().toString().trim()) == 0) {
						IToast.show(SpeedTestOfHttpView.this, "测试时长不能小于等于0",16);
						return;
					}
					if (Integer.valueOf(et_testcount.getText().toString().trim()) == 0) {
						IToast.show(SpeedTestOfHttpView.this, "测试次数不能小于等于0",16);
						return;
					}
					DialogControl.Hide(dialog);
				}
				// Integer.valueOf throws on empty or non-numeric input. Unchecked mode does no
				// checking first, so on such input only the mode is saved.
				try {
					sp_config.edit().putBoolean("WLCS_LC", cb.isChecked())
							.putInt("WLCS_TEST_COUNT", Integer.valueOf(et_testcount.getText().toString().trim()))
							.putInt("WLCS_TEST_TIMEDEX", Integer.valueOf(et_timedex.getText().toString().trim()))
							.putInt("WLCS_TEST_TIMELENGTH", Integer.valueOf(et_timelength.getText().toString().trim()))
							.commit();// 保存配置
				} catch (NumberFormatException e) {
					sp_config.edit().putBoolean("WLCS_LC", cb.isChecked()).commit();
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

	/** 重置界面 */
	private void resetView() {
		tv_delay.setText("0");
		tv_download_avgspeed.setText("0");
		tv_download_avgspeed_unit.setText(Tools.getUnit(0, ybType==1));
		tv_upload_avgspeed.setText("0");
		tv_upload_avgspeed_unit.setText(Tools.getUnit(0, ybType==1));
		tv_total_flow.setText("0");
		tv_total_flow_unit.setText(Tools.getFlowUnit(0));
		tv_download_maxspeed.setText("0");
		tv_download_maxspeed_unit.setText(Tools.getUnit(0, ybType==1));
		tv_upload_maxspeed.setText("0");
		tv_upload_maxspeed_unit.setText(Tools.getUnit(0, ybType==1));
	}

	/** 更新circleprogress */
	public void updateProgress(float addprogress) {
		if (circleprogress.getSubProgress() > 100) {
			circleprogress.setSubProgress(0);
		}
		circleprogress.setSubProgress(circleprogress.getSubProgress() + addprogress);
	}

	/** 控制指针旋转 */
	private void ControlZZ(float sd) {
		// Maps a speed onto a 0–180 degree dial made of six 30-degree bands whose speed spans grow
		// band by band. Anything past the last band pins the needle at 180. In style 1, sd = 1000
		// falls in (512, 2048] and gives 60 + 488*30/1536 ≈ 69.5 degrees.
		float nowdegrees = 0;
		if (ybType == 1) {
			if (sd <= 128) {
				nowdegrees = sd * 30 / 128;
			} else if (sd > 128 && sd <= 512) {
				nowdegrees = 30 + (sd - 128) * 30 / (512 - 128);
			} else if (sd > 512 && sd <= 2048) {
				nowdegrees = 60 + (sd - 512) * 30 / (2048 - 512);
			} else if (sd > 2048 && sd <= 16384) {
				nowdegrees = 90 + (sd - 2048) * 30 / (16384 - 2048);
			} else if (sd > 16384 && sd <= 32768) {
				nowdegrees = 120 + (sd - 16384) * 30 / (32768 - 16384);
			} else if (sd > 32768 && sd <= 128*1024) {
				nowdegrees = 150 + (sd - 32768) * 30 / (128*1024 - 32768);
			} else {
				nowdegrees = 180;
			}
		} else {
			// Style 2 first divides by 8 and uses its own band limits. For example 8000 becomes
			// 1000, which falls in (512, 2048] and gives 90 + 488*30/1536 ≈ 99.5 degrees.
			sd = sd / 8;
			if (sd <= 128) {
				nowdegrees = sd * 30 / 128;
			} else if (sd > 128 && sd <= 256) {
				nowdegrees = 30 + (sd - 128) * 30 / (256 - 128);
			} else if (sd > 256 && sd <= 512) {
				nowdegrees = 60 + (sd - 256) * 30 / (512 - 256);
			} else if (sd > 512 && sd <= 2048) {
				nowdegrees = 90 + (sd - 512) * 30 / (2048 - 512);
			} else if (sd > 2048 && sd <= 4096) {
				nowdegrees = 120 + (sd - 2048) * 30 / (4096 - 2048);
			} else if (sd > 4096 && sd <= 16384) {
				nowdegrees = 150 + (sd - 4096) * 30 / (16384- 4096);
			} else {
				nowdegrees = 180;
			}
		}
		showAnimation(nowdegrees, lastdegrees);
	}

	/** 模拟指针系统动画 */
	public synchronized void showAnimation(float nowdegrees, float ldegrees) {
		// The needle rotates about the centre of its own image. That centre is read from the
		// view's current size, so it is only meaningful after layout.
		float centerX = speed_needle.getWidth() / 2.0f;
		float centerY = speed_needle.getHeight() / 2.0f;
		RotateAnimation rotateAnimation = new RotateAnimation(
				ldegrees, nowdegrees, centerX,centerY);
		// Each move takes 450 ms starting from the previous target angle. setFillAfter keeps the
		// needle at the new angle after the animation ends.
		rotateAnimation.setDuration(450);
		rotateAnimation.setFillAfter(true);
		speed_needle.startAnimation(rotateAnimation);
		// Remembers the target so the next call animates from here instead of jumping.
		lastdegrees = nowdegrees;
	}

	/** 初始化全部 */
	public void readyToTest() {
		// Per-round setup, called for the first round and, in continuous mode, again after each
		// interval.
		btn_setting.setVisibility(View.GONE);
		isTesting = true;
		// isTesting was set just above, so only isFinishing() can stop the round here.
		if (!isFinishing() && isTesting) {// 判断activity是否没关闭
			// 更新界面
			mHandler.post(new Runnable() {
				public void run() {
					resetView();// 重置界面
				}
			});

			// 判断是否进行连测
			if (hasLC) {
				if (sp_config.getBoolean("WLCS_LC", false)) {
					// Every continuous round after the first is posted after the configured interval
					// (default 5 s). State is checked again here, because the user may have left or
					// the test may have stopped during the wait.
					if (testindex != 0) {
						if (isFinishing()||!isTesting) {
							return;
						}
					}
					rl_title_tip.setVisibility(View.VISIBLE);
					tv_title_tip.setText(String.format("连测模式(%d/%d),测试时长%d秒,测试间隔%d秒", 
							testindex + 1,sp_config.getInt("WLCS_TEST_COUNT", 2),
							sp_config.getInt("WLCS_TEST_TIMELENGTH", 15),
							sp_config.getInt("WLCS_TEST_TIMEDEX", 5)));
				} else {
					rl_title_tip.setVisibility(View.GONE);
				}
			}

			// 进行必要的初始化赋值
			lastdegrees = 0;
			try {
				// If the service is not yet bound, the exception is caught and mGeneralJSONObj
				// keeps whatever it held before.
				mGeneralJSONObj = mService.getGeneralInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Fresh arrays each round, so a continuous series submits every round separately.
			mHttpJSONArray = new JSONArray();
			mHttpJSONArray_upload = new JSONArray();
			mPingJSONArray = new JSONArray();
			mCurrentCellArray = new JSONArray();
			mNrelCellArray = new JSONArray();
			mWifiArray = new JSONArray();
			
			//开启定时器（查询基站/邻区基站/WIFI信息）
			mTimer = new Timer();
			mTimer.schedule(new CollectionTask(), 0, 1000);
			
			// Instantaneous speeds start at 0 so that the first cell samples report no traffic.
			curspeed = 0;
			curspeed_upload = 0;

			startPing();//开始ping	

			// The error codes are cleared for the new round after the ping has been launched.
			Errorcode_nettypechanged = 0;
			Errorcode_test = 0;
		}
	}
	
	//延迟测试
	private void startPing(){
		// Disables the start button while a round runs; setbaseinfo and the final upload callback
		// enable it again.
		circleprogress.setEnabled(false);
		//更新界面
		mPingTextView.setText("正在ping " + testUrlName + " ...");//更新界面
		mPingTextView.setVisibility(View.VISIBLE);
		Animation pingTextViewUpInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
		mPingTextView.startAnimation(pingTextViewUpInAnimation);
		
		//初始化测试信息
		try {
			testInfoPing = mService.getPingInfo();
			testInfoPing.setUrl(testDelayUrl);//设置测试地址
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//启动
		dt = new DelayTest(6,testDelayUrl);
		dt.setOnDelayListener(new OnDelayListener() {// 延迟测试结束回调函数
			@Override
			public void OnFinish(final long delay, String ip, int jitter, int lossrate, String pingtext) {
				// The ping result is written into the service-supplied record and appended to the
				// ping array before the download begins.
				testInfoPing.setDelay((int) delay);//更新测试信息
				testInfoPing.setIp(ip);//更新测试信息
				testInfoPing.setJitter(jitter);//更新测试信息
				testInfoPing.setLossrate(lossrate);//更新测试信息
				testInfoPing.setPingtext(pingtext);//更新测试信息
				testInfoPing.setEndtime(DateTimeUtil.getCurrDateTimeStr());//更新测试信息
				
				try {
					mPingJSONArray.put(testInfoPing.getJsonObject());//更新测试信息
				} catch (Exception e) {
					e.printStackTrace();
				}

				
				// The label shows N/A when the delay is -1, and otherwise the number.
				mHandler.post(new Runnable() {
					public void run() {
						tv_delay.setText(delay == -1 ? "N/A": new StringBuilder().append(delay).toString());// 设置控件值
					}
				});// 更新界面
				
				// The download record reuses the IP that the ping resolved, instead of resolving
				// the download host again.
				try {
					testInfoHttp = mService.getHttpInfo();
					testInfoHttp.setUrl(testUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				testInfoHttp.setIp(ip);
				
				// StartTest runs through mHandler, so the download starts from the handler's
				// thread and not from inside the ping callback.
				StartTest startTest = new StartTest();
				mHandler.post(startTest);
			}
		});
		dt.starttest();
	}
	
	/** 连接Service */
	private ServiceConnection mConnection = new ServiceConnection() {
		// Stores the service, hands it the number from GV and registers a cell-change listener.
		// Each cell change triggers one extra collectdata sample on a new thread, besides the
		// timer's regular ones.
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			GeneralService.LocalBinder binder = (GeneralService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;
			mService.setNumber(GV.getNumber(getApplicationContext()));
			
			mService.AddOnCellLocationChangedListener(new GeneralService.OnCellLocationChangedListener() {
				@Override
				public void OnCellLocationChanged(int lac, int ci) {
					new Thread(){
						@Override
						public void run() {
							collectdata();
						}
					}.start();					
					MyLog.d("celltag", "OnCellLocationChangedListener ~~~");
					
				}
			});
		}

		// Only the flag is cleared; mService keeps its reference until onDestroy.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}

	};
	
	/**
	 * Runs on the Timer's own thread once a second while a round is active.
	 */
	private class CollectionTask extends TimerTask{
		@Override
		public void run() {			
			collectdata();
			MyLog.i("new", "Task >>> ");
		}
	}
	
	
	private void collectdata(){
		// isTesting is read once into a local so the whole sample follows one decision. Calls can
		// come from the timer thread and from cell-change threads at the same time.
		boolean isTesting = this.isTesting;
		try {
			if (isTesting) {
				
				//Wifi
				JSONArray wifiinfo = mService.getWifiInfo();
				for (int i = 0; i < wifiinfo.length(); i++) {
					mWifiArray.put(wifiinfo.get(i));
				}
				
				//基站信息
				JSONObject json = mService.getCellInfo();
				// The current cell object is stamped with the latest download and upload speeds
				// before it is stored. Neighbour cells are stored as they arrive.
				JSONObject cur = json.getJSONObject("current");
				cur.put("dl_speed", curspeed);// 更新下载速率瞬时值
				cur.put("ul_speed", curspeed_upload);// 更新上传速率瞬时值
				mCurrentCellArray.put(cur);// 放入主设备数组
				JSONArray nb = json.getJSONArray("nrel");// 读取邻区信息

				for (int i = 0; i < nb.length(); i++) {
					mNrelCellArray.put(nb.getJSONObject(i));// 循环放入邻区数组
				}				

			}
		} catch (Exception e) {
			// Any exception, such as a missing "current" key or an unbound service, abandons the
			// rest of that sample, while entries already appended stay.
			e.printStackTrace();
		}
	}

	/**获取连测时长（ms）
	 * <p>子类若有连测时长需求，请重写*/
	public int getTestTimeLength() {
		return 15000;
	}

	/**获取下载最大速度*/
	public long getMaxDownloadSpeed(){
		return maxavgspeed_down;
	}
	
	/**获取上传最大速度*/
	public long getMaxUploadSpeed(){
		return maxavgspeed_up;
	}
	
	/**设置扩展内容*/
	public void setExtension(HashMap<String, Object> extension) {
		this.extension = extension;
	}

	/**提交数据，将Json数据加入提交队列*/
	public void uploaddata(String... str) {
		MyLog.i("new", ">>>submit");
		try {
			SQLiteDatabase db = sqlHelper_history.getReadableDatabase();
			JSONObject df = new JSONObject();
			JSONObject ds = new JSONObject();

			try {
				// dataType and showName are inherited fields. The end position, the address and
				// the end time are taken at submit time, not when the round ended.
				mGeneralJSONObj.put("type", dataType);
				mGeneralJSONObj.put("address", submitAddress);
				mGeneralJSONObj.put("ip_ext", Ip_ept);
				mGeneralJSONObj.put("longitude_baidu_end", mService.getBaiduLng());
				mGeneralJSONObj.put("latitude_baidu_end", mService.getBaiduLat());
				mGeneralJSONObj.put("longitude_wgs84_end", mService.getWgs84Lng());
				mGeneralJSONObj.put("latitude_wgs84_end", mService.getWgs84Lat());
				mGeneralJSONObj.put("baidu_address_end", mService.getAddr());
				mGeneralJSONObj.put("endtime", DateTimeUtil.getCurrDateTimeStr());
				// Combined error code; for example a network change plus a lost connection gives
				// 1|4 = 5.
				mGeneralJSONObj.put("errcode", Errorcode_nettypechanged|Errorcode_test);
				// Extension entries go in last, so they replace any general field with the same
				// key.
				if(extension!=null&&extension.keySet().size()>0){
					for (String key : extension.keySet()) {
						mGeneralJSONObj.put(key, extension.get(key));
					}
				}

				// df is the full submission, including the cell and WiFi captures. ds leaves those
				// out and is only what the local history keeps.
				df.put("general", mGeneralJSONObj);
				df.put("http", mHttpJSONArray);
				df.put("ping", mPingJSONArray);
				df.put("http_upload", mHttpJSONArray_upload);
				df.put("cap_main", mCurrentCellArray);
				df.put("cap_nrel", mNrelCellArray);
				df.put("cap_wifi", mWifiArray);

				ds.put("general", mGeneralJSONObj);
				ds.put("http", mHttpJSONArray);
				ds.put("ping", mPingJSONArray);
				ds.put("http_upload", mHttpJSONArray_upload);
			} catch (Exception e1) {
				e1.printStackTrace();				
			}
			
			// History is saved only outside continuous mode, that is when the flag is off or the
			// subclass has no continuous support. The key is the round's starttime.
			boolean islc = sp_config.getBoolean("WLCS_LC", false);
			if(!islc||!hasLC){
				HistoryDB.insert(db,1,
						mGeneralJSONObj.optString("starttime"),ds.toString());
				db.close();
			}
			
			String submitjson = "";
			// Retries every 100 ms until the body is built; building it throws only on a JSON
			// error.
			while (true) {
				try {
					if (str == null || str.length == 0) {
						submitjson = df.toString();
					} else {
						JSONObject tmpjobj = new JSONObject();
						tmpjobj.put("reqJSONStr", df);
						submitjson = tmpjobj.toString();
					}
					break;
				} catch (Exception e3) {
					e3.printStackTrace();
					SystemClock.sleep(100);
					continue;
				}
			}
			
			SQLiteHelperOfUploadData sqlHelper_upload = new SQLiteHelperOfUploadData(this);
			SQLiteDatabase db_upload = sqlHelper_upload.getWritableDatabase();
			String id = new Date().getTime()+"";
			// The id is the current time in milliseconds. url here is the submission path, and
			// showName labels the queue entry.
			if (str == null || str.length == 0) {
				UploadDB.Insert(db_upload, id, showName, url, "reqJSONStr="+ submitjson,1);
			}else{
				UploadDB.Insert(db_upload, id, showName, url, submitjson,2,str);
			}
			db_upload.close();
			if (!Tools.isServiceRunning(this,CheckforuploadService.class.getName())) {
				Intent in = new Intent(SpeedTestOfHttpView.this, CheckforuploadService.class);
				startService(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing every callback also ends the one-second setbaseinfo loop and any pending next
		// round.
		mHandler.removeCallbacksAndMessages(null);
		if(st_download!=null){
			try {
				st_download.StopTest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(st_upload!=null){
			try {
				st_upload.StopTest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(dt!=null){
			try {
				dt.stoptest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Unbinds only if the connection was made, and drops the service so that late callbacks
		// find nothing.
		if(mBound){
			unbindService(mConnection);
			mService = null;
			mBound = false;
		}
		try {
			if(mTimer!=null){
				mTimer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		MtnosBaseApplication.hasForegroundTest = false;
	}

	
	private void setbaseinfo() {
		// Reposts itself every second on the main handler, after success or failure, until
		// onDestroy removes it. Type 1 is WiFi and type 0 is mobile in ConnectivityManager.
		Runnable ss = new Runnable() {
			@Override
			public void run() {
				try {
					ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo ni = conManager.getActiveNetworkInfo();
					if (ni != null) {
						// For WiFi, the DHCP address is read when the label was not yet "WIFI",
						// and a switch during a test sets the network-changed code. getTypeName()
						// in upper case gives the "WIFI" label compared here.
						if (ni.getType() == 1
								&& ni.getState() == NetworkInfo.State.CONNECTED) {// wifi网络
							WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
							if (!tv_nettype.getText().toString().equals("WIFI")) {
								Ip_in = WifiInfoUtil.IntToIP(wifi.getDhcpInfo().ipAddress);
								if (isTesting) {
									Errorcode_nettypechanged = 1;
								}
							} else {
								if (Ip_in.equals("")) {
									Ip_in = WifiInfoUtil.IntToIP(wifi.getDhcpInfo().ipAddress);
								}
							}
							tv_nettype.setText(ni.getTypeName().toUpperCase());
							if (!isTesting&&mBound) {
								circleprogress.setEnabled(isOffline ? false : true);
							}
						} else if (ni.getType() == 0) {// 移动网络
							// Coming from WiFi, or with no address yet, the mobile IP is read. A
							// change of subtype name during a test, for example from WIFI to LTE,
							// also sets the network-changed code.
							if (tv_nettype.getText().toString().equals("WIFI")) {
								if (isTesting) {
									Errorcode_nettypechanged = 1;
								}
								Ip_in = Tools.getLocalGPRSIpAddress();
							} else {
								if (Ip_in.equals("")) {
									Ip_in = Tools.getLocalGPRSIpAddress();
								}
							}
							if (!tv_nettype.getText().equals(ni.getSubtypeName())) {
								if (isTesting) {
									Errorcode_nettypechanged = 1;
								}
							}
							tv_nettype.setText(ni.getSubtypeName());
							if (!isTesting&&mBound) {
								circleprogress.setEnabled(isOffline ? false : true);
							}
						} else {// 无网络
							// Connected to another network type or to nothing usable: the label
							// reads not connected, the button is disabled, and a running test gets
							// both error codes.
							tv_nettype.setText("未连接");
							if (circleprogress.isEnabled()) {
								circleprogress.setEnabled(false);
							}
							if (isTesting) {
								Errorcode_nettypechanged = 1;
								Errorcode_test = 4;
							}
						}
					} else {// 无网络
						// No active network at all. Errorcode_test is set even when idle;
						// readyToTest clears it when the next round begins.
						tv_nettype.setText("未连接");
						if (circleprogress.isEnabled()) {
							circleprogress.setEnabled(false);
						}
						Errorcode_test = 4;
					}
					mHandler.postDelayed(this, 1000);// 启动延迟1000毫秒后执行
				} catch (Exception e) {
					mHandler.postDelayed(this, 1000);// 启动延迟1000毫秒后执行
				}
			}
		};
		mHandler.postDelayed(ss, 1000);
	}

	/**返回键执行退出操作*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool;
		// Back during a test asks for confirmation in a dialog that cannot be cancelled. Its
		// negative button exits and its positive button only closes the dialog. Returning true
		// stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isTesting) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);//设置不可取消
				builder.setTitle("提示");
				builder.setMessage("您的测试还没结束,是否退出测试？");
				builder.setNegativeButton("退出",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						exitTohome();
					}
				});

				builder.setPositiveButton("取消", null);
				builder.create();
				builder.show();
			} else {
				exitTohome();
			}
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}
	
	//退出测试界面
	private void exitTohome(){
		// finish() leads to onDestroy, which stops the running tests and the timer.
		finish();
		overridePendingTransition(R.anim.view_push_right_in,
				R.anim.view_push_right_out);
	}

	/** 计算流量总和 */
	private float getSumFlow(List<Float> list) {
		// Sums every recorded transfer; an empty list gives 0.
		float sum = 0;
		for (int i = 0; i < list.size(); i++) {
			sum = sum + list.get(i);
		}
		return sum;
	}

	/**
	 * Handles one download sample on the main thread: ring step, needle, sample list, labels and
	 * chart. The total-flow label shows this download's own size only.
	 */
	private void updateView(int speed, int avgspeed,float loadsize) {
			updateProgress(progressStep);//更新圈圈
			ControlZZ(speed);//控制指针旋转
			speedlist.add(Double.valueOf(speed));//添加速度 
			tv_avgspeed.setText(Tools.FormatUnit(avgspeed, ybType==1));// 更新平均值
			tv_currentspeed.setText(Tools.FormatUnit(speed, ybType==1));// 更新瞬时值
			double maxspeed = getMaxspeed2(speedlist);// 获取最大值
			
			tv_download_maxspeed.setText(Tools.FormatUnitWithoutUnit((long)maxspeed, ybType==1));
			tv_download_maxspeed_unit.setText(Tools.getUnit((long)maxspeed, ybType==1));
			
			tv_download_avgspeed.setText(Tools.FormatUnitWithoutUnit(avgspeed, ybType==1));
			tv_download_avgspeed_unit.setText(Tools.getUnit(avgspeed, ybType==1));
			
			tv_total_flow.setText(Tools.FormatFlowWithoutUnit(loadsize));// 设置总流量
			tv_total_flow_unit.setText(Tools.getFlowUnit(loadsize));// 设置单位
			
			//更新曲线图
			List<Float> tmplist = new ArrayList<Float>();
			for (int i = 0; i < speedlist.size(); i++) {
				tmplist.add(Float.valueOf(speedlist.get(i).floatValue()));
			}
			mLineChartView.update(tmplist, getMaxspeed(speedlist));
	}

	private void updateView_upload(int speed, int avgspeed,float loadsize) {
			updateProgress(progressStep);
			ControlZZ(speed);
			speedlist_upload.add(Double.valueOf(speed));
			tv_avgspeed.setText(Tools.FormatUnit(avgspeed, ybType==1));
			tv_currentspeed.setText(Tools.FormatUnit(speed, ybType==1));
			double maxspeed = getMaxspeed2(speedlist_upload);
			
			tv_upload_maxspeed.setText(Tools.FormatUnitWithoutUnit((long)maxspeed, ybType==1));
			tv_upload_maxspeed_unit.setText(Tools.getUnit((long)maxspeed, ybType==1));
			
			tv_upload_avgspeed.setText(Tools.FormatUnitWithoutUnit(avgspeed, ybType==1));
			tv_upload_avgspeed_unit.setText(Tools.getUnit(avgspeed, ybType==1));
			
			// The total flow adds entry 0 of listflow, which the download's finish callback always
			// writes before the upload can start.
			tv_total_flow.setText(Tools.FormatFlowWithoutUnit(listflow.get(0)+loadsize));
			tv_total_flow_unit.setText(Tools.getFlowUnit(listflow.get(0)+loadsize));
			
			List<Float> tmplist = new ArrayList<Float>();
			for (int i = 0; i < speedlist_upload.size(); i++) {
				tmplist.add(Float.valueOf(speedlist_upload.get(i).floatValue()));
			}
			mLineChartView_upload.update(tmplist, getMaxspeed(speedlist_upload));
	}

	/** 取最大值 */
	private double getMaxspeed2(List<Double> list) {
		// Plain maximum; an empty list or one with no value above 0 gives 0.
		double max = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) > max) {
				max = list.get(i);
			}
		}
		return max;
	}

	/** 取最大值的1.2倍 */
	private int getMaxspeed(List<Double> list) {
		// Gives a chart ceiling of 1.2 times the maximum, rounded up. For 100 it gives exactly
		// 120, and for 101 it gives 121.2, which becomes 122. An empty list gives 0.
		int maxspeed = 0;
		if (list.size() <= 0 || list.size() >= 2) {
			double max = 0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) > max) {
					max = list.get(i);
				}
			}
			max = max * 1.2;
			if (max > (int) max) {
				maxspeed = (int) max + 1;
			} else {
				maxspeed = (int) max;
			}
			return maxspeed;

		} else {
			// With exactly one sample, 1 is always added, so 100 gives 121.
			maxspeed = (int) (list.get(0) * 1.2) + 1;
		}
		return maxspeed;
	}

	/** 接收外网IP和排名请求返回的数据 */
	@Override
	public boolean handleMessage(Message msg) {
		// Returns true only for the two request paths it recognizes.
		boolean bool = false;
		if (msg.what == url_extip.hashCode()) {
			JSONObject obj = (JSONObject) msg.obj;
			try {
				Ip_ept = obj.getString("Ip_ext");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			bool = true;
		} else if (msg.what == url_ranking.hashCode()) {
			JSONObject obj = (JSONObject) msg.obj;
			try {
				// Each row is an array [city, people, addresses, tests, speed], and the speed is
				// formatted for the current gauge style. An empty Datas array leaves the list as
				// it was.
				JSONArray jsonArray = obj.getJSONArray("Datas");
				if (jsonArray.length() > 0) {
					List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONArray linearray = jsonArray.getJSONArray(i);
						HashMap<String, String> t = new HashMap<String, String>();
						t.put("city", linearray.getString(0));
						t.put("people_count", "" + linearray.getInt(1));
						t.put("addr_count", "" + linearray.getInt(2)); // 地址数
						t.put("test_count", "" + linearray.getInt(3)); // 测试次数
						t.put("speed", Tools.FormatUnit(linearray.getInt(4), ybType==1));
						data.add(t);
					}
					SimpleAdapter adapter = new SimpleAdapter(this, data,
							 R.layout.speed_test_city_rank_item, new String[] {
									"city", "people_count", "addr_count",
									"test_count", "speed" }, new int[] {
									R.id.text1, R.id.text2, R.id.text3,
									R.id.text4, R.id.text5 });
					// The reply fills the list of the category selected now, which may differ from
					// the one requested if the user switched while it was loading.
					ListView lv = pmselectindex == 0 ? lv_rank_gsm
							: pmselectindex == 1 ? lv_rank_td
									: pmselectindex == 2 ? lv_rank_wlan:lv_rank_lte;
					lv.setAdapter(adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			bool = true;
		} 
		return bool;
	}


	

	@Override
	public void onClick(View v) {
		// The tag is the category index, so the button's selection, colour, list visibility and
		// request all follow from one number.
		int tag = Integer.valueOf(v.getTag().toString());
		pmselectindex = tag;
		btn_rank_td.setSelected(tag == 0);
		btn_rank_gsm.setSelected(tag == 1);
		btn_rank_wlan.setSelected(tag == 2);
		btn_rank_lte.setSelected(tag ==3);

		// The selected category gets white text and the others grey.
		btn_rank_td.setTextColor(tag == 0 ? 0xFFFFFFFF : 0xFF808080);
		btn_rank_gsm.setTextColor(tag == 1 ? 0xFFFFFFFF : 0xFF808080);
		btn_rank_wlan.setTextColor(tag == 2 ? 0xFFFFFFFF : 0xFF808080);
		btn_rank_lte.setTextColor(tag == 3?0xFFFFFFFF:0xFF808080);
		
		lv_rank_gsm.setVisibility(tag == 0 ? View.VISIBLE : View.GONE);
		lv_rank_td.setVisibility(tag == 1 ? View.VISIBLE : View.GONE);
		lv_rank_wlan.setVisibility(tag == 2 ? View.VISIBLE : View.GONE);
		lv_rank_lte.setVisibility(tag == 3 ? View.VISIBLE : View.GONE);
		
		// Offline mode still switches the visible list but only shows a toast instead of
		// requesting data.
		if (isOffline) {
			IToast.show(SpeedTestOfHttpView.this, "当前是离线模式,无法查看排名!",16);
		}else {
			String[] nettypes = new String[] { "gsm", "td", "wlan","lte" };
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("net", nettypes[pmselectindex]);
			NetWorkUtil.getInstance().startOneHttpRequestWithParams(
					this, new MtnosHttpHandler(this,this), url_ranking, params, true, "获取排名中...");
		}
	}
		
	/***当需要在弹出上传对话框前执行某些操作时，重写此方法
	 * @return 是否弹出对话框*/
	public boolean showDialogBefore(){
		if(hasLC){
			showInputAddrDialog();//必须输入地址
			return true;
		}
		return false;
	}
	
	//获取百度地址
	public String getBaiduAddress(){
		// Empty string while no service is bound.
		return mService!=null?mService.getAddr():"";
	}
	
	/**设置提交的地址*/
	public void setAddress(String address) {
		submitAddress = address;
	}
	
	/**输入地址前的弹窗（位置、搜索）*/
	public void showInputAddrDialog() {
		// The clear buttons empty their fields. The fields and the radio group are prefilled from
		// the saved address, with test points 1–5 mapped to radio1–radio5 and -1 clearing the
		// selection.
		LayoutInflater inflater = getLayoutInflater();
		View layout1 = inflater.inflate(R.layout.submitdialog_dw, null);		
		final EditText et_addr_jz = (EditText) layout1.findViewById(R.id.et_addr_jz);// 获取地址信息控件
		final EditText et_addr_ly = (EditText) layout1.findViewById(R.id.et_addr_ly);// 获取地址信息控件
		final EditText et_addr_ly_num = (EditText) layout1.findViewById(R.id.et_addr_ly_num);// 获取地址信息控件
		RelativeLayout relativ= (RelativeLayout) layout1.findViewById(R.id.relativ);
		relativ.setVisibility(View.GONE);
		layout1.findViewById(R.id.view_line).setVisibility(View.GONE);
		
		final RadioGroup mRadioGroup = (RadioGroup) layout1.findViewById(R.id.radioGroup1);
		Button btn_jz= (Button) layout1.findViewById(R.id.btn_clc_jz);// 获取清空地址按钮
		Button btn_ly= (Button) layout1.findViewById(R.id.btn_clc_ly);// 获取清空地址按钮
		Button btn_ly_num= (Button) layout1.findViewById(R.id.btn_clc_ly_num);// 获取清空地址按钮
		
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
		switch (mAddress.testpoint) {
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
		case -1:
			mRadioGroup.check(-1);
			break;
		}
		
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("请填写测试地址");
		mBuilder.setView(layout1);
		// The start action sits on the negative button. Each failing check returns before
		// DialogControl.Hide, and the checks apply only when isMustInputAddr() is true.
		mBuilder.setNegativeButton("开始测试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				DialogControl.Show(dialog);
				if(et_addr_jz.getText().toString().trim().length()==0&&isMustInputAddr()){
					IToast.show(SpeedTestOfHttpView.this, "请输入基站名称",16);
					return;
				}
				if(et_addr_ly.getText().toString().trim().length()==0&&isMustInputAddr()){
					IToast.show(SpeedTestOfHttpView.this, "请输入楼宇名称",16);
					return;
				}
				if(et_addr_ly_num.getText().toString().trim().length()==0&&isMustInputAddr()){
					IToast.show(SpeedTestOfHttpView.this, "请输入楼宇楼层",16);
					return;
				}
				if(mRadioGroup.getCheckedRadioButtonId()==-1&&isMustInputAddr()){
					IToast.show(SpeedTestOfHttpView.this, "请选择测试点",16);
					return;
				}
				DialogControl.Hide(dialog);
				
				mAddress.basename = et_addr_jz.getText().toString().trim();
				mAddress.buildingname = et_addr_ly.getText().toString().trim();
				mAddress.buildingnumber = et_addr_ly_num.getText().toString().trim();				
				// With no radio selected, the saved test point keeps its previous value.
				int rg_checkid = mRadioGroup.getCheckedRadioButtonId();
				if (rg_checkid==R.id.radio1) {
					mAddress.testpoint = 1;
				}else if (rg_checkid==R.id.radio2) {
					mAddress.testpoint = 2;
				}else if (rg_checkid==R.id.radio3) {
					mAddress.testpoint = 3;
				}else if (rg_checkid==R.id.radio4) {
					mAddress.testpoint = 4;
				}else if (rg_checkid==R.id.radio5) {
					mAddress.testpoint = 5;
				}
				
				// setReady persists the address and resets the series before readyToTest starts
				// round one.
				setReady();				
				readyToTest();
			}
		});
		mBuilder.setPositiveButton("取消", null);
		mBuilder.create();
		mBuilder.show();
	}
	
	/**开始测试前的准备*/
	public void setReady(){		
		//进行相应的操作
		getSharedPreferences("HISTORY_RECORD", 0).edit().putString("ADDR_RECORD_DW",mAddress.getDes()).commit();
		// The saved description is also what gets submitted. The charts get two points per
		// configured second, 30 for the default 15, and the series counters and ring step are
		// reset.
		submitAddress=mAddress.getDes();
		
		SharedPreferences mPreferences = getSharedPreferences("WLCS_CONFIG", 0);
		if (mPreferences.getBoolean("WLCS_LC", false)) {
			rl_title_tip.setVisibility(View.VISIBLE);//设置提示信息可见			
		}else {
			rl_title_tip.setVisibility(View.GONE);// 设置提示信息不可见				
		}		
		mLineChartView.setXcount(mPreferences.getInt("WLCS_TEST_TIMELENGTH", 15)*2);//根据时长设置x轴点数
		mLineChartView_upload.setXcount(mPreferences.getInt("WLCS_TEST_TIMELENGTH", 15)*2);//根据时长设置x轴点数
		
		testindex = 0;
		maxavgspeed_down = 0;
		maxavgspeed_up = 0;
		maxspeed_down = 0;
		maxspeed_up = 0;
		lastdegrees = 0;
		listflow.clear();
		testindex = 0;
		
		progressStep = 100.0f/ (sp_config.getInt("WLCS_TEST_TIMELENGTH", 15) * 2);
	}
	
	/**
	 * Posted from the ping callback. It builds both test objects, wires the download's finish to a
	 * DNS lookup that starts the upload, and then starts the download.
	 */
	public class StartTest implements Runnable {
		@Override
		public void run() {
			// 更新文本
			mPingTextView.setVisibility(View.INVISIBLE);
			Animation pingTextViewDownOutAnimer = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
			mPingTextView.startAnimation(pingTextViewDownOutAnimer);
			
			// 开始下载测试
			speedlist.clear();
			speedlist_upload.clear();
			// The charts are cleared with a ceiling of getTestTimeLength()/1000*2, which is 30 for
			// the default length.
			mLineChartView.update(null, getTestTimeLength()/1000*2);
			mLineChartView_upload.update(null, getTestTimeLength()/1000*2);
			// Continuous mode replaces the default length with the configured seconds, for example
			// 15 * 1000 = 15000 ms.
			int testtimelength = getTestTimeLength();
			if(hasLC){
				testtimelength = sp_config.getInt("WLCS_TEST_TIMELENGTH", 15) * 1000;
			}
			// Built with 1, the length, the download URL and 4.
			st_download = new SpeedTest(SpeedTestOfHttpView.this,1, testtimelength,testUrl,4);
			// Any value other than "0" turns on the traffic cap, taken from a numeric string
			// resource.
			if(!"0".equals(getResources().getString(R.string.isTrafficLimit))){
				st_download.setTraffic(Long.parseLong(getResources().getString(R.string.downloadTrafficLimit)));
			}		
			st_download.AddOnHttpListener(new OnHttpListener() {
				@Override
				public void OnSpeedListen(final int speed, final int avgspeed, final float loadsize) {
					// Samples that arrive after the activity finishes or after testing stops are
					// dropped.
					if (!isFinishing()&&isTesting) {
						curspeed = speed;// 更新瞬时值	
						mHandler.post(new Runnable() {
							public void run() {
							updateView(speed,avgspeed,loadsize);
							}
						});
					}
				}

				@Override
				public void OnSpeedListen(int speed) {
				}

				@Override
				public void OnFinish(long delay, int speed, int maxspeed,
						int loadsuccesscount, float loadsize) {
					// Records the round's average and peak if they beat the series, appends the
					// transferred size and fills the download record with the standard deviation
					// of this round's samples.
					if (!isFinishing()) {
						//保存下载最大速度
						if(speed>maxavgspeed_down){
							maxavgspeed_down = speed;
						}
						
						//保存下载峰值速度
						if(maxspeed>maxspeed_down){
							maxspeed_down = maxspeed;
						}
						
						listflow.add(loadsize);//增加流量	
						double standarddeviationspeed = Tools.getStandardDeviation((List) speedlist, speed);// 更新稳定值
						curspeed = 0;
						try {
							testInfoHttp.setEndtime(DateTimeUtil.getCurrDateTimeStr());// 更新结束时间
							testInfoHttp.setDl_speed(speed);// 更新平均速率
							testInfoHttp.setDl_delay((int) delay);// 更新测试时延
							testInfoHttp.setDl_stable(standarddeviationspeed);// 更新测试稳定值
							testInfoHttp.setDl_maxspeed(maxspeed);// 更新峰值速率
							testInfoHttp.setDl_size(loadsize);// 设置流量
							testInfoHttp.setDl_filenum(loadsuccesscount);// 下载文件个数
							mHttpJSONArray.put(testInfoHttp.getJsonObject());// 加入json
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (!isFinishing()) {// 判断activity是否没关闭
							mHandler.post(new Runnable() {
								public void run() {
								circleprogress.setSubProgress(0);// 重置圈圈
								}
							});
							
							// 开始上传测试
							DnsTest dnsTest = new DnsTest(testUploadUrl);
							dnsTest.setOnDnsListener( new OnDnsListener() {// 域名转换结束回调函数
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
			
			// Built with this activity, the same length, 4 and the upload URL, before st_download
			// starts, so the DNS callback never sees it unset.
			st_upload = new SpeedTest_Upload(SpeedTestOfHttpView.this,testtimelength,4,testUploadUrl);
			if(!"0".equals(getResources().getString(R.string.isTrafficLimit))){
				st_upload.setTraffic(Long.parseLong(getResources().getString(R.string.uploadTrafficLimit)));
			}					
			st_upload.AddOnHttpListener(new OnHttpListener() {
				@Override
				public void OnSpeedListen(final int speed,final int avgspeed, final float loadsize) {
					if (!isFinishing()&&isTesting) {
						curspeed_upload = speed;// 更新瞬时值
						mHandler.post(new Runnable() {
							public void run() {
							updateView_upload(speed,avgspeed,loadsize);
							}
						});
					}
				}

				@Override
				public void OnSpeedListen(int speed) {
				}

				@Override
				public void OnFinish(long delay, int speed, int maxspeed,
						int loadsuccesscount, float loadsize) {
					// Unlike the download, this also requires isTesting, so an upload that
					// finishes after testing stopped records nothing and ends no round.
					if (!isFinishing()&&isTesting) {
						
						//保存上传最大速度
						if(speed>maxavgspeed_up){
							maxavgspeed_up = speed;
						}
						
						//保存上传峰值速率
						if(maxspeed>maxspeed_up){
							maxspeed_up = maxspeed;
						}
						
						listflow.add(loadsize);//记录流量
						try {
							double standarddeviationspeed_upload = Tools.getStandardDeviation((List) speedlist_upload, speed);
							testInfoHttp_upload.setUl_speed(speed);// 更新上传平均值
							testInfoHttp_upload.setUl_stable(standarddeviationspeed_upload);// 更新上传稳定值
							testInfoHttp_upload.setUrl(testUploadUrl);// 设置上传地址
							testInfoHttp_upload.setUl_maxspeed(maxspeed);// 设置峰值速率
							testInfoHttp_upload.setUl_size(loadsize);// 设置大小
							testInfoHttp_upload.setUl_filenum(loadsuccesscount);
							testInfoHttp_upload.setEndtime(DateTimeUtil.getCurrDateTimeStr());// 更新结束时间
							mHttpJSONArray_upload.put(testInfoHttp_upload.getJsonObject());// 加入json
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						curspeed_upload = 0;
						try {
							// Sampling stops here, so the round's cell and WiFi data end with the
							// upload.
							if(mTimer!=null){
								mTimer.cancel();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// 更新界面
						mHandler.post(new Runnable() {
							public void run() {
								ControlZZ(0);// 控制指针
								circleprogress.setSubProgress(0);// 设置圈圈
								tv_currentspeed.setText(Tools.FormatUnit(0, ybType==1));// 更新瞬时值
								tv_avgspeed.setText(Tools.FormatUnit(0, ybType==1));// 更新平均值
								// The round count rises only on the main thread, just before the
								// continue-or-stop decision.
								testindex++;
								boolean islc = sp_config.getBoolean("WLCS_LC", false);
								// The series stops when continuous mode is unsupported or off, or
								// the count is reached. With a count of 2, round one leaves
								// testindex at 1 and schedules another round, and round two
								// reaches 2 and stops.
								if (!hasLC||!islc||testindex>=sp_config.getInt("WLCS_TEST_COUNT",2)) {
									isTesting = false;
									circleprogress.setEnabled(isOffline ? false : true);//设置按钮
									
									if(hasSetting){
										btn_setting.setVisibility(View.VISIBLE);
									}
									if (hasLC) {
										rl_title_tip.setVisibility(View.GONE);//让提示view消失
										uploaddata();
										IToast.show(SpeedTestOfHttpView.this, "测试完成!",16);
									}else{
										// Single rounds wait for the result dialog, which submits
										// only when its confirm button is pressed.
										float sum = getSumFlow(listflow);
										String maxspeedupStr = Tools.FormatUnit(maxspeed_up, ybType==1);
										String maxspeeddownStr = Tools.FormatUnit(maxspeed_down, ybType==1);
										showDialogLater(Des, mService.getAddr(),sum + "-"+ maxspeedupStr + "-" + maxspeeddownStr+ "-"+maxavgspeed_down+"-"+maxavgspeed_up);
									}
								}else{
									// Each continuous round is submitted right away, and the next
									// one starts after WLCS_TEST_TIMEDEX seconds, 5 by default.
									uploaddata();
									mHandler.postDelayed(new Runnable() {
										public void run() {
											readyToTest();
										}
									}, sp_config.getInt("WLCS_TEST_TIMEDEX", 5) * 1000);
								}
							}
						});
					}
				}
			});
			
			// Starting the download is the last step, after both listeners are in place.
			st_download.StartTest();
		}
	}
	
	/**评级*/
	public String getPJ(){
		String ts="";
		float sum = getSumFlow(listflow);
		String zong = Tools.FormatFlowUnit(sum);
		String maxspeedupStr = Tools.FormatUnit(maxspeed_up, ybType==1);
		String maxspeeddownStr = Tools.FormatUnit(maxspeed_down, ybType==1);
		Resources res =getResources();
		// Picks the rating text from the best average download speed (kbps).
		if(maxavgspeed_down<10){//等级为无
			// Each band formats its own string resource with the total flow, the peak download and
			// the peak upload. For example a best average of 120 falls in the band from 100 to
			// under 250 and uses speed_qc2.
			ts = String.format(res.getString(R.string.speed_nc2),zong,maxspeeddownStr,maxspeedupStr);
		}else if (maxavgspeed_down>=10&&maxavgspeed_down<50) {
			ts = String.format(res.getString(R.string.speed_zxc2),zong,maxspeeddownStr,maxspeedupStr);
		}else if (maxavgspeed_down>=50&&maxavgspeed_down<100) {
			ts = String.format(res.getString(R.string.speed_mt2),zong,maxspeeddownStr,maxspeedupStr);
		}else if (maxavgspeed_down>=100&&maxavgspeed_down<250) {
			ts = String.format(res.getString(R.string.speed_qc2),zong,maxspeeddownStr,maxspeedupStr);
		}else if (maxavgspeed_down>=250&&maxavgspeed_down<500) {
			ts = String.format(res.getString(R.string.speed_fj2),zong,maxspeeddownStr,maxspeedupStr);
		}else if (maxavgspeed_down>=500) {
			ts = String.format(res.getString(R.string.speed_hj2),zong,maxspeeddownStr,maxspeedupStr);
		}
		return ts;
	}
	
	/** 结束测速后显示的自定义对话框 */
	public void showDialogLater(String RemberAdd, String baiduAdd,
			String testresult) {
		// The summary shows the best per-round averages, not the peaks.
		String speed = String.format("下载速率:%s\r\n上传速率:%s",Tools.FormatUnit(maxavgspeed_down, ybType==1),
				Tools.FormatUnit(maxavgspeed_up, ybType==1));
		
		LayoutInflater inflater = getLayoutInflater();
		View layout1 = inflater.inflate(R.layout.submitdialog, null);

		final EditText et = (EditText) layout1.findViewById(R.id.addr);// 获取地址信息控件
		Button btn_clear = (Button) layout1.findViewById(R.id.btn_clear);// 获取清空地址按钮
		TextView tv = (TextView) layout1.findViewById(R.id.pj);
		TextView tvspeed = (TextView) layout1.findViewById(R.id.speed);
		btn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et.setText("");
			}
		});
		// The service's current address is preferred, and the last typed address is used when it
		// comes back empty.
		String addrStr = "";
		try {
			addrStr = mService.getAddr();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (addrStr.length() == 0) {
			et.setText(Des);
		} else {
			et.setText(addrStr);// 设置地址信息(如果获取百度地址不成功，则地址沿用上次输入的地址)
		}
		tv.setText(getPJ());//设置评级
		tvspeed.setText(speed);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("测速完毕!");
		builder.setView(layout1);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming stores the typed address for next time, uses it as the submitted
				// address and queues the round. An empty address is refused only when
				// isMustInputAddr() is true.
				Des = et.getText().toString();
				DialogControl.Show(dialog);
				if(Des.length()==0&&isMustInputAddr()){
					IToast.show(SpeedTestOfHttpView.this, "建议留下您的详细地址信息。",16);
					return;
				}else{
					DialogControl.Hide(dialog);
					submitAddress=Des;
					getSharedPreferences("HISTORY_RECORD", 0).edit().putString("ADDR_RECORD",Des).commit();
					uploaddata();// 上传信息
					IToast.show(SpeedTestOfHttpView.this, "测试完成!提交数据已进入队列",16);
				}
			}
		});
		// The back key is consumed, so this dialog is closed only through its button.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		builder.create();
		builder.show();
	}
	
}
