/*
 * Tests the doctor's evaluation screen, a ViewPager of three EvaluationFragment tabs, each holding
 * a pull-to-refresh list. The helpers reach each tab's fragment through the pager adapter and read
 * rows straight from the adapter wrapped by the list's header adapter. The first test seeds 23
 * graded questions and checks the tab counts, the percentage bar, paging and the tap into a chat,
 * then reopens the screen offline. The second covers an empty list and an ended session.
 */
package com.privania.android.pet.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.privania.android.pet.doctor.fragments.MeFragmentTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.adapters.FragmentViewPagerAdapter;
import com.privania.android.pet.doctor.fragments.EvaluationFragment;
import com.privania.android.pet.doctor.fragments.MeFragmentTest;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;
import com.privania.android.pet.doctor.utils.StorageUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyEvaluationTest {

	private static EvaluationFragment page(MyEvaluationActivity screen, int index) {
		return (EvaluationFragment) ((FragmentViewPagerAdapter) ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter()).getItem(index);
	}

	private static ListView list(MyEvaluationActivity screen, int index) {
		// Goes through the PullToRefreshListView wrapper to the inner ListView, which holds the
		// adapter.
		return ((PullToRefreshListView) page(screen, index).getView().findViewById(R.id.lv_evaluation)).getRefreshableView();
	}

	private static int rows(ListView list) {
		// The list's adapter is a HeaderViewListAdapter, and unwrapping it counts only data rows,
		// not header rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String rowText(ListView list, int row, int id) {
		// Builds the row view fresh from the adapter instead of reading laid-out children, so rows
		// off screen can be read too.
		View view = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static boolean lists(ListView list, String subject) {
		for (int row = 0; row < rows(list); row++) {
			if (rowText(list, row, R.id.tv_question_subject).equals(subject)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void threeTabsListTheirEvaluationsPagedWithTheShareBarAndATapOpensTheChat() {
		Backend.signedInDoctor(2);
		// Grades: indexes 0 to 20 get 2, index 21 gets 1 and index 22 keeps 0. That gives 21, 1
		// and 1 for the three tabs, matching the tab labels checked below.
		int[] evaluations = new int[23];
		Arrays.fill(evaluations, 0, 21, 2);
		evaluations[21] = 1;
		String[] qids = new String[evaluations.length];
		for (int i = 0; i < qids.length; i++) {
			qids[i] = Backend.json("POST", "/_owner/question", "{\"symptom\":\"症状" + i + "\"}").optString("id");
		}
		Backend.grab(qids);
		// Evaluations are posted only after every question is grabbed, one per question, with a
		// comment carrying the question's index.
		for (int i = 0; i < qids.length; i++) {
			Backend.call("POST", "/_owner/evaluate", "{\"qid\":\"" + qids[i] + "\",\"evaluation\":" + evaluations[i]
					+ ",\"user_comment\":\"评价" + i + "\"}");
		}
		HomeActivity home = MeFragmentTest.meTab();
		home.findViewById(R.id.layout_mycomment).performClick();
		MyEvaluationActivity screen = Robolectric.buildActivity(MyEvaluationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		TextView veryTab = screen.findViewById(R.id.tv_very_enjoy), mildTab = screen.findViewById(R.id.tv_enjoy);
		Backend.waitFor(() -> veryTab.getText().toString().equals("很满意(21)"));
		assertEquals("满意(1)", mildTab.getText().toString());
		assertEquals("不满意(1)", text(screen, R.id.tv_not_enjoy));
		assertEquals("95%", text(screen, R.id.tv_percent));
		// ClipDrawable levels run up to 10000, so 9500 clips the bar to 95 percent of its width,
		// matching the text above.
		assertEquals(9500, ((ClipDrawable) screen.findViewById(R.id.iv_percent).getBackground()).getLevel());

		ListView veryList = list(screen, 0);
		// The first page holds ten rows, starting from the last-posted grade-2 question, index 20.
		Backend.waitFor(() -> rows(veryList) == 10);
		assertEquals("问题：症状20", rowText(veryList, 0, R.id.tv_question_subject));
		assertEquals("评价20", rowText(veryList, 0, R.id.tv_comment_content));
		// The phone is shown masked: three digits, four asterisks, four digits.
		assertTrue(rowText(veryList, 0, R.id.tv_phone).matches("\\d{3}\\*{4}\\d{4}"));
		// The list end appends page 2, and at its end page 3: only an empty page ends the paging.
		page(screen, 0).onLastItemVisible();
		Backend.waitFor(() -> lists(veryList, "问题：症状1"));
		page(screen, 0).onLastItemVisible();
		Backend.waitFor(() -> lists(veryList, "问题：症状0"));

		mildTab.performClick();
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(Color.parseColor("#ED7979"), mildTab.getCurrentTextColor());
		ListView mildList = list(screen, 1);
		Backend.waitFor(() -> rows(mildList) == 1);
		assertEquals("满意", rowText(mildList, 0, R.id.tv_evaluation));
		// Position 1 because the list's header occupies position 0, so this is the first data row,
		// question 21.
		mildList.performItemClick(null, 1, 0);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(QuestionChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(qids[21], chat.getStringExtra("qid"));
		assertEquals(StorageUtils.getString(screen, "user_id"), chat.getStringExtra("sid"));

		// Opened again offline, the pages show the evaluations stored for this doctor.
		Backend.offline();
		MyEvaluationActivity offline = Robolectric.buildActivity(MyEvaluationActivity.class).setup().get();
		// Tab index 2 is the not-satisfied tab; its one stored row is question 22, the only
		// grade-0 evaluation.
		ListView notList = list(offline, 2);
		assertEquals(1, rows(notList));
		assertEquals("问题：症状22", rowText(notList, 0, R.id.tv_question_subject));
	}

	@Test
	public void noEvaluationsShowTheTipAndAnEndedSessionIsLoggedOut() {
		Backend.signedInDoctor(2);
		MyEvaluationActivity screen = Robolectric.buildActivity(MyEvaluationActivity.class).setup().get();
		TextView empty = page(screen, 0).getView().findViewById(R.id.tv_empty);
		Backend.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("您还没有收到任何评价", empty.getText().toString());

		// Overwriting the stored session token makes the next request fail verification. The
		// screen answers with a toast and a dialog fragment tagged logout.
		StorageUtils.save(screen, "session_token", "ended");
		MyEvaluationActivity ended = Robolectric.buildActivity(MyEvaluationActivity.class).setup().get();
		Backend.waitFor(() -> ended.getSupportFragmentManager().findFragmentByTag("logout") != null);
		assertEquals("验证信息错误", ShadowToast.getTextOfLatestToast());
	}
}
