/*
 * Loads a provider's score list through ZalbenoApi, keeps it in mScoreList and hands it to the
 * attached PrmProviderScoreView. The list is written to the saved-instance Bundle and read back in
 * onCreate, so a recreated presenter can serve it without a network call. getProviderScoreInfo
 * returns the cached list when a view is attached and forceFetch is false; otherwise it shows
 * progress and subscribes to getScoreObservable. That chain unwraps the response, drops null lists
 * and results that arrive while no view is attached, then retypes the list as IProviderScore.
 */
package com.zalbeno.prm.go.presenters;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.gson.ProviderScoreApiResponse;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.scores.IProviderScore;
import com.zalbeno.prm.go.model.scores.ProviderScore;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.views.PrmProviderScoreView;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import timber.log.Timber;

public class ProviderScorePresenterImpl extends BasePresenter<PrmProviderScoreView>
        implements IProviderScorePresenter<PrmProviderScoreView> {
    /**
     * Bundle key for the cached score list, shared by onCreate and onSaveInstanceState.
     */
    private static final String EXTRA_PROVIDER_SCORE_LIST = "provider_score_list";
    public static final String TAG = Utils.getLogTag(ProviderScorePresenterImpl.class.getSimpleName());

    private ArrayList<IProviderScore> mScoreList;

    public ProviderScorePresenterImpl() {
        // Timber.tag applies only to the next log call on this thread, so this tags at most one
        // message.
        Timber.tag(TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null){
            // If the key was never saved, this yields null, so the first getProviderScoreInfo call
            // goes to the network.
            mScoreList = savedInstanceState.getParcelableArrayList(EXTRA_PROVIDER_SCORE_LIST);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mScoreList != null) {
            // Nothing is stored when no list was ever fetched, which leaves mScoreList null after
            // restore.
            outState.putParcelableArrayList(EXTRA_PROVIDER_SCORE_LIST, mScoreList);
        }
    }

    @Override
    public void getProviderScoreInfo(@NonNull Provider provider, boolean forceFetch) {
        // A cached list is reused only when a view is attached; with no view, the code falls
        // through and fetches anyway.
        if (mScoreList != null && !forceFetch && view != null){
            view.onProviderScoresFetched(mScoreList);
            return;
        } else if (view != null){
            view.showProgressIndicator(true);
        }

        getScoreObservable(provider).subscribe(new Subscriber<ArrayList<IProviderScore>>() {
            @Override
            public void onCompleted() {
                if (view != null) {
                    view.showProgressIndicator(false);
                }
                Timber.d("");
            }

            @Override
            public void onError(Throwable e) {
                if (view != null) {
                    // Errors are shown only while a view is attached; with no view, the failure
                    // only reaches the Timber call.
                    displayErrorIfApiException(e);
                    view.showProgressIndicator(false);
                }
                Timber.d("");
            }

            @Override
            public void onNext(ArrayList<IProviderScore> providerScores) {
                if (view != null) {
                    mScoreList = providerScores;
                    // A null result sends nothing to the view. onCompleted hides the progress
                    // indicator.
                    if (providerScores != null) {
                        view.onProviderScoresFetched(mScoreList);
                    }
                }
            }
        });
    }

    private Observable<ArrayList<IProviderScore>> getScoreObservable(Provider provider) {
        return ZalbenoApi.fetchProviderScores(provider.getId(),
                TAG, getContext())
                .flatMap(new Func1<ProviderScoreApiResponse, Observable<ArrayList<ProviderScore>>>() {
                    @Override
                    public Observable<ArrayList<ProviderScore>> call(ProviderScoreApiResponse providerScoreApiResponse) {
                        // Unwraps the response so the rest of the chain works on the raw score
                        // list.
                        return providerScoreApiResponse != null ? Observable.just(providerScoreApiResponse.getProviderScores()) : null;
                    }
                })
                .filter(new Func1<ArrayList<ProviderScore>, Boolean>() {
                    @Override
                    public Boolean call(ArrayList<ProviderScore> scores) {
                        // When the view has detached, the emission is dropped, so onNext never
                        // runs but onCompleted still does.
                        if (view == null) {
                            return false;
                        }

                        return scores != null;
                    }
                })
                .flatMap(new Func1<ArrayList<ProviderScore>, Observable<ArrayList<IProviderScore>>>() {
                    @Override
                    public Observable<ArrayList<IProviderScore>> call(ArrayList<ProviderScore> scores) {
                        // An ArrayList<ProviderScore> cannot be passed as
                        // ArrayList<IProviderScore>, so the elements are copied into a list of the
                        // interface type.
                        return Observable.just(new ArrayList<IProviderScore>(scores));
                    }
                });
    }
}
