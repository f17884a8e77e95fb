/*
 * Fetches paged reference data from the API for a PrmReferenceDataView, keeping the results of the
 * main load in a cache and remembering the URL of the next page. loadPrmReferenceItems requests
 * with caching on. searchPrmReferenceItems answers an empty query from the cache and otherwise
 * requests without caching, and loadAdditionalReferenceItems follows mNextUrl to append the next
 * page. Every response goes through ReferenceResponseSubscriber, which updates mNextUrl, the view
 * and the cache. The cache and the next URL are saved to and restored from the Bundle.
 */
package com.zalbeno.prm.go.presenters;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.gson.ReferenceDataApiResponse;
import com.zalbeno.prm.go.api.gson.serialize.ReferencePrmSerializer;
import com.zalbeno.prm.go.api.rx.RxSupport;
import com.zalbeno.prm.go.model.IPrmReference;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.views.PrmReferenceDataView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;

import timber.log.Timber;

public class PrmReferencePresenter extends BasePresenter<PrmReferenceDataView> implements IReferencePresenter<PrmReferenceDataView> {
    public static final String TAG = Utils.getLogTag(PrmReferencePresenter.class.getSimpleName());
    private static final String EXTRA_CACHED_ITEMS = "cached_items";
    private static final String EXTRA_NEXT_URL = "next_url";

    private ArrayList<IPrmReference> mCachedItems;
    private String mNextUrl;
    /**
     * Whether pages fetched by loadAdditionalReferenceItems belong to the cached list; each
     * loadData call sets it.
     */
    private boolean mCacheNextPages = true;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        if (bundle != null) {
            mCachedItems = bundle.getParcelableArrayList(EXTRA_CACHED_ITEMS);
            // A missing or null saved URL comes back as an empty string, which TextUtils.isEmpty
            // treats like null, so paging stays off.
            mNextUrl = bundle.getString(EXTRA_NEXT_URL, "");
        }
    }

    @Override
    public void loadPrmReferenceItems(String objectName, String sort, String query) {
        loadData(objectName, "", query, true);
    }

    @Override
    public void loadAdditionalReferenceItems() {
        if (!TextUtils.isEmpty(mNextUrl)) {
            // More items are appended to the view's list rather than replacing it, and they are
            // added to the cache only when the list being paged is the cached one.
            ZalbenoApi.createNextObservable(mNextUrl, TAG, new ReferencePrmSerializer(), getContext())
                    .subscribe(new ReferenceResponseSubscriber(mCacheNextPages, false));
        }
    }

    @Override
    public void searchPrmReferenceItems(String objectName, String queryString) {
        // Without a query return the cached list
        if (TextUtils.isEmpty(queryString) && mCachedItems != null && view != null) {
            // The cached list replaces the view's list. With no cache yet or no bound view, even
            // an empty query goes to the network, uncached.
            view.onReferenceItemLoaded(mCachedItems, true);
        } else {
            loadData(objectName, "", queryString, false);
        }
    }

    private void loadData(String objectName, String sort, String queryString, boolean cacheResults) {
        // Set the progress values and start the network request
        if (view != null) {
            view.showProgressIndicator(true);
        }
        // Recorded so later pages follow the same rule: after a load (true) and then a search for
        // "ab" (false), loadAdditionalReferenceItems pages the search results without adding them
        // to the cache.
        mCacheNextPages = cacheResults;

        Subscription subscription = ZalbenoApi.fetchReferenceData(objectName, sort, queryString, TAG, getContext())
                .compose(RxSupport.<ReferenceDataApiResponse>applySchedulers())
                .subscribe(new ReferenceResponseSubscriber(cacheResults, true));

        addToSubscriptions(subscription);
    }

    @Override
    public void cancelLoading() {
        Utils.cancelApi(TAG);
    }

    @Override
    public void unbindView() {
        super.unbindView();
        // Unbinding also cancels any API request tagged with TAG.
        Utils.cancelApi(TAG);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (mCachedItems != null) {
            bundle.putParcelableArrayList(EXTRA_CACHED_ITEMS, mCachedItems);
        }

        // Written even when null, unlike the cache.
        bundle.putString(EXTRA_NEXT_URL, mNextUrl);
    }

    /**
     * Use this Subscriber for both new and more reference items because the only difference is
     * whether the new items are added to the list or replace it, and whether they are cached
     */
    private class ReferenceResponseSubscriber extends Subscriber<ReferenceDataApiResponse> {
        private boolean cacheResults;
        private boolean replaceItems;

        public ReferenceResponseSubscriber(boolean cacheResults, boolean replaceItems) {
            this.cacheResults = cacheResults;
            this.replaceItems = replaceItems;
        }

        @Override
        public void onCompleted() {
            Timber.d("");
        }

        @Override
        public void onError(Throwable e) {
            Timber.d("");
            displayErrorIfApiException(e);
            if (view != null) {
                view.showProgressIndicator(false);
            }
        }

        @Override
        public void onNext(ReferenceDataApiResponse referenceDataApiResponse) {
            // Cache the next url for loading more items later
            if (referenceDataApiResponse != null) {
                // Stored even when no view is bound, so paging can resume once a view is bound.
                mNextUrl = referenceDataApiResponse.getNextUrl();
            }

            // With no bound view, the items are neither shown nor cached.
            if (view != null && referenceDataApiResponse != null) {
                ArrayList<IPrmReference> referenceItems = referenceDataApiResponse.getReferenceItems();
                view.onReferenceItemLoaded(referenceItems, replaceItems);
                view.showProgressIndicator(false);

                // Cache the results
                if (cacheResults) {
                    // A replacing response restarts the cache and an appending one extends it: a
                    // first page of 20 items caches 20, and a cached next page of 20 brings it to
                    // 40.
                    if (mCachedItems == null || replaceItems) {
                        mCachedItems = new ArrayList<>();
                    }

                    mCachedItems.addAll(referenceItems);
                }
            }
        }
    }
}
