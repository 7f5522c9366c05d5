/*
 * Base report screen that turns each subclass's data into tabbed pages. onCreate reads the "time"
 * extra, opens the history database helper, and calls the subclass's queryData and
 * setTestInfoGreneral before init builds the tabs. For each page the subclass enables, init
 * appends a radio button and the page view in the same order. The radio listener then shows the
 * flipper child whose index matches the checked button's position.
 */
package cn.cytenix.netrecord.report;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ViewFlipper;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.TestInfoGeneral;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.util.MyLog;

public abstract class ReportDetial extends BaseActivity
{
	private ViewFlipper mViewFlipper;
	private RadioGroup radioGroup;

	private Button btn_back;
	public SQLiteHelperOfHistoryRecord sqlHelper;
	/**
	 * Set from the "time" intent extra before queryData runs, so subclasses can use it to select
	 * the stored record.
	 */
	public String timeStr = null;
	/**
	 * Subclasses compare this with 1 to choose Tools.FormatUnit's flag.
	 */
	public int ybType = 1;

	private TestInfoGeneral general = new TestInfoGeneral();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		timeStr = getIntent().getStringExtra("time");
		MyLog.d("netlog", "time:" + timeStr);
		sqlHelper = new SQLiteHelperOfHistoryRecord(this);
		setContentView(R.layout.reportdetialview);
		// queryData must run after timeStr and sqlHelper are set, and before setTestInfoGreneral,
		// which returns what the query loaded.
		queryData();
		// general is captured here because addEnvironmentView reads it during init.
		general = setTestInfoGreneral();
		init();
	}

	protected void init()
	{
		btn_back = (Button) findViewById(R.id.btn_back);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mViewFlipper = (ViewFlipper) findViewById(R.id.mViewFlipper);
		if (showEvaluaView())
		{
			newRadioButton(getResources().getString(R.string.report_tab_evaluate));
			View view = addEvaluateView();
			// A page that returns null still gets its radio button. Because the listener maps
			// button position to flipper child, the buttons after it then point one child too far.
			if (view != null)
				mViewFlipper.addView(view);
		}

		if (showTestResultView())
		{
			newRadioButton(getResources().getString(R.string.report_tab_result));
			View view = addTestResultView();
			if (view != null)
				mViewFlipper.addView(view);
		}

		if (showEnvironmentView())
		{
			newRadioButton(getResources().getString(R.string.report_tab_environment));
			View view = addEnvironmentView();
			if (view != null)
				mViewFlipper.addView(view);
		}

		// This needs at least one enabled tab. It is checked before the listener is attached, so
		// the initial check does not call setDisplayedChild, and the flipper stays on child 0.
		radioGroup.check(radioGroup.getChildAt(0).getId());
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				int whichChild = group.indexOfChild(group.findViewById(checkedId));
				MyLog.d("netlog", "whichChild:" + whichChild);
				mViewFlipper.setDisplayedChild(whichChild);
			}
		});

		btn_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				back();
			}
		});
	}

	/**
	 * The default returns no page; subclasses override it to supply the evaluation view.
	 */
	public View addEvaluateView()
	{
		return null;
	}

	public View addTestResultView()
	{
		return null;
	}

	/**
	 * Private and not overridable: every report's environment page is built from the general info
	 * returned by setTestInfoGreneral.
	 */
	private View addEnvironmentView()
	{
		TestEnvironmentLayout testEnvironmentLayout = new TestEnvironmentLayout(this);
		testEnvironmentLayout.setData(general);
		return testEnvironmentLayout;
	}

	private void newRadioButton(String name)
	{
		RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radiobutton, null);
		rb.setText(name);
		rb.setGravity(Gravity.CENTER);
		rb.setBackgroundResource(R.drawable.bg_tab_item_internettest);
		rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		rb.setTextColor(this.getResources().getColor(R.drawable.bg_tab_item_text));
		// Zero width with weight 1 makes every tab button share the group's width equally.
		LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		radioGroup.addView(rb, lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		// Returning true consumes the back key, so back() handles it instead of the activity's
		// default behaviour.
		case KeyEvent.KEYCODE_BACK:
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public abstract boolean showEvaluaView();

	public abstract boolean showTestResultView();

	public abstract boolean showEnvironmentView();

	public abstract void queryData();

	public abstract TestInfoGeneral setTestInfoGreneral();
}
