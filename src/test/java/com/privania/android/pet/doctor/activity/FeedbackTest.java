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

import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.adapters.FeedbackAdapter;
import com.privania.android.pet.doctor.entities.Feedback;
import com.privania.android.pet.doctor.fragments.MeFragmentTest;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;
import com.privania.android.pet.doctor.utils.StorageUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		long opened = System.currentTimeMillis() / 1000;
		HomeActivity home = MeFragmentTest.meTab();
		home.findViewById(R.id.layout_feedback).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(StorageUtils.getString(home, "user_id"), open.getStringExtra("doctor_id"));
		FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
		Feedback greeting = (Feedback) adapter(screen).getItem(0);
		assertEquals(screen.getString(R.string.first_reply), greeting.getReply());
		assertTrue(Math.abs(greeting.getCreated_at() - opened) < 60);

		send(screen, "提交时闪退");
		assertEquals("", text(screen, R.id.et_sendmessage));
		Backend.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
			return adapter(screen).getCount() == 2;
		});
		assertEquals("提交时闪退", said(screen, 1));
		// Sent right after the greeting, so no time header between them.
		assertEquals(View.GONE, row(screen, 1).findViewById(R.id.tv_datetime).getVisibility());
		JSONArray sent = serverList();
		assertEquals(1, sent.length());

		Backend.call("POST", "/_admin/feedback", "{\"id\":\"" + sent.getJSONObject(0).getString("id") + "\",\"reply\":\"已修复\"}");
		FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
		Backend.waitFor(() -> adapter(again).getCount() == 3);
		assertEquals(greeting.getCreated_at(), ((Feedback) adapter(again).getItem(0)).getCreated_at());
		assertEquals("提交时闪退", said(again, 1));
		assertTrue(((Feedback) adapter(again).getItem(2)).isComeMsg());
		assertEquals("已修复", said(again, 2));

		Backend.offline();
		send(again, "再试一次");
		assertEquals(screen.getString(R.string.tip_network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(2, serverList().length());
	}
}
