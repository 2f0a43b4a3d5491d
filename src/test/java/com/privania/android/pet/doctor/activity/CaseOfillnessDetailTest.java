/*
 * Checks, through Robolectric and the Backend helpers, the case screen a doctor reaches by tapping
 * a question in the home screen's free list. The screen must show the owner's pet answers and
 * photos, open the image browser and the pet page, and show the bar for messages in the doctor's
 * other questions. On grab it must either open the chat or, when another doctor took the question
 * first, toast and close. Each test posts a question as an owner, taps it, and then builds the
 * case screen from the captured intent, since the tap only records that intent.
 */
package com.privania.android.pet.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.adapters.CaseOfillnessAdapter;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;
import com.privania.android.pet.doctor.talk.SocketIOMananger;
import com.privania.android.pet.doctor.utils.StorageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaseOfillnessDetailTest {

	/**
	 * Base64 text sent as each of the owner's photos; the assertions only count and link the
	 * uploads and never read their content.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	/** Signs in a fresh doctor, lets an owner ask, and taps that question in the free list: the intent it starts. */
	private static Intent tapOnAFreeQuestion(JSONObject question) {
		// The doctor must be signed in before HomeActivity is built, so the free list loads under
		// that session; status 2 is the one grabAsAnotherDoctor also uses for an approved doctor.
		Backend.signedInDoctor(2);
		String qid = question.optString("id");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.lv_caseofillness)).getRefreshableView();
		CaseOfillnessAdapter adapter = (CaseOfillnessAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// One-slot array because the lambda can only capture effectively final locals; -1 means
		// not found yet.
		int[] at = {-1};
		Backend.waitFor(() -> {
			for (int i = 0; i < adapter.getCount(); i++) {
				// The scan keeps the last matching index, and waitFor reruns it after each looper
				// pass until the network answer has filled the list.
				at[0] = qid.equals(adapter.getItem(i).getId()) ? i : at[0];
			}
			return at[0] >= 0;
		});
		// List positions count header rows, so with one header the adapter's item 0 is position 1.
		list.performItemClick(null, at[0] + list.getHeaderViewsCount(), 0);
		return shadowOf(home).getNextStartedActivity();
	}

	private static CaseOfillnessDetailActivity openCase(Intent intent) {
		// Returns only once the nickname view shows text, which the later assertions read.
		CaseOfillnessDetailActivity detail = Robolectric.buildActivity(CaseOfillnessDetailActivity.class, intent).setup().get();
		Backend.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_pet_nickname)).length() > 0);
		return detail;
	}

	private static void click(android.app.Activity activity, int id) {
		// Runs queued main-looper work first, such as ButterKnife's posted re-enable of click
		// debouncing, so a click right after an earlier one is not swallowed.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(id).performClick();
	}

	@Test
	public void aFreeQuestionsCaseShowsPetAndPhotosAndIsGrabbedFromThere() throws Exception {
		JSONObject question = Backend.json("POST", "/_owner/question", "{\"symptom\":\"呕吐两次\",\"appetite\":\"差\","
				+ "\"is_expelled\":true,\"is_vaccinated\":false,\"pet\":{\"nickname\":\"Lucky\",\"breed\":\"柯基\"},"
				+ "\"photos\":[\"" + PNG + "\",\"" + PNG + "\"]}");
		String qid = question.getString("id");
		Intent intent = tapOnAFreeQuestion(question);
		// The doctor's own id, which the intents must carry as sid and the server must record as
		// doctor_id.
		String me = StorageUtils.getString(RuntimeEnvironment.getApplication(), "user_id");
		assertEquals(CaseOfillnessDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(qid, intent.getStringExtra("qid"));
		// rid is the asking owner and sid the doctor.
		assertEquals(question.getString("user_id"), intent.getStringExtra("rid"));
		assertEquals(me, intent.getStringExtra("sid"));
		assertTrue(intent.getBooleanExtra("isCanAnswer", false));

		CaseOfillnessDetailActivity detail = openCase(intent);
		assertTrue(((TextView) detail.findViewById(R.id.tv_pet_nickname)).getText().toString().startsWith("Lucky/柯基/"));
		assertEquals("呕吐两次", ((TextView) detail.findViewById(R.id.tv_desc_short)).getText().toString());
		assertEquals("差", ((TextView) detail.findViewById(R.id.tv_pet_appetite)).getText().toString());
		// is_expelled true shows 是 and is_vaccinated false shows 否.
		assertEquals("是", ((TextView) detail.findViewById(R.id.tv_whether_insect)).getText().toString());
		assertEquals("否", ((TextView) detail.findViewById(R.id.tv_whether_vaccine)).getText().toString());

		// the banner holds both photos; a tap on the second opens the browser there
		ViewPager banner = (ViewPager) detail.findViewById(R.id.banner);
		assertEquals(2, banner.getAdapter().getCount());
		// The adapter count is known at once, but the page views exist only after the pager lays
		// them out, hence the wait.
		Backend.waitFor(() -> banner.getChildCount() == 2);
		banner.getChildAt(1).findViewById(R.id.iv_banner).performClick();
		Intent browse = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals(1, browse.getIntExtra("position", -1));
		String photos = "http://app.cdn.example/" + question.getJSONArray("photo_ids").join(",http://app.cdn.example/");
		assertEquals(photos.replace("\"", ""), String.join(",", browse.getStringArrayListExtra("photos")));
		ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, browse).setup().get();
		ViewPager pages = (ViewPager) browser.findViewById(R.id.vp_image);
		// The browser opens on the tapped photo, not the first.
		assertEquals(1, pages.getCurrentItem());

		// the pet opens its own page
		click(detail, R.id.layout_pet);
		Intent petIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(PetDetailActivity.class.getName(), petIntent.getComponent().getClassName());
		PetDetailActivity pet = Robolectric.buildActivity(PetDetailActivity.class, petIntent).setup().get();
		assertEquals("Lucky", ((TextView) pet.findViewById(R.id.tv_pet_nickname)).getText().toString());
		assertEquals("柯基", ((TextView) pet.findViewById(R.id.tv_pet_variety)).getText().toString());

		// an owner writes in another of the doctor's questions: the bar opens that chat, the grab stays on this case
		String other = Backend.json("POST", "/_owner/question", "{\"symptom\":\"发烧\"}").getString("id");
		Backend.grab(other);
		// Waits for the app's own socket to connect; otherwise the owner's message could arrive
		// before the app listens, and the bar would never show.
		Backend.waitFor(() -> SocketIOMananger.mSocket.connected());
		Backend.call("POST", "/_owner/message", "{\"qid\":\"" + other + "\",\"type\":\"text\",\"body\":\"在吗\"}");
		Backend.waitFor(() -> detail.layoutNewMessage.getVisibility() == View.VISIBLE);
		detail.layoutNewMessage.performClick();
		assertEquals(other, shadowOf(detail).getNextStartedActivity().getStringExtra("qid"));

		// grab: the chat opens on the question and the case closes
		click(detail, R.id.btn_ask_question);
		// Waits for the grab's network answer that makes the case screen finish.
		Backend.waitFor(detail::isFinishing);
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(QuestionChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(qid, chat.getStringExtra("qid"));
		assertEquals(question.getString("user_id"), chat.getStringExtra("rid"));
		assertEquals(me, chat.getStringExtra("sid"));
		assertEquals(3, chat.getIntExtra("comeFrom", -1));
		// The server now records this doctor on the question.
		assertEquals(me, new JSONObject(Backend.asDoctor("GET", "/2.0.0/doctor/question/" + qid, null)).getString("doctor_id"));
	}

	@Test
	public void grabbingACaseAnotherDoctorTookSaysSoAndCloses() {
		JSONObject question = Backend.json("POST", "/_owner/question", "{\"symptom\":\"掉毛\"}");
		CaseOfillnessDetailActivity detail = openCase(tapOnAFreeQuestion(question));
		// Swaps the stored token to a second doctor for the grab and restores it afterwards, so
		// the open case keeps the first doctor's session.
		Backend.grabAsAnotherDoctor(question.optString("id"));
		click(detail, R.id.btn_ask_question);
		Backend.waitFor(detail::isFinishing);
		// After the losing grab the screen shows this toast, closes and starts no chat.
		assertEquals("该单已被抢", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
