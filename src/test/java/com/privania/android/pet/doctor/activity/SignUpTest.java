/*
 * Covers the sign-up screen: requesting an SMS code, creating an account with that code, and the
 * toast for each kind of bad input. It also covers the SMS SDK's error report and the terms link.
 * The static helpers tap, submit and requestCode have package access so other tests can share
 * them. submit and requestCode both reset ShadowToast first, so the toast they read is the one the
 * screen raised for this action. Backend.waitFor is used to wait out background network work and
 * the wall-clock double-click guard.
 */
package com.privania.android.pet.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.Utils;
import com.privania.android.pet.doctor.utils.VerificationCodeHandler;

import cn.smssdk.SMSSDK;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	/**
	 * Application context used to read the shared storage the screens write to.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Taps a button behind Utils.isFastDoubleClick, which ignores a tap within 800 ms (wall clock) of the last one. */
	static void tap(View button) {
		Backend.waitFor(() -> {
			try {
				// Reads the private static lastClickTime so the wait ends once 800 ms have passed
				// since the last accepted tap; a last tap at 1000 lets the next one through at
				// 1800 or later.
				Field last = Utils.class.getDeclaredField("lastClickTime");
				last.setAccessible(true);
				return System.currentTimeMillis() - last.getLong(null) >= 800;
			} catch (ReflectiveOperationException e) {
				// If the field cannot be read the wait can never decide, so the test fails at once
				// instead of clicking into an ignored tap.
				throw new IllegalStateException(e);
			}
		});
		button.performClick();
	}

	/** Fills the sign-up (or reset) form, taps the button and returns the toast the screen answers with. */
	static String submit(TitleBarActivity screen, int button, String phone, String code, String password) {
		// Clears earlier toasts so one left over from a previous action cannot satisfy the wait
		// below.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
		((EditText) screen.findViewById(R.id.et_verificode)).setText(code);
		((EditText) screen.findViewById(R.id.et_password)).setText(password);
		tap(screen.findViewById(button));
		// A successful submit can finish the screen without any toast, so either outcome ends the
		// wait.
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || screen.isFinishing());
		// Null means the screen finished without showing a toast.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	/** Asks for the SMS code on the screen (the button starts its countdown); returns the code the replacement texted. */
	static String requestCode(TitleBarActivity screen, String phone) {
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
		Button send = (Button) screen.findViewById(R.id.btn_send_verifi_code);
		tap(send);
		// The send button stops being clickable while its countdown runs, and its label then shows
		// the count_down text for 60.
		Backend.waitFor(() -> !send.isClickable());
		assertEquals(screen.getString(R.string.count_down, 60), send.getText().toString());
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码已经发送", ShadowToast.getTextOfLatestToast().toString());
		// The code is read back from Backend rather than from a real message.
		return Backend.smsCode(phone);
	}

	@Test
	public void signUpWithTheTextedCodeSignsInAndOpensTheFinishScreen() {
		LoginSelectActivity chooser = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
		chooser.findViewById(R.id.btn_register).performClick();
		// The sign-up screen is built from the intent that the chooser's register button started.
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, shadowOf(chooser).getNextStartedActivity())
				.setup().get();
		String phone = Backend.newPhone();
		String code = requestCode(signUp, phone);
		// Stops the screen's timer, which the code request started, before the form is submitted.
		signUp.timer.cancel();
		submit(signUp, R.id.btn_create_account, phone, code, Backend.PASSWORD);
		assertTrue(signUp.isFinishing());
		assertEquals(SignUpFinishActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
		assertTrue(StorageUtils.getBoolean(app, "logined"));
		assertFalse(StorageUtils.getString(app, "session_token").isEmpty());
		assertFalse(StorageUtils.getString(app, "user_id").isEmpty());
		// The returned login screen finishing shows that the server accepts the new credentials.
		assertTrue(Backend.login(phone, Backend.PASSWORD).isFinishing());
	}

	@Test
	public void signUpRefusesBadInputAWrongCodeAndARegisteredPhone() {
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		String phone = Backend.newPhone();
		int create = R.id.btn_create_account;
		// One bad field per submit: a 10-digit phone, an empty code, a 5-character password, a
		// code never sent to this phone, and finally a registered phone, whose message wins over
		// the unmatched code 1234.
		assertEquals(app.getString(R.string.tip_please_input_phone), submit(signUp, create, "1380013800", "1234", Backend.PASSWORD));
		assertEquals(app.getString(R.string.tip_verifycode_error), submit(signUp, create, phone, "", Backend.PASSWORD));
		assertEquals(app.getString(R.string.tip_password_error), submit(signUp, create, phone, "1234", "12345"));
		assertEquals(app.getString(R.string.tip_verifycode_error), submit(signUp, create, phone, "1234", Backend.PASSWORD));
		assertEquals("该手机已注册，请登录", submit(signUp, create, Backend.registerDoctor(0), "1234", Backend.PASSWORD));
		// None of the refusals finishes the screen or signs anyone in.
		assertFalse(signUp.isFinishing());
		assertFalse(StorageUtils.getBoolean(app, "logined"));
		// The SMS SDK reports a failed code request with a Throwable that carries no message.
		ShadowToast.reset();
		// Builds a message shaped like the SDK callback: what 0, arg1 the event, arg2 the result
		// and obj the Throwable.
		new VerificationCodeHandler(signUp).handleMessage(Message.obtain(null, 0, SMSSDK.EVENT_GET_VERIFICATION_CODE,
				SMSSDK.RESULT_ERROR, new Throwable()));
		// The toast shows the class name, which is what Throwable.toString gives when there is no
		// message.
		assertEquals("java.lang.Throwable", ShadowToast.getTextOfLatestToast().toString());
	}

	@Test
	public void userRuleLinkOpensTheTermsInTheBrowser() {
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		signUp.findViewById(R.id.tv_user_rule).performClick();
		Intent terms = shadowOf(signUp).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), terms.getComponent().getClassName());
		// The browser screen is built from the started intent, so the intent's extras decide which
		// URL the WebView loads.
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, terms).setup().get();
		assertEquals("https://api.vetcare.example/2.0.0/app/terms?type=doctor",
				shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
