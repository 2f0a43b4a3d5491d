/*
 * Drives the login screen against the test backend. tryLogin fills the phone and password fields,
 * taps login and waits for the toast, while loginFromChooser runs the whole chooser, login and
 * result round trip. The first test checks what a successful login stores and which screen the
 * chooser opens for each doctor status. The second checks the toast for each kind of refused input
 * and that no session is stored.
 */
package com.privania.android.pet.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Types into the login screen, taps "login" and returns the toast it answers with. */
	static String tryLogin(LoginActivity login, String phone, String password) {
		// Clearing the toast record first makes the wait below end only on a toast this click
		// produced, not one left from an earlier attempt.
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// The login answer may arrive off the click, so this polls until any toast exists; its
		// text is then returned as a string.
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast().toString();
	}

	/** Logs in from the chooser as the app does and returns the chooser after it got the result. */
	private LoginSelectActivity loginFromChooser(String phone) {
		LoginSelectActivity chooser = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
		chooser.findViewById(R.id.btn_login).performClick();
		Intent request = shadowOf(chooser).getNextStartedActivity();
		// The login screen is built with the chooser's own request intent, so it sees the extras
		// the chooser sent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
		assertEquals("登录成功", tryLogin(login, phone, Backend.PASSWORD));
		assertTrue(login.isFinishing());
		// Feeds the login screen's result code back to the chooser as the answer to its request;
		// the chooser's routing by status runs from that result.
		shadowOf(chooser).receiveResult(request, shadowOf(login).getResultCode(), null);
		return chooser;
	}

	private Intent routeAfterLogin(String phone) {
		LoginSelectActivity chooser = loginFromChooser(phone);
		// For these statuses the chooser stays open, unlike status 2, which finishes it after
		// starting home.
		assertFalse(chooser.isFinishing());
		return shadowOf(chooser).getNextStartedActivity();
	}

	@Test
	public void loginStoresTheSessionAndTheChooserRoutesByStatus() {
		String phone = Backend.registerDoctor(2);
		LoginSelectActivity chooser = loginFromChooser(phone);
		assertEquals(HomeActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		assertTrue(chooser.isFinishing());
		assertTrue(StorageUtils.getBoolean(app, "logined"));
		assertEquals(2, StorageUtils.getInt(app, "status"));
		assertEquals(phone, StorageUtils.getString(app, "phone"));
		assertFalse(StorageUtils.getString(app, "session_token").isEmpty());
		assertFalse(StorageUtils.getString(app, "user_id").isEmpty());

		assertEquals(SignUpFinishActivity.class.getName(),
				routeAfterLogin(Backend.registerDoctor(0)).getComponent().getClassName());

		// Status 5 leads to the sign-up success screen, with the status passed along as an int
		// extra.
		Intent refused = routeAfterLogin(Backend.registerDoctor(5));
		assertEquals(SignUpSuccessActivity.class.getName(), refused.getComponent().getClassName());
		assertEquals(5, refused.getIntExtra("status", 0));
	}

	@Test
	public void loginRefusesBadInputNoNetworkAWrongPasswordAndAnUnregisteredPhone() {
		String phone = Backend.registerDoctor(2);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A phone of one space counts as missing, while the ten-digit number gets the
		// phone-or-password error tip.
		assertEquals(app.getString(R.string.tip_please_input_phone), tryLogin(login, " ", Backend.PASSWORD));
		assertEquals(app.getString(R.string.tip_phone_or_pwd_error), tryLogin(login, "2345678901", Backend.PASSWORD));
		assertEquals(app.getString(R.string.tip_please_input_password), tryLogin(login, phone, ""));
		assertEquals("手机号或密码错误，请重试", tryLogin(login, phone, "wrong-password"));
		assertEquals("手机号未注册，请注册", tryLogin(login, Backend.newPhone(), Backend.PASSWORD));
		// Clearing the active network makes the next attempt fail with the network tip; since the
		// credentials are valid, the connectivity check alone caused it.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(app.getString(R.string.tip_network_error), tryLogin(login, phone, Backend.PASSWORD));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(login.isFinishing());
		// Only the last attempt had valid credentials, so an unset login flag shows no attempt
		// stored a session.
		assertFalse(StorageUtils.getBoolean(app, "logined"));
	}
}
