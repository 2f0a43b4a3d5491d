/*
 * Builds a title bar from three FrameLayout slots: left and right aligned to the sides and the
 * middle centred. The slots take the clicks and forward them to one OnTitleBarClickListener.
 * setSlot swaps a slot's content and makes it visible again. The default back icon, title text and
 * right text are kept as fields, so the convenience setters can reinstall them after a custom view
 * replaced them.
 */
package com.privania.android.pet.doctor.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privania.android.pet.doctor.R;

/**
 * 标题栏：左、中、右三个区域，每个区域可以放任意 View，点击区域回调 OnTitleBarClickListener。
 * 默认是 main_color 背景、白色返回图标和白色标题。
 */
public class TitleBar extends RelativeLayout {

	/**
	 * Each callback fires only while a listener is set; the slot's content view plays no part.
	 */
	public interface OnTitleBarClickListener {
		void onClickLeft();

		void onClickMiddle();

		void onClickRight();
	}

	private FrameLayout leftLayout, middleLayout, rightLayout;
	/**
	 * Default views reused by setLeftIcon, setTitle and setRightText, even after setLeft,
	 * setMiddle or setRight put another view in their slot.
	 */
	private ImageView leftImage;
	private TextView titleText, rightText;

	private OnTitleBarClickListener listener;

	public TitleBar(Context context) {
		// With a null AttributeSet there is no XML background, so init applies main_color.
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int padding = dp2px(12);
		int height = dp2px(48);
		setMinimumHeight(height);
		// A background from XML wins over the default colour.
		if (getBackground() == null) {
			setBackgroundColor(getResources().getColor(R.color.main_color));
		}

		// The middle slot is centred in the whole bar, not between the side slots; the title's 200
		// dp maximum width limits how far it can reach toward them.
		leftLayout = addSideSlot(context, height, padding, RelativeLayout.ALIGN_PARENT_LEFT);

		middleLayout = new FrameLayout(context);
		middleLayout.setMinimumHeight(height);
		RelativeLayout.LayoutParams middleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		middleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(middleLayout, middleParams);

		rightLayout = addSideSlot(context, height, padding, RelativeLayout.ALIGN_PARENT_RIGHT);

		leftImage = new ImageView(context);
		leftImage.setImageResource(R.mipmap.ic_nav_back);

		titleText = new TextView(context);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleText.setSingleLine(true);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleText.setMaxWidth(dp2px(200));

		rightText = new TextView(context);
		rightText.setTextColor(Color.WHITE);
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		setLeft(leftImage);
		setMiddle(titleText);
		// The right slot stays hidden until setRight or setRightText fills it, because setSlot
		// sets the slot back to VISIBLE.
		rightLayout.setVisibility(View.GONE);

		// The slots take the clicks, so views put into them need no listener of their own.
		leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickLeft();
				}
			}
		});
		middleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickMiddle();
				}
			}
		});
		rightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickRight();
				}
			}
		});
	}

	/**
	 * An overload with a different parameter type, so the inherited View.setOnClickListener for
	 * the whole bar still exists separately.
	 */
	public void setOnClickListener(OnTitleBarClickListener listener) {
		this.listener = listener;
	}

	public void setLeft(View view) {
		setSlot(leftLayout, view);
	}

	public void setMiddle(View view) {
		setSlot(middleLayout, view);
	}

	public void setRight(View view) {
		setSlot(rightLayout, view);
	}

	/**
	 * 左边显示返回图标
	 */
	public void setLeftIcon(int resId) {
		// Also puts leftImage back into the left slot and shows the slot, undoing an earlier
		// setLeft with another view.
		leftImage.setImageResource(resId);
		setLeft(leftImage);
	}

	/**
	 * 中间显示标题文字
	 */
	public void setTitle(CharSequence title) {
		// Also reinstates titleText in the middle slot if a custom view was there, and makes the
		// slot visible.
		titleText.setText(title);
		setMiddle(titleText);
	}

	public void setTitleColor(int color) {
		// Affects only the default title TextView, not a custom middle view.
		titleText.setTextColor(color);
	}

	/**
	 * 右边显示文字
	 */
	public void setRightText(CharSequence text) {
		// Fills and shows the right slot, which init left hidden.
		rightText.setText(text);
		setRight(rightText);
	}

	public void setLeftVisible(boolean visible) {
		// GONE frees the slot's space; any later setSlot on this slot makes it VISIBLE again.
		leftLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setMiddleVisible(boolean visible) {
		middleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRightVisible(boolean visible) {
		rightLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** A square-minimum slot at one side, centred vertically. */
	private FrameLayout addSideSlot(Context context, int height, int padding, int alignRule) {
		FrameLayout slot = new FrameLayout(context);
		// Minimum width equals the bar height, so even an empty slot is at least 48 dp square.
		slot.setMinimumWidth(height);
		slot.setMinimumHeight(height);
		slot.setPadding(padding, 0, padding, 0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(alignRule);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(slot, params);
		return slot;
	}

	private void setSlot(FrameLayout slot, View view) {
		// Clearing first keeps one view per slot.
		slot.removeAllViews();
		// The view is detached from any old parent because addView rejects a view that already has
		// one. Re-adding the view already in this slot still works: removeAllViews detaches it, so
		// its parent is null here.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		slot.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		slot.setVisibility(View.VISIBLE);
	}

	private int dp2px(float dp) {
		// Example: at density 2, 48 dp gives 96 px; the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
