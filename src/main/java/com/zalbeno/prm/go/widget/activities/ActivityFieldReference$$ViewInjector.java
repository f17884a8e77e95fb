/*
 * Binds the reference field's content text and clear button after the base injector has bound the
 * shared fields. The content view uses findOptionalView, so it may be null when the layout lacks
 * it, while the button is required and a missing id fails during inject. reset nulls both after
 * the base fields.
 */
package com.zalbeno.prm.go.widget.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class ActivityFieldReference$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ActivityFieldReference target, Object source) {
    BaseActivityFieldView$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findOptionalView(source, R.id.widget_detail_card_item_tv_content);
    target.mTvContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.widget_detail_card_item_btn_end, "field 'mImage'");
    target.mImage = (ImageView) view;
  }

  public static void reset(ActivityFieldReference target) {
    BaseActivityFieldView$$ViewInjector.reset(target);
    target.mTvContent = null;
    target.mImage = null;
  }
}
