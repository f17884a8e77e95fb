/*
 * Binds ActivityStaff's tab strip and pager fields to views looked up in the source, and clears
 * them again on reset. Both steps first hand off to the BaseActivity injector, so the inherited
 * fields are handled too.
 */
package com.zalbeno.prm.go.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class ActivityStaff$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ActivityStaff target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // The description string names the field in the error ButterKnife raises when the view is
    // missing.
    view = finder.findRequiredView(source, R.id.provider_tabs, "field 'mTabLayout'");
    target.mTabLayout = (TabLayout) view;
    view = finder.findRequiredView(source, R.id.provider_pager, "field 'mPager'");
    target.mPager = (ViewPager) view;
  }

  public static void reset(ActivityStaff target) {
    BaseActivity$$ViewInjector.reset(target);

    target.mTabLayout = null;
    target.mPager = null;
  }
}
