/*
 * Binds the card's field container: inject looks up the required LinearLayout by id in the source
 * and stores it in mViewContainer, and reset sets that field back to null.
 */
package com.zalbeno.prm.go.widget.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class ActivityDetailCard$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.widget.activities.ActivityDetailCard target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.widget_detail_card_container_item, "field 'mViewContainer'");
    target.mViewContainer = (LinearLayout) view;
  }

  public static void reset(com.zalbeno.prm.go.widget.activities.ActivityDetailCard target) {
    target.mViewContainer = null;
  }
}
