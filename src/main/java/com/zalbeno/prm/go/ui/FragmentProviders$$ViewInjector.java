/*
 * Binds the three view fields of FragmentProviders to views looked up by id in the source, after
 * the base fragment's own bindings, and sets them back to null in reset.
 */
package com.zalbeno.prm.go.ui;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class FragmentProviders$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.ui.FragmentProviders target, Object source) {
    // The base class fields are bound first, so the parent's views are in place before this
    // class's views are added.
    BaseFragment$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails with the given field description when no view with this id exists, so
    // a layout without tasks_list stops injection here.
    view = finder.findRequiredView(source, R.id.tasks_list, "field 'mTasksList'");
    target.mTasksList = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.empty_view_tv, "field 'mEmptyViewTv'");
    target.mEmptyViewTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.empty_view_card, "field 'mEmptyViewCard'");
    target.mEmptyViewCard = (CardView) view;
  }

  public static void reset(com.zalbeno.prm.go.ui.FragmentProviders target) {
    // The base fields are cleared as well, so the target keeps none of the views it was given in
    // inject.
    BaseFragment$$ViewInjector.reset(target);
    target.mTasksList = null;
    target.mEmptyViewTv = null;
    target.mEmptyViewCard = null;
  }
}
