/*
 * Checks that bringing the app back to the front refreshes the stored ntp_time offset that
 * TimeUtil.getCurrentTime reflects. The test seeds a one-hour offset, then pauses and stops
 * AboutUsActivity while Backend's foreground flag is off. It restarts the screen with the flag on
 * and waits for the stored value to change, then expects both the offset and TimeUtil's lead over
 * the local clock to be under a second.
 */
package com.privania.android.pet.doctor.utils;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.activity.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NtpTimeTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void returningToTheFrontStoresTheTimeServersOffsetForTimeUtil() {
		// An hour's offset left from an earlier sync; the time server (this machine's clock) now says none.
		long hour = 3600 * 1000L;
		StorageUtils.save(app, "ntp_time", hour);
		ActivityController<AboutUsActivity> screen = Robolectric.buildActivity(AboutUsActivity.class).setup();
		// The seeded offset applies before the refresh: with one hour stored, getCurrentTime runs
		// at least 3599 seconds ahead of the local clock.
		assertTrue(TimeUtil.getCurrentTime(app) - System.currentTimeMillis() >= hour - 1000);

		Backend.appInForeground(false);
		screen.pause().stop();
		Backend.appInForeground(true);
		screen.restart().resume();
		Backend.waitFor(() -> StorageUtils.getLong(app, "ntp_time") != hour);
		assertTrue(Math.abs(StorageUtils.getLong(app, "ntp_time")) < 1000);
		assertTrue(Math.abs(TimeUtil.getCurrentTime(app) - System.currentTimeMillis()) < 1000);
		screen.destroy();
	}
}
