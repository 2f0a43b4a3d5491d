/*
 * Shows the logged-in doctor's review summary: counts for very satisfied, satisfied and
 * unsatisfied, a positive-review percentage drawn as text and as a clipped image, and a three-page
 * ViewPager of review lists. initViews first fills everything from the doctor_info JSON cached at
 * login. When the network is up, it then fetches a fresh profile, caches it again and redraws the
 * counts. The three labels act as tabs, and both a tap and a swipe go through setCurrentTab, which
 * keeps the pager page and the highlighted label in step.
 */
package com.privania.android.pet.doctor.activity;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.adapters.FragmentViewPagerAdapter;
import com.privania.android.pet.doctor.entities.Doctor;
import com.privania.android.pet.doctor.entities.Satisfaction;
import com.privania.android.pet.doctor.fragments.EvaluationFragment;
import com.privania.android.pet.doctor.global.PetApplication;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.LogUtils;
import com.privania.android.pet.doctor.utils.NetworkUtils;
import com.privania.android.pet.doctor.utils.StorageUtils;

import java.util.ArrayList;

import org.apache.http.Header;

public class MyEvaluationActivity extends TitleBarActivity implements View.OnClickListener {

    private ViewPager mViewPager;
 	/**
 	 * This is the background of iv_percent, cast in initViews, so the layout must give that view a
 	 * clip drawable; its level shows the positive percentage.
 	 */
 	private ClipDrawable clipDrawable;
    private TextView veryEnjoyTv, enjoyTv, notEnjoyTv;
    private ImageView percentImg;
    private TextView percentTv;
    /**
     * doctorId is read from the cached profile before setViewPager runs, so the pages receive that
     * value. The later network refresh updates this field but not pages already created.
     */
    private String doctorId;

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_mycomment);
    }

    @Override
    public void initViews() {
    	setBackTitleBar("我的评价", Color.WHITE, R.mipmap.ic_nav_back, getResources().getColor(R.color.main_color));
        veryEnjoyTv = getView(R.id.tv_very_enjoy);
        enjoyTv = getView(R.id.tv_enjoy);
        notEnjoyTv = getView(R.id.tv_not_enjoy);
        percentImg = getView(R.id.iv_percent);
        percentTv = getView(R.id.tv_percent);
        clipDrawable = (ClipDrawable) percentImg.getBackground();
        Gson gson = new Gson();
        String doctorInfo = StorageUtils.getString(this, "doctor_info");
		// Without cached info, doctorId is still null when the pages are built, and the labels
		// keep their layout text until the network response arrives.
		if (doctorInfo != null) {
			Doctor doctor = gson.fromJson(doctorInfo, Doctor.class);
			doctorId = doctor.getId();
       
			Satisfaction satisfaction = doctor.getSatisfaction();
			if (satisfaction != null) {
				setSatisfationInfo(satisfaction);
			}
		}
		setViewPager();
		
 
        // With no network, only the cached values are shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
			getDoctorInfo();
		}

		veryEnjoyTv.setOnClickListener(this);
		enjoyTv.setOnClickListener(this);
		notEnjoyTv.setOnClickListener(this);
    }

	private void getDoctorInfo() {
		// Requests the profile for the user_id saved at login. Failures are ignored, so the cached
		// numbers stay on screen.
		HttpRequestHelper.getInstance().getDoctorInfo(this,
				StorageUtils.getString(this, "user_id"),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String response = new String(responseBody);
							// The response replaces doctor_info and the four satisfaction keys
							// under the same names LoginActivity used at login.
							StorageUtils.save(MyEvaluationActivity.this,
									"doctor_info", response);
							LogUtils.logi("initDoctorInfo", response);
							Gson gson = new Gson();
							Doctor doctor = gson.fromJson(response,
									Doctor.class);
							if (doctor != null) {
								doctorId = doctor.getId();
								Satisfaction satisfaction = doctor
										.getSatisfaction();
								if (satisfaction != null) {
									StorageUtils.save(MyEvaluationActivity.this,
											"total_comment",
											satisfaction.getTotal());
									StorageUtils.save(MyEvaluationActivity.this,
											"very_satisfied",
											satisfaction.getVery_satisfied());
									StorageUtils.save(MyEvaluationActivity.this,
											"satisfied",
											satisfaction.getMild());
									StorageUtils.save(MyEvaluationActivity.this,
											"not_satisfied",
											satisfaction.getNot_satisfied());
									setSatisfationInfo(satisfaction);
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

    /**
     * Fills the three labels and derives the positive share as (very satisfied + mild) / total,
     * truncated to an int. For example, 6 + 2 out of 10 gives 80, shown as 80% and set as level
     * 8000 on the ClipDrawable's 0 to 10000 scale.
     */
    private void setSatisfationInfo(Satisfaction satisfaction) {
    	veryEnjoyTv.setText("很满意("+satisfaction.getVery_satisfied()+")");
		enjoyTv.setText("满意("+satisfaction.getMild()+")");
		notEnjoyTv.setText("不满意("+satisfaction.getNot_satisfied()+")");
		double satisfiedCount = satisfaction.getVery_satisfied()+satisfaction.getMild();
    	double total = satisfaction.getTotal();
    	LogUtils.loge("satisfation", satisfaction.toString());
    	// When the counts and the total are all 0, the division gives NaN, which the int cast
    	// turns into 0%.
    	int percent = (int)(satisfiedCount/total*100);
		percentTv.setText(percent+"%");
		clipDrawable.setLevel(percent*100);
	}

	@Override
    protected void initData() {

    }

    /**
     * Pages 0, 1 and 2 carry the arguments 2, 1 and 0, and they line up with the very satisfied,
     * satisfied and unsatisfied labels that setCurrentTab highlights for those positions.
     */
    private void setViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(EvaluationFragment.newInstance(2,doctorId));
        fragments.add(EvaluationFragment.newInstance(1,doctorId));
        fragments.add(EvaluationFragment.newInstance(0,doctorId));
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
        // A limit of 3 keeps all three pages alive once created, so switching tabs does not
        // rebuild them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes go through setCurrentTab so that the label colours follow the page.
                setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Moves the pager to the tab, colours the chosen label red and the other two grey. Any tab
     * value outside 0 to 2 changes no colours.
     */
    private void setCurrentTab(int tab) {
        mViewPager.setCurrentItem(tab);
        switch (tab) {
            case 0:
                veryEnjoyTv.setTextColor(Color.parseColor("#ED7979"));
                enjoyTv.setTextColor(Color.parseColor("#C8C8C8"));
                notEnjoyTv.setTextColor(Color.parseColor("#C8C8C8"));
                break;
            case 1:
                veryEnjoyTv.setTextColor(Color.parseColor("#C8C8C8"));
                enjoyTv.setTextColor(Color.parseColor("#ED7979"));
                notEnjoyTv.setTextColor(Color.parseColor("#C8C8C8"));
                break;
            case 2:
                veryEnjoyTv.setTextColor(Color.parseColor("#C8C8C8"));
                enjoyTv.setTextColor(Color.parseColor("#C8C8C8"));
                notEnjoyTv.setTextColor(Color.parseColor("#ED7979"));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each label id maps to the pager position that setViewPager gave its review list.
        switch (v.getId()) {
            case R.id.tv_very_enjoy:
                setCurrentTab(0);
                break;
            case R.id.tv_enjoy:
                setCurrentTab(1);
                break;
            case R.id.tv_not_enjoy:
                setCurrentTab(2);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers with PetApplication on every resume, as LoginSelectActivity does.
        PetApplication.getInstance().addActivity(this);
    }
}
