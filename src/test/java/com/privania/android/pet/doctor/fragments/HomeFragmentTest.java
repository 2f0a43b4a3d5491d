/*
 * Tests the home screen's free-question list: pull to refresh, grabbing a question to open its
 * chat, and paging with load more. It also covers reloads triggered over the chat socket, a
 * question grabbed by another doctor, and row recycling in CaseOfillnessAdapter. openHome fills
 * the home, fragment and adapter fields that the helpers read. Each server-backed test therefore
 * posts its questions with ask before calling openHome. The list is read back as ids in adapter
 * order, and Backend.waitFor absorbs the asynchronous loads and socket notices.
 */
package com.privania.android.pet.doctor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.activity.HomeActivity;
import com.privania.android.pet.doctor.activity.QuestionChatActivity;
import com.privania.android.pet.doctor.adapters.CaseOfillnessAdapter;
import com.privania.android.pet.doctor.entities.Question;
import com.privania.android.pet.doctor.talk.SocketIOMananger;
import com.privania.android.pet.doctor.utils.StorageUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	private HomeActivity home;
	private HomeFragment fragment;
	private CaseOfillnessAdapter adapter;

	private static String ask() {
		// Posts a question as a pet owner and returns its id, or an empty string if the answer
		// carries none.
		return Backend.json("POST", "/_owner/question", "{\"symptom\":\"咳嗽三天\",\"pet\":{\"nickname\":\"Lucky\"}}").optString("id");
	}

	/** A fresh approved doctor on the home screen, its free list loaded and its chat socket connected. */
	private void openHome() {
		Backend.signedInDoctor(2);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.layout_content);
		ListView list = fragment.mPullToRefreshListView.getRefreshableView();
		// The ListView wraps the adapter for its header and footer views, so the real adapter is
		// unwrapped.
		adapter = (CaseOfillnessAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Waits for both the first page and the socket connection, because later steps rely on
		// socket notices.
		Backend.waitFor(() -> adapter.getCount() > 0 && SocketIOMananger.mSocket.connected());
	}

	private List<String> ids() {
		List<String> ids = new ArrayList<>();
		for (Question q : adapter.getQuestionList()) {
			ids.add(q.getId());
		}
		return ids;
	}

	private View row(String qid) {
		// The position is looked up at call time, so a row built before a reload stays bound to
		// its question afterwards.
		return adapter.getView(ids().indexOf(qid), null, fragment.mPullToRefreshListView.getRefreshableView());
	}

	/** A finger drags the list down far enough and lets go. */
	private static void pull(View view) {
		// Every event shares one down time; the moves reach 300 and then 600 px, 50 ms apart,
		// before release at 600.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 600, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	@Test
	public void freeQuestionsReloadOnPullAndAGrabOpensTheChat() throws Exception {
		String qid = ask();
		openHome();
		Backend.waitFor(() -> ids().contains(qid));
		// Emptying the list locally means qid can only reappear if the pull really reloaded from
		// the server.
		adapter.getQuestionList().clear();
		adapter.notifyDataSetChanged();
		pull(fragment.mPullToRefreshListView);
		Backend.waitFor(() -> ids().contains(qid));

		Question question = adapter.getItem(ids().indexOf(qid));
		row(qid).findViewById(R.id.btn_ask_question).performClick();
		// The chat starts only after the grab request answers, so the started intent is awaited.
		Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent chat = shadowOf(home).getNextStartedActivity();
		String me = StorageUtils.getString(home, "user_id");
		assertEquals(QuestionChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(me, chat.getStringExtra("sid"));
		assertEquals(question.getUser_id(), chat.getStringExtra("rid"));
		assertEquals(qid, chat.getStringExtra("qid"));
		assertEquals(qid, ((Question) chat.getSerializableExtra("question")).getId());
		assertEquals(3, chat.getIntExtra("comeFrom", -1));
		// The server now records this doctor as the one handling the question.
		assertEquals(me, new JSONObject(Backend.asDoctor("GET", "/2.0.0/doctor/question/" + qid, null)).getString("doctor_id"));
		// the list reloads after the grab and no longer offers the question
		Backend.waitFor(() -> !ids().contains(qid));
	}

	@Test
	public void loadMoreAsksOnceForThePageAfterTheLastItem() throws Exception {
		// Eleven questions fill one page of ten and leave one for the next page.
		for (int i = 0; i < 11; i++) {
			ask();
		}
		openHome();
		Backend.waitFor(() -> adapter.getCount() == 10);
		// the end of the list is reached twice while the next page is still on its way; a tap on the loading footer opens nothing
		fragment.onLastItemVisible();
		// While isLoading is set, this second call must not ask again; the duplicate check below
		// confirms it.
		fragment.onLastItemVisible();
		fragment.mPullToRefreshListView.getRefreshableView().performItemClick(null, 11, 0);
		assertNull(shadowOf(home).getNextStartedActivity());
		Backend.waitFor(() -> adapter.getCount() > 10 && !fragment.isLoading);
		fragment.onLastItemVisible();
		Backend.waitFor(() -> !fragment.isLoading);

		List<String> ids = ids();
		// A set of the same size shows that no question appears twice.
		assertEquals(ids.size(), new HashSet<>(ids).size());
		// Fetches the page after the tenth id directly, and the adapter must hold exactly that
		// page from index 10 on.
		JSONArray next = new JSONArray(Backend.asDoctor("GET", "/2.0.0/doctor/question/free/list?limit=10&cursor=" + ids.get(9), null));
		for (int i = 0; i < next.length(); i++) {
			assertEquals(next.getJSONObject(i).getString("id"), ids.get(10 + i));
		}

		// a new question's notice after paging reloads the first page, with it on top
		String fresh = ask();
		Backend.waitFor(() -> ids().contains(fresh));
		assertEquals(fresh, ids().get(0));
		// The reload replaces the paged list with a single page of ten.
		assertEquals(10, adapter.getCount());

		// A failure with no body (no network, a timeout), as the client delivers it, lets the list ask again; then the page's answer lands.
		fragment.onLastItemVisible();
		// Status 0, no headers and no body; the handler must clear isLoading at once so the list
		// can ask again.
		fragment.responseHandler.onFailure(0, null, null, new SocketTimeoutException());
		assertFalse(fragment.isLoading);
		// The real request that onLastItemVisible started still answers and appends the next page.
		Backend.waitFor(() -> adapter.getCount() > 10);
	}

	@Test
	public void aQuestionAnotherDoctorTookSaysSoAndLeavesTheList() {
		String qid = ask();
		openHome();
		Backend.waitFor(() -> ids().contains(qid));
		// The row is built while the question is still listed, so its button refers to the
		// question after the list drops it.
		View row = row(qid);
		Backend.grabAsAnotherDoctor(qid);
		// the grab notice reloads the list without it
		Backend.waitFor(() -> !ids().contains(qid));
		row.findViewById(R.id.btn_ask_question).performClick();
		// the toast and the dialog's dismissal are posted one after the other
		Backend.waitFor(() -> "该单已被抢".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		// No chat opens for a question that is already taken.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aRecycledRowKeepsNoPetDetailsOfTheRowBefore() {
		Gson gson = new Gson();
		// A standalone adapter holding three questions: full pet details, a nickname only, and no
		// pet.
		CaseOfillnessAdapter cases = new CaseOfillnessAdapter(RuntimeEnvironment.getApplication(), null);
		for (String pet : new String[]{"{\"nickname\":\"Mimi\",\"breed\":{\"name\":\"柯基\"}}", "{\"nickname\":\"Lucky\"}", null}) {
			cases.getQuestionList().add(gson.fromJson("{\"id\":\"q\",\"symptom\":\"咳嗽\",\"pet\":" + pet + "}", Question.class));
		}
		// Row 0 is created fresh and then passed back as convertView for rows 1 and 2, as a
		// ListView recycles it.
		View row = cases.getView(0, null, null);
		cases.getView(1, row, null);
		// Lucky has no breed, so the category set for Mimi must be cleared.
		assertEquals("", ((TextView) row.findViewById(R.id.tv_pet_category)).getText().toString());
		cases.getView(2, row, null);
		// With no pet at all, every pet field must be blank.
		for (int id : new int[]{R.id.tv_petinfo, R.id.tv_pet_age, R.id.tv_pet_sex, R.id.tv_pet_weight, R.id.tv_pet_isSterilized, R.id.tv_pet_category}) {
			assertEquals("", ((TextView) row.findViewById(id)).getText().toString());
		}
	}
}
