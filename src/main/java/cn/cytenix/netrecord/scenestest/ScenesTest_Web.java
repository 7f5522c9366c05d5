/*
 * Runs a repeated page-load test in a WebView: each URL from the config is loaded a set number of
 * times, and each load is timed and its received bytes counted, then shown as a row and stored as
 * JSON. StartTest starts a thread that calls test(), which posts the load through mHandler. The
 * WebViewClient callbacks close each run, record it, blank the page and start a new thread that
 * sleeps the configured gap before calling test() again. The callbacks and test() share testindex,
 * testurl, begintime, finishtime and lasttraffic. A posted timeout runnable stops loading when a
 * page runs past the configured limit.
 */
package cn.cytenix.netrecord.scenestest;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestInfoWeb;
import cn.cytenix.netrecord.db.SQLiteHelperOfTestData;
import cn.cytenix.netrecord.db.TestDataDB;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;

public class ScenesTest_Web {
	private Context context;

	private TextView tv_scenestest_title; // 场景测试名称
	private TextView tv_config; // 测试需要显示的配置
	private LinearLayout ll_item; // 测试结果列表
	private WebView mWebView;
	private View view;

	private String testurl; // 测试的url地址或ip地址
	/**
	 * Built with no Looper argument, so it runs its work on the thread that constructs this
	 * object; WebView calls and new rows are all posted through it.
	 */
	private Handler mHandler = new Handler();
	private Thread mThread;
	private GeneralService mService;
	private Config_Web config;
	private boolean isTestting = false;
	private int testindex = 0; // 测试次数
	/**
	 * -1 means the current run is still open; test() sets it back to -1 before each load, and the
	 * finish callback acts only while it is -1.
	 */
	private long finishtime = -1; // 页面下载完成时间 ms
	/**
	 * -1 until the first non-blank page start of a run.
	 */
	private long begintime = -1;// 开始加载时间
	/**
	 * Bytes received by this app's uid when the run started, used as the baseline for the download
	 * size.
	 */
	private long lasttraffic = -1; // 测试前已下载流量
	private SQLiteHelperOfTestData sqlHelper = null;;
	private TestInfoWeb testInfoWeb = new TestInfoWeb(); // web测试时的测试信息

	private OnTestFinishListener mOnTestFinishListener = null;

	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void AddOnTestFinishListener(OnTestFinishListener onTestFinishListener) {
		mOnTestFinishListener = onTestFinishListener;
	}

	/**
	 * initView runs here and reads config.getTestcount(), so config_web must be non-null.
	 */
	public ScenesTest_Web(Context ctx, final Config_Web config_web, GeneralService generalService,
			SQLiteHelperOfTestData sqlhelper) {
		this.context = ctx;
		this.config = config_web;
		this.mService = generalService;
		sqlHelper = sqlhelper;

		initView();
	}

	public void setConfig(Config_Web config) {
		this.config = config;
	}

	public void setmService(GeneralService generalService) {
		this.mService = generalService;
	}

	protected void initView() {
		view = View.inflate(context, R.layout.scenestest_web, null);

		tv_scenestest_title = (TextView) view.findViewById(R.id.tv_scenestest_title);
		tv_scenestest_title.setText("浏览器呈现测试");
		tv_config = (TextView) view.findViewById(R.id.tv_config);
		tv_config.setText(String.format("测试%d次", config.getTestcount()));
		ll_item = (LinearLayout) view.findViewById(R.id.ll_item);

		View v = view.findViewById(R.id.view);
		// Returning true consumes every touch on this view.
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// 创建WebView组件
		mWebView = (WebView) view.findViewById(R.id.webView1);
		mWebView.getSettings().setUserAgentString("Android");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				MyLog.d("netlog", "url start:" + url);
				Log.e("TAG", "url start:" + url);
				// The about:blank loads between runs are skipped, so they neither start nor end a
				// run.
				if (!url.equals("about:blank")) {
					// Only the first start of a run sets the clock and the traffic baseline; later
					// starts in the same run leave them unchanged.
					if (begintime == -1) {
						begintime = SystemClock.elapsedRealtime();
						lasttraffic = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				MyLog.d("netlog", "url finish:" + url);
				Log.e("TAG", "url finish:" + url);
				if (!url.equals("about:blank")) {
					// Only the first finish of a run is handled; duplicate finishes, and finishes
					// after an error set finishtime to 0, are ignored.
					if (finishtime == -1) {
						mHandler.removeCallbacks(mRunnable_web);

						// A finish with no recorded start leaves the duration at -1, which shows
						// as N/A.
						if (begintime == -1) {
							finishtime = -1;
						} else {
							finishtime = SystemClock.elapsedRealtime() - begintime;
						}

						// Copies are taken because testindex and testurl change before the posted
						// row is built.
						final int tmptestindex = testindex;
						final String tempurl = testurl;
						final long downloadsize = (TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) - lasttraffic);
						final long tmpfinishtime = finishtime;
						// Kilobits per second: bytes/1024 gives KB, divided by seconds, times 8.
						// Example: 512000 bytes in 2000 ms gives 500 / 2 * 8 = 2000. The byte
						// count covers everything this uid received in that time, not only the
						// page.
						final long l = finishtime == -1 ? -1
								: (long) (downloadsize / 1024f / (finishtime / 1000f) * 8);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								AddItem(tmptestindex + 1, tempurl, l, tmpfinishtime);
							}
						});

						testInfoWeb.setEndtime(DateTimeUtil.getCurrDateTimeStr());
						testInfoWeb.setDuration((int) tmpfinishtime);
						testInfoWeb.setDl_size((int) downloadsize);
						// A storage failure is printed and the test goes on to the next run.
						try {
							SQLiteDatabase db = sqlHelper.getWritableDatabase();
							TestDataDB.insertTestData(db, 8, testInfoWeb.getJsonObject().toString());
						} catch (Exception e) {
							e.printStackTrace();
						}

						long gap = 0;
						testindex++;
						// Runs are left for this URL: blank the page, keep testurl, and wait the
						// gap.
						if (testindex < config.getTestcount()) {
							mHandler.post(new Runnable() {
								public void run() {
									mWebView.loadUrl("about:blank");
								}
							});
							// Takes the configured gap in seconds, waited out on the new
							// thread before the next run is scheduled.
							gap = config.getTesttimedex() * 1000;

						} else {
							// Runs for this URL are done. If URLs remain, testindex returns to 0
							// so test() takes the next one. Otherwise the gap stays 0 and
							// testindex stays at the count, so test() goes straight to its finish
							// branch.
							if (config.getUrls().size() > 0) {
								mHandler.post(new Runnable() {
									public void run() {
										mWebView.loadUrl("about:blank");
									}
								});
								gap = config.getTesttimedex() * 1000;

								testindex = 0;
							}
						}
						final long delay = gap;
						// The wait happens on a new thread, so the handler thread is never
						// blocked. Each finished run starts its own thread.
						new Thread() {
							public void run() {
								SystemClock.sleep(delay);
								test();
							}
						}.start();
					}

				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				MyLog.d("netlog", "error url finish:" + failingUrl);
				// The failed run gets an N/A row, duration -1 and size 0, then is scheduled the
				// same way as a normal finish.
				if (!failingUrl.equals("about:blank")) {
					mHandler.removeCallbacks(mRunnable_web);
					// Marks the run as closed so a later finish for the same URL is ignored.
					finishtime = 0;
					long gap = 0;

					final int tmptestindex = testindex;
					final String tempurl = testurl;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							AddItem(tmptestindex + 1, tempurl, -1, -1);
						}
					});

					testInfoWeb.setEndtime(DateTimeUtil.getCurrDateTimeStr());
					testInfoWeb.setDuration(-1);
					testInfoWeb.setDl_size(0);
					try {
						SQLiteDatabase db = sqlHelper.getWritableDatabase();
						TestDataDB.insertTestData(db, 8, testInfoWeb.getJsonObject().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}

					testindex++;
					if (testindex < config.getTestcount()) {
						mHandler.post(new Runnable() {
							public void run() {
								mWebView.loadUrl("about:blank");
							}
						});
						gap = config.getTesttimedex() * 1000;
					} else {
						if (config.getUrls().size() > 0) {
							mHandler.post(new Runnable() {
								public void run() {
									mWebView.loadUrl("about:blank");
								}
							});
							gap = config.getTesttimedex() * 1000;

							testindex = 0;
						}
					}
					final long delay = gap;
					new Thread() {
						public void run() {
							SystemClock.sleep(delay);
							test();
						}
					}.start();
				}
			}
		});
	}

	/**
	 * Posted by test() with the configured timeout and removed by the finish and error callbacks.
	 */
	Runnable mRunnable_web = new Runnable() {
		@Override
		public void run() {
			mWebView.stopLoading();
			MyLog.i("netlog", "加载web超时");
		}
	};

	public void setConfigTextShow(boolean isShow) {
		tv_config.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public View getView() {
		return this.view;
	}

	/**
	 * testindex is set to 0 so the first test() takes a URL from the list.
	 */
	public void StartTest() {
		reset();

		isTestting = true;
		testindex = 0;

		// test() only posts work, so this thread ends almost at once.
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				test();
			}
		});
		mThread.start();
	}

	private void test() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isTestting) {
					// Finishes when the URL list is empty and either no URL was taken yet or the
					// current URL has used all its runs; the listener fires at that point, once per call.
					if (config.getUrls().size() <= 0 && (testindex == 0 || testindex >= config.getTestcount())) {
						if (mOnTestFinishListener != null) {
							mOnTestFinishListener.OnFinish();
						}
						return;
					}

					if (testindex == 0) { // 更换url
						// Takes the first URL out of the list that getUrls returns. It serves each
						// following run until testindex returns to 0.
						testurl = config.getUrls().remove(0);
					}

					// 清除缓存
					mWebView.clearHistory();
					// Clearing the cache makes each run download the page again, so the timing and
					// byte count are not shortened by cached copies.
					mWebView.clearCache(true);

					if (!testurl.startsWith("http://") && !testurl.startsWith("https://")) {
						testurl = "http://" + testurl;
					}

					testInfoWeb = mService.getWebInfo();
					testInfoWeb.setUrl(testurl);

					// web
					begintime = -1;
					finishtime = -1;
					mWebView.loadUrl(testurl);
					// The timeout is configured in seconds; postDelayed takes milliseconds.
					mHandler.postDelayed(mRunnable_web, config.getTestovertime() * 1000);
				}
			}
		});
	}

	public void reset() {
		ll_item.removeAllViews();
		tv_config.setText(String.format("测试%d次", config.getTestcount()));
	}

	/**
	 * The run number shows in brackets only while the config text is visible. The scheme is
	 * stripped from the URL, and -1 values show as N/A.
	 */
	private void AddItem(int testindex, String url, long avgspeed, long finishtime) {
		View view_item = View.inflate(context, R.layout.scenestest_web_itemlayout, null);
		TextView tv_url = (TextView) view_item.findViewById(R.id.tv_url);
		TextView tv_avgspeed = (TextView) view_item.findViewById(R.id.tv_speed);
		TextView tv_finishtime = (TextView) view_item.findViewById(R.id.tv_loadingtime);
		tv_url.setText("" + (tv_config.getVisibility() == View.VISIBLE ? "[" + testindex + "]" : "")
				+ url.replace("http://", "").replace("https://", ""));
		tv_avgspeed.setText(avgspeed == -1 ? "N/A" : avgspeed + "");
		tv_finishtime.setText(finishtime == -1 ? "N/A" : finishtime + "");

		ll_item.addView(view_item);
	}

	public void StopTest() {
		// Clearing the flag makes every later posted test() do nothing. A load already under way
		// still reaches its callback, which records a row and schedules one more test() that then
		// stops at this flag.
		isTestting = false;

		if (mThread != null) {
			try {
				mThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
