package com.privania.android.pet.doctor.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.PopupWindow;

import com.github.nkzawa.socketio.client.Socket;
import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.activity.SettingActivity;
import com.privania.android.pet.doctor.event.NewQuestion;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SocketLifeTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<SettingActivity> settings;
	private int newQuestions;

	/** Screens stay registered on the (static) EventBus until destroyed. */
	@After
	public void destroy() {
		EventBus.getDefault().unregister(this);
		if (settings != null) {
			settings.destroy();
		}
	}

	public void onEventMainThread(NewQuestion event) {
		newQuestions++;
	}

	private static boolean connected() {
		return SocketIOMananger.mSocket != null && SocketIOMananger.mSocket.connected();
	}

	/** The socket passes the server's events on: a new question arrives as NewQuestion. */
	private void receivesEvents() {
		int before = newQuestions;
		Backend.call("POST", "/_owner/question", "{\"symptom\":\"连接测试\"}");
		Backend.waitFor(() -> newQuestions > before);
	}

	@Test
	public void connectsOnceLoggedInReconnectsInFrontAndClosesOnLogout() {
		EventBus.getDefault().register(this);
		Backend.signedInDoctor(2);
		assertNull("no socket before the login", SocketIOMananger.mSocket);

		settings = Robolectric.buildActivity(SettingActivity.class).setup();
		Backend.waitFor(SocketLifeTest::connected);
		receivesEvents();

		// The connection is dropped while the app is in the background; coming back to the front reconnects it.
		Backend.appInForeground(false);
		settings.pause().stop();
		SocketIOMananger.getInstance(app).disconnectSocketIO();
		Backend.waitFor(() -> !connected());
		Backend.appInForeground(true);
		settings.restart().resume();
		Backend.waitFor(SocketLifeTest::connected);
		receivesEvents();

		// Dropped again, then asked for twice before it is up (the push service started and restarted): it listens once.
		SocketIOMananger.getInstance(app).disconnectSocketIO();
		Backend.waitFor(() -> !connected());
		SocketIOMananger.getInstance(app).connectSocketIO();
		SocketIOMananger.getInstance(app).connectSocketIO();
		Backend.waitFor(SocketLifeTest::connected);
		assertEquals(1, SocketIOMananger.mSocket.listeners("evt").size());
		receivesEvents();

		Socket socket = SocketIOMananger.mSocket;
		settings.get().findViewById(R.id.layout_exit).performClick();
		PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
		confirm.getContentView().findViewById(R.id.btn_confirm).performClick();
		assertNull(SocketIOMananger.mSocket);
		Backend.waitFor(() -> !socket.connected());
	}
}
