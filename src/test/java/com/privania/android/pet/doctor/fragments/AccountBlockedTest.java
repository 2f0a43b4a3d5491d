/*
 * Checks the blocked-account flow from both entry points. A signed-in doctor whose status is
 * changed to 4 gets a non-cancelable dialog tagged 403 on the home screen. A doctor registered
 * with status 4 gets a dialog tagged blocked on the login screen. Both paths set
 * is_account_blocked; confirming the first dialog logs out and opens login, while confirming the
 * second only closes it. awaitDialog waits for the tagged fragment because each dialog follows a
 * server answer.
 */
package com.privania.android.pet.doctor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.activity.HomeActivity;
import com.privania.android.pet.doctor.activity.LoginActivity;
import com.privania.android.pet.doctor.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountBlockedTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private static void setStatus(String phone, int status) {
		// The admin call takes the phone as key and the integer status as the new value.
		Backend.call("POST", "/_admin/doctor", "{\"phone\":\"" + phone + "\",\"status\":" + status + "}");
	}

	private static DialogFragment awaitDialog(FragmentActivity screen, String tag) {
		// The dialog fragment is added only after the server answers, so its tag is awaited before
		// it is cast.
		Backend.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static void login(LoginActivity login, String phone) {
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(Backend.PASSWORD);
		// Only starts the login; callers wait for the outcome themselves.
		login.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void a403ShowsTheDialogWhoseConfirmLogsOutToLoginAndLoginGoesHomeOnceUnblocked() {
		String phone = Backend.signedInDoctor(2);
		// Status changes after sign-in, so the session is valid when the home screen's own
		// requests meet the block.
		setStatus(phone, 4);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		DialogFragment dialog = awaitDialog(home, "403");
		assertTrue(StorageUtils.getBoolean(app, "is_account_blocked"));
		// Back cannot dismiss this dialog; only confirm leaves it.
		assertFalse(dialog.isCancelable());
		dialog.getDialog().findViewById(R.id.btn_confirm).performClick();
		assertFalse(StorageUtils.getBoolean(app, "logined"));
		assertEquals("", StorageUtils.getString(app, "session_token"));
		assertEquals("", StorageUtils.getString(app, "user_id"));
		assertTrue(home.isFinishing());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// Once the block is lifted, logging in there goes straight home and clears the flag the splash checks.
		setStatus(phone, 2);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		login(login, phone);
		Backend.waitFor(login::isFinishing);
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertFalse(StorageUtils.getBoolean(app, "is_account_blocked"));
	}

	@Test
	public void loggingInBlockedShowsTheDialogWhoseConfirmOnlyClosesIt() {
		String phone = Backend.registerDoctor(4);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(login, phone);
		DialogFragment dialog = awaitDialog(login, "blocked");
		assertTrue(StorageUtils.getBoolean(app, "is_account_blocked"));
		dialog.getDialog().findViewById(R.id.btn_confirm).performClick();
		// The dismissal's fragment removal is posted, so the looper is idled before checking that
		// the fragment is gone.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(login.getSupportFragmentManager().findFragmentByTag("blocked"));
		assertFalse(login.isFinishing());
		// Nothing was started, so the user stays on the login screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
