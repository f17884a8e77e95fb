/*
 * Fills the seven view fields of a PrmActivityRowViewHolder by looking up each id in the source
 * through the ButterKnife finder and casting it to the field's type. The fields inherited from
 * ForegroundViewHolder are injected first through that class's injector. reset runs in the same
 * order: the inherited fields first, then this class's fields are set to null.
 */
package com.zalbeno.prm.go.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.widget.TriangleView;
import com.zalbeno.prm.go.widget.recylcer.ForegroundViewHolder$$ViewInjector;

public class PrmActivityRowViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PrmActivityRowViewHolder target, Object source) {
    // Inherited fields are bound before this class's own fields.
    ForegroundViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.item_prm_activity_tv_date, "field 'tvDate'");
    target.tvDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_prm_activity_tv_subject, "field 'tvSubject'");
    target.tvSubject = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_prm_activity_tv_body, "field 'tvBody'");
    target.tvBody = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_prm_activity_tv_name, "field 'tvName'");
    target.tvName = (TextView) view;
    // Cast to the TriangleView type the adapter later colors and shows or hides.
    view = finder.findRequiredView(source, R.id.item_prm_activity_priority_indicator, "field 'priorityIndicator'");
    target.priorityIndicator = (TriangleView) view;
    view = finder.findRequiredView(source, R.id.item_prm_activity_selected_view, "field 'selectedView'");
    // No cast is needed because the field is declared as a plain View.
    target.selectedView = view;
    view = finder.findRequiredView(source, R.id.item_prm_activity_btn_overflow, "field 'overflowButton'");
    target.overflowButton = (ImageView) view;
  }

  public static void reset(PrmActivityRowViewHolder target) {
    // Clears the inherited fields through the parent injector as well.
    ForegroundViewHolder$$ViewInjector.reset(target);
    target.tvDate = null;
    target.tvSubject = null;
    target.tvBody = null;
    target.tvName = null;
    target.priorityIndicator = null;
    target.selectedView = null;
    target.overflowButton = null;
  }
}
