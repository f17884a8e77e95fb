/*
 * Fills the fragment's view fields from an inflated layout: inject binds the base fragment's views
 * and then the filter list, and reset clears both so no views stay held after teardown.
 */
package com.zalbeno.prm.go.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class FragmentActivityFilterList$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, FragmentActivityFilterList target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.filter_list, "field 'mFilterList'");
    target.mFilterList = (RecyclerView) view;
  }

  public static void reset(FragmentActivityFilterList target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mFilterList = null;
  }
}
