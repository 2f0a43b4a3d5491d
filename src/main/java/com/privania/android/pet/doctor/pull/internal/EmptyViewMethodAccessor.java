/*
 * Lets a list view take an empty view either through its public setter or through an internal
 * path.
 */
package com.privania.android.pet.doctor.pull.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	void setEmptyViewInternal(View emptyView);
}
