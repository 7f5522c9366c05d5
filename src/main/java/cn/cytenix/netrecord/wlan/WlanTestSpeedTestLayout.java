/*
 * Runs a WLAN speed test and shows it on a gauge, two line charts and text fields. startTest
 * connects to the access point set by setTestBssid on a worker thread, runs the gateway check and
 * optional login, then calls stratSpeedTest on the handler. A delay test comes next, then the
 * download test, a DNS lookup of the upload URL and the upload test, in that order. Speed
 * callbacks post UI updates through mHandler, and finish callbacks append JSON records. When the
 * upload finishes, submitData queues the whole result in the upload database and starts the upload
 * service, and the listener is told the test is done.
 */
package cn.cytenix.netrecord.wlan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.cmcc.CMCCTest;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestConfItem;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.datacollect.TestInfoHttp;
import cn.cytenix.netrecord.datacollect.TestInfoHttp_upload;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.LineChartView;
import cn.cytenix.netrecord.ui.MTProgress;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.Tools;
import cn.cytenix.util.UploadDB;
import cn.cytenix.util.test.DelayTest;
import cn.cytenix.util.test.DnsTest;
import cn.cytenix.util.test.OnDelayListener;
import cn.cytenix.util.test.OnDnsListener;
import cn.cytenix.util.test.OnHttpListener;
import cn.cytenix.util.test.SpeedTest;
import cn.cytenix.util.test.SpeedTest_Upload;
import cn.cytenix.util.test.WifiConnectTest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also a Handler.Callback, so that the reply to the external IP request in stratSpeedTest comes
 * back through handleMessage.
 */
public class WlanTestSpeedTestLayout extends ScrollView implements
		Handler.Callback {
	private ImageView speed_needle;
	public LineChartView mLineChartView_down;
	public LineChartView mLineChartView_upload;

	/**
	 * Request path stored with each queued record in submitData; unlike the test URLs, it is never
	 * overridden by configuration.
	 */
	private String url = "/submit/DataSpeedTest.aspx";

	private TestInfoHttp testInfoHttp;
	private TestInfoHttp_upload testInfoHttp_upload;
	private SpeedTest st_download;
	private SpeedTest_Upload st_upload;
	private TextView tv_delay;
	private TextView tv_download_avgspeed, tv_download_avgspeed_unit;
	private TextView tv_upload_avgspeed, tv_upload_avgspeed_unit;
	private TextView tv_total_flow, tv_total_flow_unit;
	private TextView tv_download_maxspeed, tv_download_maxspeed_unit;
	private TextView tv_upload_maxspeed, tv_upload_maxspeed_unit;
	/**
	 * Filled by handleMessage from the external IP reply and sent as ip_ext in the submitted
	 * general object.
	 */
	private String Ip_ept = "";

	/**
	 * Latest per-sample speeds, set in the speed callbacks and zeroed when each phase finishes;
	 * collectedData stamps them onto each collected cell record.
	 */
	private int curspeed_down = 0;
	private int curspeed_upload = 0;
	/**
	 * Best averages and peaks across finish callbacks, reset to zero at the start of each
	 * stratSpeedTest run.
	 */
	private long maxavgspeed_down, maxavgspeed_up, maxspeed_down,
			maxspeed_up;

	/**
	 * Transferred sizes per finished phase: index 0 is the download size, index 1 the upload size;
	 * updateView_upload relies on index 0 being present.
	 */
	private List<Float> listflow = new ArrayList<Float>();
	/**
	 * Every download speed sample in arrival order, used for the chart, the live maximum and the
	 * standard deviation in OnFinish.
	 */
	private List<Double> speedlist = new ArrayList<Double>();
	private List<Double> speedlist_upload = new ArrayList<Double>();
	// 是否正在测试
	private boolean isTesting = false;
	/**
	 * Created in init, so it posts to the thread that built the view; every widget update from the
	 * worker and test callbacks goes through it.
	 */
	private Handler mHandler;
	private MTProgress mtProgress;

	private GeneralService generalService;

	private JSONObject mGeneralJSONObj;
	private JSONArray mHttpJSONArray;
	private JSONArray mHttpJSONArray_upload;

	private JSONArray mobilemaininfo = new JSONArray();// 当前主服务小区
	private JSONArray mobilenrelinfo = new JSONArray();// 当前邻区
	private JSONArray wifiinfo = new JSONArray();// wifi当前AP
	/**
	 * Defaults, replaced in init when the test configuration has matching entries.
	 */
	public String testUrlName = "http://203.0.113.10";
	public String testUrl = "http://203.0.113.10/test/200M.dat";
	public String testUploadUrl = "http://203.0.113.10:8090/uep/HttpUploadTest.aspx";
	private String url_extip = "/ipparse/GetExtIP.aspx";
	private String testDelayUrl = "http://203.0.113.20:8040/pingtest.txt";

	/**
	 * Any value other than 1 makes ControlZZ divide the speed by 8 before mapping it to the gauge,
	 * and it picks the unit formatting in every Tools call.
	 */
	public static int ybType = 1;// 1:kb/s;2:kB/s
	private String dataType = "";
	/**
	 * True only after a successful login in startTest; the finish paths read it to decide whether
	 * a logout thread is needed, and they clear it there.
	 */
	private boolean isLoginCmcc = false;
	private CMCCTest cmccTest;
	private OnTestListener mOnTestListener = null;
	private WifiConnectTest wifiConnectTest;
	/**
	 * Set by callers before startTest: the BSSID chooses the access point to join, and the SSID is
	 * written into the download record.
	 */
	private String testbssid = "", testssid = "";

	public void setGeneralService(GeneralService generalService) {
		this.generalService = generalService;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setOnTestListener(OnTestListener mOnTestListener) {
		this.mOnTestListener = mOnTestListener;
	}

	public WlanTestSpeedTestLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WlanTestSpeedTestLayout(Context context) {
		super(context);
		init();
	}

	/**
	 * Inflates the layout, binds all widgets and shows zeros, then reads the URLs from the
	 * configuration; for each test type only the first configured item is used.
	 */
	private void init() {
		mHandler = new Handler();
		wifiConnectTest = new WifiConnectTest(getContext());
		View.inflate(getContext(), R.layout.wlantestspeedtestlayout, this);
		speed_needle = (ImageView) findViewById(R.id.speed_needle);
		mLineChartView_down = (LineChartView) findViewById(R.id.lineChartViewDown);
		mLineChartView_upload = (LineChartView) findViewById(R.id.lineChartViewUp);

		tv_delay = (TextView) findViewById(R.id.tv_delay);
		tv_download_avgspeed = (TextView) findViewById(R.id.tv_download_avgspeed);
		tv_download_avgspeed_unit = (TextView) findViewById(R.id.tv_download_avgspeed_unit);

		tv_upload_avgspeed = (TextView) findViewById(R.id.tv_upload_avgspeed);
		tv_upload_avgspeed_unit = (TextView) findViewById(R.id.tv_upload_avgspeed_unit);

		tv_total_flow = (TextView) findViewById(R.id.tv_total_flow);
		tv_total_flow_unit = (TextView) findViewById(R.id.tv_total_flow_unit);

		tv_download_maxspeed = (TextView) findViewById(R.id.tv_download_maxspeed);
		tv_download_maxspeed_unit = (TextView) findViewById(R.id.tv_download_maxspeed_unit);

		tv_upload_maxspeed = (TextView) findViewById(R.id.tv_upload_maxspeed);
		tv_upload_maxspeed_unit = (TextView) findViewById(R.id.tv_upload_maxspeed_unit);
		resetView();

		// A single progress dialog shared by the connect, gateway and logout stages; worker
		// threads change its text only through setProgressContent.
		mtProgress = new MTProgress(getContext(), "检测测试环境中...");
		// 数据流量下载
		List<TestConfItem> downloadconfig = new ArrayList<TestConfItem>();
		// If the download config is empty or null, the built-in download URL stays in force.
		downloadconfig = TestConfUtil.getInstance(getContext())
				.getFuncTestItems("WLAN测试", "HTTP下载测试");
		if (downloadconfig != null && !downloadconfig.isEmpty()) {
			testUrlName = downloadconfig.get(0).getDestName();
			testUrl = downloadconfig.get(0).getDestUrl();

		}

		// 数据流量上传
		List<TestConfItem> uploadconfig = new ArrayList<TestConfItem>();
		uploadconfig = TestConfUtil.getInstance(getContext())
				.getFuncTestItems("WLAN测试", "HTTP上传测试");
		if (uploadconfig != null && !uploadconfig.isEmpty()) {
			testUrlName = uploadconfig.get(0).getDestName();
			testUploadUrl = uploadconfig.get(0).getDestUrl();
		}

		// The first HTTP_PING entry replaces the delay-test URL.
		List<TestConfItem> pingconfig = TestConfUtil.getInstance(getContext())
				.getFuncTestItems("WLAN测试", "HTTP_PING");
		if (pingconfig != null && !pingconfig.isEmpty()) {
			testDelayUrl = pingconfig.get(0).getDestUrl();
		}

	}

	/**
	 * Clearing isTesting first makes the connect loop return, the speed callbacks drop their
	 * samples and the upload OnFinish take its cancel branch. Exceptions from stopping each test
	 * are caught on their own, so a failure in one does not keep the other from stopping.
	 */
	public void stopTest() {
		isTesting = false;
		if (wifiConnectTest != null) {
			wifiConnectTest.stopConnect();
		}
		if (mOnTestListener != null)
			mOnTestListener.onCannelTest(WlanTestSpeedTestLayout.class
					.getName());
		if (st_download != null) {
			try {
				st_download.StopTest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (st_upload != null) {
			try {
				st_upload.StopTest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onDestroy() {
		wifiConnectTest.onDestroy();
	}

	/**
	 * 15000 ms per phase; chart x counts use it divided by 1000 and times 2, for example
	 * 15000/1000*2 = 30 points.
	 */
	public int getTestTimeLength() {
		return 15000;
	}

	public void setTestBssid(String testbssid) {
		this.testbssid = testbssid;
	}

	public void setTestSsid(String testssid) {
		this.testssid = testssid;
	}

	/**
	 * Safe to call from worker threads, because the text change runs on the handler thread.
	 */
	public void setProgressContent(final String content) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mtProgress.setContent(content);
			}
		});
	}

	/**
	 * The CMCC user and password come from the CMCCInfo preferences, and an empty string is used
	 * when they are absent. Every network step runs on a new thread, and the result is handed back
	 * to the UI through mHandler posts.
	 */
	public void startTest() {
		isLoginCmcc = false;
		mtProgress.show();
		SharedPreferences mPreferences = getContext().getSharedPreferences(
				"CMCCInfo", Context.MODE_PRIVATE);
		final String cmccuser = mPreferences.getString("cmccuser", "");
		final String cmccpwd = mPreferences.getString("cmccpwd", "");
		isTesting = true;
		new Thread() {
			public void run() {
				int connectCount = 0;
				boolean connectSuccess = false;
				setProgressContent("连接热点中...");
				// Up to 3 tries with 500 ms between them; stopTest ends the loop at the start of
				// the next try.
				while (connectCount < 3) {
					if (!isTesting)
						return;
					if (wifiConnectTest.isConnectToAppointAp(testbssid)) {
						connectSuccess = true;
						break;
					}
					int connectWifiTime = wifiConnectTest
							.connectWifiAp(testbssid);
					// A connect time counts as success only when it lies strictly between 0 and
					// 500*30 = 15000; a value of 0, a negative value or one of 15000 or more
					// counts as a failed try.
					if (connectWifiTime < 500 * 30
							&& connectWifiTime > 0) {
						connectSuccess = true;
						break;
					}
					connectCount++;
					SystemClock.sleep(500);
				}
				if (connectSuccess) {
					setProgressContent("获取网关中...");
					cmccTest = new CMCCTest();
					String errorInfo = "";
					setProgressContent("检测网关中...");
					// state 1 means login is needed first, state 0 is a gateway mismatch that
					// aborts the test, and any other value starts the speed test without logging
					// in.
					int state = cmccTest.checkTestCondition(errorInfo);
					if (state == 1) {
						setProgressContent("正在上线...");
						if (cmccTest.login(cmccuser, cmccpwd, errorInfo, "")) {
							isLoginCmcc = true;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									stratSpeedTest();
								}
							});
						} else {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mtProgress.hide();
									IToast.show(getContext(),
											"上线失败，请重新测试或手动上线在测试!", 16);
								}
							});
							if (mOnTestListener != null)
								mOnTestListener
										.onCannotTest(WlanTestSpeedTestLayout.class
												.getName());
						}
					} else if (state == 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mtProgress.hide();
								IToast.show(getContext(), "网关匹配失败,请联系管理人!", 16);
							}
						});
						if (mOnTestListener != null)
							mOnTestListener
									.onCannotTest(WlanTestSpeedTestLayout.class
											.getName());
					} else {
						// No login here, so isLoginCmcc stays false and no logout runs when the
						// test ends.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								stratSpeedTest();
							}
						});
					}
				} else {
					// isTesting is cleared only on this path; on the login and gateway failure
					// paths it stays true.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mtProgress.hide();
							IToast.show(getContext(), "连接热点失败!", 16);
						}
					});
					isTesting = false;
					if (mOnTestListener != null)
						mOnTestListener.onCannotTest(WlanTestSpeedTestLayout.class
								.getName());
				}
			}
		}.start();
	}

	/**
	 * Runs on the handler thread. It resets the run state, then lets the delay test trigger
	 * StartTest, so the download record object exists before any download callback uses it.
	 */
	private void stratSpeedTest() {
		mtProgress.hide();
		// The reply is handled in handleMessage; the code does not wait for it, so Ip_ept may
		// still hold a value from an earlier run when it is submitted.
		NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(
				getContext(), new MtnosHttpHandler(this, getContext()), url_extip,
				null);
		maxavgspeed_down = 0;
		maxavgspeed_up = 0;
		maxspeed_down = 0;
		maxspeed_up = 0;
		lastdegrees = 0;
		isTesting = true;
		listflow.clear();
		// Sizes both charts to the sample count of one phase before any data arrives.
		mLineChartView_down.setXcount(getTestTimeLength() / 1000 * 2);
		mLineChartView_upload.setXcount(getTestTimeLength() / 1000 * 2);
		readyToTest();
		// testInfoHttp is fetched and given its SSID and IP in this callback; StartTest is posted
		// only after that, because the download OnFinish writes into testInfoHttp.
		DelayTest delayTest = new DelayTest(6, testDelayUrl);
		delayTest.setOnDelayListener(new OnDelayListener() {
			@Override
			public void OnFinish(final long delay, String ip, int jitter,
					int lossrate, String pingtext) {
				testInfoHttp = generalService.getHttpInfo();
				testInfoHttp.setSsid(testssid);
				testInfoHttp.setIp(ip);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						tv_delay.setText(delay + "");
					}
				});
				StartTest startTest = new StartTest();
				mHandler.post(startTest);
			}
		});
		delayTest.starttest();
	}

	/**
	 * Puts all readings back to 0 with their zero-value units; it touches widgets, so callers off
	 * the UI thread post it.
	 */
	private void resetView() {

		tv_delay.setText("0");

		tv_download_avgspeed.setText("0");
		tv_download_avgspeed_unit.setText(Tools.getUnit(0, ybType==1));

		tv_upload_avgspeed.setText("0");
		tv_upload_avgspeed_unit.setText(Tools.getUnit(0, ybType==1));

		tv_total_flow.setText("0");
		tv_total_flow_unit.setText(Tools.getFlowUnit(0));

		tv_download_maxspeed.setText("0");
		tv_download_maxspeed_unit.setText(Tools.getUnit(0, ybType==1));

		tv_upload_maxspeed.setText("0");
		tv_upload_maxspeed_unit.setText(Tools.getUnit(0, ybType==1));
	}

	/**
	 * Angle the needle was last drawn at; each animation starts from it, and stratSpeedTest and
	 * readyToTest put it back to 0.
	 */
	private float lastdegrees = 0f;

	// 将速度换算成指针角度，每段刻度占30度
	private void ControlZZ(float sd) {

		// Maps speed onto six 30-degree bands whose ends are not evenly spaced, with linear steps
		// inside each band. Example for ybType 1 and sd = 300: it is in (128, 512], so the angle
		// is 30 + (300-128)*30/384 = 30 + 13.4375 = 43.4375 degrees.
		float nowdegrees = 0f;
		if (ybType == 1) {
			if (sd <= 128) {
				nowdegrees = sd * 30 / 128;
			} else if (sd > 128 && sd <= 512) {
				nowdegrees = 30 + (sd - 128) * 30 / 384;
			} else if (sd > 512 && sd <= 2048) {
				nowdegrees = 60 + (sd - 512) * 30 / 1536;
			} else if (sd > 2048 && sd <= 16384) {
				nowdegrees = 90 + (sd - 2048) * 30 / 14336;
			} else if (sd > 16384 && sd <= 32768) {
				nowdegrees = 120 + (sd - 16384) * 30 / 16384;
			} else if (sd > 32768 && sd <= 131072) {
				nowdegrees = 150 + (sd - 32768) * 30 / 98304;
			} else {
				// Anything above the last band is clamped at 180 degrees.
				nowdegrees = 180;
			}
		} else {
			// Band ends here are in sd/8; for example sd = 2048 gives tmpsd = 256, which maps to
			// 30 + 128*30/128 = 60 degrees.
			float tmpsd = sd /8;
			if (tmpsd <= 128) {
				nowdegrees = tmpsd * 30 / 128;
			} else if (tmpsd > 128 && tmpsd <= 256) {
				nowdegrees = 30 + (tmpsd - 128) * 30 / 128;
			} else if (tmpsd > 256 && tmpsd <= 512) {
				nowdegrees = 60 + (tmpsd - 256) * 30 / 256;
			} else if (tmpsd > 512 && tmpsd <= 2048) {
				nowdegrees = 90 + (tmpsd - 512) * 30 / 1536;
			} else if (tmpsd > 2048 && tmpsd <= 4096) {
				nowdegrees = 120 + (tmpsd - 2048) * 30 / 2048;
			} else if (tmpsd > 4096 && tmpsd <= 16384) {
				nowdegrees = 150 + (tmpsd - 4096) * 30 / 12288;
			} else {
				nowdegrees = 180;
			}
		}

		showAnimation(nowdegrees, lastdegrees);
	}

	/**
	 * 使用动画将指针从上一个位置转向当前位置
	 **/
	public synchronized void showAnimation(float nowdegrees, float ldegrees) {
		// Rotation pivots on the needle view's own center, so the image must be laid out before
		// its width and height are non-zero.
		final float centerX = speed_needle.getWidth() / 2f;
		final float centerY = speed_needle.getHeight() / 2f;
		RotateAnimation rotateAnimation = new RotateAnimation(ldegrees,
				nowdegrees, centerX, centerY);
		// fillAfter keeps the needle at the new angle once the 450 ms animation ends, so the next
		// animation starts from where this one stopped.
		rotateAnimation.setDuration(450);
		rotateAnimation.setFillAfter(true);
		speed_needle.startAnimation(rotateAnimation);

		lastdegrees = nowdegrees;
	}

	/**
	 * Posted once per run by the delay-test callback. It builds both tests with their listeners
	 * but starts only the download test; the upload test is started from the download OnFinish.
	 */
	public class StartTest implements Runnable {

		@Override
		public void run() {

			// Sample lists and charts are cleared here, not in readyToTest, so the delay phase
			// never shows old curves.
			speedlist.clear();
			speedlist_upload.clear();
			mLineChartView_down.update(null, getTestTimeLength()
					/ 1000 * 2);
			mLineChartView_upload.update(null, getTestTimeLength() / 1000
					* 2);

			final int testtimelength = getTestTimeLength();
			st_download = new SpeedTest(getContext(),
					1, testtimelength, testUrl, 4);
			st_download.AddOnHttpListener(new OnHttpListener() {
				@Override
				public void OnSpeedListen(int speed) {
				}

				@Override
				public void OnSpeedListen(final int speed, final int avgspeed,
						final float loadsize) {
					// Samples that arrive after stopTest are dropped, so neither the gauge nor the
					// charts move.
					if (!isTesting)
						return;
					curspeed_down = speed;// 保存最新网络速度
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							updateView(speed, avgspeed, loadsize);
						}
					});
				}

				@Override
				public void OnFinish(long delay, int avgspeed, int maxspeed,
						int loadsuccesscount, float loadsize) {

					// Only raises the best values already held, so across runs in one session each
					// holds the maximum seen since stratSpeedTest last reset it.
					if (avgspeed > maxavgspeed_down) {
						maxavgspeed_down = avgspeed;

					}
					if (maxspeed > maxspeed_down) {
						maxspeed_down = maxspeed;
					}
					// This is index 0 of listflow, which updateView_upload adds to the live upload
					// size.
					listflow.add(loadsize);
					// The spread of all download samples around the reported average goes into the
					// record's stability field.
					double standarddeviationspeed = Tools
							.getStandardDeviation(speedlist, avgspeed);
					curspeed_down = 0;
					try {
						testInfoHttp.setEndtime(DateTimeUtil
								.getCurrDateTimeStr());
						testInfoHttp.setDl_speed(avgspeed);
						testInfoHttp.setDl_delay((int) delay);
						testInfoHttp.setDl_stable(standarddeviationspeed);
						testInfoHttp.setDl_maxspeed(maxspeed);
						testInfoHttp.setDl_size(loadsize);
						testInfoHttp.setDl_filenum(loadsuccesscount);
						// The record is appended only if every setter succeeds; an exception skips
						// the download record but still lets the upload phase start.
						mHttpJSONArray.put(testInfoHttp.getJsonObject());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The upload phase starts from this DNS callback: the resolved IP goes into a
					// fresh upload record, and only then does the upload test run.
					DnsTest dnsTest = new DnsTest(testUploadUrl);
					dnsTest.setOnDnsListener(new OnDnsListener() {
						@Override
						public void OnFinish(String ip, long dns_dur_micorsec) {
							testInfoHttp_upload = generalService
									.getHttpInfo_upload();
							testInfoHttp_upload.setIp(ip);
							st_upload.StartTest();
						}
					});
					dnsTest.startTest();
				}
			});
			// Built here, before the download starts, so that st_upload exists when the download
			// OnFinish chain reaches it.
			st_upload = new SpeedTest_Upload(getContext(), testtimelength,
					4, testUploadUrl);
			st_upload.AddOnHttpListener(new OnHttpListener() {

				@Override
				public void OnSpeedListen(int speed) {
				}

				@Override
				public void OnSpeedListen(final int speed, final int avgspeed,
						final float loadsize) {
					if (!isTesting)
						return;
					curspeed_upload = speed;// 保存最新网络速度
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							updateView_upload(speed, avgspeed, loadsize);
						}
					});

				}

				@Override
				public void OnFinish(long delay, int avgspeed, int maxspeed,
						int loadsuccesscount, float loadsize) {
					// After a cancel, nothing is recorded or submitted; only an active login is
					// closed on a background thread, and isLoginCmcc is cleared first so that this
					// logout runs once.
					if (!isTesting) {
						if (isLoginCmcc) {
							isLoginCmcc = false;
							// 下线是网络操作，不能在主线程
							new Thread() {
								public void run() {
									String errorInfo = "";
									cmccTest.logout(errorInfo);
								}
							}.start();
						}
						return;
					}
					if (avgspeed > maxavgspeed_up) {
						maxavgspeed_up = avgspeed;
					}
					if (maxspeed > maxspeed_up) {
						maxspeed_up = maxspeed;
					}
					// Index 1 of listflow; it is recorded but read nowhere in this class.
					listflow.add(loadsize);

					try {
						double standarddeviationspeed_upload = Tools
								.getStandardDeviation(speedlist_upload,
										avgspeed);
						testInfoHttp_upload.setUl_speed(avgspeed);
						testInfoHttp_upload
								.setUl_stable(standarddeviationspeed_upload);
						testInfoHttp_upload.setUl_maxspeed(maxspeed);
						testInfoHttp_upload.setUl_size(loadsize);
						testInfoHttp_upload.setUl_filenum(loadsuccesscount);
						testInfoHttp_upload.setEndtime(DateTimeUtil
								.getCurrDateTimeStr());
						mHttpJSONArray_upload.put(testInfoHttp_upload
								.getJsonObject());

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Zeroing the live speed lets collectedData calls after this point record 0
					// for upload.
					curspeed_upload = 0;
					// Wrap-up runs on the handler thread. The needle returns to 0, isTesting is
					// cleared so that collectedData stops, and the data is queued before the
					// listener is told the test is done.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							ControlZZ(0);
							isTesting = false;
							submitData();
							// The dialog shows "logging off" while a worker thread logs out, and
							// it is hidden on the handler thread afterwards; a failed logout only
							// shows a toast.
							if (isLoginCmcc) {
								mtProgress.show();
								mtProgress.setContent("下线中...");
								// 下线是网络操作，不能在主线程
								new Thread() {
									public void run() {
										String errorInfo = "";
										final boolean isLogout = cmccTest.logout(errorInfo);
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												if (!isLogout) {
													IToast.show(getContext(), "下线失败", 16);
												}
												mtProgress.hide();
											}
										});
									}
								}.start();
							}
							if (mOnTestListener != null)
								mOnTestListener
										.onTestFinish(WlanTestSpeedTestLayout.class
												.getName());
						}
					});
				}
			});
			// Only the download starts here; the upload follows through the download OnFinish and
			// the DNS lookup.
			st_download.StartTest();
		}
	}

	/**
	 * Runs on the handler thread once per download sample. It moves the needle, records the
	 * sample, and redraws the chart with a y-axis top of 1.2 times the highest sample so far,
	 * rounded up.
	 */
	private void updateView(int speed, int avgspeed, float loadsize) {
		ControlZZ(speed);
		speedlist.add((double) speed);
		double maxspeed = getMaxspeed2(speedlist);
		tv_download_maxspeed.setText(Tools.FormatUnitWithoutUnit(
				(long) maxspeed, ybType==1));
		tv_download_maxspeed_unit.setText(Tools.getUnit((long) maxspeed, ybType==1));

		tv_download_avgspeed.setText(Tools.FormatUnitWithoutUnit(avgspeed, ybType==1));
		tv_download_avgspeed_unit.setText(Tools.getUnit(avgspeed, ybType==1));
		tv_total_flow.setText(Tools.FormatFlowWithoutUnit(loadsize));
		tv_total_flow_unit.setText(Tools.getFlowUnit(loadsize));
		List<Float> tmplist = new ArrayList<Float>();
		for (int i = 0; i < speedlist.size(); i++) {
			tmplist.add(speedlist.get(i).floatValue());
		}
		// A new float list is built each time because the chart takes List<Float> while samples
		// are kept as doubles.
		mLineChartView_down.update(tmplist, getMaxspeed(speedlist));
	}

	/**
	 * The upload twin of updateView, except that the total-flow field shows download plus upload
	 * bytes.
	 */
	private void updateView_upload(int speed, int avgspeed, float loadsize) {
		ControlZZ(speed);
		speedlist_upload.add((double) speed);
		double maxspeed = getMaxspeed2(speedlist_upload);
		tv_upload_maxspeed.setText(Tools.FormatUnitWithoutUnit(
				(long) maxspeed, ybType==1));
		tv_upload_maxspeed_unit.setText(Tools.getUnit((long) maxspeed, ybType==1));
		tv_upload_avgspeed.setText(Tools.FormatUnitWithoutUnit(avgspeed, ybType==1));
		tv_upload_avgspeed_unit.setText(Tools.getUnit(avgspeed, ybType==1));
		// listflow.get(0) is the finished download size, so for example 50 downloaded plus 20
		// uploaded so far shows 70; it assumes the download OnFinish ran first, which the start
		// order ensures.
		tv_total_flow.setText(Tools.FormatFlowWithoutUnit(listflow.get(0)
				+ loadsize));
		tv_total_flow_unit.setText(Tools
				.getFlowUnit(listflow.get(0) + loadsize));
		List<Float> tmplist = new ArrayList<Float>();
		for (int i = 0; i < speedlist_upload.size(); i++) {
			tmplist.add(speedlist_upload.get(i).floatValue());
		}
		mLineChartView_upload.update(tmplist, getMaxspeed(speedlist_upload));
	}

	/**
	 * Plain maximum; an empty list gives 0, and since speeds are non-negative the 0 start never
	 * hides a real value.
	 */
	private double getMaxspeed2(List<Double> speedlist) {
		double max = 0;
		for (int i = 0; i < speedlist.size(); i++) {
			if (speedlist.get(i) > max) {
				max = speedlist.get(i);
			}
		}
		return max;
	}

	/**
	 * Chart ceiling with 20% headroom. One sample gives floor(x*1.2)+1, so 100 becomes 121; more
	 * samples give ceil(max*1.2), so 250 becomes 300 and 251 becomes 302 (301.2 rounded up); an
	 * empty list gives 0.
	 */
	private int getMaxspeed(List<Double> speedlist) {
		if (speedlist.size() > 0 && speedlist.size() < 2) {
			return (int) (speedlist.get(0) * 1.2) + 1;
		}
		double max = 0;
		for (int i = 0; i < speedlist.size(); i++) {
			if (speedlist.get(i) > max) {
				max = speedlist.get(i);
			}
		}
		max = max * 1.2;
		return max > (int) max ? ((int) max + 1) : (int) max;
	}

	/**
	 * 需要初始化的参数
	 */
	public void readyToTest() {
		// Starts a new result set: fresh JSON arrays replace the old ones, so records from an
		// earlier run are not submitted again. resetView is posted because this method may be
		// called off the UI thread.
		isTesting = true;
		if (isTesting) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					resetView();
				}
			});
			lastdegrees = 0f;
			try {
				// If fetching the general info throws, mGeneralJSONObj keeps its earlier value.
				mGeneralJSONObj = generalService.getGeneralInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mHttpJSONArray = new JSONArray();
			mHttpJSONArray_upload = new JSONArray();
			mobilemaininfo = new JSONArray();
			mobilenrelinfo = new JSONArray();
			wifiinfo = new JSONArray();
			curspeed_down = 0;
			curspeed_upload = 0;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean result = false;
		// Only a message whose what equals url_extip.hashCode() is consumed; its obj is read as a
		// JSONObject holding Ip_ext. Any other message returns false and is left to other
		// handling.
		if (msg.what == url_extip.hashCode()) {
			JSONObject obj = (JSONObject) msg.obj;
			try {
				Ip_ept = obj.getString("Ip_ext");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = true;
		}
		return result;
	}

	/**
	 * Runs on the handler thread at the end of a run. It merges the end-of-test location and time
	 * into the general object, wraps it with all collected arrays, and stores the result as a
	 * pending upload instead of sending it directly.
	 */
	private void submitData() {

		try {
			JSONObject resultObj = new JSONObject();
			try {
				mGeneralJSONObj.put("type", dataType);
				mGeneralJSONObj.put("address", generalService.getAddr());
				mGeneralJSONObj.put("ip_ext", Ip_ept);

				mGeneralJSONObj.put("longitude_baidu_end",
						generalService.getBaiduLng());
				mGeneralJSONObj.put("latitude_baidu_end",
						generalService.getBaiduLat());
				mGeneralJSONObj.put("longitude_wgs84_end",
						generalService.getWgs84Lng());
				mGeneralJSONObj.put("latitude_wgs84_end",
						generalService.getWgs84Lat());
				mGeneralJSONObj.put("baidu_address_end", generalService.getAddr());
				mGeneralJSONObj.put("endtime", DateTimeUtil.getCurrDateTimeStr());
				resultObj.put("general", mGeneralJSONObj);
				resultObj.put("http", mHttpJSONArray);
				resultObj.put("http_upload", mHttpJSONArray_upload);
				resultObj.put("cap_main", mobilemaininfo);
				resultObj.put("cap_nrel", mobilenrelinfo);
				resultObj.put("cap_wifi", wifiinfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs until serializing works, retrying every 100 ms on failure; the first success
			// inserts the record and breaks out.
			while (true) {
				String result;
				try {
					result = resultObj.toString();
				} catch (Exception e) {
					e.printStackTrace();
					SystemClock.sleep(100);
					continue;
				}
				SQLiteHelperOfUploadData sqlHelper_upload = new SQLiteHelperOfUploadData(
						getContext());
				SQLiteDatabase db_upload = sqlHelper_upload.getWritableDatabase();

				// The row id is the current time in milliseconds as a string, so two submits in
				// the same millisecond would share an id.
				String id = new Date().getTime() + "";
				// The payload is stored form-encoded as reqJSONStr=<json>, together with the
				// request path and data type, for the upload service to send later.
				UploadDB.Insert(db_upload, id, dataType, url, "reqJSONStr="
						+ result, 1);
				db_upload.close();
				// The service is started only when it is not already running, so repeated submits
				// do not start it twice.
				if (!Tools.isServiceRunning(getContext(),
						CheckforuploadService.class.getName())) {
					getContext().startService(
							new Intent(getContext(),
									CheckforuploadService.class));
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						IToast.show(getContext(), "测试完成!提交数据已进入队列", 16);
					}
				});
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 采集当前主服务小区最小组网信息
	public void collectedData() {
		// Does nothing unless a test is running. Each call appends one serving-cell snapshot
		// tagged with the current speeds, and it adds every current neighbour cell and access
		// point entry to the arrays that submitData sends.
		try {
			if (isTesting) {
				// 当前主服务小区
				JSONObject cur = generalService.getCellInfo().optJSONObject("current");
				// The object is appended before the speed fields are added; the array holds the
				// same object, so the added fields still appear in the submitted JSON.
				mobilemaininfo.put(cur);
				cur.put("dl_speed", curspeed_down);// 下载速度
				cur.put("ul_speed", curspeed_upload);// 上传速度
				JSONArray tmpjarray = generalService.getCellInfo().optJSONArray("nrel");
				if (tmpjarray != null) {
					for (int i = 0; i < tmpjarray.length(); i++) {
						mobilenrelinfo.put(tmpjarray.getJSONObject(i));
					}
				}
				// 当前连接的AP
				JSONArray wifijarray = generalService.getWifiInfo();
				if (wifijarray != null) {
					for (int i = 0; i < wifijarray.length(); i++)
						wifiinfo.put(wifijarray.getJSONObject(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

}
