/*
 * Fills the header row holder from its inflated view: the title TextView and the divider, each
 * found by id through findRequiredView, which fails with the quoted field description if a view is
 * missing. reset drops both references again.
 */
package com.zalbeno.prm.go.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class FragmentFilterList$ProviderFilterAdapter$HeaderHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, FragmentFilterList.ProviderFilterAdapter.HeaderHolder target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.item_header_tv, "field 'header'");
    target.header = (TextView) view;

    view = finder.findRequiredView(source, R.id.item_header_divider, "field 'divider'");
    target.divider = view;
  }

  public static void reset(FragmentFilterList.ProviderFilterAdapter.HeaderHolder target) {

    target.header = null;
    target.divider = null;
  }
}
