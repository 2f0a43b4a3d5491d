/*
 * Binds the reset-password form. The three edit fields and the send-code button go into fields of
 * ResetPwdActivity. The send-code and confirm buttons get click listeners that call getVerifyCode
 * and clickConfirm. The listeners are debouncing ones, so further clicks are ignored until the
 * current one has been dispatched.
 */
package com.privania.android.pet.doctor.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privania.android.pet.doctor.R;

public class ResetPwdActivity$$ViewBinder<T extends ResetPwdActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_phone, "field 'phoneEdit'");
    target.phoneEdit = finder.castView(view, R.id.et_phone, "field 'phoneEdit'");
    view = finder.findRequiredView(source, R.id.et_verificode, "field 'verifiCodeEdit'");
    target.verifiCodeEdit = finder.castView(view, R.id.et_verificode, "field 'verifiCodeEdit'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'passwordEdit'");
    target.passwordEdit = finder.castView(view, R.id.et_password, "field 'passwordEdit'");
    view = finder.findRequiredView(source, R.id.btn_send_verifi_code, "field 'getVerifiCodeButton' and method 'getVerifyCode'");
    target.getVerifiCodeButton = finder.castView(view, R.id.btn_send_verifi_code, "field 'getVerifiCodeButton'");
    // The view already stored as getVerifiCodeButton also receives this listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.getVerifyCode();
      }
    });
    // The confirm button is looked up only for its listener and is kept in no field, which is why
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btn_confirm, "method 'clickConfirm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickConfirm();
      }
    });
  }

  @Override public void unbind(T target) {
    // unbind clears the fields only; the click listeners stay attached to the views.
    target.phoneEdit = null;
    target.verifiCodeEdit = null;
    target.passwordEdit = null;
    target.getVerifiCodeButton = null;
  }
}
