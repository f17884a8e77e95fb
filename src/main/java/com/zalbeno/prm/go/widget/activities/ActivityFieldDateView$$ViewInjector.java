/*
 * Binds ActivityFieldDateView after the base-class binding: the content text, the end image button
 * and the root layout. Clicks on the end button call onClearTextClicked and clicks on the root
 * call onClickShowDatePicker, so both handlers must stay reachable from this package. reset clears
 * the base fields and these three references but does not remove the click listeners it set on the
 * views.
 */
package com.zalbeno.prm.go.widget.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class ActivityFieldDateView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.widget.activities.ActivityFieldDateView target, Object source) {
    BaseActivityFieldView$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.widget_detail_card_item_tv_content, "field 'mTvValue'");
    target.mTvValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.widget_detail_card_item_btn_end, "field 'mImgBtn' and method 'onClearTextClicked'");
    target.mImgBtn = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClearTextClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.root, "field 'mRootView' and method 'onClickShowDatePicker'");
    target.mRootView = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickShowDatePicker();
        }
      });
  }

  public static void reset(com.zalbeno.prm.go.widget.activities.ActivityFieldDateView target) {
    BaseActivityFieldView$$ViewInjector.reset(target);
    target.mTvValue = null;
    target.mImgBtn = null;
    target.mRootView = null;
  }
}
