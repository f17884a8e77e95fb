/*
 * Fills a DisplayViewHolder from a display row view: the shared root comes first, through the base
 * injector, then the title, content text and icon; reset clears the same fields in the same split.
 */
package com.zalbeno.prm.go.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class DetailCard$DisplayViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DetailCard.DisplayViewHolder target, Object source) {
    // Runs before the subclass lookups, so a row that lacks root fails on that field first.
    DetailCard$DetailCardViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.widget_detail_card_item_tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.widget_detail_card_item_tv_content, "field 'tvDetail'");
    target.tvDetail = (TextView) view;
    view = finder.findRequiredView(source, R.id.widget_detail_card_item_icon, "field 'icon'");
    target.icon = (ImageView) view;
  }

  public static void reset(DetailCard.DisplayViewHolder target) {
    DetailCard$DetailCardViewHolder$$ViewInjector.reset(target);
    target.tvTitle = null;
    target.tvDetail = null;
    target.icon = null;
  }
}
