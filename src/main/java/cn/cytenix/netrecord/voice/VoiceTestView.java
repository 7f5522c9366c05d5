/*
 * Runs a voice call test screen. The user types a number on an on-screen keypad and can fill in a
 * test address; the screen then saves the number and starts VoiceTestService with a loop flag, an
 * address description and a duration value, and waits for a VOICE_FINISH broadcast that carries
 * the result JSON. Each result is tagged with an address or a rating description, queued in the
 * upload database and handed to CheckforuploadService. Settings and history live in the
 * "VOICE_CONFIG" and "HISTORY_RECORD" preferences. In loop mode, repeated runs are driven by the
 * "VOICE_TESTINDEX" counter, which onCall, starttest and the receiver share.
 */
package cn.cytenix.netrecord.voice;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.cytenix.netrecord.base.Address_DW;
import cn.cytenix.netrecord.base.Address_KF;
import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.base.UFV;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.SwitchingAnim;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.DialogControl;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.Tools;
import cn.cytenix.util.UploadDB;

import java.util.Date;

import org.json.JSONObject;

public class VoiceTestView extends BaseActivity {
	/**
	 * Action the receiver listens for; on Android 13 and later it is registered as not exported,
	 * so other apps' broadcasts do not reach it.
	 */
	public static final String VOICE_FINISH = "cn.cytenix.netrecord.voicefinish";
	private TextView tv_title;
	private TextView tv_one;
	private TextView tv_two;
	private TextView tv_three;
	private TextView tv_four;
	private TextView tv_five;
	private TextView tv_six;
	private TextView tv_seven;
	private TextView tv_eight;
	private TextView tv_nine;
	private TextView tv_c;
	private TextView tv_zero;
	private TextView tv_back;
	private Button btn_call;
	private Button btn_back;
	private Button btn_setting;
	private TextView tv_phonenumber;
	private CheckBox cb_lc;
	private LinearLayout ll_lc;
	/**
	 * Holds the last dialled number ("CALL_PHONENUMBER") and the last saved addresses
	 * ("ADDR_RECORD_KF", "ADDR_RECORD_DW") so the next visit can prefill them.
	 */
	private SharedPreferences sp_history_record;
	/**
	 * Holds the loop flag, the run count, the interval in seconds, the duration index (0 to 2) and
	 * the running counter "VOICE_TESTINDEX".
	 */
	private SharedPreferences sp_voicetest_config;
	private TextView tv_des;
	/**
	 * Relative path stored with each queued upload record.
	 */
	private String url = "/submit/DataSpeedTest.aspx";
	/**
	 * True only when getHasLc() returns true; it gates the loop checkbox row, the address dialogs
	 * and the address objects, which are created only in that case.
	 */
	private boolean hasLC = false;
	/**
	 * Loop mode, mirrored from the checkbox and the "VOICE_LC" preference; while true, finished
	 * runs repeat until the counter reaches the configured count.
	 */
	private boolean isLC = false;
	/**
	 * Chooses the Address_KF form over the Address_DW form, and only matters when hasLC is true.
	 */
	private boolean isKF = false;
	/**
	 * Set by starttest and cleared when the final result arrives; while set it blocks onCall and
	 * the settings dialog, and the delayed rerun checks it before starting again.
	 */
	private boolean isTesting = false;
	private Address_DW addr_dw;
	private Address_KF addr_kf;
	/**
	 * Posts the delayed next run in loop mode.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_layout);
		// The preference files are opened first because the address objects and init() both read
		// from them.
		sp_history_record = getSharedPreferences("HISTORY_RECORD", MODE_PRIVATE);
		sp_voicetest_config = getSharedPreferences("VOICE_CONFIG",
				MODE_PRIVATE);
		// getHasLc returns false in this class, so hasLC stays false unless a subclass overrides
		// it.
		hasLC = getHasLc();

		isKF = isKF();
		// Address objects are rebuilt from their last saved description; when hasLC is false both
		// stay null, and every later use of them sits behind a hasLC check.
		if (hasLC) {
			if (isKF) {
				addr_kf = new Address_KF(
						sp_history_record.getString("ADDR_RECORD_KF", ""));
			} else {
				addr_dw = new Address_DW(
						sp_history_record.getString("ADDR_RECORD_DW", ""));
			}
		}

		// Views are bound before the receiver is registered, so a finish broadcast never finds
		// cb_lc unset.
		init();
		MyLog.d("awen", "注册广播");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(VoiceTestView.VOICE_FINISH);
		// RECEIVER_NOT_EXPORTED exists from Android 13 (TIRAMISU), so older versions use the plain
		// registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, intentFilter);
		}
		// Marks the screen as open in the "VoiceTest" preferences; onDestroy writes false back.
		getSharedPreferences("VoiceTest", 0).edit().putBoolean("State", true)
				.commit();

	}

	/**
	 * Hook that switches on the loop and address features; returning false here selects the plain
	 * single-call path everywhere.
	 */
	public boolean getHasLc() {
		return false;
	}

	/**
	 * Returns the field unchanged, so onCreate's isKF = isKF() keeps the field's default of false
	 * unless a subclass overrides this method.
	 */
	public boolean isKF() {
		return isKF;
	}

	/**
	 * Binds the keypad, buttons and loop controls, restores saved state into them, and installs
	 * the handlers for the settings and back buttons.
	 */
	protected void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(this.showName);
		tv_one = (TextView) findViewById(R.id.pone);
		tv_two = (TextView) findViewById(R.id.ptwo);
		tv_three = (TextView) findViewById(R.id.pthree);
		tv_four = (TextView) findViewById(R.id.pfour);
		tv_five = (TextView) findViewById(R.id.pfive);
		tv_six = (TextView) findViewById(R.id.psix);
		tv_seven = (TextView) findViewById(R.id.pseven);
		tv_eight = (TextView) findViewById(R.id.peight);
		tv_nine = (TextView) findViewById(R.id.pnine);
		tv_c = (TextView) findViewById(R.id.pc);
		tv_zero = (TextView) findViewById(R.id.pzero);
		tv_back = (TextView) findViewById(R.id.pback);
		tv_phonenumber = (TextView) findViewById(R.id.phone_number);
		tv_des = (TextView) findViewById(R.id.tv_des);
		btn_back = (Button) findViewById(R.id.btn_back);
		ll_lc = (LinearLayout) findViewById(R.id.ll_lc);
		btn_setting = (Button) findViewById(R.id.btn_setting);
		btn_call = (Button) findViewById(R.id.btn_call);
		cb_lc = (CheckBox) findViewById(R.id.cb_lc);

		// The loop row is hidden entirely when hasLC is false, and the checkbox and duration are
		// restored only when the row is shown.
		ll_lc.setVisibility((hasLC ? View.VISIBLE : View.GONE));
		if (hasLC) {
			isLC = sp_voicetest_config.getBoolean("VOICE_LC", false);
			cb_lc.setChecked(isLC);

			int testtimelengthindex = sp_voicetest_config.getInt(
					"VOICE_TEST_TIMELENGTH", 0);
			// Index 0, 1 and 2 select the 15, 30 and 60 second description and call button; any
			// other stored value leaves the layout defaults.
			if (testtimelengthindex == 0) {
				tv_des.setText(R.string.voicetest_illustrate_15);
				btn_call.setBackgroundResource(R.drawable.bg_btn_call_15);
			} else if (testtimelengthindex == 1) {
				tv_des.setText(R.string.voicetest_illustrate_30);
				btn_call.setBackgroundResource(R.drawable.bg_btn_call_30);
			} else if (testtimelengthindex == 2) {
				tv_des.setText(R.string.voicetest_illustrate_60);
				btn_call.setBackgroundResource(R.drawable.bg_btn_call_60);
			}
		}

		tv_one.setOnClickListener(listener);
		tv_two.setOnClickListener(listener);
		tv_three.setOnClickListener(listener);
		tv_four.setOnClickListener(listener);
		tv_five.setOnClickListener(listener);
		tv_six.setOnClickListener(listener);
		tv_seven.setOnClickListener(listener);
		tv_eight.setOnClickListener(listener);
		tv_nine.setOnClickListener(listener);
		tv_c.setOnClickListener(listener);
		tv_zero.setOnClickListener(listener);
		tv_back.setOnClickListener(listener);
		// The last dialled number is shown and also copied into the phoneNumber buffer, so
		// backspace and new digits edit it rather than an empty buffer. The buffer already exists
		// here, because field initializers run before onCreate.
		tv_phonenumber.setText(sp_history_record.getString(
				"CALL_PHONENUMBER", ""));
		phoneNumber.append(tv_phonenumber.getText().toString());

		// Toggling the checkbox both updates isLC and persists it, so the settings dialog and the
		// next launch see the same value.
		cb_lc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isLC = isChecked;
				sp_voicetest_config.edit()
						.putBoolean("VOICE_LC", isChecked).commit();
			}

		});

		btn_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Settings are locked while a test runs.
				if (isTesting) {
					IToast.show(VoiceTestView.this, "正在测试中，请稍后...", 16);
				} else {
					final View view = View.inflate(VoiceTestView.this,
							R.layout.voicetest_dw_setting, null);
					final CheckBox cb = (CheckBox) view
							.findViewById(R.id.cb_lc);
					final EditText et_testcount = (EditText) view
							.findViewById(R.id.et_testcount);
					final EditText et_timedex = (EditText) view
							.findViewById(R.id.et_testtimedex);
					final RadioGroup rg_timelength = (RadioGroup) view
							.findViewById(R.id.rg_testtimelength);

					// The dialog is prefilled from preferences, with defaults of 5 runs, a 1
					// second interval and duration index 0.
					cb.setChecked(sp_voicetest_config.getBoolean(
							"VOICE_LC", false));
					et_testcount.setText(new StringBuilder().append(
							sp_voicetest_config.getInt(
									"VOICE_TEST_COUNT", 5)).toString());
					et_timedex.setText(new StringBuilder().append(
							sp_voicetest_config.getInt(
									"VOICE_TEST_TIMEDEX", 1)).toString());
					int[] id_rb = { R.id.rb_15, R.id.rb_30, R.id.rb_60 };
					// The stored index selects the radio button directly, so it must stay within 0
					// to 2; this code only ever writes those three values.
					rg_timelength.check(id_rb[sp_voicetest_config.getInt(
							"VOICE_TEST_TIMELENGTH", 0)]);
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							VoiceTestView.this);
					builder.setView(view);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The chosen duration is applied to the button and description
									// at once, even if a later check fails; if no button is
									// checked, the index falls back to 0.
									int checkid = rg_timelength
											.getCheckedRadioButtonId();
									int timelength_index = 0;
									if (checkid == R.id.rb_15) {
										timelength_index = 0;
										btn_call.setBackgroundResource(R.drawable.bg_btn_call_15);
										tv_des.setText(R.string.voicetest_illustrate_15);
									} else if (checkid == R.id.rb_30) {
										timelength_index = 1;
										btn_call.setBackgroundResource(R.drawable.bg_btn_call_30);
										tv_des.setText(R.string.voicetest_illustrate_30);
									} else if (checkid == R.id.rb_60) {
										timelength_index = 2;
										btn_call.setBackgroundResource(R.drawable.bg_btn_call_60);
										tv_des.setText(R.string.voicetest_illustrate_60);
									}
									// Count and interval are validated and saved only when looping
									// is on; otherwise only the loop flag and duration are stored,
									// and the old count and interval are kept. DialogControl.Show
									// runs before the checks and DialogControl.Hide only after all
									// of them pass. A failed check shows a toast and returns
									// early, which also skips the isLC update below.
									if (cb.isChecked()) {
										DialogControl.Show(dialog);
										if (et_timedex.getText().toString()
												.trim().length() == 0) {
											IToast.show(VoiceTestView.this, "请输入测试间隔", 16);
											return;
										}
										if (et_testcount.getText().toString()
												.trim().length() == 0) {
											IToast.show(VoiceTestView.this, "请输入测试次数", 16);
											return;
										}
										// Exactly 0 is rejected; for example, entering "0" as the
										// interval shows a toast and saves nothing.
										if (Integer.valueOf(
												et_timedex.getText().toString()
														.trim()).intValue() == 0) {
											IToast.show(VoiceTestView.this,
													"测试间隔不能小于等于0", 16);
											return;
										}
										if (Integer
												.valueOf(
														et_testcount.getText()
																.toString()
																.trim())
												.intValue() == 0) {
											IToast.show(VoiceTestView.this,
													"测试次数不能小于等于0", 16);
											return;
										}
										sp_voicetest_config.edit()
												.putBoolean("VOICE_LC", cb.isChecked())
												.putInt("VOICE_TEST_COUNT",Integer.valueOf(et_testcount.getText().toString().trim()))
												.putInt("VOICE_TEST_TIMEDEX",Integer.valueOf(et_timedex.getText().toString().trim()))
												.putInt("VOICE_TEST_TIMELENGTH",timelength_index).commit();
										DialogControl.Hide(dialog);
									} else {
										sp_voicetest_config.edit().putBoolean("VOICE_LC", cb.isChecked())
										.putInt("VOICE_TEST_TIMELENGTH",timelength_index).commit();
									}
									// The dialog's choice is pushed to isLC and to the main
									// checkbox, whose listener writes VOICE_LC again.
									isLC = cb.isChecked();
									cb_lc.setChecked(cb.isChecked());
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									DialogControl.Hide(dialog);
								}
							});
					builder.create();
					builder.show();
				}

			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While VoiceTestService is running, leaving needs confirmation, and confirming
				// stops the service before finishing. The confirm action sits on the negative
				// button and cancel on the positive one.
				if (Tools.isServiceRunning(VoiceTestView.this,
						VoiceTestService.class.getName())) {
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(VoiceTestView.this);
					mBuilder.setTitle("提示");
					mBuilder.setMessage("您正在测试中,确定要退出吗?");
					mBuilder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							stopService(new Intent(VoiceTestView.this, VoiceTestService.class));
							finish();
							overridePendingTransition(R.anim.view_push_right_in,R.anim.view_push_right_out);
						}
					});
					mBuilder.setPositiveButton("取消", null);
					mBuilder.create();
					mBuilder.show();
				} else {
					finish();
					overridePendingTransition(R.anim.view_push_right_in,
							R.anim.view_push_right_out);
				}
			}
		});
	}

	/**
	 * Digits typed on the keypad; after each key, tv_phonenumber shows this buffer's content.
	 */
	private StringBuffer phoneNumber = new StringBuffer();

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// "pc" clears the number by replacing the buffer. "pback" drops the last character and
			// does nothing on an empty buffer. Every other keypad key appends its view tag.
			if (v.getId() == R.id.pc) {
				if (phoneNumber != null) {
					tv_phonenumber.setText("");
					phoneNumber = new StringBuffer();
				} else {
					phoneNumber = null;
				}

			} else if (v.getId() == R.id.pback) {
				if (phoneNumber != null) {
					if (phoneNumber.length() != 0) {
						if (phoneNumber.length() > 0) {
							phoneNumber.delete(phoneNumber.length() - 1,
									phoneNumber.length());
						}
						tv_phonenumber.setText(phoneNumber.toString());
					}
				}
			} else {
				tv_phonenumber.setText(add(v.getTag().toString()));
			}
		}
	};

	/**
	 * Appends one key's tag and returns the whole number for display; for example, buffer "138"
	 * plus tag "0" gives "1380".
	 */
	private String add(String no) {
		return phoneNumber.append(no).toString();
	}


	/**
	 * Handles the call button. It refuses while a test runs and rejects an empty number with a
	 * toast. Otherwise it saves the number, resets the run counter, and either starts the test or,
	 * when hasLC is true, first asks for the address.
	 */
	public void onCall(View v) {
		SwitchingAnim.ClickEffect(this, v);
		if (isTesting) {
			IToast.show(VoiceTestView.this, "正在测试中...", 16);
		} else {
			final String phoneNumber = tv_phonenumber.getText().toString();
			if (!TextUtils.isEmpty(phoneNumber)) {
				sp_history_record.edit()
						.putString("CALL_PHONENUMBER",
								phoneNumber).commit();

				// The counter is reset because starttest increments it before each run and the
				// receiver compares it with the configured count.
				sp_voicetest_config.edit()
						.putInt("VOICE_TESTINDEX", 0).commit();

				// 测试地址
				LayoutInflater inflater = getLayoutInflater();
				if (hasLC) {
					if (isKF) {
						View layout1 = inflater.inflate(
								R.layout.submitdialog_kf, null);

						final EditText et_scenestype1 = (EditText) layout1
								.findViewById(R.id.et_scenestype1);
						final EditText et_addr = (EditText) layout1
								.findViewById(R.id.et_addr);
						final EditText et_scenestype2 = (EditText) layout1
								.findViewById(R.id.et_scenestype2);
						final EditText et_remark = (EditText) layout1
								.findViewById(R.id.et_remark);
						Button btn_scenestype1 = (Button) layout1
								.findViewById(R.id.btn_clc_scenestype1);
						Button btn_addr = (Button) layout1
								.findViewById(R.id.btn_clc_addr);
						Button btn_scenestype2 = (Button) layout1
								.findViewById(R.id.btn_clc_scenestype2);
						Button btn_remark = (Button) layout1
								.findViewById(R.id.btn_clc_remark);

						btn_scenestype1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								et_scenestype1.setText("");
							}
						});
						btn_addr.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								et_addr.setText("");
							}
						});
						btn_scenestype2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								et_scenestype2.setText("");
							}
						});
						btn_remark.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								et_remark.setText("");
							}
						});

						// Prefilled from the last saved Address_KF so repeated tests need no
						// retyping; each clear button above empties only its own field.
						et_scenestype1.setText(addr_kf.scenestype1);
						et_addr.setText(addr_kf.addr);
						et_scenestype2.setText(addr_kf.scenestype2);
						et_remark.setText(addr_kf.remark);

						AlertDialog.Builder mBuilder = new AlertDialog.Builder(
								VoiceTestView.this);
						mBuilder.setTitle("请填写测试地址");
						mBuilder.setView(layout1);
						// The start action is wired to the negative button and cancel to the
						// positive one. DialogControl.Show is called first, and DialogControl.Hide
						// only after every required field passes.
						mBuilder.setNegativeButton(
								"开始测试",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										DialogControl.Show(dialog);

										// Each field is required only when isMustInputAddr() is
										// true. The first empty one shows its own toast, and
										// nothing is saved or started.
										if (et_scenestype1.getText()
												.toString().trim().length() == 0
												&& isMustInputAddr()) {
											IToast.show(VoiceTestView.this,
													"请输入主要场景", 16);
										} else if (et_addr.getText().toString()
												.trim().length() == 0
												&& isMustInputAddr()) {
											IToast.show(VoiceTestView.this,
													"请输入测试地点名称", 16);
										} else  if (et_scenestype2.getText().toString().trim().length() == 0&& isMustInputAddr()) {
											IToast.show(VoiceTestView.this,
													"请输入子场景", 16);
										} else {
											DialogControl.Hide(dialog);
											// Trimmed values replace the address fields, and the
											// description is saved for the next prefill before the
											// test starts with it.
											addr_kf.scenestype1 = et_scenestype1
													.getText().toString()
													.trim();
											addr_kf.addr = et_addr.getText()
													.toString().trim();
											addr_kf.scenestype2 = et_scenestype2
													.getText().toString()
													.trim();
											addr_kf.remark = et_remark
													.getText().toString()
													.trim();
											sp_history_record
													.edit()
													.putString(
															"ADDR_RECORD_KF",
															addr_kf.getDes())
													.commit();
											starttest();
										}

									}
								});
						mBuilder.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										DialogControl.Hide(dialog);
									}
								});
						mBuilder.create();
						mBuilder.show();
					} else {
						View layout1 = inflater.inflate(
								R.layout.submitdialog_dw, null);
						final EditText et_addr_jz = (EditText) layout1
								.findViewById(R.id.et_addr_jz);
						final EditText et_addr_ly = (EditText) layout1
								.findViewById(R.id.et_addr_ly);
						final EditText et_addr_ly_num = (EditText) layout1
								.findViewById(R.id.et_addr_ly_num);
						final RadioGroup mRadioGroup = (RadioGroup) layout1
								.findViewById(R.id.radioGroup1);
						Button btn_jz = (Button) layout1
								.findViewById(R.id.btn_clc_jz);
						Button btn_ly = (Button) layout1
								.findViewById(R.id.btn_clc_ly);
						Button btn_ly_num = (Button) layout1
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

						et_addr_jz.setText(addr_dw.basename);
						et_addr_ly.setText(addr_dw.buildingname);
						et_addr_ly_num.setText(addr_dw.buildingnumber);

						// The saved test point maps to the radio buttons: -1 clears the selection,
						// 1 to 5 check radio1 to radio5, and any other value leaves the layout
						// default.
						switch (addr_dw.testpoint) {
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

						AlertDialog.Builder mBuilder = new AlertDialog.Builder(
								VoiceTestView.this);
						mBuilder.setTitle("请填写测试地址");
						mBuilder.setView(layout1);
						mBuilder.setNegativeButton(
								"开始测试",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										DialogControl.Show(dialog);

										// Same required-field rule as the Address_KF form, with a
										// test point selection also required.
										if (et_addr_jz.getText().toString()
												.trim().length() == 0
												&& isMustInputAddr()) {
											IToast.show(VoiceTestView.this,
													"请输入基站名称", 16);
										} else if (et_addr_ly.getText()
												.toString().trim().length() == 0
												&& isMustInputAddr()) {
											IToast.show(VoiceTestView.this,
													"请输入楼宇名称", 16);
										} else if (et_addr_ly_num.getText()
												.toString().trim().length() == 0
												&& isMustInputAddr()) {
											IToast.show(VoiceTestView.this,
													"请输入楼宇楼层", 16);
										} else if (mRadioGroup
												.getCheckedRadioButtonId() == -1
												&& isMustInputAddr()) {
											IToast.show(VoiceTestView.this,
													"请选择测试点", 16);
										} else {
											DialogControl.Hide(dialog);
											addr_dw.basename = et_addr_jz
													.getText().toString()
													.trim();
											addr_dw.buildingname = et_addr_ly
													.getText().toString()
													.trim();
											addr_dw.buildingnumber = et_addr_ly_num
													.getText().toString()
													.trim();

											// Reverse of the mapping above. If no button is
											// checked, which can only pass the checks when
											// isMustInputAddr() is false, the previous testpoint
											// is kept.
											int checkid = mRadioGroup
													.getCheckedRadioButtonId();
											if (checkid == R.id.radio1) {
												addr_dw.testpoint = 1;
											} else if (checkid == R.id.radio2) {
												addr_dw.testpoint = 2;
											} else if (checkid == R.id.radio3) {
												addr_dw.testpoint = 3;
											} else if (checkid == R.id.radio4) {
												addr_dw.testpoint = 4;
											} else if (checkid == R.id.radio5) {
												addr_dw.testpoint = 5;
											}
											sp_history_record
													.edit()
													.putString(
															"ADDR_RECORD_DW",
															addr_dw.getDes())
													.commit();
											starttest();
										}

									}
								});

						mBuilder.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										DialogControl.Hide(dialog);
									}
								});
						mBuilder.create();
						mBuilder.show();
					}
				} else {
					// Without the address feature the test starts at once.
					starttest();
				}
			} else {
				IToast.show(getApplicationContext(), "请输入正确的手机号码！", 16);
			}
		}
	}

	/**
	 * Starts one test run. It marks testing, locks the loop checkbox, bumps the counter in loop
	 * mode, and starts VoiceTestService with the loop flag, the address description (empty without
	 * hasLC) and the duration value.
	 */
	private void starttest() {
		isTesting = true;
		cb_lc.setEnabled(false);

		// In loop mode the counter holds the number of runs started; with a count of 5, the first
		// run stores 1 and the fifth stores 5.
		if (isLC) {
			int testindex = sp_voicetest_config.getInt(
					"VOICE_TESTINDEX", 0);
			sp_voicetest_config.edit()
					.putInt("VOICE_TESTINDEX",testindex + 1).commit();
		}

		Intent intent = new Intent(this, VoiceTestService.class);
		intent.putExtra("isLC", isLC);

		if (hasLC) {
			if (!isKF)
				intent.putExtra("address", addr_dw.getDes());
			else
				intent.putExtra("address", addr_kf.getDes());
		} else
			intent.putExtra("address", "");
		// The stored duration index, 0 to 2, selects the value from
		// UFV.VOICE_TEST_TIMELENGTH_ITEMS.
		intent.putExtra(
				"timelength",
				UFV.VOICE_TEST_TIMELENGTH_ITEMS[sp_voicetest_config
						.getInt("VOICE_TEST_TIMELENGTH", 0)]);
		startService(intent);
	}

	/**
	 * Handles each finished run; a broadcast without a "datas" extra is only logged.
	 */
	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent.getAction() != null
					&& intent.getAction().equals(VoiceTestView.VOICE_FINISH)) {
				if (intent.hasExtra("datas")) {
					// Without the address feature, each call ends with a rating dialog. The chosen
					// rating becomes the description stored with the upload, and a report screen
					// opens for the run's start time.
					if (!hasLC) {
						isTesting = false;
						cb_lc.setEnabled(true);
						try {
							long endtime = System.currentTimeMillis();
							View view = View.inflate(VoiceTestView.this,
									R.layout.voice_submitlayout, null);
							TextView tv_type = (TextView) view
									.findViewById(R.id.tv_type);

							// The shown duration is the whole seconds since "beginCallTime",
							// capped at 15. The cast applies before the division, so 9400 ms shows
							// 9 and 20000 ms gives 20, shown as 15. A missing extra defaults to
							// now, which gives 0.
							if (intent.getBooleanExtra("isHandUpBySelf", false)) {
								long beginCallTime = intent.getLongExtra(
										"beginCallTime",
										System.currentTimeMillis());
								tv_type.setText("本次测试"
										+ ((int) (endtime - beginCallTime) / 1000 > 15 ? 15
												: (int) (endtime - beginCallTime) / 1000)
										+ "秒已结束。");
							} else {
								tv_type.setText("本次测试15秒已结束,自动挂断。");
							}

							final String result = intent
									.getStringExtra("datas");
							final String starttime = intent
									.getStringExtra("starttime");
							final RadioGroup rg = (RadioGroup) view
									.findViewById(R.id.radioGroup);
							AlertDialog.Builder mBuilder = new AlertDialog.Builder(
									VoiceTestView.this);
							mBuilder.setView(view);
							// The dialog cannot be dismissed with back, so a rating must be
							// chosen.
							mBuilder.setCancelable(false);
							mBuilder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											// With no rating selected, a toast asks for one and
											// DialogControl.Show is called. Otherwise the label is
											// matched from radio1 to radio5.
											if (rg.getCheckedRadioButtonId() == -1) {
												IToast.show(VoiceTestView.this,
														"请评价本次通话质量!", 16);

												DialogControl.Show(dialog);
											} else {
												String pj = "";
												if (rg.getCheckedRadioButtonId() == R.id.radio1) {
													pj = "非常满意";
												} else if (rg.getCheckedRadioButtonId() == R.id.radio2) {
													pj = "满意";
												} else if (rg.getCheckedRadioButtonId() == R.id.radio3) {
													pj = "一般";
												} else if (rg.getCheckedRadioButtonId() == R.id.radio4) {
													pj = "不满意";
												} else if (rg.getCheckedRadioButtonId() == R.id.radio5) {
													pj = "非常不满意";
												}

												DialogControl.Hide(dialog);
												// The rating label is passed as the description, so
												// it ends up in the result's "address" field.
												uploaddata(result, pj);

												IToast.show(
														VoiceTestView.this,
														"测试完成!提交数据已进入队列", 16);

												Intent intent = new Intent(
														getApplicationContext(),
														VoiceTestReport.class);
												intent.putExtra("time",
														starttime);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(intent);

											}

										}
									});
							mBuilder.create();
							mBuilder.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// With the address feature, each result is queued at once with the current
						// address description, and then the loop decides whether to run again.
						String result = intent.getStringExtra("datas");
						uploaddata(result, isKF ? addr_kf.getDes() : addr_dw
								.getDes());

						int testindex = sp_voicetest_config.getInt(
								"VOICE_TESTINDEX", 0);
						int testcount = sp_voicetest_config.getInt(
								"VOICE_TEST_COUNT", 5);
						int testtimedex = sp_voicetest_config.getInt(
								"VOICE_TEST_TIMEDEX", 1);

						// A rerun follows after testtimedex seconds while the counter is below the
						// count. For example, with a count of 5 and an interval of 1, runs 1 to 4
						// each schedule another after 1000 ms, and the result of run 5 ends the
						// loop.
						if ((testindex < testcount) && isLC) {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// The rerun is skipped if the screen is finishing or testing
									// was switched off in the meantime.
									if (!isFinishing() && isTesting)
										starttest();
								}
							}, testtimedex * 1000);
						} else {

							isTesting = false;
							cb_lc.setEnabled(true);

							// The report screen opens only for a single run; loop mode ends with
							// the toast alone.
							if (!isLC) {
								String starttime = intent
										.getStringExtra("starttime");
								Intent mIntent = new Intent(
										getApplicationContext(),
										VoiceTestReport.class);
								mIntent.putExtra("time", starttime);
								mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(mIntent);
							}

							IToast.show(VoiceTestView.this, "测试完成!", 16);
						}

					}
				} else {
					MyLog.d("awen", "no datas");
				}
			}

		}

	};

	/**
	 * Unregisters the receiver and clears the "VoiceTest" state flag. A failure is logged and
	 * swallowed, and a failing unregister also skips the flag write.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.d("awen", "注销广播");
		try {
			unregisterReceiver(mBroadcastReceiver);
			getSharedPreferences("VoiceTest", 0).edit()
					.putBoolean("State", false).commit();
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.d("awen", "100001");
			MyLog.d("awen", e.getMessage());
		}
	}

	/**
	 * Adds the description and dataType to the result's "general" object and queues the whole
	 * JSON, prefixed with "reqJSONStr=", under an id made from the current time in milliseconds.
	 * If result does not parse or has no "general" object, the exception is printed and nothing is
	 * queued.
	 */
	private void uploaddata(String result, String des) {
		try {
			SQLiteHelperOfUploadData sqlHelper = new SQLiteHelperOfUploadData(
					this);
			SQLiteDatabase db = sqlHelper.getWritableDatabase();

			JSONObject resultObj = new JSONObject(result);
			JSONObject mGeneralJSONObj = resultObj.optJSONObject("general");
			mGeneralJSONObj.put("address", des);
			mGeneralJSONObj.put("type", dataType);
			resultObj.put("general", mGeneralJSONObj);
			String id = new StringBuilder().append((new Date()).getTime())
					.toString();

			UploadDB.Insert(db, id, showName, url, "reqJSONStr="
					+ resultObj.toString(), 1);

			// The upload service is started only when it is not already running, so a running
			// instance is left alone.
			if (!Tools.isServiceRunning(this,
					CheckforuploadService.class.getName())) {
				startService(new Intent(this, CheckforuploadService.class));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
