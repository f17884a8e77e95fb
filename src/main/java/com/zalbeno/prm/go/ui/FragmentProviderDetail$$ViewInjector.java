/*
 * Binds this fragment's views from a source: inject first binds the base fragment's views, then
 * the required details container into mContainer.
 */
package com.zalbeno.prm.go.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class FragmentProviderDetail$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FragmentProviderDetail target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.provider_details_container, "field 'mContainer'");
    target.mContainer = (LinearLayout) view;
  }

  /**
   * Clears the base fragment's bindings and then mContainer, so the fragment holds no views after
   * reset.
   */
  public static void reset(FragmentProviderDetail target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mContainer = null;
  }
}
