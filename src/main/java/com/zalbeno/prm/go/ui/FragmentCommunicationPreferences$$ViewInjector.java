/*
 * Binds the communication-preferences card and its call, email and fax status text views from the
 * inflated layout, after the base fragment's bindings. inject and reset touch the same four
 * fields.
 */
package com.zalbeno.prm.go.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.widget.DetailCard;

public class FragmentCommunicationPreferences$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, FragmentCommunicationPreferences target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.comm_pref_detail_card, "field 'mCommPrefDetailCard'");
    target.mCommPrefDetailCard = (DetailCard) view;
    view = finder.findRequiredView(source, R.id.comm_pref_tv_call_status, "field 'mTvCallStatus'");
    target.mTvCallStatus = (TextView) view;
    view = finder.findRequiredView(source, R.id.comm_pref_tv_email_status, "field 'mTvEmailStatus'");
    target.mTvEmailStatus = (TextView) view;
    view = finder.findRequiredView(source, R.id.comm_pref_tv_fax_status, "field 'mTvFaxStatus'");
    target.mTvFaxStatus = (TextView) view;
  }

  /**
   * The base reset runs first, matching the order in inject; afterwards these fields stay null
   * until the next inject.
   */
  public static void reset(FragmentCommunicationPreferences target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mCommPrefDetailCard = null;
    target.mTvCallStatus = null;
    target.mTvEmailStatus = null;
    target.mTvFaxStatus = null;
  }
}
