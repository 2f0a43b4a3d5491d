/*
 * Checks the new-message bar that every BaseActivity carries. A doctor grabs an owner's question,
 * the owner writes through the test backend, and the bar must appear on every open screen and on
 * screens opened later. Tapping it starts the question's chat with its ids. Hiding it, by a tap or
 * by its close button, applies to all screens at once.
 */
package com.privania.android.pet.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.talk.SocketIOMananger;
import com.privania.android.pet.doctor.utils.StorageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageBarTest {

	/**
	 * True only when each given screen's bar has the wanted visibility; with no screens passed it
	 * is true.
	 */
	private static boolean bar(int visibility, BaseActivity... screens) {
		for (BaseActivity screen : screens) {
			if (screen.layoutNewMessage.getVisibility() != visibility) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Posts a text as the pet owner into the question's conversation, which the app receives over
	 * its socket.
	 */
	private static void ownerWrites(String qid) {
		Backend.call("POST", "/_owner/message", "{\"qid\":\"" + qid + "\",\"type\":\"text\",\"body\":\"在吗\"}");
	}

	@Test
	public void anOwnersMessageShowsTheBarEverywhereItsTapOpensTheChatAndClosingHidesItEverywhere() throws Exception {
		Backend.signedInDoctor(2);
		String me = StorageUtils.getString(RuntimeEnvironment.getApplication(), "user_id");
		JSONObject question = Backend.json("POST", "/_owner/question", "{\"symptom\":\"发烧\"}");
		String qid = question.getString("id");
		Backend.grab(qid);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// The owner's message is posted only once the app's shared socket is connected.
		Backend.waitFor(() -> SocketIOMananger.mSocket.connected());
		assertTrue(bar(View.GONE, home, about));

		ownerWrites(qid);
		Backend.waitFor(() -> bar(View.VISIBLE, home, about));
		assertEquals(home.getString(R.string.tip_newmessage), ((TextView) about.findViewById(R.id.tv_newmessage)).getText().toString());
		// a screen opened later shows it too
		SettingActivity later = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(bar(View.VISIBLE, later));

		// a tap opens that question's chat and hides the bar on every screen
		later.layoutNewMessage.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chat = shadowOf(later).getNextStartedActivity();
		assertEquals(QuestionChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(qid, chat.getStringExtra("qid"));
		assertEquals(question.getString("user_id"), chat.getStringExtra("rid"));
		assertEquals(me, chat.getStringExtra("sid"));
		// comeFrom 0 marks a chat opened from the bar.
		assertEquals(0, chat.getIntExtra("comeFrom", -1));
		assertTrue(bar(View.GONE, home, about, later));

		// the next message brings it back; closing it on one screen hides it on all, also on new ones
		ownerWrites(qid);
		Backend.waitFor(() -> bar(View.VISIBLE, home, about, later));
		home.findViewById(R.id.iv_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bar(View.GONE, home, about, later));
		// A screen built after the close starts with the bar not visible, so the hidden state is
		// kept and not only applied to open screens.
		assertFalse(bar(View.VISIBLE, Robolectric.buildActivity(AboutUsActivity.class).setup().get()));
	}
}
