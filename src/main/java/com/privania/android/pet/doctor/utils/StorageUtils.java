/*
 * Stores and reads single values in the shared preferences file named by FILE_NAME, with one
 * setter and one getter per value type. Every setter writes one key and commits it at once, and
 * does nothing when the context is null. The getters open the same file and return a default for a
 * missing key: an empty string, 0 or false, or true for the switch and first-reply reads.
 * setSwitchStatus and setMessageBarClose write fixed keys instead of taking one.
 */
package com.privania.android.pet.doctor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * sharedPreference封装帮助类
 *
 */
public class StorageUtils {
	/**
	 * All methods share this one file, and a key holds one type, so reading it with a getter of
	 * another type throws ClassCastException.
	 */
	public static final String FILE_NAME = "pet";

	public static void save(Context activity, String key, String value) {
		if (activity != null) {
			SharedPreferences preferences =activity.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
			Editor editor = preferences.edit();
			// commit writes before returning, so the value can be read on the next line; its
			// boolean result is ignored.
			editor.putString(key, value).commit();
		}
	}

	public static void save(Context activity, String key, int value) {
		if (activity != null) {
			SharedPreferences preferences =activity.getSharedPreferences(FILE_NAME,Context.MODE_APPEND);
			Editor editor = preferences.edit();
			editor.putInt(key, value).commit();
		}
	}

	public static String getString(Context activity, String key) {
		// Unlike the setters, the getters have no null check, so a null context throws
		// NullPointerException.
		SharedPreferences preferences = activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}
	
	public static int getInt(Context activity, String key) {
		SharedPreferences preferences = activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return preferences.getInt(key, 0);
	}
	
	public static void save(Context activity, String key, boolean value) {
		if (activity != null) {
			SharedPreferences preferences =activity.getSharedPreferences(FILE_NAME,Context.MODE_APPEND);
			Editor editor = preferences.edit();
			editor.putBoolean(key, value).commit();
		}
	}
	
	public static void save(Context activity, String key, long value) {
		if (activity != null) {
			SharedPreferences preferences =activity.getSharedPreferences(FILE_NAME,Context.MODE_APPEND);
			Editor editor = preferences.edit();
			editor.putLong(key, value).commit();
		}
	}
	
	public static long getLong(Context activity, String key) {
		SharedPreferences preferences = activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// 0 also means the key is missing. TimeUtil.getCurrentTime reads ntp_time this way and
		// adds no offset when it gets 0.
		return preferences.getLong(key, 0);
	}

	public static boolean getBoolean(Context activity, String key) {
		SharedPreferences preferences = activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, false);
	}

	public static boolean getSwitchStatus(Context activity, String key) {
		SharedPreferences preferences = activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Defaults to true, so a switch that was never saved counts as on. It matches
		// setSwitchStatus only when key is "message_notify".
		return preferences.getBoolean(key, true);
	}
	
	public static void setSwitchStatus(Context activity,boolean isOpen) {
		if (activity != null) {
			SharedPreferences preferences = activity.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
			Editor editor = preferences.edit();
			editor.putBoolean("message_notify", isOpen).commit();
		}
	}
	
	public static boolean getFirstReply(Context activity, String key) {
		SharedPreferences preferences = activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, true);
	}
	
	public static void setMessageBarClose(Context activity,boolean isClosed) {
		if (activity != null) {
			SharedPreferences preferences =activity.getSharedPreferences(FILE_NAME,Context.MODE_APPEND);
			Editor editor = preferences.edit();
			editor.putBoolean("messagebar_closed", isClosed).commit();
		}
	}
}
