/*
 * Presenter contract for reference items: load from a URL after a given last item id and score,
 * load more, search one reference by text, and cancel loading.
 */
package com.zalbeno.prm.go.presenters;

import com.zalbeno.prm.go.views.PrmView;

public interface IReferencePresenter<V extends PrmView> extends PrmPresenter<V> {

    void loadPrmReferenceItems(final String url,
                               final String lastItemId,
                               final String lastItemScore);

    void loadAdditionalReferenceItems();

    void searchPrmReferenceItems(final String referenceId,
                                 final String searchString);

    void cancelLoading();
}
