/*
 * Reads the screen width and height in pixels from the given context's resource display metrics,
 * fresh on each call.
 */
package com.privania.android.pet.doctor.utils;

import android.content.Context;

public class ScreenUtils {

    /** 屏幕宽度(像素) */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度(像素) */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
