/*
 * Binds all six parts of the shared filter-list row into ProviderFilterAdapter2's holder: header
 * text and divider, the checkbox, the add button, the check container and the item divider. Every
 * row kind gets all six, since onBindViewHolder only switches their visibility. Each lookup goes
 * through findRequiredView, so a layout missing any id fails at holder creation with that field's
 * description. reset nulls all six references in the same order.
 */
package com.zalbeno.prm.go.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class FragmentFilterList$ProviderFilterAdapter2$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, FragmentFilterList.ProviderFilterAdapter2.ViewHolder target, Object source) {

    View view;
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

  public static void reset(FragmentFilterList.ProviderFilterAdapter2.ViewHolder target) {

    target.tvHeader = null;
    target.dividerHeader = null;
    target.tvCheck = null;
    target.tvAddBtn = null;
    target.itemContainer = null;
    target.dividerItem = null;
  }
}
