/*
 * Hides the soft keyboard for the window that the given view is attached to.
 */
package com.privania.android.pet.doctor.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /** 隐藏软键盘 */
    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies the window token; with flags 0, no hide condition is set.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
