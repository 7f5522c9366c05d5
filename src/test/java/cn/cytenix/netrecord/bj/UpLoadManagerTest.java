package cn.cytenix.netrecord.bj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import appserver.AppServer;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.base.UpLoadManagerView;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.UploadDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The side bar's upload manager: lists the queue, uploads on demand, refreshes when the service is done. */
@RunWith(RobolectricTestRunner.class)
public class UpLoadManagerTest {
	private AppServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppServer.start();
		server.store.uploads.clear();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001112223334");
	}

	@Test
	public void uploadLeavesTheQueueAndARefusedOneStays() throws Exception {
		SQLiteDatabase db = new SQLiteHelperOfUploadData(app).getWritableDatabase();
		UploadDB.Insert(db, "1000", "无线测速", "/submit/DataSpeedTest.aspx", "reqJSONStr={\"speed\":1}", 0);
		// the server refuses a body it cannot read (success 0), so this row fails each time
		UploadDB.Insert(db, "2000", "语音测试", "/submit/DataSpeedTest.aspx", "reqJSONStr={broken", 0);
		db.close();

		UpLoadManagerView view = Robolectric.buildActivity(UpLoadManagerView.class).setup().get();
		ListView list = view.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());

		view.findViewById(R.id.upload).performClick();
		assertEquals("上传服务启动!", Screens.toast());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CheckforuploadService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(CheckforuploadService.class, started).create();

		// the service tries the refused row until its weight is spent, then says it is done
		assertTrue(Screens.waitUntil(() -> list.getAdapter().getCount() == 1, 15000));
		assertEquals("{\"speed\":1}", server.store.uploadsTo("/submit/DataSpeedTest.aspx").get(0).form.get("reqJSONStr"));
		assertTrue(Screens.texts(view).contains("语音测试"));
	}
}
