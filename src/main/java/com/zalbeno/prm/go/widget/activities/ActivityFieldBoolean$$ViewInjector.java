/*
 * Binds ActivityFieldBoolean's views. inject first runs the base-class binding on the same target
 * and source, then looks up the required switch and status text by id. reset clears the base-class
 * fields and then these two. inject must run before anything uses mSwitch or mTvStatus.
 */
package com.zalbeno.prm.go.widget.activities;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class ActivityFieldBoolean$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.widget.activities.ActivityFieldBoolean target, Object source) {
    BaseActivityFieldView$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.widget_activity_field_boolean_switch, "field 'mSwitch'");
    target.mSwitch = (Switch) view;
    view = finder.findRequiredView(source, R.id.widget_activity_field_boolean_tv_status, "field 'mTvStatus'");
    target.mTvStatus = (TextView) view;
  }

  public static void reset(com.zalbeno.prm.go.widget.activities.ActivityFieldBoolean target) {
    BaseActivityFieldView$$ViewInjector.reset(target);
    target.mSwitch = null;
    target.mTvStatus = null;
  }
}
