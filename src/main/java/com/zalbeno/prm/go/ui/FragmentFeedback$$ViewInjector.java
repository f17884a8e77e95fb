/*
 * Binds the feedback fragment's title text view and selection edit text from the inflated layout
 * after the base fragment's own bindings. Reset clears both fields again.
 */
package com.zalbeno.prm.go.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.widget.SelectionEditText;

public class FragmentFeedback$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.ui.FragmentFeedback target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails with the quoted field name when an id is absent, so both views must
    // exist in the layout.
    view = finder.findRequiredView(source, R.id.widget_detail_card_item_tv_title, "field 'mTvTitle'");
    target.mTvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.widget_detail_card_item_field, "field 'mEditText'");
    target.mEditText = (SelectionEditText) view;
  }

  public static void reset(com.zalbeno.prm.go.ui.FragmentFeedback target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mTvTitle = null;
    target.mEditText = null;
  }
}
