/*
 * Binds SelectHospitalActivity's list, condition bar and three region labels to views in the
 * inflated layout, and sends clicks on the province, city and area rows to the activity's
 * handlers; unbind releases the view fields.
 */
package com.privania.android.pet.doctor.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;

public class SelectHospitalActivity$$ViewBinder<T extends com.privania.android.pet.doctor.activity.SelectHospitalActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with its quoted description when the id is absent from
   * source, so the layout must hold all eight ids; castView then casts the found view to the
   * field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_hospital, "field 'pullToRefreshListView'");
    target.pullToRefreshListView = finder.castView(view, R.id.lv_hospital, "field 'pullToRefreshListView'");
    view = finder.findRequiredView(source, R.id.layout_condition, "field 'layoutCondition'");
    target.layoutCondition = finder.castView(view, R.id.layout_condition, "field 'layoutCondition'");
    view = finder.findRequiredView(source, R.id.tv_provice, "field 'tvProvince'");
    target.tvProvince = finder.castView(view, R.id.tv_provice, "field 'tvProvince'");
    view = finder.findRequiredView(source, R.id.tv_city, "field 'tvCity'");
    target.tvCity = finder.castView(view, R.id.tv_city, "field 'tvCity'");
    view = finder.findRequiredView(source, R.id.tv_area, "field 'tvArea'");
    target.tvArea = finder.castView(view, R.id.tv_area, "field 'tvArea'");
    view = finder.findRequiredView(source, R.id.layout_provice, "method 'clickProvince'");
    // The debouncing listener drops clicks that arrive in quick succession, so one fast double tap
    // reaches clickProvince only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickProvince();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_city, "method 'clickCity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickCity();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_area, "method 'clickArea'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickArea();
      }
    });
  }

  /**
   * Only the five view fields are cleared; the click listeners attached in bind stay on their
   * views.
   */
  @Override public void unbind(T target) {
    target.pullToRefreshListView = null;
    target.layoutCondition = null;
    target.tvProvince = null;
    target.tvCity = null;
    target.tvArea = null;
  }
}
