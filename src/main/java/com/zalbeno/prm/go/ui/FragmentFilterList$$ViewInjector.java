/*
 * Binds the fragment's views for ButterKnife: base-fragment fields first, then the filter list
 * RecyclerView by id. reset clears the same references, base first, so the view can be released
 * after destruction.
 */
package com.zalbeno.prm.go.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class FragmentFilterList$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, FragmentFilterList target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.filter_list, "field 'mFilterList'");
    target.mFilterList = (RecyclerView) view;
  }

  public static void reset(FragmentFilterList target) {
    BaseFragment$$ViewInjector.reset(target);

    target.mFilterList = null;
  }
}
