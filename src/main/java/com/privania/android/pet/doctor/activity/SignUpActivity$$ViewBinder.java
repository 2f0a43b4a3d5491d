/*
 * Binds the sign-up form to a SignUpActivity: bind() finds the phone, code and password inputs and
 * the send-code button, stores them in the activity, and attaches debounced click listeners for
 * the send-code button, the terms link and the create-account button. All lookups are required, so
 * a missing id fails during bind(). unbind() clears the four stored fields.
 */
package com.privania.android.pet.doctor.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privania.android.pet.doctor.R;

public class SignUpActivity$$ViewBinder<T extends SignUpActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_phone, "field 'phoneEdit'");
    target.phoneEdit = finder.castView(view, R.id.et_phone, "field 'phoneEdit'");
    view = finder.findRequiredView(source, R.id.et_verificode, "field 'verifiCodeEdit'");
    target.verifiCodeEdit = finder.castView(view, R.id.et_verificode, "field 'verifiCodeEdit'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'passwordEdit'");
    target.passwordEdit = finder.castView(view, R.id.et_password, "field 'passwordEdit'");
    // One lookup serves both the stored button field and its click handler, so the description
    // names both.
    view = finder.findRequiredView(source, R.id.btn_send_verifi_code, "field 'getVerifiCodeButton' and method 'getVerifyCode'");
    target.getVerifiCodeButton = finder.castView(view, R.id.btn_send_verifi_code, "field 'getVerifiCodeButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.getVerifyCode();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_user_rule, "method 'clickUserRule'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickUserRule();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_create_account, "method 'createAccount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.createAccount();
      }
    });
  }

  /**
   * Only the four fields are cleared; the listeners remain attached.
   */
  @Override public void unbind(T target) {
    target.phoneEdit = null;
    target.verifiCodeEdit = null;
    target.passwordEdit = null;
    target.getVerifiCodeButton = null;
  }
}
