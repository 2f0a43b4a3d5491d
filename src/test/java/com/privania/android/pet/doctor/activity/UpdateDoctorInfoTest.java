/*
 * Exercises the doctor-profile editor. The first test covers changing the avatar through camera,
 * gallery and cropper results, the length counters, and the tag chips with their add, edit and
 * delete popups. The other tests cover saving to the server, the leave confirmation, a rejected
 * session and the encoding of a nickname update. Activity results are simulated by taking each
 * started intent with its expected request code and passing a result back through receiveResult.
 * writeJpeg puts a 40x40 JPEG at the intent's output path before the result arrives, and the Me
 * tab check later looks for that 40-pixel width. Taps go through click, which idles the main
 * looper so posted work has run before the next assertion.
 */
package com.privania.android.pet.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.fragments.MeFragmentTest;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.views.FlowLayout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateDoctorInfoTest {

	/**
	 * performClick alone leaves posted runnables queued; idling the main looper runs them, so
	 * popups and toasts exist when the test looks for them.
	 */
	private static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void popupClick(int id) {
		// Clicks inside the most recent PopupWindow, so it must follow the click that opened that
		// popup.
		click(Shadow.<ShadowApplication>extract(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Taps the add button, or a chip and then "edit" in its popup, and saves the text in the edit row. */
	private static void enterTag(UpdateDoctorInfoActivity screen, View tap, String tag) {
		click(tap);
		// A chip is a TextView and opens an action popup first; the add button is expected not to
		// be one and goes straight to the edit row.
		if (tap instanceof TextView) {
			popupClick(R.id.btn_edit);
		}
		// Advances the main looper 500 ms so anything the tap posted with a delay runs before the
		// edit row must be visible.
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_edit).getVisibility());
		((EditText) screen.findViewById(R.id.et_add_tag)).setText(tag);
		click(screen.findViewById(R.id.btn_save));
	}

	private static View last(FlowLayout tags) {
		// Returns the last child, which is the add button while fewer than five tags exist.
		return tags.getChildAt(tags.getChildCount() - 1);
	}

	private static ShadowActivity.IntentForResult started(Activity activity, int requestCode) {
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		// Fails at once if the screen started a different request, keeping each simulated result
		// matched to its request.
		assertEquals(requestCode, next.requestCode);
		return next;
	}

	/** Plays the camera or the cropper: a real small JPEG where the intent asks for its output. */
	private static void writeJpeg(Intent intent) throws Exception {
		// The output extra holds a file Uri, and its path is where the screen reads the picture
		// back.
		File file = new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Creates any missing parent directories so ImageIO can write the file.
		file.getParentFile().mkdirs();
		// A known 40x40 size lets the Me tab later recognise the new avatar by its bitmap width.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	private static void leave(UpdateDoctorInfoActivity screen, int button) {
		screen.onBackPressed();
		// Back press starts PopupActivity for a result with request code 7 instead of finishing.
		ShadowActivity.IntentForResult ask = started(screen, 7);
		PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, ask.intent).setup().get();
		popup.findViewById(button).performClick();
		// Hands the popup's result code back to the editor, which then stays open or finishes.
		shadowOf(screen).receiveResult(ask.intent, shadowOf(popup).getResultCode(), null);
	}

	@Test
	public void editDetailsFromTheMeTabSavesThemWithTheNewAvatarAndShowsThemAgain() throws Exception {
		Backend.signedInDoctor(2);
		HomeActivity home = MeFragmentTest.meTab();
		home.findViewById(R.id.layout_doctorinfo).performClick();
		// The Me tab's doctor-info row starts the editor with request code 1.
		UpdateDoctorInfoActivity screen = Robolectric.buildActivity(UpdateDoctorInfoActivity.class, started(home, 1).intent).setup().get();
		ShadowActivity shadow = shadowOf(screen);

		// Taken with the camera, crop cancelled; then chosen from the gallery and cropped. (Android below R
		// has the media scanner turn a file:// camera output into a content uri; Robolectric has none.)
		screen.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
		click(screen.findViewById(R.id.iv_doctor_avatar));
		popupClick(R.id.btn_take_photo);
		Intent camera = started(screen, 1).intent;
		writeJpeg(camera);
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		// A successful camera result leads straight to the cropper with request code 3, with the
		// camera's output Uri as its data.
		Intent crop = started(screen, 3).intent;
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		// After the crop is cancelled, the next started intent checked is the gallery's, so the
		// cancel must start nothing else.
		shadow.receiveResult(crop, Activity.RESULT_CANCELED, null);
		click(screen.findViewById(R.id.iv_doctor_avatar));
		popupClick(R.id.btn_pick_photo);
		// The gallery result reuses the camera file's Uri as the picked image, so the cropper
		// again receives a real file.
		shadow.receiveResult(started(screen, 2).intent, Activity.RESULT_OK, new Intent().setData(crop.getData()));
		crop = started(screen, 3).intent;
		// The cropper's own output JPEG is the picture the save uploads.
		writeJpeg(crop);
		shadow.receiveResult(crop, Activity.RESULT_OK, null);

		// the fields stop at the lengths their counters show
		((EditText) screen.findViewById(R.id.et_signature)).setText("猫".repeat(25));
		// 25 characters are cut to 20, so the counter shows the cap over itself; the self-intro
		// likewise stops at 100 of 105.
		assertEquals("20/20", text(screen.findViewById(R.id.tv_signature_words_count)));
		((EditText) screen.findViewById(R.id.et_self_intro)).setText("狗".repeat(105));
		assertEquals("100/100", text(screen.findViewById(R.id.tv_selfintro_words_count)));
		((EditText) screen.findViewById(R.id.et_signature)).setText("专治猫狗");
		// Four Chinese characters read 4/20, so the counter counts characters, not bytes.
		assertEquals("4/20", text(screen.findViewById(R.id.tv_signature_words_count)));
		((EditText) screen.findViewById(R.id.et_self_intro)).setText("十年临床经验");
		FlowLayout tags = screen.findViewById(R.id.tag_layout);
		// Two adds and then an edit of the first chip: 接骨 becomes 皮肤病, so the count stays at two
		// and the order is 皮肤病 then 驱虫.
		enterTag(screen, last(tags), "接骨");
		enterTag(screen, last(tags), "驱虫");
		enterTag(screen, tags.getChildAt(0), "皮肤病");
		assertEquals("2/5", text(screen.findViewById(R.id.tv_tags_count)));

		// A failed avatar upload (the upload SDK refuses a stored token it cannot read) closes the progress dialog.
		StorageUtils.save(screen, "qn_token", "stale");
		((ViewGroup) screen.findViewById(R.id.titlebar_layout)).getChildAt(2).performClick();
		// Waits for both the failure toast and the closed progress dialog, since either may come
		// first.
		Backend.waitFor(() -> "上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		// With the token cleared, the next save completes and finishes the screen.
		StorageUtils.save(screen, "qn_token", "");
		((ViewGroup) screen.findViewById(R.id.titlebar_layout)).getChildAt(2).performClick();
		Backend.waitFor(screen::isFinishing);
		// Reads the profile straight from the server as the signed-in doctor to see what the save
		// stored.
		JSONObject saved = new JSONObject(Backend.asDoctor("GET", "/2.0.0/doctor/" + StorageUtils.getString(screen, "user_id"), null));
		assertEquals("专治猫狗", saved.getString("signature"));
		assertEquals("十年临床经验", saved.getString("intro"));
		assertEquals("[{\"name\":\"皮肤病\"},{\"name\":\"驱虫\"}]", saved.getJSONArray("tags").toString());
		// The avatar id on the server matches the one kept in local storage.
		assertEquals(saved.getString("avatar_id"), StorageUtils.getString(screen, "avatar"));

		// Shown again: in the editor opened from the review screen, and in the Me tab with the new avatar.
		SignUpSuccessActivity review = Robolectric.buildActivity(SignUpSuccessActivity.class, new Intent().putExtra("status", 1)).setup().get();
		review.findViewById(R.id.btn_improve_info).performClick();
		UpdateDoctorInfoActivity reopened = Robolectric.buildActivity(UpdateDoctorInfoActivity.class, shadowOf(review).getNextStartedActivity()).setup().get();
		assertEquals("专治猫狗", text(reopened.findViewById(R.id.et_signature)));
		// The reopened editor loads the saved tags in their saved order.
		assertEquals("驱虫", text(((FlowLayout) reopened.findViewById(R.id.tag_layout)).getChildAt(1)));
		HomeActivity meAgain = MeFragmentTest.meTab();
		ImageView avatar = meAgain.findViewById(R.id.iv_doctor_avatar);
		// The avatar loads asynchronously; a 40-pixel-wide bitmap shows the uploaded JPEG reached
		// the Me tab.
		Backend.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 40);
		assertEquals("专治猫狗", MeFragmentTest.text(meAgain, R.id.tv_doctor_exp));
	}

	@Test
	public void tagRulesTheLeaveQuestionAndARejectedSession() {
		Backend.signedInDoctor(2);
		UpdateDoctorInfoActivity screen = Robolectric.buildActivity(UpdateDoctorInfoActivity.class).setup().get();
		FlowLayout tags = screen.findViewById(R.id.tag_layout);
		// Five adds reach the tag limit.
		for (String tag : new String[]{"a", "b", "c", "d", "e"}) {
			enterTag(screen, last(tags), tag);
		}
		assertEquals("5/5", text(screen.findViewById(R.id.tv_tags_count)));

		// Deleting the second tag brings the add button back; later chips still map to their tags.
		click(tags.getChildAt(1));
		popupClick(R.id.btn_confirm);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Four tags plus the restored add button make five children.
		assertEquals(5, tags.getChildCount());
		// Index 3 now shows e, which sat at index 4 before the delete; the edit must change e
		// itself.
		enterTag(screen, tags.getChildAt(3), "e2");
		assertEquals("e2", text(tags.getChildAt(3)));
		// Refused: a repeated tag, as an edit and as an add, and special characters.
		enterTag(screen, tags.getChildAt(0), "c");
		assertEquals("该标签已存在", ShadowToast.getTextOfLatestToast());
		// The last child is the add button here, so this is an add of a duplicate and is refused
		// too.
		enterTag(screen, last(tags), "a");
		assertEquals("该标签已存在", ShadowToast.getTextOfLatestToast());
		enterTag(screen, last(tags), "<script>");
		assertEquals("您输入的内容包含特殊字符", ShadowToast.getTextOfLatestToast());
		// None of the three refusals changed the count.
		assertEquals("4/5", text(screen.findViewById(R.id.tv_tags_count)));
		// After a refused edit, the add button adds.
		enterTag(screen, last(tags), "f");
		// The refused edit left a in place, and f is appended as the fifth tag at index 4.
		assertEquals("a", text(tags.getChildAt(0)));
		assertEquals("f", text(tags.getChildAt(4)));

		// Leaving asks first: cancel stays.
		leave(screen, R.id.btn_cancel);
		assertFalse(screen.isFinishing());

		// A session the server no longer knows: "验证信息错误" and the offline dialog.
		StorageUtils.save(screen, "session_token", "ended");
		((ViewGroup) screen.findViewById(R.id.titlebar_layout)).getChildAt(2).performClick();
		// The offline dialog is the fragment tagged logout; waiting for it means the server's
		// refusal was handled before the toast is read.
		Backend.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("logout") != null);
		assertEquals("验证信息错误", ShadowToast.getTextOfLatestToast());
		// The rejected session leaves the editor open beneath the dialog.
		assertFalse(screen.isFinishing());

		// The commit button in the leave popup finishes the editor.
		leave(screen, R.id.btn_commit);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aChineseNicknameReachesTheServerAsWritten() throws Exception {
		// Reaches the private AsyncHttpClient inside the HttpRequestHelper singleton to hook the
		// Apache client beneath it.
		Field field = HttpRequestHelper.class.getDeclaredField("client");
		field.setAccessible(true);
		AbstractHttpClient http = (AbstractHttpClient) ((AsyncHttpClient) field.get(HttpRequestHelper.getInstance())).getHttpClient();
		AtomicReference<String> sent = new AtomicReference<>();
		// Copies the body of any request whose URI ends in /user, decoded as UTF-8, into an
		// AtomicReference that the test thread reads.
		HttpRequestInterceptor capture = (request, context) -> {
			if (request.getRequestLine().getUri().endsWith("/user")) {
				sent.set(new String(EntityUtils.toByteArray(((HttpEntityEnclosingRequest) request).getEntity()), StandardCharsets.UTF_8));
			}
		};
		http.addRequestInterceptor(capture);
		try {
			// Both handlers are empty because only the outgoing body matters here, not the
			// server's answer.
			HttpRequestHelper.getInstance().changeUserMessage(RuntimeEnvironment.getApplication(), "小李医生", 1, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
			Backend.waitFor(() -> sent.get() != null);
		} finally {
			// Removing the interceptor in finally keeps the shared singleton client from capturing
			// requests in later tests.
			http.removeRequestInterceptorByClass(capture.getClass());
		}
		// Parsing the body as JSON and finding the same nickname shows the Chinese text went out
		// intact.
		assertEquals("小李医生", new JSONObject(sent.get()).getString("nickname"));
	}
}
