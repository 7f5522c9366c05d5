/*
 * Builds the problem-report screen and queues reports in a local upload database, which a
 * background upload service sends later. onCreate starts an external-IP request, whose reply fills
 * Ip_ept, and binds GeneralService. Once the service is connected, it is handed to the three
 * report layouts and their tests are enabled. A layout's direct submit opens a photo dialog and
 * queues a JSON record with the compressed photo attached. A test submit queues a form-style
 * record under a new test id and then starts ProblemReportedOneTestView with that same id. The
 * current navigation position picks the type, data and label used in both paths.
 */
package cn.cytenix.netrecord.base.problem;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.BasePagerAdapter;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.NavigationItem;
import cn.cytenix.netrecord.ui.UINavigation;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.DialogControl;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.PhoneInfoUtil;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.Tools;
import cn.cytenix.util.UploadDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemReportedView2 extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener,
		View.OnClickListener, OnSubmitListener {
	private ViewPager viewPager;

	private UINavigation uiNavigation;

	private ProblemReportedView2CoversLayout problemReportedView2CoversLayout;
	private ProblemReportedView2CallLayout problemReportedView2CallLayout;
	private ProblemReportedView2OnlineLayout problemReportedView2OnlineLayout;

	/**
	 * Relative upload target stored with every queued record.
	 */
	private static final String url_submit = "/uep/ProblemReport.aspx";

	private SQLiteHelperOfUploadData sqlhelper;

	private GeneralService generalService;

	/**
	 * Requested once in onCreate. The reply, handled in handleMessage, fills Ip_ept, which stays
	 * empty until it arrives and is sent as ip_ext.
	 */
	private String url_extip = "/ipparse/GetExtIP.aspx";
	private String Ip_ept = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problemreportedview2);
		init();
		addListener();
		NetWorkUtil
				.getInstance()
				.startOneHttpRequestWithParamsWithoutShowProgress(this,
						new MtnosHttpHandler(this, this), url_extip, null);
		// Bound for the activity's whole life and unbound in onDestroy. The layouts receive the
		// service in onServiceConnected.
		bindService(new Intent(this, GeneralService.class), connection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unbindService(connection);
		super.onDestroy();
	}

	private void init() {
		sqlhelper = new SQLiteHelperOfUploadData(this);
		((TextView) findViewById(R.id.titletext)).setText(showName);
		uiNavigation = (UINavigation) findViewById(R.id.uINavigation);
		// Converts 5dp to pixels. The horizontal padding is twice the top padding, and the bottom
		// padding is zero.
		int paddingOfUINavigation = DensityUtil.dip2px(this, 5.0F);
		uiNavigation.setPadding(paddingOfUINavigation * 2, paddingOfUINavigation, paddingOfUINavigation * 2, 0);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Three tabs are defined, but the bar is hidden below and the pager holds only the covers
		// layout.
		List<NavigationItem> items = new ArrayList<NavigationItem>();
		items.add(new NavigationItem("覆盖", getResources().getColor(
				R.color.white), 14, -1, NavigationItem.DrawableGravity.BOTTOM,
				R.drawable.bg_tabtext));
		items.add(new NavigationItem("打电话", getResources().getColor(
				R.color.white), 14, -1, NavigationItem.DrawableGravity.BOTTOM,
				R.drawable.bg_tabtext));
		items.add(new NavigationItem("上网", getResources()
				.getColor(R.color.white), 14, -1,
				NavigationItem.DrawableGravity.BOTTOM, R.drawable.bg_tabtext));
		uiNavigation.initData(items);

		// All three layouts are created so that each gets the submit listener and the service,
		// even though only the covers layout is added to the pager.
		problemReportedView2CoversLayout = new ProblemReportedView2CoversLayout(
				this);
		problemReportedView2CallLayout = new ProblemReportedView2CallLayout(
				this);
		problemReportedView2OnlineLayout = new ProblemReportedView2OnlineLayout(
				this);
		uiNavigation.setVisibility(View.GONE);
		List<View> viewList = new ArrayList<View>();
		viewList.add(problemReportedView2CoversLayout);
		BasePagerAdapter pagerAdapter = new BasePagerAdapter(viewList);
		viewPager.setAdapter(pagerAdapter);
	}

	private void addListener() {
		findViewById(R.id.back).setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		uiNavigation.setOnCheckedChangeListener(this);
		problemReportedView2CoversLayout.setOnSubmitListener(this);
		problemReportedView2CallLayout.setOnSubmitListener(this);
		problemReportedView2OnlineLayout.setOnSubmitListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		uiNavigation.setCurrScreen(position);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A tab change moves the pager to the tab's index, and onPageSelected does the reverse,
		// which keeps the two in step.
		int position = uiNavigation.getCurrScreen();
		viewPager.setCurrentItem(position);
	}

	@Override
	public void onClick(View v) {
		int id2 = v.getId();
		if (id2 == R.id.back) {
			back();
		}
	}

	/**
	 * Maps the current position to a report type: 0 gives 5, 1 gives 6, 2 gives 7, and any other
	 * position gives -1.
	 */
	private int getType() {
		int position = uiNavigation.getCurrScreen();
		return position == 0 ? 5 : position == 1 ? 6 : position == 2 ? 7 : -1;
	}

	/**
	 * Returns the base info of the layout at the current position, or an empty object for any
	 * other position.
	 */
	private JSONObject getSubmitData() {
		int position = uiNavigation.getCurrScreen();
		return position == 0 ? problemReportedView2CoversLayout.getBaseInfo()
				: position == 1 ? problemReportedView2CallLayout.getBaseInfo()
						: position == 2 ? problemReportedView2OnlineLayout
								.getBaseInfo() : new JSONObject();
	}

	/**
	 * Queues a record instead of sending it. keyid is the current time in millis as a string.
	 */
	private void submitData(String testid) {
		int type = getType();
		String keyid = new StringBuilder(
				String.valueOf(new Date().getTime())).toString();
		SQLiteDatabase sqliteDatabase = sqlhelper.getWritableDatabase();
		JSONObject data = getSubmitData();
		// testid is added only for test-linked submits. ip_ext is always added and is empty if the
		// IP reply has not arrived yet.
		try {
			if (testid != null)
				data.put("testid", testid);
			data.put("ip_ext", Ip_ept);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// A direct submit (testid null) stores a JSON body with type, an empty items array and
			// reqJsonStr, plus the compressed photo path, with mode 2. It needs
			// imgfile_Compression, which showDialogAfterTestFinish sets. A test-linked submit
			// stores a form string such as type=5&reqJsonStr={...} with mode 0 and no file.
			if (testid == null) {
				JSONObject obj = new JSONObject();
				obj.put("items", new JSONArray());
				obj.put("type", type);
				obj.put("reqJsonStr", data.toString());
				UploadDB.Insert(sqliteDatabase, keyid, showName,
						url_submit, obj.toString(), 2,
						new String[] { imgfile_Compression.getAbsolutePath() });
				IToast.show(ProblemReportedView2.this, "提交数据已进入队列", 16.0F);
			} else
				UploadDB.Insert(sqliteDatabase, keyid, showName,
						ProblemReportedView2.url_submit, "type=" + type
								+ "&reqJsonStr=" + data.toString(), 0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The database is closed after the insert. The upload service is started only when Tools
		// reports that it is not already running.
		sqliteDatabase.close();
		if (!Tools
				.isServiceRunning(ProblemReportedView2.this,
						CheckforuploadService.class.getName()))
			startService(new Intent(ProblemReportedView2.this,
					CheckforuploadService.class));
	}

	@Override
	public void onDirectSubmit(View v) {
		showDialogAfterTestFinish();
	}

	private String getDataType() {
		int position = uiNavigation.getCurrScreen();
		return position == 0 ? "问题上报_覆盖" : position == 1 ? "问题上报_打电话"
				: position == 2 ? "问题上报_上网" : "";
	}

	@Override
	public void onTestSubmit(View v) {
		// The test id is the millis followed by the IMSI, so 1234 and 4600 give 12344600. The same
		// id goes into the queued record and into the test activity, which links the two.
		String testid = new StringBuilder(String.valueOf(System
				.currentTimeMillis())).append(
				PhoneInfoUtil.getImsi(ProblemReportedView2.this)).toString();
		submitData(testid);
		Intent intent = new Intent(ProblemReportedView2.this,
				ProblemReportedOneTestView.class);
		intent.putExtra("testid", testid);
		intent.putExtra("datatype", getDataType());
		intent.putExtra("funcname", funcName);
		intent.putExtra("showname", showName);
		// When the test activity returns RESULT_OK, onActivityResult clears the covers layout.
		startActivityForResult(intent, 10088);
		forword();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles two request codes: 10088 comes from the test activity and 100010 from the camera
		// in PhotoGraph. The camera branch runs only after the dialog has set mImageView.
		if (requestCode == 10088 && resultCode == RESULT_OK)
			problemReportedView2CoversLayout.clear();
		else if (requestCode == 100010 && resultCode == RESULT_OK
				&& imgfile != null && mImageView != null) {
			try {
				FileInputStream previewIn = new FileInputStream(imgfile);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The preview is decoded downsampled so the full-size photo is never loaded just
				// for the thumbnail.
				options.inSampleSize = 10;
				Bitmap img = BitmapFactory.decodeStream(previewIn, null,
						options);
				mImageView.setImageBitmap(img);
				mPZ.setVisibility(View.VISIBLE);
				previewIn.close();

				FileInputStream is = new FileInputStream(imgfile);
				FileOutputStream os = new FileOutputStream(
						imgfile_Compression);

				Bitmap bitmap = null;
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				newOpts.inJustDecodeBounds = false;
				// A sample size of 4 turns a 4000x3000 photo into 1000x750, which is then saved as
				// a JPEG at quality 50.
				newOpts.inSampleSize = 4;
				newOpts.inPurgeable = true;
				try {
					bitmap = BitmapFactory.decodeFile(
							imgfile.getAbsolutePath(), newOpts);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();
					try {
						bitmap = BitmapFactory.decodeFile(
								imgfile.getAbsolutePath(), newOpts);
					} catch (OutOfMemoryError e1) {
						e1.printStackTrace();
					}
				}
				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
					os.flush();
				}
				os.close();
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Created with the activity and used only to delay enabling the tests.
	 */
	private Handler mHandler = new Handler();

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			GeneralService.LocalBinder binder = (GeneralService.LocalBinder) service;
			generalService = binder.getService();

			problemReportedView2CoversLayout.setGeneralService(generalService);
			problemReportedView2CallLayout.setGeneralService(generalService);
			problemReportedView2OnlineLayout.setGeneralService(generalService);

			// The tests are enabled 100 ms after the layouts receive the service, and this is
			// skipped if the activity is finishing.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isFinishing()) {
						problemReportedView2CoversLayout.setTestEnabled(true);
						problemReportedView2CallLayout.setTestEnabled(true);
						problemReportedView2OnlineLayout.setTestEnabled(true);
					}
				}
			}, 100);
		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		boolean result;
		// The IP reply is recognized by a what equal to the hash of url_extip; other messages go
		// to the base class. If "Ip_ext" is missing, the exception is logged and Ip_ept keeps its
		// previous value.
		if (msg.what == url_extip.hashCode()) {
			JSONObject json = (JSONObject) msg.obj;
			try {
				Ip_ept = json.getString("Ip_ext");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = true;
		} else {
			result = super.handleMessage(msg);
		}
		return result;
	}

	private ImageView mImageView;
	private ImageView mPZ;

	private File imgfile;
	private File imgfile_Compression;

	/**
	 * Views the compressed photo. The dialog reaches this only while mPZ is visible, which happens
	 * after a camera result.
	 */
	private void OpenPhoto() {
		if (imgfile_Compression != null && imgfile_Compression.isFile()) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(imgfile_Compression), "image/*");
			startActivity(intent);
		} else {
			Log.d("photo", "~~~" + imgfile_Compression.getAbsolutePath()
					+ "不存在!");
		}
	}

	private void PhotoGraph() {
		// Every capture reuses this temporary path, and any old file is deleted first so the
		// camera writes a fresh one.
		imgfile = new File(Environment.getExternalStorageDirectory(), "/."
				+ getApplicationInfo().packageName + "/tmp.jpg");
		if (imgfile.exists()) {
			try {
				imgfile.delete();
				Log.i("photo", "delete file " + imgfile.getName());
			} catch (Exception e) {
			}
		} else {
			Log.d("photo", "~~~" + imgfile.getAbsolutePath() + "不存在!");
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgfile));
		startActivityForResult(intent, 100010);
	}

	public boolean showDialogAfterTestFinish() {
		View layout = View.inflate(this,
				R.layout.onekeytest_submitdialog2, null);
		mImageView = (ImageView) layout.findViewById(R.id.img);
		mPZ = (ImageView) layout.findViewById(R.id.btn_camera);
		File mDir = new File(Environment.getExternalStorageDirectory(), "/."
				+ getApplicationInfo().packageName);
		if (!mDir.exists())// 加载目录
		{
			mDir.mkdir();
		}
		// The name is built from the IMSI and the current millis, for example 4600_1234.jpg, and
		// is new each time the dialog is built.
		imgfile_Compression = new File(Environment.getExternalStorageDirectory(), "/."
				+ getApplicationInfo().packageName + "/"
				+ PhoneInfoUtil.getImsi(this) + "_"
				+ DateTimeUtil.getCurrDate().getTime() + ".jpg");
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mPZ.getVisibility() == View.VISIBLE) {
					OpenPhoto();
				} else {
					PhotoGraph();
				}
			}
		});
		mPZ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PhotoGraph();
			}
		});
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		// This dialog stays cancelable. The key listener calls DialogControl.Hide on every key
		// event and returns false, so default key handling still runs.
		mBuilder.setTitle("测试完毕");
		mBuilder.setView(layout);
		mBuilder.setNegativeButton("提交",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						DialogControl.Show(dialog);
						// Nothing is queued until the compressed photo exists; until then a toast
						// asks for one.
						if (!imgfile_Compression.exists()) {
							Toast.makeText(ProblemReportedView2.this,
									"请拍下测试现场照片，谢谢！", Toast.LENGTH_SHORT).show();
						} else {
							DialogControl.Hide(dialog);
							// A null test id selects the JSON record with the photo attached, and
							// the covers layout is cleared afterwards.
							submitData(null);
							problemReportedView2CoversLayout.clear();
						}
					}
				});
		mBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				DialogControl.Hide(arg0);
				return false;
			}
		});
		mBuilder.create();
		mBuilder.show();
		return true;
	}
}
