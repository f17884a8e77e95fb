/*
 * Binds the fragment's view fields by looking up each required view ID in the source and casting
 * it to the field's declared type. The base fragment's fields are bound first; reset clears the
 * base fields and then nulls the same five fields.
 */
package com.zalbeno.prm.go.ui.custom;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.widget.recylcer.PrmRecyclerView;

// Generated code from Butter Knife. Do not modify!
public class FragmentPrmCustomActivities$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.ui.custom.FragmentPrmCustomActivities target, Object source) {
    // The superclass injector runs first, so fields inherited from BasePresenterFragment are bound
    // before this fragment's own views.
    com.zalbeno.prm.go.ui.BasePresenterFragment$$ViewInjector.inject(finder, target, source);

    View view;
    // The description string names the field being bound, and each result is cast to that field's
    // exact view type.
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

  public static void reset(com.zalbeno.prm.go.ui.custom.FragmentPrmCustomActivities target) {
    // Nulling the fields after the base reset drops the fragment's references to the released view
    // hierarchy.
    com.zalbeno.prm.go.ui.BasePresenterFragment$$ViewInjector.reset(target);

    target.mActivityList = null;
    target.mSpinnerOptions = null;
    target.mEmptyViewTv = null;
    target.mEmptyViewCard = null;
    target.mSpinnerHost = null;
  }
}
