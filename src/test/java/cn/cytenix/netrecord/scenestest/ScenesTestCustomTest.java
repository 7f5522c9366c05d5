package cn.cytenix.netrecord.scenestest;

import static cn.cytenix.netrecord.scenestest.ScenesTestHost.page;
import static cn.cytenix.netrecord.voice.VoiceHost.toast;
import static cn.cytenix.netrecord.voice.VoiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import appserver.AppServer;
import appserver.Store;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.speedtest.SpeedTestHost;
import cn.cytenix.netrecord.ui.MySpinner;
import cn.cytenix.netrecord.ui.SwitchButton;
import cn.cytenix.netrecord.voice.VoiceHost;

import com.baidu.mapapi.map.MapView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Custom scenes: made, configured, edited and deleted on the phone, run, uploaded and replayed. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTestCustomTest {
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = ScenesTestHost.device(39.9990, 116.3260, 10);
	}

	/** Starts the activity the screen has just started, as the system would. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Picks text from a MySpinner's drop-down, as a tap on its row does. */
	private static void pick(MySpinner spinner, String text) {
		SpinnerAdapter a = spinner.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getDropDownView(i, null, spinner);
			if (text.equals(((TextView) row.findViewById(R.id.text1)).getText().toString())) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** Closes a config screen with its 确定 and hands its result back to the scene screen. */
	private static void ok(Activity scene, Activity config) {
		config.findViewById(R.id.ok).performClick();
		assertTrue(config.isFinishing());
		Intent request = shadowOf(scene).getNextStartedActivityForResult().intent;
		shadowOf(scene).receiveResult(request, Activity.RESULT_OK, shadowOf(config).getResultIntent());
	}

	private static ScenesTestMainView mainOnPage(int radio) {
		ScenesTestMainView main = Robolectric.buildActivity(ScenesTestMainView.class).setup().get();
		main.findViewById(radio).performClick();
		return main;
	}

	@Test
	public void makesConfiguresRunsUploadsAndReplaysAScene() throws Exception {
		ScenesTestMainView main = mainOnPage(R.id.rb_diy);
		assertEquals(View.VISIBLE, main.findViewById(R.id.add).getVisibility());
		main.findViewById(R.id.add).performClick();
		AddScenesView add = next(main, AddScenesView.class);
		((EditText) add.findViewById(R.id.et_scenes_name)).setText("教学楼测试");
		pick((MySpinner) add.findViewById(R.id.sp_scenes_type), "校园");
		pick((MySpinner) add.findViewById(R.id.sp_scenes_type2), "教学楼");

		// idle for 1 s
		add.findViewById(R.id.sb_idle).performClick();
		add.findViewById(R.id.rl_idle).performClick();
		ConfigView_Idle idle = next(add, ConfigView_Idle.class);
		((EditText) idle.findViewById(R.id.et_testtimelength)).setText("1");
		ok(add, idle);
		// look up localhost instead of the default address
		add.findViewById(R.id.sb_dns).performClick();
		add.findViewById(R.id.rl_dns).performClick();
		ConfigView_Dns dns = next(add, ConfigView_Dns.class);
		ViewGroup urls = dns.findViewById(R.id.ll_add_url);
		urls.getChildAt(0).findViewById(R.id.iv_del).performClick();
		dns.findViewById(R.id.rl_add_url).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("localhost");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("localhost", ((TextView) urls.getChildAt(0).findViewById(R.id.tv_url)).getText().toString());
		ok(add, dns);
		assertEquals("对localhost等进行地址解析测试", ((TextView) add.findViewById(R.id.tv_dns_des)).getText().toString());

		add.findViewById(R.id.save).performClick();
		assertEquals("添加成功!", toast());
		assertTrue(add.isFinishing());

		// the new scene is listed; a tap runs it
		main = mainOnPage(R.id.rb_diy);
		ListView diy = page(main, DIYAdapter.class);
		Scenes scene = (Scenes) diy.getAdapter().getItem(0);
		assertEquals("校园-教学楼", scene.getType());
		assertEquals("空闲测试,地址解析测试", scene.getDes());
		diy.performItemClick(null, 0, 0);
		SpeedTestHost.serve(GeneralService.class);
		ScenesTestView run = next(main, ScenesTestView.class);
		assertEquals("教学楼测试", ((TextView) run.findViewById(R.id.titletext)).getText().toString());
		waitFor(20000, () -> toast().equals("测试完成!提交数据已进入队列"));
		assertEquals(2, ((ViewGroup) run.findViewById(R.id.ll_testlist)).getChildCount());
		VoiceHost.runStartedServices();
		waitFor(20000, () -> !server.store.uploadsTo("/submit/DataProtocolTest.aspx").isEmpty());
		Store.Upload sent = server.store.uploadsTo("/submit/DataProtocolTest.aspx").get(0);
		assertNull(sent.form.get("taskid"));
		JSONObject result = new JSONObject(sent.form.get("reqJSONStr"));
		assertEquals("校园-教学楼", result.getJSONObject("general").getString("scenario"));
		assertEquals("localhost", result.getJSONArray("dns").getJSONObject(0).getString("url"));
		assertTrue(result.getJSONArray("cap_main").length() > 0);

		// the run is in the history; its points are drawn on the map, and a tap on them lists them
		main = mainOnPage(R.id.rb_reback);
		ListView history = page(main, RebackAdapter.class);
		assertEquals(1, history.getAdapter().getCount());
		history.performItemClick(null, 0, 0);
		ScenesTestRebackView replay = next(main, ScenesTestRebackView.class);
		assertEquals("教学楼测试", ((TextView) replay.findViewById(R.id.titletext)).getText().toString());
		MapView map = replay.findViewById(R.id.bmapView);
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TextView rxlev = popup.getContentView().findViewById(R.id.tv_rxlev);
		assertTrue(rxlev.getText().toString().endsWith("dBm"));
	}

	@Test
	public void aSceneNeedsATestSwitchedOn() throws Exception {
		AddScenesView add = Robolectric.buildActivity(AddScenesView.class).setup().get();
		((EditText) add.findViewById(R.id.et_scenes_name)).setText("空场景");
		add.findViewById(R.id.save).performClick();
		assertEquals("请选择场景类型", toast());
		pick((MySpinner) add.findViewById(R.id.sp_scenes_type), "道路");
		pick((MySpinner) add.findViewById(R.id.sp_scenes_type2), "高速公路");
		add.findViewById(R.id.save).performClick();
		assertEquals("请选择测试项", toast());
		assertFalse(add.isFinishing());
		assertEquals(0, page(mainOnPage(R.id.rb_diy), DIYAdapter.class).getAdapter().getCount());
	}

	@Test
	public void editsAndDeletesAScene() throws Exception {
		storeIdleScene("校园-宿舍");

		ScenesTestMainView main = mainOnPage(R.id.rb_diy);
		ListView diy = page(main, DIYAdapter.class);
		View row = diy.getAdapter().getView(0, null, diy);
		row.findViewById(R.id.rl_img).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.rl_edit).getVisibility());
		row.findViewById(R.id.btn_edit).performClick();
		ModifyScenesView modify = next(main, ModifyScenesView.class);
		SwitchButton idleSwitch = modify.findViewById(R.id.sb_idle);
		assertTrue(idleSwitch.isChecked());
		assertEquals("采集5秒空闲模式下的小区、信号强度等信息", ((TextView) modify.findViewById(R.id.tv_idle_des)).getText().toString());
		// idle off, ping on, another name
		idleSwitch.performClick();
		modify.findViewById(R.id.sb_ping).performClick();
		((EditText) modify.findViewById(R.id.et_scenes_name)).setText("宿舍时延");
		modify.findViewById(R.id.save).performClick();
		assertEquals("修改成功!", toast());
		assertTrue(modify.isFinishing());
		List<ScenesDetail> details = ScenesTestDB.queryscenesdetial(
				new SQLiteHelperOfConfig(RuntimeEnvironment.getApplication()).getReadableDatabase(), 1);
		assertEquals(1, details.size());
		assertEquals("时延测试", details.get(0).getType());

		ActivityController<ScenesTestMainView> c = Robolectric.buildActivity(ScenesTestMainView.class).setup();
		c.get().findViewById(R.id.rb_diy).performClick();
		diy = page(c.get(), DIYAdapter.class);
		assertEquals("场景名称:宿舍时延", ((TextView) diy.getAdapter().getView(0, null, diy).findViewById(R.id.tv_name)).getText().toString());
		row = diy.getAdapter().getView(0, null, diy);
		row.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除宿舍时延成功!", toast());
		c.pause().resume();
		assertEquals(0, diy.getAdapter().getCount());
	}

	@Test
	public void aSubtypePickedForASceneWithOnlyACategoryKeepsTheCategory() throws Exception {
		storeIdleScene("校园");
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), ModifyScenesView.class).putExtra("id", 1)
				.putExtra("name", "宿舍测试").putExtra("type", "校园").putExtra("des", "空闲测试");
		ModifyScenesView modify = Robolectric.buildActivity(ModifyScenesView.class, edit).setup().get();
		pick((MySpinner) modify.findViewById(R.id.sp_scenes_type2), "宿舍");
		modify.findViewById(R.id.save).performClick();
		assertEquals("修改成功!", toast());
		ListView diy = page(mainOnPage(R.id.rb_diy), DIYAdapter.class);
		assertEquals("校园-宿舍", ((Scenes) diy.getAdapter().getItem(0)).getType());
	}

	/** A scene 宿舍测试 of the given type, stored with one 5-second idle test. */
	private static void storeIdleScene(String type) {
		Scenes scenes = new Scenes();
		scenes.setName("宿舍测试");
		scenes.setType(type);
		scenes.setDes("空闲测试");
		ScenesDetail idle = new ScenesDetail();
		idle.setType("空闲测试");
		idle.setConfig("{\"collecttimelength\":5}");
		ScenesTestDB.insertscenes(new SQLiteHelperOfConfig(RuntimeEnvironment.getApplication()).getWritableDatabase(), scenes,
				new ArrayList<>(Arrays.asList(idle)));
	}

	private static List<String> toasts() {
		List<String> texts = new ArrayList<>();
		for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			texts.add(((TextView) ((ViewGroup) t.getView()).getChildAt(0)).getText().toString());
		}
		return texts;
	}

	/** The list of files FtpSettingView offers, once it shows. */
	private static AlertDialog fileChooser() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		try {
			return d != null && d.isShowing() && shadowOf(d).getItems() != null ? d : null;
		} catch (NullPointerException e) {
			return null; // a dialog without a list (a progress or message dialog) shows meanwhile
		}
	}

	@Test
	public void ftpServerEntryListsTheServersFilesAndRefusesABadLogin() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ConfigView_Ftp.class).putExtra("config",
				new Gson().toJson(new Config_Ftp()));
		ConfigView_Ftp ftp = Robolectric.buildActivity(ConfigView_Ftp.class, in).setup().get();
		ftp.findViewById(R.id.rl_add_url).performClick();
		FtpSettingView setting = next(ftp, FtpSettingView.class);
		((EditText) setting.findViewById(R.id.et_ftp_addr)).setText("127.0.0.1");
		((EditText) setting.findViewById(R.id.et_ftp_port)).setText("18021");
		((EditText) setting.findViewById(R.id.et_ftp_username)).setText("ftptest");
		((EditText) setting.findViewById(R.id.et_ftp_password)).setText("wrong");
		setting.findViewById(R.id.btn_selectfile).performClick();
		waitFor(20000, () -> toasts().contains("连接失败，请检查用户名或密码是否正确"));
		assertTrue(toasts().toString(), toasts().contains("连接失败，请检查用户名或密码是否正确"));
		assertNull(fileChooser());

		// with the right password the server's files are offered; one is picked for download
		((EditText) setting.findViewById(R.id.et_ftp_password)).setText("ftptest");
		setting.findViewById(R.id.btn_selectfile).performClick();
		waitFor(20000, () -> fileChooser() != null);
		AlertDialog files = fileChooser();
		List<CharSequence> names = Arrays.asList(shadowOf(files).getItems());
		assertTrue(names.toString(), names.containsAll(Arrays.asList("16M.rar", "8M.rar", "4M.rar", "1M.rar")));
		shadowOf(files).clickOnItem(names.indexOf("4M.rar"));
		assertEquals("4096", ((TextView) setting.findViewById(R.id.tv_ftp_filesize_download)).getText().toString());
		((EditText) setting.findViewById(R.id.et_ftp_filesize_upload)).setText("1024");
		ok(ftp, setting);

		// the new server replaces the default one in the FTP test's list
		ViewGroup servers = ftp.findViewById(R.id.ll_add_ftpconfig);
		assertEquals(2, servers.getChildCount());
		assertEquals("127.0.0.1:18021", ((TextView) servers.getChildAt(1).findViewById(R.id.tv_addr_port)).getText().toString());
		servers.getChildAt(0).findViewById(R.id.iv_del).performClick();
		ftp.findViewById(R.id.ok).performClick();
		Config_Ftp config = new Gson().fromJson(shadowOf(ftp).getResultIntent().getStringExtra("config"), Config_Ftp.class);
		assertEquals(1, config.getFtpInfos().size());
		FtpInfo server = new Gson().fromJson(config.getFtpInfos().get(0), FtpInfo.class);
		assertEquals("4M.rar", server.getDownloadfilename());
		assertEquals(1024, server.getUploadfilesize());
	}
}
