/*
 * Serves a fixed list of prebuilt page views to a pager, using each view object itself as its page
 * key, which isViewFromObject compares by identity.
 */
package com.welmerex.gaea.client.html.emp;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the workspace's app grid: one prepared view per page.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> views_;

	public ViewPagerAdapter(List<View> views) {
		views_ = views;
	}

	@Override
	public int getCount() {
		return views_.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views_.get(position);
		// A view can have only one parent, so destroyItem must remove it before the pager adds it
		// again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
