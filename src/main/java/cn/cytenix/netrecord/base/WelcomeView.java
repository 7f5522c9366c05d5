/*
 * Shows the splash screen and runs a login check before opening the main screen. onCreate first
 * deletes five local databases and clears the tacciinfo preferences. It then sends one request to
 * verify_url through NetWorkUtil and passes mHandler as the reply target. The handler reads the
 * reply and branches. With no body, it falls back to offline mode if OFFLINE_CONFIG records an
 * earlier login with the same IMSI. Code 1 stores login data and opens MainView(), code 4 opens
 * RegisterView(), and code 3, code 7 or any other code shows a dialog that ends the activity.
 * Subclasses supply the main screen class through MainView().
 */
package cn.cytenix.netrecord.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.PhoneInfoUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WelcomeView extends Activity {

	private Handler mHandler;
	/**
	 * Relative path of the login request; its hashCode() is also the only message code the handler
	 * acts on, so both depend on this one string.
	 */
	private String verify_url = "/login/LoginAction.aspx";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomeview);
		// Every launch starts with these five databases removed, so any data they held before this
		// point is gone.
		try {
			deleteDatabase("netrecord.db");
			deleteDatabase("schedule.db");
			deleteDatabase("signalacquisition.db");
			deleteDatabase("cell.db");
			deleteDatabase("uploaddata.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Mode 0 is MODE_PRIVATE; clear() plus commit() empties the tacciinfo store synchronously
		// before the request goes out.
		SharedPreferences tacciinfo = getSharedPreferences("tacciinfo", 0);
		tacciinfo.edit().clear().commit();
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Messages with any other what value fall through to return false and are left to
				// other handling.
				if (msg.what == verify_url.hashCode()) {
					try {
						// 无响应时，若此前已用同一SIM卡登录过，则进入离线模式
						if (msg.obj == null) {
							final SharedPreferences mPreferences = getSharedPreferences("OFFLINE_CONFIG", 0);
							// Offline mode needs a stored login time and a stored IMSI equal to
							// the current one; a first launch or a different SIM gets the exit
							// dialog instead.
							if (mPreferences.getString("LAST_LOGIN_TIME", "").length() > 0
									&& mPreferences.getString("IMSI", "")
											.equals(PhoneInfoUtil.getImsi(WelcomeView.this))) {
								// Runs after 1000 ms on the current looper; OFFLINE_FLAG is set to
								// true before MainView() is started.
								new Handler().postDelayed(new Runnable() {

									public void run() {
										IToast.show(WelcomeView.this, "网络连接超时,即将进入离线模式", 16.0f);
										mPreferences.edit().putBoolean("OFFLINE_FLAG", true).commit();
										Intent i = new Intent(WelcomeView.this, MainView());
										startActivity(i);
										WelcomeView.this.finish();
										overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
									}
								}, 1000);

							} else {
								// Skips the dialog once the activity is finishing, since showing a
								// dialog on a finishing activity's window can fail.
								if (!isFinishing()) {
									new AlertDialog.Builder(WelcomeView.this).setIcon(android.R.drawable.ic_dialog_alert)
											.setTitle("提示").setMessage("网络连接超时，请检查网络是否可用。\n程序将退出！")
											.setNegativeButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													finish();
												}
											}).create().show();
								}
							}
						} else {
							MyLog.i("c0ming", " >>> " + msg.toString());
							try {
								final JSONObject obj = new JSONObject(msg.obj.toString());
								if (obj.getInt("success") == 1) {
									// On success the offline record is refreshed, so a later
									// timeout compares against this login's time and IMSI.
									SharedPreferences.Editor editor = getSharedPreferences("OFFLINE_CONFIG", 0).edit();
									editor.putBoolean("OFFLINE_FLAG", false);
									editor.putString("LAST_LOGIN_TIME", DateTimeUtil.getCurrDateTimeStr());
									editor.putString("IMSI", PhoneInfoUtil.getImsi(WelcomeView.this));
									editor.commit();
									try {
										SharedPreferences stting = getSharedPreferences("userinfo", 0);
										// If UserGroup is absent, optJSONArray returns null and
										// toString throws; the catch below then skips every
										// userinfo write, but the move to MainView() still
										// happens.
										String usergroup = obj.optJSONArray("UserGroup").toString();
										// Turns the array text into a plain list: ["a","b"]
										// becomes "a","b" once the brackets go, then a,b once the
										// quotes are removed.
										if (usergroup.startsWith("[") && usergroup.endsWith("]")) {
											usergroup = usergroup.substring(1, usergroup.length() - 1);
										}
										usergroup = usergroup.replace("\"", "");
										stting.edit().putString("funclist", obj.optString("FuncList"))
												.putString("usergroup", usergroup)
												.putString("regionList", obj.optString("RegionList"))
												.putString("funcshownamelists",
														obj.optJSONObject("Datas") != null
																? obj.optJSONObject("Datas").optJSONArray("AuthFuncEx")
																		.toString()
																: "")
												.commit();
										// getString throws when Msisdn is missing; the other
										// userinfo keys are already committed by then, and
										// phonenumber keeps its earlier value.
										String msisdn = obj.getString("Msisdn");
										if (msisdn != null && !"".equals(msisdn)) {
											stting.edit().putString("phonenumber", msisdn).commit();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									new Handler().postDelayed(new Runnable() {

										public void run() {
											Intent i = new Intent(WelcomeView.this, MainView());
											startActivity(i);
											finish();
											overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
										}
									}, 1000);

								}
								else if (obj.getInt("success") == 4) {
									MyLog.i("c0ming", "register");
									// Code 4 goes to registration; the main screen's class name is
									// passed under the extra key mainview.
									Intent intent = new Intent(WelcomeView.this, RegisterView());
									// 注册后进入与登录相同的主界面
									intent.putExtra("mainview", MainView().getName());
									startActivity(intent);
									finish();
								} else if (obj.getInt("success") == 3) {
									new AlertDialog.Builder(WelcomeView.this)
											.setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示")
											.setMessage("您没有权限。\n程序将退出！")
											.setNegativeButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													finish();
												}
											}).create().show();
								} else if (obj.getInt("success") == 7) {
									new AlertDialog.Builder(WelcomeView.this)
											.setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示")
											.setMessage("请等待审核通过。\n\n程序将退出！")
											.setNegativeButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													finish();
												}
											}).create().show();
								} else {
									new AlertDialog.Builder(WelcomeView.this)
											.setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示")
											.setMessage("系统出现错误，即将退出！")
											.setNegativeButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													finish();
												}
											}).create().show();
								}
							} catch (JSONException e1) {
								// A body that is not valid JSON, or that lacks an integer success
								// field, is only logged: no dialog is shown and the splash screen
								// stays open.
								e1.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				return false;
			}
		});
		@SuppressWarnings("unchecked")
		HashMap<String, Object> params = new HashMap<>();
		// mtversion carries the string resource R.string.version.
		params.put("mtversion", getResources().getString(R.string.version));
		params.put("username", "test");
		params.put("password", "test");
		// Sends the request with no progress indicator and passes mHandler so the reply can reach
		// the callback above.
		NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(WelcomeView.this, mHandler,
				verify_url, params);
	}

	/**
	 * Class started for code 4; a subclass can override this to use its own registration screen.
	 */
	public Class<?> RegisterView() {
		return RegisterView.class;
	}

	/**
	 * Class started after a successful login or in offline mode, and passed by name to
	 * registration.
	 */
	public abstract Class<?> MainView();
}
