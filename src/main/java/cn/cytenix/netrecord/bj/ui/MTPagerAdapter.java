package cn.cytenix.netrecord.bj.ui;

import android.view.View;

import cn.cytenix.netrecord.base.BasePagerAdapter;

import java.util.List;

/**
 * 引导页的 ViewPager 适配器，即 BasePagerAdapter
 */
public class MTPagerAdapter extends BasePagerAdapter {

	public MTPagerAdapter(List<View> views) {
		super(views);
	}
}
