/*
 * Pages a fixed list of views. Each page is the caller's own view: it is added to the pager when
 * shown and removed when dropped. A view that still has another parent makes addView throw.
 */
package com.privania.android.pet.doctor.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per given view.
 */
public class BannerAdapter extends PagerAdapter {

	private final List<View> mViews;

	public BannerAdapter(List<View> views) {
		// The list is kept, not copied.
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
