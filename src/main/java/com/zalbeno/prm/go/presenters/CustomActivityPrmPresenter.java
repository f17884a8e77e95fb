/*
 * Lists a host's custom activities and deletes or closes batches of them. loadActivitiesByType
 * requests activities of one type with the given query and keeps the last response in
 * mActivitiesWrapper. loadActivities shows that cached list when present; otherwise it loads the
 * type of the host's first option with the default query. deleteActivities and closeActivities
 * send a whole list in one call and hand the view either that same list or null on failure. Each
 * request's subscription is registered through addToSubscriptions.
 */
package com.zalbeno.prm.go.presenters;

import android.support.annotation.NonNull;

import com.zalbeno.prm.go.PrmActivityFeedSpinnerItem;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.gson.CustomActivitiesApiResponse;
import com.zalbeno.prm.go.api.gson.CustomActivityCloseApiResponse;
import com.zalbeno.prm.go.api.gson.CustomActivityDeleteApiResponse;
import com.zalbeno.prm.go.api.gson.serialize.CustomActivitiesPrmSerializer;
import com.zalbeno.prm.go.api.gson.serialize.IPrmApiSerializer;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.model.activities.PrmActivityUtils;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.views.PrmCustomActivitiesView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;

import timber.log.Timber;

public class CustomActivityPrmPresenter extends BasePresenter<PrmCustomActivitiesView>
        implements ICustomActivityPresenter<PrmCustomActivitiesView> {

    public static final String TAG = CustomActivityPrmPresenter.class.getSimpleName();

    private IPrmApiSerializer<CustomActivitiesApiResponse> mApiSerializer = new CustomActivitiesPrmSerializer();
    /**
     * Last list response. While it holds a non-null list, loadActivities shows it without a
     * request. Each new response replaces it, even a null one.
     */
    private CustomActivitiesApiResponse mActivitiesWrapper;

    @Override
    public void loadActivitiesByType(final @NonNull PrmActivityHost activityHost,
                                     final @NonNull Map<String, String> queryMap,
                                     final int prmActivityType){
        // The host builds the URL from the type and the query map.
        final String url = activityHost.constructCustomActivitiesUrl(getContext(), prmActivityType, queryMap);
        view.showProgressIndicator(true);

        final Subscription subscription = ZalbenoApi.getJsonFromServerRx(getContext(), url, TAG, mApiSerializer)
                .subscribe(new Subscriber<CustomActivitiesApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Timber.d("");
                        view.showProgressIndicator(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.d("");
                        displayErrorIfApiException(e);
                        view.showProgressIndicator(false);
                        // On failure the view receives null instead of a list.
                        view.displayActivities(null);
                    }

                    @Override
                    public void onNext(CustomActivitiesApiResponse customActivitiesApiResponse) {
                        mActivitiesWrapper = customActivitiesApiResponse;

                        // A null response leaves the view's list untouched. onCompleted hides the
                        // progress indicator.
                        if (customActivitiesApiResponse != null){
                            final ArrayList<IPrmCustomActivity> activities =
                                    customActivitiesApiResponse.getActivities();
                            view.displayActivities(activities);
                        }
                        Timber.d("");
                    }
                });

        addToSubscriptions(subscription);
    }

    @Override
    public void loadActivities(final @NonNull PrmActivityHost activityHost) {
        // The cached list wins, so loadActivities never refreshes once it exists;
        // loadActivitiesByType is the way to reload.
        if (mActivitiesWrapper != null && mActivitiesWrapper.getActivities() != null){
            view.displayActivities(mActivitiesWrapper.getActivities());
        }else{
            // Used when the host offers no options; otherwise the first option's type is loaded.
            int activityType = 2;

            final List<PrmActivityFeedSpinnerItem> spinnerItems =
                    activityHost.getPrmActivityOptions(getContext());
            if (spinnerItems != null && spinnerItems.size() > 0){
                activityType = spinnerItems.get(0).activityType;
            }

            loadActivitiesByType(activityHost, getDefaultQueryMap(), activityType);
        }
    }

    @Override
    public void deleteActivities(@NonNull final ArrayList<IPrmCustomActivity> activitiesToDelete) {
        // An empty list returns at once, with no request and no view callback.
        if (activitiesToDelete.size() == 0) return;

        view.showProgressIndicator(true);
        // The whole batch is sent under the path of the first item, so every item is addressed
        // through that one path.
        final IPrmCustomActivity activityTemplate = activitiesToDelete.get(0);
        final String urlPath = PrmActivityUtils.getUrlPathForActivity(activityTemplate);
        final Subscription deleteSubscription = ZalbenoApi
                .deleteActivities(activitiesToDelete, urlPath, TAG, getContext())
                .subscribe(new Subscriber<CustomActivityDeleteApiResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        displayErrorIfApiException(e);
                        view.showProgressIndicator(false);
                        // null tells the view the deletion failed.
                        view.onActivityDeleted(null);
                    }

                    @Override
                    public void onNext(CustomActivityDeleteApiResponse customActivityDeleteApiResponse) {
                        view.showProgressIndicator(false);
                        // The view gets back the list it asked to delete, not items taken from the
                        // response.
                        view.onActivityDeleted(activitiesToDelete);
                    }
                });

        addToSubscriptions(deleteSubscription);
    }

    @Override
    public void closeActivities(@NonNull ArrayList<IPrmCustomActivity> activitiesToClose) {
        // As in deleteActivities, an empty list does nothing.
        if (activitiesToClose.size() == 0) return;

        view.showProgressIndicator(true);
        final IPrmCustomActivity activityTemplate = activitiesToClose.get(0);
        final String urlPath = PrmActivityUtils.getUrlPathForActivity(activityTemplate);
        final Subscription closeSubscription = ZalbenoApi
                .closeActivities(activitiesToClose, urlPath, TAG, getContext())
                .subscribe(new Subscriber<CustomActivityCloseApiResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        displayErrorIfApiException(e);
                        view.showProgressIndicator(false);
                        // null marks failure, as in deleteActivities.
                        view.onActivityClosed(null);
                    }

                    @Override
                    public void onNext(CustomActivityCloseApiResponse customActivityCloseApiResponse) {
                        view.showProgressIndicator(false);
                        view.onActivityClosed(activitiesToClose);
                    }
                });

        addToSubscriptions(closeSubscription);
    }

    /**
     * Builds a fresh map on each call, holding only the sort entry that loadActivities sends.
     */
    private Map<String, String> getDefaultQueryMap(){
        final Map<String, String> defaultQueryMap = new HashMap<>();
        defaultQueryMap.put("sort", "-createdDate");

        return defaultQueryMap;
    }
}
