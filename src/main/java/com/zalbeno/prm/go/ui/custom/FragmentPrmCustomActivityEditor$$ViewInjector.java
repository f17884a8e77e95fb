/*
 * Binds the editor fragment's views. inject first runs the base fragment's binding, then looks up
 * the required activity_editor_container view and casts it into mPrmInfoContainer. reset clears
 * the base bindings, then nulls that field.
 */
package com.zalbeno.prm.go.ui.custom;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.ui.BasePresenterFragment$$ViewInjector;
import com.zalbeno.prm.go.widget.activities.ActivityDetailCard;

public class FragmentPrmCustomActivityEditor$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.ui.custom.FragmentPrmCustomActivityEditor target, Object source) {
    BasePresenterFragment$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails if the layout lacks this id, so the layout must always contain the
    // card.
    view = finder.findRequiredView(source, R.id.activity_editor_container, "field 'mPrmInfoContainer'");
    target.mPrmInfoContainer = (ActivityDetailCard) view;
  }

  public static void reset(com.zalbeno.prm.go.ui.custom.FragmentPrmCustomActivityEditor target) {
    BasePresenterFragment$$ViewInjector.reset(target);
    target.mPrmInfoContainer = null;
  }
}
