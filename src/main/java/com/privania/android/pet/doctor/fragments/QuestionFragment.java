/*
 * Hosts the question screen as a two-page pager, with ongoing questions on page 0 and finished
 * ones on page 1, and a text tab for each page. Tapping a tab and swiping between pages both go
 * through setCurrentTab, which moves the pager and recolours the two tabs. The list, refresh and
 * network callbacks from the base class are left empty here; the ongoing page does its own
 * loading.
 */
package com.privania.android.pet.doctor.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.adapters.FragmentViewPagerAdapter;
import com.privania.android.pet.doctor.pull.PullToRefreshBase;

import java.util.ArrayList;

public class QuestionFragment extends BaseV4Fragment implements View.OnClickListener{
	
	private ViewPager mViewPager;
	
	private TextView onGoingTv;
	private TextView onFinishedTv;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View inflateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_question, container, false);
		// The pager is built during inflation, before initViews looks up the tab views.
		setViewPager(view);
		return view;
	}

	@Override
	public void initViews(View view) {
		
		onGoingTv = getView(view, R.id.tv_ongoing);
		onFinishedTv = getView(view, R.id.tv_onfinished);
		
		onGoingTv.setOnClickListener(this);
		onFinishedTv.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	protected void handleOnFailureResponseData(String response) {
		
	}

	@Override
	protected void handleOnSuccessResponseData(String response) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		
	}

	@Override
	public void onLastItemVisible() {

	}

	private void setViewPager(View view) {
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		// The order of this list fixes the page indices, 0 for ongoing and 1 for finished, which
		// match the cases in setCurrentTab.
		fragmentList.add(OnGoingFragment.newInstance());
		fragmentList.add(OnFinishedFragment.newInstance());
		// The page fragments are handed to the activity's support fragment manager.
		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getActivity().getSupportFragmentManager(), fragmentList);
		mViewPager.setAdapter(adapter);
		// This is set before the listener is attached, so no onPageSelected fires for it and the
		// first tab colours come from the layout.
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swipes are routed through setCurrentTab, whose setCurrentItem then targets the
				// page already showing.
				setCurrentTab(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
	}
	
	private void setCurrentTab(int index) {
		mViewPager.setCurrentItem(index);
		switch (index) {
		case 0:
			// The selected tab gets #ED7979 and the other gets #C8C8C8; any other index leaves
			// both colours unchanged.
			onGoingTv.setTextColor(Color.parseColor("#ED7979"));
			onFinishedTv.setTextColor(Color.parseColor("#C8C8C8"));
			break;
		case 1:
			onGoingTv.setTextColor(Color.parseColor("#C8C8C8"));
			onFinishedTv.setTextColor(Color.parseColor("#ED7979"));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ongoing:
			// A tap moves the pager to that page and recolours both tabs.
			setCurrentTab(0);
			break;
		case R.id.tv_onfinished:
			setCurrentTab(1);
			break;
		default:
			break;
		}
	}
	
}
