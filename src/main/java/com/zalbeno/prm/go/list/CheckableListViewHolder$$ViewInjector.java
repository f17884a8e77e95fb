/*
 * Fills the three public view fields of a CheckableListViewHolder by looking each id up in the
 * source through the ButterKnife finder and casting it; reset nulls them again.
 */
package com.zalbeno.prm.go.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class CheckableListViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CheckableListViewHolder target, Object source) {
    View view;
    // findRequiredView fails, naming the given field, when the id is absent from the source.
    view = finder.findRequiredView(source, R.id.item_specialty_name, "field 'checkBox'");
    target.checkBox = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.item_specialty_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_specialty_subtitle, "field 'tvSubject'");
    target.tvSubject = (TextView) view;
  }

  public static void reset(CheckableListViewHolder target) {
    target.checkBox = null;
    target.tvTitle = null;
    target.tvSubject = null;
  }
}
