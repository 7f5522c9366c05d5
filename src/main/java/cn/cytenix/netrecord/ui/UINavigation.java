/*
 * A horizontal RadioGroup that works as a tab bar. initData replaces its NavigationItem list,
 * builds one equally wide RadioButton per entry and checks the first one. setCurrScreen and
 * getCurrScreen convert between a child position and the checked button id, so both depend on
 * initData having run and on children sitting in list order. Instances inflated from layout XML
 * get three sample items from test.
 */
package cn.cytenix.netrecord.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.ui.NavigationItem.DrawableGravity;

import java.util.ArrayList;
import java.util.List;

public class UINavigation extends RadioGroup {
	/**
	 * Copy of the items last passed to initData; each non-empty call replaces its whole content.
	 */
	private List<NavigationItem> data = null;

	public UINavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		data = new ArrayList<NavigationItem>();
		// Only the XML-inflation constructor seeds the sample items; the code-only constructor
		// starts with no buttons.
		test();
	}

	public UINavigation(Context context) {
		super(context);
		data = new ArrayList<NavigationItem>();
	}
	private void test(){
		List<NavigationItem> data = new ArrayList<NavigationItem>();
		for(int i=0;i<3;i++){
			NavigationItem bni = new NavigationItem();
			bni.setText("测试" + i);
			bni.setTextSize(12);
			bni.setTextColorResId(this.getResources().getColor(R.color.white));
			bni.setDrawableGravity(DrawableGravity.TOP);
			bni.setDrawableResId(R.drawable.tab_diy);
			data.add(bni);
		}
		initData(data);
	}

	public void setCurrScreen(int index) {
		// An index outside the child range makes getChildAt return null, and this line then
		// throws.
		check(getChildAt(index).getId());
	}

	public int getCurrScreen(){
		// When nothing is checked the id is -1, findViewById finds no view, and indexOfChild
		// returns -1.
		return indexOfChild(findViewById(getCheckedRadioButtonId()));
	}

	public void initData(List<NavigationItem> data) {
		// Null or empty input returns early and leaves the current buttons and selection
		// untouched.
		if (data == null || data.size() == 0) {
			return;
		}
		// The selection is cleared first so the checked id no longer points at a button that is
		// about to be removed.
		clearCheck();
		removeAllViews();
		this.setOrientation(RadioGroup.HORIZONTAL);
		this.data.clear();
		this.data.addAll(data);
		for (int i = 0; i < this.data.size(); i++) {
			newRadioButton(this.data.get(i));
		}
		if (this.data.size() > 0) {	
			check(getChildAt(0).getId());
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void newRadioButton(NavigationItem item) {
		RadioButton rb = (RadioButton) LayoutInflater.from(this.getContext())
				.inflate(R.layout.radiobutton, null);
		rb.setText(item.getText());
		// -1 means the item has no icon. Without an icon the text is centred on both axes; with
		// one it is centred only horizontally.
		if (item.getDrawableResId() == -1) {
			rb.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		} else {
			rb.setGravity(Gravity.CENTER_HORIZONTAL);
		}

		// The icon goes only on the side that matches its gravity. Passing 0 leaves the other
		// three sides empty.
		if (item.getDrawableResId() != -1) {
			// 图片加载位置 1：左 2：上 3：右 4：下
			rb.setCompoundDrawablesWithIntrinsicBounds(
					(item.getDrawableGravity() == DrawableGravity.LEFT ? item
							.getDrawableResId() : 0),
					(item.getDrawableGravity() == DrawableGravity.TOP ? item
							.getDrawableResId() : 0),
					(item.getDrawableGravity() == DrawableGravity.RIGHT ? item
							.getDrawableResId() : 0),
					(item.getDrawableGravity() == DrawableGravity.BOTTOM ? item
							.getDrawableResId() : 0));
		}
		if (item.getBackgroundResId() != -1) {
			rb.setBackgroundResource(item.getBackgroundResId());
		}
		// The size is read as sp, so a value of 12 scales with the user's font setting.
		rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextSize());
		if (item.getTextColorResId() != -1) {
			rb.setTextColor(getContext().getResources().getColorStateList(
					item.getTextColorResId()));
		}
		// Width 0 with weight 1 gives every button an equal share of the row; with three items,
		// each gets a third.
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.weight = 1;

		this.addView(rb, lp);
	}
}
