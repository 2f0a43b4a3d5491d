package com.privania.android.pet.doctor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages are the given fragments, in order. A state adapter removes its fragments when it is
 * replaced, so a new adapter with new fragments on the same ViewPager never shows old ones.
 */
public class FragmentViewPagerAdapter extends FragmentStatePagerAdapter {

	private final List<Fragment> mFragments;

	public FragmentViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
