/*
 * Binds FragmentStaff's view fields from source and clears them again. inject first lets
 * BaseFragment's injector bind the inherited fields, then looks up the empty-state text, the
 * empty-state card and the staff list by id and casts each one to its field type. reset nulls the
 * same fields after the base reset.
 */
package com.zalbeno.prm.go.ui;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class FragmentStaff$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.ui.FragmentStaff target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView fails instead of returning null when the id is missing, and the quoted
    // field name goes into that failure message.
    view = finder.findRequiredView(source, R.id.empty_view_tv, "field 'mEmptyViewTv'");
    target.mEmptyViewTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.empty_view_card, "field 'mEmptyViewCard'");
    target.mEmptyViewCard = (CardView) view;
    view = finder.findRequiredView(source, R.id.staff_list, "field 'mStaffList'");
    target.mStaffList = (RecyclerView) view;
  }

  public static void reset(com.zalbeno.prm.go.ui.FragmentStaff target) {
    BaseFragment$$ViewInjector.reset(target);

    target.mEmptyViewTv = null;
    target.mEmptyViewCard = null;
    target.mStaffList = null;
  }
}
