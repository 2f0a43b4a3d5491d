/*
 * Robolectric test of the in-app upgrade flow against the test backend. Each check opens Home,
 * runs the CheckAndUpdateAppService that Home starts, and waits until the service stores a
 * non-empty last_app_update_time. When version "0" is published through /_admin/upgrade, the
 * latest dialog must not be an UpdateDialog. When version "2" is published, the dialog must show
 * that version, its description and a size in KB. Confirming the dialog starts a download whose
 * progress notification ends at 100%, and Home then starts an install intent for the downloaded
 * file, which is read as a zip. The @After step publishes "0" again and destroys every screen
 * collected in opened.
 */
package com.privania.android.pet.doctor.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.activity.HomeActivity;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.views.UpdateDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Every Home controller built by homeChecked, kept so that withdrawTheUpgrade can destroy them
	 * once the test ends.
	 */
	private final List<ActivityController<HomeActivity>> opened = new ArrayList<>();

	@Before
	public void signIn() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Backend.signedInDoctor(2);
	}

	/** Withdraws the upgrade, which the other tests' Home screens would be offered too, and destroys this test's screens. */
	@After
	public void withdrawTheUpgrade() {
		Backend.call("POST", "/_admin/upgrade", "{\"version\":\"0\"}");
		for (ActivityController<HomeActivity> home : opened) {
			home.destroy();
		}
	}

	/** Opens Home and runs the update check service it starts, until the check has been answered. */
	private HomeActivity homeChecked() {
		// Clearing the stored check time gives the wait at the end a value to watch: it stays
		// empty until the service records a new check.
		StorageUtils.save(app, "last_app_update_time", "");
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
		opened.add(screen);
		// Robolectric records started services instead of running them, so the test takes the
		// intent Home started and runs the service by hand.
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals(CheckAndUpdateAppService.class.getName(), check.getComponent().getClassName());
		// startCommand(0, 1) delivers the intent with no flags and start id 1.
		Robolectric.buildService(CheckAndUpdateAppService.class, check).create().startCommand(0, 1);
		Backend.waitFor(() -> !StorageUtils.getString(app, "last_app_update_time").isEmpty());
		return screen.get();
	}

	/**
	 * Finds a posted notification by its ticker text, or returns null if none matches;
	 * String.valueOf turns a null ticker into "null", so equals never throws.
	 */
	private Notification notification(String ticker) {
		for (Notification n : shadowOf(notifications).getAllNotifications()) {
			if (ticker.equals(String.valueOf(n.tickerText))) {
				return n;
			}
		}
		return null;
	}

	@Test
	public void onlyANewerVersionIsOfferedAndItsDownloadGoesToTheInstaller() throws Exception {
		// Publishing "0" first offers a version that is not newer, so this first check must end
		// without an UpdateDialog.
		Backend.call("POST", "/_admin/upgrade", "{\"version\":\"0\"}");
		homeChecked();
		assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);

		Backend.call("POST", "/_admin/upgrade", "{\"version\":\"2\",\"description\":\"修复了几个问题\"}");
		HomeActivity home = homeChecked();
		// The dialog can appear after the check time is written, so the test waits for it
		// separately.
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
		assertEquals("2", ((TextView) dialog.findViewById(R.id.new_app_version)).getText().toString());
		assertEquals("修复了几个问题", ((TextView) dialog.findViewById(R.id.new_app_content)).getText().toString());
		// Only the unit is checked, because the size is that of the package the backend builds.
		assertTrue(((TextView) dialog.findViewById(R.id.new_app_size)).getText().toString().endsWith("KB"));

		dialog.findViewById(R.id.btn_confirm).performClick();
		// The progress notification is caught under its start ticker right after the click; its
		// views are read only after the completion notification appears.
		Notification progress = notification("下载开始");
		assertNotNull(progress);
		Backend.waitFor(() -> notification("新版本下载完成") != null);
		assertNull(notification("下载出错"));
		// The progress notification's views, as the status bar shows them once the download is through.
		View shown = progress.contentView.apply(app, null);
		assertEquals(100, ((ProgressBar) shown.findViewById(R.id.ProgressBar01)).getProgress());
		assertEquals("100%", ((TextView) shown.findViewById(R.id.notification_progress)).getText().toString());

		// Home, not the service, starts the installer intent, and its data URI names the
		// downloaded file.
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		try (ZipFile zip = new ZipFile(apk)) {
			// The backend's package for a version is a zip whose version.txt begins with that
			// version and a newline, so this shows the file came from the newly published "2".
			assertTrue(new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(), StandardCharsets.UTF_8).startsWith("2\n"));
		}
		// Tapping the completion notification must open the same file as the installer intent.
		assertEquals(install.getData(), shadowOf(notification("新版本下载完成").contentIntent).getSavedIntent().getData());
		apk.delete();
	}
}
