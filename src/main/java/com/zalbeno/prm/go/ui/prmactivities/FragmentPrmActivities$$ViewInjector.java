/*
 * Binds the five views of FragmentPrmActivities from an inflated layout into its package-private
 * fields, and clears them again, after first handing over to the base fragment's injector. inject
 * looks up each view by resource id as a required view and casts it to the field's type. reset
 * sets the same fields back to null.
 */
package com.zalbeno.prm.go.ui.prmactivities;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.ui.BaseFragment$$ViewInjector;
import com.zalbeno.prm.go.widget.recylcer.PrmRecyclerView;

public class FragmentPrmActivities$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FragmentPrmActivities target, Object source) {
    // The base fragment's fields are bound first. ButterKnife's findRequiredView throws when an id
    // is absent, so a missing base view stops binding before any field below is set.
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.tasks_list, "field 'mActivityList'");
    target.mActivityList = (PrmRecyclerView) view;
    view = finder.findRequiredView(source, R.id.activities_spinner, "field 'mSpinnerOptions'");
    target.mSpinnerOptions = (Spinner) view;
    view = finder.findRequiredView(source, R.id.empty_view_tv, "field 'mEmptyViewTv'");
    target.mEmptyViewTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.empty_view_card, "field 'mEmptyViewCard'");
    target.mEmptyViewCard = (CardView) view;
    view = finder.findRequiredView(source, R.id.activities_spinner_host, "field 'mSpinnerHost'");
    target.mSpinnerHost = (FrameLayout) view;
  }

  public static void reset(FragmentPrmActivities target) {
    // The base reset runs before these five fields are nulled. After that, no field on the target
    // points into the discarded view hierarchy.
    BaseFragment$$ViewInjector.reset(target);
    target.mActivityList = null;
    target.mSpinnerOptions = null;
    target.mEmptyViewTv = null;
    target.mEmptyViewCard = null;
    target.mSpinnerHost = null;
  }
}
