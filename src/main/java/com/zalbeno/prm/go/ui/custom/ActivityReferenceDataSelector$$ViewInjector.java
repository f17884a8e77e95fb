/*
 * Binds the selector activity's search box, item list and empty-state views from the given source,
 * after the base activity's own bindings. It also routes list item clicks to the activity's
 * onItemClicked; reset later clears the same four fields.
 */
package com.zalbeno.prm.go.ui.custom;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.ui.BaseActivity$$ViewInjector;

// Generated code from Butter Knife. Do not modify!
public class ActivityReferenceDataSelector$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.ui.custom.ActivityReferenceDataSelector target, Object source) {
    // Base-class bindings run first, so the fields set below are added on top of whatever the base
    // activity binds.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // Each lookup is required; the quoted description is what findRequiredView uses to name the
    // missing field in its error.
    view = finder.findRequiredView(source, R.id.specialty_searchview, "field 'mSearchView'");
    target.mSearchView = (android.support.v7.widget.SearchView) view;
    view = finder.findRequiredView(source, R.id.provider_list, "field 'mItemList' and method 'onItemClicked'");
    target.mItemList = (android.widget.ListView) view;
    ((android.widget.AdapterView<?>) view).setOnItemClickListener(
      new android.widget.AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          android.widget.AdapterView<?> p0,
          android.view.View p1,
          int p2,
          long p3
        ) {
          // Only the clicked row view and its position are forwarded; the adapter view and row id
          // are dropped.
          target.onItemClicked(p1, p2);
        }
      });
    view = finder.findRequiredView(source, R.id.empty_view_icon, "field 'mEmptyImage'");
    target.mEmptyImage = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.empty_view_tv, "field 'mEmptyTv'");
    target.mEmptyTv = (android.widget.TextView) view;
  }

  public static void reset(com.zalbeno.prm.go.ui.custom.ActivityReferenceDataSelector target) {
    // Mirrors inject: base fields are cleared first, then these four are nulled so the activity
    // keeps no view references.
    BaseActivity$$ViewInjector.reset(target);

    target.mSearchView = null;
    target.mItemList = null;
    target.mEmptyImage = null;
    target.mEmptyTv = null;
  }
}
