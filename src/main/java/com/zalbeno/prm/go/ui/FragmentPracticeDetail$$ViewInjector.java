/*
 * Binds the details container for FragmentPracticeDetail. inject first runs BaseFragment's
 * binding, then requires the provider_details_container view and stores it in mContainer as a
 * LinearLayout. reset undoes the base binding and sets mContainer back to null.
 */
package com.zalbeno.prm.go.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class FragmentPracticeDetail$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.ui.FragmentPracticeDetail target, Object source) {
    com.zalbeno.prm.go.ui.BaseFragment$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.provider_details_container, "field 'mContainer'");
    target.mContainer = (LinearLayout) view;
  }

  public static void reset(com.zalbeno.prm.go.ui.FragmentPracticeDetail target) {
    com.zalbeno.prm.go.ui.BaseFragment$$ViewInjector.reset(target);
    target.mContainer = null;
  }
}
