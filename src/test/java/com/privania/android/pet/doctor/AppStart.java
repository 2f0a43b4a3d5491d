package com.privania.android.pet.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.privania.android.pet.doctor.activity.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (README): Robolectric is the app's host here. It launches the launcher
 * SplashActivity with the manifest's application, lets the splash delay pass and opens the screen the
 * splash routes to, then prints it. Not a test: it asserts nothing, and its name keeps it out of the
 * test run (mvn test -Dtest=AppStart runs it).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws ClassNotFoundException {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("Opened " + splash.getLocalClassName());
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, next).setup().get();
		System.out.println("Opened " + screen.getLocalClassName());
	}
}
