/*
 * Drives a refused doctor from the login chooser to the review screen and through each action on
 * it. The login result sent back to the chooser opens SignUpSuccessActivity, and the test checks
 * its status and tip texts. It then exercises the call button, the improve-info button and the
 * back-press confirmation popup. SignUpFinishTest.click supplies the intent each tap starts. The
 * permission grant has to sit between the two call taps, because the first tap is expected to dial
 * and the second to place the call.
 */
package com.privania.android.pet.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignUpSuccessTest {

	@Test
	public void aRefusedDoctorSeesTheRefusalCanCallOrImproveAndLogsOutToTheChooser() {
		// Registers a doctor with status 5 and keeps only the phone; the review screen later shows
		// the failure status for this account.
		String phone = Backend.registerDoctor(5);
		LoginSelectActivity chooser = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
		Intent login = SignUpFinishTest.click(chooser, chooser.findViewById(R.id.btn_login));
		// Logs in before the chooser receives RESULT_OK, so a session is stored by the time the
		// chooser decides which screen to open.
		Backend.login(phone, Backend.PASSWORD);
		shadowOf(chooser).receiveResult(login, Activity.RESULT_OK, null);
		Intent opened = shadowOf(chooser).getNextStartedActivity();
		assertEquals(SignUpSuccessActivity.class.getName(), opened.getComponent().getClassName());
		// The review screen is built from the exact intent the chooser started, so any extras the
		// chooser set reach it.
		SignUpSuccessActivity review = Robolectric.buildActivity(SignUpSuccessActivity.class, opened).setup().get();
		assertEquals("审核失败", ((TextView) review.findViewById(R.id.tv_status)).getText().toString());
		assertEquals(review.getString(R.string.approval_fail_tip), ((TextView) review.findViewById(R.id.tv_tips)).getText().toString());

		// Without the call permission the number opens in the dialer; with it the call is placed.
		Intent dial = SignUpFinishTest.click(review, review.findViewById(R.id.ib_call));
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		// The grant is application-wide, so the second tap on the same button must give
		// ACTION_CALL with the same number.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		Intent call = SignUpFinishTest.click(review, review.findViewById(R.id.ib_call));
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		Intent improve = SignUpFinishTest.click(review, review.findViewById(R.id.btn_improve_info));
		assertEquals(UpdateDoctorInfoActivity.class.getName(), improve.getComponent().getClassName());

		// Back asks first; cancel keeps the screen, confirm logs out and leaves it for the chooser.
		review.onBackPressed();
		// The question is the latest PopupWindow the application shadow recorded; the confirm tap
		// after the second back press goes through this same instance.
		PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(ask.isShowing());
		SignUpFinishTest.click(review, ask.getContentView().findViewById(R.id.btn_cancel));
		// Cancel must both hide the popup and leave the activity running.
		assertFalse(ask.isShowing() || review.isFinishing());
		review.onBackPressed();
		SignUpFinishTest.click(review, ask.getContentView().findViewById(R.id.btn_confirm));
		assertTrue(review.isFinishing());
		// Only the review screen finishes, so the user lands back on the chooser.
		assertFalse(chooser.isFinishing());
		// Logging out clears the logged-in flag and leaves an empty session token in storage.
		assertFalse(StorageUtils.getBoolean(review, "logined"));
		assertEquals("", StorageUtils.getString(review, "session_token"));
	}
}
