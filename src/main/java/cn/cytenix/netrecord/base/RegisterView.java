/*
 * Registration screen that pre-fills the phone number and IMSI and sends a registration request
 * built from the phone number. When registration succeeds it chains straight into a login request
 * carrying the IMSI, IMEI and app version. Two handlers receive the network replies:
 * mRegisterHandler for registration and mHandler for login. They share one progress dialog and
 * tell replies apart by the request path's hashCode. A successful login saves the user's rights in
 * preferences and opens the main screen; a login timeout falls back to offline mode when an
 * earlier login is on record.
 */
package cn.cytenix.netrecord.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.PhoneInfoUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterView extends Activity 
{

	/**
	 * Static and shared by both handlers: message -1 creates it and -2 dismisses it and sets it to
	 * null.
	 */
	private static ProgressDialog mProgressDialog=null;

	/**
	 * Replies arrive with what equal to the path's hashCode, so the string passed to the request
	 * must be the same one compared in the handlers.
	 */
	private String verify_url = "/login/LoginAction.aspx";
	private String register_url = "/userInfo/RegisterAction.aspx";

	protected String getRegisterUrl() 
	{
		return register_url;
	}

	protected int getContentViewResId() 
	{
		return R.layout.register_layout;
	}

	private EditText mUserName, mPhoneNumber;
	private TextView mIMSI;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(getContentViewResId());
		init();

		// Handles register replies: -1 shows the progress dialog, -2 hides it, and the register
		// path's hashCode carries the server's JSON text in obj.
		mRegisterHandler = new Handler(new Handler.Callback() 
		{

			@Override
			public boolean handleMessage(Message msg) 
			{
				MyLog.i("regflow", "register");
				boolean flag = true;
				if (msg.what == -1) 
				{
					mProgressDialog = ProgressDialog.show(RegisterView.this,"","", true);
					mProgressDialog.setContentView(R.layout.customprogressdialog);
					TextView t = (TextView) mProgressDialog.findViewById(R.id.id_tv_loadingmsg);
					t.setText("正在提交注册信息...");

				}else if (msg.what == -2) 
				{
					if (mProgressDialog != null) 
					{
						mProgressDialog.dismiss();
						mProgressDialog=null;
					}

				}
				else if (msg.what == getRegisterUrl().hashCode()) {
					MyLog.i("reghttp", " >>> " + msg.toString());
					try 
					{
						JSONObject obj = new JSONObject(msg.obj.toString());
						// Success 1 means registration was accepted; the device is then logged in
						// right away, and that reply is handled by mHandler rather than this
						// handler.
						if (obj.getInt("success") == 1) 
						{
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("imsi", PhoneInfoUtil.getImsi(RegisterView.this));
							params.put("imei", PhoneInfoUtil.getImei(RegisterView.this));
							params.put("mtversion", getResources().getString(R.string.version));
							MyLog.i("regflow", params.toString());
							NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(RegisterView.this, mHandler, verify_url, params);
						
						} 
						else if (obj.getInt("success") == 4) 
						{
							// Code 4 shows the server's own result text and leaves the screen open
							// so the user can correct the form.
							IToast.show(RegisterView.this, obj.getString("result"), 16);
						} 
						else if (obj.getInt("success") == 7) 
						{
							new AlertDialog.Builder(RegisterView.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示").setMessage("注册信息已提交，请等待审核通过。\n\n程序将退出！").setNegativeButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									RegisterView.this.finish();
								}
							}).create().show();
						}
						 else {
							new AlertDialog.Builder(RegisterView.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示").setMessage("系统出现错误，即将退出！").setNegativeButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									RegisterView.this.finish();
								}
							}).create().show();
						}

					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						MyLog.i("regflow", "错误");
					}
				} 
				else 
				{

					// Returning false lets the Handler's own handleMessage run as well, which does
					// nothing for a plain Handler.
					flag = false;
				}
				return flag;
			}
		});

		// Handles login replies with the same -1 and -2 dialog codes; a reply on the verify path
		// is parsed for its success code.
		mHandler = new Handler(new Handler.Callback() 
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				MyLog.i("regflow", "login");
				boolean flag = true;
				if (msg.what == -1) 
				{
					mProgressDialog = ProgressDialog.show(RegisterView.this, "", "", true);
					mProgressDialog.setContentView(R.layout.customprogressdialog);

					TextView t = (TextView) mProgressDialog.findViewById(R.id.id_tv_loadingmsg);
					t.setText("正在校验...");
				}
				else if (msg.what == -2) 
				{
					if (mProgressDialog != null) 
					{
						mProgressDialog.dismiss();
						mProgressDialog=null;
					}
				}

				else if (msg.what == verify_url.hashCode()) 
				{
					// A null reply body is treated as a network timeout.
					if (msg.obj == null) 
					{
						// 网络连接超时
						SharedPreferences config = getSharedPreferences("OFFLINE_CONFIG",
								MODE_PRIVATE);
						// LAST_LOGIN_TIME is written only after a successful login, so offline
						// mode is offered only on a device that has logged in before.
						if (config.getString("LAST_LOGIN_TIME", "").length() > 0) {
							IToast.show(RegisterView.this, "网络连接超时,即将进入离线模式", 16);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run()
								{
									// Runs 1000 ms after the toast and marks OFFLINE_FLAG true
									// before opening the main screen.
									getSharedPreferences("OFFLINE_CONFIG",MODE_PRIVATE).edit().putBoolean("OFFLINE_FLAG",true).commit();
									Intent i = new Intent(RegisterView.this,ToMainView());
									startActivity(i);
									RegisterView.this.finish();
									RegisterView.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
								}

							}, 1000);
						} 
						else 
						{
							// Returns early so no dialog is built for an activity that is already
							// closing.
							if (RegisterView.this.isFinishing())
							{
								return flag;
							}
							new AlertDialog.Builder(RegisterView.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示").setMessage("网络连接超时，请检查网络是否可用。\n程序将退出！").setNegativeButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									RegisterView.this.finish();
								}
							}).create().show();
						}
					} 
					else 
					{
						MyLog.i("reghttp", " >>> " + msg.toString());
						try 
						{
							JSONObject obj = new JSONObject(msg.obj.toString());
							if (obj.getInt("success") == 1)
							{
								SharedPreferences.Editor editor = getSharedPreferences("OFFLINE_CONFIG",
										MODE_PRIVATE).edit();
								// Clears the offline flag and stamps the login time, which makes
								// the offline fallback above available next time.
								editor.putBoolean("OFFLINE_FLAG", false);
								editor.putString("LAST_LOGIN_TIME", DateTimeUtil.getCurrDateTimeStr());
								editor.commit();
								
								try 
								{
									 SharedPreferences userinfo = getSharedPreferences("userinfo", 0);  
									 
									  // Turns the JSON array into a comma list: ["a","b"] loses
									  // its brackets to become "a","b", then its quotes to become
									  // a,b. A missing UserGroup makes optJSONArray return null,
									  // and the resulting exception skips the rest of this block.
									  String usergroup = obj.optJSONArray("UserGroup").toString();
									  if (usergroup.startsWith("[")&&usergroup.endsWith("]")) 
									  {
										usergroup = usergroup.substring(1,usergroup.length()-1);
									  }
									  usergroup = usergroup.replace("\"", "");
									  userinfo.edit().putString("funclist", obj.optString("FuncList")).
									  putString("usergroup", usergroup).putString("regionList", obj.optString("RegionList")).
									  putString("funcshownamelists", obj.optJSONObject("Datas")!=null?obj.optJSONObject("Datas").optJSONArray("AuthFuncEx").toString():"").
									  commit();
										
									 
									 // getString throws when Msisdn is absent; the catch below
									 // skips only the phone number save, because the preferences
									 // above are already committed.
									 String msisdn = obj.getString("Msisdn");
									 if(msisdn != null && !"".equals(msisdn)){
									  userinfo.edit().putString("phonenumber", msisdn).commit();
                                     }
								} 
								catch (Exception e) 
								{
									e.printStackTrace();
								}
								// The main screen opens even when saving the user info failed.
								Intent i = new Intent(RegisterView.this, ToMainView());
								startActivity(i);
								RegisterView.this.finish();
							} 
							else if (obj.getInt("success") == 4) 
							{// success为4，弹出对话框后退出login程序。
								new AlertDialog.Builder(RegisterView.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示").setMessage(obj.getString("result") + "\n程序将退出！").setNegativeButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										RegisterView.this.finish();
									}

								}).create().show();
							} 
							else if (obj.getInt("success") == 3) 
							{
								new AlertDialog.Builder(RegisterView.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示").setMessage("您没有权限。\n程序将退出！").setNegativeButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										RegisterView.this.finish();
									}
								}).create().show();
							} 
							else if(obj.getInt("success") == 7)
							{
								MyLog.i("reghttp", "待审核");
								new AlertDialog.Builder(RegisterView.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示").setMessage("注册信息已提交，请等待审核通过。\n\n程序将退出！").setNegativeButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										RegisterView.this.finish();
									}
								}).create().show();
							}
							else 
							{
								new AlertDialog.Builder(RegisterView.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示").setMessage("系统出现错误，即将退出！").setNegativeButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										RegisterView.this.finish();
									}
								}).create().show();
							}
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}
					// The verify reply is marked unhandled whichever branch ran, so the plain
					// Handler's no-op handleMessage also runs.
					flag = false;
				} 
				else
				{

					flag = false;
				}
				return flag;
			}

		});
	}

	private Handler mRegisterHandler;
	private Handler mHandler;

	protected void init() 
	{
		mUserName = (EditText) findViewById(R.id.register_username);
		mPhoneNumber = (EditText) findViewById(R.id.register_phone);
		mIMSI = (TextView) findViewById(R.id.register_imsi);

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Fills the IMSI and the SIM's line number from the TelephonyManager; the number is passed
		// through checknumber before it is shown.
		mIMSI.setText(tm.getSubscriberId());
		mPhoneNumber.setText(PhoneInfoUtil.checknumber(tm.getLine1Number()));
	}

	public void onRegister(View v) 
	{
		String phonenumber, email, account, imsi;
		MyLog.i("reghttp", "onRegister");
		mUserName.getText().toString().trim();
		phonenumber = mPhoneNumber.getText().toString().trim();
		// The email and the account are both derived from the phone number, so the user name field
		// plays no part in the request.
		email = phonenumber + "@139.com";
		imsi = mIMSI.getText().toString();
		// 用户名一栏不参与注册，账号取手机号码
		account = phonenumber;
		// An empty phone field leaves account empty and triggers this toast; email is never empty
		// because it always carries the domain suffix.
		if (account.equals("") || phonenumber.equals("") || email.equals("")) 
		{
			IToast.show(v.getContext(), "注册信息不能为空!", 16);
		} 
		else if (!PhoneInfoUtil.checknumber2(phonenumber)) 
		{
			// 检查号码是否正确——
			IToast.show(v.getContext(), "手机号码有误!", 16);
		} 
		else if (!PhoneInfoUtil.checkEmail2(email)) 
		{
			// 检查邮箱
			IToast.show(v.getContext(), "邮箱格式有误!", 16);
		} 
		else 
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("username", account);
			params.put("phonenumber", phonenumber);
			params.put("email", email);
			params.put("imsi", imsi);
			// Reached only after the number check and the email check both pass.
			register(params);
		}

	}

	public void register(HashMap<String, Object> params) 
	{
		// Sends the request through mRegisterHandler, whose -1 and -2 messages drive the progress
		// dialog and whose path-hash message carries the reply.
		NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(RegisterView.this, mRegisterHandler, getRegisterUrl(), params);
	}

	/**
	 * Target activity after login: the main screen WelcomeView named in the extra "mainview", else
	 * MainView; kept as a method so a subclass can route elsewhere.
	 */
	public Class<?> ToMainView() {
		try {
			// With no "mainview" extra, getStringExtra returns null and Class.forName throws, so
			// control falls to the MainView default; an unknown class name ends the same way.
			return Class.forName(getIntent().getStringExtra("mainview"));
		} catch (Exception e) {
			return MainView.class;
		}
	}

}
