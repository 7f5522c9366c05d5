/*
 * Runs a video playback test: the user picks video sources, each is streamed in a VideoView in
 * turn, and per-clip startup delay, average and current download rate, fluency and traffic are
 * shown in a list and recorded as JSON for upload. play() drives the sequence: startTest() resets
 * counters and calls it, the player callbacks (buffer full, error) call it again to move on, and a
 * handler-posted mPlayRunnable adds the wait between clips. While a clip runs, a one-second Timer
 * posts display updates to the main thread and starts background threads that append cell and
 * Wi-Fi samples from the bound GeneralService to shared JSON arrays. In continuous mode each
 * finished clip is uploaded and the run stops after a configured number of minutes. Otherwise the
 * run stops after the last selected source, and a summary dialog offers to queue one upload.
 */
package cn.cytenix.netrecord.video;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.GeneralService.LocalBinder;
import cn.cytenix.netrecord.datacollect.TestConfItem;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.datacollect.TestInfoVideo;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.ui.FontFitTextView;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.DialogControl;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.PhoneInfoUtil;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.Tools;
import cn.cytenix.util.UploadDB;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Introduction 视频测试
 */
public class VideoTestView extends BaseActivity implements OnPreparedListener, OnCompletionListener, OnErrorListener,
		OnBufferingUpdateListener, Callback {

	private static final String TAG = "new";

	private ListView mListView;
	private VideoView mVideoView;
	private TextView tv_title;
	private RelativeLayout ralay_bottom;

	private ProgressBar mStateProgress;
	private ProgressBar mLoadingProgress;
	private TextView mStateNetwork;
	private FontFitTextView mStateSpeed;
	private FontFitTextView tv_state_shun;
	private TextView mEmptyView;
	private LinearLayout mStateLayout;
	private LinearLayout mContainerLayout;
	private RelativeLayout mVideoLayout;
	private RelativeLayout mTitleLayout;
	private ImageButton mSwitchBtn;
	private ImageButton btn_play;
	private Button btn_setting;

	private VideoRecordAdapter mAdapter;
	private GeneralService mService;
	private Handler mHandler;
	private NetworkChangedReceiver mNetworkChangedReceiver;
	private SQLiteHelperOfHistoryRecord sqlHelper_history;

	/**
	 * Round-level JSON built by resetData and finished in uploaddata: general info from the
	 * service, then arrays filled by collectdata (serving cell, neighbour cells, Wi-Fi) and by the
	 * player callbacks (one object per clip). resetData replaces them, so in continuous mode they
	 * hold a single clip and otherwise the whole run.
	 */
	private JSONObject mGeneralJSONObj;
	private JSONArray mCurrentCellArray;
	private JSONArray mNrelCellArray;
	private JSONArray mWifiArray;
	private JSONArray mVideoArray;
	/**
	 * MediaPlayer error 'what' of the latest failure in the current round; uploaddata reports only
	 * whether it is nonzero, as errcode -1 or 0.
	 */
	private int mErrorCode;

	/**
	 * Server paths: oneKeyTestUrl is stored as the target of queued uploads; url_extip is
	 * requested in onCreate, and its hashCode doubles as the message code that handleMessage
	 * matches.
	 */
	private String oneKeyTestUrl = "/submit/DataProtocolTest.aspx";
	private String url_extip = "/ipparse/GetExtIP.aspx";
	/**
	 * External IP from the url_extip reply, empty until it arrives; copied into every upload as
	 * ip_ext.
	 */
	private String mExtIpStr = "";

	/**
	 * isTesting is true from startTest until the run ends; play() clears it briefly through
	 * stopTest and sets it back. haslc is the resource default for continuous mode, overridden by
	 * the VIDEO_LC preference; canSetting decides whether the settings button is shown.
	 */
	private boolean isTesting;
	private boolean haslc;
	private boolean canSetting;

	/**
	 * Results newest first: play() inserts each clip at index 0, so the player callbacks and the
	 * update runnable all write to get(0). The adapter reads this list directly, and it is cleared
	 * only when sources are chosen again.
	 */
	private List<TestInfoVideo> mVideoTestItems = new ArrayList<TestInfoVideo>();

	private static final String DEFAULT_SRC = "http://video19.ifeng.com/video07/2014/02/20/1710924-102-003-1001.mp4";

	/**
	 * Baselines for the clip in progress, reset at each clip start. beginTime and beginRxBytes
	 * give the average rate and elapsed time; lastTime and lastRxBytes give the rate since the
	 * previous update. Times are SystemClock.elapsedRealtime milliseconds.
	 */
	private long beginTime = 0L;
	private long beginRxBytes;
	private long lastTime;
	private long lastRxBytes;

	/**
	 * mTestIndex counts clips started since startTest and sizes the list; mTestUrlIndex is the
	 * position in testUrlList of the next source to play. mIntervalDone records that the wait
	 * after a clip was already scheduled, so the next play() call starts the clip instead of
	 * waiting again.
	 */
	private int mTestIndex = 0;
	private int mTestUrlIndex = 0;
	private boolean mIntervalDone;

	/**
	 * Posted with a delay by play() to start the next clip after the configured interval;
	 * startTest removes any pending one so a stale wait cannot start a clip in a new run.
	 */
	private Runnable mPlayRunnable = new Runnable() {
		public void run() {
			play();
		}
	};

	/**
	 * Once the service connects, it gets the number from GV, each cell change starts an extra
	 * background sample, and the network receiver is registered, so the play button follows
	 * connectivity only after binding.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			LocalBinder binder = (LocalBinder) service;
			mService = binder.getService();
			mService.setNumber(GV.getNumber(getApplicationContext()));

			mService.AddOnCellLocationChangedListener(new GeneralService.OnCellLocationChangedListener() {

				@Override
				public void OnCellLocationChanged(int lac, int ci) {
					// collectdata runs off the main thread; it is synchronized, so this sample
					// does not interleave with the timer's samples.
					new Thread() {
						@Override
						public void run() {
							collectdata();
						}
					}.start();
				}
			});

			// Registered only here, so onDestroy's unregister can fail if the service never
			// connected; that case is caught there.
			mNetworkChangedReceiver = new NetworkChangedReceiver();
			IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(mNetworkChangedReceiver, intentFilter);
		}

		public void onServiceDisconnected(ComponentName className) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_main_layout);
		// Keeps the screen on for the whole activity, not only during playback.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		haslc = getResources().getBoolean(R.dimen.video_haslc);
		canSetting = getResources().getBoolean(R.dimen.video_cansetting);
		mHandler = new Handler();

		// Fills the static source lists that the play button's picker reads.
		setVideoConfig();
		sqlHelper_history = new SQLiteHelperOfHistoryRecord(this);

		// Views
		tv_title = ((TextView) findViewById(R.id.tv_title));
		tv_title.setText(showName);
		mVideoView = (VideoView) findViewById(R.id.video);
		mTitleLayout = (RelativeLayout) findViewById(R.id.rl_title);
		mStateLayout = (LinearLayout) findViewById(R.id.rl_state);
		mVideoLayout = (RelativeLayout) findViewById(R.id.rl_video);
		mContainerLayout = (LinearLayout) findViewById(R.id.ll_container);
		mEmptyView = (TextView) findViewById(R.id.tv_empty);
		mListView = (ListView) findViewById(R.id.listview);
		mStateNetwork = (TextView) findViewById(R.id.tv_state_network);
		mStateSpeed = (FontFitTextView) findViewById(R.id.tv_state_speed);
		mStateProgress = (ProgressBar) findViewById(R.id.state_progress);
		mLoadingProgress = (ProgressBar) findViewById(R.id.pb_loading);
		ralay_bottom = (RelativeLayout) findViewById(R.id.ralay_bottom);
		btn_play = (ImageButton) findViewById(R.id.btn_play);
		btn_play.setSelected(false);
		tv_state_shun = ((FontFitTextView) findViewById(R.id.tv_state_shun));
		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitAlert();
			}
		});
		btn_setting = (Button) findViewById(R.id.btn_setting);
		btn_setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Settings dialog over VIDEO_CONFIG: VIDEO_LC (continuous mode), VIDEO_TEST_COUNT
				// (minutes, used by startTest) and VIDEO_TEST_TIMEDEX (seconds, used by play),
				// each prefilled from preferences or resource defaults.
				final SharedPreferences mPreferences = getSharedPreferences("VIDEO_CONFIG", Context.MODE_PRIVATE);
				final View view = View.inflate(VideoTestView.this, R.layout.speedtest_video_setting, null);
				final CheckBox cb = (CheckBox) view.findViewById(R.id.cb_lc);
				final EditText et_testcount = (EditText) view.findViewById(R.id.et_testcount);

				final EditText et_timedex = (EditText) view.findViewById(R.id.et_testtimedex);
				cb.setChecked(mPreferences.getBoolean("VIDEO_LC", haslc));
				et_testcount.setText(new StringBuilder().append(mPreferences.getInt("VIDEO_TEST_COUNT", getResources().getInteger(R.integer.video_testtimelength))).toString());
				et_timedex.setText(new StringBuilder().append(mPreferences.getInt("VIDEO_TEST_TIMEDEX", getResources().getInteger(R.integer.video_testinterval))).toString());

				AlertDialog.Builder builder = new AlertDialog.Builder(VideoTestView.this);

				builder.setView(view);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Count and interval are validated and saved only when continuous mode is
						// checked; unchecking saves just the flag and leaves the stored numbers as
						// they were. DialogControl.Hide is reached only after a successful save.
						if (cb.isChecked()) {
							DialogControl.Show(dialog);
							if (et_testcount.getText().toString().trim().length() == 0) {
								IToast.show(VideoTestView.this, "请输入测试时长", 16);
							} else if (et_timedex.getText().toString().trim().length() == 0) {
								IToast.show(VideoTestView.this, "请输入测试间隔", 16);
							} else if (Integer.valueOf(et_testcount.getText().toString().trim().toString()) == 0) {
								IToast.show(VideoTestView.this, "测试时长不能小于等于0", 16);
							} else if (Integer.valueOf(et_timedex.getText().toString().trim().toString()) == 0) {
								IToast.show(VideoTestView.this, "测试间隔不能小于等于0", 16);
							} else {
								mPreferences.edit().putBoolean("VIDEO_LC", cb.isChecked()).putInt("VIDEO_TEST_COUNT", Integer.valueOf(et_testcount.getText().toString().trim()))
										.putInt("VIDEO_TEST_TIMEDEX", Integer.valueOf(et_timedex.getText().toString().trim())).commit();
								DialogControl.Hide(dialog);
							}
						} else {
							mPreferences.edit().putBoolean("VIDEO_LC", cb.isChecked()).commit();
						}
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogControl.Hide(dialog);
					}
				});
				builder.create();
				builder.show();
			}
		});
		btn_setting.setVisibility(canSetting ? View.VISIBLE : View.GONE);
		btn_play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Not selected means idle, so the source picker is offered. While a test runs the
				// button is selected, and a press ends the run through mRunnable instead.
				if (!btn_play.isSelected()) {

					AlertDialog.Builder builder = new AlertDialog.Builder(VideoTestView.this);

					builder.setTitle("请选择测试视频源")
							.setMultiChoiceItems(wzNameList.toArray(new String[wzNameList.size()]), ListToBooleanArray(checkedItemslist), new OnMultiChoiceClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which, boolean isChecked) {
									checkedItemslist.set(which, isChecked);
								}
							}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									DialogControl.Show(dialog);
									// Rebuilds the run's sources from the ticked entries, keeping
									// testUrlList and testWebSiteNameList index-aligned, and drops
									// earlier results. Example: with three sources and the second
									// and third ticked, testUrlList holds wzUrlList[1] and
									// wzUrlList[2].
									testUrlList.clear();
									testWebSiteNameList.clear();
									mVideoTestItems.clear();
									for (int i = 0; i < checkedItemslist.size(); i++) {
										if (checkedItemslist.get(i)) {
											testUrlList.add(wzUrlList.get(i));
											testWebSiteNameList.add(wzNameList.get(i));
										}
									}
									// With nothing ticked a toast is shown and no test starts.
									// Continuous mode first asks for the test address through
									// showDialogBefore; otherwise the test starts at once.
									if (testUrlList.size() > 0) {
										DialogControl.Hide(dialog);
										SharedPreferences mPreferences = getSharedPreferences("VIDEO_CONFIG", Context.MODE_PRIVATE);
										if (mPreferences.getBoolean("VIDEO_LC", haslc)) {
											showDialogBefore(mService.getAddr(), dialog);
										} else {
											startTest();
										}
									} else {
										IToast.show(VideoTestView.this, "请选择测试网站", 16);
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									DialogControl.Hide(dialog);
								}
							}).create();

					builder.show();

				} else {
					// Removing first keeps mRunnable from running twice when a timed end was
					// already pending.
					mHandler.removeCallbacks(mRunnable);
					mHandler.post(mRunnable);
				}
			}
		});
		mSwitchBtn = (ImageButton) findViewById(R.id.btn_switch);
		mSwitchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current orientation, so portrait switches to landscape and anything
				// else back to portrait.
				switchScreenMode(getResources().getConfiguration().orientation);
			}
		});

		mAdapter = new VideoRecordAdapter(getApplicationContext());
		mListView.setAdapter(mAdapter);
		// 绑定后台服务
		Intent intent = new Intent(getApplicationContext(), GeneralService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		// 获取 ip
		NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(this, new MtnosHttpHandler(this, this).setNetworkAbnormal(false), url_extip, null);
	}

	/**
	 * Static, so shared by every instance. wzNameList, wzUrlList and checkedItemslist are
	 * index-aligned per configured source; testUrlList and testWebSiteNameList hold the ticked
	 * subset for the current run. num receives each source's test count as text.
	 */
	public static List<String> wzNameList = new ArrayList<String>();
	public static List<String> num = new ArrayList<String>();
	public static List<String> wzUrlList = new ArrayList<String>();
	public static List<Boolean> checkedItemslist = new ArrayList<Boolean>();
	public static List<String> testUrlList = new ArrayList<String>();
	public static List<String> testWebSiteNameList = new ArrayList<String>();

	/**
	 * Fills the source lists from this function's 视频测试 configuration, or with one built-in source
	 * when none is configured; every source starts unticked.
	 */
	private void setVideoConfig() {
		wzNameList.clear();
		checkedItemslist.clear();
		wzUrlList.clear();
		List<TestConfItem> videoConfig = TestConfUtil.getInstance(this).getFuncTestItems(funcName, "视频测试");
		if (videoConfig == null || videoConfig.isEmpty()) {
			wzNameList.add("军情观察室");
			checkedItemslist.add(false);
			wzUrlList.add("http://video19.ifeng.com/video07/2014/02/20/1710924-102-003-1001.mp4");
			num.add("1");
		} else {
			for (int i = 0; i < videoConfig.size(); i++) {
				TestConfItem item = (TestConfItem) videoConfig.get(i);
				wzNameList.add(item.getDestName());
				wzUrlList.add(item.getDestUrl());
				checkedItemslist.add(false);
				num.add(new StringBuilder().append(item.getTestCount()).toString());
			}
		}
	}

	@Override
	public void onBackPressed() {
		// In landscape, back leaves full screen instead of the screen; switchScreenMode is given
		// LANDSCAPE, so it takes its portrait branch.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			switchScreenMode(Configuration.ORIENTATION_LANDSCAPE);
		} else {
			showExitAlert();
		}
	}

	/**
	 * The back key is consumed here and true returned, so the superclass's handling of that key
	 * does not run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitAlert();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns null for an empty list, otherwise one entry per element in the same order.
	 */
	private boolean[] ListToBooleanArray(List<Boolean> list) {
		boolean[] www = null;
		if (list.size() > 0) {
			www = new boolean[list.size()];

			for (int i = 0; i < list.size(); i++) {
				www[i] = list.get(i);
			}
			return www;
		}
		return www;
	}

	/**
	 * Ends a run: restores idle controls, stops playback and sampling, then shows the finish
	 * dialog. Posted after VIDEO_TEST_COUNT minutes in continuous mode, by the play button while
	 * testing, and by onPause.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			MyLog.d("awen", "测试完成");
			if (canSetting) {
				btn_setting.setVisibility(View.VISIBLE);
			}
			ralay_bottom.setVisibility(View.VISIBLE);
			mLoadingProgress.setVisibility(View.GONE);
			btn_play.setSelected(false);
			stopTest();
			stopCollectData();
			showTestFinishDialog();
		}
	};

	protected void onPause() {
		MyLog.i(TAG, "onPause");
		// Leaving the screen ends a running test instead of pausing it; a pending timed end is
		// removed first so mRunnable runs once.
		if (isTesting) {
			mHandler.removeCallbacks(mRunnable);
			mHandler.post(mRunnable);
		}

		super.onPause();
	}

	protected void onDestroy() {
		// Stops sampling and playback and drops a pending timed end before releasing the service
		// and receiver.
		super.onDestroy();
		stopCollectData();
		mHandler.removeCallbacks(mRunnable);
		stopTest();
		// unbindService throws IllegalArgumentException when not bound; the exception is logged
		// and the fields cleared either way.
		try {
			unbindService(mConnection);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mService = null;
			mConnection = null;
		}
		// The receiver is registered only in onServiceConnected, so unregistering can fail if the
		// service never connected.
		try {
			unregisterReceiver(mNetworkChangedReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mNetworkChangedReceiver = null;
		}

	}

	/**
	 * Stops the current player and detaches its listeners so late callbacks from it are not
	 * handled. play() calls this before every clip and then sets isTesting back to true.
	 */
	protected void stopTest() {
		isTesting = false;
		if (mVideoView != null) {
			try {
				mVideoView.stopPlayback();
				mVideoView.setOnPreparedListener(null);
				mVideoView.setOnCompletionListener(null);
				mVideoView.setOnErrorListener(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Startup delay is the time from the clip's beginTime, set in play(), to prepared. The
	 * buffering listener is attached on the prepared MediaPlayer so that buffer progress reaches
	 * onBufferingUpdate.
	 */
	public void onPrepared(MediaPlayer mp) {
		MyLog.i(TAG, "onPrepared");
		mp.setOnBufferingUpdateListener(this);

		mLoadingProgress.setVisibility(View.GONE);
		mVideoTestItems.get(0).setDelay(SystemClock.elapsedRealtime() - beginTime);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Records the whole clip as played, with its duration in seconds, and appends it to the
	 * round's video array. Moving to the next clip is driven by onBufferingUpdate or onError, not
	 * from here.
	 */
	public void onCompletion(MediaPlayer mp) {
		MyLog.i(TAG, "onCompletion");
		mp.setOnBufferingUpdateListener(null);
		TestInfoVideo item = mVideoTestItems.get(0);
		item.setProgresss(mVideoView.getDuration() / 1000);
		item.setEndtime(DateTimeUtil.getCurrDateTimeStr());
		mVideoArray.put(item.getJsonObject());
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * A failed clip is recorded with zero delay, elapsed time and fluency; sampling stops, full
	 * screen is left, and a running test moves on to the next source. Returning true marks the
	 * error handled, so VideoView does not show its own error dialog.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		MyLog.i("TAG", "onError " + what + " " + extra);
		mErrorCode = what;
		mVideoTestItems.get(0).setDelay(0l);
		mVideoTestItems.get(0).setElapse(0l);
		mVideoTestItems.get(0).setEndtime(DateTimeUtil.getCurrDateTimeStr());
		mVideoTestItems.get(0).setFluency(0);
		mVideoArray.put(mVideoTestItems.get(0).getJsonObject());
		stopCollectData();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			switchScreenMode(Configuration.ORIENTATION_LANDSCAPE);
		}
		if (isTesting) {
			play();
		}
		return true;
	}

	/**
	 * Buffer progress drives the test. At 100% the clip counts as done without waiting for
	 * playback to end: its fluency is fixed and play() moves on. Below that, each update refreshes
	 * the figures.
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mStateProgress.setSecondaryProgress(percent);
		if (isTesting && mStateProgress.getSecondaryProgress() >= 100) {
			MyLog.d("awen", "缓冲完成...");
			TestInfoVideo item = mVideoTestItems.get(0);

			item.setEndtime(DateTimeUtil.getCurrDateTimeStr());
			long nowtime = SystemClock.elapsedRealtime();
			// Fluency compares the clip length with the time already spent plus the playback still
			// left. Example: duration 60000 ms, 20000 ms since beginTime and position 10000 ms
			// give 60000*100/(20000+50000) = 85. A negative result, as from a duration of -1, is
			// clamped to 0.
			int fluency = (int) (mVideoView.getDuration() * 100 / (nowtime - beginTime + mVideoView.getDuration() - mVideoView.getCurrentPosition()));
			if (fluency <= 0)
				fluency = 0;
			item.setFluency(fluency);
			mVideoArray.put(item.getJsonObject());
			mAdapter.notifyDataSetChanged();
			play();
		} else {
			// The same runnable is also posted by the timer each second, so the gap used for the
			// current rate varies.
			if (isTesting)
				mHandler.post(mUpdateStateRunnable);
		}
	}

	/**
	 * Callback for the HTTP helper. Only the url_extip reply is handled, identified by the path's
	 * hashCode; a missing Ip_ext key is logged and the previous value kept. Returns false for all
	 * other messages.
	 */
	public boolean handleMessage(Message msg) {
		boolean isHandle = false;
		if (msg.what == url_extip.hashCode()) {
			if (msg.obj != null) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					mExtIpStr = obj.getString("Ip_ext");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			isHandle = true;
		}
		return isHandle;
	}

	private void showExitAlert() {
		if (isTesting) {
			// Confirmation only while testing. The labels are swapped: 取消 is the positive button
			// and does nothing, while 确定 on the negative button stops the test and leaves.
			new AlertDialog.Builder(this).setTitle("提示").setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setMessage("您确定要取消本次测试吗？").setPositiveButton("取消", null)
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							stopTest();
							back();
						}
					}).show();
		} else {
			back();
		}

	}

	/**
	 * Takes the current orientation and switches to the other. Landscape: full screen, video sized
	 * to the display, status, list and title hidden. Portrait: window flags reversed, video 200 dp
	 * high at full width, panels shown again. In both branches the surface is fixed to the display
	 * metrics read during the call.
	 */
	private void switchScreenMode(int currentOrientation) {
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			LinearLayout.LayoutParams vparam = (LinearLayout.LayoutParams) mVideoLayout.getLayoutParams();
			vparam.width = dm.widthPixels;
			vparam.height = dm.heightPixels;
			mVideoView.getHolder().setFixedSize(dm.widthPixels, dm.heightPixels);
			mSwitchBtn.setImageResource(R.drawable.video_close);
			mStateLayout.setVisibility(View.GONE);
			mContainerLayout.setVisibility(View.GONE);
			mTitleLayout.setVisibility(View.GONE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			LinearLayout.LayoutParams vparam = (LinearLayout.LayoutParams) mVideoLayout.getLayoutParams();
			vparam.width = dm.widthPixels;
			vparam.height = DensityUtil.dip2px(this, 200);
			mVideoView.getHolder().setFixedSize(dm.widthPixels, dm.heightPixels);
			mSwitchBtn.setImageResource(R.drawable.video_open);
			mStateLayout.setVisibility(View.VISIBLE);
			mContainerLayout.setVisibility(View.VISIBLE);
			mTitleLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Device-wide received bytes from TrafficStats, so the rates include all traffic on the
	 * device, not only the video. Unsupported (-1) or nonpositive counts become 0, which makes the
	 * computed rates 0.
	 */
	private long getRxBytes() {
		long bytes = TrafficStats.getTotalRxBytes();
		if (bytes == TrafficStats.UNSUPPORTED || bytes <= 0)
			return 0;
		return bytes;
	}

	/**
	 * Runs on the main thread, posted by the timer and by buffering updates. It updates the
	 * current clip's rate, elapsed time and fluency, and the progress bars.
	 */
	private Runnable mUpdateStateRunnable = new Runnable() {
		public synchronized void run() {
			TestInfoVideo item = mVideoTestItems.get(0);

			long nowtime = SystemClock.elapsedRealtime();
			long nowBytes = getRxBytes();
			// Average rate in kbps since the clip began: bytes*8/1024 per second. Example:
			// 1,280,000 bytes in 10 s gives 10,240,000/1024 = 10000 kbit, then /10 = 1000. If no
			// time has passed, the float division yields infinity or NaN, which the int cast turns
			// into Integer.MAX_VALUE or 0.
			int speed = (int) (((nowBytes - beginRxBytes) * 8f) / 1024 / (float) ((nowtime - beginTime) / 1000f));
			item.setDl_speed(speed);
			item.setElapse(nowtime - beginTime);

			mStateSpeed.setText(Tools.FormatUnit(speed, true));

			// Current rate over the interval since the last update, computed the same way; the
			// baselines advance right after.
			int nowspeed = (int) (((nowBytes - lastRxBytes) * 8f) / 1024 / (float) ((nowtime - lastTime) / 1000f));

			tv_state_shun.setText(Tools.FormatUnit(nowspeed, true));

			lastRxBytes = nowBytes;
			lastTime = nowtime;
			int fluency = (int) (mVideoView.getDuration() * 100 / (nowtime - beginTime + mVideoView.getDuration() - mVideoView.getCurrentPosition()));
			if (fluency <= 0)
				fluency = 0;
			item.setFluency(fluency);
			// Playback position as a percentage of the duration; for example, 15000 of 60000 ms
			// gives 25.
			int progress = (int) ((mVideoView.getCurrentPosition() / (mVideoView.getDuration() * 1.0)) * 100);
			mStateProgress.setProgress(progress);
			mAdapter.notifyDataSetChanged();

		}
	};

	/**
	 * Extra pairs merged into the general object last in uploaddata, so they override fields of
	 * the same name. setExtension replaces the map, and a null or empty map adds nothing.
	 */
	private HashMap<String, Object> extension = new HashMap<String, Object>();

	/**
	 * 开始测试
	 */
	public void startTest() {
		// Starts a run from the first selected source. In continuous mode the end is timed now:
		// VIDEO_TEST_COUNT minutes, so 5 gives 300000 ms before mRunnable. resetData here creates
		// the JSON arrays that a normal-mode run keeps for all its clips.
		isTesting = true;
		mTestIndex = 0;
		mTestUrlIndex = 0;
		mHandler.removeCallbacks(mPlayRunnable);
		btn_setting.setVisibility(View.GONE);
		btn_play.setSelected(true);
		mEmptyView.setVisibility(View.GONE);
		SharedPreferences mPreferences = getSharedPreferences("VIDEO_CONFIG", Context.MODE_PRIVATE);
		if (mPreferences.getBoolean("VIDEO_LC", haslc)) {
			mHandler.postDelayed(mRunnable, 60 * 1000 * mPreferences.getInt("VIDEO_TEST_COUNT", getResources().getInteger(R.integer.video_testtimelength)));
		}
		resetData();
		play();
	}

	/**
	 * Plain notice used when mRunnable ends a run; unlike showDialogAfterTestFinish it offers no
	 * upload.
	 */
	protected void showTestFinishDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setCancelable(false);
		mBuilder.setTitle("提示");
		mBuilder.setMessage("测试完毕!");
		mBuilder.setNegativeButton("确定", null);
		mBuilder.create();
		mBuilder.show();
	}

	/**
	 * Advances the run one step per call: it stops the previous player and sampling, then either
	 * ends a normal-mode run, schedules the wait after a clip, or starts the next clip. Example
	 * with two sources in normal mode: call 1 plays source 0, call 2 schedules the wait, call 3
	 * plays source 1, and call 4 finds mTestUrlIndex 2 past the end and shows the summary without
	 * a final wait.
	 */
	public void play() {
		if (!isTesting || isFinishing()) {
			return;
		}
		SharedPreferences mPreferences = getSharedPreferences("VIDEO_CONFIG", Context.MODE_PRIVATE);
		boolean islc = mPreferences.getBoolean("VIDEO_LC", haslc);

		stopCollectData();
		stopTest();
		// 非连测模式下所有视频源均已测完
		if (!islc && mTestIndex > 0 && mTestUrlIndex > testUrlList.size() - 1) {
			MyLog.d("awen", "测试完成");
			showDialogAfterTestFinish();
			if (canSetting) {
				btn_setting.setVisibility(View.VISIBLE);
			}
			btn_play.setSelected(false);
			ralay_bottom.setVisibility(View.VISIBLE);
			mLoadingProgress.setVisibility(View.GONE);
		} else {
			// stopTest above only tore the previous clip's player down; the run goes on.
			isTesting = true;
			// Between clips, continuous mode uploads the finished round, then waits
			// VIDEO_TEST_TIMEDEX seconds. The wait is posted to the handler, and play() rechecks
			// the flags at its start when it runs again.
			if (mTestIndex > 0 && !mIntervalDone) {
				// Only continuous mode uploads here, before resetData below replaces the arrays
				// for the next clip.
				if (islc) {
					uploaddata();
				}
				mIntervalDone = true;
				mHandler.postDelayed(mPlayRunnable, mPreferences.getInt("VIDEO_TEST_TIMEDEX", getResources().getInteger(R.integer.video_testinterval)) * 1000);
				return;
			}
			mIntervalDone = false;

			// In continuous mode this wraps back to the first source; a normal-mode run has
			// already ended above once its last source has played.
			if (mTestUrlIndex > testUrlList.size() - 1) {
				mTestUrlIndex = 0;
			}
			mTestIndex++;
			// Continuous mode starts a fresh round per clip. Normal mode resets only the display
			// and baselines, so the JSON arrays collect the whole run.
			if (islc) {
				resetData();
			} else {
				mStateProgress.setProgress(0);
				mStateProgress.setSecondaryProgress(0);
				mStateSpeed.setText("0kbps");
				tv_state_shun.setText("0kbps");

				beginRxBytes = getRxBytes();
				lastRxBytes = beginRxBytes;
				beginTime = SystemClock.elapsedRealtime();
				lastTime = beginTime;
			}
			mLoadingProgress.setVisibility(View.VISIBLE);

			LayoutParams params = (LayoutParams) mListView.getLayoutParams();
			// List height grows one 35 dp row per clip started; the third clip gives 105 dp
			// converted to pixels.
			params.height = DensityUtil.dip2px(this, 35) * mTestIndex;
			mListView.setLayoutParams(params);

			String testurl = testUrlList.get(mTestUrlIndex);

			// The service supplies the clip's info object, which becomes the new head of
			// mVideoTestItems and the target of all callbacks until the next clip.
			TestInfoVideo item = mService.getVideoInfo();
			item.setName(testWebSiteNameList.get(mTestUrlIndex));
			item.setUrl(testurl);
			mVideoTestItems.add(0, item);
			mTestUrlIndex++;
			mAdapter.notifyDataSetChanged();
			mVideoView.setVideoURI(Uri.parse(testurl));
			mVideoView.setOnPreparedListener(this);
			mVideoView.setKeepScreenOn(true);
			mVideoView.setOnCompletionListener(this);
			mVideoView.setOnErrorListener(this);
			// A tap while testing toggles the bottom controls; the touch is always consumed.
			mVideoView.setOnTouchListener(new View.OnTouchListener() {
				// 触摸video时
				public boolean onTouch(View arg0, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						if (isTesting) {
							if (ralay_bottom.getVisibility() == View.VISIBLE) {
								ralay_bottom.setVisibility(View.GONE);
							} else {
								ralay_bottom.setVisibility(View.VISIBLE);
							}
						}
						break;
					default:
						break;
					}
					return true;
				}
			});
			mVideoView.requestFocus();
			mVideoView.start();
			// Sampling starts with the clip; the first sample runs at once.
			startCollectData();
		}
	}

	/**
	 * Zeroes the display and baselines, clears the error code, fetches fresh general info from the
	 * service and replaces all JSON arrays. A failure to get general info is logged and the
	 * previous object kept.
	 */
	private void resetData() {
		mStateProgress.setProgress(0);
		mStateProgress.setSecondaryProgress(0);
		mStateSpeed.setText("0kbps");
		tv_state_shun.setText("0kbps");

		beginRxBytes = getRxBytes();
		lastRxBytes = beginRxBytes;
		beginTime = SystemClock.elapsedRealtime();
		lastTime = beginTime;
		mErrorCode = 0;
		try {
			mGeneralJSONObj = mService.getGeneralInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mCurrentCellArray = new JSONArray();
		mNrelCellArray = new JSONArray();
		mWifiArray = new JSONArray();
		mVideoArray = new JSONArray();
	}

	public void setExtension(HashMap<String, Object> extension) {
		this.extension = extension;
	}

	/**
	 * Builds the upload. The general object gets the address, external IP, end location from the
	 * service, end time, errcode and extension pairs, then goes into one object with the sample
	 * arrays and the clip array. A history row of type 4 keyed by starttime stores only general
	 * and video. The full payload is queued in the upload database under the current time in
	 * milliseconds, and CheckforuploadService is started if it is not running. Called on the main
	 * thread from play() and on a worker thread from the summary dialog.
	 */
	public void uploaddata(String... filenames) {

		JSONObject resultObj = new JSONObject();
		JSONObject historyObj = new JSONObject();
		try {
			mGeneralJSONObj.put("type", dataType);
			mGeneralJSONObj.put("address", add);
			mGeneralJSONObj.put("ip_ext", mExtIpStr);
			mGeneralJSONObj.put("longitude_baidu_end", mService.getBaiduLng());
			mGeneralJSONObj.put("latitude_baidu_end", mService.getBaiduLat());
			mGeneralJSONObj.put("longitude_wgs84_end", mService.getWgs84Lng());
			mGeneralJSONObj.put("latitude_wgs84_end", mService.getWgs84Lat());
			mGeneralJSONObj.put("baidu_address_end", mService.getAddr());
			mGeneralJSONObj.put("endtime", DateTimeUtil.getCurrDateTimeStr());
			mGeneralJSONObj.put("errcode", mErrorCode != 0 ? -1 : 0);
			if (extension != null && extension.keySet().size() > 0) {
				for (String key : extension.keySet()) {
					mGeneralJSONObj.put(key, extension.get(key));
				}
			}
			resultObj.put("general", mGeneralJSONObj);
			resultObj.put("cap_main", mCurrentCellArray);
			resultObj.put("cap_nrel", mNrelCellArray);
			resultObj.put("cap_wifi", mWifiArray);
			resultObj.put("video", mVideoArray);
			historyObj.put("general", mGeneralJSONObj);
			historyObj.put("video", mVideoArray);

			// 历史记录
			SQLiteDatabase db = sqlHelper_history.getReadableDatabase();
			HistoryDB.insert(db, 4, mGeneralJSONObj.optString("starttime"), historyObj.toString());
			db.close();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		SQLiteHelperOfUploadData helperOfUploadData = new SQLiteHelperOfUploadData(this);
		SQLiteDatabase db = helperOfUploadData.getWritableDatabase();
		String id = String.valueOf(new Date().getTime());
		String result = "";
		String jsonResult = "";
		// Without files the payload is the form text reqJSONStr=<json>, queued with type 1; with
		// files it is a JSON object holding reqJSONStr, queued with type 2 and the file names. A
		// failure to build it is retried every 100 ms until it succeeds.
		while (true) {
			try {
				if (filenames == null || filenames.length == 0) {
					result = "reqJSONStr=" + resultObj.toString();
				} else {
					JSONObject tmpjobj = new JSONObject();
					tmpjobj.put("reqJSONStr", resultObj);
					jsonResult = tmpjobj.toString();
				}
				break;
			} catch (Exception e) {
				e.printStackTrace();
				SystemClock.sleep(100);
			}
		}

		if (filenames == null || filenames.length == 0) {
			UploadDB.Insert(db, id, showName, oneKeyTestUrl, result, 1);
		} else {
			UploadDB.Insert(db, id, showName, oneKeyTestUrl, jsonResult, 2, filenames);
		}
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!Tools.isServiceRunning(VideoTestView.this, CheckforuploadService.class.getName()))
			startService(new Intent(VideoTestView.this, CheckforuploadService.class));
	}

	/**
	 * Set only while a clip is sampling; stopCollectData cancels and clears it.
	 */
	private Timer mTimer;

	/**
	 * Samples once immediately and then every 1000 ms.
	 */
	private void startCollectData() {
		mTimer = new Timer();
		mTimer.schedule(new CollectionTask(), 0, 1000);
	}

	private void stopCollectData() {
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
	 * Synchronized on the activity, so the timer's threads and the cell-change thread append one
	 * at a time. Each call adds all current Wi-Fi entries, the serving cell and every neighbour
	 * cell. Any failure is logged and ends that sample, but entries appended before it stay.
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
				JSONObject nrel = nrelInfo.getJSONObject(i);
				mNrelCellArray.put(nrel);
			}
			MyLog.i(TAG, "CollectionTask >>> ");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the timer thread: the display update goes to the main thread through the handler,
	 * and the service queries go to a new thread so the timer is not held up.
	 */
	private class CollectionTask extends TimerTask {
		public void run() {
			mHandler.post(mUpdateStateRunnable);
			new Thread() {
				@Override
				public void run() {
					collectdata();
				}
			}.start();
		}
	}

	private String add = "";

	/**
	 * Continuous mode asks for a test address before starting, prefilled from the service. The
	 * start button is the negative one: if the field is empty and isMustInputAddr() is true, a
	 * toast is shown and no test starts; otherwise the text becomes add and startTest runs.
	 */
	public void showDialogBefore(String baiduAdd, final DialogInterface dialog) {
		LayoutInflater inflater = getLayoutInflater();
		View layout1 = inflater.inflate(R.layout.submitdialog2, null);
		Button btn_clear = (Button) layout1.findViewById(R.id.btn_clear);
		final EditText et = (EditText) layout1.findViewById(R.id.addr);
		if (mService != null)
			et.setText(mService.getAddr());
		btn_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				et.setText("");
			}
		});
		DialogControl.Hide(dialog);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setCancelable(true);
		mBuilder.setTitle("连测模式请先填写测试地址");
		mBuilder.setView(layout1);
		mBuilder.setNegativeButton("开始测试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if ("".equals(et.getText().toString().trim()) && isMustInputAddr()) {
					DialogControl.Show(arg0);
					IToast.show(VideoTestView.this, "建议留下您的详细地址信息。", 16);
				} else {
					add = et.getText().toString();
					DialogControl.Hide(arg0);
					startTest();
				}

			}
		});
		mBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				DialogControl.Hide(arg0);
			}
		});

		AlertDialog dialog2 = mBuilder.create();
		dialog2.show();
	}

	/**
	 * Highest average rate among all clips in the list, in the kbps units stored by setDl_speed; 0
	 * for an empty list.
	 */
	public int getMaxAvgSpeed() {
		int maxavgspeed = 0;
		for (int i = 0; i < mVideoTestItems.size(); i++) {
			TestInfoVideo item = mVideoTestItems.get(i);
			maxavgspeed = item.getDl_speed() > maxavgspeed ? (int) item.getDl_speed() : maxavgspeed;
		}
		return maxavgspeed;
	}

	/**
	 * Highest fluency of any clip, not an average; 0 for an empty list.
	 */
	public int getFluency() {
		int fluency = 0;
		for (int i = 0; i < mVideoTestItems.size(); i++) {
			TestInfoVideo item = mVideoTestItems.get(i);
			if (item.getFluency() > fluency)
				fluency = item.getFluency();
		}
		return fluency;
	}

	/**
	 * Sum over clips of rate times elapsed ms over 8. Example: 1000 kbps for 10000 ms gives
	 * 1,250,000, which the summary divides by 1024 before formatting.
	 */
	public float getTotalFlow() {
		float traffic = 0;
		for (int i = 0; i < mVideoTestItems.size(); i++) {
			TestInfoVideo item = mVideoTestItems.get(i);
			traffic += (item.getDl_speed() * item.getElapse() / 8f);
		}
		return traffic;
	}

	public String getBaiduAddress() {
		return mService != null ? mService.getAddr() : "";
	}

	/**
	 * Summary after a normal-mode run: best rate, best fluency and total traffic, plus an address
	 * field prefilled from the service. Submit checks the address only when theAddrCanNull() is
	 * false. It then updates add and calls uploaddata on a new thread, with the toast posted back
	 * to the main thread. The dialog cannot be cancelled and has only the submit button.
	 */
	public void showDialogAfterTestFinish() {
		int maxavgspeed = getMaxAvgSpeed();
		int fluency = getFluency();
		float traffic = getTotalFlow();

		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View submitdialog = inflater.inflate(R.layout.video_test_submit_dialog, null);
		final EditText addrText = (EditText) submitdialog.findViewById(R.id.addr);
		TextView speedText = (TextView) submitdialog.findViewById(R.id.speed);
		TextView commentText = (TextView) submitdialog.findViewById(R.id.pj);
		Button clearBtn = (Button) submitdialog.findViewById(R.id.btn_clear);

		speedText.setText("速率:" + Tools.FormatUnit(maxavgspeed, true) + " 流畅度:" + fluency + "%");
		commentText.setText("本次测试共消耗流量:" + Tools.FormatFlowUnit(traffic / 1024));

		// Reset first so that a failing service call leaves an empty address instead of the
		// previous one.
		add = "";
		try {
			add = mService.getAddr();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (add.length() == 0) {
			addrText.setText("");
		} else {
			addrText.setText(add);
		}
		clearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addrText.setText("");
			}
		});

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("测试完毕");
		builder.setView(submitdialog);
		builder.setCancelable(false);
		builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!theAddrCanNull()) {
					if (addrText.getText().toString().trim().length() == 0) {
						Toast.makeText(VideoTestView.this, "测试地址信息不能为空!", Toast.LENGTH_SHORT).show();
						DialogControl.Show(dialog);
						return;
					}
				}
				DialogControl.Hide(dialog);
				new Thread() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								IToast.show(VideoTestView.this, "测试完成!提交数据已进入队列", 16);
							}
						});
						add = addrText.getText().toString();
						uploaddata();
					}

				}.start();
			}
		});

		builder.show();

	}

	/**
	 * Returning true skips the empty-address check on submit; a subclass can return false to
	 * require an address.
	 */
	protected boolean theAddrCanNull() {
		//false为不为空，true为可以为空
		return true;
	}

	/**
	 * Sets the value that uploaddata sends as address.
	 */
	public void setAddress(String addre) {
		add = addre;
	}

	/**
	 * 网络变化监听类
	 */
	private class NetworkChangedReceiver extends BroadcastReceiver {

		/**
		 * Shows the active network type and enables the play button only while a connection is up.
		 * A mobile connection is named by PhoneInfoUtil; other connected types leave the label
		 * unchanged.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			if ((networkInfo != null) && (networkInfo.isConnected())) {
				int type = networkInfo.getType();
				if (type == ConnectivityManager.TYPE_WIFI) {
					mStateNetwork.setText("WIFI");
				} else if (type == ConnectivityManager.TYPE_MOBILE) {
					mStateNetwork.setText(PhoneInfoUtil.getRadioType(getApplicationContext()));
				}
				btn_play.setEnabled(true);
			} else {
				mStateNetwork.setText("未连接");
				btn_play.setEnabled(false);
			}
		}

	}

	/**
	 * Shows mVideoTestItems newest first; getItem returns the position instead of the item.
	 */
	private class VideoRecordAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public VideoRecordAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mVideoTestItems.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.video_item_layout, parent, false);
			}
			TestInfoVideo item = mVideoTestItems.get(position);
			FontFitTextView name1 = (FontFitTextView) convertView.findViewById(R.id.textView1);
			FontFitTextView name2 = (FontFitTextView) convertView.findViewById(R.id.textView2);
			FontFitTextView name3 = (FontFitTextView) convertView.findViewById(R.id.textView3);
			FontFitTextView name4 = (FontFitTextView) convertView.findViewById(R.id.textView4);
			FontFitTextView name5 = (FontFitTextView) convertView.findViewById(R.id.textView5);

			// The delay is shown only once the elapsed time is nonzero, which means after at least
			// one state update for the clip.
			if (item.getElapse() != 0) {

				name1.setText(new StringBuilder().append(item.getDelay()).append("ms").toString());
			} else {
				name1.setText("0ms");
			}

			if (item.getDl_speed() != 0) {
				name2.setText(Tools.FormatUnit(item.getDl_speed(), true));

			} else {
				name2.setText("0kbps");

			}
			if (item.getElapse() != 0) {
				name3.setText(new StringBuilder().append(item.getElapse() / 1000f).append("s").toString());
			} else {

				name3.setText("0s");
			}

			// Traffic from rate and elapsed time; for example, 1000 kbps over 10000 ms gives
			// 1000*10000/1024/8 ≈ 1220.7 before formatting.
			float totalFlow = (item.getDl_speed() * item.getElapse() / 1024 / 8f);
			if (totalFlow > 0) {

				name4.setText(Tools.FormatFlowUnit(totalFlow));
			} else {

				name4.setText("0.00MB");
			}

			if (item.getFluency() > 0) {

				name5.setText(new StringBuilder().append(item.getFluency()).append("%").toString());
			} else {

				name5.setText("0%");
			}

			return convertView;
		}
	}
}
