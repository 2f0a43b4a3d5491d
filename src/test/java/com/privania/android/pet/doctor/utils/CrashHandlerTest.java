/*
 * Checks the default uncaught-exception handler, which must be an UnCeHandler, by calling it
 * directly. On a crash it must show a toast and set an RTC alarm one second later that opens
 * HomeActivity. It must also kill the process. The alarm time is bounded by clock readings taken
 * before and after the call, and any Looper created during the call is quit at the end.
 */
package com.privania.android.pet.doctor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.privania.android.pet.doctor.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void anUncaughtExceptionToastsSchedulesHomeASecondLaterAndEndsTheProcess() {
		// Installed by PetApplication; called here directly (killProcess is only recorded under Robolectric).
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof UnCeHandler);
		// The loopers that existed before the crash, kept so that the ones the handler creates can
		// be told apart and quit afterwards.
		List<Looper> loopers = new ArrayList<>(ShadowLooper.getAllLoopers());
		long start = System.currentTimeMillis();
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
		long end = System.currentTimeMillis();

		assertEquals("很抱歉，程序出现异常，即将退出.", ShadowToast.getTextOfLatestToast());
		ShadowAlarmManager.ScheduledAlarm restart = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, restart.getType());
		// With a one-second delay, a call running from start to end must give a trigger between
		// start + 1000 and end + 1000; for example, start 5000 and end 5020 allow 6000 to 6020.
		assertTrue(restart.getTriggerAtMs() >= start + 1000 && restart.getTriggerAtMs() <= end + 1000);
		assertEquals(HomeActivity.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// The toast's thread loops until the process ends; end it here instead.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (!loopers.contains(looper)) {
				looper.quit();
			}
		}
	}
}
