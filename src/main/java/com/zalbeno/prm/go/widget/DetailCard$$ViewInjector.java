/*
 * Binds the seven view fields of DetailCard to the views with matching ids inside source, and
 * clears them again. inject runs findRequiredView once per id and casts each result wherever the
 * field's type is narrower than View. reset sets every field to null, so the card no longer holds
 * those views.
 */
package com.zalbeno.prm.go.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class DetailCard$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DetailCard target, Object source) {
    View view;
    // findRequiredView fails when an id is absent, and the quoted field name goes into its error
    // message; the order of these lookups decides which missing view is reported first.
    view = finder.findRequiredView(source, R.id.widget_detail_card_container_item, "field 'mContainerItems'");
    target.mContainerItems = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.widget_detail_card_btn_more, "field 'mBtnMore'");
    target.mBtnMore = view;
    view = finder.findRequiredView(source, R.id.widget_detail_card_tv_more, "field 'mTvMore'");
    target.mTvMore = (TextView) view;
    view = finder.findRequiredView(source, R.id.widget_detail_card_item_icon, "field 'mBtnIcon'");
    target.mBtnIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.widget_detail_card_tv_more_top, "field 'mTvMoreTop'");
    target.mTvMoreTop = (TextView) view;
    view = finder.findRequiredView(source, R.id.widget_detail_card_btn_more_top, "field 'mBtnMoreTop'");
    target.mBtnMoreTop = view;
    view = finder.findRequiredView(source, R.id.widget_detail_card_item_icon_top, "field 'mBtnIconTop'");
    target.mBtnIconTop = (ImageView) view;
  }

  public static void reset(DetailCard target) {
    target.mContainerItems = null;
    target.mBtnMore = null;
    target.mTvMore = null;
    target.mBtnIcon = null;
    target.mTvMoreTop = null;
    target.mBtnMoreTop = null;
    target.mBtnIconTop = null;
  }
}
