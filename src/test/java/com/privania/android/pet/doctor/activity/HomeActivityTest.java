/*
 * Checks HomeActivity's three tabs. Each fragment is created once and is then only shown or
 * hidden. A new intent brings back the home tab and reloads the free list. Two quick back presses
 * finish the screen and kill the process.
 */
package com.privania.android.pet.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.adapters.CaseOfillnessAdapter;
import com.privania.android.pet.doctor.entities.Question;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private static String ask() {
		return Backend.json("POST", "/_owner/question", "{\"symptom\":\"打喷嚏\"}").optString("id");
	}

	private static CaseOfillnessAdapter freeList(HomeActivity home) {
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.lv_caseofillness)).getRefreshableView();
		return (CaseOfillnessAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static boolean lists(CaseOfillnessAdapter adapter, String qid) {
		for (Question q : adapter.getQuestionList()) {
			if (q.getId().equals(qid)) {
				return true;
			}
		}
		return false;
	}

	private static void tap(HomeActivity home, int id) {
		home.findViewById(id).performClick();
		// Runs the main looper's pending work after the tap, before the tab checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean showing(Fragment fragment) {
		// A fragment counts as shown only when it is added and not hidden; hidden tabs stay added.
		return fragment.isAdded() && !fragment.isHidden();
	}

	@Test
	public void tabsAreMadeOnceAndKeptAndANewIntentReturnsHomeAndRefreshes() {
		Backend.signedInDoctor(2);
		String qid = ask();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		Fragment homeTab = home.homeFragment;
		// Waits until the network answer puts the owner's question into the free list.
		Backend.waitFor(() -> lists(freeList(home), qid));

		tap(home, R.id.layout_question);
		Fragment questions = home.questionFragment;
		assertTrue(showing(questions) && homeTab.isHidden());
		tap(home, R.id.layout_me);
		Fragment me = home.meFragment;
		assertTrue(showing(me) && questions.isHidden());
		tap(home, R.id.layout_question);
		// The same instance on the second visit: the tab was kept, not rebuilt.
		assertSame(questions, home.questionFragment);
		assertTrue(showing(questions) && me.isHidden() && homeTab.isAdded());

		// Emptying the list makes the later wait prove that the new intent reloads it.
		freeList(home).getQuestionList().clear();
		controller.newIntent(new Intent(home, HomeActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		// The home tab returns as the same fragment.
		assertSame(homeTab, home.homeFragment);
		assertTrue(showing(homeTab) && questions.isHidden());
		Backend.waitFor(() -> lists(freeList(home), qid));
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		Backend.signedInDoctor(2);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(home.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		// The first press only shows the hint toast.
		assertFalse(home.isFinishing() || ShadowProcess.wasKilled(Process.myPid()));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Pressed again at once, so within the two-second window.
		assertTrue(home.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
	}
}
