/*
 * Binds a BaseActivity's toolbar, toolbar progress bar and drawer layout from a view source, and
 * clears them again. Each lookup is optional, so a layout without one of these ids leaves that
 * field null.
 */
package com.zalbeno.prm.go.ui;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class BaseActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BaseActivity target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.toolbar);
    target.mToolbar = (Toolbar) view;
    view = finder.findOptionalView(source, R.id.toolbar_progress);
    target.mProgress = (SmoothProgressBar) view;
    view = finder.findOptionalView(source, R.id.drawer_layout);
    target.mDrawerLayout = (DrawerLayout) view;
  }

  /**
   * Nulls exactly the three fields that inject sets, so any field added to inject must also be
   * cleared here.
   */
  public static void reset(BaseActivity target) {
    target.mToolbar = null;
    target.mProgress = null;
    target.mDrawerLayout = null;
  }
}
