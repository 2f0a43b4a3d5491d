/*
 * Drives password reset through the real activities against the test backend. The first test
 * starts at the login screen's forgot-password link, sees an unknown phone and then a wrong code
 * rejected, succeeds with a requested code, and checks that only the new password logs in
 * afterwards. The second test opens the same reset screen from settings, posts a chat message for
 * the signed-in doctor from a background thread, and checks the reset screen's message bar stays
 * hidden while the reset still succeeds. Form filling and login attempts go through the SignUpTest
 * and LoginTest helpers.
 */
package com.privania.android.pet.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.event.SocketIOMessage;
import com.privania.android.pet.doctor.utils.StorageUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdTest {

	/**
	 * Differs from Backend.PASSWORD, so the failed login with the old password shows the change
	 * reached the server.
	 */
	private static final String NEW_PASSWORD = "changed34";

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void forgotPasswordResetLetsTheNewPasswordLogInAndNotTheOldOne() {
		String phone = Backend.registerDoctor(2);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget_password).performClick();
		Intent request = shadowOf(login).getNextStartedActivity();
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, request).setup().get();
		int confirm = R.id.btn_confirm;
		// A freshly generated phone is unregistered, so it is rejected before its code is looked
		// at; the registered phone with a guessed code then fails only on the code.
		assertEquals("手机号未注册，请先注册", SignUpTest.submit(reset, confirm, Backend.newPhone(), "1234", NEW_PASSWORD));
		assertEquals(app.getString(R.string.tip_verifycode_error), SignUpTest.submit(reset, confirm, phone, "1234", NEW_PASSWORD));
		String code = SignUpTest.requestCode(reset, phone);
		reset.timer.cancel();
		assertEquals("修改成功", SignUpTest.submit(reset, confirm, phone, code, NEW_PASSWORD));
		assertTrue(reset.isFinishing());
		// Hands the reset screen's result code back to the login screen under the same request,
		// which makes the login screen finish.
		shadowOf(login).receiveResult(request, shadowOf(reset).getResultCode(), null);
		assertTrue(login.isFinishing());

		// A new login screen, so both attempts start from an untouched form.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("手机号或密码错误，请重试", LoginTest.tryLogin(again, phone, Backend.PASSWORD));
		assertEquals("登录成功", LoginTest.tryLogin(again, phone, NEW_PASSWORD));
	}

	@Test
	public void changePasswordFromSettingsWithTheMessageBarKeptHidden() throws Exception {
		String phone = Backend.signedInDoctor(2);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.layout_change_pwd).performClick();
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, shadowOf(settings).getNextStartedActivity())
				.setup().get();

		// A chat message for this doctor arrives on the socket's thread, as SocketIOMananger posts it.
		SocketIOMessage message = new SocketIOMessage();
		message.setResponse(new JSONObject().put("sid", "u1").put("rid", StorageUtils.getString(app, "user_id")).put("qid", "q1"));
		// Joining the thread and then idling the main looper lets any subscriber that hands the
		// event to the main thread run before the visibility check.
		Thread socketThread = new Thread(() -> EventBus.getDefault().post(message));
		socketThread.start();
		socketThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, reset.layoutNewMessage.getVisibility());

		String code = SignUpTest.requestCode(reset, phone);
		reset.timer.cancel();
		assertEquals("修改成功", SignUpTest.submit(reset, R.id.btn_confirm, phone, code, NEW_PASSWORD));
		assertTrue(reset.isFinishing());
	}
}
