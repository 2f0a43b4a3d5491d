/*
 * Shows the review status of a submitted registration, chosen by the "status" extra. Status 1
 * shows the pending state with the under-approval tip, status 5 shows the failure state in red
 * with the failure tip, and any other value leaves the layout unchanged. From here the doctor can
 * open UpdateDoctorInfoActivity or call the service number. The back key and the title-bar back
 * both open the logout popup, whose confirm logs out and closes the screen.
 */
package com.privania.android.pet.doctor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.event.SocketIOMessage;
import com.privania.android.pet.doctor.global.PetApplication;
import com.privania.android.pet.doctor.utils.ActivityUtils;
import com.privania.android.pet.doctor.utils.Utils;
import com.privania.android.pet.doctor.views.LogoutPopupWindow;

public class SignUpSuccessActivity extends TitleBarActivity implements View.OnClickListener {

	@Bind(R.id.tv_status)
	TextView statusTv;
	@Bind(R.id.tv_tips)
	TextView tipsTv;
	LogoutPopupWindow logoutPopupWindow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Binding right after setContentView makes statusTv and tipsTv usable as soon as the layout
	 * exists.
	 */
	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_signup_success);
		ButterKnife.bind(this);
	}

	@Override
	protected void initViews() {
		setMessageBarGone();
		setBackTitleBar("审核状态", getResources().getColor(R.color.text_5c5c5c),
				R.mipmap.ic_login_back, -1);
		Bundle bundle = getIntent().getExtras();
		// getInt gives 0 when "status" is missing, which matches neither branch and leaves the
		// default texts.
		int status = bundle.getInt("status");
		if (status == 1) {
			statusTv.setText("待审核");
			tipsTv.setText(Html.fromHtml(getString(R.string.under_approval_tip)));
			statusTv.setBackgroundColor(getResources().getColor(R.color.main_color));
		} else if (status == 5) {
			statusTv.setText("审核失败");
			tipsTv.setText(Html.fromHtml(getString(R.string.approval_fail_tip)));
			statusTv.setBackgroundColor(Color.parseColor("#ED7979"));
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClickLeft() {
		logout();
	}

	public void logout() {
		if (logoutPopupWindow == null) {
			logoutPopupWindow = new LogoutPopupWindow(SignUpSuccessActivity.this, this);
		}
		logoutPopupWindow.show(findViewById(R.id.layout_root));
	}

	@Override
	public void onBackPressed() {
		onClickLeft();
	}

	public void onEventMainThread(SocketIOMessage event) {
		setMessageBarGone();
	}

	/**
	 * The only id handled comes from the logout popup's confirm button, which logs out and closes
	 * this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_confirm:
				Utils.logout(SignUpSuccessActivity.this);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PetApplication.getInstance().addActivity(this);
	}

	@OnClick(R.id.btn_improve_info)
	public void clickImproveInfo() {
		MobclickAgent.onEvent(SignUpSuccessActivity.this, "click_inf");
		ActivityUtils.enterActivity(SignUpSuccessActivity.this, UpdateDoctorInfoActivity.class);
	}

	@OnClick(R.id.ib_call)
	public void clickCall() {
		MobclickAgent.onEvent(SignUpSuccessActivity.this, "click_phone");
		// ACTION_CALL places the call directly without the dialer step, and needs the CALL_PHONE
		// permission; without it the dialer opens with the number instead.
		Intent DialIntent = new Intent(checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE)
				== PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:4000000000");
		DialIntent.setData(data);
		startActivity(DialIntent);
	}
}
