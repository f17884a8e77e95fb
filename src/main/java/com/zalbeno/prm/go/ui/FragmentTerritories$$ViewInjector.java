/*
 * Binds the views of a FragmentTerritories from a source by resource id onto its fields, after
 * first binding the fields BaseFragment declares, and reset clears them again in the same
 * base-first order. Each lookup uses findRequiredView, whose description string names the field
 * that could not be found.
 */
package com.zalbeno.prm.go.ui;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class FragmentTerritories$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FragmentTerritories target, Object source) {
    // The base class's views are bound first, so the inherited fields are set before the ones
    // below.
    BaseFragment$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.territories_list, "field 'mList'");
    target.mList = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.empty_view_tv, "field 'mEmptyViewTv'");
    target.mEmptyViewTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.empty_view_card, "field 'mEmptyViewCard'");
    target.mEmptyViewCard = (CardView) view;
    view = finder.findRequiredView(source, R.id.territories_search_view, "field 'mSearchView'");
    target.mSearchView = (SearchView) view;
    view = finder.findRequiredView(source, R.id.toolbar_progress, "field 'mProgress'");
    target.mProgress = (SmoothProgressBar) view;
  }
  /**
   * Nulling the fields drops this fragment's references to a view tree that has been torn down.
   */
  public static void reset(FragmentTerritories target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mList = null;
    target.mEmptyViewTv = null;
    target.mEmptyViewCard = null;
    target.mSearchView = null;
    target.mProgress = null;
  }
}
