/*
 * Binds the two views of a header row holder. inject looks up the header text and the divider by
 * id, and findRequiredView throws if either view is missing. reset sets both fields back to null
 * so that the holder drops its references to the views.
 */
package com.zalbeno.prm.go.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class ActivityProvidersMain$HeaderAdapter$ViewHolderHeader$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.ui.ActivityProvidersMain.HeaderAdapter.ViewHolderHeader target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_header_tv, "field 'tvHeader'");
    target.tvHeader = (TextView)view;


    view = finder.findRequiredView(source, R.id.item_header_divider, "field 'divider'");
    target.divider = view;

  }

  public static void reset(com.zalbeno.prm.go.ui.ActivityProvidersMain.HeaderAdapter.ViewHolderHeader target) {
    target.tvHeader = null;
    target.divider = null;
  }
}
