/*
 * Collects a veterinarian's remaining registration details (name, region, hospital, work phone and
 * a certificate photo) and submits them. Choosing a region (request 1) fills province, city and
 * district, which clickHospital passes to the hospital picker (request 16). The photo comes from
 * the camera (3) or the album (2) through SelectPicPopupWindow and is kept in mTakePhotoFilePath.
 * Finish validates, asks for confirmation (7), then compresses and uploads the image. The
 * UploadImageObject event sets certificate_id and calls uploadDoctorInfo, and a successful
 * response is stored and leads to SignUpSuccessActivity with status 1.
 */
package com.privania.android.pet.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.entities.Doctor;
import com.privania.android.pet.doctor.entities.Hospital;
import com.privania.android.pet.doctor.event.SocketIOMessage;
import com.privania.android.pet.doctor.event.UploadImageObject;
import com.privania.android.pet.doctor.event.UploadingObject;
import com.privania.android.pet.doctor.global.PetApplication;
import com.privania.android.pet.doctor.utils.ActivityUtils;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.KeyboardUtils;
import com.privania.android.pet.doctor.utils.ProgressDialogUtils;
import com.privania.android.pet.doctor.utils.RegexUtils;
import com.privania.android.pet.doctor.utils.SelectPictureUtils;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.ToastUtils;
import com.privania.android.pet.doctor.utils.UploadImageManager;
import com.privania.android.pet.doctor.utils.Utils;
import com.privania.android.pet.doctor.views.LogoutPopupWindow;
import com.privania.android.pet.doctor.views.SelectPicPopupWindow;

/**
 * Also serves as the click listener for both popups it creates, so onClick must tell the logout
 * confirm apart from the two picture-source buttons by view id.
 */
public class SignUpFinishActivity extends TitleBarActivity implements View.OnClickListener {

	@Bind(R.id.tv_address)
	TextView addressTv;
	@Bind(R.id.et_name)
	EditText nameEdit;
	@Bind(R.id.tv_hospital)
	TextView hospitalTv;
	@Bind(R.id.et_zone)
	EditText zoneEdit;
	@Bind(R.id.et_phone)
	EditText phoneEdit;
	@Bind(R.id.tv_reupload)
	TextView reuploadTv;
	@Bind(R.id.iv_add_pic)
	ImageView veterinarianPic;

	/**
	 * Stays 0 until the hospital picker returns OK, and is also 0 if that result carries no "id"
	 * extra.
	 */
	private int hospitalId;
	/**
	 * Region parts start as empty strings, so clickHospital sends empty extras when no address has
	 * been picked yet.
	 */
	private String province = "";
	private String city = "";
	private String district = "";
	/**
	 * Holds the local path of the captured or selected photo; null means no photo yet, which both
	 * request 7 and checkInput reject.
	 */
	private String mTakePhotoFilePath;
	/**
	 * Filled by the upload event, not by the user; it must be non-empty before uploadDoctorInfo
	 * copies it into the Doctor.
	 */
	private String certificate_id = null;
	private SelectPicPopupWindow mPopWindow = null;
	LogoutPopupWindow logoutPopupWindow = null;

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_doctor_signup);
	}

	@Override
	protected void initViews() {
		setMessageBarGone();
		setOnlyBackTitleBar(R.mipmap.ic_login_back, getResources().getColor(R.color.white));
	}

	@Override
	protected void initData() {
		ButterKnife.bind(this);
	}

	/**
	 * Expects an "address" extra of three '#'-separated parts: "A#B#C" is shown as "ABC" and sets
	 * province A, city B and district C. A null intent changes nothing.
	 */
	private void setAddressData(Intent data) {
		if (data != null) {
			String address = data.getStringExtra("address");
			String[] strArray = address.split("#");
			addressTv.setText(address.replace("#", ""));
			province = strArray[0];
			city = strArray[1];
			district = strArray[2];
		}
	}

	@Override
	public void onClickLeft() {
		logout();
	}

	/**
	 * The popup is created once and reused, and passing this as its listener sends its confirm
	 * button to onClick.
	 */
	public void logout() {
		if (logoutPopupWindow == null) {
			logoutPopupWindow = new LogoutPopupWindow(SignUpFinishActivity.this, this);
		}
		logoutPopupWindow.show(findViewById(R.id.layout_root));
	}

	@Override
	protected void handleOnFailureResponseData(int statusCode, String errResponse) {
		ProgressDialogUtils.getInstance().dismiss();
	}

	/**
	 * Stores the raw response as doctor_info and sets register_not_finish to true, then opens the
	 * status screen with status 1 and closes this one.
	 */
	@Override
	protected void handleOnSuccessResponseData(int statusCode, String response) {
		ProgressDialogUtils.getInstance().dismiss();
		StorageUtils.save(SignUpFinishActivity.this, "doctor_info",
				response);
		// 填选资料未完成
		StorageUtils.save(SignUpFinishActivity.this, "register_not_finish", true);
		Bundle bundle = new Bundle();
		bundle.putInt("status", 1);
		ActivityUtils.enterActivityWithBundle(SignUpFinishActivity.this, SignUpSuccessActivity.class, bundle);
		showToast();
		finish();
	}

	public void showToast() {
		Toast toast = new Toast(SignUpFinishActivity.this);
		View view = LayoutInflater.from(SignUpFinishActivity.this).inflate(R.layout.dialog_register_success, null);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * btn_confirm can only come from the logout popup and the photo buttons only from the picture
	 * popup. Each branch therefore dismisses the window it belongs to, which the earlier click has
	 * already created.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_confirm:
				logoutPopupWindow.dismiss();
				Utils.logout(SignUpFinishActivity.this);
				finish();
				break;
			case R.id.btn_take_photo:
				mPopWindow.dismiss();
				// takePicture returns the target path before the camera runs, so request 3 can
				// later display the file from this same path.
				mTakePhotoFilePath = SelectPictureUtils.takePicture(SignUpFinishActivity.this);
				break;
			case R.id.btn_pick_photo:
				mPopWindow.dismiss();
				SelectPictureUtils.selectAlbumPicture(SignUpFinishActivity.this);
				break;
			default:
				break;
		}
	}

	/**
	 * The request codes are 1 for address, 16 for hospital, 3 for camera, 2 for album and 7 for
	 * the confirmation popup. Results other than RESULT_OK are ignored in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 3:
				if (RESULT_OK == resultCode) {
					SelectPictureUtils.handlerTakePhotoData(data, mTakePhotoFilePath);
					ImageLoader.getInstance().displayImage("file:///" + mTakePhotoFilePath, veterinarianPic);
					reuploadTv.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				if (RESULT_OK == resultCode) {
					// For album picks the file path is only known from the result data, unlike the
					// camera case, so it replaces mTakePhotoFilePath here.
					mTakePhotoFilePath = SelectPictureUtils.handleSelectPhotoData(SignUpFinishActivity.this, data);
					ImageLoader.getInstance().displayImage("file:///" + mTakePhotoFilePath, veterinarianPic);
					reuploadTv.setVisibility(View.VISIBLE);
				}
				break;
			case 7: {
				if (resultCode == RESULT_OK) {
					// The photo is checked again before uploading; without a path the method
					// returns with only a toast.
					if (mTakePhotoFilePath == null) {
						ToastUtils.showShort(SignUpFinishActivity.this, "请选择您的兽医职业照");
						return;
					}
					String name = nameEdit.getText().toString();
					String hospital = hospitalTv.getText().toString();
					String zoneCode = zoneEdit.getText().toString();
					String phoneNum = phoneEdit.getText().toString();
					if (checkInput(name, hospital, zoneCode, phoneNum)) {
						// The progress dialog shown here stays up through the upload and the
						// profile request. It is dismissed by the event handler when no image id
						// arrives, or by either HTTP response handler.
						ProgressDialogUtils.getInstance().show(SignUpFinishActivity.this, "正在上传...");
						// 压缩Image并上传
						UploadImageManager.getInstance(SignUpFinishActivity.this).
								handleImgCompressAndUpload(mTakePhotoFilePath, GetQiniuTokenCallback.TYPE_DOCTOR, 0);
					}
				}
				break;
			}
			case 16: {
				if (RESULT_OK == resultCode) {
					// The picker returns both the display name and the numeric id; only the id and
					// the name reach the submitted Doctor.
					hospitalTv.setText(data.getStringExtra("hospital"));
					hospitalId = data.getIntExtra("id", 0);
				}
				break;
			}
			case 1:
				if (RESULT_OK == resultCode) {
					setAddressData(data);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		onClickLeft();
	}

	/**
	 * Any socket message makes the base class show its message bar, so it is hidden again here to
	 * keep it off this screen.
	 */
	public void onEventMainThread(SocketIOMessage event) {
		setMessageBarGone();
	}

	public void onEventMainThread(UploadingObject uploadingObject) {
	}

	/**
	 * Receives the id of the uploaded certificate image and only then submits the profile, so
	 * certificate_id is set before uploadDoctorInfo reads it. A failed upload brings no id: the
	 * progress ends and nothing is submitted.
	 */
	public void onEventBackgroundThread(UploadImageObject uploadImageObject) {
		certificate_id = uploadImageObject.getImageId();
		if (TextUtils.isEmpty(certificate_id)) {
			ProgressDialogUtils.getInstance().dismiss();
			return;
		}
		uploadDoctorInfo();
	}

	/**
	 * Starts from the stored doctor_info JSON, or from a new Doctor when nothing parses, and
	 * overwrites the id from user_id, the name, a Hospital holding only the name, the phone,
	 * certificate_id and hospitalId. The phone joins zone and number: "010" and "12345678" become
	 * "010-12345678". It then sends the Doctor through the inherited responseHandler.
	 */
	private void uploadDoctorInfo() {
		String name = nameEdit.getText().toString();
		String hospital = hospitalTv.getText().toString();
		String zoneCode = zoneEdit.getText().toString();
		String phoneNum = phoneEdit.getText().toString();
		if (checkInput(name, hospital, zoneCode, phoneNum)) {
			String doctorInfo = StorageUtils.getString(SignUpFinishActivity.this, "doctor_info");
			Gson gson = new Gson();
			Doctor doctor = gson.fromJson(doctorInfo, Doctor.class);
			if (doctor == null) {
				doctor = new Doctor();
			}
			doctor.setId(StorageUtils.getString(SignUpFinishActivity.this, "user_id"));
			doctor.setName(name);
			Hospital hosipital = new Hospital();
			hosipital.setName(hospital);
			doctor.setHospital(hosipital);
			doctor.setBusiness_phone(zoneCode + "-" + phoneNum);
			doctor.setCertificate_id(certificate_id);
			doctor.setHospital_id(hospitalId);
			HttpRequestHelper.getInstance().updateDoctorInfo(this, doctor, responseHandler);
		}
	}

	/**
	 * Checks run in order (name, hospital, zone, phone, photo), and the first failure shows its
	 * toast and returns false. The name needs at least 2 characters and must pass the cross-script
	 * check, so "A" fails. The hospital also needs at least 2 characters. The phone must pass
	 * checkDigit, while the zone only has to be non-empty.
	 */
	private boolean checkInput(String name, String hospital, String zoneCode, String phoneNum) {
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showShort(SignUpFinishActivity.this, R.string.tip_please_input_your_real_name);
			return false;
		}
		if (name.length() < 2 || RegexUtils.hasCrossSciptRisk(name)) {
			ToastUtils.showShort(SignUpFinishActivity.this, R.string.tip_please_input_your_real_name);
			return false;
		}
		if (TextUtils.isEmpty(hospital)) {
			ToastUtils.showShort(SignUpFinishActivity.this, R.string.tip_please_input_your_hospital);
			return false;
		}
		if (hospital.length() < 2) {
			ToastUtils.showShort(SignUpFinishActivity.this, R.string.tip_please_input_your_hospital);
			return false;
		}
		if (TextUtils.isEmpty(zoneCode)) {
			ToastUtils.showShort(SignUpFinishActivity.this, R.string.tip_please_input_work_phone_num);
			return false;
		}

		if (TextUtils.isEmpty(phoneNum)) {
			ToastUtils.showShort(SignUpFinishActivity.this, R.string.tip_please_input_work_phone_num);
			return false;
		}

		if (!RegexUtils.checkDigit(phoneNum)) {
			ToastUtils.showShort(SignUpFinishActivity.this, R.string.tip_please_input_work_phone_num);
			return false;
		}

		if (TextUtils.isEmpty(mTakePhotoFilePath)) {
			ToastUtils.showShort(SignUpFinishActivity.this, R.string.tip_please_upload_your_job_pic);
			return false;
		}
		return true;
	}

	/**
	 * Reads the current text of the four fields so callers don't have to collect them before
	 * calling checkInput.
	 */
	public boolean checkInputIsValid() {
		String name = nameEdit.getText().toString();
		String hospital = hospitalTv.getText().toString();
		String zoneCode = zoneEdit.getText().toString();
		String phoneNum = phoneEdit.getText().toString();
		return checkInput(name, hospital, zoneCode, phoneNum);
	}

	@OnClick(R.id.tv_address)
	public void clickAddress() {
		ActivityUtils.enterActivityForResult(this, SelectAddressActivity.class, 1);
	}

	@OnClick(R.id.tv_hospital)
	public void clickHospital() {
		// Passes the region chosen earlier, or empty strings if none was chosen, along with
		// request code 16 that onActivityResult handles.
		Intent intent = new Intent(SignUpFinishActivity.this, SelectHospitalActivity2.class);
		intent.putExtra("province", province);
		intent.putExtra("city", city);
		intent.putExtra("district", district);
		ActivityUtils.enterActivityWithIntentForResult(this, intent, 16);
	}

	@OnClick(R.id.btn_finish_register)
	public void clickFinishRegister() {
		MobclickAgent.onEvent(SignUpFinishActivity.this, "click_register_all");
		if (checkInputIsValid()) {
			Intent intent = new Intent(SignUpFinishActivity.this, PopupActivity.class);
			intent.putExtra("tip", "确定提交么？提交后信息将不可更改");
			startActivityForResult(intent, 7);
		}
	}

	@OnClick(R.id.iv_add_pic)
	public void clickAddPic() {
		// All three text fields have their keyboard hidden before the picture popup is shown over
		// layout_root; the popup is built once and reused.
		KeyboardUtils.hideSoftKeyboard(SignUpFinishActivity.this, nameEdit);
		KeyboardUtils.hideSoftKeyboard(SignUpFinishActivity.this, zoneEdit);
		KeyboardUtils.hideSoftKeyboard(SignUpFinishActivity.this, phoneEdit);
		if (mPopWindow == null) {
			this.mPopWindow = new SelectPicPopupWindow(SignUpFinishActivity.this, this);
		}
		this.mPopWindow.show(findViewById(R.id.layout_root));
	}

	/**
	 * Cancels HTTP requests tied to this activity so their handlers do not run after it is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpRequestHelper.getInstance().cancelRequest(this);
	}

	/**
	 * Registers the activity with the application object on every resume, not just on creation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		PetApplication.getInstance().addActivity(this);
	}
}
