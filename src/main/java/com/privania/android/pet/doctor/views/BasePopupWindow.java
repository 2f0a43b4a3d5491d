/*
 * Builds a popup that spans the full width and is as tall as its content. The content comes from
 * the subclass through getPopupView, which the constructor calls before it sets the size, focus,
 * animation and transparent background.
 */
package com.privania.android.pet.doctor.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.privania.android.pet.doctor.R;

/**
 * 底部弹出窗口的基类：子类在 getPopupView 里返回内容布局，构造完成后可用 mMenuView 查找控件。
 * getPopupView 在父类构造里调用，此时子类的字段还没有初始化。
 */
public abstract class BasePopupWindow extends PopupWindow {

    protected View mMenuView;

    public BasePopupWindow(Activity context) {
        super(context);
        mMenuView = getPopupView(LayoutInflater.from(context));
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.SelectPicPopupAnimation);
        // 设置透明背景，使返回键和点击外部可关闭窗体
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * Called exactly once per instance, with an inflater taken from the activity. The returned
     * view becomes the popup content and the value of mMenuView.
     */
    public abstract View getPopupView(LayoutInflater inflater);
}
