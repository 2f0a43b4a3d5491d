/*
 * Connects the activity's view fields and click handlers to its inflated layout. bind looks up
 * each id with findRequiredView and casts it into the matching field on the target. It also wraps
 * three clickable views in debouncing listeners that call clickToggle, clickAskQuestion and
 * clickPetLayout. unbind nulls the same eleven fields. The activity triggers bind through
 * ButterKnife.bind right after setContentView, so the layout must already be set and must contain
 * every id used here.
 */
package com.privania.android.pet.doctor.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.privania.android.pet.doctor.R;

public class CaseOfillnessDetailActivity$$ViewBinder<T extends com.privania.android.pet.doctor.activity.CaseOfillnessDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text only names the target in the error ButterKnife raises when this id is not
    // found in the layout.
    view = finder.findRequiredView(source, R.id.tv_pet_nickname, "field 'petTv'");
    target.petTv = finder.castView(view, R.id.tv_pet_nickname, "field 'petTv'");
    view = finder.findRequiredView(source, R.id.fl_desc, "field 'descLayout'");
    target.descLayout = finder.castView(view, R.id.fl_desc, "field 'descLayout'");
    view = finder.findRequiredView(source, R.id.tv_desc_short, "field 'shortDescTv'");
    target.shortDescTv = finder.castView(view, R.id.tv_desc_short, "field 'shortDescTv'");
    view = finder.findRequiredView(source, R.id.tv_desc_long, "field 'longDescTv'");
    target.longDescTv = finder.castView(view, R.id.tv_desc_long, "field 'longDescTv'");
    // One view backs both a field and a click handler, so the lookup description names both; the
    // listener is attached to the uncast view afterwards.
    view = finder.findRequiredView(source, R.id.btn_toggle, "field 'toggleBtn' and method 'clickToggle'");
    target.toggleBtn = finder.castView(view, R.id.btn_toggle, "field 'toggleBtn'");
    // The debouncing listener ignores rapid repeat taps, so a quick double tap does not flip the
    // symptom text twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.clickToggle();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_pet_appetite, "field 'appetiteTv'");
    target.appetiteTv = finder.castView(view, R.id.tv_pet_appetite, "field 'appetiteTv'");
    view = finder.findRequiredView(source, R.id.tv_whether_insect, "field 'whetherInsectTv'");
    target.whetherInsectTv = finder.castView(view, R.id.tv_whether_insect, "field 'whetherInsectTv'");
    view = finder.findRequiredView(source, R.id.tv_whether_vaccine, "field 'whetherVaccineTv'");
    target.whetherVaccineTv = finder.castView(view, R.id.tv_whether_vaccine, "field 'whetherVaccineTv'");
    view = finder.findRequiredView(source, R.id.btn_ask_question, "field 'answerBtn' and method 'clickAskQuestion'");
    target.answerBtn = finder.castView(view, R.id.btn_ask_question, "field 'answerBtn'");
    // Debouncing matters here because each accepted tap can emit a grab event over the socket.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.clickAskQuestion();
        }
      });
    view = finder.findRequiredView(source, R.id.banner, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.banner, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.point_layout, "field 'indicatorLayout'");
    target.indicatorLayout = finder.castView(view, R.id.point_layout, "field 'indicatorLayout'");
    // layout_pet gets only a click handler and no field, which is why unbind has no line for it.
    view = finder.findRequiredView(source, R.id.layout_pet, "method 'clickPetLayout'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.clickPetLayout();
        }
      });
  }

  /**
   * Nulls each field assigned in bind so the activity stops referencing those views once unbound.
   */
  @Override public void unbind(T target) {
    target.petTv = null;
    target.descLayout = null;
    target.shortDescTv = null;
    target.longDescTv = null;
    target.toggleBtn = null;
    target.appetiteTv = null;
    target.whetherInsectTv = null;
    target.whetherVaccineTv = null;
    target.answerBtn = null;
    target.viewPager = null;
    target.indicatorLayout = null;
  }
}
