/*
 * Fills an OptionsViewHolder from an options row view: root comes through the base injector, then
 * the title and the Spinner whose selected item getUserInput returns; reset nulls the same three
 * fields.
 */
package com.zalbeno.prm.go.widget;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class DetailCard$OptionsViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DetailCard.OptionsViewHolder target, Object source) {
    DetailCard$DetailCardViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.widget_detail_card_item_tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.widget_detail_card_spinner, "field 'spinner'");
    target.spinner = (Spinner) view;
  }

  public static void reset(DetailCard.OptionsViewHolder target) {
    DetailCard$DetailCardViewHolder$$ViewInjector.reset(target);
    target.tvTitle = null;
    target.spinner = null;
  }
}
