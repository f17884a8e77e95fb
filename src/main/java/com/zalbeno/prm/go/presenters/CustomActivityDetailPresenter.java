/*
 * Loads, deletes and closes custom activities for a detail view through Rx subscriptions to the
 * API. The loaded activity is cached in mPrmActivity and its type code in mActivityType. Both are
 * saved to and restored from the Bundle, so a recreated screen shows the cached activity without
 * fetching it again unless a refresh is forced. Each network call turns on the progress indicator,
 * subscribes, and registers the subscription with addToSubscriptions. onCreate has to run before
 * loadActivityDetails for the restored cache to be used.
 */
package com.zalbeno.prm.go.presenters;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.api.gson.CustomActivityApiResponse;
import com.zalbeno.prm.go.api.gson.CustomActivityCloseApiResponse;
import com.zalbeno.prm.go.api.gson.CustomActivityDeleteApiResponse;
import com.zalbeno.prm.go.api.gson.serialize.CustomActivityListPrmSerializer;
import com.zalbeno.prm.go.api.gson.serialize.IPrmApiSerializer;
import com.zalbeno.prm.go.model.activities.PrmActivityUtils;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.views.PrmViewCustomActivityDetail;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;

import timber.log.Timber;

/**
 * Custom Activity presenter.
 */
public class CustomActivityDetailPresenter
        extends BasePresenter<PrmViewCustomActivityDetail>
        implements ICustomActivityDetailPresenter<PrmViewCustomActivityDetail> {

    /**
     * Used as the log tag and passed with each API request.
     */
    public static final String TAG = Utils.getLogTag(CustomActivityDetailPresenter.class.getSimpleName());
    /**
     * Bundle key for the type code; it is stored together with the "prm_activity" key.
     */
    private static final String EXTRA_PRM_ACTIVITY_TYPE = "activity_type";
    
    /**
     * Parses the detail response into CustomActivityApiResponse. One instance is reused for every
     * load.
     */
    private IPrmApiSerializer<CustomActivityApiResponse> mApiSerializer = new CustomActivityListPrmSerializer();
    /**
     * Null until the first load or a restore. It is replaced by the server's copy when a fetch
     * succeeds.
     */
    private IPrmCustomActivity mPrmActivity;

    /**
     * Type code kept apart from the activity and copied onto the activity the server returns.
     */
    private int mActivityType;

    public CustomActivityDetailPresenter() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first creation the bundle is null, so the cache stays empty and the first load
        // fetches from the server.
        if (savedInstanceState != null) {
            mPrmActivity = savedInstanceState.getParcelable("prm_activity");
            mActivityType = savedInstanceState.getInt(EXTRA_PRM_ACTIVITY_TYPE);
        }
    }

    /**
     * A null activity leaves the previous type unchanged.
     */
    private void setActivityType(IPrmCustomActivity prmActivity) {
        if (prmActivity != null) {
            mActivityType = prmActivity.getPrmActivityType();
        }
    }

    @Override
    public void loadActivityDetails(@NonNull final IPrmCustomActivity activity, boolean forceRefresh) {
        // The cache is not keyed by id. For example, after a rotation restores mPrmActivity and
        // forceRefresh is false, the cached activity is shown and the passed activity only sets
        // the type.
        if (mPrmActivity == null || forceRefresh) {
            // The activity is cached before the fetch, so if the request fails or there is no
            // network, later non-forced loads show this passed-in activity.
            mPrmActivity = activity;
            setActivityType(activity);

            // When offline, only the error is shown and no request is made.
            if (!Utils.isNetworkAvailable(getContext())) {
                view.displayError(getContext().getString(R.string.no_network_connection));
            } else {

                // The URL uses the v2 API and a base path chosen by activity type, and ends with
                // the activity id as its last segment.
                String basePath = PrmActivityUtils.getUrlPathForActivity(activity);
                String activityUrl = ZalbenoUrlProvider.build()
                        .useV2()
                        .basePath(basePath)
                        .path(activity.getId())
                        .build(getContext());

                // The indicator is turned off in onError or in onNext.
                view.showProgressIndicator(true);
                Subscription subscription = ZalbenoApi.getJsonFromServerRx(getContext(), activityUrl, TAG, mApiSerializer)
                        .subscribe(new Subscriber<CustomActivityApiResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // The progress indicator is hidden after the error has been
                                // handled.
                                displayErrorIfApiException(e);
                                view.showProgressIndicator(false);
                            }

                            @Override
                            public void onNext(CustomActivityApiResponse customActivityApiResponse) {
                                // The server's activity replaces the cache. The type is copied
                                // from the requested activity. If the response holds no activity,
                                // the cache becomes null and the view gets null.
                                mPrmActivity = customActivityApiResponse.getActivity();
                                if (mPrmActivity != null) {
                                    mPrmActivity.setPrmActivityType(activity.getPrmActivityType());
                                }
                                view.displayActivity(mPrmActivity);
                                view.showProgressIndicator(false);
                            }
                        });
                // The subscription is added to those held by BasePresenter.
                addToSubscriptions(subscription);
            }
        } else {
            setActivityType(activity);
            // The cached activity is shown with no network call.
            view.displayActivity(mPrmActivity);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // State is saved only when an activity exists. Otherwise a restore gets a null activity,
        // and the type is not written at all.
        if (mPrmActivity != null) {
            outState.putParcelable("prm_activity", mPrmActivity);
            outState.putInt(EXTRA_PRM_ACTIVITY_TYPE, mActivityType);
        }
    }

    @Override
    public void deleteActivities(@NonNull final ArrayList<IPrmCustomActivity> activitiesToDelete) {
        // An empty list returns without a request and without any view callback.
        if (activitiesToDelete.size() == 0) {
            return;
        }

        view.showProgressIndicator(true);
        // The base path comes from the first activity only, so the whole batch goes to that type's
        // endpoint and should share its type.
        String basePath = PrmActivityUtils.getUrlPathForActivity(activitiesToDelete.get(0));
        Subscription subscription = ZalbenoApi.deleteActivities(activitiesToDelete, basePath, TAG, getContext())
                .subscribe(new Subscriber<CustomActivityDeleteApiResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.d("");
                        view.showProgressIndicator(false);
                        // A failure is reported as onActivityDeleted(null), while success passes
                        // the list. No error message is shown here.
                        view.onActivityDeleted(null);
                    }

                    @Override
                    public void onNext(CustomActivityDeleteApiResponse customActivityDeleteApiResponse) {
                        view.showProgressIndicator(false);
                        // The view gets back the same list it asked to delete, not data from the
                        // response.
                        view.onActivityDeleted(activitiesToDelete);
                    }
                });
        addToSubscriptions(subscription);
    }

    @Override
    public void closeActivities(@NonNull final ArrayList<IPrmCustomActivity> activitiesToClose) {
        // An empty list returns without a request or a callback.
        if (activitiesToClose.size() == 0) {
            return;
        }

        view.showProgressIndicator(true);
        // As with delete, the first activity's type picks the endpoint for the whole batch.
        String basePath = PrmActivityUtils.getUrlPathForActivity(activitiesToClose.get(0));
        Subscription subscription = ZalbenoApi.closeActivities(activitiesToClose, basePath, TAG, getContext())
                .subscribe(new Subscriber<CustomActivityCloseApiResponse>() {
                    @Override
                    public void onCompleted(){}

                    @Override
                    public void onError(Throwable e) {
                        // Only an ApiException that carries an ApiError shows a message. The
                        // server's message is used when it is not empty, otherwise the generic
                        // close failure string. Any other error only hides the indicator.
                        if(e instanceof ApiException) {
                            ApiException apiException = (ApiException)e;
                            if(apiException.getApiError() != null) {
                                String message = apiException.getApiError().getMessage();
                                if(TextUtils.isEmpty(message)) {
                                    view.displayError(getContext().getString(R.string.activity_action_close_failure));
                                } else {
                                    view.displayError(message);
                                }
                            }
                        }
                        view.showProgressIndicator(false);
                    }

                    @Override
                    public void onNext(CustomActivityCloseApiResponse customActivityCloseApiResponse) {
                        view.showProgressIndicator(false);
                        // Success passes back the original list of activities to close.
                        view.onActivityClosed(activitiesToClose);
                    }
                });
        addToSubscriptions(subscription);
    }
}
