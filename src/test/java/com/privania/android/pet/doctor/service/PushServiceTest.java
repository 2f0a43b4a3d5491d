/*
 * Tests PushService as started by Home going to the background. The service connects the socket
 * again, and each server event (new question, owner message, close, evaluation) becomes a
 * notification whose tap opens Home or the matching chat. toBackground sets this up, and notified
 * polls the notification manager for a ticker text. The class itself subscribes to NewQuestion, so
 * a test knows an event arrived even when no notification is expected. The @After method destroys
 * the service and Home so they leave the static EventBus.
 */
package com.privania.android.pet.doctor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.activity.HomeActivity;
import com.privania.android.pet.doctor.activity.QuestionChatActivity;
import com.privania.android.pet.doctor.event.NewQuestion;
import com.privania.android.pet.doctor.talk.SocketIOMananger;
import com.privania.android.pet.doctor.utils.StorageUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<HomeActivity> home;
	private ServiceController<PushService> push;
	/**
	 * Counted on the main thread by onEventMainThread; only the second test registers for it.
	 */
	private int newQuestions;

	/** Screens and services stay registered on the (static) EventBus until destroyed. */
	@After
	public void destroy() {
		EventBus.getDefault().unregister(this);
		// push is assigned after home, so whenever push is non-null home is too.
		if (push != null) {
			push.destroy();
			home.destroy();
		}
	}

	/** Signs a doctor in, opens Home, sends the app to the background and starts the service this asks for. */
	private void toBackground() {
		Backend.signedInDoctor(2);
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		Backend.waitFor(() -> SocketIOMananger.mSocket != null && SocketIOMananger.mSocket.connected());
		// Clearing the record first makes the next started service the one that stopping Home
		// triggers.
		shadowOf(app).clearStartedServices();
		Backend.appInForeground(false);
		// Home should start the service only once the app is marked as in the background and Home
		// stops.
		home.pause().stop();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
		// The connection is gone by the time the service starts (as after the system restarted it): it connects again.
		SocketIOMananger.getInstance(app).disconnectSocketIO();
		Backend.waitFor(() -> !SocketIOMananger.mSocket.connected());
		// The service is built from the very intent Home sent, with no flags and start id 1.
		push = Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
		Backend.waitFor(() -> SocketIOMananger.mSocket.connected());
	}

	/** Waits for the notification with this text (and this question, unless null) and returns what tapping it opens. */
	private Intent notified(String text, String qid) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A one-element array lets the lambda hand back the matched intent.
		Intent[] tap = new Intent[1];
		Backend.waitFor(() -> {
			for (Notification n : shadowOf(manager).getAllNotifications()) {
				Intent intent = shadowOf(n.contentIntent).getSavedIntent();
				// String.valueOf keeps a null ticker from throwing; it becomes the text null and
				// matches nothing.
				if (text.equals(String.valueOf(n.tickerText)) && (qid == null || qid.equals(intent.getStringExtra("qid")))) {
					tap[0] = intent;
					return true;
				}
			}
			return false;
		});
		return tap[0];
	}

	@Test
	public void inTheBackgroundEachEventNotifiesAndTheTapOpensItsQuestion() throws Exception {
		toBackground();

		String qid = Backend.json("POST", "/_owner/question", "{\"symptom\":\"推送测试：不吃饭\"}").getString("id");
		// A new question notifies with Home as the target and no qid, hence the null filter.
		assertEquals(HomeActivity.class.getName(), notified("首页有新单，请查看", null).getComponent().getClassName());

		Backend.grab(qid);
		Backend.call("POST", "/_owner/message", "{\"qid\":\"" + qid + "\",\"type\":\"text\",\"body\":\"还是不吃\"}");
		Intent chat = notified("您有一条待处理问题，请查看。", qid);
		assertEquals(QuestionChatActivity.class.getName(), chat.getComponent().getClassName());
		// comeFrom 2 marks a chat opened from a notification.
		assertEquals(2, chat.getIntExtra("comeFrom", 0));

		Backend.call("POST", "/_owner/close", "{\"qid\":\"" + qid + "\"}");
		assertEquals(QuestionChatActivity.class.getName(), notified("您有一个问题已被关闭，请查看", qid).getComponent().getClassName());
		Backend.call("POST", "/_owner/evaluate", "{\"qid\":\"" + qid + "\",\"evaluation\":2,\"user_comment\":\"好\"}");
		assertEquals(QuestionChatActivity.class.getName(), notified("您有一条新评价，请查看", qid).getComponent().getClassName());
	}

	/**
	 * EventBus finds this handler by its name once the test registers the class.
	 */
	public void onEventMainThread(NewQuestion event) {
		newQuestions++;
	}

	@Test
	public void noNotificationWhileTheSwitchIsOffOrTheAppIsInFront() {
		toBackground();
		EventBus.getDefault().register(this);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		StorageUtils.setSwitchStatus(app, false);
		Backend.call("POST", "/_owner/question", "{\"symptom\":\"开关关闭\"}");
		// The NewQuestion event proves the server event arrived, so an empty notification list
		// means it was suppressed, not delayed.
		Backend.waitFor(() -> newQuestions >= 1);
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

		StorageUtils.setSwitchStatus(app, true);
		// The switch is back on, but the app is reported in front, so still no notification is
		// expected.
		Backend.appInForeground(true);
		Backend.call("POST", "/_owner/question", "{\"symptom\":\"在前台\"}");
		Backend.waitFor(() -> newQuestions >= 2);
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}
}
