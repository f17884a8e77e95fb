/*
 * Binds the provider selector's title text, end image and row container after the base injector
 * has bound the shared fields. All three lookups use findRequiredView, so a layout missing any of
 * these ids fails during inject. reset first clears the base fields through the base injector and
 * then nulls these three references, mirroring the order used by inject.
 */
package com.zalbeno.prm.go.widget.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class ActivityFieldProvidersSelector$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ActivityFieldProvidersSelector target, Object source) {
    BaseActivityFieldView$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.widget_activity_field_tv_title, "field 'mTvTitle'");
    target.mTvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.widget_activity_field_img_end, "field 'mImgEnd'");
    target.mImgEnd = (ImageView) view;
    view = finder.findRequiredView(source, R.id.widget_activity_field_container_collection, "field 'mCollectionContainer'");
    target.mCollectionContainer = (LinearLayout) view;
  }

  public static void reset(ActivityFieldProvidersSelector target) {
    BaseActivityFieldView$$ViewInjector.reset(target);
    target.mTvTitle = null;
    target.mImgEnd = null;
    target.mCollectionContainer = null;
  }
}
