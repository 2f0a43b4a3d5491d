/*
 * Binds the settings screen's views to a SettingActivity: bind() looks up the cache-size label and
 * stores it in the activity, then attaches a click listener to each of seven setting rows that
 * forwards to the matching activity method. Every lookup is required, so a layout missing any of
 * these ids fails during bind(). unbind() clears only the stored label; it does not remove the
 * listeners.
 */
package com.privania.android.pet.doctor.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privania.android.pet.doctor.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used only in the error raised when the id is absent or the view
    // has the wrong type.
    view = finder.findRequiredView(source, R.id.tv_cache, "field 'cacheTv'");
    target.cacheTv = (TextView) finder.castView(view, R.id.tv_cache, "field 'cacheTv'");
    view = finder.findRequiredView(source, R.id.layout_clean_cache, "method 'cleanCache'");
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been handled,
    // so a quick double tap runs cleanCache() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cleanCache();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_change_pwd, "method 'changeAccountPwd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changeAccountPwd();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_user_rule, "method 'clickUserRule'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickUserRule();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_aboutus, "method 'clickAbountUs'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickAbountUs();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_comment_me, "method 'clickCommentMe'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickCommentMe();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_privania, "method 'clickPrivania'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickPrivania();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_exit, "method 'clickExit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickExit();
      }
    });
  }

  /**
   * Only cacheTv is held as a field; the row listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.cacheTv = null;
  }
}
