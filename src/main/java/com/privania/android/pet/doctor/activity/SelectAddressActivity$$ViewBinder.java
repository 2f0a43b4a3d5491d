/*
 * Binds the address ViewPager into SelectAddressActivity and clears it on unbind; the pager is the
 * only view this binder handles.
 */
package com.privania.android.pet.doctor.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.privania.android.pet.doctor.R;

public class SelectAddressActivity$$ViewBinder<T extends SelectAddressActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_address, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.vp_address, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
  }
}
