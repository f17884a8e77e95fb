/*
 * Copies six views of FragmentReferenceDataSelector from a layout source into its fields: the
 * search view, progress bar, list, empty-state icon and text, and bottom bar container. reset
 * nulls the same six fields. In both methods the base fragment's binder runs before the local
 * fields, so inherited views are handled first.
 */
package com.zalbeno.prm.go.ui.custom;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.ui.BasePresenterFragment$$ViewInjector;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class FragmentReferenceDataSelector$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FragmentReferenceDataSelector target, Object source) {
    BasePresenterFragment$$ViewInjector.inject(finder, target, source);
    View view;
    // Each findRequiredView fails with the quoted field name when its id is missing from the
    // source, so any layout used must hold all six ids.
    view = finder.findRequiredView(source, R.id.specialty_searchview, "field 'mSearchView'");
    target.mSearchView = (SearchView) view;
    view = finder.findRequiredView(source, R.id.toolbar_progress, "field 'mProgress'");
    target.mProgress = (SmoothProgressBar) view;
    view = finder.findRequiredView(source, R.id.provider_list, "field 'mLIstView'");
    target.mLIstView = (ListView) view;
    view = finder.findRequiredView(source, R.id.empty_view_icon, "field 'mEmptyIcon'");
    target.mEmptyIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.empty_view_tv, "field 'mEmptyTv'");
    target.mEmptyTv = (TextView) view;
    // The providers_toolbar view is cast to FrameLayout, so that element must be a FrameLayout or
    // a subclass, or the cast throws.
    view = finder.findRequiredView(source, R.id.providers_toolbar, "field 'mBottomBarContainer'");
    target.mBottomBarContainer = (FrameLayout) view;
  }

  /**
   * Once this returns, all six fields are null until inject runs again.
   */
  public static void reset(FragmentReferenceDataSelector target) {
    BasePresenterFragment$$ViewInjector.reset(target);
    target.mSearchView = null;
    target.mProgress = null;
    target.mLIstView = null;
    target.mEmptyIcon = null;
    target.mEmptyTv = null;
    target.mBottomBarContainer = null;
  }
}
