package com.zalbeno.prm.go.presenters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.ApiError;
import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.views.PrmView;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;
import timber.log.Timber;

/**
 * Base presenter: holds the bound view and the subscriptions started for it, which are released
 * when the view is unbound or the presenter destroyed.
 */
public abstract class BasePresenter<V extends PrmView> implements PrmPresenter<V> {

    /**
     * Null while no view is bound.
     */
    protected V view;

    /**
     * Application context of the last bound view, so requests started while unbound still have one.
     */
    private Context mAppContext;
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Timber.d("~~Presenter %s Created (restored: %b)~~", toString(), savedInstanceState != null);
    }

    @Override
    public void bindView(V view) {
        this.view = view;
        Context context = view == null ? null : view.getContext();
        if (context != null) {
            mAppContext = context.getApplicationContext();
        }
    }

    @Override
    public void unbindView() {
        view = null;
        releaseSubscriptions();
    }

    @Override
    public void onDestroy() {
        view = null;
        releaseSubscriptions();
        Timber.d("~~Presenter %s Destroyed~~", toString());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Timber.d("~~Presenter %s Save Instance State~~", toString());
    }

    /**
     * The bound view's context, or the application context once the view is gone.
     */
    protected Context getContext() {
        Context context = view == null ? null : view.getContext();
        return context != null ? context : mAppContext;
    }

    /**
     * Kept until the view is unbound or the presenter destroyed, then unsubscribed.
     */
    protected void addToSubscriptions(Subscription subscription) {
        if (subscription != null) {
            mSubscriptions.add(subscription);
        }
    }

    /**
     * Shows an ApiException's message on the bound view: the server's message when it sent one,
     * otherwise the generic failure text. Other errors and an unbound view show nothing.
     */
    protected void displayErrorIfApiException(Throwable e) {
        if (view != null && e instanceof ApiException) {
            ApiError apiError = ((ApiException) e).getApiError();
            String message = apiError == null ? null : apiError.getMessage();
            view.displayError(TextUtils.isEmpty(message) ? getContext().getString(R.string.api_failure_message_generic) : message);
        }
    }

    private void releaseSubscriptions() {
        // An unsubscribed CompositeSubscription unsubscribes whatever is added later, so a new one
        // takes its place.
        if (!mSubscriptions.isUnsubscribed()) {
            mSubscriptions.unsubscribe();
        }
        mSubscriptions = new CompositeSubscription();
    }
}
