/*
 * Binds the four row views of a LocationsViewHolder (checkbox, title, address and phone) by id and
 * clears them again. inject runs the ForegroundViewHolder injector first, so inherited bindings
 * exist before these fields are set. Each lookup is required, and its message names the field
 * whose id is absent. reset clears the base bindings, then nulls the four fields, in the same
 * order as inject.
 */
package com.zalbeno.prm.go.ui.territories;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.widget.recylcer.ForegroundViewHolder$$ViewInjector;

public class FragmentProviderLocationSelector$LocationsAdapter$LocationsViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.ui.territories.FragmentProviderLocationSelector.LocationsAdapter.LocationsViewHolder target, Object source) {
    ForegroundViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    // The checkbox id here is the same one that the fragment's getCheckBox looks up when a whole
    // row is clicked.
    view = finder.findRequiredView(source, R.id.item_location_selector_check, "field 'check'");
    target.check = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.item_location_selector_tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_location_selector_tv_address, "field 'tvAddress'");
    target.tvAddress = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_location_selector_tv_phone, "field 'tvPhone'");
    target.tvPhone = (TextView) view;
  }

  public static void reset(com.zalbeno.prm.go.ui.territories.FragmentProviderLocationSelector.LocationsAdapter.LocationsViewHolder target) {
    ForegroundViewHolder$$ViewInjector.reset(target);
    target.check = null;
    target.tvTitle = null;
    target.tvAddress = null;
    target.tvPhone = null;
  }
}
