/*
 * Drives the Me tab of the home screen under Robolectric against Backend. The first test checks
 * what the tab shows before the server's doctor record arrives and after it. The second checks
 * that the message-notify switch is stored through StorageUtils and decides whether a running
 * PushService posts notifications. The static helpers meTab and text open the tab and read a
 * TextView. The notified helper counts the notifications whose tap intent carries a given qid.
 */
package com.privania.android.pet.doctor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.activity.HomeActivity;
import com.privania.android.pet.doctor.event.QuestionEvaluated;
import com.privania.android.pet.doctor.service.PushService;
import com.privania.android.pet.doctor.utils.StorageUtils;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

	/**
	 * Application context, shared by the notification lookups and the stored switch reads.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** The home screen with its Me tab opened, as the bottom bar does it. */
	public static HomeActivity meTab() {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the tab is clicked.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.layout_me).performClick();
		// Runs the fragment transaction the click queued, so the Me fragment's views can be found
		// as soon as this returns.
		home.getSupportFragmentManager().executePendingTransactions();
		return home;
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void meTabShowsTheStoredDoctorThenTheServersRecord() {
		// The server side is arranged before the screen opens: two questions grabbed by this
		// doctor, one of them evaluated. The record should then report two cases this month, two
		// in all and one evaluation.
		Backend.signedInDoctor(2);
		String q1 = Backend.json("POST", "/_owner/question", "{\"symptom\":\"咳嗽\"}").optString("id");
		String q2 = Backend.json("POST", "/_owner/question", "{\"symptom\":\"呕吐\"}").optString("id");
		Backend.grab(q1, q2);
		Backend.call("POST", "/_owner/evaluate", "{\"qid\":\"" + q1 + "\",\"evaluation\":2,\"user_comment\":\"好\"}");
		Backend.asDoctor("PUT", "/2.0.0/doctor", "{\"name\":\"王医生\",\"signature\":\"专治猫狗\"}");

		HomeActivity home = meTab();
		// Right after opening, only the locally stored state shows: the placeholder and a zero
		// count. The server's values replace them once the name arrives.
		assertEquals("请完善您的个人信息", text(home, R.id.tv_doctor_exp));
		assertEquals("0", text(home, R.id.tv_allcase));
		Backend.waitFor(() -> text(home, R.id.tv_doctor_name).equals("王医生"));
		assertEquals("专治猫狗", text(home, R.id.tv_doctor_exp));
		assertEquals("2", text(home, R.id.tv_caseofmonth));
		assertEquals("0", text(home, R.id.tv_caseoflashmonth));
		assertEquals("2", text(home, R.id.tv_allcase));
		assertEquals("1条", text(home, R.id.tv_evaluation_count));
	}

	/** How many notifications open the chat of this question (other questions may notify meanwhile). */
	private int notified(String qid) {
		int count = 0;
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			// Matching on the qid extra of the saved tap intent means notifications for other
			// questions, posted meanwhile, leave the count unchanged.
			count += qid.equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("qid")) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void pushSwitchIsStoredAndDecidesWhetherPushServiceNotifies() {
		// The service is created and started before any event is posted, because it is what turns
		// QuestionEvaluated into a notification.
		PushService service = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
		// With the app reported in the background, only the switch should decide whether a
		// notification appears.
		Backend.appInForeground(false);
		try {
			HomeActivity home = meTab();
			ImageView switchButton = home.findViewById(R.id.btn_switch);
			assertEquals(R.mipmap.btn_my_switch_on, shadowOf(switchButton.getDrawable()).getCreatedFromResId());

			home.findViewById(R.id.layout_message_notify).performClick();
			assertFalse(StorageUtils.getSwitchStatus(app, "message_notify"));
			assertEquals(R.mipmap.btn_my_switch_normal, shadowOf(switchButton.getDrawable()).getCreatedFromResId());
			EventBus.getDefault().post(new QuestionEvaluated("q-switch"));
			// Drains pending main-looper work, so any notification from the posted event is issued
			// before counting.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, notified("q-switch"));

			// A Me tab opened later starts from the stored switch, so one tap turns it back on.
			HomeActivity again = meTab();
			ImageView switchAgain = again.findViewById(R.id.btn_switch);
			assertEquals(R.mipmap.btn_my_switch_normal, shadowOf(switchAgain.getDrawable()).getCreatedFromResId());
			again.findViewById(R.id.layout_message_notify).performClick();
			assertTrue(StorageUtils.getSwitchStatus(app, "message_notify"));
			EventBus.getDefault().post(new QuestionEvaluated("q-switch"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, notified("q-switch"));
		} finally {
			// Without this the service would stay subscribed on the static EventBus and receive
			// events in later tests.
			EventBus.getDefault().unregister(service);
		}
	}
}
