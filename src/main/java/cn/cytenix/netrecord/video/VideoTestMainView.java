/*
 * Runs a video streaming test in which each configured URL plays in turn in a VideoView. While an
 * item plays, device-wide received bytes and timings give its wait time, current and average
 * speed, and a fluency figure. Start also launches a one-second timer that gathers wifi and cell
 * data from a bound GeneralService, and that service triggers the same collection on cell changes.
 * play() moves through the list and is re-entered by a timeout runnable, by the buffering
 * callback's end condition, or by a playback error. When the list runs out, a submit dialog leads
 * to a history row and a queued upload.
 */
package cn.cytenix.netrecord.video;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.GeneralService.OnCellLocationChangedListener;
import cn.cytenix.netrecord.datacollect.TestConfItem;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.datacollect.TestInfoVideo;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.PhoneInfoUtil;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.Tools;
import cn.cytenix.util.UploadDB;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频测试
 */
public class VideoTestMainView extends BaseActivity implements Handler.Callback,
		OnBufferingUpdateListener {

	/**
	 * Fallback source that setupVideoConfig uses when the configuration has no video items.
	 */
	private static final String DEFAULT_SRC = "http://video19.ifeng.com/video07/2013/12/03/752379-102-003-1043.mp4";

	private VideoView mVideoView;
	private RelativeLayout mTitleLayout;
	private RelativeLayout mStateLayout;
	private RelativeLayout mVideoLayout;
	private LinearLayout mContainerLayout;
	private ProgressBar pb_playprogress;
	private ProgressBar pb_loading;
	private ImageButton ib_switch;
	private LinearLayout ll_result;
	private Button btn_start;
	private Button btn_stop;
	private TextView tv_empty;
	private TextView tv_title;
	private TextView tv_nettype;
	private TextView tv_currspeed;

	/**
	 * Items play in list order; setupVideoConfig replaces this list with the configured one or
	 * adds a single default item.
	 */
	private List<TestConfItem> mVideoConfig = new ArrayList<TestConfItem>();

	/**
	 * Relative path stored with each queued upload; submitResult does not request it directly.
	 */
	private String url = "/submit/DataProtocolTest.aspx";
	/**
	 * Its hash code is the message code that handleMessage matches for the external IP reply.
	 */
	private String url_extip = "/ipparse/GetExtIP.aspx";
	/**
	 * Filled asynchronously from that reply, and stays empty if no reply has arrived before
	 * submitResult runs.
	 */
	private String mExtIpStr = "";
	private String mAddress = "";

	private SQLiteHelperOfHistoryRecord sqlHelper_history;
	/**
	 * Set from Start until resetTest; the timeout runnable, the error listener and the end-of-item
	 * post only advance to the next URL while it is true.
	 */
	private boolean isTesting;
	/**
	 * CollectionTask skips sampling while the activity is paused.
	 */
	private boolean isPaused;
	private Handler mHandler;
	private Timer mTimer;
	/**
	 * Milliseconds paused since the current item was prepared; onPrepared and resetTest set it
	 * back to zero.
	 */
	private long mTotalPauseTime;
	private long mLastPauseTime;
	private int mLastPostion;
	/**
	 * MediaPlayer error code from the last error in this run; zero means no error has occurred.
	 */
	private int mErrorCode;

	/**
	 * These five JSON holders are rebuilt on each Start and are sent together by submitResult.
	 */
	private JSONObject mGeneralJSONObj;
	private JSONArray mCurrentCellArray;
	private JSONArray mNrelCellArray;
	private JSONArray mWifiArray;
	private JSONArray mVideoArray;

	private TestInfoVideo testInfoVideo = new TestInfoVideo();
	/**
	 * Best average speed and best fluency across the finished items; the submit dialog shows them.
	 */
	private long maxavgspeed = 0;
	private int maxfluency = 0;
	/**
	 * Number of items started so far, which is also the index of the next item; the running item
	 * sits at urlindex - 1.
	 */
	private int urlindex = 0;
	/**
	 * Set in play() to time preparation, then reset in onPrepared to mark the start of playback.
	 */
	private long begintime = 0;
	/**
	 * Milliseconds from play() to onPrepared for the current item; it also enters the fluency and
	 * elapsed-time formulas.
	 */
	private long waittime = -1;
	/**
	 * Byte counters for the current item: beginflow is the baseline taken at prepare, lastflow and
	 * lasttime belong to the previous buffering update, and totalflow sums bytes over the finished
	 * items.
	 */
	private long beginflow = 0;
	private long lastflow = 0;
	private long totalflow = 0;
	private long lasttime = 0;

	/**
	 * Result row for the item that is running; play() replaces it with a new row for each URL.
	 */
	private VideoTestItemView itemView;

	private boolean isBinder = false;
	private GeneralService mService;
	/**
	 * Binding gates the test: Start is enabled and the network receiver is registered only after
	 * the service connects.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			GeneralService.LocalBinder binder = (GeneralService.LocalBinder) service;
			mService = binder.getService();
			mService.setNumber(GV
					.getNumber(getApplicationContext()));
			// Each cell change triggers one extra sample on its own thread, besides the timer's
			// once-per-second samples.
			mService.AddOnCellLocationChangedListener(new OnCellLocationChangedListener() {

				@Override
				public void OnCellLocationChanged(int LacNew, int CiNew) {
					new Thread() {
						public void run() {
							collectdata();
						};
					}.start();
				}
			});
			isBinder = true;
			// Enables Start only if the network label does not hold the not-connected text; the
			// receiver later keeps this up to date.
			if (!tv_nettype.getText().toString().equals("未连接")) {
				btn_start.setEnabled(true);
			}
			// The receiver is registered only here, so onDestroy's unregister can fail when the
			// service never connected, and that failure is caught.
			mNetworkChangedReceiver = new NetworkChangedReceiver();
			IntentFilter intentFilter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mNetworkChangedReceiver, intentFilter);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinder = false;
		}
	};
	private NetworkChangedReceiver mNetworkChangedReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.d("aewn", "oncreate VideoTestMainView");
		setContentView(R.layout.video_test_main_layout);

		// Handler on the main thread, used for the per-item timeout and to move UI work back from
		// background threads.
		mHandler = new Handler();
		sqlHelper_history = new SQLiteHelperOfHistoryRecord(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(showName);

		mVideoView = (VideoView) findViewById(R.id.video);
		mTitleLayout = (RelativeLayout) findViewById(R.id.rl_title);
		mStateLayout = (RelativeLayout) findViewById(R.id.rl_state);
		mVideoLayout = (RelativeLayout) findViewById(R.id.rl_video);
		mContainerLayout = (LinearLayout) findViewById(R.id.ll_container);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		tv_nettype = (TextView) findViewById(R.id.tv_state_network);
		tv_currspeed = (TextView) findViewById(R.id.tv_state_speed);
		pb_playprogress = (ProgressBar) findViewById(R.id.state_progress);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		btn_stop = (Button) findViewById(R.id.btn_stop);
		btn_stop.setVisibility(View.GONE);
		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showExitAlert();
			}
		});

		btn_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancels the pending timeout before stopping, so it cannot call play() again.
				mHandler.removeCallbacks(mRunnable);
				StopTest();
				stopCollectionTask();
				// A value above 1 means play() has already appended at least the first item to
				// mVideoArray, so there is data to submit; the item still running is not included.
				if (urlindex > 1) {
					showSubmitDialog();
				}
				// resetTest runs at once, while the submit dialog appears 500 ms later through the
				// handler.
				resetTest();
			}
		});
		btn_start = (Button) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isBinder) {
					IToast.show(VideoTestMainView.this, "测试环境初始化中,请稍后...",
							16.0f);
				}
				// Each run clears the previous results and counters before the first play().
				if (mVideoConfig.size() > 0) {
					isTesting = true;
					urlindex = 0;
					ll_result.removeAllViews();
					btn_stop.setVisibility(View.VISIBLE);
					tv_empty.setVisibility(View.GONE);
					btn_start.setVisibility(View.INVISIBLE);
					pb_playprogress.setProgress(0);
					pb_playprogress.setSecondaryProgress(0);
					tv_currspeed.setText("0kbps");
					totalflow = 0;
					maxavgspeed = 0;
					maxfluency = 0;
					mErrorCode = 0;
					// play() runs before the arrays are recreated; this works because the first
					// call, with urlindex 0, appends nothing to mVideoArray.
					play();
					try {
						mGeneralJSONObj = mService.getGeneralInfo();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mCurrentCellArray = new JSONArray();
					mNrelCellArray = new JSONArray();
					mWifiArray = new JSONArray();
					mVideoArray = new JSONArray();
					mTimer = new Timer();
					// Samples right away and then every 1000 ms until stopCollectionTask cancels
					// the timer.
					mTimer.schedule(new CollectionTask(), 0, 1000);
				} else {
					IToast.show(VideoTestMainView.this, "测试地址为空!", 16.0f);
				}
			}
		});
		ib_switch = (ImageButton) findViewById(R.id.btn_switch);
		ib_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchScreenMode(getResources().getConfiguration().orientation);
			}
		});
		Intent intent = new Intent(getApplicationContext(),
				GeneralService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		// Requests the external IP in the background; the reply comes back through handleMessage.
		NetWorkUtil
				.getInstance()
				.startOneHttpRequestWithParamsWithoutShowProgress(this,

				new MtnosHttpHandler(this, this)
						.setNetworkAbnormal(false), url_extip, null);
		setupVideoConfig();

	}

	/**
	 * Device-wide received bytes from TrafficStats; UNSUPPORTED or any non-positive value becomes
	 * 0, so speed differences are taken against 0.
	 */
	private long getRxBytes() {// 获得下载流量
		long bytes = TrafficStats.getTotalRxBytes();
		if (bytes == TrafficStats.UNSUPPORTED || bytes <= 0) {
			bytes = 0;
		}
		return bytes;
	}

	/**
	 * Stops playback and detaches the prepare and error listeners, so a late callback from this
	 * source cannot advance the test; isTesting is left unchanged.
	 */
	public void StopTest() {
		MyLog.d("awen", "停止视频测试");
		try {
			pb_loading.setVisibility(View.GONE);
			mVideoView.stopPlayback();
			mVideoView.setOnErrorListener(null);
			mVideoView.setOnPreparedListener(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// In landscape the back key returns to portrait instead of leaving.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			switchScreenMode(Configuration.ORIENTATION_LANDSCAPE);
		} else {
			showExitAlert();
		}
	}

	@Override
	protected void onPause() {
		// The pause timestamp is recorded even when no test is running, but onResume only uses it
		// while testing.
		isPaused = true;
		mLastPauseTime = System.currentTimeMillis();
		if (isTesting) {
			pb_loading.setVisibility(View.VISIBLE);
			// Saves the playback position so that onResume can seek back to it.
			mLastPostion = mVideoView.getCurrentPosition();
			mVideoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		isPaused = false;
		if (isTesting) {
			// Pause time is only accumulated while testing. It is subtracted from the item's
			// elapsed time used for average speed and for the end condition.
			mTotalPauseTime += System.currentTimeMillis() - mLastPauseTime;
			mVideoView.seekTo(mLastPostion);
			mVideoView.start();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the sampler and the timeout first, so neither can reach the service after it is
		// unbound.
		stopCollectionTask();
		mHandler.removeCallbacks(mRunnable);
		try {
			unbindService(mConnection);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mService = null;
			mConnection = null;
		}
		try {
			unregisterReceiver(mNetworkChangedReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mNetworkChangedReceiver = null;
		}
		try {
			mVideoView.stopPlayback();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Only the external IP reply is consumed; returning false for any other message leaves it
	 * unhandled here.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean result = false;
		if (msg.what == url_extip.hashCode()) {
			result = true;
			if (msg.obj != null) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					mExtIpStr = obj.getString("Ip_ext");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Loads this function's video items; a null or empty result gives one default item with a test
	 * count of 40, which play() turns into 40000 ms.
	 */
	private void setupVideoConfig() {
		List<TestConfItem> videoConfig = TestConfUtil.getInstance(this)
				.getFuncTestItems(funcName, "视频测试");
		if (videoConfig != null && !videoConfig.isEmpty()) {
			mVideoConfig = videoConfig;
		} else {
			TestConfItem testConfItem = new TestConfItem();
			testConfItem.setDestName("军情观察室");
			testConfItem.setDestUrl(DEFAULT_SRC);
			testConfItem.setTestCount(40);
			mVideoConfig.add(testConfItem);
		}

	}

	/**
	 * During a test a confirmation dialog appears; the cancel-labelled button only dismisses it,
	 * and the other stops playback and finishes. With no test running, the activity finishes at
	 * once.
	 */
	private void showExitAlert() {
		if (isTesting) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(false).setMessage("您确定要取消本次测试吗？")
					.setPositiveButton("取消", null)
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							StopTest();
							finish();
							overridePendingTransition(
									R.anim.view_push_right_in,
									R.anim.view_push_right_out);
						}
					}).show();
		} else {
			finish();
			overridePendingTransition(R.anim.view_push_right_in,
					R.anim.view_push_right_out);
		}
	}

	/**
	 * Toggles the layout based on the orientation passed in: from portrait it goes to fullscreen
	 * landscape and hides the title, state and result areas; from any other value it returns to
	 * portrait.
	 */
	private void switchScreenMode(int currentOrientation) {
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mVideoLayout
					.getLayoutParams();
			lp.width = dm.widthPixels;
			lp.height = dm.heightPixels;
			mVideoView.getHolder().setFixedSize(dm.widthPixels, dm.heightPixels);
			ib_switch.setImageResource(R.drawable.exit_fullscreen2);
			mStateLayout.setVisibility(View.GONE);
			mContainerLayout.setVisibility(View.GONE);
			mTitleLayout.setVisibility(View.GONE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mVideoLayout
					.getLayoutParams();
			lp.width = dm.widthPixels;
			// In portrait the video area is 200 dp high, converted to pixels for the current
			// density.
			lp.height = DensityUtil.dip2px(this, 200);
			mVideoView.getHolder().setFixedSize(dm.widthPixels, dm.heightPixels);
			ib_switch.setImageResource(R.drawable.enter_fullscreen2);
			mStateLayout.setVisibility(View.VISIBLE);
			mContainerLayout.setVisibility(View.VISIBLE);
			mTitleLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Per-item timeout posted by play() and cancelled in onPrepared, so it fires only when an item
	 * has not prepared within its test length. The row then shows zeros, and the next play()
	 * records the item with zero speed, elapsed time, fluency and progress.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			StopTest();
			itemView.refreshView_avgspeed_flow_fluency(0, 0, 0);
			itemView.refreshView_loadtime(0);
			itemView.refreshView_waittime(urlindex, 0);
			testInfoVideo.setDl_speed(0);
			testInfoVideo.setElapse(0);
			testInfoVideo.setFluency(0);
			testInfoVideo.setProgresss(0);
			if (isTesting) {
				play();
			}
		}
	};

	private String testurl = "";
	private long testtimelenght = 0;

	/**
	 * Closes the previous item and starts the next one, or ends the run when no item is left.
	 */
	private void play() {
		begintime = SystemClock.elapsedRealtime();
		// Every call after the first appends the previous item's info with an end time before
		// moving on.
		if (urlindex != 0) {
			testInfoVideo.setEndtime(DateTimeUtil.getCurrDateTimeStr());
			mVideoArray.put(testInfoVideo.getJsonObject());
		}
		if (urlindex < mVideoConfig.size()) {
			if (urlindex != 0) {
				// Waits one second between items on the calling thread.
				SystemClock.sleep(1000);
			}
			testurl = mVideoConfig.get(urlindex).getDestUrl();
			// Test length is the configured count times 1000 ms, so a count of 40 gives 40000 ms.
			testtimelenght = Integer.valueOf(
					mVideoConfig.get(urlindex).getTestCount()).intValue() * 1000;
			urlindex++;
			// Only a count of zero or less gets here, because any positive count gives at least
			// 1000; such an item runs for 30000 ms.
			if (testtimelenght <= 10)
				testtimelenght = 30000;

			mHandler.postDelayed(mRunnable, testtimelenght);

			pb_loading.setProgress(0);
			pb_loading.setSecondaryProgress(0);
			pb_loading.setVisibility(View.VISIBLE);

			// Listeners are attached before setVideoPath, so the prepare and error callbacks for
			// this source reach them.
			addVideoListener();
			mVideoView.setVideoPath(testurl);
			mVideoView.setKeepScreenOn(true);

			// Fresh per-item info comes from the service, and the URL and name are then added to
			// it.
			testInfoVideo = mService.getVideoInfo();
			itemView = new VideoTestItemView(VideoTestMainView.this);
			testInfoVideo.setUrl(testurl);
			testInfoVideo.setName(mVideoConfig.get(urlindex - 1).getDestName());
			mVideoView.start();
			mVideoView.requestFocus();

			addItem();
		} else {
			StopTest();
			showSubmitDialog();
		}
	}

	/**
	 * Adds a one-pixel divider and then the current item's row to the result list.
	 */
	private void addItem() {

		View view = new View(VideoTestMainView.this);
		view.setBackgroundColor(getResources().getColor(R.color.blue_line));
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		ll_result.addView(view, llp);
		ll_result.addView(itemView.getViews());
	}

	private void addVideoListener() {

		mVideoView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				MyLog.d("awen", "onError");
				testInfoVideo.setException(extra);
				// Any error with a nonzero code makes mErrorCode nonzero for the rest of the run,
				// because it is reset only on Start.
				mErrorCode = what;
				// While a test runs, a playback error skips to the next URL. The error's extra
				// code is recorded on the current item, and the upload's errcode becomes -1.
				if (isTesting) {
					play();
				}
				return false;
			}
		});

		mVideoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Once prepared, the timeout is no longer needed. Timing restarts here, so
				// preparation time counts as waittime, and pauses taken before prepare are
				// dropped.
				mHandler.removeCallbacks(mRunnable);
				waittime = SystemClock.elapsedRealtime() - begintime;
				testInfoVideo.setDelay(waittime);
				begintime = SystemClock.elapsedRealtime();
				mTotalPauseTime = 0;
				// Byte baseline for this item; flow and speed are measured from this point.
				beginflow = getRxBytes();
				lastflow = beginflow;
				lasttime = begintime;
				// Buffering updates from this player drive the speed, progress and end checks.
				mp.setOnBufferingUpdateListener(VideoTestMainView.this);
				itemView.refreshView_waittime(urlindex, waittime);

				pb_loading.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Returns the screen to idle; urlindex and the results stay until the next Start.
	 */
	private void resetTest() {
		isTesting = false;
		btn_start.setVisibility(View.VISIBLE);
		btn_stop.setVisibility(View.GONE);
		mLastPostion = 0;
		mTotalPauseTime = 0;
		mVideoView.stopPlayback();
		mVideoView.setOnPreparedListener(null);
		mVideoView.setOnCompletionListener(null);
		mVideoView.setOnErrorListener(null);

	}

	/**
	 * Stops sampling, forces portrait, then builds the dialog 500 ms later on the handler.
	 */
	private void showSubmitDialog() {
		stopCollectionTask();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			switchScreenMode(Configuration.ORIENTATION_LANDSCAPE);
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = LayoutInflater
						.from(getApplicationContext());
				View submitdialog = inflater.inflate(
						R.layout.video_test_submit_dialog, null);
				final EditText addrText = (EditText) submitdialog
						.findViewById(R.id.addr);
				TextView speedText = (TextView) submitdialog
						.findViewById(R.id.speed);
				TextView commentText = (TextView) submitdialog
						.findViewById(R.id.pj);
				Button clearBtn = (Button) submitdialog
						.findViewById(R.id.btn_clear);

				// Shows the best average speed and the best fluency reached by any item in the
				// run.
				speedText.setText(String.format("速率:%s 流畅度:%d%%", Tools.FormatUnit(
						maxavgspeed, true, 2 * 1024), maxfluency));

				// totalflow is in bytes, so dividing by 1024 gives kilobytes for the formatter.
				commentText.setText("本次测试共消耗流量:"
						+ Tools.FormatFlowUnit(totalflow / 1024f));

				clearBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						addrText.setText("");
					}
				});

				Builder builder = new AlertDialog.Builder(
						VideoTestMainView.this);
				builder.setTitle("测试完毕");
				builder.setView(submitdialog);

				builder.setCancelable(false);
				// The dialog has no cancel button; submitting reads the address and runs
				// submitResult on a new thread.
				builder.setPositiveButton("提交",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								new Thread() {
									public void run() {
										mAddress = addrText.getText().toString();
										submitResult();
									};
								}.start();
							}
						});
				builder.show();
			}
		}, 500);
	}

	/**
	 * Runs on a background thread and adds end-of-run fields to the general object. It stores a
	 * history row, queues an upload, and then posts UI work back to the main thread.
	 */
	private void submitResult() {
		JSONObject resultObj = new JSONObject();
		JSONObject historyObj = new JSONObject();
		try {
			mGeneralJSONObj.put("type", dataType);
			mGeneralJSONObj.put("address", mAddress);
			mGeneralJSONObj.put("ip_ext", mExtIpStr);
			mGeneralJSONObj.put("longitude_baidu_end", mService.getBaiduLng());
			mGeneralJSONObj.put("latitude_baidu_end", mService.getBaiduLat());
			mGeneralJSONObj.put("longitude_wgs84_end", mService.getWgs84Lng());
			mGeneralJSONObj.put("latitude_wgs84_end", mService.getWgs84Lat());
			mGeneralJSONObj.put("baidu_address_end", mService.getAddr());
			mGeneralJSONObj
					.put("endtime", DateTimeUtil.getCurrDateTimeStr());
			mGeneralJSONObj.put("errcode", mErrorCode == 0 ? 0 : -1);

			resultObj.put("general", mGeneralJSONObj);
			resultObj.put("cap_main", mCurrentCellArray);
			resultObj.put("cap_nrel", mNrelCellArray);
			resultObj.put("cap_wifi", mWifiArray);
			resultObj.put("video", mVideoArray);

			historyObj.put("general", mGeneralJSONObj);
			historyObj.put("video", mVideoArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Stores the general and video data as a history record of type 4, keyed by the start time
		// from the general object.
		SQLiteDatabase db = sqlHelper_history.getReadableDatabase();
		HistoryDB.insert(db, 4,
				mGeneralJSONObj.optString("starttime"), historyObj.toString());
		db.close();

		String result;
		// Retries serialization until it succeeds, sleeping 100 ms between attempts.
		while (true) {
			try {
				result = resultObj.toString();
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
			SystemClock.sleep(100);
		}

		SQLiteHelperOfUploadData sqlHelper_upload = new SQLiteHelperOfUploadData(
				this);
		SQLiteDatabase db_upload = sqlHelper_upload.getWritableDatabase();
		// The queue id is the current time in milliseconds; the body sends the JSON as the
		// reqJSONStr form field to the submit path.
		String id = new Date().getTime() + "";
		String params = "reqJSONStr=" + result;
		UploadDB.Insert(db_upload, id, showName, url, params, 1);
		try {
			db_upload.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Back on the main thread: confirms the queueing, starts the upload service if it is not
		// already running, then resets the screen.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				IToast.show(VideoTestMainView.this, "测试完成!提交数据已进入队列",
						16.0f);
				if (!Tools.isServiceRunning(VideoTestMainView.this,
						CheckforuploadService.class.getName())) {
					startService(new Intent(VideoTestMainView.this,
							CheckforuploadService.class));
				}
				resetTest();
			}
		});
	}

	/**
	 * Can be called more than once; a null timer is skipped, and the field is cleared either way.
	 */
	private void stopCollectionTask() {
		try {
			if (mTimer != null) {
				mTimer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mTimer = null;
		}
	}

	/**
	 * Once-per-second timer task that hands each sample to a new thread unless the activity is
	 * paused.
	 */
	private class CollectionTask extends TimerTask {

		@Override
		public void run() {
			if (!isPaused) {
				new Thread() {
					public void run() {
						collectdata();
					}
				}.start();
			}
		}
	}

	/**
	 * Synchronized because the timer and the cell-change listener both start threads that append
	 * to the same arrays. Wifi entries are added before the cell lookup, so they stay even if
	 * reading the cell data fails.
	 */
	private synchronized void collectdata() {
		try {
			JSONArray wifiInfo = mService.getWifiInfo();
			for (int i = 0; i < wifiInfo.length(); i++) {
				mWifiArray.put(wifiInfo.get(i));
			}
			JSONObject cellInfo = mService.getCellInfo();
			JSONObject cur = cellInfo.getJSONObject("current");
			mCurrentCellArray.put(cur);
			JSONArray nrelInfo = cellInfo.getJSONArray("nrel");
			for (int i = 0; i < nrelInfo.length(); i++) {
				mNrelCellArray.put(nrelInfo.getJSONObject(i));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called on each buffering update for the current item. It updates progress and speeds, and
	 * decides when the item ends.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

		pb_playprogress.setSecondaryProgress(percent);

		// Play progress as a percentage of the duration; for example, 30000 ms played of 60000 ms
		// gives 50.
		pb_playprogress
				.setProgress(mVideoView.getCurrentPosition() * 100 / mVideoView
						.getDuration());

		long nowflow = getRxBytes();
		long nowtime = SystemClock.elapsedRealtime();
		// Current speed in kbit/s is bytes received since the last update, times 8, over elapsed
		// seconds, over 1024. For example, 256000 bytes in 2000 ms with no pause gives 2048000
		// bits / 2 s / 1024 = 1000 kbps. The interval is the time since the previous update.
		long curspeed = (long) (((nowflow - lastflow) * 8)
				/ ((float) (nowtime - lasttime) / 1000) / 1024);
		tv_currspeed.setText(Tools.FormatUnit(curspeed, true, 1 * 1024));

		lastflow = nowflow;
		lasttime = nowtime;
		// Average speed over the item's playing time without pauses; for example, 1280000 bytes
		// over 10000 ms with 0 ms paused gives 10240000 bits / 10 s / 1024 = 1000 kbps.
		long avgspeed = (long) (((nowflow - beginflow) * 8)
				/ ((float) (nowtime - begintime - mTotalPauseTime) / 1000) / 1024);

		// Fluency compares the buffered length with that length plus the wait time; for example, a
		// 60000 ms video at 50 percent with a 10000 ms wait gives 30000 * 100 / 40000 = 75.
		int fluency = (int) ((mVideoView.getDuration() * ((float) percent / 100))
				* 100 / (mVideoView.getDuration() * ((float) percent / 100)
				+ waittime));
		itemView.refreshView_avgspeed_flow_fluency(avgspeed,
				(nowflow - beginflow) / 1024f, fluency);

		// The item ends at full buffering or when its elapsed time, wait included and pauses
		// excluded, reaches its test length; for example, a 5000 ms wait plus 35000 ms played
		// meets a 40000 ms limit.
		if (percent == 100 || (nowtime - begintime + waittime - mTotalPauseTime) >= testtimelenght) {
			totalflow += nowflow - beginflow;
			itemView.refreshView_loadtime(nowtime - begintime - mTotalPauseTime);
			StopTest();
			// Detaching the listener keeps later updates from this player from counting the item
			// twice.
			mp.setOnBufferingUpdateListener(null);

			if (fluency > maxfluency) {
				maxfluency = fluency;
			}
			if (avgspeed > maxavgspeed) {
				maxavgspeed = avgspeed;
			}

			testInfoVideo.setDl_speed(avgspeed);
			testInfoVideo.setElapse(nowtime - begintime + waittime - mTotalPauseTime);
			testInfoVideo.setFluency(fluency);
			testInfoVideo.setProgresss(percent);
			// Posting defers the next item until after this callback returns, and does so only if
			// the test was not stopped in between.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isTesting) {
						play();
					}
				}
			});
		}

	}

	/**
	 * Keeps the network label and the Start button in step with connectivity. Wifi and mobile set
	 * the label, other connected types leave it unchanged, and Start is enabled only once the
	 * service is bound.
	 */
	private class NetworkChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				int type = networkInfo.getType();
				if (type == ConnectivityManager.TYPE_WIFI) {
					tv_nettype.setText("WIFI");
				} else if (type == ConnectivityManager.TYPE_MOBILE) {
					tv_nettype
							.setText(PhoneInfoUtil
									.getRadioType(getApplicationContext()));
				}
				if (isBinder) {
					btn_start.setEnabled(true);
				}
			} else {
				tv_nettype.setText("未连接");
				btn_start.setEnabled(false);
			}
		}

	}
}
