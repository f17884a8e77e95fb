/*
 * Binds the three text views of the provider row holder from its row view, after first letting the
 * foreground holder's injector bind that holder's own views. Each lookup is required, so a layout
 * missing one of the ids fails, and the message names the quoted field. reset clears the views in
 * the same layered order.
 */
package com.zalbeno.prm.go.list;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.widget.recylcer.ForegroundViewHolder$$ViewInjector;

public class PrmProviderAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PrmProviderAdapter.ViewHolder target, Object source) {
    // The parent holder's views are bound first so the inherited fields are set before the row's
    // own fields.
    ForegroundViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.item_staff_tv_name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_staff_tv_subtitle, "field 'subtitle'");
    target.subtitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_staff_tv_title, "field 'title'");
    target.title = (TextView) view;
  }

  public static void reset(PrmProviderAdapter.ViewHolder target) {
    ForegroundViewHolder$$ViewInjector.reset(target);
    target.name = null;
    target.subtitle = null;
    target.title = null;
  }
}
