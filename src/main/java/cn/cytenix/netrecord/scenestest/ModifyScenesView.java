/*
 * Edits an existing scene test. The scene's id, name, type and description arrive as intent
 * extras. The stored detail rows for that id switch on one toggle each and fill the matching
 * config object from JSON. Each test row opens its own config screen for a result, and the
 * returned config replaces the field and refreshes the summary texts. mScenes and the eight config
 * fields are the state shared by the spinner listeners, setDes, onActivityResult and the save
 * handler. onCreate must run init before initData, because initData uses the views and adapters
 * that init creates.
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

import java.util.Arrays;
import java.util.List;

/**
 * Also acts as the click listener for the eight test rows; onClick picks the target screen from
 * each row's integer tag.
 */
public class ModifyScenesView extends BaseActivity implements View.OnClickListener
{
	private Button btn_back, btn_save;
	private TextView tv_titletext;

	private EditText et_scenesname;
	private MySpinner sp_scenestype, sp_scenestype2;
	/**
	 * mAdapter2 is replaced whenever the second-level list is rebuilt, so the second spinner
	 * always shows the subtypes of the current first-level choice.
	 */
	private MySpinnerArrayAdapter<String> mAdapter, mAdapter2;
	private SwitchButton sb_idle, sb_voice, sb_dns, sb_ping, sb_http, sb_ftp, sb_web, sb_video;
	private RelativeLayout rl_idle, rl_voice, rl_dns, rl_ping, rl_http, rl_ftp, rl_web, rl_video;

	private TextView tv_idle_des, tv_voice_des, tv_dns_des, tv_ping_des, tv_http_des, tv_ftp_des, tv_web_des, tv_video_des;
	private TextView tv_idle, tv_voice, tv_dns, tv_ping, tv_http, tv_ftp, tv_web, tv_video;

	/**
	 * These defaults stay in place until initData or a config screen replaces them; setDes reads
	 * all eight, including those whose switch is off.
	 */
	private Config_Idle config_Idle = new Config_Idle();
	private Config_Voice config_Voice = new Config_Voice();
	private Config_Dns config_Dns = new Config_Dns();
	private Config_Ping config_Ping = new Config_Ping();
	private Config_Http config_Http = new Config_Http();
	private Config_Ftp config_Ftp = new Config_Ftp();
	private Config_Web config_Web = new Config_Web();
	private Config_Video config_Video = new Config_Video();
	/**
	 * Holds the id used by every database call, the type as "first-second" (rewritten by both
	 * spinner listeners) and, until save, the old comma-separated test list.
	 */
	private Scenes mScenes = new Scenes();

	private SQLiteHelperOfConfig sqlHelper;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addscenesview);
		// The helper must exist before initData reads details and before save writes them.
		sqlHelper = new SQLiteHelperOfConfig(this);
		init();
		initData();
	}

	protected void initData()
	{
		Intent intent = getIntent();
		// Falls back to -1 when no id extra is present.
		int id = intent.getIntExtra("id", -1);
		String name = intent.getStringExtra("name");
		String type = intent.getStringExtra("type");
		String des = intent.getStringExtra("des");

		mScenes.setId(id);
		mScenes.setName(name);
		mScenes.setType(type);
		mScenes.setDes(des);

		// String concatenation shows the text "null" when the name extra is absent.
		et_scenesname.setText(name + "");
		// "A-B" splits into two parts and both spinners are selected. "A" gives one part, so the
		// second spinner gets A's subtypes with no selection. Any other part count leaves both
		// spinners as init set them.
		String[] types = type.split("-");
		if (types.length == 2)
		{
			// mScenes already holds the stored type here. If the custom spinner notifies its
			// listener on setSelection, the first listener sees the same first part and does not
			// reset the subtype.
			sp_scenestype.setSelection(mAdapter.getPosition(types[0]));
			List<String> tmp_scenestype2 = ScenesTypeDB.queryScenesType2_model(types[0]);
			mAdapter2 = new MySpinnerArrayAdapter<String>(ModifyScenesView.this, tmp_scenestype2, sp_scenestype2);
			sp_scenestype2.setAdapter(mAdapter2);
			sp_scenestype2.setSelection(mAdapter2.getPosition(types[1]));
		}
		else if (types.length == 1)
		{
			sp_scenestype.setSelection(mAdapter.getPosition(types[0]));
			List<String> tmp_scenestype2 = ScenesTypeDB.queryScenesType2_model(types[0]);
			mAdapter2 = new MySpinnerArrayAdapter<String>(ModifyScenesView.this, tmp_scenestype2, sp_scenestype2);
			sp_scenestype2.setAdapter(mAdapter2);
			sp_scenestype2.setSelection(-1);
		}

		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		// One row per enabled test; each row carries a type label and its config as JSON.
		List<ScenesDetail> scenesDetails = ScenesTestDB.queryscenesdetial(db, id);
		ScenesDetail mScenesDetail;
		for (int i = 0; i < scenesDetails.size(); i++)
		{
			mScenesDetail = scenesDetails.get(i);
			// Rows are matched by exact label; an unknown label is skipped, and a repeated label
			// overwrites the earlier config.
			if (mScenesDetail.getType().equals("空闲测试"))
			{
				config_Idle = new Gson().fromJson(mScenesDetail.getConfig(), Config_Idle.class);
				sb_idle.setChecked(true);
			}
			else if (mScenesDetail.getType().equals("语音测试"))
			{
				config_Voice = new Gson().fromJson(mScenesDetail.getConfig(), Config_Voice.class);
				sb_voice.setChecked(true);
			}
			else if (mScenesDetail.getType().equals("地址解析测试"))
			{
				config_Dns = new Gson().fromJson(mScenesDetail.getConfig(), Config_Dns.class);
				sb_dns.setChecked(true);
			}
			else if (mScenesDetail.getType().equals("时延测试"))
			{
				config_Ping = new Gson().fromJson(mScenesDetail.getConfig(), Config_Ping.class);
				sb_ping.setChecked(true);
			}
			else if (mScenesDetail.getType().equals("HTTP测试"))
			{
				config_Http = new Gson().fromJson(mScenesDetail.getConfig(), Config_Http.class);
				sb_http.setChecked(true);
			}
			else if (mScenesDetail.getType().equals("FTP测试"))
			{
				MyLog.d("lumen", mScenesDetail.getConfig());
				config_Ftp = new Gson().fromJson(mScenesDetail.getConfig(), Config_Ftp.class);
				sb_ftp.setChecked(true);
			}
			else if (mScenesDetail.getType().equals("浏览器呈现测试"))
			{
				config_Web = new Gson().fromJson(mScenesDetail.getConfig(), Config_Web.class);
				sb_web.setChecked(true);
			}
			else if (mScenesDetail.getType().equals("视频测试"))
			{
				config_Video = new Gson().fromJson(mScenesDetail.getConfig(), Config_Video.class);
				sb_video.setChecked(true);
			}
		}
		// Second refresh, now with the configs loaded from the database instead of the defaults.
		setDes();
	}

	protected void init()
	{
		btn_back = (Button) findViewById(R.id.back);
		btn_save = (Button) findViewById(R.id.save);

		tv_titletext = (TextView) findViewById(R.id.titletext);
		tv_titletext.setText("修改场景测试配置");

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
		// Only the displayed HTTP label comes from resources; load and save still match the fixed
		// label.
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
		mAdapter = new MySpinnerArrayAdapter<String>(ModifyScenesView.this, tmp_scenestype, sp_scenestype);
		sp_scenestype.setmOnItemSelectedListener(new MySpinner.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(View view, int arg2, String selectedstr)
			{
				// Rebuilds the second level only when no type is stored or the first part changed.
				// Stored "A-B" with "A" chosen is left as "A-B". Choosing "D" reloads D's subtypes
				// and sets the type to "D-" plus D's first subtype.
				if (mScenes.getType() == null || !selectedstr.equals(mScenes.getType().split("-")[0]))
				{
					List<String> tmp_scenestype2 = ScenesTypeDB.queryScenesType2_model(selectedstr);
					mAdapter2 = new MySpinnerArrayAdapter<String>(ModifyScenesView.this, tmp_scenestype2, sp_scenestype2);
					sp_scenestype2.setAdapter(mAdapter2);
					// The selection is cleared even though the type records item 0. Save rejects
					// position -1, so a subtype must be picked before saving.
					sp_scenestype2.setSelection(-1);
					mScenes.setType(selectedstr + "-" + mAdapter2.getItem(0));
					MyLog.d("lumen", selectedstr + "-" + mAdapter2.getItem(0));
				}
			}
		});
		// The listener is attached before the adapter is set.
		sp_scenestype.setAdapter(mAdapter);

		// A placeholder list queried with null; initData replaces this adapter for the scene's
		// actual first-level type.
		List<String> tmp_scenestype2 = ScenesTypeDB.queryScenesType2_model(null);
		mAdapter2 = new MySpinnerArrayAdapter<String>(ModifyScenesView.this, tmp_scenestype2, sp_scenestype2);
		sp_scenestype2.setmOnItemSelectedListener(new MySpinner.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(View view, int arg2, String selectedstr)
			{
				// Keeps everything up to and including the last "-" and appends the new subtype,
				// e.g. "A-B" with "C" selected becomes "A-C". If the type has no "-", it is kept
				// whole and "-" plus the subtype is appended, e.g. "A" becomes "A-C".
				String prefix = mScenes.getType().contains("-") ? mScenes.getType().substring(0, mScenes.getType().lastIndexOf("-") + 1) : mScenes.getType() + "-";
				MyLog.d("lumen", prefix + selectedstr);
				mScenes.setType(prefix + selectedstr);
			}
		});
		sp_scenestype2.setAdapter(mAdapter2);

		// Tags 1 to 8 are the keys that onClick switches on.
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

		// Shows the default configs at first; initData calls setDes again after loading.
		setDes();

		btn_save.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Checks run in order: a non-blank name, then a selection in both spinners, then
				// at least one switch on; only the first failing check shows a toast.
				if (et_scenesname.getText().toString().trim().length() == 0)
				{
					IToast.show(ModifyScenesView.this, "请输入场景名称", 16);
				}
				else if (sp_scenestype.getSelectedItemPosition() == -1 || sp_scenestype2.getSelectedItemPosition() == -1)
				{
					IToast.show(ModifyScenesView.this, "请选择场景类型", 16);
				}
				else if (!sb_idle.isChecked() && !sb_voice.isChecked() && !sb_dns.isChecked() && !sb_ping.isChecked() && !sb_http.isChecked()
						&& !sb_ftp.isChecked() && !sb_web.isChecked() && !sb_video.isChecked())
				{
					IToast.show(ModifyScenesView.this, "请选择测试项", 16);
				}
				else
				{
					try
					{
						SQLiteDatabase db = sqlHelper.getWritableDatabase();
						List<String> tmp = Arrays.asList(mScenes.getDes().split(","));
						// The eight calls share one writable database and run in a fixed order.
						// Each writes the current in-memory config, even when that config was
						// never opened on this screen.
						updateScenesDetail(db, sb_idle.isChecked(), "空闲测试", new Gson().toJson(config_Idle), tmp);
						updateScenesDetail(db, sb_voice.isChecked(), "语音测试", new Gson().toJson(config_Voice), tmp);
						updateScenesDetail(db, sb_dns.isChecked(), "地址解析测试", new Gson().toJson(config_Dns), tmp);
						updateScenesDetail(db, sb_ping.isChecked(), "时延测试", new Gson().toJson(config_Ping), tmp);
						updateScenesDetail(db, sb_http.isChecked(), "HTTP测试", new Gson().toJson(config_Http), tmp);
						updateScenesDetail(db, sb_ftp.isChecked(), "FTP测试", new Gson().toJson(config_Ftp), tmp);
						updateScenesDetail(db, sb_web.isChecked(), "浏览器呈现测试", new Gson().toJson(config_Web), tmp);
						updateScenesDetail(db, sb_video.isChecked(), "视频测试", new Gson().toJson(config_Video), tmp);
						// The description is rebuilt from the switches only after the detail rows
						// are written.
						mScenes.setDes(getScenesDes());
						mScenes.setName(et_scenesname.getText().toString().trim());
						ScenesTestDB.updatescenes(db, mScenes);
						// On any exception the stack trace is printed, no toast is shown and the
						// screen stays open.
						db.close();
						IToast.show(ModifyScenesView.this, "修改成功!", 16);
						// Leaves the screen with the backward transition only after the scene row
						// is updated.
						SwitchingAnim.backward(ModifyScenesView.this);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goback();
			}
		});
	}

	/**
	 * A checked type that appears in the old list is updated, and a checked type that does not
	 * appear is inserted. An unchecked type is deleted by the id from getDid, whether or not it
	 * had a row.
	 */
	protected void updateScenesDetail(SQLiteDatabase db, boolean ischecked, String type, String config, List<String> oldtestlist)
	{
		if (ischecked)
		{
			ScenesDetail mScenesDetail = new ScenesDetail();
			mScenesDetail.setType(type);
			mScenesDetail.setConfig(config);
			// Exact string match against the old labels, so the labels here must equal those
			// written by getScenesDes.
			if (oldtestlist.contains(type))
				ScenesTestDB.updatescenesdetail(db, mScenesDetail, mScenes.getId());
			else
				ScenesTestDB.insertscenesdetail(db, mScenes.getId(), mScenesDetail);
		}
		else
			ScenesTestDB.deletescenesdetailbyid(db, ScenesTestDB.getDid(type), mScenes.getId());
	}

	/**
	 * Joins the labels of the checked switches in fixed row order with commas. For example, idle
	 * and DNS on gives the idle label, a comma, then the DNS label. The last character, the
	 * trailing comma, is cut off. The save path only calls this after confirming that at least one
	 * switch is on, so the string is never empty there.
	 */
	private String getScenesDes()
	{
		String des = "";
		des += (sb_idle.isChecked() ? "空闲测试," : "") + (sb_voice.isChecked() ? "语音测试," : "") + (sb_dns.isChecked() ? "地址解析测试," : "")
				+ (sb_ping.isChecked() ? "时延测试," : "") + (sb_http.isChecked() ? "HTTP测试," : "") + (sb_ftp.isChecked() ? "FTP测试," : "")
				+ (sb_web.isChecked() ? "浏览器呈现测试," : "") + (sb_video.isChecked() ? "视频测试," : "");
		return des.substring(0, des.length() - 1);
	}

	/**
	 * Each summary uses only the first element of the config's list, such as the first phone
	 * number or first URL.
	 */
	protected void setDes()
	{
		tv_idle_des.setText(String.format("采集%d秒空闲模式下的小区、信号强度等信息", config_Idle.getCollecttimelength()));
		tv_voice_des.setText(String.format("拨打%s,%d次,每次%d秒", config_Voice.getPhonenumbers().get(0), config_Voice.getCallcount(),
				config_Voice.getCalltimelength()));
		tv_dns_des.setText(String.format("对%s等进行%s", config_Dns.getUrls().get(0), "地址解析测试"));
		tv_ping_des.setText(String.format("对%s等进行%s", config_Ping.getUrls().get(0), "时延测试"));
		tv_http_des.setText(String.format("对%s等进行%s", config_Http.getUrls().get(0), "HTTP测试"));
		// FTP entries are stored as JSON strings, so the first one is parsed into FtpInfo to get
		// its address.
		tv_ftp_des.setText(String.format("对%s进行%s", new Gson().fromJson(config_Ftp.getFtpInfos().get(0), FtpInfo.class).getAddr(), "FTP测试"));
		tv_web_des.setText(String.format("对%s等进行%s", config_Web.getUrls().get(0), "浏览器呈现测试"));
		tv_video_des.setText(String.format("对%s等进行%s", config_Video.getUrls().get(0), "视频测试"));
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		int requestCode = -1;
		// The tag set in init is turned back into an int; a tag outside 1 to 8 leaves intent null
		// and nothing is started.
		switch (Integer.valueOf(v.getTag().toString()))
		{
			case 1:
				intent = new Intent(ModifyScenesView.this, ConfigView_Idle.class);
				// The idle screen gets a plain int extra; every other screen gets its whole config
				// serialized to JSON.
				intent.putExtra("testtimelength", config_Idle.getCollecttimelength());
				// Request codes 10001 to 10008 line up with tags 1 to 8 and are matched again in
				// onActivityResult.
				requestCode = 10001;
				break;
			case 2:
				intent = new Intent(ModifyScenesView.this, ConfigView_Voice.class);
				intent.putExtra("config", new Gson().toJson(config_Voice));
				requestCode = 10002;
				break;
			case 3:
				intent = new Intent(ModifyScenesView.this, ConfigView_Dns.class);
				intent.putExtra("config", new Gson().toJson(config_Dns));
				requestCode = 10003;
				break;
			case 4:
				intent = new Intent(ModifyScenesView.this, ConfigView_Ping.class);
				intent.putExtra("config", new Gson().toJson(config_Ping));
				requestCode = 10004;
				break;
			case 5:
				intent = new Intent(ModifyScenesView.this, ConfigView_Http.class);
				intent.putExtra("config", new Gson().toJson(config_Http));
				requestCode = 10005;
				break;
			case 6:
				intent = new Intent(ModifyScenesView.this, ConfigView_Ftp.class);
				intent.putExtra("config", new Gson().toJson(config_Ftp));
				requestCode = 10006;
				break;
			case 7:
				intent = new Intent(ModifyScenesView.this, ConfigView_Web.class);
				intent.putExtra("config", new Gson().toJson(config_Web));
				requestCode = 10007;
				break;
			case 8:
				intent = new Intent(ModifyScenesView.this, ConfigView_Video.class);
				intent.putExtra("config", new Gson().toJson(config_Video));
				requestCode = 10008;
				break;
		}
		// The forward transition plays only when a screen was actually started.
		if (intent != null)
		{
			startActivityForResult(intent, requestCode);
			SwitchingAnim.forward(ModifyScenesView.this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are applied; a cancelled config screen leaves the current config
		// untouched.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 10001:
					if (data.hasExtra("testtimelength"))
						config_Idle.setCollecttimelength(data.getIntExtra("testtimelength", 15));
					break;
				case 10002:
					if (data.hasExtra("config"))
					{
						String config = data.getStringExtra("config");
						Gson gson = new Gson();
						// The returned JSON replaces the whole object, so fields missing from it
						// take the class defaults that Gson leaves.
						config_Voice = gson.fromJson(config, Config_Voice.class);
					}
					break;
				case 10003:
					if (data.hasExtra("config"))
					{
						String config = data.getStringExtra("config");
						Gson gson = new Gson();
						config_Dns = gson.fromJson(config, Config_Dns.class);
					}
					break;
				case 10004:
					if (data.hasExtra("config"))
					{
						String config = data.getStringExtra("config");
						Gson gson = new Gson();
						config_Ping = gson.fromJson(config, Config_Ping.class);
					}
					break;
				case 10005:
					if (data.hasExtra("config"))
					{
						String config = data.getStringExtra("config");
						Gson gson = new Gson();
						config_Http = gson.fromJson(config, Config_Http.class);
					}
					break;
				case 10006:
					if (data.hasExtra("config"))
					{
						String config = data.getStringExtra("config");
						Gson gson = new Gson();
						config_Ftp = gson.fromJson(config, Config_Ftp.class);
					}
					break;
				case 10007:
					if (data.hasExtra("config"))
					{
						String config = data.getStringExtra("config");
						Gson gson = new Gson();
						config_Web = gson.fromJson(config, Config_Web.class);
					}
					break;
				case 10008:
					if (data.hasExtra("config"))
					{
						String config = data.getStringExtra("config");
						Gson gson = new Gson();
						config_Video = gson.fromJson(config, Config_Video.class);
					}
					break;
			}
			// Summaries are refreshed after any OK result, even for a request code not listed
			// here.
			setDes();
		}
	}

	private void goback()
	{
		// Confirms leaving without saving. The negative button goes back with the backward
		// transition; the positive button has no listener and only closes the dialog.
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(ModifyScenesView.this);
		mBuilder.setTitle("提示");
		mBuilder.setMessage("是否放弃保存?");
		mBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				SwitchingAnim.backward(ModifyScenesView.this);
			}
		});
		mBuilder.setPositiveButton("取消", null);
		mBuilder.create();
		mBuilder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed here so that it goes through the same confirmation dialog as
		// the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
