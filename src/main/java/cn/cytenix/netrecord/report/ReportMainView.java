/*
 * Builds a tabbed history screen. For each test feature that FuncUtil reports as enabled, init
 * adds one radio button to radioGroup and one list page to mViewFlipper, in the same order, so
 * button index i always matches flipper child i. Each page reads a summary JSONArray from the
 * history database and shows it through its own adapter. Tapping a row opens a detail activity
 * with that row's key in the "time" extra. Checking a button flips to the page at the same index,
 * and the back button and the hardware back key both go through back().
 */
package cn.cytenix.netrecord.report;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.speedtest.HttpHistoryAdapter;
import cn.cytenix.netrecord.ui.FuncUtil;
import cn.cytenix.util.MyLog;

import org.json.JSONArray;

public class ReportMainView extends BaseActivity {
	private Button btn_back;
	private RadioGroup radioGroup;
	private ViewFlipper mViewFlipper;
	private SQLiteHelperOfHistoryRecord sqlHelper;
	/**
	 * Stays 1 in this class; it is handed to the speed, one-key and video adapters, but not to the
	 * voice adapter.
	 */
	private int ybType = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before init because every add...ListView call opens the database through this
		// helper.
		sqlHelper = new SQLiteHelperOfHistoryRecord(this);
		// The layout must be set before init, since init looks up radioGroup and mViewFlipper in
		// it.
		setContentView(R.layout.reportmainview);	
		init();
	}
	
	@SuppressWarnings("static-access")
	protected void init(){
		btn_back = (Button) this.findViewById(R.id.btn_back);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mViewFlipper = (ViewFlipper) findViewById(R.id.mViewFlipper);
		// The four feature blocks run in a fixed order, and each pairs newRadioButton with its own
		// page, which keeps tabs and pages aligned. A disabled feature adds neither, so the later
		// indexes simply shift down.
		if(FuncUtil.getInstance().haveFunc("无线测速")){
			newRadioButton(FuncUtil.getInstance().getShowName("无线测速"));
			addSpeedTestListView();
		}
		if(FuncUtil.getInstance().haveFunc("一键测试")){
			newRadioButton(FuncUtil.getInstance().getShowName("一键测试"));
			addOneKeyTestListView();
		}
		if(FuncUtil.getInstance().haveFunc("语音测试")){
			newRadioButton(FuncUtil.getInstance().getShowName("语音测试"));
			addVoiceTestListView();
		}
		if(FuncUtil.getInstance().haveFunc("视频测试")){
			newRadioButton(FuncUtil.getInstance().getShowName("视频测试"));
			addVideoTestListView();
		}
		
		// With no enabled feature the group stays empty and nothing is checked. Otherwise the
		// first tab is checked before the listener below is attached, so this call does not go
		// through onCheckedChanged; the flipper already shows child 0.
		if(radioGroup.getChildCount() > 0)
			radioGroup.check(radioGroup.getChildAt(0).getId());
		
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps the checked id back to its position in the group, e.g. the third
						// button gives 2, which selects the third page added to the flipper.
						int whichChild = group.indexOfChild(group
								.findViewById(checkedId));
						MyLog.d("awen", "whichChild:" + whichChild);
						mViewFlipper.setDisplayedChild(whichChild);
					}
				});	
		
		btn_back.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {			
				back();
			}
		});	
	}
	
	//生成选择按钮
	private void newRadioButton(String name) {
		RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(
				R.layout.radiobutton, null);
		rb.setText(name);	
		rb.setGravity(Gravity.CENTER);
		rb.setBackgroundResource(R.drawable.bg_tab_item_internettest);
		rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		rb.setTextColor(this.getResources().getColor(R.drawable.bg_tab_item_text));	
		// Zero width with weight 1 splits the row evenly, so with three enabled features each tab
		// takes a third of it.
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		radioGroup.addView(rb,lp);	
	}
	
	/**
	 * Shows the summaries queried with type code 1, and its rows open SpeedTestReportDetial. The
	 * other three page builders follow the same steps with a different layout, type code, adapter
	 * and detail activity.
	 */
	private void addSpeedTestListView(){
		View view = View.inflate(this, R.layout.speedtesthistorytestrecordlistlayout, null);
		
		ListView lv = (ListView)view.findViewById(R.id.historylist);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();	
		final JSONArray jarray = HistoryDB.querySummury(db, 1);
		//如果没有历史数据， 显示为空布局
		view.findViewById(R.id.historylist_empty).setVisibility(jarray.length() == 0 ? View.VISIBLE : View.GONE);
		// The JSONArray is already fully built at this point, so the database can be closed before
		// the adapter reads it.
		db.close();
		
		final HttpHistoryAdapter adapter = new HttpHistoryAdapter(this, jarray, ybType);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ReportMainView.this, SpeedTestReportDetial.class);
				// Passes the string form of the adapter's getItem value for the tapped row under
				// "time"; the detail screen is started before forword() runs.
				intent.putExtra("time", adapter.getItem(position).toString());
				startActivity(intent);
				forword();
			}
		});
		
		mViewFlipper.addView(view);
	}
	
	private void addOneKeyTestListView(){
		View view = View.inflate(this, R.layout.onekeytesthistorytestrecordlistlayout, null);
		
		ListView lv = (ListView)view.findViewById(R.id.historylist);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();	
		// Type code 3 selects the one-key summaries, and rows open OneKeyTestReportDetial.
		final JSONArray jarray = HistoryDB.querySummury(db, 3);
		//如果没有历史数据， 显示为空布局
		view.findViewById(R.id.historylist_empty).setVisibility(jarray.length() == 0 ? View.VISIBLE : View.GONE);
		db.close();
		
		final OneKeyTestHistoryAdapter adapter = new OneKeyTestHistoryAdapter(this, jarray, ybType);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ReportMainView.this, OneKeyTestReportDetial.class);
				intent.putExtra("time", adapter.getItem(position).toString());
				startActivity(intent);
				forword();
			}
		});
		
		mViewFlipper.addView(view);
	}
	
	private void addVoiceTestListView(){
		View view = View.inflate(this, R.layout.voicetesthistorytestrecordlistlayout, null);
		
		ListView lv = (ListView)view.findViewById(R.id.historylist);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();	
		// Type code 5 selects the voice summaries; VoiceTestHistoryAdapter is built without
		// ybType.
		final JSONArray jarray = HistoryDB.querySummury(db, 5);
		//如果没有历史数据， 显示为空布局
		view.findViewById(R.id.historylist_empty).setVisibility(jarray.length() == 0 ? View.VISIBLE : View.GONE);
		db.close();
		
		final VoiceTestHistoryAdapter adapter = new VoiceTestHistoryAdapter(this, jarray);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ReportMainView.this, VoiceTestReportDetial.class);
				intent.putExtra("time", adapter.getItem(position).toString());
				startActivity(intent);
				forword();
			}
		});
		
		mViewFlipper.addView(view);
	}
	
	private void addVideoTestListView(){
		View view = View.inflate(this, R.layout.videotesthistorytestrecordlistlayout, null);
		
		ListView lv = (ListView)view.findViewById(R.id.historylist);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();	
		// Type code 4 selects the video summaries; each row's "time" is the general.starttime that
		// VideoTestHistoryAdapter.getItem returns.
		final JSONArray jarray = HistoryDB.querySummury(db, 4);
		//如果没有历史数据， 显示为空布局
		view.findViewById(R.id.historylist_empty).setVisibility(jarray.length() == 0 ? View.VISIBLE : View.GONE);
		db.close();
		
		final VideoTestHistoryAdapter adapter = new VideoTestHistoryAdapter(this, jarray, ybType);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ReportMainView.this, VideoTestReportDetial.class);
				intent.putExtra("time", adapter.getItem(position).toString());
				startActivity(intent);
				forword();
			}
		});
		
		mViewFlipper.addView(view);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returning true consumes the back key so the default handling does not also run; all
		// other keys go to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
}
