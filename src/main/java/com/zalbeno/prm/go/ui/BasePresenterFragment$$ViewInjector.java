/*
 * Fills a BasePresenterFragment's swipe_layout field from the given source, leaving it null when
 * that id is absent; reset sets it back to null.
 */
package com.zalbeno.prm.go.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class BasePresenterFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BasePresenterFragment target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.swipe_layout);
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
  }

  public static void reset(BasePresenterFragment target) {
    target.mSwipeRefreshLayout = null;
  }
}
