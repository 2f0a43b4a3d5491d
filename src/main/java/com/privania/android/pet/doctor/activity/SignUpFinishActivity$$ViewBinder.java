/*
 * Looks up the sign-up form's views by id, stores them in SignUpFinishActivity's package-visible
 * fields, and wires the click handlers, then clears the fields again on unbind. bind finds each
 * view with findRequiredView and casts it into its field. The address, hospital, picture and
 * finish-register views also get a DebouncingOnClickListener that forwards to the matching target
 * method. unbind nulls only the field references and leaves the listeners on the views.
 */
package com.privania.android.pet.doctor.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privania.android.pet.doctor.R;

public class SignUpFinishActivity$$ViewBinder<T extends com.privania.android.pet.doctor.activity.SignUpFinishActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.et_name, "field 'nameEdit'");
        target.nameEdit = finder.castView(view, R.id.et_name, "field 'nameEdit'");
        // One view here backs both a field and a handler, so the same view reference is cast into
        // the field first and then given its listener.
        view = finder.findRequiredView(source, R.id.tv_address, "field 'addressTv' and method 'clickAddress'");
        target.addressTv = finder.castView(view, R.id.tv_address, "field 'addressTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.clickAddress();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_hospital, "field 'hospitalTv' and method 'clickHospital'");
        target.hospitalTv = finder.castView(view, R.id.tv_hospital, "field 'hospitalTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.clickHospital();
            }
        });
        view = finder.findRequiredView(source, R.id.et_zone, "field 'zoneEdit'");
        target.zoneEdit = finder.castView(view, R.id.et_zone, "field 'zoneEdit'");
        view = finder.findRequiredView(source, R.id.et_phone, "field 'phoneEdit'");
        target.phoneEdit = finder.castView(view, R.id.et_phone, "field 'phoneEdit'");
        view = finder.findRequiredView(source, R.id.tv_reupload, "field 'reuploadTv'");
        target.reuploadTv = finder.castView(view, R.id.tv_reupload, "field 'reuploadTv'");
        // The picture view becomes veterinarianPic, which the activity later fills with the chosen
        // photo, and its click opens the camera/album choice.
        view = finder.findRequiredView(source, R.id.iv_add_pic, "field 'veterinarianPic' and method 'clickAddPic'");
        target.veterinarianPic = finder.castView(view, R.id.iv_add_pic, "field 'veterinarianPic'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.clickAddPic();
            }
        });
        // The finish button has only a handler and no field, so unbind has nothing to clear for
        // it.
        view = finder.findRequiredView(source, R.id.btn_finish_register, "method 'clickFinishRegister'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.clickFinishRegister();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the seven fields assigned in bind are cleared here, and the click listeners set in
        // bind stay attached to their views.
        target.nameEdit = null;
        target.addressTv = null;
        target.hospitalTv = null;
        target.zoneEdit = null;
        target.phoneEdit = null;
        target.reuploadTv = null;
        target.veterinarianPic = null;
    }
}
