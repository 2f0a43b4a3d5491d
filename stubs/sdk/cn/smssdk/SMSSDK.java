/*
 * Stand-in for the SMS verification SDK (cn.smssdk.SMSSDK), which no registry serves.
 * getVerificationCode asks the local replacement of the SMS vendor (host sms.example, pointed at this machine by
 * stubs/hosts) to text a code to the phone; the backend later checks that code in registerByPhone/resetPasswordByPhone.
 */
package cn.smssdk;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SMSSDK {

	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final String SEND_URL = "http://sms.example/sms/send";

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static String appKey;

	/**
	 * The context and secret are ignored here and only the key is kept for the request body,
	 * whereas the vendor's SDK initialises with all three.
	 */
	public static void initSDK(Context context, String key, String secret) {
		appKey = key;
	}

	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			if (!handlers.contains(handler)) {
				handlers.add(handler);
			}
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
		}
	}

	public static void unregisterAllEventHandler() {
		synchronized (handlers) {
			handlers.clear();
		}
	}

	public static void getVerificationCode(final String zone, final String phone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (EventHandler handler : snapshot()) {
					handler.beforeEvent(EVENT_GET_VERIFICATION_CODE, phone);
				}
				Throwable error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(SEND_URL).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					String body = "{\"appkey\":\"" + appKey + "\",\"zone\":\"" + zone + "\",\"phone\":\"" + phone + "\"}";
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					int status = conn.getResponseCode();
					InputStream in = status < 300 ? conn.getInputStream() : conn.getErrorStream();
					if (in != null) {
						in.close();
					}
					if (status >= 300) {
						error = new Throwable("发送验证码失败(" + status + ")");
					}
				} catch (Exception e) {
					error = new Throwable("发送验证码失败: " + e, e);
				}
				for (EventHandler handler : snapshot()) {
					if (error == null) {
						handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
					} else {
						handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error);
					}
				}
			}
		}).start();
	}

	private static List<EventHandler> snapshot() {
		synchronized (handlers) {
			return new ArrayList<EventHandler>(handlers);
		}
	}
}
