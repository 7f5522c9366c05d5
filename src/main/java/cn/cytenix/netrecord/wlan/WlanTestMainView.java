/*
 * Runs three WLAN tests (association, authentication and wireless speed) against an access point
 * the user picks, shown as pages of a ViewPager. The screen starts with all three pages and no
 * start button. Returning from the AP scan screen with a BSSID reveals the button. Starting a test
 * narrows the pager to that one page and locks the page arrows, the AP picker and the settings
 * button. The shared OnTestListener, or the stop dialog, restores all pages. Once GeneralService
 * is bound, a background thread asks every layout to collect data each second.
 */
package cn.cytenix.netrecord.wlan;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.BasePagerAdapter;
import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.GeneralService.LocalBinder;
import cn.cytenix.netrecord.ui.IToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the shared pager, the buttons and the per-test layouts; isTesting and currPageIndex
 * together decide which pages and controls are visible.
 */
public class WlanTestMainView extends BaseActivity {

	private Button btn_test, btn_cmcc, btn_left, btn_right;
	private ProgressBar progressBar;
	private TextView tv_curtest;
	private ViewPager viewPager;
	private WlanTestTopView wlanTestTopView;

	private WlanTestGLLayout wlanTestGLLayout;
	private WlanTestRZLayout wlanTestRZLayout;
	private WlanTestSpeedTestLayout wlanTestSpeedTestLayout;

	/**
	 * Both stay empty until onActivityResult fills them, and they are handed to a layout only when
	 * its test starts.
	 */
	private String testbssid = "", testssid = "";
	/**
	 * Changed only inside the runnable posted by setTestEnabled, so it flips a moment after the
	 * call rather than immediately.
	 */
	private boolean isTesting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wlantestmainview);
		init();
		addListener();
		Intent intent = new Intent(this, GeneralService.class);
		// The layouts get their GeneralService only in onServiceConnected, so a test should not
		// rely on the service before binding completes.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// Unbinding happens first, so the layouts are destroyed after they lose the service
		// connection. The collecting thread can still call collectedData until isFinishing or
		// destroyed is observed.
		destroyed = true;
		unbindService(mConnection);
		wlanTestGLLayout.onDestroy();
		wlanTestRZLayout.onDestroy();
		wlanTestSpeedTestLayout.onDestroy();
		super.onDestroy();
	}

	private void init() {
		btn_test = (Button) findViewById(R.id.btn_test);
		btn_test.setVisibility(View.GONE);
		btn_cmcc = (Button) findViewById(R.id.btn_cmcc);
		btn_cmcc.setVisibility(View.VISIBLE);
		tv_curtest = (TextView) findViewById(R.id.tv_curtest);

		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);

		wlanTestTopView = (WlanTestTopView) findViewById(R.id.wlanTestTopView);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		wlanTestGLLayout = new WlanTestGLLayout(this);
		wlanTestGLLayout.setTestGLCount(4);
		wlanTestGLLayout.setDataType("WLAN测试_关联");
		wlanTestRZLayout = new WlanTestRZLayout(this);
		wlanTestRZLayout.setTestRZCount(4);
		wlanTestRZLayout.setDataType("WLAN测试_认证");
		wlanTestSpeedTestLayout = new WlanTestSpeedTestLayout(this);
		wlanTestSpeedTestLayout.setDataType("WLAN测试_无线测速");

		// -1 matches none of the single-page cases, so the pager starts with all three layouts.
		showPageViews(-1);
		setTitlte();
	}

	@Override
	protected void onResume() {
		SharedPreferences preferences = getSharedPreferences("CMCCInfo", 0);
		// Stored counts override the values set in init; with no stored value the association
		// count stays 4 but the authentication count drops from 4 to 2.
		int testGLCount = preferences.getInt("glcount", 4);
		wlanTestGLLayout.setTestGLCount(testGLCount);
		int testRZCount = preferences.getInt("rzcount", 2);
		wlanTestRZLayout.setTestRZCount(testRZCount);
		super.onResume();
	}

	private void addListener() {
		wlanTestTopView.setOnClickApListListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WlanTestMainView.this, WifiScanActivity.class);
				startActivityForResult(intent, 10001);
				forword();
			}
		});
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		btn_test.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// While idle the click starts the test of the current page; while testing it asks
				// whether to stop instead.
				if (!isTesting) {
					final int index = viewPager.getCurrentItem();
					if (index == 0) {
						setTestEnabled(false);
						wlanTestGLLayout.setTestBssid(testbssid);
						wlanTestGLLayout.setTestSsid(testssid);
						wlanTestGLLayout.startTest();
					} else if (index == 1) {
						SharedPreferences mPreferences = WlanTestMainView.this.getSharedPreferences("CMCCInfo", 0);
						String cmccuser = mPreferences.getString("cmccuser", "");
						String cmccpwd = mPreferences.getString("cmccpwd", "");
						// Authentication and speed tests require both account fields in the
						// CMCCInfo preferences; returning here leaves the pager and the controls
						// unchanged.
						if (TextUtils.isEmpty(cmccuser) || TextUtils.isEmpty(cmccpwd)) {
							IToast.show(WlanTestMainView.this, "请先设置帐号", 16f);
							return;
						} else {
							setTestEnabled(false);
							wlanTestRZLayout.setTestBssid(testbssid);
							wlanTestRZLayout.setTestSsid(testssid);
							wlanTestRZLayout.startTest();
						}
					} else if (index == 2) {
						SharedPreferences mPreferences = WlanTestMainView.this.getSharedPreferences("CMCCInfo", 0);
						String cmccuser = mPreferences.getString("cmccuser", "");
						String cmccpwd = mPreferences.getString("cmccpwd", "");
						if (TextUtils.isEmpty(cmccuser) || TextUtils.isEmpty(cmccpwd)) {
							IToast.show(WlanTestMainView.this, "请先设置帐号", 16f);
							return;
						} else {
							setTestEnabled(false);
							wlanTestSpeedTestLayout.setTestBssid(testbssid);
							wlanTestSpeedTestLayout.setTestSsid(testssid);
							wlanTestSpeedTestLayout.startTest();
						}
					}
					// Narrows the pager to the running test; with one page left the current item
					// becomes 0, which is why stopping looks up the layout by its type instead of
					// by page index.
					showPageViews(index);
				} else {
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(WlanTestMainView.this);
					mBuilder.setTitle("提示");
					mBuilder.setMessage("是否停止测试?");
					mBuilder.setNegativeButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							setTestEnabled(true);
							// During a test the only child is the running layout, so getChildAt(0)
							// and the instanceof chain choose which stopTest to call.
							int index = viewPager.getCurrentItem();
							View view = viewPager.getChildAt(index);
							if (view instanceof WlanTestGLLayout)
								wlanTestGLLayout.stopTest();
							else if (view instanceof WlanTestRZLayout)
								wlanTestRZLayout.stopTest();
							else if (view instanceof WlanTestSpeedTestLayout)
								wlanTestSpeedTestLayout.stopTest();

						}
					});
					mBuilder.setPositiveButton("否", null);
					mBuilder.create();
					mBuilder.show();
				}
			}
		});
		// All three layouts report end, refusal and cancel to the same listener, and each of these
		// unlocks the screen.
		wlanTestGLLayout.setOnTestListener(mOnTestListener);
		wlanTestRZLayout.setOnTestListener(mOnTestListener);
		wlanTestSpeedTestLayout.setOnTestListener(mOnTestListener);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Page changes during a test are ignored, so currPageIndex keeps the page whose
				// test is running and setTestEnabled(true) can return to it.
				if (!isTesting) {
					currPageIndex = position;
					setGuideBtnsState();
					setTitlte();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves only within the current adapter, so the arrows never step past the first
				// or last page.
				if (currPageIndex != 0)
					viewPager.setCurrentItem(currPageIndex - 1, true);
			}
		});
		btn_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currPageIndex != views.size() - 1)
					viewPager.setCurrentItem(currPageIndex + 1, true);
			}
		});
		btn_cmcc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WlanTestMainView.this, WlanTestSettingView.class);
				startActivity(intent);
				forword();
			}
		});
	}

	private void setTestEnabled(final boolean enabled) {
		// Posting runs the UI changes on the handler's thread, so listener callbacks may call this
		// from any thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				isTesting = !enabled;
				if (enabled) {
					btn_test.setText("开始测试");
					btn_test.setBackgroundResource(R.drawable.btn_green);
					progressBar.setVisibility(View.GONE);
					btn_cmcc.setVisibility(View.VISIBLE);
					// Rebuilding all three pages resets the pager to item 0, so the saved page is
					// selected again right after.
					showPageViews(-1);
					viewPager.setCurrentItem(currPageIndex);
				} else {
					btn_test.setText("停止测试");
					btn_test.setBackgroundResource(R.drawable.btn_red);
					progressBar.setVisibility(View.VISIBLE);
					btn_cmcc.setVisibility(View.GONE);
				}
				wlanTestTopView.setAPEnabled(enabled);
				setGuideBtnsState();
			}
		});
	}

	private void setTitlte() {
		// currPageIndex is 0 to 2 while all three pages exist; the modulo keeps the lookup inside
		// the array, e.g. index 1 selects the second title.
		tv_curtest.setText(titles[currPageIndex % titles.length]);
	}

	private void setGuideBtnsState() {
		// Both arrows are hidden during a test; when idle the left one is hidden on page 0 and the
		// right one on the last page, index 2 of three.
		btn_left.setVisibility((isTesting || (currPageIndex == 0)) ? View.INVISIBLE : View.VISIBLE);
		btn_right.setVisibility((isTesting || (currPageIndex == views.size() - 1)) ? View.INVISIBLE : View.VISIBLE);
	}

	private OnTestListener mOnTestListener = new OnTestListener() {

		@Override
		public void onTestFinish(String testName) {
			setTestEnabled(true);
		}

		@Override
		public void onCannotTest(String testName) {
			setTestEnabled(true);
		}

		@Override
		public void onCannelTest(String testName) {
			setTestEnabled(true);
		}
	};

	private void showPageViews(int pageIndex) {
		// A new adapter is built on every call because the page set changes between one page and
		// three.
		views.clear();
		if (pageIndex == 0) {
			views.add(wlanTestGLLayout);
		} else if (pageIndex == 1) {
			views.add(wlanTestRZLayout);
		} else if (pageIndex == 2) {
			views.add(wlanTestSpeedTestLayout);
		} else {
			views.add(wlanTestGLLayout);
			views.add(wlanTestRZLayout);
			views.add(wlanTestSpeedTestLayout);
		}

		BasePagerAdapter pagerAdapter = new BasePagerAdapter(views);
		viewPager.setAdapter(pagerAdapter);
	}

	/**
	 * Index of the selected page in the full three-page pager; it is not updated while a single
	 * test page is shown.
	 */
	private int currPageIndex = 0;
	private List<View> views = new ArrayList<View>();
	private Handler mHandler = new Handler();
	/**
	 * Volatile because onDestroy sets it on the main thread and the collection thread reads it.
	 */
	private volatile boolean destroyed = false;

	private GeneralService mService;
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			LocalBinder binder = (LocalBinder) service;
			// The same service instance is passed to all three layouts before the collection
			// thread starts, so their first collectedData call already has it.
			mService = binder.getService();
			wlanTestGLLayout.setGeneralService(mService);
			wlanTestRZLayout.setGeneralService(mService);
			wlanTestSpeedTestLayout.setGeneralService(mService);
			mService.setNumber(GV.getNumber(getApplicationContext()));
			// Let each test page collect data once per second until the activity finishes
			new Thread() {
				@Override
				public void run() {
					// Calls all three layouts every second whether or not their test is running;
					// the loop ends on interrupt, when the activity is finishing, or after
					// onDestroy.
					while (!interrupted()) {
						if (isFinishing() || destroyed)
							break;
						wlanTestGLLayout.collectedData();
						wlanTestRZLayout.collectedData();
						wlanTestSpeedTestLayout.collectedData();
						SystemClock.sleep(1000L);
					}
				}
			}.start();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	public void back() {
		// Leaving during a test needs confirmation; the "是" button stops the running layout found
		// by type and then leaves through the base back, while "否" only closes the dialog.
		if (isTesting) {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(WlanTestMainView.this);
			mBuilder.setTitle("提示");
			mBuilder.setMessage("是否停止测试及退出?");
			mBuilder.setNegativeButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					int index = viewPager.getCurrentItem();
					View view = viewPager.getChildAt(index);
					if (view instanceof WlanTestGLLayout)
						wlanTestGLLayout.stopTest();
					else if (view instanceof WlanTestRZLayout)
						wlanTestRZLayout.stopTest();
					else if (view instanceof WlanTestSpeedTestLayout)
						wlanTestSpeedTestLayout.stopTest();
					WlanTestMainView.super.back();
				}
			});
			mBuilder.setPositiveButton("否", null);
			mBuilder.create();
			mBuilder.show();
		} else {
			super.back();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10001 is the request code used when the AP list is opened; the network type extra is
		// stored as testssid, and showing btn_test is what makes testing possible.
		if (requestCode == 10001 && resultCode == RESULT_OK) {
			testbssid = data.getStringExtra("testbssid");
			testssid = data.getStringExtra("testnettype");
			wlanTestTopView.setTestBssid(testbssid);
			btn_test.setVisibility(View.VISIBLE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Ordered to match the pager order of the association, authentication and speed layouts.
	 */
	private String[] titles = { "关联测试", "认证测试", "无线测速" };
}
