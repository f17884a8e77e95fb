/*
 * Binds FragmentAlerts' list, empty-state icon and empty-state container to the views with
 * matching ids in the inflated layout, after running the base fragment's own bindings first. reset
 * nulls the same fields so the fragment keeps no views after teardown. Each lookup uses
 * findRequiredView, so a layout without one of these ids fails inside inject with a message naming
 * the field.
 */
package com.zalbeno.prm.go.ui.alerts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.ui.BaseFragment$$ViewInjector;

public class FragmentAlerts$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.ui.alerts.FragmentAlerts target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.alerts_list, "field 'mAlertsList'");
    // The casts require each id to sit on a view of the declared widget type.
    target.mAlertsList = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.empty_view_icon, "field 'mAlertsEmptyImg'");
    target.mAlertsEmptyImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.alerts_empty_container, "field 'mAlertsEmptyContainer'");
    target.mAlertsEmptyContainer = (LinearLayout) view;
  }

  public static void reset(com.zalbeno.prm.go.ui.alerts.FragmentAlerts target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mAlertsList = null;
    target.mAlertsEmptyImg = null;
    target.mAlertsEmptyContainer = null;
  }
}
