/*
 * Binds the SelectionEditText with id widget_detail_card_item_field to the target's mField after
 * the base view's own bindings; reset clears the base bindings, then nulls mField.
 */
package com.zalbeno.prm.go.widget.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.widget.SelectionEditText;

public class ActivityFieldEditText$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ActivityFieldEditText target, Object source) {
    BaseActivityFieldView$$ViewInjector.inject(finder, target, source );

    View view;
    // findRequiredView throws if source has no view with this id.
    view = finder.findRequiredView(source, R.id.widget_detail_card_item_field, "field 'mField'");
    target.mField = (SelectionEditText) view;
  }

  public static void reset(ActivityFieldEditText target) {
    BaseActivityFieldView$$ViewInjector.reset(target);
    target.mField = null;
  }
}
