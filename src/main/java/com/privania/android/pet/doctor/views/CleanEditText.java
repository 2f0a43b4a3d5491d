/*
 * Uses the right compound drawable as a clear button. updateClearIcon runs after every focus and
 * text change and swaps only the right slot. onTouchEvent turns a finger release inside the right
 * padding area into clearing the text.
 */
package com.privania.android.pet.doctor.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右边显示清除图标，点击图标清空内容
 */
public class CleanEditText extends EditText {

    private Drawable clearDrawable;

    public CleanEditText(Context context) {
        super(context);
        init();
    }

    public CleanEditText(Context context, AttributeSet attrs) {
        // editTextStyle keeps the normal EditText look and input handling.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CleanEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is a square of 1.2 times the text size. For example, 16 px text gives a 19 px
        // icon, because the cast drops the 0.2.
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // getTotalPaddingRight includes the drawable and its padding, so left to right spans
            // the icon strip at the right edge. A release there clears the text and consumes the
            // event.
            int left = getWidth() - getTotalPaddingRight();
            int right = getWidth() - getPaddingRight();
            if (event.getX() >= left && event.getX() <= right) {
                // This fires onTextChanged, which hides the icon again now that the length is 0.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 只在获得焦点且有内容时显示清除图标，左、上、下的图标保持不变
     */
    private void updateClearIcon() {
        // onTextChanged already runs inside the super constructor, before init.
        if (clearDrawable == null) {
            return;
        }
        boolean visible = isFocused() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // setCompoundDrawables keeps the bounds set in init, so the icon keeps its size.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }
}
