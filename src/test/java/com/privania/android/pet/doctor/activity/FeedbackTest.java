/*
 * Checks the doctor's feedback chat. Opened from the Me tab with the doctor's id, it starts with a
 * greeting made on the device, sends typed text to the server, shows the operator's reply when
 * reopened and toasts a network error when offline. The second test forces the history answer to
 * be empty or a web page and requires that the greeting alone remains. It then checks that
 * FeedbackDBManager returns the stored feedback of one doctor only.
 */
package com.privania.android.pet.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.privania.android.pet.doctor.fragments.MeFragmentTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.adapters.FeedbackAdapter;
import com.privania.android.pet.doctor.db.FeedbackDBManager;
import com.privania.android.pet.doctor.entities.Feedback;
import com.privania.android.pet.doctor.fragments.MeFragmentTest;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.StorageUtils;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	private static ListView list(FeedbackActivity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
	}

	private static FeedbackAdapter adapter(FeedbackActivity screen) {
		return (FeedbackAdapter) ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter();
	}

	private static View row(FeedbackActivity screen, int position) {
		// A null convertView makes the adapter build a fresh row, so its texts and visibility come
		// straight from the item, whatever the list has laid out.
		return adapter(screen).getView(position, null, list(screen));
	}

	private static String said(FeedbackActivity screen, int position) {
		return ((TextView) row(screen, position).findViewById(R.id.tv_chat_text)).getText().toString();
	}

	private static JSONArray serverList() throws Exception {
		return new JSONArray(Backend.asDoctor("GET", "/2.0.0/doctor/feedback/list", null));
	}

	private static void send(FeedbackActivity screen, String text) {
		((EditText) screen.findViewById(R.id.et_sendmessage)).setText(text);
		screen.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void feedbackIsSentAndListedWithTheOperatorsReply() throws Exception {
		Backend.signedInDoctor(2);
		// Seconds, the unit in which the greeting's created_at is compared below.
		long opened = System.currentTimeMillis() / 1000;
		HomeActivity home = MeFragmentTest.meTab();
		home.findViewById(R.id.layout_feedback).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(StorageUtils.getString(home, "user_id"), open.getStringExtra("doctor_id"));
		FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
		// Read right after setup, before any history answer has been run through the looper.
		Feedback greeting = (Feedback) adapter(screen).getItem(0);
		assertEquals(screen.getString(R.string.first_reply), greeting.getReply());
		assertTrue(Math.abs(greeting.getCreated_at() - opened) < 60);

		send(screen, "提交时闪退");
		// The input is emptied at once, before the send's answer arrives.
		assertEquals("", text(screen, R.id.et_sendmessage));
		Backend.waitFor(() -> {
			// idleFor also moves the looper's clock on, so delayed posts run as well as ready
			// ones.
			shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
			return adapter(screen).getCount() == 2;
		});
		assertEquals("提交时闪退", said(screen, 1));
		// Sent right after the greeting, so no time header between them.
		assertEquals(View.GONE, row(screen, 1).findViewById(R.id.tv_datetime).getVisibility());
		JSONArray sent = serverList();
		// The server holds exactly this one feedback for the doctor.
		assertEquals(1, sent.length());

		Backend.call("POST", "/_admin/feedback", "{\"id\":\"" + sent.getJSONObject(0).getString("id") + "\",\"reply\":\"已修复\"}");
		FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
		// Reopening loads the greeting, the sent text and the reply: three rows.
		Backend.waitFor(() -> adapter(again).getCount() == 3);
		assertEquals(greeting.getCreated_at(), ((Feedback) adapter(again).getItem(0)).getCreated_at());
		assertEquals("提交时闪退", said(again, 1));
		// The reply row is marked as incoming.
		assertTrue(((Feedback) adapter(again).getItem(2)).isComeMsg());
		assertEquals("已修复", said(again, 2));

		Backend.offline();
		send(again, "再试一次");
		assertEquals(screen.getString(R.string.tip_network_error), ShadowToast.getTextOfLatestToast());
		// Read through Backend's own connection, which the shadowed network state does not reach.
		assertEquals(2, serverList().length());
	}

	@Test
	public void aHistoryAnswerThatIsNotJsonKeepsTheGreetingAndStoredFeedbackIsFoundByDoctor() throws Exception {
		Backend.signedInDoctor(2);
		Field field = HttpRequestHelper.class.getDeclaredField("client");
		field.setAccessible(true);
		// HttpRequestHelper keeps its AsyncHttpClient in a private field, read here by reflection
		// so the test can swap its pool and add an interceptor.
		AsyncHttpClient client = (AsyncHttpClient) field.get(HttpRequestHelper.getInstance());
		ExecutorService pool = client.getThreadPool();
		Intent open = new Intent().putExtra("doctor_id", StorageUtils.getString(RuntimeEnvironment.getApplication(), "user_id"));
		// The history comes back empty, then as a web page (as from a login portal); the screen opens with the greeting.
		for (String body : new String[]{"", "<html><body>请先登录</body></html>"}) {
			// Only the history request's answer is replaced, and consumeContent releases the real
			// body first.
			HttpResponseInterceptor answer = (response, context) -> {
				if (((HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST)).getRequestLine().getUri().endsWith("/feedback/list")) {
					response.getEntity().consumeContent();
					response.setEntity(new StringEntity(body, "UTF-8"));
				}
			};
			// A pool of its own lets the test shut it down and wait for termination, which means
			// the request has finished, before idling the main looper to deliver its answer.
			ExecutorService mine = Executors.newSingleThreadExecutor();
			client.setThreadPool(mine);
			((AbstractHttpClient) client.getHttpClient()).addResponseInterceptor(answer);
			try {
				FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
				mine.shutdown();
				Backend.waitFor(mine::isTerminated);
				shadowOf(Looper.getMainLooper()).idle();
				// Only the greeting remains after either body.
				assertEquals(1, adapter(screen).getCount());
			} finally {
				((AbstractHttpClient) client.getHttpClient()).removeResponseInterceptorByClass(answer.getClass());
				client.setThreadPool(pool);
			}
		}

		// Stored feedback is paged by its doctor.
		FeedbackDBManager db = new FeedbackDBManager(RuntimeEnvironment.getApplication());
		for (String[] row : new String[][]{{"f1", "d1"}, {"f2", "d2"}, {"f3", "d1"}}) {
			Feedback feedback = new Feedback();
			feedback.setId(row[0]);
			feedback.setDoctor_id(row[1]);
			db.save(feedback);
		}
		// Rows of d1 come back in save order, f1 then f3, and d2's f2 is left out.
		assertEquals("[f1, f3]", db.queryFeedbackListForId("d1", 0).stream().map(Feedback::getId).toList().toString());
	}
}
