/*
 * Shows the details of one scene test task and gates its start on sign-in and form checks. In
 * onCreate it reads the task from the launching Intent, then builds the views, the listeners and
 * the Baidu location client, in that order. init turns each JSON config string into a card of
 * labelled rows. The base-class telephony callbacks keep the serving-cell label current, and the
 * location listener keeps the latest fix until the user signs in. The start button checks sign-in,
 * network type, scene choices, purpose and location number, then passes the task, the chosen
 * values and the frozen fix to toTestView's activity and finishes.
 */
package cn.cytenix.netrecord.scenestest;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.MtnosBaseInfoObservable;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.ui.HelperPopupWindow;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.MySpinner;
import cn.cytenix.netrecord.ui.SwitchingAnim;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.PhoneInfoUtil;
import cn.cytenix.util.ProvinceLacInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScenesTestDetialView extends BaseActivity
{
	private Button btn_back;
	private Button btn_marker;
	private Button btn_gps;
	private TextView tv_title;
	private TextView tv_lac_ci;
	private TextView tv_longitude;
	private TextView tv_latitude;
	private TextView tv_radius;
	private LinearLayout ll_testdetial;
	private MySpinner sp_scenestype1;
	private MySpinner sp_scenestype2;
	private MySpinner sp_testpurpose;
	private EditText et_scenes3;
	private EditText et_addr;
	private EditText et_locationnumber;
	private Button btn_clear;
	private Button btn_clear_scenes3;
	private Button btn_clear_locationnumber;
	private Button btn_start;
	private LinearLayout ll_start;

	/**
	 * Button labels: index 0 is shown while btn_marker is selected (signed in), index 1 otherwise.
	 */
	private String[] markerstate = new String[]{ "已签到", "未签到" };

	/**
	 * Spinner adapters; adapter_scenestype2 is rebuilt whenever the level-1 scene changes, so it
	 * always matches the current level-1 choice.
	 */
	private MySpinnerArrayAdapter<String> adapter_scenestype1;
	private MySpinnerArrayAdapter<String> adapter_scenestype2;
	private MySpinnerArrayAdapter<String> adapter_purpose;

	private LocationClient mLocationClient = null;

	private String testtaskname = "";

	private int taskid;
	private ArrayList<String> testconfiglist = new ArrayList<String>();
	private String testscenestype1 = "";
	private String testscenestype2 = "";
	private String testpurpose = "";
	/**
	 * When true, the task needs a sign-in before the start row is shown; when false, the start row
	 * is visible at once and the marker button is hidden.
	 */
	private boolean ismarker = true;
	/**
	 * Allowed distance from the target point, in kilometres, as checktestaddrfortest reads it; -1
	 * when the Intent gives none.
	 */
	private double testradius = -1;
	/**
	 * Target coordinates of the test site; 0 in either one means no site is set and every location
	 * check passes.
	 */
	private double testlongitude = 0;
	private double testlatitude = 0;
	/**
	 * Required network type name from the Intent; null, empty or "不限" accepts any network in
	 * checknetworkfortest.
	 */
	private String network = "";

	/**
	 * Serving cell as LAC and CI joined by "-", with -1 in each part until onCellLocationChanged
	 * fills it.
	 */
	private String lac_ci = "-1--1";
	/**
	 * LTE serving cell as TAC, eNB id and cell id joined by "-", built in onCellInfoChanged and
	 * reset to all -1 when no LTE cell info is present.
	 */
	private String lte_tac_eci = "-1--1--1";
	private String networktypeStr = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenestestdetialview);

		Intent intent = getIntent();
		// Each extra read here is used later: the location checks in the marker handler, the
		// spinner presets in AddListener, and the extras passed on by the start button.
		taskid = intent.getIntExtra("taskid", -1);
		testconfiglist = intent.getStringArrayListExtra("config");
		testscenestype1 = intent.getStringExtra("scenestype1");
		testscenestype2 = intent.getStringExtra("scenestype2");
		testpurpose = intent.getStringExtra("testpurpose");
		ismarker = intent.getBooleanExtra("ismarker", true);
		testlongitude = intent.getDoubleExtra("longitude", 0);
		testlatitude = intent.getDoubleExtra("latitude", 0);
		testtaskname = intent.getStringExtra("name");
		testradius = intent.getDoubleExtra("testradius", -1);
		network = intent.getStringExtra("network");

		// Order matters: init binds the views that AddListener uses, and AddLocationListener needs
		// tv_* bound before the first fix arrives.
		init();
		AddListener();
		AddLocationListener();
		accessBaseInfo(true);
	}

	@Override
	public void onDestroy()
	{
		// Stops updates and unregisters the listener so that no fix is delivered to views of a
		// destroyed activity.
		if (mLocationClient != null)
		{
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(mBDLocationListener);
		}
		super.onDestroy();
	}

	protected void init()
	{
		btn_back = (Button) findViewById(R.id.back);
		btn_gps = (Button) findViewById(R.id.btn_gps);
		btn_marker = (Button) findViewById(R.id.btn_marker);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_lac_ci = (TextView) findViewById(R.id.tv_lac_ci);
		tv_longitude = (TextView) findViewById(R.id.tv_longitude);
		tv_latitude = (TextView) findViewById(R.id.tv_latitude);
		tv_radius = (TextView) findViewById(R.id.tv_accuracy);
		ll_testdetial = (LinearLayout) findViewById(R.id.ll_testdetial);
		sp_scenestype1 = (MySpinner) findViewById(R.id.sp_scenestype1);
		sp_scenestype2 = (MySpinner) findViewById(R.id.sp_scenestype2);
		sp_testpurpose = (MySpinner) findViewById(R.id.sp_testpurpose);
		et_scenes3 = (EditText) findViewById(R.id.et_scenestype3);
		et_addr = (EditText) findViewById(R.id.et_addr);
		et_locationnumber = (EditText) findViewById(R.id.et_locationnumber);
		btn_clear = (Button) findViewById(R.id.btn_clear);
		btn_clear_scenes3 = (Button) findViewById(R.id.btn_clear_scenes3);
		btn_clear_locationnumber = (Button) findViewById(R.id.btn_clear_locationnumber);
		btn_start = (Button) findViewById(R.id.btn_start);
		ll_start = (LinearLayout) findViewById(R.id.ll_start);

		// The start row is shown at once only for tasks that need no sign-in; for the others the
		// marker handler reveals it after a successful sign-in.
		ll_start.setVisibility(ismarker ? View.GONE : View.VISIBLE);

		View view_right = findViewById(R.id.view_right);

		// The activity always opens in the not-signed-in state, so the label starts from
		// markerstate[1].
		btn_marker.setSelected(false);
		btn_marker.setVisibility(ismarker ? View.VISIBLE : View.GONE);
		view_right.setVisibility(ismarker ? View.VISIBLE : View.GONE);
		btn_marker.setText(btn_marker.isSelected() ? markerstate[0] : markerstate[1]);

		tv_title.setText(testtaskname);

		SharedPreferences mPreferences = getSharedPreferences("HISTORY_RECORD", MODE_PRIVATE);
		// The address field is prefilled with the value the start button saved on the last
		// successful start.
		et_addr.setText(mPreferences.getString("ADDR_SCENES", ""));

		List<ScenesDetail> scenesDetails = new ArrayList<ScenesDetail>();
		// The try covers the whole loop, so one bad JSON entry stops parsing the rest, while
		// entries parsed before it are still shown.
		try
		{
			for (int i = 0; i < testconfiglist.size(); i++)
			{
				ScenesDetail mScenesDetail = new Gson().fromJson(testconfiglist.get(i), ScenesDetail.class);
				scenesDetails.add(mScenesDetail);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Dispatches on the entry's type string. Each known type builds one card whose rows are
		// key/value items; an unknown type adds nothing.
		for (int i = 0; i < scenesDetails.size(); i++)
		{
			ScenesDetail mScenesDetail = scenesDetails.get(i);
			String title = mScenesDetail.getType();
			if (mScenesDetail.getType().equals("空闲测试"))
			{
				Config_Idle config_Idle = new Gson().fromJson(mScenesDetail.getConfig(), Config_Idle.class);

				ScenesTestDetialItemView stdiv = new ScenesTestDetialItemView(this);
				List<ScenesTestDetialItem> datas = new ArrayList<ScenesTestDetialItem>();
				ScenesTestDetialItem stdi = new ScenesTestDetialItem();
				stdi.setKey("测试时长:");
				stdi.setValue(config_Idle.getCollecttimelength() + "秒");
				datas.add(stdi);
				stdiv.initData(this, title, datas);
				ll_testdetial.addView(stdiv.getView());
			}
			else if (mScenesDetail.getType().equals("语音测试"))
			{
				Config_Voice config_Voice = new Gson().fromJson(mScenesDetail.getConfig(), Config_Voice.class);

				ScenesTestDetialItemView stdiv = new ScenesTestDetialItemView(this);
				List<ScenesTestDetialItem> datas = new ArrayList<ScenesTestDetialItem>();
				ScenesTestDetialItem stdi = new ScenesTestDetialItem();
				stdi.setKey("拨打号码:");

				String tmp = "";
				// Joins the numbers with a newline between them and none before the first, e.g.
				// ["10086","10010"] gives "10086\n10010"; an empty list gives an empty value.
				for (int j = 0; j < config_Voice.getPhonenumbers().size(); j++)
				{
					tmp += ((tmp.length() > 0) ? "\n" : "") + config_Voice.getPhonenumbers().get(j);
				}

				stdi.setValue(tmp);
				datas.add(stdi);

				ScenesTestDetialItem stdi1 = new ScenesTestDetialItem();
				stdi1.setKey("拨打时长:");
				stdi1.setValue(config_Voice.getCalltimelength() + "秒");
				datas.add(stdi1);

				ScenesTestDetialItem stdi2 = new ScenesTestDetialItem();
				stdi2.setKey("拨打次数:");
				stdi2.setValue(config_Voice.getCallcount() + "次");
				datas.add(stdi2);

				stdiv.initData(this, title, datas);
				ll_testdetial.addView(stdiv.getView());
			}
			else if (mScenesDetail.getType().equals("地址解析测试"))
			{
				Config_Dns config_Dns = new Gson().fromJson(mScenesDetail.getConfig(), Config_Dns.class);

				ScenesTestDetialItemView stdiv = new ScenesTestDetialItemView(this);
				List<ScenesTestDetialItem> datas = new ArrayList<ScenesTestDetialItem>();
				ScenesTestDetialItem stdi = new ScenesTestDetialItem();
				stdi.setKey("测试URL:");

				String tmp = "";
				for (int j = 0; j < config_Dns.getUrls().size(); j++)
				{
					tmp += ((tmp.length() > 0) ? "\n" : "") + config_Dns.getUrls().get(j);
				}

				stdi.setValue(tmp);
				datas.add(stdi);

				ScenesTestDetialItem stdi1 = new ScenesTestDetialItem();
				stdi1.setKey("测试次数:");
				stdi1.setValue(config_Dns.getTestcount() + "次");
				datas.add(stdi1);

				stdiv.initData(this, title, datas);
				ll_testdetial.addView(stdiv.getView());
			}
			else if (mScenesDetail.getType().equals("时延测试"))
			{
				Config_Ping config_Ping = new Gson().fromJson(mScenesDetail.getConfig(), Config_Ping.class);

				ScenesTestDetialItemView stdiv = new ScenesTestDetialItemView(this);
				List<ScenesTestDetialItem> datas = new ArrayList<ScenesTestDetialItem>();
				ScenesTestDetialItem stdi = new ScenesTestDetialItem();
				stdi.setKey("测试URL:");

				String tmp = "";
				for (int j = 0; j < config_Ping.getUrls().size(); j++)
				{
					tmp += ((tmp.length() > 0) ? "\n" : "") + config_Ping.getUrls().get(j);
				}

				stdi.setValue(tmp);
				datas.add(stdi);

				ScenesTestDetialItem stdi1 = new ScenesTestDetialItem();
				stdi1.setKey("Ping次数:");
				stdi1.setValue(config_Ping.getPingcount() + "次");
				datas.add(stdi1);

				ScenesTestDetialItem stdi2 = new ScenesTestDetialItem();
				stdi2.setKey("测试次数:");
				stdi2.setValue(config_Ping.getTestcount() + "次");
				datas.add(stdi2);

				stdiv.initData(this, title, datas);
				ll_testdetial.addView(stdiv.getView());
			}
			else if (mScenesDetail.getType().equals("HTTP测试"))
			{
				Config_Http config_Http = new Gson().fromJson(mScenesDetail.getConfig(), Config_Http.class);

				ScenesTestDetialItemView stdiv = new ScenesTestDetialItemView(this);
				List<ScenesTestDetialItem> datas = new ArrayList<ScenesTestDetialItem>();
				ScenesTestDetialItem stdi = new ScenesTestDetialItem();
				stdi.setKey("测试URL:");

				String tmp = "";
				for (int j = 0; j < config_Http.getUrls().size(); j++)
				{
					tmp += ((tmp.length() > 0) ? "\n" : "") + config_Http.getUrls().get(j);
				}

				stdi.setValue(tmp);
				datas.add(stdi);

				ScenesTestDetialItem stdi1 = new ScenesTestDetialItem();
				stdi1.setKey("测试时长:");
				stdi1.setValue(config_Http.getTesttimelength() + "秒");
				datas.add(stdi1);

				ScenesTestDetialItem stdi2 = new ScenesTestDetialItem();
				stdi2.setKey("测试次数:");
				stdi2.setValue(config_Http.getTestcount() + "次");
				datas.add(stdi2);

				stdiv.initData(this, title, datas);
				ll_testdetial.addView(stdiv.getView());
			}
			else if (mScenesDetail.getType().equals("上网测试"))
			{
				Config_Internet config_internet = new Gson().fromJson(mScenesDetail.getConfig(), Config_Internet.class);

				ScenesTestDetialItemView stdiv = new ScenesTestDetialItemView(this);
				List<ScenesTestDetialItem> datas = new ArrayList<ScenesTestDetialItem>();
				ScenesTestDetialItem stdi = new ScenesTestDetialItem();
				stdi.setKey("测试URL:");

				String tmp = "";
				for (int j = 0; j < config_internet.getUrls().size(); j++)
				{
					tmp += ((tmp.length() > 0) ? "\n" : "") + config_internet.getUrls().get(j);
				}

				stdi.setValue(tmp);
				datas.add(stdi);

				ScenesTestDetialItem stdi1 = new ScenesTestDetialItem();
				stdi1.setKey("测试时长:");
				stdi1.setValue(config_internet.getTesttimelength() + "秒");
				datas.add(stdi1);

				ScenesTestDetialItem stdi2 = new ScenesTestDetialItem();
				stdi2.setKey("测试次数:");
				stdi2.setValue(config_internet.getTestcount() + "次");
				datas.add(stdi2);

				stdiv.initData(this, title, datas);
				ll_testdetial.addView(stdiv.getView());
			}
			else if (mScenesDetail.getType().equals("FTP测试"))
			{
				Config_Ftp config_Ftp = new Gson().fromJson(mScenesDetail.getConfig(), Config_Ftp.class);

				ScenesTestDetialItemView stdiv = new ScenesTestDetialItemView(this);
				List<ScenesTestDetialItem> datas = new ArrayList<ScenesTestDetialItem>();
				ScenesTestDetialItem stdi = new ScenesTestDetialItem();
				stdi.setKey("目标服务器:");

				String tmp = "";
				// Each FTP entry is itself a JSON string that is parsed again into FtpInfo and
				// shown as addr:port(username), one per line.
				for (int j = 0; j < config_Ftp.getFtpInfos().size(); j++)
				{
					FtpInfo ftpinfo = new Gson().fromJson(config_Ftp.getFtpInfos().get(j), FtpInfo.class);
					tmp += ((tmp.length() > 0) ? "\n" : "") + ftpinfo.getAddr() + ":" + ftpinfo.getPort() + "("
							+ ftpinfo.getUsername() + ")";
				}

				stdi.setValue(tmp);
				datas.add(stdi);

				ScenesTestDetialItem stdi1 = new ScenesTestDetialItem();
				stdi1.setKey("测试次数:");
				stdi1.setValue(config_Ftp.getTestcount() + "次");
				datas.add(stdi1);

				stdiv.initData(this, title, datas);
				ll_testdetial.addView(stdiv.getView());
			}
			else if (mScenesDetail.getType().equals("浏览器呈现测试"))
			{
				Config_Web config_Web = new Gson().fromJson(mScenesDetail.getConfig(), Config_Web.class);

				ScenesTestDetialItemView stdiv = new ScenesTestDetialItemView(this);
				List<ScenesTestDetialItem> datas = new ArrayList<ScenesTestDetialItem>();
				ScenesTestDetialItem stdi = new ScenesTestDetialItem();
				stdi.setKey("测试URL:");

				String tmp = "";
				for (int j = 0; j < config_Web.getUrls().size(); j++)
				{
					tmp += ((tmp.length() > 0) ? "\n" : "") + config_Web.getUrls().get(j);
				}

				stdi.setValue(tmp);
				datas.add(stdi);

				ScenesTestDetialItem stdi1 = new ScenesTestDetialItem();
				stdi1.setKey("测试次数:");
				stdi1.setValue(config_Web.getTestcount() + "次");
				datas.add(stdi1);

				stdiv.initData(this, title, datas);
				ll_testdetial.addView(stdiv.getView());
			}
			else if (mScenesDetail.getType().equals("视频测试"))
			{
				Config_Video config_Video = new Gson().fromJson(mScenesDetail.getConfig(), Config_Video.class);

				ScenesTestDetialItemView stdiv = new ScenesTestDetialItemView(this);
				List<ScenesTestDetialItem> datas = new ArrayList<ScenesTestDetialItem>();
				ScenesTestDetialItem stdi = new ScenesTestDetialItem();
				stdi.setKey("测试URL:");

				String tmp = "";
				for (int j = 0; j < config_Video.getUrls().size(); j++)
				{
					tmp += ((tmp.length() > 0) ? "\n" : "") + config_Video.getUrls().get(j);
				}

				stdi.setValue(tmp);
				datas.add(stdi);

				ScenesTestDetialItem stdi1 = new ScenesTestDetialItem();
				stdi1.setKey("测试时长:");
				stdi1.setValue(config_Video.getTesttimelength() + "秒");
				datas.add(stdi1);

				ScenesTestDetialItem stdi2 = new ScenesTestDetialItem();
				stdi2.setKey("测试次数:");
				stdi2.setValue(config_Video.getTestcount() + "次");
				datas.add(stdi2);

				stdiv.initData(this, title, datas);
				ll_testdetial.addView(stdiv.getView());
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Helper popups are shown only once per stored version: the last shown version is kept in
		// "helper_version" under the class name plus 1 (GPS hint) or plus 2 (start hint).
		if (hasFocus)
		{
			// 第一次进入显示指引
			final SharedPreferences mPreferences = getSharedPreferences("helper_version", MODE_PRIVATE);
			int version_gps = mPreferences.getInt(this.getClassName() + 1, 0);
			int nowversion_gps = 8;
			// A stored value below 8 (0 on a first run) shows the GPS hint and writes 8 right
			// away, so it is not shown again even if the popup is never dismissed.
			if (version_gps < nowversion_gps)
			{
				final HelperPopupWindow hpw = new HelperPopupWindow(this, R.drawable.scenestest_helper_gps);
				hpw.show(btn_gps, 10, btn_gps.getWidth() / 2, btn_gps.getHeight() / 2);
				mPreferences.edit().putInt(this.getClassName() + 1, nowversion_gps).commit();
				hpw.setOnDismissListener(new PopupWindow.OnDismissListener()
				{
					@Override
					public void onDismiss()
					{
						// The marker hint is chained after the GPS hint is dismissed, so that the
						// two popups never overlap; it is shown only for tasks that need a
						// sign-in.
						if (ismarker)
						{
							HelperPopupWindow hpw = new HelperPopupWindow(ScenesTestDetialView.this,
									R.drawable.scenestest_helper_marker);
							hpw.show(btn_marker, 9, btn_marker.getWidth() / 2, btn_marker.getHeight() / 2);
						}
					}
				});
			}

			if (!ismarker)
			{
				int version_start = mPreferences.getInt(this.getClassName() + 2, 0);
				final int nowversion_start = 10;
				if (version_start < nowversion_start)
				{
					// Polls every 100 ms until the start row is laid out as visible, then anchors
					// the start hint to btn_start and records version 10; the version is written
					// only when the hint is actually shown.
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (ll_start.getVisibility() == View.VISIBLE)
							{
								HelperPopupWindow hpw = new HelperPopupWindow(ScenesTestDetialView.this,
										R.drawable.scenestest_helper_start);
								hpw.show(btn_start, 20, 0, btn_start.getHeight() / 2);
								mPreferences.edit().putInt(getClassName() + 2, nowversion_start).commit();
							} else
							{
								mHandler.postDelayed(this, 100);
							}
						}
					}, 100);
				}
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
    public boolean onCellLocationChanged(CellLocation location)
    {
		// PhoneInfoUtil joins the values with "_"; the "_" is replaced by "-" to match the label
		// format used here.
		lac_ci = PhoneInfoUtil.getLac_Ci(location).replace("_", "-");

		// On SDK 17 and up, when the base info reports network type 13 (labelled LTE here), the
		// LTE cell id from onCellInfoChanged is shown instead of lac_ci.
		if (Build.VERSION.SDK_INT >= 17 && MtnosBaseInfoObservable.getInstance().getBaseInfo().getNetWorkType() == 13)
		{
			setTitle2("LTE", lte_tac_eci);
		}
		else
		{
			setTitle2(networktypeStr, lac_ci);
		}

		int ltetac = PhoneInfoUtil.getLteTac(location);
		String lteeci = PhoneInfoUtil.getLteEci(location);

		// When the location itself carries a TAC and ECI, this last call overwrites whatever label
		// the branch above set.
		if (ltetac != -1 && !TextUtils.isEmpty(lteeci))
		{
			setTitle2(networktypeStr, ltetac + "-" + lteeci);
		}
        return super.onCellLocationChanged(location);
    }

	@Override
	public boolean onDataConnectionStateChanged(int state, int networkType)
	{
		// Network type 13 on SDK 17 and up uses the LTE label. On older SDKs the same type is
		// labelled TD when the current LAC is above the province LAC from ProvinceLacInfo, and GSM
		// otherwise.
		if (Build.VERSION.SDK_INT >= 17 && networkType == 13)
		{
			networktypeStr = PhoneInfoUtil.getRadioType(this);
			setTitle2("LTE", lte_tac_eci);
		}
		else
		{
			if (networkType == 13)
			{
				networktypeStr = PhoneInfoUtil.getLac(this) > ProvinceLacInfo.getProvinceLac(this) ? "TD" : "GSM";
			}
			else
			{
				networktypeStr = PhoneInfoUtil.getRadioType(this);
			}
			setTitle2(networktypeStr, lac_ci);
		}
		return super.onDataConnectionStateChanged(state, networkType);
	}

	@Override
	public boolean onCellInfoChanged(List<CellInfo> cellInfo)
	{
		// Only the first CellInfo in the list is read, and only while the base info reports type
		// 13; any other case resets lte_tac_eci.
		if (cellInfo != null && MtnosBaseInfoObservable.getInstance().getBaseInfo().getNetWorkType() == 13)
		{
			if (cellInfo.size() > 0)
			{
				if (cellInfo.get(0) instanceof CellInfoLte)
				{
					CellInfoLte cil = (CellInfoLte) cellInfo.get(0);
					CellIdentityLte identityLte = cil.getCellIdentity();
					int tac = identityLte.getTac();
					// Splits the cell identity into its upper bits and its low 8 bits, e.g. ci
					// 0x1A2B3C gives enbid 6699 (0x1A2B) and cid 60 (0x3C).
					int enbid = identityLte.getCi() >> 8;
					int cid = identityLte.getCi() & 0xff;
					lte_tac_eci = tac + "-" + enbid + "-" + cid;
					setTitle2("LTE", lte_tac_eci);
				}
			}
		}
		else
		{
			lte_tac_eci = "-1--1--1";
			// After the reset, the label is refreshed only if the radio still reports LTE, so that
			// an old LTE cell id is not left on screen.
			if (PhoneInfoUtil.getRadioType(this).equals("LTE"))
			{
				setTitle2("LTE", lte_tac_eci);
			}
		}
		return super.onCellInfoChanged(cellInfo);
	}

	protected void setTitle2(String nettype, String cell)
	{
		this.tv_lac_ci.setText(String.format("主服小区(%s):%s", nettype, cell));
	}

	/**
	 * Latest location fix from the listener. The marker button freezes it at sign-in, and it is
	 * sent with the start Intent and used by checktestaddrfortest.
	 */
	private double longitude;
	private double latitude;
	/**
	 * Accuracy radius of the latest fix as reported by BDLocation; the marker handler refuses a
	 * sign-in when it is above 100 and a target site is set.
	 */
	private double radius;
	private String addr;

	protected void AddLocationListener()
	{
		try
		{
			mLocationClient = new LocationClient(getApplicationContext());
			// The option comes from GeneralService built with 5000, so this screen uses the same
			// location settings as that service.
			LocationClientOption option = GeneralService.getLocationClientOption(5000);
			mLocationClient.setLocOption(option);
			mLocationClient.start();
			// A request is made only if start() left the client running; otherwise a log line is
			// written and no request is sent.
			mLocationClient.registerLocationListener(mBDLocationListener);
			if (mLocationClient != null && mLocationClient.isStarted())
				mLocationClient.requestLocation();
			else
				MyLog.d("LocSDK3", "locClient is null or not started");
			if (mLocationClient != null && mLocationClient.isStarted())
				mLocationClient.requestOfflineLocation();
		}
		catch (Exception e)
		{
		}
	}

	private BDLocationListener mBDLocationListener = new BDLocationListener()
	{
		public void onReceiveLocation(BDLocation location)
		{
			try
			{
				// Updates stop while btn_marker is selected, so the fix used at sign-in is the one
				// that is passed on when the test starts.
				if (null != location && !btn_marker.isSelected())
				{
					longitude = location.getLongitude();
					latitude = location.getLatitude();
					radius = location.getRadius();
					addr = location.getAddrStr();
					tv_longitude.setText(String.format("%.6f", longitude));
					tv_latitude.setText(String.format("%.6f", latitude));
					// Radii of 1000 and above are shown in kilometres with two decimals, e.g. 1530
					// becomes "1.53公里"; smaller ones are whole metres, e.g. 85 becomes "85米".
					if (radius >= 1000)
						tv_radius.setText(String.format("%.2f公里", location.getRadius() / 1000));
					else
						tv_radius.setText(String.format("%.0f米", radius));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		public void onReceivePoi(BDLocation arg0)
		{
		}
	};

	/**
	 * Created while the activity is built on the main thread, so the Runnables posted to it can
	 * touch views.
	 */
	private Handler mHandler = new Handler();

	protected void AddListener()
	{
		btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SwitchingAnim.backward(ScenesTestDetialView.this);
			}
		});

		btn_gps.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ScenesTestDetialView.this, GPSView.class);
				startActivity(intent);
				SwitchingAnim.forward(ScenesTestDetialView.this);
			}
		});

		btn_clear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SwitchingAnim.ClickEffect(ScenesTestDetialView.this, btn_clear);
				et_addr.setText("");
			}
		});

		btn_clear_locationnumber.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				et_locationnumber.setText("");
			}
		});

		btn_clear_scenes3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				et_scenes3.setText("");
			}
		});

		btn_marker.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The checks run in order. A fix that is too coarse is refused only when a site is
				// set. With no site the sign-in always succeeds, with no message. Otherwise the
				// distance check decides.
				if (!btn_marker.isSelected())
				{
					if (radius > 100 && testlongitude != 0 && testlatitude != 0)
					{
						IToast.show(ScenesTestDetialView.this, "您当前定位误差过大,无法签到!", 16);
					}
					else if (testlatitude == 0 || testlongitude == 0)
					{
						btn_marker.setSelected(true);
					}
					else if (checktestaddrfortest(testlongitude, testlatitude, testradius))
					{
						// 正常签到
						btn_marker.setSelected(true);
						IToast.show(ScenesTestDetialView.this, "签到成功!", 16);
					}
					else
					{
						IToast.show(ScenesTestDetialView.this, "当前位置不是测试地点，\n请移步到测试地点!", 16);
						btn_marker.setSelected(false);
					}
				}
				else
				{
					IToast.show(ScenesTestDetialView.this, "取消签到", 16);
					btn_marker.setSelected(false);
				}
				// The label and the start row always follow the final selected state, whichever
				// branch ran.
				btn_marker.setText(btn_marker.isSelected() ? markerstate[0] : markerstate[1]);
				ll_start.setVisibility(btn_marker.isSelected() ? View.VISIBLE : View.GONE);

				// This repeats the start-hint polling from onWindowFocusChanged, because for
				// sign-in tasks the start row becomes visible only after this click.
				if (btn_marker.isSelected())
				{
					final SharedPreferences mPreferences = getSharedPreferences("helper_version", MODE_PRIVATE);
					int version_start = mPreferences.getInt(getClassName() + 2, 0);
					final int nowversion_start = 10;
					if (version_start < nowversion_start)
					{
						mHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								if (ll_start.getVisibility() == View.VISIBLE)
								{
									HelperPopupWindow hpw = new HelperPopupWindow(ScenesTestDetialView.this,
											R.drawable.scenestest_helper_start);
									hpw.show(btn_start, 20, 0, btn_start.getHeight() / 2);
									mPreferences.edit().putInt(getClassName() + 2, nowversion_start).commit();
								} else
								{
									mHandler.postDelayed(this, 100);
								}
							}
						}, 100);
					}
				}
			}
		});

		btn_start.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The checks run in order: sign-in (only when ismarker), then network type, then
				// both scene spinners, then purpose, then a location number that is not blank
				// after trimming.
				if (!btn_marker.isSelected() && ismarker)
				{
					IToast.show(ScenesTestDetialView.this, "您尚未签到,请先签到!", 16);
				} else if (!checknetworkfortest(network))
				{
					IToast.show(ScenesTestDetialView.this, "您当前网络类型不符", 16);
				} else if (sp_scenestype1.getSelectedItemPosition() != -1
						&& sp_scenestype2.getSelectedItemPosition() != -1)
				{
					if (sp_testpurpose.getSelectedItemPosition() == -1)
					{
						IToast.show(ScenesTestDetialView.this, "请选择测试目的", 16);
					} else if (et_locationnumber.getText().toString().trim().length() == 0)
					{
						IToast.show(ScenesTestDetialView.this, "请输入位置编号", 16);
					}
					else
					{
						SharedPreferences mPreferences = getSharedPreferences("HISTORY_RECORD", MODE_PRIVATE);
						// The trimmed address is saved only on a successful start; init loads it
						// as the default address the next time.
						mPreferences.edit().putString("ADDR_SCENES", et_addr.getText().toString().trim()).commit();

						Intent intent = new Intent(ScenesTestDetialView.this, toTestView());

						intent.putExtra("taskid", taskid);
						intent.putExtra("name", testtaskname);
						intent.putStringArrayListExtra("config", testconfiglist);

						// The scene and purpose values are sent from the fields that the spinner
						// listeners keep up to date, not read from the spinners here.
						intent.putExtra("scenestype1", testscenestype1);
						intent.putExtra("scenestype2", testscenestype2);
						intent.putExtra("scenestype3", et_scenes3.getText().toString().trim());
						intent.putExtra("testpurpose", testpurpose);

						// Unlike the other text fields, the location number is sent untrimmed,
						// even though the check above trims it.
						intent.putExtra("locationnumber", et_locationnumber.getText().toString());

						intent.putExtra("longitude", longitude);
						intent.putExtra("latitude", latitude);
						intent.putExtra("addr", addr);
						intent.putExtra("inputaddr", et_addr.getText().toString().trim());

						startActivity(intent);
						// This screen is finished after the next activity is launched, so going
						// back from the test does not return here.
						finish();
						SwitchingAnim.forward(ScenesTestDetialView.this);
					}
				}
				else
				{
					IToast.show(ScenesTestDetialView.this, "请选择测试场景", 16);
				}
			}
		});

		// 测试目的
		List<String> tmp_testpurpose = Arrays.asList("请选择", "三网", "本网");
		// The purpose spinner is preset from the Intent's value when it is in the list, and locked
		// when the Intent gave a real value, so a preset task cannot change it.
		adapter_purpose = new MySpinnerArrayAdapter<String>(ScenesTestDetialView.this, tmp_testpurpose, sp_testpurpose);

		sp_testpurpose.setmOnItemSelectedListener(new MySpinner.OnItemSelectedListener()
		{
			public void onItemSelected(View v, int position, String text)
			{
				testpurpose = text;
			}
		});

		sp_testpurpose.setAdapter(adapter_purpose);

		if ((adapter_purpose.getPosition(testpurpose) >= 0))
		{
			sp_testpurpose.setSelection(adapter_purpose.getPosition(testpurpose));
		}

		if (testpurpose != null && testpurpose.length() > 0 && !testpurpose.equals("null"))
		{
			sp_testpurpose.setEnabled(false);
		}

		// 场景1级
		List<String> tmp_scenestype = ScenesTypeDB.queryScenesType1();
		adapter_scenestype1 = new MySpinnerArrayAdapter<String>(ScenesTestDetialView.this, tmp_scenestype, sp_scenestype1);

		sp_scenestype1.setmOnItemSelectedListener(new MySpinner.OnItemSelectedListener()
		{
			public void onItemSelected(View v, int position, String text)
			{
				// Picking a level-1 scene rebuilds the level-2 list for that scene and clears its
				// selection, so no level-2 value from another scene stays selected.
				List<String> tmp_scenestype2 = ScenesTypeDB.queryScenesType2(text);
				adapter_scenestype2 = new MySpinnerArrayAdapter<String>(ScenesTestDetialView.this, tmp_scenestype2,
						sp_scenestype2);

				sp_scenestype2.setAdapter(adapter_scenestype2);
				sp_scenestype2.setSelection(-1);

				testscenestype1 = text;
			}
		});

		sp_scenestype1.setAdapter(adapter_scenestype1);

		if ((adapter_scenestype1.getPosition(testscenestype1) >= 0))
		{
			sp_scenestype1.setSelection(adapter_scenestype1.getPosition(testscenestype1));
		}

		// Level 1 is locked when the Intent gave a value other than empty or the string "null";
		// level 2 below follows the same rule.
		if (testscenestype1.length() > 0 && !testscenestype1.equals("null"))
		{
			sp_scenestype1.setEnabled(false);
		}

		// 场景2级
		List<String> tmp_scenestype2 = ScenesTypeDB.queryScenesType2(testscenestype1);
		adapter_scenestype2 = new MySpinnerArrayAdapter<String>(ScenesTestDetialView.this, tmp_scenestype2, sp_scenestype2);

		sp_scenestype2.setmOnItemSelectedListener(new MySpinner.OnItemSelectedListener()
		{
			public void onItemSelected(View v, int position, String text)
			{
				testscenestype2 = text;
			}
		});

		sp_scenestype2.setAdapter(adapter_scenestype2);

		if ((adapter_scenestype2.getPosition(testscenestype2) >= 0))
		{
			sp_scenestype2.setSelection(adapter_scenestype2.getPosition(testscenestype2));
		}

		if (testscenestype2.length() > 0 && !testscenestype2.equals("null"))
		{
			sp_scenestype2.setEnabled(false);
		}
	}

	/**
	 * Target activity for the start button; a subclass can override it to send the same extras to
	 * another test screen.
	 */
	public Class<?> toTestView()
	{
		return ScenesTestView.class;
	}

	// 判断测试时间是否合理
	protected boolean checktesttimefortest(String starttime, String endtime, String timeperiod)
	{
		// 测试日期
		List<String> listdate = DateTimeUtil.getDaysStrListBetweenDates(DateTimeUtil.getFormatDate(starttime),
				DateTimeUtil.getFormatDate(endtime));

		// Passes only if today is one of the days from the start date to the end date. An empty or
		// null period then allows any hour.
		if (listdate.contains(DateTimeUtil.getCurrDateStr()))
		{
			if (timeperiod != null && timeperiod.length() > 0)
			{
				// 测试时间段
				int hour = DateTimeUtil.getHourOfCurrDate();
				// The period is a comma-separated list of hours or inclusive hour ranges, e.g.
				// "8-10,14": hour 9 or 14 passes, while hour 12 returns false. Entries that fail
				// to parse are skipped.
				String[] Strs = timeperiod.split(",");
				for (int i = 0; i < Strs.length; i++)
				{
					if (Strs[i].indexOf("-") != -1)
					{
						try
						{
							String[] tmp = Strs[i].split("-");
							if (Integer.valueOf(tmp[0]) <= hour && Integer.valueOf(tmp[1]) >= hour)
							{
								return true;
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} else
					{
						try
						{
							if (hour == Integer.valueOf(Strs[i]))
							{
								return true;
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}

				return false;
			}

			return true;
		} else
		{
			return false;
		}
	}

	// 判断当前位置是否在测试地点的范围内（radius 单位为公里）
	protected boolean checktestaddrfortest(double longitude, double latitude, double radius)
	{
		// 如果没设置，就不判断直接返回true
		if (longitude == 0 || latitude == 0)
		{
			return true;
		}

		// The parameters hide the fields of the same name: this.latitude and this.longitude are
		// the current fix, while the parameters are the target. Both are turned into integer
		// micro-degrees for GeoPoint.
		GeoPoint gp1 = new GeoPoint((int) (this.latitude * 1e6), (int) (this.longitude * 1e6));
		GeoPoint gp2 = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));

		double distance = DistanceUtil.getDistance(gp1, gp2);

		// The distance is in metres and the radius in kilometres, e.g. a radius of 0.5 allows a
		// distance of up to 500.
		return distance <= 1000 * radius;
	}

	// 判断网络类型是否符合
	protected boolean checknetworkfortest(String network)
	{
		// Passes when no type is required, when any type is allowed, or when the required name
		// equals the current type name from PhoneInfoUtil.
		if (network == null || !(network.length() > 0) || network.equals("不限")
				|| network.equals(PhoneInfoUtil.getNetworkType(ScenesTestDetialView.this)))
		{
			return true;
		}

		return false;
	}
}
