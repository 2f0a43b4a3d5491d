package com.privania.android.pet.doctor.utils;

import android.util.Log;

/**
 * android.util.Log throws on a null message, so messages go through String.valueOf first.
 */
public class LogUtils {

    public static void logd(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logi(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
