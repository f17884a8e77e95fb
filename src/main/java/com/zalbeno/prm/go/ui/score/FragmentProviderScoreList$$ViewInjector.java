/*
 * Binds the recycler view, the empty-state text and the empty-state card of
 * FragmentProviderScoreList by id, after the base presenter fragment's injector binds its own
 * fields. reset nulls the same three fields after the base reset. Every lookup is required, so the
 * layout must contain all three ids.
 */
package com.zalbeno.prm.go.ui.score;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.ui.BasePresenterFragment$$ViewInjector;

public class FragmentProviderScoreList$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, FragmentProviderScoreList target, Object source) {
    BasePresenterFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.provider_score_recycler_view, "field 'mProviderScoreList'");
    target.mProviderScoreList = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.empty_view_tv, "field 'mEmptyViewTv'");
    target.mEmptyViewTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.empty_view_card, "field 'mEmptyViewCard'");
    target.mEmptyViewCard = (CardView) view;
  }

  public static void reset(FragmentProviderScoreList target) {
    BasePresenterFragment$$ViewInjector.reset(target);

    target.mProviderScoreList = null;
    target.mEmptyViewTv = null;
    target.mEmptyViewCard = null;
  }
}
