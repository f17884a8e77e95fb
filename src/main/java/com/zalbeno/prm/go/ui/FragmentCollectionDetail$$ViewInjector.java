/*
 * Binds the collection fragment's detail card from its inflated layout after the base fragment's
 * own bindings; reset first delegates to the base, then nulls the card.
 */
package com.zalbeno.prm.go.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.widget.DetailCard;

public class FragmentCollectionDetail$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, FragmentCollectionDetail target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.collection_view_detail_card, "field 'mDetailCard'");
    target.mDetailCard = (DetailCard) view;
  }

  public static void reset(FragmentCollectionDetail target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mDetailCard = null;
  }
}
