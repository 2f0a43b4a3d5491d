/*
 * Shows the signed-in doctor's profile card, case counts and evaluation count from a cached JSON
 * copy of the doctor record, and sends taps on the menu rows to other screens or to the
 * notification switch. initData first draws whatever is cached under "doctor_info" and then asks
 * the server for fresh data. The success callback overwrites that cache and redraws, and onResume
 * redraws from the cache each time the screen returns. The switchOn field mirrors the stored
 * switch status, and switchCanNotify flips the field, the icon and the stored value together.
 */
package com.privania.android.pet.doctor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.activity.FeedbackActivity;
import com.privania.android.pet.doctor.activity.MyEvaluationActivity;
import com.privania.android.pet.doctor.activity.SettingActivity;
import com.privania.android.pet.doctor.activity.UpdateDoctorInfoActivity;
import com.privania.android.pet.doctor.entities.Doctor;
import com.privania.android.pet.doctor.pull.PullToRefreshBase;
import com.privania.android.pet.doctor.utils.ActivityUtils;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.ToastUtils;
import com.privania.android.pet.doctor.views.CircleImageView;

import org.apache.http.Header;

/**
 * 我的
 * 
 */
public class MeFragment extends BaseV4Fragment implements
		View.OnClickListener {

	/**
	 * Request code for opening UpdateDoctorInfoActivity; onActivityResult here only passes results
	 * to super, so this class never checks it.
	 */
	private static final int REQUESTCODE_UPDATE_DOCTRO_INFO = 1;
	private ImageView switchButton;
	/**
	 * Must match the icon and the stored status: initData sets it from storage and each toggle
	 * flips it, so a tap always writes the opposite of what is shown.
	 */
	private boolean switchOn = true;
	private RelativeLayout doctorInfoLayout;
	private RelativeLayout myCommentLayout;
	private RelativeLayout messageNotifyLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout settingLayout;
	private CircleImageView doctorAvatar;
	private TextView doctorName;
	private TextView doctorExp;
	
	private TextView evaluationCountTv;
	private TextView tv_caseofmonth;
	private TextView tv_caseoflastmonth;
	private TextView tv_allcase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View inflateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_me, container, false);
	}

	@Override
	public void initViews(View view) {
		doctorInfoLayout = getView(view, R.id.layout_doctorinfo);
		doctorAvatar = getView(view, R.id.iv_doctor_avatar);
		doctorName = getView(view, R.id.tv_doctor_name);
		doctorExp = getView(view, R.id.tv_doctor_exp);
		switchButton = getView(view, R.id.btn_switch);
		evaluationCountTv = getView(view, R.id.tv_evaluation_count);
		tv_caseofmonth = getView(view, R.id.tv_caseofmonth);
		tv_caseoflastmonth = getView(view, R.id.tv_caseoflashmonth);
		tv_allcase= getView(view, R.id.tv_allcase);
		myCommentLayout = getView(view, R.id.layout_mycomment);
		messageNotifyLayout = getView(view,
				R.id.layout_message_notify);
		settingLayout = getView(view, R.id.layout_setting);
		feedbackLayout = getView(view, R.id.layout_feedback);

		// Only these five rows get this listener, and onClick handles exactly their ids; the
		// switch image has none, so the notification toggle runs through its row.
		doctorInfoLayout.setOnClickListener(this);
		myCommentLayout.setOnClickListener(this);
		messageNotifyLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The cached record is drawn first so the card fills at once; the network reply redraws it
		// later if it succeeds.
		setDoctorInfo();
		getDoctorInfo();
		boolean isPushAccepted = StorageUtils.getSwitchStatus(getActivity(),
				"message_notify");
		if (isPushAccepted) {
			switchOn = true;
			switchButton.setImageResource(R.mipmap.btn_my_switch_on);
		} else {
			switchOn = false;
			switchButton.setImageResource(R.mipmap.btn_my_switch_normal);
		}
	}

	/**
	 * Parses the cached JSON and fills the views; when it yields no object (Gson returns null for
	 * null input), the views keep their current content.
	 */
	private void setDoctorInfo() {
		String doctorInfo = StorageUtils.getString(getActivity(),
				"doctor_info");
		Gson gson = new Gson();
		Doctor doctor = gson.fromJson(doctorInfo, Doctor.class);
		if (doctor != null) {
			mImageLoader.displayImage(
					"http://images.example/" + doctor.getAvatar_id(),doctorAvatar);
			doctorName.setText(doctor.getName());
			// A null or empty signature shows a prompt asking the doctor to complete their profile
			// instead of a blank line.
			if (TextUtils.isEmpty(doctor.getSignature())) {
				doctorExp.setText("请完善您的个人信息");
			} else {
				doctorExp.setText(doctor.getSignature());
			}
			// String.valueOf turns each count into a CharSequence so the text overload of setText
			// is used; the three counters are this month, last month and the total.
			tv_caseofmonth.setText(String.valueOf(doctor.getOrder_statistics()
					.getMonth()));
			tv_caseoflastmonth.setText(String.valueOf(doctor
					.getOrder_statistics().getLastMonth()));
			tv_allcase.setText(String.valueOf(doctor
					.getOrder_statistics().getTotal()));
			// The satisfaction total gets the "条" counter suffix, e.g. 12 shows as "12条".
			evaluationCountTv.setText(doctor.getSatisfaction().getTotal() + "条");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redrawing on every resume picks up anything written to the cache while another screen
		// was in front.
		setDoctorInfo();
	}
	
	private void getDoctorInfo() {
		// The doctor is looked up by the stored "user_id".
		HttpRequestHelper.getInstance().getDoctorInfo(
				getActivity(),
				StorageUtils.getString(getActivity(),
						"user_id"),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Only a null body is skipped; any other body is stored as the new cache
						// as it stands and then drawn.
						if (responseBody != null) {
							String response = new String(responseBody);
							StorageUtils.save(getActivity(),
									"doctor_info", response);
							setDoctorInfo();
						}
					}

					// Failure is silent, so whatever came from the cache stays on screen.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	@Override
	protected void handleOnFailureResponseData(String response) {
		// Toasts go through runOnUiThread so they work even when the callback arrives off the main
		// thread.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ToastUtils.showShort(getActivity(), "修改失败");
			}
		});
	}

	@Override
	protected void handleOnSuccessResponseData(String response) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ToastUtils.showShort(getActivity(), "修改成功");
			}
		});
		// The body is cached only if it parses to a Doctor; nothing is redrawn here, so the change
		// shows the next time setDoctorInfo runs, e.g. on resume.
		Gson gson = new Gson();
		Doctor doctor = gson.fromJson(response, Doctor.class);
		if (doctor != null) {
			StorageUtils.save(getActivity(),
					"doctor_info", response);
		}
	}

	/**
	 * This screen has no list, so the pull, last-item and item callbacks do nothing.
	 */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {

	}

	@Override
	public void onLastItemVisible() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_feedback:
			// The analytics event is logged before the feedback screen opens.
			MobclickAgent.onEvent(getActivity(),
					"click_feedback");
			String user_id = StorageUtils.getString(getActivity(),
					"user_id");
			String doctor_id = StorageUtils.getString(getActivity(),
					"user_id");
			Bundle bundle = new Bundle();
			bundle.putString("user_id", user_id);
			bundle.putString("doctor_id", doctor_id);
			ActivityUtils.enterActivityWithBundle(getActivity(),
					FeedbackActivity.class, bundle);
			break;
		case R.id.layout_doctorinfo:
			// The profile editor is opened for a result with REQUESTCODE_UPDATE_DOCTRO_INFO.
			ActivityUtils.enterActivityForResult(getActivity(),
					UpdateDoctorInfoActivity.class,
					REQUESTCODE_UPDATE_DOCTRO_INFO);
			break;
		case R.id.layout_mycomment:
			MobclickAgent.onEvent(getActivity(),
					"click_evaluate");
			ActivityUtils.enterActivity(getActivity(),
					MyEvaluationActivity.class);
			break;
		case R.id.layout_message_notify:
			switchCanNotify(switchButton);
			break;
		case R.id.layout_setting:
			// Settings are opened for a result with request code 6.
			ActivityUtils.enterActivityForResult(getActivity(),
					SettingActivity.class, 6);
			break;
		}
	}

	/**
	 * Toggles notifications: on a switch that is on, it logs the close event, shows the normal
	 * icon, stores false and clears switchOn; when off, it does the reverse and stores true.
	 */
	public void switchCanNotify(ImageView switchView) {
		if (switchOn) {
			MobclickAgent.onEvent(getActivity(),
					"click_message_closed");
			switchView.setImageResource(R.mipmap.btn_my_switch_normal);
			StorageUtils.setSwitchStatus(getActivity(), false);
			switchOn = false;
		} else {
			MobclickAgent.onEvent(getActivity(),
					"click_message_open");
			switchView.setImageResource(R.mipmap.btn_my_switch_on);
			StorageUtils.setSwitchStatus(getActivity(), true);
			switchOn = true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are only passed to super; the redraw after returning comes from onResume.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
