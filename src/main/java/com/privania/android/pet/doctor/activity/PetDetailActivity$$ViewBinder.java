/*
 * Wires the six pet-detail views of PetDetailActivity from a layout source. bind looks up each
 * required view by id and casts it into the matching target field, and unbind clears those same
 * fields. The description strings passed along name the field, so a view that is missing or of the
 * wrong type is reported against the field it was meant for.
 */
package com.privania.android.pet.doctor.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.privania.android.pet.doctor.R;

public class PetDetailActivity$$ViewBinder<T extends PetDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, so after bind
    // returns every field below holds a view.
    view = finder.findRequiredView(source, R.id.iv_pet_avatar, "field 'petAvatar'");
    target.petAvatar = finder.castView(view, R.id.iv_pet_avatar, "field 'petAvatar'");
    view = finder.findRequiredView(source, R.id.tv_pet_nickname, "field 'petNickNameTv'");
    target.petNickNameTv = finder.castView(view, R.id.tv_pet_nickname, "field 'petNickNameTv'");
    view = finder.findRequiredView(source, R.id.tv_pet_variety, "field 'petVariety'");
    target.petVariety = finder.castView(view, R.id.tv_pet_variety, "field 'petVariety'");
    view = finder.findRequiredView(source, R.id.iv_pet_sex, "field 'petSexImg'");
    target.petSexImg = finder.castView(view, R.id.iv_pet_sex, "field 'petSexImg'");
    view = finder.findRequiredView(source, R.id.tv_pet_birthday, "field 'petBirthdayTv'");
    target.petBirthdayTv = finder.castView(view, R.id.tv_pet_birthday, "field 'petBirthdayTv'");
    view = finder.findRequiredView(source, R.id.tv_pet_weight, "field 'petWeightTv'");
    target.petWeightTv = finder.castView(view, R.id.tv_pet_weight, "field 'petWeightTv'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields drops the activity's references to its views; bind must run again before
    // the fields are used.
    target.petAvatar = null;
    target.petNickNameTv = null;
    target.petVariety = null;
    target.petSexImg = null;
    target.petBirthdayTv = null;
    target.petWeightTv = null;
  }
}
