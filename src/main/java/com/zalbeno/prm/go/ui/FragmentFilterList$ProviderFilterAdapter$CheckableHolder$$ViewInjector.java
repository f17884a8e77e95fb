/*
 * Looks up the CheckBox with id item_specialty_name in the source and stores it as tvName;
 * findRequiredView fails with the quoted field description when the view is absent, and reset
 * nulls the reference.
 */
package com.zalbeno.prm.go.ui;

import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class FragmentFilterList$ProviderFilterAdapter$CheckableHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, FragmentFilterList.ProviderFilterAdapter.CheckableHolder target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.item_specialty_name, "field 'tvName'");
    target.tvName = (CheckBox) view;
  }

  public static void reset(FragmentFilterList.ProviderFilterAdapter.CheckableHolder target) {

    target.tvName = null;
  }
}
