/*
 * Finds the six child views of one filter-list row inside the given source and stores them on the
 * row's view holder, and reset sets the same six fields back to null. Every view is bound whatever
 * the row will show, because the adapter toggles header and checkbox parts by visibility within
 * this one layout.
 */
package com.zalbeno.prm.go.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class FragmentActivityFilterList$ProviderFilterAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, FragmentActivityFilterList.ProviderFilterAdapter.ViewHolder target, Object source) {

    View view;
    // The field name goes with each lookup so a missing id can be reported by field, and each cast
    // below must match the widget type declared in the layout.
    view = finder.findRequiredView(source, R.id.item_filter_list_header, "field 'tvHeader'");
    target.tvHeader = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_filter_list_header_divider, "field 'dividerHeader'");
    target.dividerHeader = view;
    view = finder.findRequiredView(source, R.id.item_filter_list_check, "field 'tvCheck'");
    target.tvCheck = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.item_filter_list_add_btn, "field 'tvAddBtn'");
    target.tvAddBtn = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_filter_list_container_check, "field 'itemContainer'");
    target.itemContainer = view;
    view = finder.findRequiredView(source, R.id.item_filter_list_divider, "field 'dividerItem'");
    target.dividerItem = view;
  }

  public static void reset(FragmentActivityFilterList.ProviderFilterAdapter.ViewHolder target) {
    target.tvHeader = null;
    target.dividerHeader = null;
    target.tvCheck = null;
    target.tvAddBtn = null;
    target.itemContainer = null;
    target.dividerItem = null;
  }
}
