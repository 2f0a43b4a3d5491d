/*
 * Checks the double-back exit from Home. The first back press only shows a toast. The second
 * finishes every open screen, including the separately opened settings screen, and kills the
 * process, which Robolectric records rather than performs.
 */
package com.privania.android.pet.doctor.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.KeyEvent;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.activity.HomeActivity;
import com.privania.android.pet.doctor.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

	@Test
	public void backTwiceOnHomeClosesEveryScreenAndEndsTheProcess() {
		ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
		ActivityController<SettingActivity> settingsScreen = Robolectric.buildActivity(SettingActivity.class).setup();
		HomeActivity home = homeScreen.get();
		SettingActivity settings = settingsScreen.get();
		// Only ACTION_DOWN events are dispatched, so Home must react on key down.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		home.dispatchKeyEvent(back);
		assertEquals(home.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing() || settings.isFinishing());
		home.dispatchKeyEvent(back);
		assertTrue(home.isFinishing() && settings.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// Both controllers are destroyed afterwards, even though the screens are already
		// finishing.
		homeScreen.destroy();
		settingsScreen.destroy();
	}
}
