/*
 * Loads the email details of a custom activity from the API and posts an edited email back,
 * reporting each outcome to the bound PrmEmailView and toggling its progress indicator around each
 * request. getPrmEmailDetails hands the fetched email to the view, while submitPrmEmail serializes
 * the email, posts the resulting JSON and turns any failure into a message for the view.
 * mRequestInProgress is shared between submitPrmEmail and its subscriber: it is set when a submit
 * starts and cleared when it ends, so a submit made in between is ignored. The view may be unbound
 * while a request runs, so it is checked for null before use.
 */
package com.zalbeno.prm.go.presenters;

import android.support.annotation.NonNull;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.rx.RxSupport;
import com.zalbeno.prm.go.model.activities.PrmEmail;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.views.PrmEmailView;
import com.google.gson.JsonObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import timber.log.Timber;

public class PrmEmailPresenter extends BasePresenter<PrmEmailView> implements IPrmEmailPresenter<PrmEmailView> {
    /**
     * Passed with both API requests made here, and used as the Timber log tag.
     */
    public static final String TAG = Utils.getLogTag(PrmEmailPresenter.class.getSimpleName());
    /**
     * Not saved with the state: a recreated presenter has no subscriber to clear it.
     */
    private boolean mRequestInProgress;

    public PrmEmailPresenter() {
        Timber.tag(TAG);
    }

    @Override
    public void getPrmEmailDetails(@NonNull IPrmCustomActivity activity) {
        // Progress is shown before the request and hidden in onNext or onError; onCompleted leaves
        // it alone.
        showProgress(true);

        ZalbenoApi.fetchProviderEmailData(activity, TAG, getContext())
                .subscribe(new Subscriber<PrmEmail>() {
                    @Override
                    public void onCompleted() {
                        // Do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            // The throwable goes to the base class helper only while a view is
                            // bound, but progress is hidden either way.
                            displayErrorIfApiException(e);
                        }
                        showProgress(false);
                    }

                    @Override
                    public void onNext(PrmEmail prmEmail) {
                        if (view != null) {
                            view.onPrmEmailDataLoaded(prmEmail);
                        }

                        showProgress(false);
                    }
                });
    }

    /**
     * Serialize the PrmEmail and POST it to the API, reporting the result to the view
     * @param email - PrmEmail object to POST to API
     * @param activity - activity the email belongs to
     */
    @Override
    public void submitPrmEmail(@NonNull final PrmEmail email, @NonNull final IPrmCustomActivity activity) {
        // Make sure that only one POST is in progress at a time
        if (!mRequestInProgress) {
            // Set before any asynchronous work starts, so a second call arriving while this one
            // runs sees true and does nothing.
            mRequestInProgress = true;
            showProgress(true);

            email.serialize()
                    .filter(RxSupport.<JsonObject>filterNulled())
                    .flatMap(new Func1<JsonObject, Observable<PrmEmail>>() {
                        @Override
                        public Observable<PrmEmail> call(JsonObject jsonObject) {
                            if (view != null) {
                                return ZalbenoApi.postProviderEmailData(activity, jsonObject, TAG, getContext());
                            } else {
                                return null;
                            }
                        }
                    })
                    .filter(RxSupport.<PrmEmail>filterNulled())
                    .subscribe(new Subscriber<PrmEmail>() {
                        @Override
                        public void onCompleted() {
                            showProgress(false);
                            mRequestInProgress = false;
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            showProgress(false);

                            // Cleared on failure as well, otherwise no later submit could start.
                            mRequestInProgress = false;
                            if (view != null) {
                                // An ApiException carrying an ApiError shows that error's message
                                // and returns early. Any other throwable, or an ApiException
                                // without an ApiError, falls through to the logged fallback
                                // string; for example, a plain IOException reaches the view as the
                                // activity_email_sent_error_fallback text.
                                if (throwable instanceof ApiException) {
                                    ApiException apiException = (ApiException) throwable;
                                    Timber.d(throwable, "API Error occurred.");
                                    if (apiException.getApiError() != null) {
                                        view.onPrmEmailUploaded(null, false, apiException.getApiError().getMessage());
                                        return;
                                    }
                                }

                                Timber.e("The error message was not included in the email upload failure.");
                                view.onPrmEmailUploaded(null, false, getContext().getString(R.string.activity_email_sent_error_fallback));
                            }
                        }

                        @Override
                        public void onNext(PrmEmail prmEmail) {
                            if (view != null) {
                                // Success passes the email returned by the server, with true and
                                // no message; the flag is cleared even when no view is bound.
                                view.onPrmEmailUploaded(prmEmail, true, null);
                            }

                            mRequestInProgress = false;
                        }
                    });
        }
    }

    private void showProgress(boolean value) {
        if (view != null) {
            view.showProgressIndicator(value);
        }
    }
}
