/*
 * Shows a paged introduction. Each image in a resource array becomes a full-screen page in a
 * ViewPager, a PointView marks the current page, and a button that fades in over the last two
 * pages closes the screen. onCreate calls setContentView, init and addListener in that order,
 * because the listeners use the views and the page list that init fills.
 */
package cn.cytenix.netrecord.bj;

import cn.cytenix.netrecord.base.R;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.bj.ui.MTPagerAdapter;
import cn.cytenix.netrecord.bj.ui.PointView;

import java.util.ArrayList;
import java.util.List;

public class GuideView extends BaseActivity implements View.OnClickListener {
	/**
	 * MainView_BJ launches this screen when its stored version is lower than this value, so
	 * raising the value shows the guide again.
	 */
	public static final int Version = 3;
	private ViewPager viewPager;
	private PointView pointView;
	private Button button;
	private List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		init();
		addListener();
	}

	public void setContentView()
	{
		setContentView(R.layout.guideview);
	}

	public void init() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pointView = (PointView) findViewById(R.id.pointView);
		pointView.setImageResource(R.drawable.guide_point2,R.drawable.guide_point1);
		button = (Button) findViewById(R.id.button);
		// The button starts fully transparent; onPageScrolled fades it in.
		button.getBackground().setAlpha(0);
		TypedArray images = getResources().obtainTypedArray(R.array.guideimageresids);
		for(int i=0;i<images.length();i++) {
			ImageView iv = new ImageView(this);
			iv.setImageDrawable(images.getDrawable(i));
			RelativeLayout rl = new RelativeLayout(this);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
			rl.addView(iv,rlp);
			views.add(rl);
		}
		// The TypedArray is recycled only after every drawable has been read from it.
		images.recycle();
		// The point count is taken after the page list is complete.
		pointView.init(views.size(), this);
		MTPagerAdapter adapter = new MTPagerAdapter(views);
		viewPager.setAdapter(adapter);
	}

	public void addListener() {
		findViewById(R.id.button).setOnClickListener(this);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// The button is enabled only on the last page; with 4 pages, that means index 3
				// only.
				if (arg0 == views.size() - 1) {
					button.setEnabled(true);
				} else {
					button.setEnabled(false);
				}
				pointView.setcurpoint(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// The fade applies only from the second-to-last page onward. An offset of 0.5 on
				// page n-2 gives alpha 127, while resting on the last page (offset 0) gives 255.
				if(arg0>=views.size()-2)
				{
					if (arg1 == 0 && arg0 == views.size() - 1) {
						button.getBackground().setAlpha(255);
					} else {
						button.getBackground().setAlpha((int) (255 * arg1));
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button) {
			// Only the button closes the guide.
			finish();
		}
	}

}
