/*
 * Connects LoginActivity to its layout. bind copies the phone and password fields from the view
 * source into the activity and routes taps on the forgot-password text and the login button to the
 * activity's handlers. unbind clears the two field references.
 */
package com.privania.android.pet.doctor.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privania.android.pet.doctor.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent from the inflated
    // layout, so all four ids must exist in activity_login.
    view = finder.findRequiredView(source, R.id.et_phone, "field 'phoneEdit'");
    target.phoneEdit = finder.castView(view, R.id.et_phone, "field 'phoneEdit'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'passwordEdit'");
    target.passwordEdit = finder.castView(view, R.id.et_password, "field 'passwordEdit'");
    view = finder.findRequiredView(source, R.id.tv_forget_password, "method 'clickForgetPwd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickForgetPwd();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_login, "method 'clickLogin'");
    // The debouncing listener ignores a click that follows immediately after another, so a quick
    // double tap starts one login request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickLogin();
      }
    });
  }

  @Override public void unbind(T target) {
    target.phoneEdit = null;
    target.passwordEdit = null;
  }
}
