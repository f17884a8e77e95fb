/*
 * Binds the selector fragment's views after the base fragment's bindings. Each id is looked up in
 * source with findRequiredView, cast and stored on the target. The list also gets an item-click
 * listener that forwards to target.onItemClick. reset first resets the base bindings and then
 * nulls the same three fields.
 */
package com.zalbeno.prm.go.ui;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class FragmentFilterSelector$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.ui.FragmentFilterSelector target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.specialty_list, "field 'mList' and method 'onItemClick'");
    target.mList = (ListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        // Position and row id are dropped, so the handler has to work out the item from the
        // clicked row view alone.
        target.onItemClick(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.specialty_searchview, "field 'mSearchView'");
    target.mSearchView = (SearchView) view;
    view = finder.findRequiredView(source, R.id.toolbar_progress, "field 'mProgress'");
    target.mProgress = (SmoothProgressBar) view;
  }

  public static void reset(com.zalbeno.prm.go.ui.FragmentFilterSelector target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mList = null;
    target.mSearchView = null;
    target.mProgress = null;
  }
}
