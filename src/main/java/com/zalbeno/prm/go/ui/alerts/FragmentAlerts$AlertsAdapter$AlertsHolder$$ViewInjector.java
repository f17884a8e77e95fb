/*
 * Binds an alert row holder's header, title, date and divider views, after the base holder's
 * bindings; reset clears them. Every lookup is optional, so a header layout leaves title, date and
 * divider null, and an alert layout leaves the header null. For that reason the adapter only
 * touches the fields that match a row's type.
 */
package com.zalbeno.prm.go.ui.alerts;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.widget.recylcer.ForegroundViewHolder$$ViewInjector;

public class FragmentAlerts$AlertsAdapter$AlertsHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.ui.alerts.FragmentAlerts.AlertsAdapter.AlertsHolder target, Object source) {
    ForegroundViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findOptionalView(source, R.id.item_header_tv);
    target.tvHeader = (TextView) view;
    view = finder.findOptionalView(source, R.id.item_alert_tv_title);
    target.tvTitle = (TextView) view;
    view = finder.findOptionalView(source, R.id.item_alert_tv_date);
    target.tvDate = (TextView) view;
    view = finder.findOptionalView(source, R.id.item_alert_divider);
    target.divider = view;
  }

  public static void reset(com.zalbeno.prm.go.ui.alerts.FragmentAlerts.AlertsAdapter.AlertsHolder target) {
    ForegroundViewHolder$$ViewInjector.reset(target);
    target.tvHeader = null;
    target.tvTitle = null;
    target.tvDate = null;
    target.divider = null;
  }
}
