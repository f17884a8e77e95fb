/*
 * Copies three views of FragmentPrmCustomActivityViewer from a layout source into its fields, and
 * reset nulls them again. The base fragment's binder runs first in both methods.
 */
package com.zalbeno.prm.go.ui.custom;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.ui.BasePresenterFragment$$ViewInjector;

public class FragmentPrmCustomActivityViewer$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FragmentPrmCustomActivityViewer target, Object source) {
    BasePresenterFragment$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails with the quoted field name if the id is absent from the source, so
    // the inflated layout must contain all three ids.
    view = finder.findRequiredView(source, R.id.activity_editor_container, "field 'mPrmInfoContainer'");
    target.mPrmInfoContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.activity_editor_tv_created, "field 'mTvCreated'");
    target.mTvCreated = (TextView) view;
    view = finder.findRequiredView(source, R.id.activity_editor_tv_modified, "field 'mTvModified'");
    target.mTvModified = (TextView) view;
  }

  /**
   * After this runs, the container and both text views are null until the next inject.
   */
  public static void reset(FragmentPrmCustomActivityViewer target) {
    BasePresenterFragment$$ViewInjector.reset(target);
    target.mPrmInfoContainer = null;
    target.mTvCreated = null;
    target.mTvModified = null;
  }
}
