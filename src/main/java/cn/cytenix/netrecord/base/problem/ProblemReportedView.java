/*
 * Runs the problem-report screen, with pages for voice calls, mobile data, a questionnaire and,
 * when a resource flag allows, a free-text opinion. While the screen is open, a phone-state
 * listener, a location client and a connectivity/RSSI receiver keep writing device, cell, Wi-Fi,
 * IP and location details into one shared BaseSumbitResult. Every submit path hands that object to
 * its page's result type and writes one row through UploadDB into a local SQLite table. It then
 * starts CheckforuploadService if it is not already running. The call and data pages also offer
 * hold-to-record voice notes with slide-up cancel and tap-to-play. Those pages attach the
 * recording's path to their queued rows, and non-empty recordings are deleted when the screen
 * opens and when it is destroyed.
 */
package cn.cytenix.netrecord.base.problem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.ScrollLayout;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.PhoneInfoUtil;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.Tools;
import cn.cytenix.util.UploadDB;
import cn.cytenix.util.WifiInfoUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the touch listener for both record buttons and the click listener for both play
 * buttons; each of those buttons carries tag 0 for the call page or 1 for the data page, and that
 * tag selects the button pair and file name used.
 */
public class ProblemReportedView extends BaseActivity implements Callback,
		OnTouchListener, OnClickListener {

	/**
	 * Part of the recording overlay; shown in place of the slide tip once the finger has moved far
	 * enough up to arm cancellation.
	 */
	private ImageView mCancelImage;// 取消录音图标

	private LinearLayout mVoiceTipLayout;// 手指上滑，取消录音提示

	/**
	 * Shows one of the mVoiceLevel frames while recording, or is hidden when the level is 0.
	 */
	private ImageView mVoiceLevelImage;// 录音音量图标

	/**
	 * Created in BaseInfo on the UI thread; worker threads and listeners post UI work through it,
	 * and it also receives the external-IP reply, so it must exist before the receiver is
	 * registered.
	 */
	private Handler mHandler;

	private TextView mTipTextView;// 录音提示

	/**
	 * Whole recording overlay, made visible by startRecord and hidden again by stopRecord.
	 */
	private RelativeLayout mRecordTipLayout;// 录音界面

	/**
	 * Both page scroll views have scrolling switched off together with the pager while a record
	 * button is held; see setScrollable.
	 */
	private ProblemScrollView mCallScrollView;// 电话scrollView
	private ProblemScrollView mOnlineScrollView;// 无线上网ScrollView

	/**
	 * Three animation frames cycled by PlayBackLevelUpdateThread during playback, indexed by
	 * mPlayBackLevelIndex in the range 0 to 2.
	 */
	private static final int[] mPlayBackLevel = {
			R.drawable.chatfrom_group_voice_playing_f1,
			R.drawable.chatfrom_group_voice_playing_f2,
			R.drawable.chatfrom_group_voice_playing_f3 };

	/**
	 * Seven volume frames; VoiceLevelUpdateThread maps the recorder's peak amplitude to a level
	 * from 1 to 7 and shows the frame at level - 1.
	 */
	private static final int[] mVoiceLevel = { R.drawable.amp1,
			R.drawable.amp2, R.drawable.amp3, R.drawable.amp4, R.drawable.amp5,
			R.drawable.amp6, R.drawable.amp7 };

	private Button mCallRecordBtn;// 电话录音按钮
	private Button mOnlineRecordBtn;// 无线上网录音按钮
	private Button mCallPlayBtn;// 电话录音播放按钮
	private Button mOnlinePlayBtn;// 无线上网录音播放按钮

	/**
	 * Raw screen Y of the ACTION_DOWN on a record button; ACTION_MOVE measures the finger's travel
	 * from it to detect the slide-up cancel gesture.
	 */
	private float mLastTouchY;
	/**
	 * Cleared by releaseMediaRecorder; VoiceLevelUpdateThread polls it to know when to stop.
	 */
	private boolean isRecording;// 是否正在录音
	/**
	 * Armed and disarmed by ACTION_MOVE, read by stopRecord to decide between deleting and keeping
	 * the take.
	 */
	private boolean isRecordCanceled;// 录音是否取消
	/**
	 * Set 340 ms after playback starts and cleared on completion or release;
	 * PlayBackLevelUpdateThread loops while it is true.
	 */
	private boolean isPlaying;// 是否正在播放

	/**
	 * Directory holding both recordings, chosen near the end of onCreate from external or internal
	 * storage.
	 */
	private String mPath;
	/**
	 * Timestamp shared by onTouch and onClick: a new recording or playback is ignored within 300
	 * ms of the previous one.
	 */
	private long mLastTouchTime;
	private MediaRecorder mMediaRecorder;
	private MediaPlayer mMediaPlayer;

	private ScrollLayout mScrollLayout;
	private TextView problemreported_call,problemreported_online,problemreported_questionnaire,problemreported_opinion;
	private Button back;
	
	/**
	 * Twelve call-problem check boxes; getCallResult turns their states into a bit mask.
	 */
	private CheckBox call_cb1,call_cb2,call_cb3,call_cb4,call_cb5,call_cb6,call_cb7,call_cb8,call_cb9,call_cb10,call_cb11,call_cb12;
	/**
	 * Data-quality options tagged 1 to 4 and video options tagged 1 to 5; their single-choice
	 * behaviour comes from the click listeners, not from the view types.
	 */
	private RadioButton online_rb1,online_rb2,online_rb3,online_rb4,vedio_rb1,vedio_rb2,vedio_rb3,vedio_rb4,vedio_rb5;
	/**
	 * Five questionnaire questions with four answers each, tagged 1 to 20 in reading order.
	 */
	private RadioButton questionnaire_wt1_tv1,questionnaire_wt1_tv2,questionnaire_wt1_tv3,questionnaire_wt1_tv4;
	private RadioButton questionnaire_wt2_tv1,questionnaire_wt2_tv2,questionnaire_wt2_tv3,questionnaire_wt2_tv4;
	private RadioButton questionnaire_wt3_tv1,questionnaire_wt3_tv2,questionnaire_wt3_tv3,questionnaire_wt3_tv4;
	private RadioButton questionnaire_wt4_tv1,questionnaire_wt4_tv2,questionnaire_wt4_tv3,questionnaire_wt4_tv4;
	private RadioButton questionnaire_wt5_tv1,questionnaire_wt5_tv2,questionnaire_wt5_tv3,questionnaire_wt5_tv4;
	
	private RadioButton opinion_rb1,opinion_rb2,opinion_rb3;
	private EditText et_opinion;
	private Button btn_opinion;
	
	private Button btn_call_pj_1,btn_call_pj_2,btn_online_pj,btn_questionnaire;
	private EditText teledit,wlanedit;
	/**
	 * Relative path passed to UploadDB.Insert for every report; url is the external-IP lookup, and
	 * its hashCode also serves as the handler's message id for the reply.
	 */
	public static String url_submit="/submit/ProblemReport.aspx";
	public static String url="/ipparse/GetExtIP.aspx";
	
	private TelephonyManager mTelephonyManager;
	/**
	 * Registered in onCreate and unregistered in onDestroy with LISTEN_NONE.
	 */
	private SysInfoPhoneStateListener mPhoneStateListener;
	
	/**
	 * Shared snapshot of device, cell, Wi-Fi, IP and location fields; listeners and the receiver
	 * write it as updates arrive, and every submit path reads it.
	 */
	private BaseSumbitResult mBaseSubmitResult = new BaseSumbitResult();
	private SQLiteHelperOfUploadData sqlhelper ; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problemreportedview);
		
		
		// Kept for the activity's lifetime; each submit opens a writable database, inserts one row
		// and closes it again.
		sqlhelper = new SQLiteHelperOfUploadData(this) ;
		back=(Button) findViewById(R.id.back);
		
		problemreported_call=(TextView) findViewById(R.id.problemreported_call);//电话
		problemreported_online=(TextView) findViewById(R.id.problemreported_online);//上网
		problemreported_questionnaire=(TextView) findViewById(R.id.problemreported_questionnaire);//问卷
		problemreported_opinion=(TextView) findViewById(R.id.problemreported_opinion);//意见
		mScrollLayout=(ScrollLayout) findViewById(R.id.mScrollLayout);
		
		// Each tab label moves the pager to its page and highlights itself; page 3 is the opinion
		// page, which is added to the pager only when the flag below is set.
		problemreported_call.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mScrollLayout.snapToScreen(0);
				setbottomvisiable(0);
				
			}
		});
		problemreported_online.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mScrollLayout.snapToScreen(1);
				setbottomvisiable(1);
			}
		});
		problemreported_questionnaire.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mScrollLayout.snapToScreen(2);
				setbottomvisiable(2);
			}
		});
		
		problemreported_opinion.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mScrollLayout.snapToScreen(3);
				setbottomvisiable(3);
			}
		});
		
		
		// The XML ids say tv while the fields are check boxes; the ids must match the layout
		// exactly or the casts fail at start.
		call_cb1=(CheckBox) findViewById(R.id.call_tv1);
		call_cb2=(CheckBox) findViewById(R.id.call_tv2);
		call_cb3=(CheckBox) findViewById(R.id.call_tv3);
		call_cb4=(CheckBox) findViewById(R.id.call_tv4);
		call_cb5=(CheckBox) findViewById(R.id.call_tv5);
		call_cb6=(CheckBox) findViewById(R.id.call_tv6);
		call_cb7=(CheckBox) findViewById(R.id.call_tv7);
		call_cb8=(CheckBox) findViewById(R.id.call_tv8);
		call_cb9=(CheckBox) findViewById(R.id.call_tv9);
		call_cb10=(CheckBox) findViewById(R.id.call_tv10);
		call_cb11=(CheckBox) findViewById(R.id.call_tv11);
		call_cb12=(CheckBox) findViewById(R.id.call_tv12);
		btn_call_pj_2=(Button) findViewById(R.id.call_pj_2);
		btn_call_pj_1=(Button) findViewById(R.id.call_pj_1);
		
		online_rb1=(RadioButton) findViewById(R.id.online_tv1);
		online_rb2=(RadioButton) findViewById(R.id.online_tv2);
		online_rb3=(RadioButton) findViewById(R.id.online_tv3);
		online_rb4=(RadioButton) findViewById(R.id.online_tv4);
		vedio_rb1=(RadioButton) findViewById(R.id.online_vedio_tv1);
		vedio_rb2=(RadioButton) findViewById(R.id.online_vedio_tv2);
		vedio_rb3=(RadioButton) findViewById(R.id.online_vedio_tv3);
		vedio_rb4=(RadioButton) findViewById(R.id.online_vedio_tv4);
		vedio_rb5=(RadioButton) findViewById(R.id.online_vedio_tv5);
		btn_online_pj=(Button) findViewById(R.id.online_pj);
		
		teledit=(EditText) findViewById(R.id.telpro);
		wlanedit=(EditText) findViewById(R.id.wlanpro);
		
		questionnaire_wt1_tv1=(RadioButton) findViewById(R.id.questionnaire_wt1_tv1);
		questionnaire_wt1_tv2=(RadioButton) findViewById(R.id.questionnaire_wt1_tv2);
		questionnaire_wt1_tv3=(RadioButton) findViewById(R.id.questionnaire_wt1_tv3);
		questionnaire_wt1_tv4=(RadioButton) findViewById(R.id.questionnaire_wt1_tv4);
		
		questionnaire_wt2_tv1=(RadioButton) findViewById(R.id.questionnaire_wt2_tv1);
		questionnaire_wt2_tv2=(RadioButton) findViewById(R.id.questionnaire_wt2_tv2);
		questionnaire_wt2_tv3=(RadioButton) findViewById(R.id.questionnaire_wt2_tv3);
		questionnaire_wt2_tv4=(RadioButton) findViewById(R.id.questionnaire_wt2_tv4);
		
		questionnaire_wt3_tv1=(RadioButton) findViewById(R.id.questionnaire_wt3_tv1);
		questionnaire_wt3_tv2=(RadioButton) findViewById(R.id.questionnaire_wt3_tv2);
		questionnaire_wt3_tv3=(RadioButton) findViewById(R.id.questionnaire_wt3_tv3);
		questionnaire_wt3_tv4=(RadioButton) findViewById(R.id.questionnaire_wt3_tv4);
		
		questionnaire_wt4_tv1=(RadioButton) findViewById(R.id.questionnaire_wt4_tv1);
		questionnaire_wt4_tv2=(RadioButton) findViewById(R.id.questionnaire_wt4_tv2);
		questionnaire_wt4_tv3=(RadioButton) findViewById(R.id.questionnaire_wt4_tv3);
		questionnaire_wt4_tv4=(RadioButton) findViewById(R.id.questionnaire_wt4_tv4);
		
		questionnaire_wt5_tv1=(RadioButton) findViewById(R.id.questionnaire_wt5_tv1);
		questionnaire_wt5_tv2=(RadioButton) findViewById(R.id.questionnaire_wt5_tv2);
		questionnaire_wt5_tv3=(RadioButton) findViewById(R.id.questionnaire_wt5_tv3);
		questionnaire_wt5_tv4=(RadioButton) findViewById(R.id.questionnaire_wt5_tv4);
		
		// The opinion page comes from its own layout rather than the activity layout, so its
		// widgets are looked up on ll_opinion before it is attached.
		LinearLayout ll_opinion = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.problemreported_center_opinion_mian, null);
		opinion_rb1=(RadioButton) ll_opinion.findViewById(R.id.opinion_wt1_tv1);
		opinion_rb2=(RadioButton) ll_opinion.findViewById(R.id.opinion_wt1_tv2);
		opinion_rb3=(RadioButton) ll_opinion.findViewById(R.id.opinion_wt1_tv3);
		btn_opinion=(Button) ll_opinion.findViewById(R.id.btn_opinion);
		et_opinion=(EditText) ll_opinion.findViewById(R.id.et_opinion);
		
		// Tags 1 to 3 tell mOpOnClickListener and setOpChecked which option was tapped.
		opinion_rb1.setTag(1);
		opinion_rb2.setTag(2);
		opinion_rb3.setTag(3);
		opinion_rb1.setOnClickListener(mOpOnClickListener);
		opinion_rb2.setOnClickListener(mOpOnClickListener);
		opinion_rb3.setOnClickListener(mOpOnClickListener);
		
		RelativeLayout rl_opinion=(RelativeLayout) findViewById(R.id.rl_opinion);
		// getBoolean reads a bool resource under this R.dimen id; when it is false, the opinion
		// page is never added and rl_opinion keeps its layout visibility.
		boolean hasOp = getResources().getBoolean(R.dimen.problemhasopinion);
		if(hasOp){
			mScrollLayout.addView(ll_opinion);
			rl_opinion.setVisibility(View.VISIBLE);
		}
		btn_questionnaire=(Button) findViewById(R.id.questionnaire_pj);
		
		// The click handlers check the tapped option and uncheck its siblings themselves, using
		// tags 1 to 4 to know which one was tapped.
		online_rb1.setTag(1);
		online_rb2.setTag(2);
		online_rb3.setTag(3);
		online_rb4.setTag(4);
		
		online_rb1.setOnClickListener(mOnlineOnClickListener);
		online_rb2.setOnClickListener(mOnlineOnClickListener);
		online_rb3.setOnClickListener(mOnlineOnClickListener);
		online_rb4.setOnClickListener(mOnlineOnClickListener);
		
		// Video options follow the same scheme with tags 1 to 5, handled by setVedioChecked.
		vedio_rb1.setTag(1);
		vedio_rb2.setTag(2);
		vedio_rb3.setTag(3);
		vedio_rb4.setTag(4);
		vedio_rb5.setTag(5);
		
		vedio_rb1.setOnClickListener(mVedioOnClickListener);
		vedio_rb2.setOnClickListener(mVedioOnClickListener);
		vedio_rb3.setOnClickListener(mVedioOnClickListener);
		vedio_rb4.setOnClickListener(mVedioOnClickListener);
		vedio_rb5.setOnClickListener(mVedioOnClickListener);
		
		// Questionnaire tags run 1 to 20, four per question, so setWtChecked can tell the question
		// from the tag range: tag 7 falls in 5 to 8 and selects the third answer of the second
		// question.
		questionnaire_wt1_tv1.setTag(1);
		questionnaire_wt1_tv2.setTag(2);
		questionnaire_wt1_tv3.setTag(3);
		questionnaire_wt1_tv4.setTag(4);
		
		questionnaire_wt2_tv1.setTag(5);
		questionnaire_wt2_tv2.setTag(6);
		questionnaire_wt2_tv3.setTag(7);
		questionnaire_wt2_tv4.setTag(8);
		
		questionnaire_wt3_tv1.setTag(9);
		questionnaire_wt3_tv2.setTag(10);
		questionnaire_wt3_tv3.setTag(11);
		questionnaire_wt3_tv4.setTag(12);
		
		questionnaire_wt4_tv1.setTag(13);
		questionnaire_wt4_tv2.setTag(14);
		questionnaire_wt4_tv3.setTag(15);
		questionnaire_wt4_tv4.setTag(16);
		
		questionnaire_wt5_tv1.setTag(17);
		questionnaire_wt5_tv2.setTag(18);
		questionnaire_wt5_tv3.setTag(19);
		questionnaire_wt5_tv4.setTag(20);
		
		questionnaire_wt1_tv1.setOnClickListener(mWtOnClickListener);
		questionnaire_wt1_tv2.setOnClickListener(mWtOnClickListener);
		questionnaire_wt1_tv3.setOnClickListener(mWtOnClickListener);
		questionnaire_wt1_tv4.setOnClickListener(mWtOnClickListener);
		questionnaire_wt2_tv1.setOnClickListener(mWtOnClickListener);
		questionnaire_wt2_tv2.setOnClickListener(mWtOnClickListener);
		questionnaire_wt2_tv3.setOnClickListener(mWtOnClickListener);
		questionnaire_wt2_tv4.setOnClickListener(mWtOnClickListener);
		questionnaire_wt3_tv1.setOnClickListener(mWtOnClickListener);
		questionnaire_wt3_tv2.setOnClickListener(mWtOnClickListener);
		questionnaire_wt3_tv3.setOnClickListener(mWtOnClickListener);
		questionnaire_wt3_tv4.setOnClickListener(mWtOnClickListener);
		questionnaire_wt4_tv1.setOnClickListener(mWtOnClickListener);
		questionnaire_wt4_tv2.setOnClickListener(mWtOnClickListener);
		questionnaire_wt4_tv3.setOnClickListener(mWtOnClickListener);
		questionnaire_wt4_tv4.setOnClickListener(mWtOnClickListener);
		questionnaire_wt5_tv1.setOnClickListener(mWtOnClickListener);
		questionnaire_wt5_tv2.setOnClickListener(mWtOnClickListener);
		questionnaire_wt5_tv3.setOnClickListener(mWtOnClickListener);
		questionnaire_wt5_tv4.setOnClickListener(mWtOnClickListener);

		
		// Closes the screen with a slide-out animation; onKeyDown gives the hardware back key the
		// same behaviour.
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProblemReportedView.this.finish();
				ProblemReportedView.this.overridePendingTransition(R.anim.view_push_right_in, R.anim.view_push_right_out);
			}
		});
		// The pager receives its touches through this listener so that tab highlighting follows a
		// swipe: when the finger lifts, the tab for the page now current is selected.
		mScrollLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The pager's own onTouchEvent performs the swipe, and its return value is passed
				// on unchanged.
				boolean b = mScrollLayout.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setbottomvisiable(mScrollLayout.getCurScreen()); //设置底部按钮状态
				} 
				return b;
			}
		});
		
		// Starts DoneDataTest with the online test URL and this class name; its result comes back
		// in onActivityResult under request code 100001.
		btn_online_pj.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent i_DoneDataTest = new Intent(ProblemReportedView.this,DoneDataTest.class);
					i_DoneDataTest.putExtra("url", getString(R.string.online_test_url));
					i_DoneDataTest.putExtra("clsname", ProblemReportedView.this.getClass().getName());
					startActivityForResult(i_DoneDataTest, 100001);	
			}
		});
		
		// The quick call-submit button is shown only when the btn_call_pj_1 resource flag is true.
		btn_call_pj_1.setVisibility(setbtn_call_pj_1Show()?View.VISIBLE:View.GONE);
		// Queues a call report without running a voice test: items is an empty JSON array, type is
		// 0, and the call recording path is attached whether or not a take was kept.
		btn_call_pj_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取通话评价结果
				if(getCallResult()==0){
					// A mask of 0 means no check box is ticked, so nothing is queued.
					IToast.show(ProblemReportedView.this, "请选择您遇到的语音服务异常!", 16.0f);
					return;
				}
				CallSubmitResult mCallSubmitResult=new CallSubmitResult();
				mCallSubmitResult.BToE(mBaseSubmitResult);
				//评价描述
				mCallSubmitResult.desc=teledit.getText().toString();
				//call评价结果
				mCallSubmitResult.callresult=getCallResult();
				//存入队列，提交数据
				try {
					// Each row holds JSON with items, type and reqJsonStr, and its id is the
					// current time in milliseconds as text.
					JSONObject jobj = new JSONObject();
					jobj.put("items",new JSONArray());
					jobj.put("type",0);
					jobj.put("reqJsonStr",mCallSubmitResult.getsubmitresult());
					File recordFile = new File(mPath, mCallFileName);
					SQLiteDatabase db = sqlhelper.getWritableDatabase();
					String id = new Date().getTime()+"";
					// Call and data reports pass 2 and a one-element file array holding the
					// recording path, while the questionnaire and opinion reports below pass 0 and
					// no file.
					UploadDB.Insert(db,id,"问题上报", url_submit, jobj.toString(), 2,new String[]{recordFile.getAbsolutePath()});
					db.close();
					// This click already runs on the UI thread, but the same block is used from
					// worker threads in the other submit paths, so it always posts through
					// mHandler.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {

							IToast.show(ProblemReportedView.this, "提交数据已进入队列",16.0f);
							// The upload service is started only when Tools reports that it is not
							// running, so repeated submits share one service instance.
							if (!Tools.isServiceRunning(ProblemReportedView.this, CheckforuploadService.class.getName())) {
								startService(new Intent(ProblemReportedView.this, CheckforuploadService.class));
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Runs DoneVoiceTest first and queues the call report only after it finishes with a
		// non-null list; the items are converted to JSON and inserted on a new thread.
		btn_call_pj_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取通话评价结果
				if(getCallResult()==0){
					IToast.show(ProblemReportedView.this, "请选择您遇到的语音服务异常!", 16.0f);
					return;
				}

				DoneVoiceTest doneVoiceTest = new DoneVoiceTest(ProblemReportedView.this);
				doneVoiceTest.SetOnDoneVoiceTestListener(new OnDoneVoiceTestListener() {
					
					@Override
					public void OnFinish(final List<VoiceItem> voiceItems) {
						
						// A null list from the test queues nothing and shows no message.
						if(voiceItems!=null){
							new Thread(){
								@Override
								public void run() {
									JSONArray tmparray = new JSONArray();
									for(VoiceItem v : voiceItems){
										try {
											// A single item that fails to convert is skipped, and
											// the rest are still sent.
											tmparray.put(v.toJSON());
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									CallSubmitResult mCallSubmitResult=new CallSubmitResult();
									mCallSubmitResult.BToE(mBaseSubmitResult);
									//评价描述
									mCallSubmitResult.desc=teledit.getText().toString();
									//call评价结果
									mCallSubmitResult.callresult=getCallResult();
									//存入队列，提交数据
									try {
										JSONObject jobj = new JSONObject();
										// Unlike the quick submit, items here is the JSON array
										// rendered as a string rather than a nested array.
										jobj.put("items",tmparray.toString());
										jobj.put("type",0);
										jobj.put("reqJsonStr",mCallSubmitResult.getsubmitresult());
										File recordFile = new File(mPath, mCallFileName);
										SQLiteDatabase db = sqlhelper.getWritableDatabase();
										String id = new Date().getTime()+"";
										UploadDB.Insert(db,id,"问题上报", url_submit, jobj.toString(), 2,new String[]{recordFile.getAbsolutePath()});
										db.close();
										mHandler.post(new Runnable() {
											
											@Override
											public void run() {

												IToast.show(ProblemReportedView.this, "提交数据已进入队列",16.0f);
												if (!Tools.isServiceRunning(ProblemReportedView.this, CheckforuploadService.class.getName())) {
													startService(new Intent(ProblemReportedView.this, CheckforuploadService.class));
												}
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}.start();
						}
					}
				});
				doneVoiceTest.OnStart();
				
			}
		});
		
		// The questionnaire is queued as a query-style string rather than JSON: type=2, the
		// questionnaire JSON as reqJSONStr, and items set to the text null produced by string
		// concatenation.
		btn_questionnaire.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Runs on the UI thread, unlike the voice-test and data-test paths, which insert
				// from worker threads.
				SQLiteDatabase db = sqlhelper.getWritableDatabase();
				String id = new Date().getTime()+"";
				UploadDB.Insert(db,id,"问题上报", url_submit, "type="+2+"&reqJSONStr="+setProbleReportRsult()+"&items="+null, 0);//问卷评价
				db.close();
				IToast.show(ProblemReportedView.this, "提交数据已进入队列",16.0f);
				if (!Tools.isServiceRunning(ProblemReportedView.this, CheckforuploadService.class.getName())) {
					startService(new Intent(ProblemReportedView.this, CheckforuploadService.class));
				}
			}
		});
		
		// Same row format as the questionnaire, with type=4; whatever option and text are present,
		// including none and empty, are queued.
		btn_opinion.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SQLiteDatabase db = sqlhelper.getWritableDatabase();
				String id = new Date().getTime()+"";
				UploadDB.Insert(db,id,"问题上报", url_submit, "type="+4+"&reqJSONStr="+setProbleOpInionRsult()+"&items="+null, 0);//意见上报
				db.close();
				IToast.show(ProblemReportedView.this, "提交数据已进入队列",16.0f);
				if (!Tools.isServiceRunning(ProblemReportedView.this, CheckforuploadService.class.getName())) {
					startService(new Intent(ProblemReportedView.this, CheckforuploadService.class));
				}
			}
		});
		
		// The version string travels in the shared base result with every report.
		mBaseSubmitResult.version = getResources().getString(R.string.version);
		setbottomvisiable( 0); //默认显示第一个
		
		
		mTelephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		mPhoneStateListener=new SysInfoPhoneStateListener();
		// Starts the SysInfoPhoneStateListener callbacks that keep level, nettype, lac and ci
		// current.
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE| PhoneStateListener.LISTEN_CELL_LOCATION);
		
		
		// BaseInfo must run before the receiver below is registered, because the receiver's
		// external-IP request replies to mHandler.
		BaseInfo();
		// Device identifiers are read once; any failure, such as a SecurityException from a
		// missing phone-state permission, leaves them unset without stopping the screen.
		if(mTelephonyManager!=null){
			try {
				mBaseSubmitResult.phonenumber=GV.getNumber(this);
				mBaseSubmitResult.mtmodel = android.os.Build.MODEL; // 手机型号
				mBaseSubmitResult.osversion = android.os.Build.VERSION.RELEASE; // android系统版本号
				mBaseSubmitResult.imei=mTelephonyManager.getDeviceId();
				mBaseSubmitResult.imsi=mTelephonyManager.getSubscriberId();
			} catch (Exception e) {
			}
		}
		
		try {
			// 位置定位
			mLocationClient = new LocationClient(this);
			// GeneralService supplies the location options; fixes arrive in mBDLocationListener,
			// and any failure here is swallowed so the screen still opens without a location.
			LocationClientOption option = GeneralService.getLocationClientOption(1000);
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(mBDLocationListener);
			mLocationClient.start();
			mLocationClient.requestLocation();
		} catch (Exception e) {
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(RSSI_CHANGED);
		intentFilter.addAction(CONN_CHANGED); // "android.net.conn.CONNECTIVITY_CHANGE"
		// The receiver keeps the Wi-Fi, APN and IP fields current until onDestroy unregisters it.
		registerReceiver(receiver, intentFilter);

		
		
		
		mCallScrollView = (ProblemScrollView) findViewById(R.id.scrollview_call);
		mOnlineScrollView = (ProblemScrollView) findViewById(R.id.scrollview_online);
		
		// Recording overlay: mRecordTipLayout is shown while a button is held, and inside it the
		// slide tip and cancel icon swap as the finger crosses the cancel line.
		mRecordTipLayout = (RelativeLayout) findViewById(R.id.rl_record_tip);
		mVoiceTipLayout = (LinearLayout) findViewById(R.id.ll_voice_tip);
		mCancelImage = (ImageView) findViewById(R.id.image_cancel);
		mVoiceLevelImage = (ImageView) findViewById(R.id.image_voice_level);
		mTipTextView = (TextView) this.findViewById(R.id.tv_tip);
		
		mCallPlayBtn = (Button) findViewById(R.id.btn_play_call);
		mCallRecordBtn = (Button) findViewById(R.id.btn_record_call);
		mOnlinePlayBtn = (Button) findViewById(R.id.btn_play_online);
		mOnlineRecordBtn = (Button)findViewById(R.id.btn_record_online);
		
		// Tag 0 marks the call page and 1 the data page; onTouch and onClick read the tag to
		// choose buttons and file.
		mCallRecordBtn.setTag(0);
		mCallRecordBtn.setOnTouchListener(this);
		mOnlineRecordBtn.setTag(1);
		mOnlineRecordBtn.setOnTouchListener(this);
		
		mCallPlayBtn.setTag(0);
		mOnlinePlayBtn.setTag(1);
		mCallPlayBtn.setOnClickListener(this);
		mOnlinePlayBtn.setOnClickListener(this);
		
		// 录音文件保存路径
		if(Tools.isExternalStorageAvailabe()){
			
			// getExternalFilesDir appeared in API level 8, so level 7 and below use the storage
			// root; otherwise the app's external files directory is used, and internal storage
			// when external storage is unavailable.
			if(android.os.Build.VERSION.SDK_INT <= 7){
				mPath = Environment.getExternalStorageDirectory().getPath();
			}else{
				mPath = getExternalFilesDir(null).getPath();
			}
		}else{
			mPath = getFilesDir().getPath();
		}
		
		// The names must be set before deleteRecordFile and before any record or play action,
		// since every recording path is built from mPath and these names.
		mCallFileName = "call.amr";
		mOnlineFileName = "online.amr";
		
		// Leftover non-empty recordings from an earlier visit are deleted as the screen opens.
		deleteRecordFile();//如果录音文件存在且不为空，则删除
	}
	
	/**
	 * Reads a bool resource stored under an R.dimen id; used once in onCreate to show or hide
	 * btn_call_pj_1.
	 */
	public boolean setbtn_call_pj_1Show(){
		return getResources().getBoolean(R.dimen.btn_call_pj_1);
	}


	/**
	 *          设置底部标签的选中状态
	 * @param i
	 */
	private void setbottomvisiable(int i){
		// Exactly one tab label ends up selected for pages 0 to 3; any other value leaves all four
		// as they were.
		int j=i;
		switch(j){
		//切换到电话
		case 0:
			problemreported_call.setSelected(true);
			problemreported_online.setSelected(false);
			problemreported_questionnaire.setSelected(false);
			problemreported_opinion.setSelected(false);
			break;

		//切换到无线上网
		case 1:
			problemreported_call.setSelected(false);
			problemreported_online.setSelected(true);
			problemreported_questionnaire.setSelected(false);
			problemreported_opinion.setSelected(false);
			break;
		
		case 2:
			problemreported_call.setSelected(false);
			problemreported_online.setSelected(false);
			problemreported_questionnaire.setSelected(true);
			problemreported_opinion.setSelected(false);
			break;
			
		case 3:
			problemreported_call.setSelected(false);
			problemreported_online.setSelected(false);
			problemreported_questionnaire.setSelected(false);
			problemreported_opinion.setSelected(true);
			break;
		default:
			break;
		}
	
	}
	/**
	 * Only the DoneDataTest reply is handled: request 100001 with result 100002 and a datas extra.
	 * Anything else, such as backing out of the test, queues nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==100001&&resultCode==100002&&data!=null){
			DataItemsParcelable mDataItemsParcelable =(DataItemsParcelable)data.getParcelableExtra(
					"datas");
			if(mDataItemsParcelable!=null)
			{
				final  List<DataItem>  dataItems = mDataItemsParcelable.getData();
				if(dataItems!=null)
				{
					// Serialises the test items and queues a type 1 data report on a worker
					// thread; the page's selections and text are read at this point, not when the
					// test was started.
					new Thread(){
						@Override
						public void run() {
							JSONArray tmparray = new JSONArray();
							for(DataItem d : dataItems){
								try {
									tmparray.put(d.toJSON());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							//获取在线上网评价结果
							OnlineSubmitResult mOnlineSubmitResult=new OnlineSubmitResult();
							mOnlineSubmitResult.BToE(mBaseSubmitResult);
							//评价描述
							mOnlineSubmitResult.desc=wlanedit.getText().toString();
							//在线评价网络选择结果
							mOnlineSubmitResult.network=getOnlineResult();
							//视频评价选择结果
							mOnlineSubmitResult.vedio=getVedioResult();
							// The data recording path is attached whether or not the file exists.
							try {
								JSONObject jobj = new JSONObject();
								jobj.put("items",tmparray.toString());
								jobj.put("type",1);
								jobj.put("reqJsonStr",mOnlineSubmitResult.getsubmitresult());
								File recordFile = new File(mPath, mOnlineFileName);
								SQLiteDatabase db = sqlhelper.getWritableDatabase();
								String id = new Date().getTime()+"";
								UploadDB.Insert(db,id,"问题上报", url_submit, jobj.toString(), 2,new String[]{recordFile.getAbsolutePath()});
								db.close();
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {

										IToast.show(ProblemReportedView.this, "提交数据已进入队列",16.0f);
										if (!Tools.isServiceRunning(ProblemReportedView.this, CheckforuploadService.class.getName())) {
											startService(new Intent(ProblemReportedView.this, CheckforuploadService.class));
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}

			}
		}
	}
	/**
	 * Scales degrees by ten million and truncates to int: a longitude of 116.3974 becomes
	 * 1163974000, which stays within int range for the full range -180 to 180.
	 */
	private BDLocationListener mBDLocationListener = new BDLocationListener() {
		public void onReceiveLocation(BDLocation location) {
			if (null != location) {
				try {
					mBaseSubmitResult.lng=(int) (location.getLongitude()*10000000);
					mBaseSubmitResult.lat=(int) (location.getLatitude()*10000000);
					mBaseSubmitResult.addr=location.getAddrStr();
				} catch (Exception e) {
				} 
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	};
	/**
	 * Created in onCreate; it stays null if construction there threw, which onDestroy checks
	 * before stopping it.
	 */
	private LocationClient mLocationClient = null;
	
	private void BaseInfo(){
		mHandler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == url.hashCode()) {
					if (msg.obj != null) {
						String jsonStr = msg.obj.toString();// 服务器返回的外网ip信息
						try {
							JSONObject jsonObj = new JSONObject(jsonStr);
							mBaseSubmitResult.exp_ip=jsonObj.getString("Ip_ext");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						mBaseSubmitResult.exp_ip="0.0.0.0";
					}
				}
				// Returning false lets the Handler's own handleMessage run as well; all other
				// messages pass through untouched.
				return false;
			}
		});
	}
	/**
	 * These literal action strings equal WifiManager.RSSI_CHANGED_ACTION and
	 * ConnectivityManager.CONNECTIVITY_ACTION.
	 */
	public  static String RSSI_CHANGED="android.net.wifi.RSSI_CHANGED";
	public  static String CONN_CHANGED="android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * Any exception in either branch is swallowed, so fields written before the failing step keep
	 * their new values and the rest keep their old ones.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals(RSSI_CHANGED)) {
					// -200 is the fallback when the broadcast has no newRssi extra; the no-network
					// branch below uses the same value.
					mBaseSubmitResult.rssi = intent.getIntExtra("newRssi", -200);
				}
				if(intent.getAction().equals(CONN_CHANGED)){
					ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
					NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
					// A connected network triggers a fresh external-IP lookup whose reply arrives
					// in mHandler; otherwise exp_ip is reset at once.
					if (networkInfo != null && networkInfo.isConnected()) {
						// 从服务器上获取外网ip地址
						NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(ProblemReportedView.this,mHandler, url, null);
					} else {
						mBaseSubmitResult.exp_ip="0.0.0.0";
					}

					if (networkInfo != null && networkInfo.isAvailable()) {
						int type = networkInfo.getType();
						// A null extra info gives an empty APN name rather than null.
						mBaseSubmitResult.apnname = networkInfo.getExtraInfo()==null?"":networkInfo.getExtraInfo();
						// 移动网络
						if (type == ConnectivityManager.TYPE_MOBILE) {
							String in_ip =getLocalIpAddress()==null?"0.0.0.0":getLocalIpAddress(); // 内部地址，格式xxx.xxx.xxx.xxx
							mBaseSubmitResult.in_ip=in_ip;
							mBaseSubmitResult.nettype =networkInfo.getSubtypeName(); //移动网络类型
						} else if (type == ConnectivityManager.TYPE_WIFI) {
							WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
							WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
							if(wifiInfo!=null){
								int ipAddress=wifiInfo.getIpAddress();
								// Octets are printed lowest byte first: 0x0101A8C0 gives
								// 192.168.1.1.
								String in_ip=String.format("%d.%d.%d.%d",
									    (ipAddress & 0xff),(ipAddress >> 8 & 0xff),
									    (ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff));
								mBaseSubmitResult.in_ip=in_ip;
								mBaseSubmitResult.ssid=wifiInfo.getSSID();
								mBaseSubmitResult.mac=wifiInfo.getMacAddress().toUpperCase();
								mBaseSubmitResult.bssid=wifiInfo.getBSSID()==null?"":wifiInfo.getBSSID().toUpperCase();
								mBaseSubmitResult.rssi=wifiInfo.getRssi();
													
								// The first scan result with the same BSSID supplies the
								// frequency, and WifiInfoUtil.getXd's output for that frequency,
								// parsed as an int, becomes channelMumber; a parse failure leaves
								// the channel at 0.
								List<ScanResult> mScanResults=wifiMgr.getScanResults();
								if(mScanResults!=null){
									for(int i=0;i<mScanResults.size();i++){
										if(mScanResults.get(i).BSSID.toUpperCase().equals(wifiInfo.getBSSID().toUpperCase())){
											mBaseSubmitResult.frequency=mScanResults.get(i).frequency;
											int channelMumber=0;
											try {
												channelMumber=Integer.valueOf(WifiInfoUtil.getXd(new StringBuilder().append(mScanResults.get(i).frequency).toString())+"");
											} catch (Exception e) {
											}
											mBaseSubmitResult.channelMumber=channelMumber;
											break;
										}
									}
								}
							}
						}
					} else {
						// No usable network: the Wi-Fi fields and in_ip are reset, while nettype,
						// apnname and bssid keep their last values.
						mBaseSubmitResult.ssid="";
						mBaseSubmitResult.rssi=-200;
						mBaseSubmitResult.mac ="";
						mBaseSubmitResult.in_ip="0.0.0.0";
					}
				}
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Walks every interface and returns the first non-loopback address in enumeration order, which
	 * can be an IPv6 address; returns null when there is none or the interface list cannot be
	 * read.
	 */
	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			MyLog.i("voicerec", ex.toString());
		}
		return null;
	}

	
	/**
	 * Removes the phone listener, location client and receiver, then releases the recorder and
	 * player and deletes non-empty recordings; the releases clear isRecording and isPlaying, which
	 * ends both animation threads.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mTelephonyManager!=null){
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		if(mLocationClient!=null){
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(mBDLocationListener);
		}
		unregisterReceiver(receiver);
		releaseMediaRecorder();
		releaseMediaPlayer();
		deleteRecordFile();
	} 
	 
	 //获取通话评价结果
	private int getCallResult(){
		
		// Each check box adds one distinct bit, so the sum equals a bitwise OR: boxes 1, 3 and 12
		// give 0x001 + 0x004 + 0x800 = 0x805, or 2053. Zero means none is ticked, which both call
		// submit buttons reject.
		int callresult=0x00;
		if(call_cb1.isChecked()){
			callresult+=0x0001;
		}
		if(call_cb2.isChecked()){
			callresult+=0x0002;
		}
		if(call_cb3.isChecked()){
			callresult+=0x0004;
		}
		if(call_cb4.isChecked()){
			callresult+=0x0008;
		}
		if(call_cb5.isChecked()){
			callresult+=0x0010;
		}
		if(call_cb6.isChecked()){
			callresult+=0x0020;
		}
		if(call_cb7.isChecked()){
			callresult+=0x0040;
		}
		if(call_cb8.isChecked()){
			callresult+=0x0080;
		}
		if(call_cb9.isChecked()){
			callresult+=0x0100;
		}
		if(call_cb10.isChecked()){
			callresult+=0x0200;
		}
		if(call_cb11.isChecked()){
			callresult+=0x0400;
		}
		if(call_cb12.isChecked()){
			callresult+=0x0800;
		}
		return callresult;
	}
	//	上网评价网络选择结果
	private int getOnlineResult(){
		// The first checked option maps to 1, 2 or 4; the fourth option and the no-selection case
		// both map to 8.
		return online_rb1.isChecked()?1:(online_rb2.isChecked()?2:(online_rb3.isChecked()?4:8));
	}
	// 获取视频评价选择结果
	private int getVedioResult(){
		// Same scheme over five options: 1, 2, 4 and 8, then 16 for the fifth option or for none
		// checked.
		return vedio_rb1.isChecked()?1:(vedio_rb2.isChecked()?2:(vedio_rb3.isChecked()?4:(vedio_rb4.isChecked()?8:16)));
	}
	//问卷调查结果
	private String setProbleReportRsult(){
		// Each question's value is 1, 2, 4 or 8 according to its first checked answer, and it is
		// also 8 when no answer is checked.
		ProblemReportResult mProblemReportResult=new ProblemReportResult();
		mProblemReportResult.BToE(mBaseSubmitResult);
		mProblemReportResult.service=questionnaire_wt1_tv1.isChecked()?1:(questionnaire_wt1_tv2.isChecked()?2:(questionnaire_wt1_tv3.isChecked()?4:8));
		mProblemReportResult.client=questionnaire_wt2_tv1.isChecked()?1:(questionnaire_wt2_tv2.isChecked()?2:(questionnaire_wt2_tv3.isChecked()?4:8));
		mProblemReportResult.device=questionnaire_wt3_tv1.isChecked()?1:(questionnaire_wt3_tv2.isChecked()?2:(questionnaire_wt3_tv3.isChecked()?4:8));
		mProblemReportResult.voice=questionnaire_wt4_tv1.isChecked()?1:(questionnaire_wt4_tv2.isChecked()?2:(questionnaire_wt4_tv3.isChecked()?4:8));
		mProblemReportResult.network=questionnaire_wt5_tv1.isChecked()?1:(questionnaire_wt5_tv2.isChecked()?2:(questionnaire_wt5_tv3.isChecked()?4:8));
		return mProblemReportResult.getsubmitresult();
	}
	//意见上报结果
	private String setProbleOpInionRsult(){
		
		// rank is 1 to 3 for the checked option and 4 when none is checked; content is the free
		// text as typed, possibly empty.
		ProblemOpResult problemOpResult = new ProblemOpResult();
		problemOpResult.BToE(mBaseSubmitResult);
		problemOpResult.rank = opinion_rb1.isChecked()?1:(opinion_rb2.isChecked()?2:(opinion_rb3.isChecked()?3:4));
		problemOpResult.content = et_opinion.getText().toString();
		return problemOpResult.getsubmitresult();
	}
	
	
	//在线评价选择结果
	private void setOnlineChecked(int temp){
		// Checks only the option whose tag equals temp and clears the rest, which gives single
		// choice; a value outside 1 to 4 clears all four.
		if(temp==1){
			online_rb1.setChecked(true);
		}else {
			online_rb1.setChecked(false);
		}
		if(temp==2){
			online_rb2.setChecked(true);
		}else {
			online_rb2.setChecked(false);
		}
		if(temp==3){
			online_rb3.setChecked(true);
		}else {
			online_rb3.setChecked(false);
		}
		if(temp==4){
			online_rb4.setChecked(true);
		}else {
			online_rb4.setChecked(false);
		}
	}
	
	/**
	 * Single-choice handling for the three opinion options by tag; a value outside 1 to 3 clears
	 * all three.
	 */
	private void setOpChecked(int temp){
		if(temp==1){
			opinion_rb1.setChecked(true);
		}else {
			opinion_rb1.setChecked(false);
		}
		if(temp==2){
			opinion_rb2.setChecked(true);
		}else {
			opinion_rb2.setChecked(false);
		}
		if(temp==3){
			opinion_rb3.setChecked(true);
		}else {
			opinion_rb3.setChecked(false);
		}
	}
	//视频评价选择结果
	private void setVedioChecked(int temp){
		// Same single-choice rule for the five video options, written as direct boolean
		// assignments.
		vedio_rb1.setChecked(temp==1);
		vedio_rb2.setChecked(temp==2);
		vedio_rb3.setChecked(temp==3);
		vedio_rb4.setChecked(temp==4);
		vedio_rb5.setChecked(temp==5);
	}
	//设置问卷调查选择结果展示
	private void setWtChecked(int temp){
		// The tag range picks the question (1-4, 5-8, 9-12, 13-16, 17-20), and only that
		// question's answers change, so other questions keep their answers. Values above 20 change
		// nothing, and values below 1 fall into this first branch and clear question one.
		if(temp<5){
			if(temp==1){
				questionnaire_wt1_tv1.setChecked(true);
			}else {
				questionnaire_wt1_tv1.setChecked(false);
			}
			if(temp==2){
				questionnaire_wt1_tv2.setChecked(true);
			}else {
				questionnaire_wt1_tv2.setChecked(false);
			}
			if(temp==3){
				questionnaire_wt1_tv3.setChecked(true);
			}else {
				questionnaire_wt1_tv3.setChecked(false);
			}
			if(temp==4){
				questionnaire_wt1_tv4.setChecked(true);
			}else {
				questionnaire_wt1_tv4.setChecked(false);
			}
		}else if(temp>4&&temp<9){
			if(temp==5){
				questionnaire_wt2_tv1.setChecked(true);
			}else {
				questionnaire_wt2_tv1.setChecked(false);
			}
			if(temp==6){
				questionnaire_wt2_tv2.setChecked(true);
			}else {
				questionnaire_wt2_tv2.setChecked(false);
			}
			if(temp==7){
				questionnaire_wt2_tv3.setChecked(true);
			}else {
				questionnaire_wt2_tv3.setChecked(false);
			}
			if(temp==8){
				questionnaire_wt2_tv4.setChecked(true);
			}else {
				questionnaire_wt2_tv4.setChecked(false);
			}
		}else if(temp>8&&temp<13){
			if(temp==9){
				questionnaire_wt3_tv1.setChecked(true);
			}else {
				questionnaire_wt3_tv1.setChecked(false);
			}
			if(temp==10){
				questionnaire_wt3_tv2.setChecked(true);
			}else {
				questionnaire_wt3_tv2.setChecked(false);
			}
			if(temp==11){
				questionnaire_wt3_tv3.setChecked(true);
			}else {
				questionnaire_wt3_tv3.setChecked(false);
			}
			if(temp==12){
				questionnaire_wt3_tv4.setChecked(true);
			}else {
				questionnaire_wt3_tv4.setChecked(false);
			}
		}else if(temp>12&&temp<17){
			if(temp==13){
				questionnaire_wt4_tv1.setChecked(true);
			}else {
				questionnaire_wt4_tv1.setChecked(false);
			}
			if(temp==14){
				questionnaire_wt4_tv2.setChecked(true);
			}else {
				questionnaire_wt4_tv2.setChecked(false);
			}
			if(temp==15){
				questionnaire_wt4_tv3.setChecked(true);
			}else {
				questionnaire_wt4_tv3.setChecked(false);
			}
			if(temp==16){
				questionnaire_wt4_tv4.setChecked(true);
			}else {
				questionnaire_wt4_tv4.setChecked(false);
			}
		}else if(temp>16&&temp<21){
			if(temp==17){
				questionnaire_wt5_tv1.setChecked(true);
			}else {
				questionnaire_wt5_tv1.setChecked(false);
			}
			if(temp==18){
				questionnaire_wt5_tv2.setChecked(true);
			}else {
				questionnaire_wt5_tv2.setChecked(false);
			}
			if(temp==19){
				questionnaire_wt5_tv3.setChecked(true);
			}else {
				questionnaire_wt5_tv3.setChecked(false);
			}
			if(temp==20){
				questionnaire_wt5_tv4.setChecked(true);
			}else {
				questionnaire_wt5_tv4.setChecked(false);
			}
		}
	}
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		// Key code 4 is KeyEvent.KEYCODE_BACK; back closes the screen with the same slide-out
		// animation as the back button and reports the key as handled.
		if(keyCode==4){
			 
			 finish();
			 overridePendingTransition(R.anim.view_push_right_in, R.anim.view_push_right_out);
			 result=true;
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * Set once in onCreate; getMediaDuration compares names against these, so the two must stay
	 * distinct.
	 */
	private String mCallFileName;
	private String mOnlineFileName;
	/**
	 * Index into mPlayBackLevel, advanced on the UI thread by PlayBackLevelUpdateThread and kept
	 * across playbacks.
	 */
	private int mPlayBackLevelIndex;

	/**
	 * Called from onTouch on ACTION_DOWN; tag 0 records to the call file and any other value to
	 * the data file, replacing that page's earlier take. The button and overlay change first, so
	 * they appear even if the recorder then fails.
	 */
	public void startRecord(int tag) {
		MyLog.i("voicerec", "startRecord");
		Button recordBtn = tag == 0 ? mCallRecordBtn : mOnlineRecordBtn;
		String fileName = tag == 0 ? mCallFileName : mOnlineFileName;
		recordBtn.setText("松开结束");// 修改Button背景
		recordBtn.setBackgroundResource(R.drawable.shape_btn_record_pressed);
		mRecordTipLayout.setVisibility(View.VISIBLE);
		
		// 开始录音
		if (android.os.Build.VERSION.SDK_INT >= 10) {
			
		}
		File file = new File(mPath, fileName);
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置声音来源
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 设置输出格式
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); // 设置amr编码

		mMediaRecorder.setOutputFile(file.getPath());
		// A failing prepare is only logged; start is still tried, and if it throws, isRecording
		// stays false and no level thread starts.
		try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mMediaRecorder.start();
			isRecording = true;

			// The level thread starts only after isRecording is true, since its loop exits as soon
			// as that flag is false.
			new VoiceLevelUpdateThread().start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 音量更新
	 */
	class VoiceLevelUpdateThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Posts one UI update every 100 ms while isRecording holds; the thread ends within one
			// sleep after releaseMediaRecorder clears the flag.
			while (isRecording) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mMediaRecorder != null) { // 录音音量
							// Maps the peak amplitude since the last call, 0 to 32767, onto 0 to 7
							// with a factor of 8: 10000 gives 80000 / 32768 = 2 and frame amp2,
							// and 32767 gives 7. The cap below keeps the index in range if 32768
							// ever appears.
							int level = (mVoiceLevel.length + 1)
									* mMediaRecorder.getMaxAmplitude()
									/ 32768;
							if (level >= (mVoiceLevel.length + 1)) {
								level = mVoiceLevel.length;
							}
							// Amplitudes below 4096 give level 0, and the image is hidden rather
							// than showing a frame.
							if (level == 0) {
								mVoiceLevelImage.setVisibility(View.INVISIBLE);
							} else {
								mVoiceLevelImage.setVisibility(View.VISIBLE);
								mVoiceLevelImage
										.setImageResource(mVoiceLevel[level - 1]);
							}
						}
					}
				});
				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Called on ACTION_UP or ACTION_CANCEL. A cancelled take is deleted and its play button
	 * hidden; a kept take is measured by getMediaDuration, which itself deletes takes under 2.5 s,
	 * and the play button label shows the length.
	 */
	public void stopRecord(int tag) {
		MyLog.i("voicerec", "stopRecord");
		Button recordBtn = tag == 0 ? mCallRecordBtn : mOnlineRecordBtn;
		Button playBtn = tag == 0 ? mCallPlayBtn : mOnlinePlayBtn;
		String fileName = tag == 0 ? mCallFileName : mOnlineFileName;

		// 停止录音
		releaseMediaRecorder();
		playBtn.setVisibility(isRecordCanceled ? View.GONE : View.VISIBLE);
		if (isRecordCanceled) {
			Toast.makeText(getApplicationContext(), "录音已取消", Toast.LENGTH_SHORT).show();
			File file = new File(mPath, fileName);
			if (file.exists()) {
				file.delete();
			}
		} else {
			// Duration arrives in whole seconds: 75000 ms gives 75, shown as 1'15"; 2500 ms gives
			// 2, shown as 2".
			int second = getMediaDuration(fileName);
			if (second != 0) {
				Toast.makeText(getApplicationContext(), "录音已保存", Toast.LENGTH_SHORT).show();
				int minute = second / 60;
				second %= 60;
				if (minute == 0) {
					playBtn.setText(String.format("%d\"", second));
				} else {
					playBtn.setText(String.format("%d'%d\"", minute, second));
				}
			}
		}

		recordBtn.setText("按住录音");
		recordBtn.setBackgroundResource(R.drawable.shape_btn_record_normal);// 修改Button背景
		mRecordTipLayout.setVisibility(View.INVISIBLE);
		mVoiceTipLayout.setVisibility(View.VISIBLE);
		mCancelImage.setVisibility(View.INVISIBLE);
		mTipTextView.setText("手指上滑，取消录音");
		mTipTextView.setBackgroundColor(Color.TRANSPARENT);
		// Both flags are reset here, after the branch above has read isRecordCanceled; the
		// recorder was already released above, which also ended VoiceLevelUpdateThread.
		isRecordCanceled = false;
		isRecording = false;

		releaseMediaRecorder();
	}

	/**
	 * Toggles the pager and both page scroll views together, so the press and release of a record
	 * button cannot scroll any of them.
	 */
	public void setScrollable(boolean isScrollable) {
		mScrollLayout.setScrollable(isScrollable);
		mCallScrollView.setScrollable(isScrollable);
		mOnlineScrollView.setScrollable(isScrollable);
	}

	

	/**
	 * Clears isPlaying first so a running PlayBackLevelUpdateThread stops, then stops the player;
	 * stop can throw in some player states, and release still runs from finally.
	 */
	private void releaseMediaPlayer() {
		isPlaying = false;
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}

	/**
	 * Clears isRecording first so VoiceLevelUpdateThread ends; stop throws when the recorder never
	 * started or captured no data, and release runs from finally in every case.
	 */
	private void releaseMediaRecorder() {
		isRecording = false;
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		}
	}

	/**
	 * Releases any current player, then opens the file with MediaPlayer.create only to read its
	 * length. A file that cannot be opened or runs under 2500 ms counts as too short: the user is
	 * told, the page's play button is hidden, the file is deleted and 0 is returned.
	 */
	private int getMediaDuration(String fileName) {
		int second = 0;
		releaseMediaPlayer();

		mMediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.fromFile(new File(mPath, fileName)));
		if (mMediaPlayer != null && mMediaPlayer.getDuration() >= 2500) {
			try {
				second = mMediaPlayer.getDuration() / 1000;
			} finally {
				releaseMediaPlayer();
			}
		} else {
			Toast.makeText(getApplicationContext(), "录音时间太短，请重新录音", Toast.LENGTH_SHORT).show();
			if (fileName.equals(mCallFileName)) {
				mCallPlayBtn.setVisibility(View.GONE);
			} else if (fileName.equals(mOnlineFileName)) {
				mOnlinePlayBtn.setVisibility(View.GONE);
			}
			File file = new File(mPath, fileName);
			if (file.exists()) {
				file.delete();
			}
		}
		return second;
	}

	/**
	 * Drives hold-to-record for both record buttons by tag; returning true on the handled path
	 * keeps the later MOVE and UP events coming to this listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int tag = (Integer) v.getTag();
		boolean b = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Scrolling of the pager and both scroll views is turned off while the finger is down,
			// so a vertical slide-to-cancel is not taken as a scroll. ACTION_UP or ACTION_CANCEL
			// turns it back on.
			setScrollable(false);
			mLastTouchY = event.getRawY();
			// A press within 300 ms of the last recording or playback start returns false without
			// starting a recorder; scrolling was already switched off above.
			if (System.currentTimeMillis() - mLastTouchTime < 300) {
				b = false;
				break;
			}
			mLastTouchTime = System.currentTimeMillis();
			startRecord(tag);
			break;
		case MotionEvent.ACTION_MOVE:// 向上滑动
			float moveY = event.getRawY() - mLastTouchY;
			MyLog.i("voicerec", "---" + moveY);
			// Sliding more than 90 raw pixels above the press point arms cancellation and swaps
			// the tip, and moving back below that line disarms it; the flag is only read when the
			// finger lifts.
			if (moveY < -90f) {
				mVoiceTipLayout.setVisibility(View.INVISIBLE);
				mCancelImage.setVisibility(View.VISIBLE);
				mTipTextView.setText("手指松开，取消录音");
				mTipTextView.setBackgroundResource(R.drawable.rcd_cancel_bg);
				isRecordCanceled = true;
			} else {
				mVoiceTipLayout.setVisibility(View.VISIBLE);
				mCancelImage.setVisibility(View.INVISIBLE);
				mTipTextView.setText("手指上滑，取消录音");
				mTipTextView.setBackgroundColor(Color.TRANSPARENT);
				isRecordCanceled = false;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setScrollable(true);
			stopRecord(tag);
			break;
		}
		return b;
	}

	@Override
	public void onClick(View v) {
		// Plays the page's recording on tap, sharing the 300 ms debounce with onTouch. Earlier
		// playback is released first, so only one player exists, and a missing or unreadable file
		// gives a null player and nothing happens.
		if (System.currentTimeMillis() - mLastTouchTime >= 300) {
			mLastTouchTime = System.currentTimeMillis();
			final int tag = (Integer) v.getTag();
			String fileName = tag == 0 ? mCallFileName : mOnlineFileName;
			final Button playBtn = tag == 0 ? mCallPlayBtn : mOnlinePlayBtn;

			releaseMediaPlayer();
			mMediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.fromFile(new File(mPath, fileName)));
			if (mMediaPlayer != null) {
				mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						isPlaying = false;
						Drawable drawable = getResources().getDrawable(R.drawable.chatto_voice_playing);
						playBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					}
				});
				mMediaPlayer.start();
				// The playing animation starts 340 ms after playback begins; completion clears
				// isPlaying and restores the idle icon.
				mHandler.postDelayed(new Runnable() {
					// 延迟后开始播放动画
					@Override
					public void run() {
						isPlaying = true;
						new PlayBackLevelUpdateThread(tag).start();// 播放动画
					}
				}, 340);
			}
		}
	}

	/**
	 * Cycles the play button through the three frames every 333 ms while isPlaying holds, posting
	 * each change to the UI thread, and posts a final reset to the idle icon once the flag drops.
	 */
	class PlayBackLevelUpdateThread extends Thread {
		private int tag;

		public PlayBackLevelUpdateThread(int tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			super.run();
			final Button playBtn = tag == 0 ? mCallPlayBtn : mOnlinePlayBtn;

			while (isPlaying) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The index wraps 0, 1, 2, 0 and so on; starting from 0, the first frame
						// shown is f2.
						mPlayBackLevelIndex++;
						if (mPlayBackLevelIndex >= 3) {
							mPlayBackLevelIndex = 0;
						}
						Drawable drawable = getResources().getDrawable(mPlayBackLevel[mPlayBackLevelIndex]);
						playBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					}
				});
				try {
					sleep(333);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Drawable drawable = getResources().getDrawable(R.drawable.chatto_voice_playing);
					playBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				}
			});
		}
	}

	/**
	 * Radio listeners parse the Integer tag set in onCreate and delegate to the matching
	 * single-choice setter.
	 */
	private OnClickListener mOnlineOnClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int temp=Integer.valueOf(v.getTag().toString());
			setOnlineChecked(temp);
			
		}
	};
	
	private OnClickListener mVedioOnClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int temp=Integer.valueOf(v.getTag().toString());
			setVedioChecked(temp);
			
		}
	};
	private OnClickListener mWtOnClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int temp=Integer.valueOf(v.getTag().toString());
			setWtChecked(temp);
			
		}
	};
	
	private OnClickListener mOpOnClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int temp=Integer.valueOf(v.getTag().toString());
			setOpChecked(temp);
		}
	};
	
	/**
     * 文件上传 post方式
     * @param    uploadUrl 路径
     * @param    params  文本参数
     * @param    files  上传的文件
     * @param    cookieStr  Cookie
     */
    public void uploadFile(String uploadUrl,Map<String, String> params,List<File> files,String cookieStr) {
        //数据分隔线
        String BOUNDARY = UUID.randomUUID().toString();  
        // Parts are delimited by -- plus the random boundary and CRLF, matching the boundary
        // declared in the Content-Type header below.
        String PREFIX = "--", LINEND = "\r\n";  
        String MULTIPART_FROM_DATA = "multipart/form-data";  
        String CHARSET = "UTF-8"; 
        HttpURLConnection conn = null;
        DataOutputStream outStream= null;
        String resultStr ="";
        // msg only carries the response text within this method; the user learns the outcome from
        // the toast posted in finally.
        Message msg = new Message();
        try{
            URL uri = new URL(uploadUrl);
            conn = (HttpURLConnection) uri.openConnection();
            // Blocking network I/O, so this must run off the UI thread, which is why the final
            // toast goes through mHandler.
            conn.setReadTimeout(130 * 1000); //读取超时
            conn.setDoInput(true); // 允许输入
            conn.setDoOutput(true); // 允许输出
            conn.setUseCaches(false); //不允许使用缓存
            conn.setRequestMethod("POST");  
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("connection", "keep-alive");  
            conn.setRequestProperty("Charsert", "UTF-8");  
            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);  
            conn.setConnectTimeout(60 * 1000);  
            conn.setRequestProperty("Cookie", cookieStr);  
          //首先组拼文本类型的参数  
            StringBuilder sb = new StringBuilder();  
            // A non-null params map gains a submittime entry, so the caller's map is changed; each
            // entry becomes a text/plain part.
            if(params!=null){
            	params.put("submittime",DateTimeUtil.getCurrDateTimeStr());
            	for (Map.Entry<String, String> entry : params.entrySet()) {  
                    sb.append(PREFIX);  
                    sb.append(BOUNDARY);  
                    sb.append(LINEND);  
                    sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);  
                    sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);  
                    sb.append("Content-Transfer-Encoding: 8bit" + LINEND);  
                    sb.append(LINEND);  
                    sb.append(entry.getValue());  
                    sb.append(LINEND);  
                }
            }
            outStream = new DataOutputStream(conn.getOutputStream());  
            // getBytes() uses the platform default charset; all text parts are written before any
            // file part.
            outStream.write(sb.toString().getBytes());  
            
            if(files!=null){
            	// Each file is sent as a part named file, streamed in 1 KB chunks, followed by a
            	// CRLF before the next delimiter.
            	for (int i = 0; i <files.size(); i++) {
					File file = files.get(i);
	                StringBuilder sb1 = new StringBuilder();  
	                sb1.append(PREFIX);  
	                sb1.append(BOUNDARY);  
	                sb1.append(LINEND);  
	                sb1.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINEND);  
	                sb1.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);  
	                sb1.append(LINEND); 
	                outStream.write(sb1.toString().getBytes());  
	                InputStream is = new FileInputStream(file);  
	                byte[] buffer = new byte[1024];  
	                int len = 0;  
	                while ((len = is.read(buffer)) != -1) {  
	                    outStream.write(buffer, 0, len);  
	                }  
	                is.close();  
	                outStream.write(LINEND.getBytes());
            	}
            }
            //请求结束标志  
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();    
            // The closing delimiter adds -- after the boundary to end the body.
            outStream.write(end_data);  
            outStream.flush();  
          //得到响应码  
            int res = conn.getResponseCode();  
            msg.arg1= 0;
            if (res == 200) {  
                InputStream in = conn.getInputStream();
                // Any Content-Encoding header is treated as gzip, and each unzipped byte is
                // lowered by 8 before being read as text; a plain body is read as its first UTF-8
                // line only.
                if(conn.getContentEncoding()!=null){
                	//gzip解压
                	ByteArrayOutputStream barrOut = new ByteArrayOutputStream();
                	GZIPInputStream gInputStream = new GZIPInputStream(in);
                	byte[] tmpbuffer = new byte[1024];
                	int datalice=0;
                	while((datalice = gInputStream.read(tmpbuffer))!=-1){
        				barrOut.write(tmpbuffer, 0, datalice);
                	}
            		byte[] tmpbarr = barrOut.toByteArray();
            		barrOut.close();
                	for(int i = 0 ; i<tmpbarr.length ; i++){
                		tmpbarr[i] -= 8;
        			}
                	msg.obj = new String(tmpbarr);
                }else{
                	 BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));  
                     msg.obj= br.readLine();
                     br.close();
                }
                in.close();
                // The body must be JSON with an int success: 1 gives the success text, anything
                // else shows the server's result field, and a non-200 status shows the status
                // code.
                JSONObject jsonObj = new JSONObject(msg.obj.toString());
                int success = jsonObj.getInt("success");
                if (success == 1) {
                    resultStr = "提交成功！";
                }else{
                	resultStr = "提交失败:"+jsonObj.getString("result");
                }
               
            }else{
            	resultStr = "提交失败:"+res;
            }
           
        }catch (Exception e) {
            e.printStackTrace();
            // Any failure, including unparsable JSON or a missing success field, is reported with
            // the same network-timeout message.
            resultStr = "网络超时,请检查网络是否可用";
        } finally {
            if(outStream!=null){
                try {
                    outStream.close();  
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if(conn!=null){
                conn.disconnect();  
            }
            // The outcome is toasted from finally through mHandler, whether the upload succeeded
            // or not.
            final String result = resultStr;
            mHandler.post(new Runnable() {
    			@Override
    			public void run() {
    				IToast.show(getApplicationContext(), result, 16.0f);
    			}
    		});
        }
    }
    /**
     * Keeps the cell-related fields of the shared base result current while the screen is alive.
     */
    private class SysInfoPhoneStateListener extends PhoneStateListener {

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			try {
				mBaseSubmitResult.level = PhoneInfoUtil.getRxlev(signalStrength); //信号强度
				// nettype is overwritten only when the radio type is known; the connectivity
				// receiver also writes this field, so whichever runs last sets it.
				if(!PhoneInfoUtil.getRadioType( mTelephonyManager.getNetworkType()).equals("UNKNOWN")){ //网络类型未知时不覆盖
					mBaseSubmitResult.nettype=PhoneInfoUtil.getRadioType( mTelephonyManager.getNetworkType());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void onCellLocationChanged(CellLocation location) {
			super.onCellLocationChanged(location);
			// lac and ci are refreshed on every cell-location change reported by the listener.
			mBaseSubmitResult.lac=PhoneInfoUtil.getLac(location);
			mBaseSubmitResult.ci=PhoneInfoUtil.getCid(location);
		}   
	}


	/**
	 * Deletes each recording only when it exists and is non-empty; called at the end of onCreate
	 * and from onDestroy, after mPath and the file names have been set.
	 */
	public void deleteRecordFile(){
		try {
			File callRecordfile = new File(mPath, mCallFileName);
			File onlineRecordfile = new File(mPath, mOnlineFileName);
			if (callRecordfile.exists()&& callRecordfile.length()>0) {
				callRecordfile.delete();	
			}
			if(onlineRecordfile.exists()&&onlineRecordfile.length()>0){
				onlineRecordfile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
