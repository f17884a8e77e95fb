/*
 * Copies the views with ids swipe_layout and root from the given source into a BaseFragment's
 * fields, and reset clears both. Each lookup is optional, so a layout without that id leaves the
 * field null.
 */
package com.zalbeno.prm.go.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class BaseFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BaseFragment target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.swipe_layout);
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findOptionalView(source, R.id.root);
    target.rootView = view;
  }

  public static void reset(BaseFragment target) {
    target.mSwipeRefreshLayout = null;
    target.rootView = null;
  }
}
