/*
 * Collects telephony details and uploads them as two reports. A PhoneStateListener logs specific
 * readings, plus the result of every public getter, into arrayTest, and it logs the public method
 * signatures of each telephony class into arrayInfo. The -1 fields limit how often each kind of
 * callback records. Five seconds after creation, arrayInfo is posted once to the info URL, and the
 * button posts arrayTest to the test URL. The listener is removed in onDestroy.
 */
package cn.cytenix.mtnos.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.PhoneInfoUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class TelPhoneView extends BaseActivity implements Handler.Callback{
	private Button btntest;
	private ImageView ib_back;
	private TelephonyManager manager;
	private String managerinfo_url="/mng/TelephoneManagerInfo.aspx";
	/**
	 * handleMessage compares msg.what with managertest_url.hashCode(), so only the test submission
	 * produces a toast.
	 */
	private String managertest_url="/mng/TelephoneManagerTest.aspx";

	/**
	 * A value of -1 means not yet captured. While a field, or the lac/ci pair, is still -1, its
	 * callback keeps recording; once the callback stores another value, later calls of that kind
	 * record nothing. The CDMA branch stores into none of these fields, so it records on every
	 * CDMA update.
	 */
	int LteTac = -1;// Lte的Tac（基站）
	int LteCi = -1;// Lte的Ci（小区）
	int lac = -1;// 2G手机基站
	int ci = -1;// 2G小区
	int Rxlev = -1;

	/**
	 * Both arrays only grow. arrayInfo holds method signatures and is sent by the delayed report,
	 * while arrayTest holds readings and is sent by the button.
	 */
	JSONArray arrayInfo = new JSONArray();
	JSONArray arrayTest = new JSONArray();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telphoneview);
		init();

		manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Class<?> c;
			// Class.forName on the runtime class name yields the same class as getClass().
			// getMethods lists public methods, including inherited ones.
			c = Class.forName(manager.getClass().getName());
			Method[] ms = c.getMethods();// 调了那些方法
			for (int i = 0; i < ms.length; i++) {
				arrayInfo.put("TelephonyManager:" + ms[i].toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// LISTEN_CELL_INFO exists only from API 17, so on older systems onCellInfoChanged is never
		// registered.
		if (Build.VERSION.SDK_INT >= 17) {
			manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION
					|PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
					|PhoneStateListener.LISTEN_CELL_INFO|PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		} else {
			manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION
					|PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
					|PhoneStateListener.LISTEN_SIGNAL_STRENGTHS );
		}

		// Runs once, 5000 ms after creation, on the main looper. arrayInfo is serialized at that
		// moment, so signatures that callbacks add later never reach the server.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				String submittime = DateTimeUtil.getCurrDateTimeStr();
				String appname = getResources().getString(R.string.app_name);
				String mModel = android.os.Build.MODEL;
				String mSysVersion = android.os.Build.VERSION.RELEASE;
				String imsi=PhoneInfoUtil.getImsi(TelPhoneView.this);
				String clientversion=getResources().getString(R.string.version);
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("submittime", submittime);
				hashMap.put("appname", appname);
				hashMap.put("mtmodel", mModel);
				hashMap.put("osversion", mSysVersion);
				hashMap.put("imsi", imsi);
				hashMap.put("clientversion", clientversion);
				hashMap.put("info", arrayInfo.toString());
				Log.e("TAG", hashMap.toString());
				NetWorkUtil.getInstance()
				.startOneHttpRequestWithParams(TelPhoneView.this,
						new MtnosHttpHandler(TelPhoneView.this, TelPhoneView.this),
						managerinfo_url, hashMap, false, "");
			}
		}, 5000);
	}
	private void init(){
		btntest=(Button) findViewById(R.id.btntest);
		ib_back=(ImageView) findViewById(R.id.ib_back);
		btntest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sends arrayTest as it stands at the moment of the tap. Each further tap resends
				// the whole array, which may have grown.
				String submittime = DateTimeUtil.getCurrDateTimeStr();
				String appname = getResources().getString(R.string.app_name);
				String mModel = android.os.Build.MODEL;
				String mSysVersion = android.os.Build.VERSION.RELEASE;
				String imsi=PhoneInfoUtil.getImsi(TelPhoneView.this);
				String clientversion=getResources().getString(R.string.version);
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("submittime", submittime);
				hashMap.put("appname", appname);
				hashMap.put("mtmodel", mModel);
				hashMap.put("osversion", mSysVersion);
				hashMap.put("imsi", imsi);
				hashMap.put("clientversion", clientversion);
				hashMap.put("testtype", "小区/获取信号强度");
				hashMap.put("testinfo", arrayTest.toString());
				NetWorkUtil.getInstance()
				.startOneHttpRequestWithParams(TelPhoneView.this,
						new MtnosHttpHandler(TelPhoneView.this, TelPhoneView.this),
						managertest_url, hashMap, true, "提交中...");
			}
		});
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
	}
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			if (Rxlev!=-1){
				return;
			}
			try {
				Class<?> c = Class.forName(signalStrength.getClass().getName());
				Method[] ms = c.getMethods();// 获取方法的名字并显示
				// Rxlev is stored before any reflective call. If a later step throws, the empty
				// catch hides it, and further callbacks still return early, so the remaining
				// getters are never logged.
				Rxlev=signalStrength.getGsmSignalStrength();
				arrayTest.put("getGsmSignalStrength: "+Rxlev);
				int temp=signalStrength.getCdmaDbm();
				arrayTest.put("getCdmaDbm: "+temp);
				for (Method method : ms) {
					// Logs every public getter that takes no parameters and returns a value,
					// except toString, getClass and hashCode; invoke with null passes no
					// arguments. A getter that throws or returns null jumps to the catch, which
					// skips the rest of the getters and the signature dump below.
					if(method.getParameterTypes().length == 0&&!method.getReturnType().equals(void.class)){
						if(!method.getName().equals("toString")&&!method.getName().equals("getClass")&&!method.getName().equals("hashCode")){
							arrayTest.put(method.getName()+":"+method.invoke(signalStrength, null).toString());
						}
					}
				}
				for (int j = 0; j < ms.length; j++) {
					arrayInfo.put("SignalStrength:" + ms[j].toString());
				}
			} catch (Exception e) {
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onCellLocationChanged(CellLocation cellLocation) {
			// For GSM, lac and ci are logged first and then every getter, as with SignalStrength.
			if (lac==-1&&ci==-1){
				if (cellLocation instanceof GsmCellLocation) {
					GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
					try {
						Class<?> c = Class.forName(gsmCellLocation.getClass().getName());
						Method[] ms = c.getMethods();// 获取方法的名字并显示
						lac = gsmCellLocation.getLac();// 获得lac
						arrayTest.put("getLac: "+lac);
						ci = gsmCellLocation.getCid();// 获得ci
						arrayTest.put("getCi: "+ci);
						for (Method method : ms) {
							if(method.getParameterTypes().length == 0&&!method.getReturnType().equals(void.class)){
								if(!method.getName().equals("toString")&&!method.getName().equals("getClass")&&!method.getName().equals("hashCode")){
									arrayTest.put(method.getName()+":"+method.invoke(gsmCellLocation, null).toString());
								}
							}
						}
						for (int i = 0; i < ms.length; i++) {
							arrayInfo.put("GsmCellLocation:" + ms[i].toString());
						}
					} catch (Exception e) {
					}
				} else if (cellLocation instanceof CdmaCellLocation) {//实测信息
					CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
					try {
						Class<?> c = Class.forName(cdmaCellLocation.getClass().getName());
						Method[] ms = c.getMethods();// 获取方法的名字并显示
						for (int i = 0; i < ms.length; i++) {
							arrayInfo.put("CdmaCellLocation:" + ms[i].toString());
						}
						int temp=cdmaCellLocation.getBaseStationId();
						arrayTest.put("cdmaCellLocation.getBaseStationId: "+temp);
						temp=cdmaCellLocation.getSystemId();
						arrayTest.put("cdmaCellLocation.getSystemId: "+temp);
					} catch (Exception e) {
					}
				}
			}
			super.onCellLocationChanged(cellLocation);
		}

		@SuppressLint("NewApi")
		@Override
		public void onCellInfoChanged(List<CellInfo> cellInfo) {
			// cellInfo may be null. Entries that are not CellInfoLte are passed over.
			if (LteTac==-1&&LteCi==-1&&cellInfo!=null){
				for (CellInfo info : cellInfo) {
					if (info instanceof CellInfoLte) {// 判断cellInfo对象是否是lte网络
						CellInfoLte lteCellInfo = (CellInfoLte) info;// 获取lte网络cellInfo对象
						CellIdentityLte identityLte = lteCellInfo.getCellIdentity();// 获取一些小区信息的相关对象
						try {
							Class<?> c = Class.forName(identityLte.getClass().getName());
							Method[] ms = c.getMethods();// 获取方法的名字并显示
							for (int i = 0; i < ms.length; i++) {
								arrayInfo.put("CellIdentityLte:" + ms[i].toString());
							}
							LteTac = identityLte.getTac();// 获取lte的tac（基站编号）
							arrayTest.put("identityLte.getTac: "+LteTac);
							int eNodeB = identityLte.getCi() >> 8;// 获取lte的基站
							int celId = identityLte.getCi() & 0xff;// 获取lte的小区编号
							LteCi=identityLte.getCi();
							arrayTest.put("identityLte.getCi："+LteCi);
						} catch (Exception e) {
						}
						// 只处理第一个lte小区
						break;
					}
				}
			}
			super.onCellInfoChanged(cellInfo);
		}


	};

	protected void onDestroy() {
		// LISTEN_NONE stops all callbacks to the listener; manager was set in onCreate.
		manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}
	@Override
	public boolean handleMessage(Message msg) {
		// Returns false in every case. The response to the info report matches nothing here, so it
		// shows no message.
		if (msg.what == managertest_url.hashCode()) {
			Toast.makeText(TelPhoneView.this, "信息已经提交成功!", Toast.LENGTH_SHORT).show();
		}
		return false;
	}
}
