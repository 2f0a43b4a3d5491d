/*
 * Robolectric tests of the app's launch routing. Each splash test builds the splash screen and
 * advances the main looper past its delay. It then reads the activity the splash started from its
 * shadow, and the stored login flags decide which screen that is. A third test clicks the
 * chooser's two buttons and checks which screens they start.
 */
package com.privania.android.pet.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.utils.StorageUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Builds and resumes a fresh splash screen and advances the paused main looper by three
	 * seconds so any delayed start runs. It returns the class name of the first activity started,
	 * and throws a NullPointerException if nothing was started in that time.
	 */
	private String launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void splashOpensTheChooserWhenNotLoggedIn() {
		assertEquals(LoginSelectActivity.class.getName(), launch());
	}

	@Test
	public void splashOpensHomeForALoggedInApprovedDoctorOnly() {
		// The stored flags alone decide the route: logged in with status 2 leads home, and adding
		// the blocked flag to the same stored state sends the splash back to the chooser.
		StorageUtils.save(RuntimeEnvironment.getApplication(), "logined", true);
		StorageUtils.save(RuntimeEnvironment.getApplication(), "status", 2);
		assertEquals(HomeActivity.class.getName(), launch());
		StorageUtils.save(RuntimeEnvironment.getApplication(), "is_account_blocked", true);
		assertEquals(LoginSelectActivity.class.getName(), launch());
	}

	@Test
	public void chooserButtonsOpenLoginAndSignUp() {
		LoginSelectActivity chooser = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
		chooser.findViewById(R.id.btn_login).performClick();
		Intent login = shadowOf(chooser).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Idling the looper between the clicks lets work posted by the first click run before the
		// second one.
		shadowOf(Looper.getMainLooper()).idle();
		chooser.findViewById(R.id.btn_register).performClick();
		assertEquals(SignUpActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
