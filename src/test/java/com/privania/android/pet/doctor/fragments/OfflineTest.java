/*
 * Exercises the two ways the server ends a doctor's session while screens are open. A second login
 * with the same phone shows a non-cancellable logout dialog; confirming it clears the stored
 * login, drops the socket and routes to LoginActivity. An admin status change shows a blocked
 * dialog on whichever screen is in front. Every screen is opened through open, which records its
 * controller so the @After method destroys it and ends its EventBus registration.
 */
package com.privania.android.pet.doctor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.activity.HomeActivity;
import com.privania.android.pet.doctor.activity.LoginActivity;
import com.privania.android.pet.doctor.activity.SettingActivity;
import com.privania.android.pet.doctor.talk.SocketIOMananger;
import com.privania.android.pet.doctor.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Logged in elsewhere (OfflineDialogFragment) and blocked by the operator (AccountBlockedDialogFragment). */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers of every screen opened in the current test, destroyed in order after it.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	/** Screens stay registered on the (static) EventBus until destroyed. */
	@After
	public void destroy() {
		for (ActivityController<?> screen : opened) {
			screen.destroy();
		}
	}

	private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		// setup() brings the screen to resumed; a null intent gives a plain launch.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		opened.add(screen);
		return screen;
	}

	/** Home of the signed-in doctor, once its socket is connected. */
	private ActivityController<HomeActivity> home() {
		ActivityController<HomeActivity> home = open(HomeActivity.class, null);
		// Server pushes reach the app over this socket, so each test waits for it before
		// triggering anything on the server.
		Backend.waitFor(() -> SocketIOMananger.mSocket != null && SocketIOMananger.mSocket.connected());
		return home;
	}

	/** Waits for the dialog fragment with this tag on this screen; it cannot be cancelled. */
	private static DialogFragment dialog(FragmentActivity screen, String tag) {
		Backend.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
		DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
		// Each of these dialogs must not be dismissible by back or by touching outside.
		assertFalse(dialog.isCancelable());
		return dialog;
	}

	@Test
	public void aSecondLoginElsewhereEndsThisSessionAndItsLoginLeadsStraightHome() {
		String phone = Backend.signedInDoctor(2);
		HomeActivity home = home().get();

		// Logging in again with the same phone and password is the server-side event that ends
		// this session.
		Backend.call("POST", "/2.0.0/doctor/login", "{\"phone\":\"" + phone + "\",\"password\":\"" + Backend.PASSWORD + "\"}");
		dialog(home, "logout").getDialog().findViewById(R.id.btn_confirm).performClick();
		// Read right after the confirm click, so it is the screen that click started.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertFalse(StorageUtils.getBoolean(app, "logined"));
		assertEquals("", StorageUtils.getString(app, "session_token"));
		assertNull(SocketIOMananger.mSocket);
		assertTrue(home.isFinishing());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// The login screen is opened with the very intent Home started, so any extras the logout
		// put on it reach it.
		LoginActivity login = open(LoginActivity.class, next).get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(Backend.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		// Login finishes only after the server answers, hence the wait instead of an immediate
		// check.
		Backend.waitFor(login::isFinishing);
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(StorageUtils.getBoolean(app, "logined"));
	}

	@Test
	public void blockingTheDoctorShowsTheBlockedDialogOnTheScreenInFront() {
		String phone = Backend.signedInDoctor(2);
		// Home stays behind the settings screen (paused: a saved state would refuse Home's own dialog).
		home().pause();
		SettingActivity settings = open(SettingActivity.class, null).get();

		// This admin call changes the doctor's status, and the dialog that follows is expected on
		// the settings screen, not on the paused Home.
		Backend.call("POST", "/_admin/doctor", "{\"phone\":\"" + phone + "\",\"status\":4}");
		TextView tip = dialog(settings, "blocked").getDialog().findViewById(R.id.tv_tips);
		assertEquals(settings.getString(R.string.tip_account_blocked), tip.getText().toString());
		// The blocked state is also persisted, not only shown.
		assertTrue(StorageUtils.getBoolean(app, "is_account_blocked"));
	}
}
