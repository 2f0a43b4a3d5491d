/*
 * Binds SignUpSuccessActivity's two status text views and wires its two buttons. The improve-info
 * and call buttons get a DebouncingOnClickListener that forwards to clickImproveInfo and
 * clickCall, and neither button is kept in a field. unbind therefore clears only statusTv and
 * tipsTv.
 */
package com.privania.android.pet.doctor.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privania.android.pet.doctor.R;

public class SignUpSuccessActivity$$ViewBinder<T extends com.privania.android.pet.doctor.activity.SignUpSuccessActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_status, "field 'statusTv'");
        target.statusTv = finder.castView(view, R.id.tv_status, "field 'statusTv'");
        view = finder.findRequiredView(source, R.id.tv_tips, "field 'tipsTv'");
        target.tipsTv = finder.castView(view, R.id.tv_tips, "field 'tipsTv'");
        // The button is looked up only to attach the handler, so no field is assigned for it.
        view = finder.findRequiredView(source, R.id.btn_improve_info, "method 'clickImproveInfo'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.clickImproveInfo();
            }
        });
        view = finder.findRequiredView(source, R.id.ib_call, "method 'clickCall'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.clickCall();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.statusTv = null;
        target.tipsTv = null;
    }
}
