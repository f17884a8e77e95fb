/*
 * Binds the score row holder's name and referral-code text views from the row view by id, and
 * fails if either id is missing; reset sets both fields back to null.
 */
package com.zalbeno.prm.go.list;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class ProviderScoreAdapter$ScoreViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ProviderScoreAdapter.ScoreViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_score_tv_name, "field 'tvName'");
    target.tvName = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_score_tv_referral_code, "field 'tvReferralCode'");
    target.tvReferralCode = (TextView) view;
  }

  public static void reset(ProviderScoreAdapter.ScoreViewHolder target) {
    target.tvName = null;
    target.tvReferralCode = null;
  }
}
