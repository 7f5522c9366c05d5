/*
 * Measures how long a WebView takes to load one URL and how many bytes this app's UID received
 * meanwhile, then reports the result to an OnWebListener. startTest adds an http scheme if needed,
 * resets the timers, starts the load and schedules a timeout on the Handler. The WebViewClient
 * callbacks take the start time and traffic baseline at the first non-blank page start. On the
 * first non-blank finish they compute the elapsed time and rate, cancel the timeout and report.
 * Load errors and the timeout report rate 0, size -1 and time -1, and stopTest ends the run.
 */
package cn.cytenix.util.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.SystemClock;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.cytenix.util.MyLog;

public class WebTest {
	private Context context;
	private WebView mWebView;
	private String testUrl = "www.baidu.com";
	/**
	 * Elapsed load time in ms; -1 means no finish has been recorded for the current run, which
	 * keeps a run from reporting twice.
	 */
	private long finishTime = -1;
	/**
	 * Timeout in seconds; startTest multiplies it by 1000, so it must be set before startTest.
	 */
	private int overTime = 15;
	private boolean isTestting = false;
	private long beginTime = -1;
	/**
	 * Received-byte count for this app's UID at page start, subtracted at finish to get the
	 * downloaded size.
	 */
	private long lastTraffic = -1;
	/**
	 * Bound to the constructing thread's Looper, so the timeout runnable runs on that thread.
	 */
	private Handler mHandler = new Handler();

	public WebTest(Context context, WebView mWebView, String testUrl) {

		this.context = context;
		this.mWebView = mWebView;
		this.testUrl = testUrl;

		// The client is installed before any load so that every callback feeds this object's
		// timing state.
		this.mWebView.setWebViewClient(mWebViewClient);
		this.mWebView.getSettings().setUserAgentString("Android");
		this.mWebView.getSettings().setJavaScriptEnabled(true);
		this.mWebView.clearHistory();
		this.mWebView.clearCache(true);
	}

	private OnWebListener mOnWebListener = null;

	public void setOnWebListener(OnWebListener mOnWebListener) {
		this.mOnWebListener = mOnWebListener;
	}

	public void setOverTime(int overTime) {
		this.overTime = overTime;
	}

	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			MyLog.d("awen", "url start:" + url);
			if (!url.equals("about:blank")) {
				// Only the first start of a run is timed, so redirects that start new pages do not
				// reset the clock.
				if (beginTime == -1) {
					beginTime = SystemClock.elapsedRealtime();
					int uid = context.getApplicationInfo().uid;
					lastTraffic = TrafficStats.getUidRxBytes(uid);
				}
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			MyLog.d("awen", "url finish:" + url);
			if (!url.equals("about:blank")) {
				if (finishTime == -1) {
					// Cancelling the timeout here stops it from reporting a failure after a
					// successful finish.
					mHandler.removeCallbacks(mRunnable_web);

					if (beginTime == -1) {
						finishTime = -1;
					} else {
						finishTime = SystemClock.elapsedRealtime() - beginTime;
					}
					int uid = context.getApplicationInfo().uid;
					long curTraffic = TrafficStats.getUidRxBytes(uid);
					long downLoadSize = curTraffic - lastTraffic;
					// downRate=Kb/s
					long downRate = (long) (downLoadSize / 1024f / (finishTime / 1000f) * 8);
					// Callbacks that arrive after stopTest, or with no listener set, are measured
					// but not reported.
					if (isTestting && mOnWebListener != null) {
						mOnWebListener.OnFinish(testUrl, downRate, downLoadSize, finishTime);
						stopTest();
					}
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			MyLog.d("awen", "error url finish:" + failingUrl);
			if (!failingUrl.equals("about:blank")) {
				mHandler.removeCallbacks(mRunnable_web);

				if (isTestting && mOnWebListener != null) {
					mOnWebListener.OnFinish(testUrl, 0, -1, -1);
					stopTest();
				}
			}
		}

	};

	/**
	 * 启动浏览测试
	 */
	public void startTest() {
		isTestting = true;
		if (!testUrl.startsWith("http://") && !testUrl.startsWith("https://")) {
			testUrl = "http://" + testUrl;
		}
		// Resetting both times lets onPageStarted take a fresh begin time and traffic baseline for
		// this run.
		beginTime = -1;
		finishTime = -1;
		mWebView.loadUrl(testUrl);
		mHandler.postDelayed(mRunnable_web, overTime * 1000);
	}

	public void stopTest() {
		isTestting = false;
		try {
			mWebView.stopLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 加载超时后停止加载
	Runnable mRunnable_web = new Runnable() {

		@Override
		public void run() {
			// The timeout reports the same 0, -1, -1 result as a load error; stopTest runs even
			// when no listener is set.
			if (isTestting && mOnWebListener != null) {
				mOnWebListener.OnFinish(testUrl, 0, -1, -1);
			}
			stopTest();
			MyLog.i("awen", "加载web超时");
		}
	};

}
