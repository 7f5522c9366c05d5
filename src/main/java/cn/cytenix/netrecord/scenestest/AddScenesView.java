/*
 * Builds a new test scene from a name, a two-level type chosen in two spinners, and any of eight
 * test kinds, each switched on or off and backed by an editable config object. Tapping a test row
 * opens its config screen with the current config passed as an extra, and the edited value comes
 * back through onActivityResult, which replaces the field and refreshes the summaries. The scene
 * type is kept in mScenes as "first-second" and rewritten by both spinner listeners. On save,
 * input is checked, each enabled config is serialized with Gson into a ScenesDetail, and the scene
 * and its details are inserted with ScenesTestDB.
 */
package cn.cytenix.netrecord.scenestest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.MySpinner;
import cn.cytenix.netrecord.ui.SwitchButton;
import cn.cytenix.netrecord.ui.SwitchingAnim;
import cn.cytenix.util.MyLog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AddScenesView extends BaseActivity implements View.OnClickListener {
	private Button btn_back;
	private Button btn_save;
	private EditText et_scenesname;
	private MySpinner sp_scenestype;
	private MySpinner sp_scenestype2;

	private TextView tv_idle_des;
	private TextView tv_voice_des;
	private TextView tv_dns_des;
	private TextView tv_ping_des;
	private TextView tv_http_des;
	private TextView tv_ftp_des;
	private TextView tv_web_des;
	private TextView tv_video_des;
	private TextView tv_idle;
	private TextView tv_voice;
	private TextView tv_dns;
	private TextView tv_ping;
	private TextView tv_http;
	private TextView tv_ftp;
	private TextView tv_web;
	private TextView tv_video;

	private RelativeLayout rl_idle;
	private RelativeLayout rl_voice;
	private RelativeLayout rl_dns;
	private RelativeLayout rl_ping;
	private RelativeLayout rl_http;
	private RelativeLayout rl_ftp;
	private RelativeLayout rl_web;
	private RelativeLayout rl_video;

	private SwitchButton sb_idle;
	private SwitchButton sb_voice;
	private SwitchButton sb_dns;
	private SwitchButton sb_ping;
	private SwitchButton sb_http;
	private SwitchButton sb_ftp;
	private SwitchButton sb_web;
	private SwitchButton sb_video;

	/**
	 * Default config instances supply the values that setDes shows before the user edits anything,
	 * and they are what gets saved if a test is enabled but never opened.
	 */
	private Config_Idle config_Idle = new Config_Idle();
	private Config_Voice config_Voice = new Config_Voice();
	private Config_Dns config_Dns = new Config_Dns();
	private Config_Ping config_Ping = new Config_Ping();
	private Config_Http config_Http = new Config_Http();
	private Config_Ftp config_Ftp = new Config_Ftp();
	private Config_Web config_Web = new Config_Web();
	private Config_Video config_Video = new Config_Video();

	private SQLiteHelperOfConfig sqlHelper;

	/**
	 * Its type is built by the spinner listeners as "first-second"; name and description are
	 * filled only at save time.
	 */
	private Scenes mScenes = new Scenes();
	private List<ScenesDetail> scenesDetails = new ArrayList<ScenesDetail>();
	private MySpinnerArrayAdapter<String> mAdapter;
	private MySpinnerArrayAdapter<String> mAdapter2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addscenesview);
		// The helper is created before init so the save handler always has a database helper to
		// open.
		sqlHelper = new SQLiteHelperOfConfig(this);
		init();
	}

	protected void init() {
		btn_back = (Button) findViewById(R.id.back);
		btn_save = (Button) findViewById(R.id.save);
		et_scenesname = (EditText) findViewById(R.id.et_scenes_name);
		sp_scenestype = (MySpinner) findViewById(R.id.sp_scenes_type);
		sp_scenestype2 = (MySpinner) findViewById(R.id.sp_scenes_type2);

		tv_idle_des = (TextView) findViewById(R.id.tv_idle_des);
		tv_voice_des = (TextView) findViewById(R.id.tv_voice_des);
		tv_dns_des = (TextView) findViewById(R.id.tv_dns_des);
		tv_ping_des = (TextView) findViewById(R.id.tv_ping_des);
		tv_http_des = (TextView) findViewById(R.id.tv_http_des);
		tv_ftp_des = (TextView) findViewById(R.id.tv_ftp_des);
		tv_web_des = (TextView) findViewById(R.id.tv_web_des);
		tv_video_des = (TextView) findViewById(R.id.tv_video_des);
		tv_idle = (TextView) findViewById(R.id.tv_idle);
		tv_voice = (TextView) findViewById(R.id.tv_voice);
		tv_dns = (TextView) findViewById(R.id.tv_dns);
		tv_ping = (TextView) findViewById(R.id.tv_ping);
		tv_http = (TextView) findViewById(R.id.tv_http);
		tv_ftp = (TextView) findViewById(R.id.tv_ftp);
		tv_web = (TextView) findViewById(R.id.tv_web);
		tv_video = (TextView) findViewById(R.id.tv_video);
		tv_idle.setText("空闲测试");
		tv_voice.setText("语音测试");
		tv_dns.setText("地址解析测试");
		tv_ping.setText("时延测试");
		tv_http.setText(TestType.getHttpAlias(getResources()));
		tv_ftp.setText("FTP测试");
		tv_web.setText("浏览器呈现测试");
		tv_video.setText("视频测试");

		rl_idle = (RelativeLayout) findViewById(R.id.rl_idle);
		rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
		rl_dns = (RelativeLayout) findViewById(R.id.rl_dns);
		rl_ping = (RelativeLayout) findViewById(R.id.rl_ping);
		rl_http = (RelativeLayout) findViewById(R.id.rl_http);
		rl_ftp = (RelativeLayout) findViewById(R.id.rl_ftp);
		rl_web = (RelativeLayout) findViewById(R.id.rl_web);
		rl_video = (RelativeLayout) findViewById(R.id.rl_video);

		sb_idle = (SwitchButton) findViewById(R.id.sb_idle);
		sb_voice = (SwitchButton) findViewById(R.id.sb_voice);
		sb_dns = (SwitchButton) findViewById(R.id.sb_dns);
		sb_ping = (SwitchButton) findViewById(R.id.sb_ping);
		sb_http = (SwitchButton) findViewById(R.id.sb_http);
		sb_ftp = (SwitchButton) findViewById(R.id.sb_ftp);
		sb_web = (SwitchButton) findViewById(R.id.sb_web);
		sb_video = (SwitchButton) findViewById(R.id.sb_video);

		List<String> tmp_scenestype = ScenesTypeDB.queryScenesType1_model();
		mAdapter = new MySpinnerArrayAdapter<String>(this, tmp_scenestype, sp_scenestype);
		// The listener is attached before the adapter is set.
		sp_scenestype.setmOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(View v, int position, String text) {
						// The second list is rebuilt only when no type is stored yet or the
						// first-level part of the stored type differs from the new pick, so
						// choosing the same first-level item again keeps the second-level choice.
						if (mScenes.getType() == null || !text.equals(mScenes.getType().split("-")[0])) {
							List<String> tmp_scenestype2 = ScenesTypeDB.queryScenesType2_model(text);
							mAdapter2 = new MySpinnerArrayAdapter<String>(AddScenesView.this, tmp_scenestype2, sp_scenestype2);
							sp_scenestype2.setAdapter(mAdapter2);
							// Clearing the second spinner's selection makes the save check reject
							// the scene until a second-level item is picked explicitly, even
							// though the stored type already holds the first item as a
							// placeholder.
							sp_scenestype2.setSelection(-1);
							// For example, picking "A" when the second list is ["x","y"] stores
							// "A-x".
							mScenes.setType(text + "-" + mAdapter2.getItem(0));
							MyLog.d("scenestest", text + "-" + mAdapter2.getItem(0));
						}
					}
				});
		sp_scenestype.setAdapter(mAdapter);
		// Before any first-level pick, the second list is loaded by querying with a null
		// first-level value.
		List<String> tmp_scenestype2 = ScenesTypeDB.queryScenesType2_model(null);
		mAdapter2 = new MySpinnerArrayAdapter<String>(this, tmp_scenestype2, sp_scenestype2);
		sp_scenestype2.setmOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(View v, int position, String text) {
						// Keeps everything up to and including the last dash and appends the new
						// pick, so "A-x" with "y" selected becomes "A-y"; this expects the first
						// spinner to have already stored a type.
						MyLog.d("scenestest", mScenes.getType().substring(0, mScenes.getType().lastIndexOf("-") + 1) + text);
						mScenes.setType(mScenes.getType().substring(0, mScenes.getType().lastIndexOf("-") + 1) + text);
					}
				});
		sp_scenestype2.setAdapter(mAdapter2);

		// Each row's tag is the case number that onClick switches on to pick the config screen and
		// request code.
		rl_idle.setTag(1);
		rl_idle.setOnClickListener(this);
		rl_voice.setTag(2);
		rl_voice.setOnClickListener(this);
		rl_dns.setTag(3);
		rl_dns.setOnClickListener(this);
		rl_ping.setTag(4);
		rl_ping.setOnClickListener(this);
		rl_http.setTag(5);
		rl_http.setOnClickListener(this);
		rl_ftp.setTag(6);
		rl_ftp.setOnClickListener(this);
		rl_web.setTag(7);
		rl_web.setOnClickListener(this);
		rl_video.setTag(8);
		rl_video.setOnClickListener(this);

		// Shows the summaries for the default configs; later calls come from onActivityResult.
		setDes();

		btn_save.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Checks run in order and stop at the first failure: a non-blank name, a
						// selection in both spinners, then at least one enabled test.
						if (et_scenesname.getText().toString().trim().length() == 0)
							IToast.show(AddScenesView.this, "请输入场景名称", 16.0F);
						else if (sp_scenestype.getSelectedItemPosition() == -1 || sp_scenestype2.getSelectedItemPosition() == -1)
							IToast.show(AddScenesView.this, "请选择场景类型", 16.0F);
						else if (!sb_idle.isChecked() && !sb_voice.isChecked() && !sb_dns.isChecked() && !sb_ping.isChecked()
								&& !sb_http.isChecked() && !sb_ftp.isChecked() && !sb_web.isChecked() && !sb_video.isChecked())
							IToast.show(AddScenesView.this, "请选择测试项", 16.0F);
						else {
							// Details are appended in the fixed order idle, voice, DNS, ping,
							// HTTP, FTP, web, video, and each stores its config as a JSON string.
							ScenesDetail mScenesDetail;
							if (sb_idle.isChecked()) {
								mScenesDetail = new ScenesDetail();
								mScenesDetail.setType("空闲测试");
								mScenesDetail.setConfig(new Gson().toJson(config_Idle));
								scenesDetails.add(mScenesDetail);
							}
							if (sb_voice.isChecked()) {
								mScenesDetail = new ScenesDetail();
								mScenesDetail.setType("语音测试");
								mScenesDetail.setConfig(new Gson().toJson(config_Voice));
								scenesDetails.add(mScenesDetail);
							}
							if (sb_dns.isChecked()) {
								mScenesDetail = new ScenesDetail();
								mScenesDetail.setType("地址解析测试");
								mScenesDetail.setConfig(new Gson().toJson(config_Dns));
								scenesDetails.add(mScenesDetail);
							}
							if (sb_ping.isChecked()) {
								mScenesDetail = new ScenesDetail();
								mScenesDetail.setType("时延测试");
								mScenesDetail.setConfig(new Gson().toJson(config_Ping));
								scenesDetails.add(mScenesDetail);
							}
							if (sb_http.isChecked()) {
								mScenesDetail = new ScenesDetail();
								// The stored type is always "HTTP测试", whatever alias the row label
								// shows.
								mScenesDetail.setType("HTTP测试");
								mScenesDetail.setConfig(new Gson().toJson(config_Http));
								scenesDetails.add(mScenesDetail);
							}
							if (sb_ftp.isChecked()) {
								mScenesDetail = new ScenesDetail();
								mScenesDetail.setType("FTP测试");
								mScenesDetail.setConfig(new Gson().toJson(config_Ftp));
								scenesDetails.add(mScenesDetail);
							}
							if (sb_web.isChecked()) {
								mScenesDetail = new ScenesDetail();
								mScenesDetail.setType("浏览器呈现测试");
								mScenesDetail.setConfig(new Gson().toJson(config_Web));
								scenesDetails.add(mScenesDetail);
							}
							if (sb_video.isChecked()) {
								mScenesDetail = new ScenesDetail();
								mScenesDetail.setType("视频测试");
								mScenesDetail.setConfig(new Gson().toJson(config_Video));
								scenesDetails.add(mScenesDetail);
							}
							// Safe to call here because the check above guarantees at least one
							// switch is on.
							mScenes.setDes(getScenesDes());
							mScenes.setName(et_scenesname.getText().toString().trim());
							try {
								// Insert, close and the success toast run only if no exception is
								// thrown; on failure the stack trace is printed and the screen
								// stays open with no message.
								SQLiteDatabase db = sqlHelper.getWritableDatabase();
								ScenesTestDB.insertscenes(db, mScenes, scenesDetails);
								db.close();
								IToast.show(AddScenesView.this, "添加成功!", 16.0F);
								SwitchingAnim.backward(AddScenesView.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

		btn_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goback();
				}
			});
	}

	/**
	 * 获取场景描述
	 */
	private String getScenesDes() {
		// Appends each enabled test's label followed by a comma, then drops the final character,
		// so idle and FTP enabled give "空闲测试,FTP测试". With nothing enabled the string is empty and
		// substring(0, -1) throws, so callers must ensure at least one switch is on.
		String des = "";
		des += sb_idle.isChecked() ? "空闲测试," : "";
		des += sb_voice.isChecked() ? "语音测试," : "";
		des += sb_dns.isChecked() ? "地址解析测试," : "";
		des += sb_ping.isChecked() ? "时延测试," : "";
		des += sb_http.isChecked() ? "HTTP测试," : "";
		des += sb_ftp.isChecked() ? "FTP测试," : "";
		des += sb_web.isChecked() ? "浏览器呈现测试," : "";
		des += sb_video.isChecked() ? "视频测试," : "";
		return des.substring(0, des.length() - 1);
	}

	/**
	 * 显示描述
	 */
	protected void setDes() {
		// Every summary uses only the first entry of its config's list, so each of those lists
		// must be non-empty or get(0) throws.
		tv_idle_des.setText(String.format("采集%d秒空闲模式下的小区、信号强度等信息",
				config_Idle.getCollecttimelength()));
		tv_voice_des.setText(String.format("拨打%s,%d次,每次%d秒",
				config_Voice.getPhonenumbers().get(0), config_Voice.getCallcount(),
				config_Voice.getCalltimelength()));
		tv_dns_des.setText(String.format("对%s等进行%s", config_Dns.getUrls().get(0), "地址解析测试"));
		tv_ping_des.setText(String.format("对%s等进行%s", config_Ping.getUrls().get(0), "时延测试"));
		tv_http_des.setText(String.format("对%s等进行%s", config_Http.getUrls().get(0), "HTTP测试"));
		// FTP entries are held as JSON strings, so the first one is parsed into FtpInfo to read
		// its address.
		tv_ftp_des.setText(String.format("对%s进行%s", new Gson().fromJson((String) config_Ftp.getFtpInfos()
				.get(0), FtpInfo.class).getAddr(), "FTP测试"));
		tv_web_des.setText(String.format("对%s等进行%s", config_Web.getUrls().get(0), "浏览器呈现测试"));
		tv_video_des.setText(String.format("对%s等进行%s", config_Video.getUrls().get(0), "视频测试"));
	}

	@Override
	public void onClick(View v) {
		Intent inetnt = null;
		int code = -1;
		// The tag set in init selects the screen. The request code is 10000 plus the tag, and
		// onActivityResult matches on it.
		switch (Integer.valueOf(v.getTag().toString())) {
			case 1 :
				inetnt = new Intent(this, ConfigView_Idle.class);
				// The idle screen gets just its duration as an int extra; the other screens get
				// their whole config as JSON under "config".
				inetnt.putExtra("testtimelength", config_Idle.getCollecttimelength());
				code = 10001;
				break;
			case 2 :
				inetnt = new Intent(this, ConfigView_Voice.class);
				inetnt.putExtra("config", new Gson().toJson(config_Voice));
				code = 10002;
				break;
			case 3 :
				inetnt = new Intent(this, ConfigView_Dns.class);
				inetnt.putExtra("config", new Gson().toJson(config_Dns));
				code = 10003;
				break;
			case 4 :
				inetnt = new Intent(this, ConfigView_Ping.class);
				inetnt.putExtra("config", new Gson().toJson(config_Ping));
				code = 10004;
				break;
			case 5 :
				inetnt = new Intent(this, ConfigView_Http.class);
				inetnt.putExtra("config", new Gson().toJson(config_Http));
				code = 10005;
				break;
			case 6 :
				inetnt = new Intent(this, ConfigView_Ftp.class);
				inetnt.putExtra("config", new Gson().toJson(config_Ftp));
				code = 10006;
				break;
			case 7 :
				inetnt = new Intent(this, ConfigView_Web.class);
				inetnt.putExtra("config", new Gson().toJson(config_Web));
				code = 10007;
				break;
			case 8 :
				inetnt = new Intent(this, ConfigView_Video.class);
				inetnt.putExtra("config", new Gson().toJson(config_Video));
				code = 10008;
				break;

		}
		// Only tags 1 to 8 build an intent; any other tag leaves it null and nothing starts.
		if (inetnt != null) {
			startActivityForResult(inetnt, code);
			SwitchingAnim.forward(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as backing out of a config screen, leave every config
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 10001 :
					if (data.hasExtra("testtimelength"))
						config_Idle.setCollecttimelength(data.getIntExtra("testtimelength", 15));
					break;
				case 10002 :
					if (data.hasExtra("config")) {
						String config = data.getStringExtra("config");
						Gson gson = new Gson();
						// The returned JSON replaces the whole config object instead of merging
						// into it.
						config_Voice = gson.fromJson(config, Config_Voice.class);
					}
					break;
				case 10003 :
					if (data.hasExtra("config")) {
						String config = data.getStringExtra("config");
						Gson gson = new Gson();
						config_Dns = gson.fromJson(config, Config_Dns.class);
					}
					break;
				case 10004 :
					if (data.hasExtra("config")) {
						String config = data.getStringExtra("config");
						Gson gson = new Gson();
						config_Ping = gson.fromJson(config, Config_Ping.class);
					}
					break;
				case 10005 :
					if (data.hasExtra("config")) {
						String config = data.getStringExtra("config");
						Gson gson = new Gson();
						config_Http = gson.fromJson(config, Config_Http.class);
					}
					break;
				case 10006 :
					if (data.hasExtra("config")) {
						String config = data.getStringExtra("config");
						Gson gson = new Gson();
						config_Ftp = gson.fromJson(config, Config_Ftp.class);
					}
					break;
				case 10007 :
					if (data.hasExtra("config")) {
						String config = data.getStringExtra("config");
						Gson gson = new Gson();
						config_Web = gson.fromJson(config, Config_Web.class);
					}
					break;
				case 10008 :
					if (data.hasExtra("config")) {
						String config = data.getStringExtra("config");
						Gson gson = new Gson();
						config_Video = gson.fromJson(config, Config_Video.class);
					}
					break;
			}
			// Refreshes every summary after any accepted result, since setDes rebuilds all eight
			// texts together.
			setDes();
		}
	}

	/**
	 * Asks before leaving. The negative button, labelled to confirm, closes the screen without
	 * saving; the positive button, labelled to cancel, has no listener and only dismisses the
	 * dialog.
	 */
	private void goback() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("提示");
		mBuilder.setMessage("是否放弃保存?");
		mBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SwitchingAnim.backward(AddScenesView.this);

					}
				});
		mBuilder.setPositiveButton("取消", null);
		mBuilder.create();
		mBuilder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through the same confirmation as the back button and reported as handled,
		// so the activity does not close on its own. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
