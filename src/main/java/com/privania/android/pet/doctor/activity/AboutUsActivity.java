/*
 * Supplies the about-us layout and a back-title-bar text to the base screen; its view and data
 * hooks do nothing.
 */
package com.privania.android.pet.doctor.activity;

import com.privania.android.pet.doctor.R;

public class AboutUsActivity extends TitleBarActivity {

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_aboutus);
		setBackTitleBar("关于我们");
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initData() {

	}


}
