/*
 * Fills a header-row holder's text view and divider from the row view by id, and nulls both fields
 * on reset. ViewHolderHeader's constructor reaches this through ButterKnife.inject.
 */
package com.zalbeno.prm.go.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class ActivityTerritoriesMain$HeaderAdapter$ViewHolderHeader$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ActivityTerritoriesMain.HeaderAdapter.ViewHolderHeader target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_header_tv, "field 'tvHeader'");
    target.tvHeader = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_header_divider, "field 'divider'");
    target.divider = view;
  }

  public static void reset(ActivityTerritoriesMain.HeaderAdapter.ViewHolderHeader target) {
    target.tvHeader = null;
    target.divider = null;
  }
}
