package com.privania.android.pet.doctor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.views.TitleBar;

/**
 * Base for screens with the title bar of activity_base_layout. The bar's left, middle and right
 * areas call onClickLeft, onClickMiddle and onClickRight; the default left action closes the
 * screen.
 */
public abstract class TitleBarActivity extends BaseActivity implements TitleBar.OnTitleBarClickListener {

	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens that set no title still get the click callbacks.
		getTitleBar();
	}

	/**
	 * The bar is in activity_base_layout, so it can be found from the first subclass hook on.
	 */
	private TitleBar getTitleBar() {
		if (titleBar == null) {
			titleBar = (TitleBar) findViewById(R.id.titlebar_layout);
			titleBar.setOnClickListener(this);
		}
		return titleBar;
	}

	/**
	 * 只有标题，没有返回按钮
	 */
	public void setOnlyTitleBar(String title) {
		TitleBar bar = getTitleBar();
		bar.setLeftVisible(false);
		bar.setTitle(title);
		bar.setRightVisible(false);
	}

	/**
	 * 返回按钮 + 标题：main_color 背景、白色标题、ic_nav_back 图标
	 */
	public void setBackTitleBar(String title) {
		TitleBar bar = getTitleBar();
		bar.setLeftIcon(R.mipmap.ic_nav_back);
		bar.setTitle(title);
		bar.setTitleColor(Color.WHITE);
		bar.setBackgroundColor(getResources().getColor(R.color.main_color));
		bar.setRightVisible(false);
	}

	/**
	 * 返回按钮 + 标题，颜色都是颜色值（-1 即白色）
	 */
	public void setBackTitleBar(String title, int titleTextColor, int backIconResId, int backgroundColor) {
		TitleBar bar = getTitleBar();
		bar.setLeftIcon(backIconResId);
		bar.setTitle(title);
		bar.setTitleColor(titleTextColor);
		bar.setBackgroundColor(backgroundColor);
		bar.setRightVisible(false);
	}

	/**
	 * 返回按钮 + 标题 + 右边文字
	 */
	public void setBothTitleBar(String title, String rightText) {
		TitleBar bar = getTitleBar();
		bar.setLeftVisible(true);
		bar.setTitle(title);
		bar.setRightText(rightText);
	}

	/**
	 * 只有返回按钮，没有标题
	 */
	public void setOnlyBackTitleBar(int backIconResId, int backgroundColor) {
		TitleBar bar = getTitleBar();
		bar.setLeftIcon(backIconResId);
		bar.setMiddleVisible(false);
		bar.setRightVisible(false);
		bar.setBackgroundColor(backgroundColor);
	}

	public void setTitleBarBackgroundColor(int color) {
		getTitleBar().setBackgroundColor(color);
	}

	public void setTitleLeft(View view) {
		getTitleBar().setLeft(view);
	}

	public void setTitleMiddle(View view) {
		getTitleBar().setMiddle(view);
	}

	public void setTitleRight(View view) {
		getTitleBar().setRight(view);
	}

	@Override
	public void onClickLeft() {
		finish();
	}

	@Override
	public void onClickMiddle() {
	}

	@Override
	public void onClickRight() {
	}

	@Override
	protected void handleOnSuccessResponseData(int statusCode, String content) {
	}

	@Override
	protected void handleOnFailureResponseData(int statusCode, String content) {
	}
}
