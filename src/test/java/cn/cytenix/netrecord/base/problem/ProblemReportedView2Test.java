package cn.cytenix.netrecord.base.problem;

import static cn.cytenix.netrecord.voice.VoiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import appserver.AppServer;
import appserver.Store;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.internettest.OneKeyHost;
import cn.cytenix.netrecord.speedtest.SpeedTestHost;
import cn.cytenix.netrecord.ui.MySpinner;
import cn.cytenix.netrecord.voice.VoiceHost;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.test.VoiceService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 问题上报: the coverage form, sent with the site's photo to /uep/ProblemReport.aspx. */
@RunWith(RobolectricTestRunner.class)
public class ProblemReportedView2Test {
	/**
	 * The device's media scanner, which a file the camera is to write is registered with when an app that targets
	 * API 22 asks for it; it keeps the file's own address.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Application app;
	private Store store;

	@Before
	public void setUp() throws Exception {
		store = AppServer.start().store;
		store.uploads.clear();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4202, 10001);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCellLocation(cell);
		shadowOf(tm).setSubscriberId("460001234567890");
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GeneralService.class),
				Robolectric.setupService(GeneralService.class).onBind(null));
	}

	/** The latest toast's text, also of one with its own view (IToast). */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (ShadowToast.getTextOfLatestToast() != null || t == null || !(t.getView() instanceof ViewGroup))
			return ShadowToast.getTextOfLatestToast();
		ViewGroup box = (ViewGroup) t.getView();
		for (int i = 0; i < box.getChildCount(); i++)
			if (box.getChildAt(i) instanceof TextView)
				return ((TextView) box.getChildAt(i)).getText().toString();
		return null;
	}

	/** The start of the upload queue's service, if the screen asked for it. */
	private Intent uploadQueue() {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(CheckforuploadService.class.getName()))
				return i;
		return null;
	}

	private ProblemReportedView2 open() {
		Intent menu = new Intent(app, ProblemReportedView2.class).putExtra("funcname", "问题上报")
				.putExtra("showname", "问题上报").putExtra("datatype", "问题上报");
		ProblemReportedView2 view = Robolectric.buildActivity(ProblemReportedView2.class, menu).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		return view;
	}

	private static void fill(Activity view) {
		((EditText) view.findViewById(R.id.et_addr)).setText("王府井大街 100 号");
		((CheckBox) view.findViewById(R.id.cb_nettype_4g)).setChecked(true);
		((CheckBox) view.findViewById(R.id.cb_covers_indoor)).setChecked(true);
		pick(view, R.id.sp_scenes_1, 1);
		pick(view, R.id.sp_scenes_2, 0);
		view.findViewById(R.id.rb_influencescope2).performClick();
	}

	/** The camera's part: writes a picture where the screen asked it to and returns. */
	private static void takePhoto(Activity screen) throws Exception {
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream photo = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		}
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/** A row of the spinner's drop-down, tapped. */
	private static void pick(Activity a, int spinner, int position) {
		MySpinner s = (MySpinner) a.findViewById(spinner);
		SpinnerAdapter adapter = s.getAdapter();
		adapter.getDropDownView(position, null, s).performClick();
	}

	@Test
	public void aReportWithoutThePhotoIsRefusedAndWithItArrives() throws Exception {
		ProblemReportedView2 view = open();
		// the form must be filled before anything is sent
		view.findViewById(R.id.btn_directsubmit).performClick();
		assertEquals("请输入地点名称", toast());
		fill(view);
		view.findViewById(R.id.btn_directsubmit).performClick();

		// without the site's photo the report stays
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请拍下测试现场照片，谢谢！", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertNull(uploadQueue());

		// the camera takes it
		dialog.findViewById(R.id.img).performClick();
		takePhoto(view);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!dialog.isShowing());

		Intent started = uploadQueue();
		Robolectric.buildService(CheckforuploadService.class, started).create();
		assertTrue(waitFor(() -> !store.uploadsTo("/uep/ProblemReport.aspx").isEmpty()));
		Store.Upload report = store.uploadsTo("/uep/ProblemReport.aspx").get(0);
		assertEquals("5", report.form.get("type"));
		JSONObject form = new JSONObject(report.form.get("reqJsonStr"));
		assertEquals("王府井大街 100 号", form.getString("abnaddress"));
		assertEquals(4, form.getInt("abnnettype"));
		assertEquals(1, form.getInt("covertype"));
		assertEquals("商业区", form.getString("scenario1"));
		assertEquals("商场", form.getString("scenario2"));
		assertEquals(2, form.getInt("abnscope"));
		assertEquals(1, form.getInt("abntype"));
		String photo = report.files.keySet().iterator().next();
		assertTrue(photo.startsWith("460001234567890_") && photo.endsWith(".jpg"));
		assertTrue(report.files.get(photo).length > 0);
	}

	/** The phone network's part: a call the app places goes off hook (the app hangs up when its call time is over). */
	private void connectCall() {
		Intent call = shadowOf(app).peekNextStartedActivity();
		if (call != null && Intent.ACTION_CALL.equals(call.getAction())) {
			shadowOf(app).getNextStartedActivity();
			VoiceHost.callState(TelephonyManager.CALL_STATE_OFFHOOK);
		}
	}

	@Test
	@Config(shadows = VoiceHost.Network.class)
	public void testAndSubmitQueuesTheFormThenRunsTheTestAndSendsItWithThePhoto() throws Exception {
		VoiceHost.device();
		AppServer server = OneKeyHost.device();
		SpeedTestHost.serve(VoiceService.class);
		// the report's one-key test, as the stand-in configures it: a call, a local lookup, its ping and page, a download
		OneKeyHost.testConfig(server, c -> {
		});
		ProblemReportedView2 view = open();
		fill(view);
		view.findViewById(R.id.btn_testsubmit).performClick();
		ShadowActivity.IntentForResult run = shadowOf(view).getNextStartedActivityForResult();
		String testid = run.intent.getStringExtra("testid");
		assertTrue(testid.endsWith(OneKeyHost.IMSI));
		assertEquals("问题上报_覆盖", run.intent.getStringExtra("datatype"));

		ProblemReportedOneTestView test = Robolectric.buildActivity(ProblemReportedOneTestView.class, run.intent).setup().get();
		OneKeyHost.runUntil(5000, null, () -> test.findViewById(R.id.webView1) != null);
		assertTrue(OneKeyHost.runUntil(60000, test.findViewById(R.id.webView1), () -> {
			connectCall();
			return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
		}));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请拍下测试现场照片，谢谢！", toast());
		done.findViewById(R.id.img).performClick();
		takePhoto(test);
		done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(OneKeyHost.runUntil(20000, null, test::isFinishing));

		// the form went first, then the test with the photo; both carry the test id
		OneKeyHost.upload(server, "/submit/DataProtocolTest.aspx", 1);
		assertTrue(waitFor(() -> !server.store.uploadsTo("/uep/ProblemReport.aspx").isEmpty()));
		Store.Upload form = server.store.uploadsTo("/uep/ProblemReport.aspx").get(0);
		assertEquals("5", form.form.get("type"));
		assertEquals(testid, new JSONObject(form.form.get("reqJsonStr")).getString("testid"));
		Store.Upload result = server.store.uploadsTo("/submit/DataProtocolTest.aspx").get(0);
		assertTrue(result.form.get("reqJSONStr").contains(testid));
		assertTrue(result.form.get("reqJSONStr").contains("\"callee\":\"10086\""));
		assertTrue(result.files.keySet().iterator().next().endsWith(".jpg"));
	}
}
