/*
 * Backs an editor screen for one custom activity. loadActivityDetails shows an EDITABLE activity
 * as given. For any other action type it fetches the activity from the server once, caches it
 * under the passed activity's name and shows it. uploadActivity turns the view's JSON into a POST
 * for CREATE or a PUT otherwise, and hands the returned activity to the view. mActivityType is
 * copied in loadActivityDetails and stamped onto every activity the server returns, so that call
 * should come before uploadActivity. mPrmActivity, mActivityType and mEmptyDataFetched survive
 * recreation through onSaveInstanceState and onCreate.
 */
package com.zalbeno.prm.go.presenters;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.ZalbenoApplication;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.api.gson.CustomActivityApiResponse;
import com.zalbeno.prm.go.api.gson.serialize.CustomActivityListPrmSerializer;
import com.zalbeno.prm.go.api.gson.serialize.CustomActivityPrmSerializer;
import com.zalbeno.prm.go.api.gson.serialize.IPrmApiSerializer;
import com.zalbeno.prm.go.model.activities.PrmActivityActionType;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.model.activities.PrmActivityUtils;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.views.PrmCustomActivityEditorView;
import com.google.gson.JsonObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import timber.log.Timber;

public class CustomActivityEditPresenter extends BasePresenter<PrmCustomActivityEditorView>
        implements ICustomActivityEditorPresenter<PrmCustomActivityEditorView> {

    /**
     * Bundle keys for the three fields written in onSaveInstanceState and read back in onCreate.
     */
    private static final String EXTRA_PRM_ACTIVITY = "prm_activity";
    private static final String EXTRA_PRM_ACTIVITY_TYPE = "activity_type";
    private static final String EXTRA_EMPTY_DATE_FETCHED = "empty_data_fetched";

    /**
     * Parses the GET response in loadActivityDetails; the POST and PUT responses in uploadActivity
     * go through mCreationSerializer instead.
     */
    private IPrmApiSerializer<CustomActivityApiResponse> mApiSerializer = new CustomActivityListPrmSerializer();
    private IPrmApiSerializer<CustomActivityApiResponse> mCreationSerializer = new CustomActivityPrmSerializer();

    public static final String TAG = Utils.getLogTag(CustomActivityEditPresenter.class.getSimpleName());

    /**
     * Current activity, set by the constructor, overrideActivity, a completed fetch or restored
     * state. buildUrl dereferences it for EDITABLE and EDITABLE_FETCH uploads, so it must be
     * non-null by then.
     */
    private IPrmCustomActivity mPrmActivity;
    private PrmActivityHost mPrmActivityHost;
    /**
     * Type id taken from the activity given to loadActivityDetails, 0 until then, and stamped onto
     * fetched and uploaded activities.
     */
    private int mActivityType;
    /**
     * Becomes true after the first successful fetch. From then on loadActivityDetails reuses
     * mPrmActivity instead of requesting again, including after recreation.
     */
    private boolean mEmptyDataFetched;
    /**
     * Blocks a second uploadActivity call until the first one reaches onNext or onError. Not
     * saved with the state: a recreated presenter has no subscriber to clear it.
     */
    private boolean mRequestInProgress;

    public CustomActivityEditPresenter(final IPrmCustomActivity activity, final PrmActivityHost activityHost){
        mPrmActivity = activity;
        mPrmActivityHost = activityHost;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved values replace the constructor's activity. If none was saved,
        // getParcelable returns null and mPrmActivity becomes null.
        if (savedInstanceState != null){
            mPrmActivity = savedInstanceState.getParcelable(EXTRA_PRM_ACTIVITY);
            mActivityType = savedInstanceState.getInt(EXTRA_PRM_ACTIVITY_TYPE);
            mEmptyDataFetched = savedInstanceState.getBoolean(EXTRA_EMPTY_DATE_FETCHED, false);
        }
    }

    @Override
    public void unbindView() {
        super.unbindView();
        // The upload's subscription is released with the view, so nothing is left to clear the flag.
        mRequestInProgress = false;
    }

    @Override
    public void loadActivityDetails(@NonNull final IPrmCustomActivity activity,
                                    @Nullable final PrmActivityActionType actionType){
        // Read before the request so onNext can stamp the type; a null activity keeps the previous
        // type.
        setActivityType(activity);

        PrmActivityActionType parsedActionType = actionType;
        // A missing action type is treated as CREATE, so a null argument fetches from the v2
        // creation path with the host parameter appended.
        if (actionType == null){
            parsedActionType = PrmActivityActionType.CREATE;
        }

        switch (parsedActionType){
            // Only EDITABLE skips the network and leaves the stored fields untouched.
            case EDITABLE:
                view.displayActivity(activity);
                break;
            default:
                // Fetches only once; a second call, for example after rotation, shows the stored
                // activity.
                if (!mEmptyDataFetched){
                    // true appends the host parameter for CREATE; EDITABLE_FETCH ignores it and
                    // uses the activity's CRUD URL.
                    final String url = buildUrl(parsedActionType, activity, true);

                    view.showProgressIndicator(true);

                    addToSubscriptions(ZalbenoApi.getJsonFromServerRx(getContext(), url, TAG, mApiSerializer)
                            .map(new Func1<CustomActivityApiResponse, CustomActivityApiResponse>() {
                                @Override
                                public CustomActivityApiResponse call(CustomActivityApiResponse customActivityApiResponse) {
                                    // Runs before onNext, so the cache already holds the fetched
                                    // activity when the view is updated. The key is the name of
                                    // the activity passed in, not the name of the fetched one.
                                    if (customActivityApiResponse != null){
                                        final IPrmCustomActivity act = customActivityApiResponse.getActivity();

                                        if (act != null){
                                            ZalbenoApplication.getActivityOptionsCache().put(activity.getName(), act);
                                        }
                                    }

                                    return customActivityApiResponse;
                                }
                            })
                            .subscribe(new Subscriber<CustomActivityApiResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Clears the progress indicator but leaves mEmptyDataFetched
                                    // false, so the next call requests again.
                                    displayErrorIfApiException(e);
                                    view.showProgressIndicator(false);
                                }

                                @Override
                                public void onNext(CustomActivityApiResponse customActivityApiResponse) {
                                    // Set even when the response has no activity, so later calls
                                    // show null without refetching.
                                    mEmptyDataFetched = true;
                                    mPrmActivity = customActivityApiResponse.getActivity();

                                    if (mPrmActivity != null){
                                        mPrmActivity.setPrmActivityType(mActivityType);
                                    }

                                    // May hand the view null when the response carried no
                                    // activity.
                                    view.displayActivity(mPrmActivity);
                                    view.showProgressIndicator(false);
                                }
                            }));
                }else{
                    view.displayActivity(mPrmActivity);
                }
                break;
        }
    }

    /**
     * Ignored while an earlier upload is pending. Each emitted JSON object becomes one request,
     * and the flag is cleared on the first result or error.
     */
    @Override
    public void uploadActivity(final Observable<JsonObject> jsonObjectObservable,
                               final PrmActivityActionType actionType){
        if (!mRequestInProgress) {
            view.showProgressIndicator(true);
            mRequestInProgress = true;

            addToSubscriptions(jsonObjectObservable
                    .map(new Func1<JsonObject, JsonObject>() {
                        @Override
                        public JsonObject call(JsonObject jsonObject) {
                            // Only creation adds the host id to the body; updates send the JSON
                            // exactly as the view built it.
                            if (actionType == PrmActivityActionType.CREATE) {
                                mPrmActivityHost.appendIdToPrmActivityJson(jsonObject);
                            }

                            return jsonObject;
                        }
                    })
                    .flatMap(new Func1<JsonObject, Observable<CustomActivityApiResponse>>() {
                        @Override
                        public Observable<CustomActivityApiResponse> call(JsonObject jsonObject) {
                            // false leaves the host parameter off the URL, because for CREATE the
                            // host id travels in the body instead. The URL then passes through
                            // replaceOldVersion before the call.
                            final String url = ZalbenoUrlProvider.replaceOldVersion(buildUrl(actionType, mPrmActivity, false));

                            // CREATE posts to the creation path; every other type puts to the
                            // activity's CRUD URL.
                            return actionType == PrmActivityActionType.CREATE ?
                                    ZalbenoApi.postJsonFromServerRx(getContext(), url, TAG, jsonObject.toString(), mCreationSerializer) :
                                    ZalbenoApi.putJsonFromServerRx(getContext(), url, TAG, jsonObject.toString(), mCreationSerializer);
                        }
                    })
                    .subscribe(new Subscriber<CustomActivityApiResponse>() {
                        @Override
                        public void onCompleted() {
                            Timber.d("");
                        }

                        @Override
                        public void onError(Throwable e) {
                            displayErrorIfApiException(e);
                            // The view learns of the failure through onActivityCreated with null
                            // and false.
                            view.onActivityCreated(null, false);
                            view.showProgressIndicator(false);
                            mRequestInProgress = false;
                        }

                        @Override
                        public void onNext(CustomActivityApiResponse customActivityApiResponse) {
                            // Cleared before the view is told, so the view may start another
                            // upload from onActivityCreated.
                            mRequestInProgress = false;
                            final IPrmCustomActivity iPrmCustomActivity = customActivityApiResponse.getActivity();
                            if (iPrmCustomActivity != null){
                                iPrmCustomActivity.setPrmActivityType(mActivityType);
                            }

                            // Also called for updates, not only for creation.
                            view.onActivityCreated(iPrmCustomActivity, true);
                            view.showProgressIndicator(false);

                            // Analytics runs after the view has its result. A failure here is only
                            // logged, so it cannot reach onError and report a failed upload.
                            try {
                                AnalyticsHelper.sendActivityCreatedEvent(getContext());
                            }catch (final Exception e){
                                Timber.e(e, "");
                            }
                        }
                    }));
        }
    }

    /**
     * Replaces the activity that uploadActivity builds its URL from; the type and the fetched flag
     * stay as they are.
     */
    @Override
    public void overrideActivity(@Nullable IPrmCustomActivity activity) {
        mPrmActivity = activity;
    }

    /**
     * Returns the request URL for an action type. CREATE gives a v2 URL from the activity's path,
     * with the host parameter when shouldAppendId is true. EDITABLE and EDITABLE_FETCH give the
     * activity's CRUD URL, and any other type gives an empty string.
     */
    private String buildUrl(@NonNull PrmActivityActionType actionType,
                            @NonNull IPrmCustomActivity activity,
                            boolean shouldAppendId){
        String url = "";

        switch (actionType){
            case CREATE:
                final String path = PrmActivityUtils.getUrlPathForActivity(activity);
                final ZalbenoUrlProvider.Builder builder =
                        ZalbenoUrlProvider.build().useV2().basePath(path);

                if (shouldAppendId) {
                    mPrmActivityHost.appendActivityParameter(builder);
                }

                url = builder.build(getContext());
                break;
            case EDITABLE:
            case EDITABLE_FETCH:
                url = activity.getCrudUrl(getContext());
                break;
        }

        return url;
    }

    private void setActivityType(IPrmCustomActivity activity){
        if (activity != null) {
            mActivityType = activity.getPrmActivityType();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored only when present; onCreate then reads null for the missing key.
        if (mPrmActivity != null){
            outState.putParcelable(EXTRA_PRM_ACTIVITY, mPrmActivity);
        }

        outState.putInt(EXTRA_PRM_ACTIVITY_TYPE, mActivityType);
        // Saved so a recreated presenter shows the restored activity rather than fetching it
        // again.
        outState.putBoolean(EXTRA_EMPTY_DATE_FETCHED, mEmptyDataFetched);
    }
}
