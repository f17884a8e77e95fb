/*
 * Binds the views of a FragmentProviderLocationSelector to its annotated fields and clears them
 * again. inject first runs the base fragment's injector so inherited fields are bound before the
 * four own views are looked up by id. Each lookup uses findRequiredView, whose quoted text names
 * the field when the id is missing. reset mirrors this: it resets the base fields, then nulls the
 * same four references.
 */
package com.zalbeno.prm.go.ui.territories;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.ui.BasePresenterFragment$$ViewInjector;

public class FragmentProviderLocationSelector$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.ui.territories.FragmentProviderLocationSelector target, Object source) {
    BasePresenterFragment$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.location_selector_recycler, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.empty_view_icon, "field 'mEmptyViewIcon'");
    target.mEmptyViewIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.empty_view_tv, "field 'mEmptyViewTv'");
    target.mEmptyViewTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.alerts_empty_container, "field 'mEmptyContainer'");
    // The container is used only for visibility changes, so it is stored as a plain View with no
    // cast.
    target.mEmptyContainer = view;
  }

  public static void reset(com.zalbeno.prm.go.ui.territories.FragmentProviderLocationSelector target) {
    BasePresenterFragment$$ViewInjector.reset(target);
    target.mRecyclerView = null;
    target.mEmptyViewIcon = null;
    target.mEmptyViewTv = null;
    target.mEmptyContainer = null;
  }
}
