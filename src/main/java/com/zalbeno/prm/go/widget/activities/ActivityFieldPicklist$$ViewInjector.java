/*
 * Binds the picklist's spinner after the base injector has bound the shared fields, and reset
 * clears both in the same order. findRequiredView is used, so a layout without the spinner id
 * fails during inject.
 */
package com.zalbeno.prm.go.widget.activities;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class ActivityFieldPicklist$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ActivityFieldPicklist target, Object source) {
    BaseActivityFieldView$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.widget_detail_card_spinner, "field 'mSpinner'");
    target.mSpinner = (Spinner) view;
  }

  public static void reset(ActivityFieldPicklist target) {
    BaseActivityFieldView$$ViewInjector.reset(target);
    target.mSpinner = null;
  }
}
