/*
 * Completes the registration form of a status-0 doctor against the test backend: an address and a
 * hospital are picked on their own screens, the work phone is entered, a certificate photo comes
 * from the camera or album, and PopupActivity confirms the submit, leading to the review screen
 * with status 1 stored. Media-store calls reach MediaStoreStandIn, whose album query answers with
 * the static albumPath. Other tests cover each validation tip, a missing album file and an expired
 * cached upload token. The click, tap and writeJpeg helpers are shared with other tests in the
 * package.
 */
package com.privania.android.pet.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;
import com.privania.android.pet.doctor.utils.StorageUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpFinishTest {

	/** The form as the chooser opens it for a freshly logged-in doctor of status 0. */
	private SignUpFinishActivity openForm() {
		// Registered before the form exists, because the camera and album paths go through
		// MediaStore.AUTHORITY.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		String phone = Backend.registerDoctor(0);
		LoginSelectActivity chooser = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
		Intent login = click(chooser, chooser.findViewById(R.id.btn_login));
		// Logs in through Backend rather than the login screen; the chooser then gets an OK result
		// and, for a status-0 doctor, opens SignUpFinishActivity.
		Backend.login(phone, Backend.PASSWORD);
		shadowOf(chooser).receiveResult(login, Activity.RESULT_OK, null);
		Intent form = shadowOf(chooser).getNextStartedActivity();
		assertEquals(SignUpFinishActivity.class.getName(), form.getComponent().getClassName());
		return Robolectric.buildActivity(SignUpFinishActivity.class, form).setup().get();
	}

	/** Clicks a view once the looper has let the debouncer take clicks again; returns what it started. */
	static Intent click(Activity activity, View view) {
		shadowOf(Looper.getMainLooper()).idle();
		view.performClick();
		// Idling after the click runs posted work such as dialogs and started activities; the
		// method returns null when nothing was started, which the validation test relies on.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	static void tap(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// Position counts the list's header views, as the hospital taps show; a null view and id 0
		// are passed.
		list.performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void writeJpeg(File file) throws Exception {
		// The camera's output file may sit in a directory not yet created, hence mkdirs before
		// writing the blank 64 x 48 RGB JPEG.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	private static void text(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Static and read by the provider's query, so each pickFromAlbum sets it just before the album
	 * result is delivered.
	 */
	private static String albumPath;

	/**
	 * Stands in for the device's media store: a scan keeps the camera's file uri (as on the app's
	 * target SDK), and every album entry resolves to albumPath.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			// arg is taken as a file path and handed back as a file uri under EXTRA_STREAM.
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}
		@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			// One row whatever the uri; a null albumPath yields an entry without a file.
			cursor.addRow(new Object[] { albumPath });
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	/** Picks the album entry whose file is path (null: an entry without a file). */
	private static void pickFromAlbum(SignUpFinishActivity form, String path) {
		click(form, form.findViewById(R.id.iv_add_pic));
		Intent album = click(form, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_pick_photo));
		albumPath = path;
		// The entry id 7 is appended to the album's uri; the provider's query ignores the uri, so
		// any id resolves to albumPath.
		shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(album.getData(), "7")));
	}

	/** Confirms the submit in the app's PopupActivity (cancel when commit is false). */
	private static void confirm(SignUpFinishActivity form, boolean commit) {
		Intent prompt = click(form, form.findViewById(R.id.btn_finish_register));
		assertEquals(PopupActivity.class.getName(), prompt.getComponent().getClassName());
		PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, prompt).setup().get();
		popup.findViewById(commit ? R.id.btn_commit : R.id.btn_cancel).performClick();
		// The popup's own result code, OK or cancelled, is forwarded to the form as the framework
		// would on return.
		shadowOf(form).receiveResult(prompt, shadowOf(popup).getResultCode(), null);
	}

	private static JSONObject doctorInfo() throws Exception {
		return new JSONObject(StorageUtils.getString(RuntimeEnvironment.getApplication(), "doctor_info"));
	}

	@Test
	public void finishingRegistrationSendsTheProfileForReviewAndOpensTheReviewScreen() throws Exception {
		SignUpFinishActivity form = openForm();

		Intent pickAddress = click(form, form.findViewById(R.id.tv_address));
		SelectAddressActivity addresses = Robolectric.buildActivity(SelectAddressActivity.class, pickAddress).setup().get();
		tap((ListView) addresses.findViewById(R.id.lv_province), 2);
		tap((ListView) addresses.findViewById(R.id.lv_city), 1);
		tap((ListView) addresses.findViewById(R.id.lv_area), 1);
		assertTrue(addresses.isFinishing());
		shadowOf(form).receiveResult(pickAddress, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		// Province 2, city 1 and district 1 give this address; the picker finishes after the
		// district tap, and its result fills the form.
		assertEquals("广东省深圳市南山区", ((TextView) form.findViewById(R.id.tv_address)).getText().toString());

		// The hospital search is narrowed to the picked district: two of the directory's hospitals.
		Intent pickHospital = click(form, form.findViewById(R.id.tv_hospital));
		SelectHospitalActivity2 hospitals = Robolectric.buildActivity(SelectHospitalActivity2.class, pickHospital).setup().get();
		ListView list = ((PullToRefreshListView) hospitals.findViewById(R.id.lv_hospital)).getRefreshableView();
		click(hospitals, hospitals.findViewById(R.id.tv_search));
		Backend.waitFor(() -> list.getCount() > 1);
		// One non-hospital row plus the district's two hospitals; waiting for more than one row
		// waits for the answer.
		assertEquals(1 + 2, list.getCount());
		tap(list, 2);
		click(hospitals, ((android.support.v4.app.DialogFragment) hospitals.getSupportFragmentManager()
				.findFragmentByTag("cancelSelectHospital")).getDialog().findViewById(R.id.btn_confirm));
		assertEquals("设置医院成功", ShadowToast.getTextOfLatestToast());
		shadowOf(form).receiveResult(pickHospital, shadowOf(hospitals).getResultCode(), shadowOf(hospitals).getResultIntent());
		assertEquals("蛇口动物医院", ((TextView) form.findViewById(R.id.tv_hospital)).getText().toString());

		text(form, R.id.et_name, "林医生");
		text(form, R.id.et_zone, "0755");
		text(form, R.id.et_phone, "26668888");

		click(form, form.findViewById(R.id.iv_add_pic));
		Intent camera = click(form, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries no data, so the form reads the file at the EXTRA_OUTPUT uri it
		// chose, which is written first.
		writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, form.findViewById(R.id.tv_reupload).getVisibility());

		confirm(form, true);
		// Submitting uploads the photo and sends the profile asynchronously, so the form's
		// finishing is polled.
		Backend.waitFor(form::isFinishing);
		Intent review = shadowOf(form).getNextStartedActivity();
		assertEquals(SignUpSuccessActivity.class.getName(), review.getComponent().getClassName());
		SignUpSuccessActivity underReview = Robolectric.buildActivity(SignUpSuccessActivity.class, review).setup().get();
		assertEquals("待审核", ((TextView) underReview.findViewById(R.id.tv_status)).getText().toString());
		assertEquals(form.getString(R.string.under_approval_tip), ((TextView) underReview.findViewById(R.id.tv_tips)).getText().toString());

		JSONObject doctor = doctorInfo();
		assertEquals(1, doctor.getInt("status"));
		assertEquals("林医生", doctor.getString("name"));
		// Zone and number are stored joined by a hyphen: "0755" + "-" + "26668888".
		assertEquals("0755-26668888", doctor.getString("business_phone"));
		assertEquals(15, doctor.getInt("hospital_id"));
		String certificate = doctor.getString("certificate_id");
		assertTrue(certificate, certificate.startsWith("doctor-"));
		// The certificate id names an object the backend serves back, showing the upload really
		// happened.
		assertFalse(Backend.call("GET", "/" + certificate, null).isEmpty());
	}

	@Test
	public void eachMissingOrWrongFieldStopsTheSubmitWithItsTip() {
		SignUpFinishActivity form = openForm();
		// Each step sets one field (null sets none) and expects its tip; fields accumulate, so the
		// order matters. A one-character name still fails the name check, and a number with a
		// hyphen fails the phone check.
		String[][] steps = {
				{ null, null, "请输入您的真实姓名" },
				{ "et_name", "林", "请输入您的真实姓名" },
				{ "et_name", "林医生", "请选择您所在的医院" },
				{ "tv_hospital", "蛇口动物医院", "请输入正确的工作电话" },
				{ "et_zone", "0755", "请输入正确的工作电话" },
				{ "et_phone", "2666-88", "请输入正确的工作电话" },
				{ "et_phone", "26668888", "请上传您的兽医职业照" } };
		for (String[] step : steps) {
			if (step[0] != null) {
				text(form, form.getResources().getIdentifier(step[0], "id", form.getPackageName()), step[1]);
			}
			// A null started intent means the submit stopped before opening PopupActivity.
			assertNull(step[2], click(form, form.findViewById(R.id.btn_finish_register)));
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		// An album entry without a file leaves the form without a certificate.
		pickFromAlbum(form, null);
		assertEquals("找不到您想要的图片", ShadowToast.getTextOfLatestToast());
		assertNull(click(form, form.findViewById(R.id.btn_finish_register)));
		assertEquals("请上传您的兽医职业照", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMissingPictureIsNotSentAndAnExpiredUploadTokenIsRenewedForTheCertificate() throws Exception {
		SignUpFinishActivity form = openForm();
		text(form, R.id.et_name, "林医生");
		// The hospital label is filled directly, so this test does not check hospital_id.
		text(form, R.id.tv_hospital, "蛇口动物医院");
		text(form, R.id.et_zone, "0755");
		text(form, R.id.et_phone, "26668888");
		// An album entry whose file is gone from the storage.
		pickFromAlbum(form, new File(form.getCacheDir(), "deleted.jpg").getPath());

		confirm(form, false);
		Dialog uploading = ShadowDialog.getLatestDialog();
		// Cancelling the prompt must not start the upload, so no progress dialog is showing, or
		// none was ever created.
		assertTrue(uploading == null || !uploading.isShowing());
		confirm(form, true);
		Backend.waitFor(() -> "图片不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		// The missing file stops the submit: the form stays open and no certificate id is stored.
		assertTrue(doctorInfo().isNull("certificate_id"));

		File photo = new File(form.getCacheDir(), "certificate.jpg");
		writeJpeg(photo);
		pickFromAlbum(form, photo.getPath());
		// A cached upload token the storage no longer accepts (401): a new one is fetched and the
		// same certificate upload is retried.
		StorageUtils.save(form, "qn_token", "key:signature:" + Base64.getUrlEncoder().encodeToString(
				"{\"scope\":\"app-ugc\",\"deadline\":1}".getBytes(StandardCharsets.UTF_8)));
		confirm(form, true);
		Backend.waitFor(form::isFinishing);
		// After the token is renewed the upload and submit succeed, giving status 1 and a
		// certificate id.
		assertEquals(1, doctorInfo().getInt("status"));
		assertTrue(doctorInfo().getString("certificate_id").startsWith("doctor-"));
	}
}
