/*
 * Binds and unbinds the two text views of DefaultFilterViewHolder for one list row.
 */
package com.zalbeno.prm.go.filter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class FilterUtils$DefaultFilterViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FilterUtils.DefaultFilterViewHolder target, Object source) {
    View view;
    // findRequiredView fails when the row lacks the id; the description string names the field in
    // that error.
    view = finder.findRequiredView(source, R.id.item_provider_all_name, "field 'tvName'");
    target.tvName = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_provider_all_specialty, "field 'tvSpecialty'");
    target.tvSpecialty = (TextView) view;
  }

  /**
   * Drops both view references from the holder.
   */
  public static void reset(FilterUtils.DefaultFilterViewHolder target) {
    target.tvName = null;
    target.tvSpecialty = null;
  }
}
