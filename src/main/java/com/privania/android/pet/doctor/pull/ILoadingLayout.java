/*
 * Declares the setters a pull-to-refresh loading header or footer exposes for its pull, release
 * and refreshing labels, its last-updated label, its drawable and its font.
 */
package com.privania.android.pet.doctor.pull;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * UI loading view
 */
public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setLoadingDrawable(Drawable drawable);

	public void setTextTypeface(Typeface tf);

	public void setLastUpdatedLabel(CharSequence label);
}
