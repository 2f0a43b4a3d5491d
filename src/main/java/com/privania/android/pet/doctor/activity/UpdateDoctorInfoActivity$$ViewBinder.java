/*
 * Connects the views of UpdateDoctorInfoActivity's inflated layout to its annotated fields and
 * click methods, following ButterKnife's view binder contract. bind finds each required view by id
 * through the Finder, casts it to the field's type, and attaches debounced click listeners that
 * forward to clickAvatar and clickSave. unbind clears the fields again, so they are null before
 * bind and after unbind.
 */
package com.privania.android.pet.doctor.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.views.CircleImageView;
import com.privania.android.pet.doctor.views.FlowLayout;

public class UpdateDoctorInfoActivity$$ViewBinder<T extends UpdateDoctorInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the Finder searches, here the activity itself. Each lookup passes a
   * description string that ButterKnife puts in its exception when the id is absent or the cast
   * fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_signature_words_count, "field 'signatureWordsCountTv'");
    target.signatureWordsCountTv = (TextView) finder.castView(view, R.id.tv_signature_words_count, "field 'signatureWordsCountTv'");
    view = finder.findRequiredView(source, R.id.et_signature, "field 'signatureEdit'");
    target.signatureEdit = (EditText) finder.castView(view, R.id.et_signature, "field 'signatureEdit'");
    view = finder.findRequiredView(source, R.id.tv_selfintro_words_count, "field 'selfIntroWrodsCount'");
    target.selfIntroWrodsCount = (TextView) finder.castView(view, R.id.tv_selfintro_words_count, "field 'selfIntroWrodsCount'");
    view = finder.findRequiredView(source, R.id.et_self_intro, "field 'selfIntroEdit'");
    target.selfIntroEdit = (EditText) finder.castView(view, R.id.et_self_intro, "field 'selfIntroEdit'");
    // The avatar view is both a field and a click target, so one lookup serves the cast and the
    // listener.
    view = finder.findRequiredView(source, R.id.iv_doctor_avatar, "field 'doctorAvatar' and method 'clickAvatar'");
    target.doctorAvatar = (CircleImageView) finder.castView(view, R.id.iv_doctor_avatar, "field 'doctorAvatar'");
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has finished
    // posting, so a quick double tap calls clickAvatar once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickAvatar();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_tags_count, "field 'tagCountTv'");
    target.tagCountTv = (TextView) finder.castView(view, R.id.tv_tags_count, "field 'tagCountTv'");
    view = finder.findRequiredView(source, R.id.tag_layout, "field 'tagLayout'");
    target.tagLayout = (FlowLayout) finder.castView(view, R.id.tag_layout, "field 'tagLayout'");
    view = finder.findRequiredView(source, R.id.rl_edit, "field 'editLayout'");
    target.editLayout = (RelativeLayout) finder.castView(view, R.id.rl_edit, "field 'editLayout'");
    view = finder.findRequiredView(source, R.id.et_add_tag, "field 'tagEdit'");
    target.tagEdit = (EditText) finder.castView(view, R.id.et_add_tag, "field 'tagEdit'");
    // The save button has no field, only a listener, which is why unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.btn_save, "method 'clickSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickSave();
      }
    });
  }

  /**
   * Only the fields are nulled here. The listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.signatureWordsCountTv = null;
    target.signatureEdit = null;
    target.selfIntroWrodsCount = null;
    target.selfIntroEdit = null;
    target.doctorAvatar = null;
    target.tagCountTv = null;
    target.tagLayout = null;
    target.editLayout = null;
    target.tagEdit = null;
  }
}
