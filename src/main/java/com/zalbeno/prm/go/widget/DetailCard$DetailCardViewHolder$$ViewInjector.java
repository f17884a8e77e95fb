/*
 * Binds and clears the root view of DetailCard.DetailCardViewHolder; each row-holder injector
 * calls these first, so every holder gets the root that getShakeView returns.
 */
package com.zalbeno.prm.go.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class DetailCard$DetailCardViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DetailCard.DetailCardViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = view;
  }

  public static void reset(DetailCard.DetailCardViewHolder target) {
    target.root = null;
  }
}
