package cn.cytenix.netrecord.internettest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.base.service.AutomationTestOverlayService;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.ui.InternetTestItemView;

import appserver.AppServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 自动化测试: the configured apps by group; a result the automation client reports is kept and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class AutomationTestViewTest {
	@Test
	public void clientResultIsKeptAndUploaded() throws Exception {
		AppServer server = OneKeyHost.device();
		OneKeyHost.testConfig(server, c -> {
		});
		AutomationTestView screen = Robolectric
				.buildActivity(AutomationTestView.class, OneKeyHost.menu(AutomationTestView.class, "自动化测试", "自动化测试"))
				.setup().get();
		TextView name = screen.findViewById(R.id.tv_webname);
		assertEquals("QQ", name.getText().toString());
		View item = name;
		while (!(item instanceof InternetTestItemView))
			item = (View) item.getParent();
		shadowOf(screen).clearStartedServices();
		item.performClick();
		Intent overlay = new Intent(screen, AutomationTestOverlayService.class);
		assertEquals(overlay.getComponent(), shadowOf(screen).getNextStartedService().getComponent());

		// what the automation client writes back over the app's local socket when its run ends
		screen.automatorSocketHandler.obtainMessage(1, "appName=QQ,starttime=2026-12-13 10:00:00,login_delay=350,")
				.sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(overlay.getComponent(), shadowOf(screen).getNextStoppedService().getComponent());
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		SQLiteDatabase db = new SQLiteHelperOfHistoryRecord(RuntimeEnvironment.getApplication()).getReadableDatabase();
		assertEquals(1, HistoryDB.query(db, 8).getCount());
		db.close();
		OneKeyHost.upload(server, "/uep/AutomationTestData.mt", 1);
		JSONObject sent = new JSONObject(server.store.uploadsTo("/uep/AutomationTestData.mt").get(0).form.get("reqJSONStr"));
		assertEquals("350", sent.getJSONObject("auto_test_im").getString("login_delay"));
		assertTrue(OneKeyTestDWTest.toast().startsWith("自动化测试完成"));
	}
}
