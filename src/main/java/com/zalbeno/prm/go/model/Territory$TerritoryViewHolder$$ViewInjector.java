/*
 * Binds the three views of a territory list row to a TerritoryViewHolder and later clears them.
 * inject looks up each view by resource id in source and casts it to the type of its field. reset
 * nulls the same three fields so the holder no longer points at those views.
 */
package com.zalbeno.prm.go.model;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.widget.ForegroundLinearLayout;

public class Territory$TerritoryViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final Territory.TerritoryViewHolder target, Object source) {
    View view;
    // Each lookup is required; the quoted text names the field being bound.
    view = finder.findRequiredView(source, R.id.item_filterable_name, "field 'tvName'");
    target.tvName = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_filterable_territory_provider_count, "field 'tvProviderCount'");
    target.tvProviderCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_view_root, "field 'cardViewRoot'");
    target.cardViewRoot = (ForegroundLinearLayout) view;
  }

  /**
   * Undoes inject field by field; it touches nothing else on the holder.
   */
  public static void reset(Territory.TerritoryViewHolder target) {
    target.tvName = null;
    target.tvProviderCount = null;
    target.cardViewRoot = null;
  }
}
