/*
 * Binds the territory row holder's name and provider-count text views from the row view by id, and
 * fails if either id is missing; reset sets both fields back to null.
 */
package com.zalbeno.prm.go.list;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class PrmTerritoriesAdapter$TerritoryHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PrmTerritoriesAdapter.TerritoryHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_filterable_name, "field 'tvName'");
    target.tvName = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_filterable_territory_provider_count, "field 'tvProviderCount'");
    target.tvProviderCount = (TextView) view;
  }

  public static void reset(PrmTerritoriesAdapter.TerritoryHolder target) {
    target.tvName = null;
    target.tvProviderCount = null;
  }
}
