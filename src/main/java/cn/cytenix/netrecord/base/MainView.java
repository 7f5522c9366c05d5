/*
 * Main launcher screen of the app: it builds the bottom and side function bars from the per-user
 * function list, shows live serving-cell and Wi-Fi details, and drives the online/offline login
 * cycle. onCreate reads the offline flag. When online it requests the scenario and test
 * configuration. When offline it polls the login URL through CheckNetWork until handleMessage
 * receives a reply and clears the flag. Telephony callbacks from BaseActivity (signal, cell info,
 * cell location, data state) refresh one of two layouts, chosen by the mainview_type resource,
 * sharing the tac/eci/lastlac/lastci fields. For China Mobile cells, cell names are fetched once
 * per LAC/CI pair and cached in the "lacciinfo" and "tacciinfo" preferences.
 */
package cn.cytenix.netrecord.base;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.service.AutoAnswerService;
import cn.cytenix.netrecord.cellservices.TimeReceiver;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.db.AutomationTestConfigDb;
import cn.cytenix.netrecord.db.FtpAddressInfoDB;
import cn.cytenix.netrecord.db.ProfessionalWorkTestDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.internettest.ProfessionalWorkTestInfo;
import cn.cytenix.netrecord.scenestest.ScenesTypeDB;
import cn.cytenix.netrecord.taskschedule.ScheduleTaskReceiver;
import cn.cytenix.netrecord.taskschedule.TaskReceiver;
import cn.cytenix.netrecord.ui.BottomView;
import cn.cytenix.netrecord.ui.FontFitTextView;
import cn.cytenix.netrecord.ui.FuncItem;
import cn.cytenix.netrecord.ui.FuncUtil;
import cn.cytenix.netrecord.ui.HelperPopupWindow;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.SideFuncItem;
import cn.cytenix.netrecord.ui.SideFuncUtil;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.PhoneInfoUtil;
import cn.cytenix.util.ProvidersName;
import cn.cytenix.util.Tools;
import cn.cytenix.util.WifiInfoUtil;
import cn.cytenix.util.test.DefaultService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainView extends BaseActivity implements Handler.Callback,
		View.OnTouchListener {

	/**
	 * Request paths. Their hashCode values are also what handleMessage compares msg.what against
	 * to tell the replies apart.
	 */
	private String url_loadtestconfig = "/Test/GetConfig.aspx";
	private String url_checknetwork = "/login/LoginAction.aspx";
	private String url_scenario = "/uep/GetScenarioConfig.mt";
	private String url_cellinfo = "/wlan/GetCellInfo.aspx";
	private TextView tv_title;

	/**
	 * Mirrors OFFLINE_FLAG. Function launches are refused for items not marked usable offline, and
	 * CheckNetWork keeps polling only while this stays true.
	 */
	private boolean isOffline = false;

	private LinearLayout ll_sidefunc;

	private RelativeLayout mContentLayout;
	private LinearLayout mHiddenContainer;
	/**
	 * Raw Y of the previous touch event, so each ACTION_MOVE applies only the delta since the last
	 * event.
	 */
	private int mLastY;
	/**
	 * Drag distance in pixels (65dp) that fully reveals the hidden function row; also the snap
	 * threshold base in onTouch.
	 */
	private int mBottomMargin;

	private TextView tv_offline;
	
	private BottomView bv_bottom;
	private TextView tv_wlan_rxlev, tv_wlan_bssid, tv_wlan_frequency;
	private FontFitTextView fftv_wlan_ssid;
	private LinearLayout ll_wlan;
	private WifiManager wifiManager;
	private NetworkConnectChangedReceiver networkConnectChangedReceiver;

	/**
	 * Layout variant read from resources: 0 shows the older LAC/CI/signal panels, 1 shows the CGI,
	 * cell-name and Wi-Fi panels. Every telephony callback branches on it.
	 */
	private int mainViewType = 0;

	/*
	 * 0代表原有信息显示
	 */
	private RelativeLayout rl_lte_layout_type_0, rl_23g_layout_type_0;
	private LinearLayout ll_lte_type_1, ll_23g_type_1, ll_type_0;
	private RelativeLayout rl_type_1;

	private TextView tv_lte_tac_ci_type_1, tv_lte_rxlev_type_1,
			tv_lte_snr_type_1;
	private TextView tv_23g_cgi_type_1, tv_23g_nettype_type_1,
			tv_lte_pci_type_1;
	private TextView tv_23g_rxlev_type_1;
	private TextView tv_lte_cellname_type_1, tv_23g_cellname_type_1;
	private TextView tv_23g_simplenettype, tv_lte_simplenettype;

	private TextView tv_lte_tac_type_0, tv_lte_ci_type_0, tv_lte_signal_type_0,
			tv_23g_signValue_type_0;
	private TextView tv_23g_ci_type_0, tv_23g_lac_type_0, tv_23g_netType_type_0;
	private ImageView img_23g_signImage_type_0, img_lte_signalImage_type_0;

	/**
	 * Title text gets 24dp for characters 0–1 and 18dp from index 3 to the end; index 2 keeps the
	 * default size. For a title "ABCDE", "AB" is large, "C" unchanged and "DE" smaller. The title
	 * must have at least 3 characters or setSpan throws.
	 */
	public Spannable setTitle() {
		Spannable mSpannable = new SpannableString(FuncUtil.getInstance()
				.haveDwFuncs() ? getResources().getString(R.string.main_title_dw) : getResources().getString(R.string.main_title));
		mSpannable.setSpan(new AbsoluteSizeSpan(24, true), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mSpannable.setSpan(new AbsoluteSizeSpan(18, true), 3,
				mSpannable.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return mSpannable;
	}

	public boolean isShowCellName() {
		return true;
	}

	/**
	 * Rebuilds visibility and order of all known functions from the "funcshownamelists" JSON that
	 * handleMessage stores after a login reply. Functions not named by the server end up hidden.
	 * Any parse or lookup failure is swallowed and leaves the bottom bar unpopulated.
	 */
	private void initFuncs() {
		SharedPreferences mSharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		String funcshownamesJsonStr = mSharedPreferences.getString(
				"funcshownamelists", null);
		try {
			if (funcshownamesJsonStr != null) {
				JSONArray jsonFuncShowNameArray = new JSONArray(
						funcshownamesJsonStr);
				List<FuncItem> datas = new ArrayList<FuncItem>();
				List<FuncItem> datas_hide = new ArrayList<FuncItem>();
				boolean orderByserver = getResources().getBoolean(
						R.dimen.funcorderbyserver);
				// Reset every function to hidden first, so only entries listed by the server
				// become visible.
				for (String key : FuncUtil.getInstance().getMapFuncs().keySet()) {
					FuncUtil.getInstance().getMapFuncs().get(key)
							.setShow(false);
				}
				// Each array entry supplies FuncName, ShowName and OrderId. Names unknown to
				// FuncUtil are ignored, and a repeated name would be added to a list twice.
				for (int i = 0; i < jsonFuncShowNameArray.length(); i++) {
					JSONObject jobj = jsonFuncShowNameArray.optJSONObject(i);
					String funcName = jobj.optString("FuncName");
					String funcShowName = jobj.optString("ShowName");
					int orderid = jobj.optInt("OrderId");
					if (FuncUtil.getInstance().getMapFuncs()
							.containsKey(funcName)) {
						FuncItem fi = FuncUtil.getInstance().getMapFuncs()
								.get(funcName);
						fi.setShow(true);
						fi.setShowName(funcShowName);
						// The server's OrderId overrides local order only when the
						// funcorderbyserver resource is true.
						if (orderByserver) {
							fi.setOrderNo(orderid);
						}
						// Items flagged isShowBottom go to the swipe-revealed hidden row via
						// addHiddenFunc; the rest fill the bottom bar.
						if (!fi.isShowBottom()) {
							datas.add(fi);
						} else {
							datas_hide.add(fi);
						}
					}
				}
				// Ascending by order number, e.g. orders 3, 1, 2 become 1, 2, 3. Subtraction is
				// fine for the small order values used here.
				Collections.sort(datas, new Comparator<FuncItem>() {

					@Override
					public int compare(FuncItem lhs, FuncItem rhs) {
						return lhs.getOrderNo() - rhs.getOrderNo();
					}

				});
				Collections.sort(datas_hide, new Comparator<FuncItem>() {

					@Override
					public int compare(FuncItem lhs, FuncItem rhs) {
						return lhs.getOrderNo() - rhs.getOrderNo();
					}

				});
				bv_bottom.setData(this, datas);
				for (FuncItem fi : datas_hide) {
					addHiddenFunc(fi);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one transparent, equally weighted ImageButton per side function. The drawable is
	 * resolved by resource name, and the item is stored as the view tag for
	 * onClickSideFuncListener.
	 */
	private void initSideFunc() {
		List<SideFuncItem> sideFuncItems = SideFuncUtil.getInstance()
				.getSideFuncs();
		for (SideFuncItem item : sideFuncItems) {
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.weight = 1;
			ImageButton ib = new ImageButton(this);
			ib.setImageResource(getResources().getIdentifier(item.getResName(), "drawable", getApplication().getPackageName()));
			ib.setBackgroundColor(Color.TRANSPARENT);
			int padding = DensityUtil.dip2px(this, 2);
			ib.setPadding(padding, padding, padding, padding);
			ib.setTag(item);
			ib.setOnClickListener(onClickSideFuncListener);
			ll_sidefunc.addView(ib, llp);
		}
	}

	/**
	 * Shared click handler for all side buttons. It refuses non-offline items in offline mode,
	 * then starts the item's target Activity by class name. Both "funcname" and "showname" extras
	 * carry getFuncName().
	 */
	private View.OnClickListener onClickSideFuncListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() instanceof SideFuncItem) {
				SideFuncItem sideFuncItem = (SideFuncItem) v.getTag();
				if (isOffline) {
					if (!sideFuncItem.isOffline()) {
						IToast.show(
								MainView.this,
								"当前是离线模式，无法使用该功能", 16);
						return;
					}
				}
				@SuppressWarnings("rawtypes")
				Class activity;
				try {
					// Reflection lookup; an unknown class name ends in a failure toast instead of
					// a crash.
					activity = Class.forName(sideFuncItem.getTargetClass());
					Intent intent = new Intent(v.getContext(), activity);
					intent.putExtra("hasLC", true);
					intent.putExtra("funcname", sideFuncItem.getFuncName());
					intent.putExtra("showname", sideFuncItem.getFuncName());
					startActivity(intent);
					overridePendingTransition(R.anim.view_push_down_in,
							R.anim.view_push_down_out);
				} catch (ClassNotFoundException e) {
					IToast.show(MainView.this,
							"启动失败", 16);
					return;
				}
			}
		}
	};

	/**
	 * Startup order matters: the cell-name caches are cleared, views are bound, the functions are
	 * built before the click listener and bv_bottom.init(), and the layout for mainViewType is
	 * chosen before network work and the scheduled tasks start.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Emptying both caches forces cell names to be fetched again in this session.
		getSharedPreferences("lacciinfo", Context.MODE_PRIVATE).edit().clear()
				.commit();
		getSharedPreferences("tacciinfo", Context.MODE_PRIVATE).edit().clear()
				.commit();

		FuncUtil.getInstance();
		SideFuncUtil.getInstance();
		setContentView(R.layout.mainview);
		mBottomMargin = DensityUtil.dip2px(this, 65);
		
		ll_sidefunc = (LinearLayout) this.findViewById(R.id.ll_sidefunc);

		bv_bottom = (BottomView) findViewById(R.id.rl2);

		tv_title = (TextView) findViewById(R.id.mainview_title);

		
		SharedPreferences sp_offline = getSharedPreferences("OFFLINE_CONFIG",
				Context.MODE_PRIVATE);
		// Defaults to true, so with no stored flag the screen starts offline and relies on
		// CheckNetWork until a login reply arrives.
		isOffline = sp_offline.getBoolean("OFFLINE_FLAG", true);

		tv_offline = (TextView) findViewById(R.id.tv_offline);
		tv_offline.setVisibility(isOffline ? View.VISIBLE : View.GONE);

		mContentLayout = (RelativeLayout) findViewById(R.id.rl_content);
		mHiddenContainer = (LinearLayout) findViewById(R.id.ll_hidden_container);

		mainViewType = getResources().getInteger(R.integer.mainview_type);

		/*
		 * 原有信息显示
		 */
		tv_23g_lac_type_0 = (TextView) findViewById(R.id.lac);
		tv_23g_ci_type_0 = (TextView) findViewById(R.id.ci);
		tv_23g_netType_type_0 = (TextView) findViewById(R.id.nettype);
		tv_23g_signValue_type_0 = (TextView) findViewById(R.id.level);
		img_23g_signImage_type_0 = (ImageView) findViewById(R.id.iv_nettype);
		rl_lte_layout_type_0 = (RelativeLayout) findViewById(R.id.rl_lte);
		rl_23g_layout_type_0 = (RelativeLayout) findViewById(R.id.rl_23g);
		tv_lte_tac_type_0 = (TextView) findViewById(R.id.tv_lte_tac);
		tv_lte_ci_type_0 = (TextView) findViewById(R.id.tv_lte_ci);
		tv_lte_signal_type_0 = (TextView) findViewById(R.id.tv_lte_signal);
		img_lte_signalImage_type_0 = (ImageView) findViewById(R.id.image_lte_signal_level);

		ll_type_0 = (LinearLayout) findViewById(R.id.ll_type_0);
		rl_type_1 = (RelativeLayout) findViewById(R.id.rl_type_1);
		tv_23g_simplenettype = (TextView) findViewById(R.id.tv_23g_simplenettype);
		tv_lte_simplenettype = (TextView) findViewById(R.id.tv_lte_simplenettype);

		
		tv_23g_cellname_type_1=(TextView)findViewById(R.id.fftv_23g_cellname);
		tv_23g_cgi_type_1 = (TextView) findViewById(R.id.tv_23g_cgi);
		tv_23g_nettype_type_1 = (TextView) findViewById(R.id.tv_23g_nettype);
		
		tv_23g_rxlev_type_1 = (TextView) findViewById(R.id.tv_23g_rxlev);

		ll_lte_type_1 = (LinearLayout) findViewById(R.id.ll_lte);
		ll_23g_type_1 = (LinearLayout) findViewById(R.id.ll_23g);
		tv_lte_cellname_type_1 = (TextView) findViewById(R.id.fftv_lte_cellname);
		tv_lte_snr_type_1 = (TextView) findViewById(R.id.tv_lte_snr);
		tv_lte_pci_type_1 = (TextView) findViewById(R.id.tv_lte_pci);
		tv_lte_tac_ci_type_1 = (TextView) findViewById(R.id.tv_lte_tac_ci);
		tv_lte_rxlev_type_1 = (TextView) findViewById(R.id.tv_lte_rxlev);

		ll_wlan = (LinearLayout) findViewById(R.id.ll_wlan);
		fftv_wlan_ssid = (FontFitTextView) findViewById(R.id.fftv_wlan_ssid);
		tv_wlan_bssid = (TextView) findViewById(R.id.tv_wlan_bssid);
		tv_wlan_frequency = (TextView) findViewById(R.id.tv_wlan_frequency);
		tv_wlan_rxlev = (TextView) findViewById(R.id.tv_wlan_rxlev);

		// Exactly one of the two layout families is visible, chosen by mainViewType; the cell-name
		// views appear only in type 1.
		ll_type_0.setVisibility(mainViewType == 0 ? View.VISIBLE : View.GONE);
		rl_type_1.setVisibility(mainViewType == 1 ? View.VISIBLE : View.GONE);
		
		tv_23g_cellname_type_1.setVisibility(mainViewType==1&&isShowCellName()?View.VISIBLE:View.GONE);
		tv_lte_cellname_type_1.setVisibility(mainViewType==1&&isShowCellName()?View.VISIBLE:View.GONE);
		
		
		initFuncs();
		initSideFunc();

		tv_title.setText(setTitle());

		bv_bottom.setmOnClickItemListener(new BottomView.OnClickItemListener() {
			@Override
			public void OnClickItem(View v, final FuncItem funcItem) {
				if (isOffline) {
					if (!funcItem.isOffline()) {
						IToast.show(
								MainView.this,
								"当前是离线模式，无法使用" + funcItem.getName(), 16);
						return;
					}
				}
				@SuppressWarnings("rawtypes")
				Class activity;
				try {
					activity = Class.forName(funcItem.getTargetClass());
					Intent intent = new Intent(v.getContext(), activity);
					intent.putExtra("funcname", funcItem.getName());
					intent.putExtra("showname", funcItem.getShowName());
					intent.putExtra("datatype",funcItem.getDataType());
					startActivity(intent);
					forword();
				} catch (ClassNotFoundException e) {
					IToast.show(MainView.this,
							"启动" + funcItem.getName() + "失败", 16);
					return;
				}
			}

		});


		// ////////// 底部功能 /////////////////////////////////////////////


		bv_bottom.init();

		// type为1 初始化layout
		int networkType = MtnosBaseInfoObservable.getInstance().getBaseInfo()
				.getNetWorkType();
		// Type 1 needs the IMSI, operator and Wi-Fi receiver from showCellInfoWithType1 before any
		// callback fills its views. On LTE the 2G/3G block appears only if PhoneInfoUtil allows
		// it; otherwise only 2G/3G shows.
		if (mainViewType == 1) {
			showCellInfoWithType1();
			if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
				ll_lte_type_1.setVisibility(View.VISIBLE);
				tv_lte_simplenettype.setVisibility(View.VISIBLE);
				ll_23g_type_1.setVisibility(PhoneInfoUtil
						.isShow23GLayout(this) ? View.VISIBLE : View.GONE);
			} else {
				ll_lte_type_1.setVisibility(View.GONE);
				tv_lte_simplenettype.setVisibility(View.GONE);
				ll_23g_type_1.setVisibility(View.VISIBLE);
			}
			// The short network-type label always follows the 2G/3G block's visibility.
			tv_23g_simplenettype.setVisibility(ll_23g_type_1.getVisibility());
		} else {
			checkLteLayoutVisiblility();
		}
		// Online path: start the upload-check service, then after 100 ms check the version,
		// request the scenario config (only if the scenario-test function is present) and load the
		// test configuration with a progress message.
		if (!isOffline) {
			Intent getUploadMsgService = new Intent(this,
					CheckforuploadService.class);
			startService(getUploadMsgService);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					checkVersion(false);
					if (FuncUtil.getInstance().haveFunc("场景测试")) {
						NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(MainView.this, new MtnosHttpHandler(MainView.this, MainView.this), url_scenario, null);
					}
					NetWorkUtil.getInstance().startOneHttpRequestWithParams(MainView.this,
							new MtnosHttpHandler(MainView.this, MainView.this),
							url_loadtestconfig, null, true, "获取测试配置中...");
				}
			}, 100);

		} else {
			// Offline path: start the back-off login polling.
			CheckNetWork();
		}
		setHiddenView();

		// Data collection starts here only when idle sample hours are configured; handleMessage
		// calls it again after a fresh config.
		if (TestConfUtil.getInstance(this).getIdleSampleHours() != null
				&& !TestConfUtil.getInstance(this).getIdleSampleHours()
						.isEmpty()) {
			startDataCollect();
		}

		// Delayed by 5 s before the hourly and 10-minute receivers are armed.
		if (getResources().getBoolean(R.dimen.testtask_enable)) {
			// 定时任务
			new Handler().postDelayed(mRestartTaskSchedule, 5000);
		}

		accessBaseInfo(true);

		// Each service is started only if not already running, so recreating the Activity does not
		// start duplicates.
		if (!Tools.isServiceRunning(this, AutoAnswerService.class.getName())) {
			if (getResources().getBoolean(R.dimen.voicelistenenable))
				startService(new Intent(this, AutoAnswerService.class));
		}

		if (!Tools.isServiceRunning(this, DefaultService.class.getName())) {
			// The default service is started only on one device model matched by
			// PhoneInfoUtil.isMobile.
			if (PhoneInfoUtil.isMobile("GT-N7108D"))
				startService(new Intent(this, DefaultService.class));
		}
	}

	/**
	 * Arms two repeating receivers anchored to the current hour. TaskReceiver (tag "0") starts at
	 * minute 0 and repeats every 3,600,000 ms. ScheduleTaskReceiver (tag "2") starts at minute 3
	 * and repeats every 600,000 ms. At 14:37 the anchors are 14:00 and 14:03.
	 */
	private Runnable mRestartTaskSchedule = new Runnable() {
		@Override
		public void run() {
			Calendar cldTar1 = Calendar.getInstance();
			cldTar1.set(Calendar.MINUTE, 0);
			cldTar1.set(Calendar.SECOND, 0);
			cldTar1.set(Calendar.MILLISECOND, 0);
			MyLog.d("debug",
					"接收任务时间:"
							+ DateTimeUtil.getFormatDateTime(cldTar1.getTime()));
			Utils.restartReceiver(getApplicationContext(), TaskReceiver.class,
					"0", cldTar1.getTimeInMillis(), 60 * 60 * 1000L);// 更新任务

			Calendar cldTar2 = Calendar.getInstance();
			cldTar2.set(Calendar.MINUTE, 3);
			cldTar2.set(Calendar.SECOND, 0);
			cldTar2.set(Calendar.MILLISECOND, 0);
			MyLog.d("debug",
					"执行任务时间:"
							+ DateTimeUtil.getFormatDateTime(cldTar2.getTime()));
			Utils.restartReceiver(getApplicationContext(),
					ScheduleTaskReceiver.class, "2", cldTar2.getTimeInMillis(),
					10 * 60 * 1000L);// 定时任务
		}
	};

	/**
	 * Does nothing when the hasdatacollect resource is false. Otherwise, if collection is enabled
	 * (stored IDLE_ENABLE or resource default) and both bounds are set (not -1), it starts
	 * collection immediately when now falls in [start, end) and arms the start/end alarms.
	 */
	public void startDataCollect() {// 开启/关闭数据采集

		Resources res = this.getResources();
		if (res.getBoolean(R.dimen.hasdatacollect) == false) {
			return;
		}
		SharedPreferences mSharedPreferences = this.getSharedPreferences(
				"TEST_CONFIG", Context.MODE_PRIVATE);
		boolean isDataCollect = mSharedPreferences.getBoolean("IDLE_ENABLE",
				res.getBoolean(R.dimen.datacollect_default));

		if (isDataCollect
				&& (TimeReceiver.getTimeStart_Hour(this) != -1)
				&& (TimeReceiver.getTimeEnd_Hour(this) != -1)) {// 开始数据采集后台服务

			int nowtime_hour = DateTimeUtil.getHourOfCurrDate();
			int nowtime_mins = DateTimeUtil.getMinuteOfCurrDate();
			// Compares hour then minute within one day. With 08:30–18:00, 08:29 is outside, 08:30
			// and 17:59 are inside, 18:00 is outside. The start must precede the end for any time
			// to match.
			if (((nowtime_hour > TimeReceiver.getTimeStart_Hour(this)) || ((nowtime_hour == TimeReceiver
					.getTimeStart_Hour(this)) && (nowtime_mins >= TimeReceiver
					.getTimeStart_Mins(this))))
					&& ((nowtime_hour < TimeReceiver.getTimeEnd_Hour(this)) || ((nowtime_hour == TimeReceiver
							.getTimeEnd_Hour(this)) && (nowtime_mins < TimeReceiver
							.getTimeEnd_Mins(this))))) { // 在当前时间区间内，开启服务

				TimeReceiver.startDataCollect(this); // 定时开启数据采集
			}

			// The end and start alarms are armed whether or not collection started now.
			TimeReceiver.setDataCollectTime_end(this);
			TimeReceiver.setDataCollectTime_start(this);
		}

		// The upload alarm is cancelled then re-armed on every call, even when collection is
		// disabled, so repeated calls never leave two alarms.
		TimeReceiver.stopDataCollect_UploadData(this); // 取消定时上传数据
		TimeReceiver.startDataCollect_UploadData(this); // 开启定时上传数据

	}

	/**
	 * Shows the "more" helper popup once, when a hidden function exists. The key is the class name
	 * plus "1" and the stored version is 1; raise nowversion to show it again.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && FuncUtil.getInstance().haveHiddenFunc()) {
			SharedPreferences mPreferences = getSharedPreferences("helper_version", Context.MODE_PRIVATE);
			int version = mPreferences.getInt(getClass().getName()+1, 0);
			int nowversion = 1;
			if (version < nowversion) {
				HelperPopupWindow hpw = new HelperPopupWindow(this, R.drawable.helper_main_more);
				hpw.show(bv_bottom, 4, bv_bottom.getWidth()/2, -DensityUtil.dip2px(this, 20));
				mPreferences.edit().putInt(getClass().getName()+1, nowversion).commit();
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Fires a login request, then reschedules itself while isOffline stays true. The delay grows
	 * by 10 s per attempt: 10 s, 20 s, 30 s and so on. The handleMessage branch for the login
	 * reply resets it to 10 and clears isOffline, which ends the loop.
	 */
	private void CheckNetWork() {
		MyLog.d("debug", "检测网络");
		if (isOffline) {
			SharedPreferences sp = getSharedPreferences("OFFLINE_CONFIG",
					Context.MODE_PRIVATE);
			final int timedex = sp.getInt("OFFLINE_CHECKNETWORK_TIMEDEX", 10);
			NetWorkUtil
					.getInstance()
					.startOneHttpRequestWithParamsWithoutShowProgress(this,
							new MtnosHttpHandler(this, this)
									.setNetworkAbnormal(false), url_checknetwork, null);
			// The increased delay is stored before waiting, so the back-off persists across
			// restarts while offline.
			sp.edit()
					.putInt("OFFLINE_CHECKNETWORK_TIMEDEX", timedex + 10)
					.commit();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					CheckNetWork();
				}
			}, timedex * 1000);
		}
	}

	/**
	 * Adds one tile, a third of the Activity width wide, to the hidden row, only for items flagged
	 * isShowBottom. Its click logic matches the bottom bar's, with the side bar's slide animation.
	 */
	private void addHiddenFunc(final FuncItem fi) {
		if (fi != null && fi.isShowBottom()) {
			MyLog.d("debug", "隐藏功能:" + fi.getShowName());
			View view = View.inflate(this, R.layout.bottomitemview, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					Tools.getAtyWidth(this)/3, LinearLayout.LayoutParams.MATCH_PARENT);
			ImageView iv = ((ImageView) view.findViewById(R.id.img));
			iv.setImageResource(getResources().getIdentifier(fi.getResName(),"drawable",getPackageName()));
			((FontFitTextView) view.findViewById(R.id.fontFitTextView1))
					.setText(fi.getShowName());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isOffline) {
						if (!fi.isOffline()) {
							IToast.show(
									MainView.this,
									"当前是离线模式，无法使用" + fi.getName(), 16);
							return;
						}
					}
					@SuppressWarnings("rawtypes")
					Class activity;
					try {
						activity = Class.forName(fi.getTargetClass());
						Intent intent = new Intent(v.getContext(), activity);
						intent.putExtra("funcname", fi.getName());
						intent.putExtra("showname", fi.getShowName());
						intent.putExtra("datatype",fi.getDataType());
						startActivity(intent);
						overridePendingTransition(R.anim.view_push_down_in,
								R.anim.view_push_down_out);
					} catch (ClassNotFoundException e) {
						IToast.show(MainView.this, "启动" + fi.getName()
								+ "失败", 16);
						return;
					}
				}
			});
			mHiddenContainer.addView(view, params);
		}
	}

	/**
	 * Dragging is enabled only when at least one hidden function exists; otherwise the content
	 * never moves.
	 */
	private void setHiddenView() {
		if (FuncUtil.getInstance().haveHiddenFunc()) {
			mContentLayout.setOnTouchListener(this);
		}
	}

	/**
	 * Drags the content vertically by moving topMargin and bottomMargin in opposite directions. On
	 * release it snaps open when more than half of mBottomMargin is exposed. With 65dp = 130 px, a
	 * release at bottomMargin 80 opens to -130/+130, and 60 closes to 0/0.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentLayout
				.getLayoutParams();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveY = (int) event.getRawY() - mLastY;
			mLastY = (int) event.getRawY();
			// Margins accumulate on every move, but layout is requested only while the content is
			// above its rest position and less than fully open. Drags past either end therefore
			// don't redraw until release.
			params.topMargin += moveY;
			params.bottomMargin -= moveY;
			if (params.topMargin < 0 && params.bottomMargin < mBottomMargin) {
				mContentLayout.requestLayout();
			}
			break;
		case MotionEvent.ACTION_UP:
			int bottomMargin = params.bottomMargin;
			if (bottomMargin > mBottomMargin / 2) {
				params.topMargin = -mBottomMargin;
				params.bottomMargin = mBottomMargin;
				// With more than 3 hidden tiles, the scroll helper shows once, keyed by class name
				// plus "2".
				if (mHiddenContainer.getChildCount() > 3) {
					SharedPreferences mPreferences = getSharedPreferences("helper_version", Context.MODE_PRIVATE);
					int version = mPreferences.getInt(getClass().getName() + 2, 0);
					int nowversion = 1;
					if (version < nowversion) {
						HelperPopupWindow hpw = new HelperPopupWindow(this, R.drawable.helper_main_more_left);
						hpw.show((View) mHiddenContainer.getParent(), 1,
								((View) mHiddenContainer.getParent()).getWidth() - DensityUtil.dip2px(this, 10),
								((View) mHiddenContainer.getParent()).getHeight()/2);
						mPreferences.edit().putInt(getClass().getName() + 2, nowversion).commit();
					}
				}
			} else {
				params.topMargin = 0;
				params.bottomMargin = 0;
			}
			mContentLayout.requestLayout();
			break;
		// Returning false for other actions, including cancel, leaves the margins wherever the
		// drag left them.
		default:
			return false;
		}
		return true;
	}

	/**
	 * On LTE the LTE panel is VISIBLE and the 2G/3G panel depends on PhoneInfoUtil. Otherwise LTE
	 * becomes INVISIBLE (keeping its space) and 2G/3G is shown. Returns the LTE visibility so
	 * callers fill LTE fields only when shown.
	 */
	private int checkLteLayoutVisiblility() {
		int networkType = MtnosBaseInfoObservable.getInstance().getBaseInfo()
				.getNetWorkType();
		rl_lte_layout_type_0.setVisibility(networkType == TelephonyManager.NETWORK_TYPE_LTE ? View.VISIBLE
				: View.INVISIBLE);
		if (rl_lte_layout_type_0.getVisibility() == View.VISIBLE) {
			rl_23g_layout_type_0.setVisibility(PhoneInfoUtil
					.isShow23GLayout(this) ? View.VISIBLE : View.GONE);
		} else {
			rl_23g_layout_type_0.setVisibility(View.VISIBLE);
		}
		return rl_lte_layout_type_0.getVisibility();
	}

	@Override
	public boolean onSignalStrengthsChanged(SignalStrength signalStrength) {
		// Type 0 fills the 2G/3G panel on every signal update and the LTE panel only when it is
		// visible.
		if (mainViewType == 0) {
			String mGsmAsuStr = PhoneInfoUtil.getRxlev(signalStrength) + " dBm";
			int mGsmLevel = PhoneInfoUtil.getGsmSignalLevel(signalStrength, 5);
			tv_23g_signValue_type_0.setText(mGsmAsuStr);
			img_23g_signImage_type_0
					.setImageResource(GV.rxlev_imgs[mGsmLevel]);
			tv_23g_netType_type_0.setText(PhoneInfoUtil.getVoiceRadioType(
					this.getApplicationContext(), ((TelephonyManager) getSystemService(
							Context.TELEPHONY_SERVICE)).getNetworkType(),
						PhoneInfoUtil.getLac(this)));
			tv_23g_lac_type_0
					.setText(PhoneInfoUtil.getLac(this) + "");
			tv_23g_ci_type_0
					.setText(PhoneInfoUtil.getCid(this) + "");

			if (checkLteLayoutVisiblility() == View.VISIBLE) {
				int signal = PhoneInfoUtil.getLteRxlev(signalStrength);
				// The LTE level input is offset by 140, e.g. -100 dBm gives 40. The result, with 5
				// levels, indexes GV.rxlev_imgs.
				int signalLevel = PhoneInfoUtil.getLTESignalLevel(
						signal + 140, 5);
				tv_lte_signal_type_0.setText(signal + "dBm");
				img_lte_signalImage_type_0
						.setImageResource(GV.rxlev_imgs[signalLevel]);
				int tac = PhoneInfoUtil.getLteTac(this);
				// -1 and an empty ECI mean unknown; the previous text is kept.
				if (tac != -1) {
					tv_lte_tac_type_0.setText(tac + "");
				}
				String eci = PhoneInfoUtil.getLteEci(this);
				if(!TextUtils.isEmpty(eci)) {
					tv_lte_ci_type_0.setText(eci);
				}
			}

		} else {
			String type = PhoneInfoUtil.getVoiceRadioType(this.getApplicationContext(), ((TelephonyManager) getSystemService(
					Context.TELEPHONY_SERVICE)).getNetworkType(),
				PhoneInfoUtil.getLac(this));
			tv_23g_rxlev_type_1.setText(PhoneInfoUtil.getRxlev(signalStrength)
					+ " dBm");
			
			
			// The short label uses the voice radio type for GSM and TD, otherwise the mobile
			// network type.
			if(type.equals("GSM")||type.equals("TD")){
				tv_23g_simplenettype.setText(type);
			}else{
				tv_23g_simplenettype.setText(PhoneInfoUtil.getMobileNetworkType(this));
			}
			tv_23g_nettype_type_1.setText(PhoneInfoUtil.getVoiceRadioType(
					this.getApplicationContext(), ((TelephonyManager) getSystemService(
							Context.TELEPHONY_SERVICE)).getNetworkType(),
						PhoneInfoUtil.getLac(this)));
			// CDMA-style CGI: the first 3 and next 2 IMSI digits, then SID-NID_BID. It needs the
			// IMSI loaded in showCellInfoWithType1 and a current CdmaCellLocation.
			if(providersName==ProvidersName.CTCC){
				CellLocation.requestLocationUpdate();
				if (((TelephonyManager) getSystemService(
						Context.TELEPHONY_SERVICE)).getCellLocation() instanceof CdmaCellLocation){
					CdmaCellLocation cellLocation = (CdmaCellLocation) ((TelephonyManager) getSystemService(
							Context.TELEPHONY_SERVICE)).getCellLocation();
					tv_23g_cgi_type_1.setText(imsi.substring(0, 3) + "-" + imsi.substring(3, 5) + "-" + cellLocation.getSystemId() + "-" + cellLocation.getNetworkId() + "_" + cellLocation.getBaseStationId());
				}
			}else if(providersName!=ProvidersName.UNKNOWN){
				CellLocation.requestLocationUpdate();
				int lac = PhoneInfoUtil.getLac(this);
				int ci = PhoneInfoUtil.getCid(this);
				// Other known operators show MCC-MNC-LAC-CI, e.g. a LAC of 4123 and CI of 56789
				// end in "-4123-56789".
				tv_23g_cgi_type_1.setText(imsi.substring(0, 3) + "-" + imsi.substring(3, 5) + "-" + lac + "-" + ci);
				if(providersName.equals(ProvidersName.CMCC)){
					SharedPreferences lacci = getSharedPreferences("lacciinfo", Context.MODE_PRIVATE);
					// Cache keys are "lac<&_&>ci". A filled value is "name<&_&>english
					// name<&_&>LAC<&_&>CI<&_&>longitude<&_&>latitude", written by the "23G" reply handler.
					String value = lacci.getString(lac + "<&_&>" + ci, null);
					if (value != null) {
						try{
							if(value.indexOf("<&_&>")!=-1){
								tv_23g_cellname_type_1.setText(value.split("<\\&_\\&>")[0]);
							}else{
								// A cached value without the separator is the pending or failed
								// placeholder, shown as a blank name.
								tv_23g_cellname_type_1.setText("");
							}
						} catch(Exception e){
							e.printStackTrace();
						}
					} else {
						// An empty placeholder is written before requesting, so later signal
						// callbacks for the same cell hit the cache instead of sending duplicate
						// requests. The "23G" reply handler overwrites it.
						if((lac != -1) && (ci != -1)&&isShowCellName()){
							lacci.edit().putString(lac + "<&_&>" + ci, "").commit();
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("lac", lac);
							params.put("ci", ci);
							NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(MainView.this,
									new MtnosHttpHandler(MainView.this, MainView.this).setNetworkAbnormal(false), url_cellinfo, params, "23G".hashCode());
						}
					}
					if(ll_lte_type_1.getVisibility() == View.VISIBLE) {
						SharedPreferences taccid = getSharedPreferences("tacciinfo", Context.MODE_PRIVATE);
						// Uses the tac and eci fields, which are updated further down this method
						// and by the cell info and location callbacks. The lookup therefore sees
						// the values from the previous update.
						String v = taccid.getString(tac + "<&_&>" + eci, null);
						if(v != null){
							try{
								if(v.indexOf("<&_&>")!=-1){
									tv_lte_cellname_type_1.setText(v.split("<\\&_\\&>")[0]);
								}else{
									tv_lte_cellname_type_1.setText("");
								}
							} catch(Exception e){
								e.printStackTrace();
							}
						} else {
							// The TAC is sent under the "lac" parameter, so the "LTE" reply
							// handler reads it back from the reply's LAC field.
							if(!tac.equals("-1") && !eci.equals("-1")&&isShowCellName()){
								taccid.edit().putString(tac + "<&_&>" + eci, "").commit();
								HashMap<String, Object> params = new HashMap<String, Object>();
								params.put("lac", tac);
								params.put("ci", eci);
								NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(MainView.this,
										new MtnosHttpHandler(MainView.this, MainView.this).setNetworkAbnormal(false), url_cellinfo, params, "LTE".hashCode());
							}
						}
					}
				}

			}
			
			
			if (((TelephonyManager) getSystemService(
					Context.TELEPHONY_SERVICE)).getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
				int signal=PhoneInfoUtil.getLteRxlev(signalStrength);
				tv_lte_rxlev_type_1.setText(signal+"dBm");
				int snr=PhoneInfoUtil.getLteSnr(signalStrength);
				// Integer.MAX_VALUE and -1 mean unavailable. Otherwise the value is in tenths,
				// e.g. 125 shows "SINR:12.5".
				if(snr != Integer.MAX_VALUE && snr != -1)
					tv_lte_snr_type_1.setText(String.format("SINR:%.01f", snr/10f));
				else
					tv_lte_snr_type_1.setText("SINR:N/A");
				int ltetac = PhoneInfoUtil.getLteTac(this);
				if (ltetac != -1) {
					// The tac field updates only for a known TAC, while the displayed pair still
					// uses ltetac as read.
					tac = ltetac + "";
				}
				String lteeci = PhoneInfoUtil.getLteEci(this);
				if(!TextUtils.isEmpty(lteeci)) {
					tv_lte_tac_ci_type_1.setText(ltetac + "-" + lteeci);
					eci = PhoneInfoUtil.getLteCid(this) + "";
				}
				if(PhoneInfoUtil.getLtePci(this) != -1){
					tv_lte_pci_type_1.setText("PCI:"+PhoneInfoUtil.getLtePci(this));
				}
			}

		}
		return super.onSignalStrengthsChanged(signalStrength);
	}

	/**
	 * Uses the first LTE entry only. The cell identity is split into its upper bits and low 8
	 * bits, so CI 26738700 shows "104448-12". A null list goes straight to the base class.
	 */
	@Override
	public boolean onCellInfoChanged(List<CellInfo> cellInfo) {
		if (mainViewType == 0) {
			if (cellInfo == null) {
				return super.onCellInfoChanged(cellInfo);
			} else {
				for (CellInfo item : cellInfo) {
					if (item instanceof CellInfoLte) {
						CellInfoLte lteCellInfo = (CellInfoLte) item;
						CellIdentityLte identityLte = lteCellInfo
								.getCellIdentity();
						tv_lte_tac_type_0.setText(identityLte.getTac() + "");
						int enbid = identityLte.getCi() >> 8;
						int cid = identityLte.getCi() & 0xFF;
						tv_lte_ci_type_0.setText(enbid + "-" + cid);
						break;
					}
				}
			}
		} else {
			if (cellInfo == null) {
				return super.onCellInfoChanged(cellInfo);
			} else {
				for (CellInfo item : cellInfo) {
					if (item instanceof CellInfoLte) {
						CellInfoLte lteCellInfo = (CellInfoLte) item;
						CellIdentityLte identityLte = lteCellInfo
								.getCellIdentity();
						int enbid = identityLte.getCi() >> 8;
						int cid = identityLte.getCi() & 0xFF;
						tac = identityLte.getTac() + "";
						// Recombining the two parts gives back the original CI (26738700 in the
						// example), matching the CI form the cell-name cache keys use.
						eci = (enbid * 256 + cid)+"";
						String e = enbid + "-" + cid;
						tv_lte_tac_ci_type_1.setText(tac + "-" + e);
						int pci = identityLte.getPci();
						tv_lte_pci_type_1.setText(String.format("PCI:%d", pci));
						break;
					}
				}
			}
		}
		return super.onCellInfoChanged(cellInfo);
	}

	/**
	 * Re-applies the same visibility rules as onCreate whenever the data network type changes.
	 */
	@Override
	public boolean onDataConnectionStateChanged(int state, int networkType) {
		if (mainViewType == 0) {
			checkLteLayoutVisiblility();
		} else {
			if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
				ll_lte_type_1.setVisibility(View.VISIBLE);
				tv_lte_simplenettype.setVisibility(View.VISIBLE);
				ll_23g_type_1.setVisibility(PhoneInfoUtil
						.isShow23GLayout(this) ? View.VISIBLE : View.GONE);
			} else {
				ll_lte_type_1.setVisibility(View.GONE);
				tv_lte_simplenettype.setVisibility(View.GONE);
				ll_23g_type_1.setVisibility(View.VISIBLE);
			}
			tv_23g_simplenettype.setVisibility(ll_23g_type_1.getVisibility());
		}

		return super.onDataConnectionStateChanged(state, networkType);
	}

	/**
	 * Type 1 with a GSM location refreshes the CGI and cell name only when LAC or CI differs from
	 * lastlac/lastci. The LTE part runs on every call while its panel is visible. Exceptions here
	 * are logged and swallowed.
	 */
	@Override
	public boolean onCellLocationChanged(CellLocation location) {
		if (mainViewType == 1) {
			MyLog.d("debug", "刷新小区");
			if (location instanceof GsmCellLocation) {
				try{
					int lac = PhoneInfoUtil.getLac(location);
					int ci = PhoneInfoUtil.getCid(location);
					if (lac != lastlac || ci != lastci) {
						lastlac = lac;
						lastci = ci;
						tv_23g_cgi_type_1.setText(imsi.substring(0, 3) + "-" + imsi.substring(3, 5) + "-" + lac + "-" + ci);
						SharedPreferences lacci = getSharedPreferences("lacciinfo", Context.MODE_PRIVATE);
						String value = lacci.getString(lac + "<&_&>" + ci, null);
						if (value != null) {
							if(value.indexOf("<&_&>")!=-1){
								tv_23g_cellname_type_1.setText(value.split("<\\&_\\&>")[0]);
							}else{
								tv_23g_cellname_type_1.setText("");
							}
						} else {
							// Unlike the signal callback, this path checks the operator inside the
							// condition and requests only for China Mobile.
							if((lac != -1) && (ci != -1)&& isShowCellName()&&providersName.equals(ProvidersName.CMCC)){
								lacci.edit().putString(lac + "<&_&>" + ci, "").commit();
								HashMap<String, Object> params = new HashMap<String, Object>();
								params.put("lac", lac);
								params.put("ci", ci);
								NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(MainView.this,
										new MtnosHttpHandler(MainView.this, MainView.this).setNetworkAbnormal(false), url_cellinfo, params, "23G".hashCode());
							}
						}
					}
				
					if(ll_lte_type_1.getVisibility() == View.VISIBLE) {
						int ltetac = PhoneInfoUtil.getLteTac(location);
						if (ltetac != -1) {
							tac = ltetac + "";
						}
						String lteeci = PhoneInfoUtil.getLteEci(location);
						if(!TextUtils.isEmpty(lteeci)) {
							tv_lte_tac_ci_type_1.setText(ltetac + "-" + lteeci);
							eci = PhoneInfoUtil.getLteCid(location) + "";
						}
						if(PhoneInfoUtil.getLtePci(location) != -1){
							tv_lte_pci_type_1.setText("PCI:"+PhoneInfoUtil.getLtePci(location));
						}
						SharedPreferences taccid = getSharedPreferences("tacciinfo", Context.MODE_PRIVATE);
						// Keyed by ltetac, which may be -1 while the tac field still holds an
						// older value.
						String v = taccid.getString(ltetac + "<&_&>" + eci, null);
						if(v != null){
							if(v.indexOf("<&_&>")!=-1){
								tv_lte_cellname_type_1.setText(v.split("<\\&_\\&>")[0]);
							}else{
								tv_lte_cellname_type_1.setText("");
							}
						} else {
							if(!tac.equals("-1") && !eci.equals("-1")&&isShowCellName()&&providersName.equals(ProvidersName.CMCC)){
								taccid.edit().putString(ltetac + "<&_&>" + eci, "").commit();
								HashMap<String, Object> params = new HashMap<String, Object>();
								params.put("lac", ltetac);
								params.put("ci", eci);
								NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(MainView.this,
										new MtnosHttpHandler(MainView.this, MainView.this).setNetworkAbnormal(false), url_cellinfo, params, "LTE".hashCode());
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}else if(location instanceof CdmaCellLocation){
				CdmaCellLocation cellLocation = (CdmaCellLocation) location;
				if (cellLocation != null) {
					// Packs SID and NID into one int so a change in either counts. SID 13824 with
					// NID 1 gives 13824*65536+1 = 905969665.
					int lac = cellLocation.getSystemId()*65536 + cellLocation
							.getNetworkId();
					int ci = cellLocation.getBaseStationId();
					if (lac != lastlac || ci != lastci) {
						lastlac = lac;
						lastci = ci;
					} else {
						// An unchanged CDMA cell returns false without calling the base class.
						return false;
					}
					tv_23g_cgi_type_1.setText(imsi.substring(0, 3) + "-"
							+ imsi.substring(3, 5) + "-"
							+ cellLocation.getSystemId() + "-"
							+ cellLocation.getNetworkId() + "_"
							+ cellLocation.getBaseStationId());
					SharedPreferences lacci = getSharedPreferences("lacciinfo",
							Context.MODE_PRIVATE);
					// For CDMA only the placeholder is cached; no name request is sent on this
					// path.
					lacci.edit().putString(lac + "<&_&>" + ci, "").commit();
				}
			}
		} else {
			// Type 0 also returns early when the cell did not change; fields update only while the
			// reported network type is LTE.
			int lac = PhoneInfoUtil.getLac(location);
			int ci = PhoneInfoUtil.getCid(location);
			if (lac != lastlac || ci != lastci) {
				lastlac = lac;
				lastci = ci;
			} else {
				return false;
			}
			if (PhoneInfoUtil.getNetworkType(this).equals("LTE")) {
				int ltetac = PhoneInfoUtil.getLteTac(location);
				if (ltetac != -1) {
					tv_lte_tac_type_0.setText(ltetac + "");
					tac = ltetac + "";
				}
				String lteeci = PhoneInfoUtil.getLteEci(location);
				if(!TextUtils.isEmpty(lteeci)) {
					tv_lte_ci_type_0.setText(lteeci);
				}
				tv_23g_lac_type_0.setText(lac+"");
				tv_23g_ci_type_0.setText(ci+"");
				
			}
		}
		return super.onCellLocationChanged(location);
	}

	/**
	 * Empty until showCellInfoWithType1 runs, which happens only for type 1. The type-1 CGI code
	 * takes substrings of it.
	 */
	private String imsi = "";
	/**
	 * Defaults to China Mobile until the IMSI is read.
	 */
	private ProvidersName providersName = ProvidersName.CMCC;

	
	/**
	 * Start at -1 so the first real cell always counts as a change.
	 */
	private int lastlac = -1;
	private int lastci = -1;
	/**
	 * Current LTE cell as strings, "-1" meaning unknown. Set by the cell callbacks and compared by
	 * the "LTE" reply handler to decide whether a fetched name belongs to the current cell.
	 */
	private String eci = "-1";
	private String tac = "-1";
	/**
	 * Type-1 setup: registers the Wi-Fi state receiver (unregistered in onDestroy under the same
	 * type check), clears the LTE name cache, and derives the operator from the IMSI.
	 */
	private void showCellInfoWithType1(){
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		networkConnectChangedReceiver = new NetworkConnectChangedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(networkConnectChangedReceiver, filter);
		getSharedPreferences("tacciinfo",
				Context.MODE_PRIVATE).edit().clear()
				.commit();
		imsi = PhoneInfoUtil.getImsi(this);
		providersName = PhoneInfoUtil.getProvidersName(imsi);
		
	}
	
	/**
	 * On each Wi-Fi network state change, shows RSSI, BSSID, SSID and frequency, or clears and
	 * hides the Wi-Fi panel when there is no SSID or BSSID.
	 */
	public class NetworkConnectChangedReceiver extends BroadcastReceiver {
		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
					.getAction())) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null&&wifiInfo.getSSID()!=null&&wifiInfo.getBSSID()!=null) {
					ll_wlan.setVisibility(View.VISIBLE);
					tv_wlan_rxlev.setText(wifiInfo.getRssi()+" dBm");
					tv_wlan_bssid.setText(wifiInfo.getBSSID().toUpperCase());
					String ssidStr = wifiInfo.getSSID();
					// The platform may wrap the SSID in quotes; they are removed so it matches
					// scan result SSIDs.
					if (ssidStr.startsWith("\"") && ssidStr.endsWith("\"")) {
						ssidStr = ssidStr.substring(1, ssidStr.length() - 1);
					}
					fftv_wlan_ssid.setText(ssidStr);
					if(wifiManager.getScanResults() != null){
						for (ScanResult sr : wifiManager.getScanResults()) {
							// Frequency comes from the scan entry matching both SSID and BSSID. If
							// none matches, the previous frequency text stays.
							if(sr.SSID.equals(ssidStr)&&wifiInfo.getBSSID().equals(sr.BSSID)){
								tv_wlan_frequency.setText(String.format("%d-%dMHz",
										WifiInfoUtil.getXd(sr.frequency), sr.frequency));
								break;
							}
						}
					}
				} else {
					tv_wlan_rxlev.setText("");
					tv_wlan_bssid.setText("");
					fftv_wlan_ssid.setText("");
					tv_wlan_frequency.setText("");
					ll_wlan.setVisibility(View.GONE);
				}
			}
		}
	};
	
	/**
	 * Handles the four request replies, matched by msg.what. It returns true only for those,
	 * whatever the base class returned.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);
		boolean b = false;
		if (msg.what == url_loadtestconfig.hashCode()) {
			JSONObject o = (JSONObject) msg.obj;
			MyLog.i("config", o.toString());
			try {
				// A missing "Datas" or "website" throws JSONException and nothing is stored. A
				// missing "ftp" aborts after the web tests have been merged and the old type-0 FTP
				// rows deleted.
				JSONObject jsonObj = o.getJSONObject("Datas");
				JSONArray webConfig = jsonObj.getJSONArray("website");
				if (jsonObj.has("automation_test_config")) {
					JSONArray autmationTestConfig = jsonObj
							.getJSONArray("automation_test_config");
					AutomationTestConfigDb.instance().loadConfig(
							autmationTestConfig);
				}

				TestConfUtil config = TestConfUtil.getInstance(this);
				config.setmJsonObj(jsonObj);
				// The new config goes into TestConfUtil first, so startDataCollect sees the
				// freshly loaded values.
				startDataCollect();
				
				SQLiteDatabase db = new SQLiteHelperOfConfig(this)
						.getWritableDatabase();
				List<ProfessionalWorkTestInfo> configs = new ArrayList<ProfessionalWorkTestInfo>();
				for (int i = 0; i < webConfig.length(); i++) {
					JSONArray item = webConfig.getJSONArray(i);
					String teststr = item.optString(0);
					// Rows: 0 is the category marker, 1 the group name, 2 the test name, 3 the
					// URL, 4 the flag. The seven group names map to ids 0–6 in the order listed;
					// any other name keeps 0.
					if (teststr.equals("业务测试")) {
						ProfessionalWorkTestInfo info = new ProfessionalWorkTestInfo();
						String typeStr = item.optString(1);
						info.setName(item.optString(2));
						info.setUrl(item.optString(3));
						int typeint = item.optInt(4, 0);
						int groupid = 0;
						if (typeStr.equals("综合")) {
							groupid = 0;
						} else if (typeStr.equals("新闻")) {
							groupid = 1;
						} else if (typeStr.equals("社交")) {
							groupid = 2;
						} else if (typeStr.equals("购物")) {
							groupid = 3;
						} else if (typeStr.equals("视频")) {
							groupid = 4;
						} else if (typeStr.equals("音乐")) {
							groupid = 5;
						} else if(typeStr.equals("游戏")){
							groupid = 6;
						}
						info.setGroupid(groupid);
						// Flag 1 gives state 1, type 0, candidate 0; any other value, including a
						// missing one, gives state 0, type 1, candidate 1.
						info.setState(typeint == 1 ? 1 : 0);
						info.setType(typeint == 1 ? 0 : 1);
						info.setCandidate(typeint == 1 ? 0 : 1);
						configs.add(info);
					}

				}
				
				if(configs.size() > 0)
					ProfessionalWorkTestDB.checkdata(db, configs);

				// Server FTP entries use type 0, so they are deleted first and each config load
				// replaces them.
				FtpAddressInfoDB.deleteBytype(db, 0);
				JSONArray ftpConfig = jsonObj.getJSONArray("ftp");
				for (int i = 0; i < ftpConfig.length(); i++) {
					JSONArray item = ftpConfig.getJSONArray(i);
					String ip = item.optString(0);
					int port = item.optInt(1);
					String userName = item.optString(2);
					String passwd = item.optString(3);
					String path = item.optString(4);
					// Each row has its own catch, so a bad row is skipped and the others still
					// insert. Indexes 14, 16 and 17 use getLong, so a row lacking them is skipped,
					// while the optional fields default to 0 or "".
					try {
						Config_FTP config_ftp = new Config_FTP();
						config_ftp.setType(0);
						config_ftp.setIp(ip);
						config_ftp.setPort(port);
						config_ftp.setUsername(userName);
						config_ftp.setPassword(passwd);
						config_ftp.setUpload(path);
						config_ftp.setName(item.optString(5));
						config_ftp.setDownload_filename_1(item.optString(6));
						config_ftp.setDownload_filesize_1(item.optLong(7));
						config_ftp.setUpload_filefilesize_1(item.optLong(8));
						config_ftp.setDownload_filename_2(item.optString(9));
						config_ftp.setDownload_filesize_2(item.optLong(10));
						config_ftp.setUpload_filefilesize_2(item.optLong(11));
						config_ftp.setDownload_filename_3(item.optString(12));
						config_ftp.setDownload_filesize_3(item.optLong(13));
						config_ftp.setUpload_filefilesize_3(item.getLong(14));
						config_ftp.setDownload_filename_4(item.optString(15));
						config_ftp.setDownload_filesize_4(item.getLong(16));
						config_ftp.setUpload_filefilesize_4(item.getLong(17));
						FtpAddressInfoDB.insert(db, config_ftp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				db.close();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			b = true;
		} else if (msg.what == url_scenario.hashCode()) {
			JSONObject obj = (JSONObject) msg.obj;
			if (obj != null) {
				// The scenario tables are fully replaced. List2 rows pass index 1 before index 0
				// to insertScenesType2_model.
				ScenesTypeDB.delete_model();
				JSONArray jarray1 = obj.optJSONArray("List1");
				if (jarray1!=null && jarray1.length() > 0) {
					for (int i = 0; i < jarray1.length(); i++) {
						JSONArray jarray_tmp = jarray1.optJSONArray(i);
						ScenesTypeDB
								.insertScenesType1_model(
										jarray_tmp.optInt(0),
										jarray_tmp.optString(1));
					}
				}
				JSONArray jarray2 = obj.optJSONArray("List2");
				if (jarray2!=null && jarray2.length() > 0) {
					for (int i=0; i<jarray2.length(); i++) {
						JSONArray jarray_tmp = jarray2.optJSONArray(i);
						ScenesTypeDB
								.insertScenesType2_model(
										jarray_tmp.optInt(1),
										jarray_tmp.optInt(0),
										jarray_tmp.optString(2));
					}
				}
			}
			b = true;
		} else if (msg.what == url_checknetwork.hashCode()) {
			// A login reply means the network works: go online, persist the flag, time and IMSI,
			// and reset the back-off to 10 s so a later offline session starts fresh.
			isOffline = false;
			getSharedPreferences("OFFLINE_CONFIG", Context.MODE_PRIVATE).edit()
					.putBoolean("OFFLINE_FLAG", false)
					.putString("LAST_LOGIN_TIME", DateTimeUtil.getCurrDateTimeStr())
					.putString("IMSI", PhoneInfoUtil.getImsi(MainView.this))
					.putInt("OFFLINE_CHECKNETWORK_TIMEDEX", 10).commit();
			tv_offline.setVisibility(View.GONE);
			JSONObject obj = (JSONObject) msg.obj;
			try {
				if (obj != null) {
					SharedPreferences stting = getSharedPreferences("userinfo",
							Context.MODE_PRIVATE);
					// Strips brackets and quotes, so ["a","b"] becomes a,b. A missing UserGroup
					// throws and is caught, skipping the rest of this block after the online state
					// is already saved.
					String usergroup = obj.optJSONArray("UserGroup").toString();
					if (usergroup.startsWith("[") && usergroup.endsWith("]")) {
						usergroup = usergroup.substring(1,
								usergroup.length() - 1);
					}
					usergroup = usergroup.replace("\"", "");
					// funcshownamelists is read by initFuncs, which runs only in onCreate, so the
					// bars change on the next creation of this screen.
					stting.edit()
							.putString("funclist", obj.optString("FuncList"))
							.putString("usergroup", usergroup)
							.putString("regionList", obj.optString("RegionList"))
							.putString(
									"funcshownamelists",
									obj.optJSONObject("Datas") != null ? obj
											.optJSONObject("Datas").optJSONArray(
													"AuthFuncEx").toString()
											: "").commit();
					String msisdn = obj.getString("Msisdn");
					if (msisdn != null && !"".equals(msisdn)) {
						stting.edit().putString("phonenumber", msisdn).commit();
					}
					// Same follow-up requests as the online path in onCreate, now that login
					// succeeded.
					if (FuncUtil.getInstance().haveFunc("场景测试")) {
						NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(this, new MtnosHttpHandler(this, this), url_scenario, null);
					}
					NetWorkUtil.getInstance().startOneHttpRequestWithParams(this,
							new MtnosHttpHandler(this, this),
							url_loadtestconfig, null, true, "获取测试配置中...");
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			b = true;
		}else if (msg.what == "23G".hashCode()) {
			JSONObject job = (JSONObject) msg.obj;
			MyLog.e("result", job + "");
			if (job != null) {
				if (job.has("Datas")) {
						try {
							JSONObject jsonArray = job.optJSONObject("Datas");
							if (jsonArray != null&& jsonArray.length()!=0) {
								// Stores the full record under "LAC<&_&>CI", replacing the empty
								// placeholder. The name is shown only if the reply still matches
								// the current LAC and CI.
								SharedPreferences lacci = getSharedPreferences("lacciinfo", Context.MODE_PRIVATE);
								lacci.edit()
										.putString(
												jsonArray.optString("LAC") + "<&_&>" + jsonArray.optString("CI"),
												jsonArray.optString("小区名称") + "<&_&>" + jsonArray.optString("小区英文名") + "<&_&>" + jsonArray.optString("LAC") + "<&_&>" + jsonArray.optString("CI") + "<&_&>" + jsonArray.optString("经度") + "<&_&>" + jsonArray.optString("纬度"))
										.commit();
								if (PhoneInfoUtil.getLac(this) == jsonArray.optInt("LAC") && PhoneInfoUtil.getCid(this) == jsonArray.optInt("CI")) {
									tv_23g_cellname_type_1.setText(jsonArray.optString("小区名称"));
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			}
			b = true;
		}else if (msg.what == "LTE".hashCode()) {
			JSONObject job = (JSONObject) msg.obj;
			MyLog.e("result", job + "");
			if (job != null) {
				if (job.has("Datas")) {
						try {
							JSONObject jsonArray = job.optJSONObject("Datas");
							if (jsonArray != null&& jsonArray.length()!=0) {
								SharedPreferences taccid = getSharedPreferences("tacciinfo", Context.MODE_PRIVATE);
								taccid.edit()
										.putString(
												jsonArray.optString("LAC") + "<&_&>" + jsonArray.optString("CI"),
												jsonArray.optString("小区名称") + "<&_&>" + jsonArray.optString("小区英文名") + "<&_&>" + jsonArray.optString("LAC") + "<&_&>" + jsonArray.optString("CI") + "<&_&>" + jsonArray.optString("经度") + "<&_&>" + jsonArray.optString("纬度"))
										.commit();
								// Compares with the tac/eci strings, since the request sent those
								// values as lac and ci.
								if (tac.equals(jsonArray.optString("LAC")) && eci.equals(jsonArray.optString("CI"))) {
									tv_lte_cellname_type_1.setText(jsonArray.optString("小区名称"));
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			}
			b = true;
		}
		return b;
	}

	@Override
	public void onDestroy() {
		// Stops the upload service started in onCreate; a failed unregister is logged and ignored.
		if (Tools.isServiceRunning(this, CheckforuploadService.class.getName())) {
			Intent stopUploadService = new Intent(this, CheckforuploadService.class);
			stopService(stopUploadService);
		}
		MyLog.i("int", "onDestroy");
		try{
			if(mainViewType == 1)
				unregisterReceiver(networkConnectChangedReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Back asks for confirmation instead of closing. The confirming label is on the negative
	 * button, which calls exit(); the cancel label on the positive button only dismisses the
	 * dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.stat_sys_warning)
					.setTitle("提示").setCancelable(false)
					.setMessage("你确定要退出吗？")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							exit();
						}
					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
