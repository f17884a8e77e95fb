/*
 * Binds views from a layout source onto a FragmentProviderSelector: the parent class's injector
 * runs first, then the bottom toolbar and progress bar are assigned, and click listeners for
 * select-all, deselect-all and list rows forward to the fragment's own methods. reset undoes the
 * parent's bindings and clears both view fields so the fragment keeps no views once they are
 * released.
 */
package com.zalbeno.prm.go.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class FragmentProviderSelector$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final FragmentProviderSelector target, Object source) {
    // Parent bindings go first so inherited fields such as the list are set before this fragment's
    // own fields.
    FragmentProvidersFilter$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.providers_toolbar, "field 'mBottomToolbar'");
    target.mBottomToolbar = view;
    view = finder.findRequiredView(source, R.id.toolbar_progress, "field 'mProgress'");
    // The cast fails if the view with this id is not a SmoothProgressBar.
    target.mProgress = (SmoothProgressBar) view;
    view = finder.findRequiredView(source, R.id.providers_selector_btn_select_all, "method 'onSelectAllClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onSelectAllClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.providers_selector_btn_deselect_all, "method 'onDeselectAllClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onDeselectAllClicked();
        }
      });
    ((android.widget.AdapterView<?>) finder.findRequiredView(source, R.id.provider_list, "method 'onItemClick'")).setOnItemClickListener(
      new android.widget.AdapterView.OnItemClickListener() {
        @SuppressWarnings("unchecked") @Override public void onItemClick(
          android.widget.AdapterView<?> p0,
          android.view.View p1,
          int p2,
          long p3
        ) {
          // Only the clicked row view and its position are passed on; the adapter view and row id
          // are dropped.
          target.onItemClick(p1, p2);
        }
      });
  }

  public static void reset(FragmentProviderSelector target) {
    FragmentProvidersFilter$$ViewInjector.reset(target);
    target.mBottomToolbar = null;
    target.mProgress = null;
  }
}
