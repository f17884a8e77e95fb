/*
 * Serves a fixed, in-memory list of reference items to a PrmReferenceDataView, so loading and
 * searching work on that list alone and there is nothing more to page in. The list comes from the
 * constructor and, when the presenter is recreated, from the saved Bundle instead.
 * loadPrmReferenceItems numbers each item by its position and hands over the whole list, while
 * searchPrmReferenceItems hands over a new list of the items whose names start with the query,
 * ignoring case. Both deliver through mDisplayAction, which always tells the view to replace its
 * list.
 */
package com.zalbeno.prm.go.presenters;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.api.rx.RxSupport;
import com.zalbeno.prm.go.model.IPrmReference;
import com.zalbeno.prm.go.model.PrmReference;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.views.PrmReferenceDataView;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class PrmMultipickReferencePresenter extends BasePresenter<PrmReferenceDataView> implements IReferencePresenter<PrmReferenceDataView> {
    public static final String TAG = Utils.getLogTag(PrmMultipickReferencePresenter.class.getSimpleName());
    private static final String EXTRA_CACHED_ITEMS = "cached_items";

    private ArrayList<IPrmReference> mItems;

    public PrmMultipickReferencePresenter(ArrayList<IPrmReference> items) {
        this.mItems = items;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        if (bundle != null) {
            // A bundle without the key yields null here, replacing the constructor list;
            // onSaveInstanceState skips the key when mItems is null, so a null list stays null.
            mItems = bundle.getParcelableArrayList(EXTRA_CACHED_ITEMS);
        }
    }

    @Override
    public void loadPrmReferenceItems(String objectName, String sort, String query) {
        Observable.just(mItems)
                .compose(RxSupport.<ArrayList<IPrmReference>>applySchedulers())
                .map(new Func1<ArrayList<IPrmReference>, ArrayList<IPrmReference>>() {
                    @Override
                    public ArrayList<IPrmReference> call(ArrayList<IPrmReference> prmReferences) {
                        // Add an index number to each of them
                        if (prmReferences != null) {
                            int numItems = prmReferences.size();
                            for (int i = 0; i < numItems; i++) {
                                // Positions are set on the shared item objects, so they stay with
                                // the items afterwards. For example, after loading Apple, Banana
                                // and Avocado (0, 1, 2), a search for "a" returns Apple and
                                // Avocado still carrying 0 and 2.
                                prmReferences.get(i).setArrayPosition(i);
                            }
                        }

                        return prmReferences;
                    }
                })
                .subscribe(mDisplayAction);
    }

    @Override
    public void loadAdditionalReferenceItems() {
        // Do nothing - there are no more items to load
    }

    @Override
    public void searchPrmReferenceItems(String objectName, final String query) {
        // Keep only the items whose name starts with the query
        Observable.just(mItems)
                .compose(RxSupport.<ArrayList<IPrmReference>>applySchedulers())
                .map(new Func1<ArrayList<IPrmReference>, ArrayList<IPrmReference>>() {
                    @Override
                    public ArrayList<IPrmReference> call(ArrayList<IPrmReference> prmReferences) {
                        ArrayList<IPrmReference> resultsInList = new ArrayList<>();

                        int numItems = prmReferences.size();
                        for (int i = 0; i < numItems; i++) {
                            IPrmReference ref = prmReferences.get(i);

                            // Both sides are lower-cased before the prefix test, so "AV" matches
                            // Avocado and an empty query matches every item.
                            if (ref.getName().toLowerCase().startsWith(query.toLowerCase())) {
                                resultsInList.add(ref);
                            }
                        }

                        return resultsInList;
                    }
                })
                .subscribe(mDisplayAction);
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

        if (mItems != null) {
            bundle.putParcelableArrayList(EXTRA_CACHED_ITEMS, mItems);
        }
    }

    private final Func1<ArrayList<String>, ArrayList<IPrmReference>> mStringToRefFunc = new Func1<ArrayList<String>, ArrayList<IPrmReference>>() {
        @Override
        public ArrayList<IPrmReference> call(ArrayList<String> strings) {
            return PrmReference.stringToReference(strings);
        }
    };

    /**
     * Shared by load and search. It passes true so the view replaces its current list, and it
     * drops the result when no view is bound.
     */
    private final Action1<ArrayList<IPrmReference>> mDisplayAction = new Action1<ArrayList<IPrmReference>>() {
        @Override
        public void call(ArrayList<IPrmReference> prmReferences) {
            if (view != null) {
                view.onReferenceItemLoaded(prmReferences, true);
            }
        }
    };
}
