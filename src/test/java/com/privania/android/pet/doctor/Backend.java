package com.privania.android.pet.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.privania.android.pet.doctor.activity.LoginActivity;
import com.privania.android.pet.doctor.utils.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the other side of the app (pet owners and the admin, through the backend
 * replacement's /_owner and /_admin routes) and waiting for the app's asynchronous work.
 */
public final class Backend {

	public static final String PASSWORD = "secret12";

	private static final Random RANDOM = new Random();

	private Backend() {
	}

	/** Sends a request to the replacement on this machine and returns the body (any status). */
	public static String call(String method, String path, String json) {
		return call(method, path, json, null);
	}

	/** The same with the PET-SESSION-TOKEN header (when token is not null). */
	public static String call(String method, String path, String json, String token) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
			c.setRequestMethod(method);
			if (token != null) {
				c.setRequestProperty("PET-SESSION-TOKEN", token);
			}
			if (json != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = c.getOutputStream()) {
					out.write(json.getBytes(StandardCharsets.UTF_8));
				}
			}
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(body);
			}
			return body.toString(StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(method + " " + path, e);
		}
	}

	/** Sends a request as the signed-in doctor (the session token the app stored) and returns the body. */
	public static String asDoctor(String method, String path, String json) {
		return call(method, path, json, StorageUtils.getString(RuntimeEnvironment.getApplication(), "session_token"));
	}

	/** The signed-in doctor grabs these questions through the chat socket, as the app's grab does (evt, type grab). */
	public static void grab(String... qids) {
		try {
			IO.Options options = new IO.Options();
			options.forceNew = true;
			options.transports = new String[]{"websocket"};
			options.query = "token=" + StorageUtils.getString(RuntimeEnvironment.getApplication(), "session_token");
			Socket socket = IO.socket("http://127.0.0.1:3001", options);
			CountDownLatch acks = new CountDownLatch(qids.length);
			socket.connect();
			for (String qid : qids) {
				socket.emit("evt", new JSONObject().put("qid", qid).put("data", new JSONObject().put("type", "grab").put("key", qid)),
						(Ack) args -> acks.countDown());
			}
			boolean done = acks.await(10, TimeUnit.SECONDS);
			socket.disconnect();
			if (!done) {
				throw new AssertionError("grab not answered");
			}
		} catch (Exception e) {
			throw new IllegalStateException("grab", e);
		}
	}

	public static JSONObject json(String method, String path, String json) {
		try {
			return new JSONObject(call(method, path, json));
		} catch (Exception e) {
			throw new IllegalStateException(method + " " + path, e);
		}
	}

	/** Puts the app's process in front of the user or behind other apps, as BaseActivity and Utils.isAppOnForeground read it. */
	public static void appInForeground(boolean front) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = RuntimeEnvironment.getApplication().getPackageName();
		process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	/** Takes the network away, as NetworkUtils.isNetworkAvailable reads it (the next test has it again). */
	public static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	public static String newPhone() {
		return "13" + (100000000 + RANDOM.nextInt(900000000));
	}

	/** The code of the last SMS the replacement texted to this phone. */
	public static String smsCode(String phone) {
		return json("GET", "/_admin/sms?phone=" + phone, null).optString("code");
	}

	/** A doctor registered with PASSWORD through the API, then given this status by the admin. */
	public static String registerDoctor(int status) {
		String phone = newPhone();
		call("POST", "/sms/send", "{\"zone\":\"86\",\"phone\":\"" + phone + "\"}");
		call("POST", "/2.0.0/doctor/registerByPhone", "{\"code\":\"" + smsCode(phone) + "\",\"zone\":\"86\",\"phone\":\""
				+ phone + "\",\"password\":\"" + PASSWORD + "\"}");
		if (status != 0) {
			call("POST", "/_admin/doctor", "{\"phone\":\"" + phone + "\",\"status\":" + status + "}");
		}
		return phone;
	}

	/** Logs in through the app's LoginActivity, which stores the session. */
	public static LoginActivity login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		String before = StorageUtils.getString(RuntimeEnvironment.getApplication(), "session_token");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> login.isFinishing() || !StorageUtils.getString(RuntimeEnvironment.getApplication(), "session_token").equals(before));
		return login;
	}

	/** Another approved doctor (its own session, through the API) grabs these questions; the app's session stays. */
	public static void grabAsAnotherDoctor(String... qids) {
		String phone = registerDoctor(2);
		String token = json("POST", "/2.0.0/doctor/login", "{\"phone\":\"" + phone + "\",\"password\":\"" + PASSWORD + "\"}")
				.optString("session_token");
		String mine = StorageUtils.getString(RuntimeEnvironment.getApplication(), "session_token");
		StorageUtils.save(RuntimeEnvironment.getApplication(), "session_token", token);
		try {
			grab(qids);
		} finally {
			StorageUtils.save(RuntimeEnvironment.getApplication(), "session_token", mine);
		}
	}

	/** A registered doctor of this status, logged in through the app; returns the phone. */
	public static String signedInDoctor(int status) {
		String phone = registerDoctor(status);
		login(phone, PASSWORD);
		return phone;
	}

	/** Runs the main looper until the condition holds (the app's network answers come through it). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
