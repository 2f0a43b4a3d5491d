/*
 * Binds HomeActivity's three bottom-bar layouts to their fields and wires each one's click to a
 * handler method. ButterKnife's findRequiredView fails at bind time if an id is missing from the
 * inflated layout. unbind clears the three fields again.
 */
package com.privania.android.pet.doctor.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privania.android.pet.doctor.R;

public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_home, "field 'layoutHome' and method 'clickLayoutHome'");
    target.layoutHome = finder.castView(view, R.id.layout_home, "field 'layoutHome'");
    // The debouncing listener drops rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickLayoutHome();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_question, "field 'layoutQuestion' and method 'clickLayoutHealth'");
    target.layoutQuestion = finder.castView(view, R.id.layout_question, "field 'layoutQuestion'");
    // The question tab calls clickLayoutHealth, not a method named after the layout.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickLayoutHealth();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_me, "field 'layoutMe' and method 'clickLayoutMe'");
    target.layoutMe = finder.castView(view, R.id.layout_me, "field 'layoutMe'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickLayoutMe();
      }
    });
  }

  @Override public void unbind(T target) {
    target.layoutHome = null;
    target.layoutQuestion = null;
    target.layoutMe = null;
  }
}
