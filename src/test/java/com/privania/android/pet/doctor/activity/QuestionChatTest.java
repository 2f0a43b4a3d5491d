/*
 * End-to-end tests of the question chat screen against the test backend and its socket server.
 * Before each test a status-2 doctor is signed in. grabbedQuestion creates an owner's question
 * with a photo and grabs it over the app's socket. open builds a chat from extras and records its
 * controller so the After hook can pause, stop and destroy every chat a test opened. The tests
 * read messages from the MessageAdapter behind the pull-to-refresh list and check the owner's side
 * through the backend's owner endpoints.
 */
package com.privania.android.pet.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Ack;
import com.google.gson.Gson;
import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.adapters.MessageAdapter;
import com.privania.android.pet.doctor.db.UserDBManager;
import com.privania.android.pet.doctor.entities.MessageItem;
import com.privania.android.pet.doctor.entities.Question;
import com.privania.android.pet.doctor.event.UploadingObject;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;
import com.privania.android.pet.doctor.talk.SocketIOMananger;
import com.privania.android.pet.doctor.talk.TalkUtils;
import com.privania.android.pet.doctor.utils.SelectPictureUtils;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.TimeUtil;
import com.privania.android.pet.doctor.utils.UploadCloudManager;

import de.greenrobot.event.EventBus;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionChatTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private String phone;
	private String doctorId;
	/**
	 * Controllers of every chat this test opened, in opening order; the last entry is the most
	 * recently opened chat.
	 */
	private final List<ActivityController<QuestionChatActivity>> opened = new ArrayList<>();

	@Before
	public void signIn() {
		phone = Backend.signedInDoctor(2);
		doctorId = StorageUtils.getString(app, "user_id");
	}

	@After
	public void close() {
		for (ActivityController<QuestionChatActivity> chat : opened) {
			chat.pause().stop().destroy();
		}
	}

	/** A pet owner's new question (pet, one photo, owner with avatar), grabbed with the app's socket evt. */
	private Question grabbedQuestion() throws Exception {
		// The same generated 40×30 JPEG, Base64-encoded, serves as both the owner's avatar and the
		// single question photo.
		String jpeg = Base64.getEncoder().encodeToString(Files.readAllBytes(jpeg(new File(app.getCacheDir(), "q.jpg")).toPath()));
		JSONObject q = Backend.json("POST", "/_owner/question", "{\"owner\":{\"nickname\":\"Ann\",\"avatar\":\"" + jpeg
				+ "\"},\"pet\":{\"nickname\":\"Lucky\",\"breed\":\"Beagle\"},\"symptom\":\"coughs at night\",\"photos\":[\"" + jpeg + "\"]}");
		AtomicReference<Object> ack = new AtomicReference<>();
		// The grab is emitted on the app's own socket with the object TalkUtils builds, passing
		// the question id in both id slots; the ack's first argument is the server's reply.
		SocketIOMananger.getInstance(app).getSocket().emit("evt",
				TalkUtils.getGrabObject(doctorId, q.getString("user_id"), q.getString("id"), q.getString("id"), app),
				(Ack) args -> ack.set(args[0]));
		Backend.waitFor(() -> ack.get() != null);
		// isNull is true for a missing or JSON-null err, which is read as the grab being accepted.
		assertTrue(((JSONObject) ack.get()).isNull("err"));
		// The backend's JSON is parsed into the app's Question entity so it can go into the chat's
		// extras as a Serializable.
		return new Gson().fromJson(q.toString(), Question.class);
	}

	private static File jpeg(File file) throws IOException {
		// Writes a blank 40×30 RGB image; its pixels do not matter, only that the file is a
		// readable JPEG.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	private QuestionChatActivity open(Bundle extras) {
		ActivityController<QuestionChatActivity> chat = Robolectric.buildActivity(QuestionChatActivity.class,
				new Intent(app, QuestionChatActivity.class).putExtras(extras));
		// Recorded before setup, so the chat is torn down after the test even if setup or a later
		// assertion fails.
		opened.add(chat);
		return chat.setup().get();
	}

	/** The extras the ongoing/finished lists and the grab put (comeFrom 1 or 3). */
	private QuestionChatActivity openFromList(Question q, int comeFrom) {
		Bundle b = new Bundle();
		b.putString("sid", doctorId);
		b.putString("rid", q.getUser_id());
		b.putString("qid", q.getId());
		b.putSerializable("question", q);
		b.putInt("comeFrom", comeFrom);
		return open(b);
	}

	private static ListView list(Activity chat) {
		return ((PullToRefreshListView) chat.findViewById(R.id.listview)).getRefreshableView();
	}

	private static MessageAdapter messages(Activity chat) {
		return (MessageAdapter) ((HeaderViewListAdapter) list(chat).getAdapter()).getWrappedAdapter();
	}

	private static MessageItem last(Activity chat) {
		// Asks for index -1 on an empty adapter, so callers wait for rows before using it.
		return messages(chat).getItem(messages(chat).getCount() - 1);
	}

	/** The chat row of the last message as the adapter draws it. */
	private static View lastRow(Activity chat) {
		// With no recycled view, getView builds a new row, so flags read from it reflect the
		// item's current state.
		return messages(chat).getView(messages(chat).getCount() - 1, null, list(chat));
	}

	private static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static JSONArray ownerView(Question q) throws Exception {
		return new JSONArray(Backend.call("GET", "/_owner/messages?qid=" + q.getId(), null));
	}

	private static JSONObject ownerMessage(Question q, String type, String key, String value) {
		return Backend.json("POST", "/_owner/message", "{\"qid\":\"" + q.getId() + "\",\"type\":\"" + type + "\",\"" + key + "\":\"" + value + "\"}");
	}

	private void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// true installs a connected Wi-Fi NetworkInfo; false clears the active network, so
		// connectivity checks see none.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void chatOpensAfterAGrabFromTheBarAndFromANotification() throws Exception {
		Question q = grabbedQuestion();
		ownerMessage(q, "text", "body", "is it serious?");

		// comeFrom 3 is the grab path: opening shows the grab success toast and the question, pet
		// and photo from the passed Question.
		QuestionChatActivity chat = openFromList(q, 3);
		assertEquals(app.getString(R.string.tip_grab_success), ShadowToast.getTextOfLatestToast());
		assertEquals("coughs at night", ((TextView) chat.findViewById(R.id.tv_illness_desc)).getText().toString());
		assertEquals("Lucky", ((TextView) chat.findViewById(R.id.tv_petinfo)).getText().toString());
		assertEquals(1, ((GridView) chat.findViewById(R.id.gridview_photos)).getAdapter().getCount());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_chatmain_text).getVisibility());
		// The owner's message was sent before the chat opened, so it arrives through history.
		Backend.waitFor(() -> messages(chat).getCount() == 1);
		// The owner's details come from GET /user/{id}, are stored, and give the incoming row its avatar.
		String avatar = new UserDBManager(app).queryById(q.getUser_id()).getAvatar_id();
		assertNotNull(avatar);
		assertTrue(last(chat).isComMsg());
		assertEquals(avatar, last(chat).getHeadImg());
		assertEquals("is it serious?", text(lastRow(chat), R.id.tv_chat_text));

		// The new-message bar gives only the ids; a notification only the qid: both fetch the question.
		Bundle bar = new Bundle();
		bar.putString("sid", doctorId);
		bar.putString("rid", q.getUser_id());
		bar.putString("qid", q.getId());
		bar.putInt("comeFrom", 0);
		Bundle push = new Bundle();
		push.putString("qid", q.getId());
		push.putInt("comeFrom", 2);
		// Neither bundle carries a Question object, so the description and the message can only
		// appear after the chat fetches them by qid.
		for (Bundle extras : new Bundle[] { bar, push }) {
			QuestionChatActivity other = open(extras);
			Backend.waitFor(() -> messages(other).getCount() == 1);
			assertEquals("coughs at night", ((TextView) other.findViewById(R.id.tv_illness_desc)).getText().toString());
			assertEquals("is it serious?", last(other).getBody());
		}
		// Back from the camera or the background, the chat opened from the notification still shows new messages.
		ownerMessage(q, "text", "body", "it got worse");
		// The first chat, still running, receives the owner's new message live.
		Backend.waitFor(() -> "it got worse".equals(last(chat).getBody()));
		// Pauses and resumes the last-opened chat, the one from the notification, then checks it
		// still receives a later message.
		opened.get(opened.size() - 1).pause().resume();
		ownerMessage(q, "text", "body", "now?");
		QuestionChatActivity pushed = opened.get(opened.size() - 1).get();
		Backend.waitFor(() -> "now?".equals(last(pushed).getBody()));

		// A message of a year ago, on the same day of the month, is labelled with its date.
		Calendar yearOn = Calendar.getInstance();
		yearOn.add(Calendar.YEAR, 1);
		// Stores a one-year offset, so the adapter sees the first message as a year old; its row's
		// date label must then equal TimeUtil.getTime of that message's time.
		StorageUtils.save(app, "ntp_time", yearOn.getTimeInMillis() - System.currentTimeMillis());
		assertEquals(TimeUtil.getTime(messages(chat).getItem(0).getTime()),
				text(messages(chat).getView(0, null, list(chat)), R.id.tv_datetime));
	}

	@Test
	public void textIsSentAsUsrAndShownSent() throws Exception {
		Question q = grabbedQuestion();
		QuestionChatActivity chat = openFromList(q, 1);
		Backend.waitFor(() -> messages(chat).getCount() == 0);

		// Text of only spaces is refused with a toast and adds no row.
		send(chat, "   ");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, messages(chat).getCount());

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("give water");
		// The attachment panel stays hidden while text is typed.
		assertEquals(View.GONE, chat.findViewById(R.id.ll_chatmain_affix).getVisibility());
		chat.findViewById(R.id.btn_send).performClick();
		// The row is added at once as an outgoing message, before the server answers.
		assertEquals("give water", last(chat).getBody());
		assertFalse(last(chat).isComMsg());
		Backend.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// Status values seen in these tests: 1 sent, 0 failed, 2 refused by a closed question, 3
		// uploading.
		assertEquals(1, last(chat).getStatus());
		assertFalse(shown(lastRow(chat), R.id.iv_fail_resend));
		JSONObject stored = ownerView(q).getJSONObject(0);
		assertEquals(doctorId, stored.getString("sid"));
		// The owner's side nests the message under data.data, with the doctor's id as sid.
		assertEquals("give water", stored.getJSONObject("data").getJSONObject("data").getString("body"));
	}

	@Test
	public void refusedTextShowsFailedWithResend() throws Exception {
		Question q = grabbedQuestion();
		QuestionChatActivity chat = openFromList(q, 1);
		// Closing the question first means every send from here on is refused by the server.
		Backend.call("POST", "/_owner/close", "{\"qid\":\"" + q.getId() + "\"}");

		// Two texts sent before the first answer (the connection is back after both): each gets its own.
		SocketIOMananger.getInstance(chat).disconnectSocketIO();
		send(chat, "are you there?");
		send(chat, "still there?");
		SocketIOMananger.getInstance(chat).connectSocketIO();
		// Both rows reach status 2, so each queued send got its own answer instead of both answers
		// landing on one row.
		Backend.waitFor(() -> last(chat).getStatus() == 2 && messages(chat).getItem(0).getStatus() == 2);
		Backend.waitFor(() -> app.getString(R.string.tip_send_error).equals(ShadowToast.getTextOfLatestToast()));
		View row = lastRow(chat);
		assertTrue(shown(row, R.id.iv_fail_resend));
		// Resending a refused message is refused again, with the closed-question toast.
		row.findViewById(R.id.iv_fail_resend).performClick();
		Backend.waitFor(() -> "发送失败，问题已关闭".equals(ShadowToast.getTextOfLatestToast()));

		// Logged in elsewhere: the socket's session has ended (code 4).
		Backend.call("POST", "/2.0.0/doctor/login", "{\"phone\":\"" + phone + "\",\"password\":\"" + Backend.PASSWORD + "\"}");
		send(chat, "hello?");
		// showedToast looks at every toast shown, not only the latest.
		Backend.waitFor(() -> ShadowToast.showedToast("登录超时"));
		assertEquals(0, last(chat).getStatus());
		assertTrue(shown(lastRow(chat), R.id.iv_fail_resend));
		// Nothing reached the owner: the earlier texts were refused by the closed question and
		// this one by the ended session.
		assertEquals(0, ownerView(q).length());
	}

	/** Collects the upload progress events the chat rows get. */
	public static class Progress {
		/**
		 * A copy-on-write list, so events added from another thread can be read by the test
		 * thread.
		 */
		final List<UploadingObject> events = new CopyOnWriteArrayList<>();

		/**
		 * The de.greenrobot EventBus delivers posted objects to public methods named onEvent whose
		 * parameter matches their type.
		 */
		public void onEvent(UploadingObject o) {
			events.add(o);
		}
	}

	/** The device's media store as the camera intent uses it (scan_file): the photo keeps its file uri. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers every call, whatever its method name, by wrapping arg as a file uri under
			// EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void picturesFromAlbumAndCameraAreUploadedAndSent() throws Exception {
		// Registers the provider under the media store authority, so the app's media store calls
		// reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Question q = grabbedQuestion();
		QuestionChatActivity chat = openFromList(q, 1);
		Progress progress = new Progress();
		EventBus.getDefault().register(progress);

		chat.findViewById(R.id.ib_chatmain_affix_album).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A picked image the media store does not know is refused.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		assertEquals("找不到您想要的图片", ShadowToast.getTextOfLatestToast());
		assertEquals(0, messages(chat).getCount());
		assertEquals("", SelectPictureUtils.handleSelectPhotoData(chat, new Intent().setData(Uri.parse("content://media/external/images/media/9"))));
		File picked = jpeg(new File(app.getCacheDir(), "album.jpg"));
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// While uploading, the row's body is the local file uri and its status is 3, drawn with a
		// cover and 0%.
		assertEquals("file://" + picked.getPath(), last(chat).getBody());
		assertEquals(3, last(chat).getStatus());
		View sending = lastRow(chat);
		assertTrue(shown(sending, R.id.v_cover));
		assertEquals("0%", text(sending, R.id.tv_percent));
		Backend.waitFor(() -> last(chat).getStatus() == 1);
		// A fresh upload token was fetched and kept; progress went to this row.
		assertFalse(StorageUtils.getString(app, "qn_token").isEmpty());
		assertFalse(progress.events.isEmpty());
		assertEquals(0, progress.events.get(0).getIndex());
		assertFalse(shown(lastRow(chat), R.id.tv_percent));
		JSONObject pic = ownerView(q).getJSONObject(0).getJSONObject("data").getJSONObject("data");
		assertEquals("pic", pic.getString("type"));
		// The owner receives the uploaded image's id as the pic body, and the backend serves
		// content under that id.
		assertEquals(last(chat).getUploadImageId(), pic.getString("body"));
		assertTrue(Backend.call("GET", "/" + pic.getString("body"), null).length() > 0);

		// The camera writes to the file the app names; the stored token is used.
		String token = StorageUtils.getString(app, "qn_token");
		chat.findViewById(R.id.ib_chatmain_affix_take_picture).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names its output file; the test writes the JPEG there itself and
		// returns a result with no data.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(new File(out.getPath()));
		assertNotNull(SelectPictureUtils.handlerTakePhotoData(new Intent(), out.getPath()));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		Backend.waitFor(() -> last(chat).getStatus() == 1);
		assertEquals(2, ownerView(q).length());
		assertEquals(token, StorageUtils.getString(app, "qn_token"));

		// Logged in elsewhere: the picture is uploaded, but its message is refused (code 4) and shows failed.
		Backend.call("POST", "/2.0.0/doctor/login", "{\"phone\":\"" + phone + "\",\"password\":\"" + Backend.PASSWORD + "\"}");
		chat.findViewById(R.id.ib_chatmain_affix_album).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(jpeg(new File(app.getCacheDir(), "album2.jpg")))));
		Backend.waitFor(() -> last(chat).getStatus() == 0);
		assertTrue(ShadowToast.showedToast("登录超时"));
		assertTrue(shown(lastRow(chat), R.id.iv_fail_resend));
		assertEquals(2, ownerView(q).length());
		EventBus.getDefault().unregister(progress);
	}

	@Test
	public void messagesThatFailedOfflineAreResent() throws Exception {
		Question q = grabbedQuestion();
		QuestionChatActivity chat = openFromList(q, 1);
		Backend.waitFor(() -> SocketIOMananger.mSocket.connected());

		// Offline, and the connection is down.
		online(false);
		SocketIOMananger.getInstance(chat).disconnectSocketIO();
		send(chat, "rest a day");
		// With no network the send fails at once with status 0; no wait is needed.
		assertEquals(0, last(chat).getStatus());
		online(true);
		// Resend is tapped while the socket is still down; the wait below expects the resend
		// success toast once it reconnects.
		lastRow(chat).findViewById(R.id.iv_fail_resend).performClick();
		SocketIOMananger.getInstance(chat).connectSocketIO();
		Backend.waitFor(() -> ShadowToast.showedToast("消息重发成功"));
		assertEquals(1, last(chat).getStatus());

		// A picture chosen offline is not uploaded; resent online, a stale stored token is replaced.
		online(false);
		chat.findViewById(R.id.ib_chatmain_affix_album).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(jpeg(new File(app.getCacheDir(), "offline.jpg")))));
		assertEquals(0, last(chat).getStatus());
		// The stored token is still empty because none was fetched while offline.
		assertTrue(StorageUtils.getString(app, "qn_token").isEmpty());
		online(true);
		// Builds a token of the form ak:sig:payload whose URL-safe Base64 payload has a deadline
		// of 1, which the app must treat as expired and replace on resend.
		String expired = Base64.getUrlEncoder().encodeToString("{\"scope\":\"app-ugc\",\"deadline\":1}".getBytes());
		StorageUtils.save(app, "qn_token", "ak:sig:" + expired);
		lastRow(chat).findViewById(R.id.iv_fail_resend).performClick();
		Backend.waitFor(() -> last(chat).getStatus() == 1);
		assertFalse(("ak:sig:" + expired).equals(StorageUtils.getString(app, "qn_token")));
		JSONArray stored = ownerView(q);
		assertEquals("pic", stored.getJSONObject(stored.length() - 1).getJSONObject("data").getJSONObject("data").getString("type"));
	}

	@Test
	public void liveOwnerMessagesShowOnceAndAClosedEvaluatedQuestionReopensClosed() throws Exception {
		Question q = grabbedQuestion();
		QuestionChatActivity chat = openFromList(q, 1);
		Backend.waitFor(() -> SocketIOMananger.mSocket.connected());

		ownerMessage(q, "text", "body", "he ate now");
		Backend.waitFor(() -> messages(chat).getCount() == 1);
		String jpeg = Base64.getEncoder().encodeToString(Files.readAllBytes(jpeg(new File(app.getCacheDir(), "o.jpg")).toPath()));
		JSONObject pic = ownerMessage(q, "pic", "image", jpeg);
		// msgType 2 marks the picture; the text still sits at index 0, so each live message was
		// added once.
		Backend.waitFor(() -> last(chat).getMsgType() == 2);
		assertEquals("he ate now", messages(chat).getItem(0).getBody());
		assertTrue(last(chat).isComMsg());

		// Tapping the picture opens it in the image browser.
		lastRow(chat).findViewById(R.id.iv_chat_item_photo).performClick();
		Intent browse = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
		String body = pic.getJSONObject("data").getJSONObject("data").getString("body");
		// The browser gets a full URL built from the image host and the message's stored body.
		assertEquals("http://images.chatcdn.example/" + body, browse.getStringArrayListExtra("photos").get(0));
		ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, browse).setup().get();
		assertEquals(1, ((ViewPager) browser.findViewById(R.id.vp_image)).getAdapter().getCount());

		// A message of a type the chat has no row for (history shows it as an empty row).
		ownerMessage(q, "voice", "body", "0:05");
		// The voice message still adds a row, making three.
		Backend.waitFor(() -> messages(chat).getCount() == 3);

		// The owner closes and evaluates: the chat's sends are refused; reopened from the finished list it shows
		// the closed state and the evaluation.
		Backend.call("POST", "/_owner/close", "{\"qid\":\"" + q.getId() + "\"}");
		JSONObject evaluated = Backend.json("POST", "/_owner/evaluate", "{\"qid\":\"" + q.getId()
				+ "\",\"evaluation\":2,\"user_comment\":\"great help\"}");
		send(chat, "bye");
		// After the close the send is refused with status 2, and the refused text stays as the
		// fourth row.
		Backend.waitFor(() -> last(chat).getStatus() == 2);
		assertEquals(4, messages(chat).getCount());

		// The Question parsed from the evaluate response carries the closed state and the
		// evaluation, which the chat uses to hide the input bar and show the status panel.
		QuestionChatActivity closed = openFromList(new Gson().fromJson(evaluated.toString(), Question.class), 1);
		assertEquals(View.GONE, closed.findViewById(R.id.ll_chatmain_text).getVisibility());
		assertEquals(View.VISIBLE, closed.findViewById(R.id.ll_question_status).getVisibility());
		assertEquals("用户评价：很满意", ((TextView) closed.findViewById(R.id.tv_user_evaluation)).getText().toString());
		TextView comment = (TextView) closed.findViewById(R.id.tv_evaluation_text);
		assertEquals("great help", comment.getText().toString());
		assertEquals(View.VISIBLE, comment.getVisibility());
		// History reloads the three owner messages; the refused text is not among them.
		Backend.waitFor(() -> messages(closed).getCount() == 3);
		assertNotNull(lastRow(closed));
	}

	private void pickFromAlbum(Activity chat, String name) throws IOException {
		chat.findViewById(R.id.ib_chatmain_affix_album).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(jpeg(new File(app.getCacheDir(), name)))));
	}

	@Test
	public void picturesAndATextSentTogetherGetTheirOwnResultsAndAFailedUploadShowsFailed() throws Exception {
		// Another question's chat, left open below, gets none of these pictures.
		Question earlier = grabbedQuestion();
		QuestionChatActivity below = openFromList(earlier, 1);
		send(below, "hello");
		Backend.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		Question q = grabbedQuestion();
		QuestionChatActivity chat = openFromList(q, 1);
		Backend.waitFor(() -> SocketIOMananger.mSocket.connected());
		pickFromAlbum(chat, "first.jpg");
		pickFromAlbum(chat, "second.jpg");
		send(chat, "two photos");
		// Items 0 and 1 are the two pictures, both sent; the text is the last row and has no
		// upload image id.
		Backend.waitFor(() -> messages(chat).getItem(0).getStatus() == 1 && messages(chat).getItem(1).getStatus() == 1);
		assertNull(last(chat).getUploadImageId());
		// The earlier question still has only its own hello, so no picture went to the chat opened
		// first.
		assertEquals(1, ownerView(earlier).length());

		// A picture whose file is gone shows failed.
		chat.findViewById(R.id.ib_chatmain_affix_album).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.jpg"))));
		Backend.waitFor(() -> last(chat).getStatus() == 0);

		// The upload host cannot be reached.
		Field uploads = UploadCloudManager.class.getDeclaredField("instance");
		uploads.setAccessible(true);
		uploads.set(null, null);
		String host = System.setProperty("upload.host", "127.0.0.1:9");
		try {
			pickFromAlbum(chat, "third.jpg");
			Backend.waitFor(() -> last(chat).getStatus() == 0);
		} finally {
			// setProperty returned the earlier value; restoring it and clearing the instance again
			// lets later uploads build a manager with the normal host.
			System.setProperty("upload.host", host);
			uploads.set(null, null);
		}
		assertTrue(shown(lastRow(chat), R.id.iv_fail_resend));

		// The upload token cannot be had.
		StorageUtils.save(app, "qn_token", "");
		Backend.call("POST", "/_admin/fail", "{\"path\":\"storage/token/app-ugc\"}");
		pickFromAlbum(chat, "fourth.jpg");
		Backend.waitFor(() -> last(chat).getStatus() == 0);
	}
}
