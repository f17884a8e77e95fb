/*
 * Binds the title, name and subtitle text views of one staff row holder from source, after
 * ForegroundViewHolder's injector has bound the base holder's fields. reset undoes this in the
 * same order, base first and then the three fields.
 */
package com.zalbeno.prm.go.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.widget.recylcer.ForegroundViewHolder$$ViewInjector;

public class FragmentStaff$StaffAdapter$StaffHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.ui.FragmentStaff.StaffAdapter.StaffHolder target, Object source) {
    ForegroundViewHolder$$ViewInjector.inject(finder, target, source);

    View view;
    // Each cast assumes that the layout id points at a TextView. Any other view type throws
    // ClassCastException here instead of leaving the field wrong.
    view = finder.findRequiredView(source, R.id.item_staff_tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_staff_tv_name, "field 'tvName'");
    target.tvName = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_staff_tv_subtitle, "field 'tvSubtitle'");
    target.tvSubtitle = (TextView) view;
  }

  public static void reset(com.zalbeno.prm.go.ui.FragmentStaff.StaffAdapter.StaffHolder target) {
    ForegroundViewHolder$$ViewInjector.reset(target);

    target.tvTitle = null;
    target.tvName = null;
    target.tvSubtitle = null;
  }
}
