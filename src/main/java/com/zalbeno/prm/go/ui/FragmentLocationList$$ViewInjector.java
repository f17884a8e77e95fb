/*
 * Binds the locations list view for FragmentLocationList. inject first runs BaseFragment's
 * binding, then requires the locations_list view from the source and stores it in mLocationsList.
 * reset undoes the base binding and sets that field back to null.
 */
package com.zalbeno.prm.go.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class FragmentLocationList$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.ui.FragmentLocationList target, Object source) {
    com.zalbeno.prm.go.ui.BaseFragment$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.locations_list, "field 'mLocationsList'");
    target.mLocationsList = (ListView) view;
  }

  public static void reset(com.zalbeno.prm.go.ui.FragmentLocationList target) {
    com.zalbeno.prm.go.ui.BaseFragment$$ViewInjector.reset(target);
    target.mLocationsList = null;
  }
}
