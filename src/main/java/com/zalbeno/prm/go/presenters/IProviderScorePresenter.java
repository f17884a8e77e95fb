/*
 * Presenter contract for fetching a provider's score information, with a forceRefresh flag.
 */
package com.zalbeno.prm.go.presenters;

import android.support.annotation.NonNull;

import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.views.PrmView;

public interface IProviderScorePresenter<V extends PrmView> extends PrmPresenter<V> {
    void getProviderScoreInfo(final @NonNull Provider provider, boolean forceRefresh);
}
