/*
 * Checks the settings screen: the cache size is shown and cleared, each row opens its page, and
 * logout works end to end. Logout is followed through cleared stored session values, a server that
 * now rejects the old token, a disconnected socket, and the home screen answering the OK result by
 * opening the login chooser and finishing. The open helper idles the main looper before each click
 * so rows can be clicked back to back.
 */
package com.privania.android.pet.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Socket;
import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.fragments.MeFragmentTest;
import com.privania.android.pet.doctor.talk.SocketIOMananger;
import com.privania.android.pet.doctor.utils.StorageUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Clicks a row (ButterKnife lets one click through per looper turn) and returns the screen it opens. */
	private static Intent open(SettingActivity screen, int row) {
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(row).performClick();
		// Returns null when the click started nothing.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void cacheSizeIsShownAndClearedAndTheRowsOpenTheirPages() throws Exception {
		File old = new File(app.getCacheDir(), "old.tmp");
		// 4096 bytes is 4096 / 1024 = 4.0 KB, shown as "4.0KB"; the label is polled because it may
		// update after setup returns.
		Files.write(old.toPath(), new byte[4096]);
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView cache = screen.findViewById(R.id.tv_cache);
		Backend.waitFor(() -> cache.getText().toString().equals("4.0KB"));
		screen.findViewById(R.id.layout_clean_cache).performClick();
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
		assertFalse(old.exists());
		// Once empty the label reads "0K", a different format from the non-zero "4.0KB".
		Backend.waitFor(() -> cache.getText().toString().equals("0K"));

		Intent pwd = open(screen, R.id.layout_change_pwd);
		assertEquals(ResetPwdActivity.class.getName(), pwd.getComponent().getClassName());
		assertEquals("修改账号密码", pwd.getStringExtra("title"));
		// Both rows open a BrowserActivity whose WebView must load exactly the url extra the row
		// put in the intent.
		for (int row : new int[]{R.id.layout_user_rule, R.id.layout_privania}) {
			Intent page = open(screen, row);
			BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
			assertEquals(page.getStringExtra("url"), shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
		}
		Intent about = open(screen, R.id.layout_aboutus);
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		// Only set up, so this passes as long as AboutUsActivity starts without throwing.
		Robolectric.buildActivity(AboutUsActivity.class, about).setup();
	}

	@Test
	public void logoutClearsTheSessionTellsTheServerClosesTheSocketAndReturnsToTheChooser() {
		Backend.signedInDoctor(2);
		// The token and doctor path are read before logout, since logout clears the stored
		// session.
		String token = StorageUtils.getString(app, "session_token");
		String doctor = "/2.0.0/doctor/" + StorageUtils.getString(app, "user_id");
		HomeActivity home = MeFragmentTest.meTab();
		Socket socket = SocketIOMananger.getInstance(home).getSocket();
		// Waiting for the connection makes the later disconnect check meaningful.
		Backend.waitFor(socket::connected);
		home.findViewById(R.id.layout_setting).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
		// Home starts settings for a result with request code 6; that result is delivered back to
		// home below.
		assertEquals(6, settings.requestCode);
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, settings.intent).setup().get();

		screen.findViewById(R.id.layout_exit).performClick();
		// The exit row opens a confirmation popup whose confirm button performs the logout.
		Shadow.<ShadowApplication>extract(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertFalse(StorageUtils.getBoolean(app, "logined"));
		assertEquals("", StorageUtils.getString(app, "session_token"));
		assertEquals("", StorageUtils.getString(app, "doctor_info"));
		// The old token now answering 401 shows the server ended the session, not only the app.
		Backend.waitFor(() -> !socket.connected() && Backend.call("GET", doctor, null, token).contains("\"code\":401"));

		// The OK result goes back to home under the same intent, which opens the login chooser and
		// finishes home.
		shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null);
		assertEquals(LoginSelectActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}
}
