/*
 * Tests the Questions tab of Home. The ongoing and finished lists load from the server, follow
 * server notices and the local database, page with load-more, recover from a failed page and
 * refresh. Two units underneath are also tested: QuestionDBManager.insertList under concurrent
 * calls and QuestionListAdapter row recycling. The helpers reach into the views: list unwraps the
 * PullToRefreshListView, questions unwraps the header adapter to the backing question list, and
 * page fetches a pager fragment. Comparisons go through ids sets, so row order does not matter.
 */
package com.privania.android.pet.doctor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.activity.HomeActivity;
import com.privania.android.pet.doctor.activity.QuestionChatActivity;
import com.privania.android.pet.doctor.adapters.QuestionListAdapter;
import com.privania.android.pet.doctor.db.QuestionDBManager;
import com.privania.android.pet.doctor.entities.Question;
import com.privania.android.pet.doctor.event.RefreshObject;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;
import com.privania.android.pet.doctor.talk.SocketIOMananger;
import com.privania.android.pet.doctor.utils.StorageUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuestionListsTest {

	/** Collects the exceptions EventBus swallows in subscribers. */
	public static class Failures {
		/**
		 * One entry per swallowed exception, naming the subscriber whose handler threw; an empty
		 * list means no subscriber failed.
		 */
		final List<Object> subscribers = new ArrayList<>();

		public void onEvent(SubscriberExceptionEvent e) {
			subscribers.add(e.causingSubscriber);
		}
	}

	private static String ask() {
		// Each call posts a fresh question as an owner and returns its id from the response;
		// optString yields an empty string if the id is absent.
		return Backend.json("POST", "/_owner/question", "{\"symptom\":\"不吃东西\",\"pet\":{\"nickname\":\"Mimi\"}}").optString("id");
	}

	private static HomeActivity questionsTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.layout_question).performClick();
		// Idling the main looper lets the tab switch and the fragments' first work run before the
		// caller inspects the lists.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	private static ListView list(HomeActivity home, int id) {
		return ((PullToRefreshListView) home.findViewById(id)).getRefreshableView();
	}

	private static List<Question> questions(HomeActivity home, int id) {
		// The list view wraps the adapter in a HeaderViewListAdapter because of its header, so the
		// question adapter must be unwrapped to read its rows.
		return ((QuestionListAdapter) ((HeaderViewListAdapter) list(home, id).getAdapter()).getWrappedAdapter()).getQuestionList();
	}

	private static HashSet<String> ids(List<Question> questions) {
		HashSet<String> ids = new HashSet<>();
		for (Question q : questions) {
			ids.add(q.getId());
		}
		return ids;
	}

	private static Intent tapFirst(HomeActivity home, int id) {
		// Position 1 is the first question, since position 0 is the header; the view argument is
		// null because only the click listener matters.
		list(home, id).performItemClick(null, 1, 0);
		return shadowOf(home).getNextStartedActivity();
	}

	private static HashSet<String> set(String... ids) {
		return new HashSet<>(Arrays.asList(ids));
	}

	private static Fragment page(HomeActivity home, int i) {
		// Callers cast position 0 to OnGoingFragment and position 1 to OnFinishedFragment.
		return ((FragmentStatePagerAdapter) ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter()).getItem(i);
	}

	private static Question withPet(String pet) {
		// The pet argument is spliced in as raw JSON, so passing null gives a question with a null
		// pet.
		return new Gson().fromJson("{\"id\":\"q\",\"symptom\":\"咳嗽\",\"pet\":" + pet + "}", Question.class);
	}

	@Test
	public void aNewDoctorSeesBothEmptyViews() {
		Backend.signedInDoctor(2);
		Failures failures = new Failures();
		EventBus.getDefault().register(failures);
		HomeActivity home = questionsTab();
		// Waits until both stored empty flags read true, instead of sleeping a fixed time.
		Backend.waitFor(() -> StorageUtils.getBoolean(home, "on_going_question_null") && StorageUtils.getBoolean(home, "on_finished_question_null"));
		// Each empty view is looked up in its own list's parent, since both pages use the same
		// tv_empty id.
		View ongoingEmpty = ((View) home.findViewById(R.id.lv_ongoing).getParent()).findViewById(R.id.tv_empty);
		View finishedEmpty = ((View) home.findViewById(R.id.lv_onfinished).getParent()).findViewById(R.id.tv_empty);
		assertEquals(ongoingEmpty, list(home, R.id.lv_ongoing).getEmptyView());
		assertEquals(finishedEmpty, list(home, R.id.lv_onfinished).getEmptyView());
		assertTrue(ongoingEmpty.isShown() && finishedEmpty.isShown());
		// the finished tab posts a RefreshObject without a type, which breaks no subscriber
		EventBus.getDefault().unregister(failures);
		assertEquals(new ArrayList<>(), failures.subscribers);
	}

	@Test
	public void ongoingAndFinishedFollowTheServerAndItsNoticesAndShowTheLocalCopyFirst() {
		Backend.signedInDoctor(2);
		// The signed-in doctor's id, which the chat intent must carry as sid.
		String me = StorageUtils.getString(RuntimeEnvironment.getApplication(), "user_id");
		String q1 = ask(), q2 = ask(), q3 = ask();
		Backend.grab(q1, q2, q3);
		// q3 is closed before the screen opens, so the first load should already place it in the
		// finished list.
		Backend.call("POST", "/_owner/close", "{\"qid\":\"" + q3 + "\"}");
		HomeActivity home = questionsTab();
		// The socket must be connected as well, because the later steps rely on server notices
		// reaching the screen.
		Backend.waitFor(() -> SocketIOMananger.mSocket.connected()
				&& ids(questions(home, R.id.lv_ongoing)).equals(set(q1, q2)) && ids(questions(home, R.id.lv_onfinished)).equals(set(q3)));

		// a tap opens the chat
		Question first = questions(home, R.id.lv_ongoing).get(0);
		// Tapping the first row of a list should start the chat for that question.
		Intent chat = tapFirst(home, R.id.lv_ongoing);
		assertEquals(QuestionChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(first.getId(), chat.getStringExtra("qid"));
		assertEquals(first.getUser_id(), chat.getStringExtra("rid"));
		assertEquals(me, chat.getStringExtra("sid"));
		// comeFrom 1 marks a chat opened from a list; PushServiceTest expects 2 for one opened
		// from a notification.
		assertEquals(1, chat.getIntExtra("comeFrom", -1));
		chat = tapFirst(home, R.id.lv_onfinished);
		assertEquals(q3, chat.getStringExtra("qid"));
		assertEquals(1, chat.getIntExtra("comeFrom", -1));

		// the owner closes q1: its notice refreshes both tabs, which keep what they get in the database
		Backend.call("POST", "/_owner/close", "{\"qid\":\"" + q1 + "\"}");
		Backend.waitFor(() -> {
			// Advancing the main looper by 100 ms on each poll runs the posted and delayed work
			// the notice schedules.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return ids(questions(home, R.id.lv_ongoing)).equals(set(q2)) && ids(questions(home, R.id.lv_onfinished)).equals(set(q1, q3));
		});
		// The database must agree with the lists, since a new screen reads it first.
		QuestionDBManager db = new QuestionDBManager(home);
		assertEquals(set(q2), ids(db.queryForOpenedQuestionList(me)));
		assertEquals(set(q1, q3), ids(db.queryForClosedQuestionList(me)));

		// a new screen shows the local copy first (the server has one more by now)
		String q4 = ask();
		// q4 is grabbed on the server only, so if the new screen shows no q4 it started from the
		// database.
		Backend.grab(q4);
		HomeActivity again = questionsTab();
		// Checked without waiting, so only what the screen loaded from the database is visible
		// yet.
		assertEquals(set(q2), ids(questions(again, R.id.lv_ongoing)));
		assertEquals(set(q1, q3), ids(questions(again, R.id.lv_onfinished)));

		// the owner closes the last open ones: the tab empties and shows its empty view
		View empty = ((View) again.findViewById(R.id.lv_ongoing).getParent()).findViewById(R.id.tv_empty);
		// Each close is awaited before the next, so every notice is seen moving its own question.
		for (String q : new String[]{q2, q4}) {
			Backend.call("POST", "/_owner/close", "{\"qid\":\"" + q + "\"}");
			Backend.waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return ids(questions(again, R.id.lv_onfinished)).contains(q) && !ids(questions(again, R.id.lv_ongoing)).contains(q);
			});
		}
		assertEquals(new ArrayList<>(), questions(again, R.id.lv_ongoing));
		assertTrue(empty.isShown());
	}

	@Test
	public void finishedPagesAreAskedAgainAfterAFailureAndRefreshesReplaceTheOngoingRows() {
		Backend.signedInDoctor(2);
		// Twelve questions, eleven of them closed: the finished tab's first page holds ten, so the
		// eleventh needs a second page, and ongoing holds one.
		String[] qs = new String[12];
		for (int i = 0; i < qs.length; i++) {
			qs[i] = ask();
		}
		Backend.grab(qs);
		for (int i = 1; i < qs.length; i++) {
			Backend.call("POST", "/_owner/close", "{\"qid\":\"" + qs[i] + "\"}");
		}
		HomeActivity home = questionsTab();
		OnGoingFragment ongoing = (OnGoingFragment) page(home, 0);
		OnFinishedFragment finished = (OnFinishedFragment) page(home, 1);
		Backend.waitFor(() -> questions(home, R.id.lv_ongoing).size() == 1 && questions(home, R.id.lv_onfinished).size() == 10);

		// the second finished page fails (the session lapsed); a tap on its loading footer opens nothing
		String token = StorageUtils.getString(home, "session_token");
		// A token the server does not accept makes the next page request fail.
		StorageUtils.save(home, "session_token", "lapsed");
		finished.onLastItemVisible();
		// Position 11 is past the header and ten rows, so it is the loading footer; tapping it
		// must start nothing.
		list(home, R.id.lv_onfinished).performItemClick(null, 11, 0);
		assertNull(shadowOf(home).getNextStartedActivity());
		// isLoading returns to false after the failed request, which allows another load to start.
		Backend.waitFor(() -> !finished.isLoading);
		// the next try asks for the same page
		StorageUtils.save(home, "session_token", token);
		finished.onLastItemVisible();
		Backend.waitFor(() -> !finished.isLoading);
		// The retry fetched the missing eleventh question rather than a later page, and added no
		// duplicate, so the size stays 11.
		assertEquals(set(Arrays.copyOfRange(qs, 1, 12)), ids(questions(home, R.id.lv_onfinished)));
		assertEquals(11, questions(home, R.id.lv_onfinished).size());

		// a refresh after a load-more of the ongoing tab replaces its rows
		ongoing.onLastItemVisible();
		Backend.waitFor(() -> !ongoing.isLoading);
		String q = ask();
		Backend.grab(q);
		// A RefreshObject posted with no type reaches the lists, and the ongoing one must reload.
		EventBus.getDefault().post(new RefreshObject());
		Backend.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return ids(questions(home, R.id.lv_ongoing)).contains(q);
		});
		// Two rows, the one open question and q, show that the refresh replaced the rows instead
		// of appending to them.
		assertEquals(2, questions(home, R.id.lv_ongoing).size());
	}

	@Test
	public void twoAnswersSavedAtOnceBothListEveryQuestion() throws Exception {
		// Both threads share one manager and therefore one database.
		QuestionDBManager db = new QuestionDBManager(RuntimeEnvironment.getApplication());
		for (int round = 0; round < 50; round++) {
			// Each round uses new ids, one question with a pet and one without, so rows from
			// earlier rounds cannot match this round's.
			String response = "[{\"id\":\"a" + round + "\",\"pet\":{\"id\":\"p" + round + "\"}},{\"id\":\"b" + round + "\"}]";
			// Both threads add to this list, hence the synchronized block.
			List<Integer> sizes = new ArrayList<>();
			Thread[] tabs = new Thread[2];
			for (int t = 0; t < tabs.length; t++) {
				tabs[t] = new Thread(() -> {
					int size = db.insertList(response).size();
					synchronized (sizes) {
						sizes.add(size);
					}
				});
			}
			for (Thread tab : tabs) {
				tab.start();
			}
			for (Thread tab : tabs) {
				tab.join();
			}
			// Each concurrent insertList call must return both questions of the response; fifty
			// rounds give the threads many chances to interleave.
			assertEquals(Arrays.asList(2, 2), sizes);
		}
	}

	@Test
	public void aRecycledRowKeepsNoPetDetailsOfTheRowBefore() {
		QuestionListAdapter adapter = new QuestionListAdapter(RuntimeEnvironment.getApplication(), true);
		adapter.refreshList(Arrays.asList(withPet("{\"nickname\":\"Mimi\",\"breed\":{\"name\":\"柯基\"}}"), withPet("{\"nickname\":\"Lucky\"}"), withPet(null)));
		// Row 0 is inflated fresh with a pet that has a breed; the same view is then rebound to
		// the other rows.
		View row = adapter.getView(0, null, null);
		adapter.getView(1, row, null);
		// The second pet has no breed, so the category from the first row must be cleared, not
		// left behind.
		assertEquals("", ((TextView) row.findViewById(R.id.tv_pet_category)).getText().toString());
		adapter.getView(2, row, null);
		// The third question has no pet at all, so every pet field must be empty.
		for (int id : new int[]{R.id.tv_petinfo, R.id.tv_pet_age, R.id.tv_pet_sex, R.id.tv_pet_weight, R.id.tv_pet_isSterilized, R.id.tv_pet_category}) {
			assertEquals("", ((TextView) row.findViewById(id)).getText().toString());
		}
	}
}
