/*
 * Fills an EditableViewHolder from an editable row view: the base injector sets root, then this
 * looks up the title and the EditText whose text getUserInput returns; reset undoes both parts.
 */
package com.zalbeno.prm.go.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class DetailCard$EditableViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DetailCard.EditableViewHolder target, Object source) {
    DetailCard$DetailCardViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.widget_detail_card_item_tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.widget_detail_card_item_field, "field 'field'");
    target.field = (EditText) view;
  }

  public static void reset(DetailCard.EditableViewHolder target) {
    DetailCard$DetailCardViewHolder$$ViewInjector.reset(target);
    target.tvTitle = null;
    target.field = null;
  }
}
