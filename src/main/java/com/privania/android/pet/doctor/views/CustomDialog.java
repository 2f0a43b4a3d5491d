/*
 * Passes the theme to Dialog and installs the caller's view as content inside the constructor,
 * before any show().
 */
package com.privania.android.pet.doctor.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 使用指定主题、以传入的 View 为内容的对话框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, View contentView, int themeResId) {
        super(context, themeResId);
        setContentView(contentView);
    }
}
