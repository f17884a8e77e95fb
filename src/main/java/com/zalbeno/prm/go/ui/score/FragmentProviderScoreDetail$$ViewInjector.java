/*
 * Binds the three TextViews of FragmentProviderScoreDetail to views found by id in the given
 * source, after the base fragment's injector binds its own fields. reset clears the same fields to
 * null in the same order. Each field description string is passed to findRequiredView so a missing
 * view can be named.
 */
package com.zalbeno.prm.go.ui.score;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.ui.BaseFragment$$ViewInjector;

public class FragmentProviderScoreDetail$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, FragmentProviderScoreDetail target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.provider_score_detail_tv_title, "field 'mTvScoreName'");
    target.mTvScoreName = (TextView) view;
    view = finder.findRequiredView(source, R.id.provider_score_detail_tv_subtitle, "field 'mTvProviderName'");
    target.mTvProviderName = (TextView) view;
    view = finder.findRequiredView(source, R.id.provider_score_detail_tv_referral_code, "field 'mTvLargeCode'");
    target.mTvLargeCode = (TextView) view;
  }

  /**
   * Base fields are cleared first, then these three, so the fragment keeps no reference to views
   * of a destroyed layout.
   */
  public static void reset(FragmentProviderScoreDetail target) {
    BaseFragment$$ViewInjector.reset(target);

    target.mTvScoreName = null;
    target.mTvProviderName = null;
    target.mTvLargeCode = null;
  }
}
