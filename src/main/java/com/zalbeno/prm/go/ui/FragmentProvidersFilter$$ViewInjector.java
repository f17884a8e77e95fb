/*
 * Binds a FragmentProvidersFilter's list, empty-state icon, text and container to views found by
 * id in the source, after the base fragment's own bindings, and sends list item clicks to the
 * fragment. reset nulls the same four fields after the base reset so the fragment stops holding
 * those views.
 */
package com.zalbeno.prm.go.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class FragmentProvidersFilter$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FragmentProvidersFilter target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView needs the id to be in the layout; the text names the field and method that
    // need it, for its error message.
    view = finder.findRequiredView(source, R.id.provider_list, "field 'mList' and method 'onItemClick'");
    target.mList = (ListView) view;
    ((AdapterView) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the clicked position is passed on; the adapter view, row view and row id are
          // dropped.
          target.onItemClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.empty_view_icon, "field 'mEmptyIcon'");
    target.mEmptyIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.empty_view_tv, "field 'mEmptyTv'");
    target.mEmptyTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.empty_container, "field 'mEmptyContainer'");
    target.mEmptyContainer = view;
  }

  public static void reset(FragmentProvidersFilter target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mList = null;
    target.mEmptyIcon = null;
    target.mEmptyTv = null;
    target.mEmptyContainer = null;
  }
}
