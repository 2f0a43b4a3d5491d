/*
 * Binds SelectHospitalActivity2's result list and search box to the layout and sends taps on the
 * search button to search(); unbind clears the two view fields.
 */
package com.privania.android.pet.doctor.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;

public class SelectHospitalActivity2$$ViewBinder<T extends com.privania.android.pet.doctor.activity.SelectHospitalActivity2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_hospital, "field 'pullToRefreshListView'");
    target.pullToRefreshListView = finder.castView(view, R.id.lv_hospital, "field 'pullToRefreshListView'");
    view = finder.findRequiredView(source, R.id.et_hospital, "field 'etHospital'");
    target.etHospital = finder.castView(view, R.id.et_hospital, "field 'etHospital'");
    // tv_search is looked up only to attach the listener, so it has no field. A missing id fails
    // bind with the quoted description, and debouncing drops repeated taps in quick succession.
    view = finder.findRequiredView(source, R.id.tv_search, "method 'search'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.search();
      }
    });
  }

  @Override public void unbind(T target) {
    target.pullToRefreshListView = null;
    target.etHospital = null;
  }
}
