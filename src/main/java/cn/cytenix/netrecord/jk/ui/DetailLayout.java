/*
 * A ScrollView that turns parallel label and value lists into a rounded-background column of rows.
 * Each row has a fixed-width label and a value that takes the remaining width, and a 1 px line
 * separates neighbouring rows. The colour, size and width setters only affect rows built by a
 * later initData call.
 */
package cn.cytenix.netrecord.jk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DensityUtil;

import java.util.List;

public class DetailLayout extends ScrollView
{
	private int labelColor = 0xff000000;
	private int valueColor = 0xff444444;
	/**
	 * The label width is in dp and is converted per row; textSize is passed to
	 * TextView.setTextSize, which reads it as sp.
	 */
	private int labelWidth = 100;
	private int textSize = 14;

	public DetailLayout(Context context)
	{
		super(context);
		init();
	}

	public DetailLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public void setLabelColor(int color)
	{
		labelColor = color;
	}

	public void setValueColor(int color)
	{
		valueColor = color;
	}

	public void setTextSize(int textSize)
	{
		this.textSize = textSize;
	}

	public void setLabelWidth(int width)
	{
		labelWidth = width;
	}

	private void init()
	{
		setFadingEdgeLength(0);
	}

	public void initData(List<Object> labels, List<Object> values)
	{
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setBackgroundResource(R.drawable.bg_roundrectangle);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Rows are built only when both lists are non-null and the same length; otherwise the
		// empty container is still added.
		if (labels != null && values != null && labels.size() == values.size())
			for (int i = 0; i < labels.size(); i++)
			{
				addItem(labels.get(i), values.get(i), linearLayout);
				// A separator goes after every row but the last, e.g. three pairs give two lines.
				// A pair skipped by addItem for a null entry still gets its separator.
				if (i != labels.size() - 1)
				{
					addLine(linearLayout);
				}
			}
		// A ScrollView takes one direct child, so a second initData call on the same view throws
		// IllegalStateException.
		addView(linearLayout);
	}

	private void addLine(LinearLayout layout)
	{
		View view = new View(getContext());
		view.setBackgroundColor(getResources().getColor(R.color.linecolor));
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		layout.addView(view, llp);
	}

	private void addItem(Object label, Object obj, LinearLayout linearLayout)
	{
		if (obj != null && label != null)
		{
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			int padding = DensityUtil.dip2px(getContext(), 8);
			layout.setPadding(padding, padding, padding, padding);

			TextView tv_label = new TextView(getContext());
			tv_label.setTextColor(labelColor);
			tv_label.setTextSize(textSize);
			tv_label.setText(label.toString());
			LinearLayout.LayoutParams llp_label = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(getContext(), labelWidth),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(tv_label, llp_label);

			TextView tv_value = new TextView(getContext());
			tv_value.setTextColor(valueColor);
			tv_value.setTextSize(textSize);
			tv_value.setText(obj.toString());
			// Width 0 with weight 1 gives the value all the space the label leaves.
			LinearLayout.LayoutParams llp_value = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp_value.weight = 1;
			layout.addView(tv_value, llp_value);

			linearLayout.addView(layout);
		}
	}
}
