/*
 * Activity base that forwards its lifecycle to a PresenterDelegate, which holds the presenter
 * named by getPresenterTag and built by getPresenterFactory. The delegate is created in onCreate
 * and gets this activity as its view in onPostCreate. It is resumed in onResume; in onDestroy its
 * view is released first and then it is destroyed. onSaveInstanceState passes the bundle on.
 */
package com.zalbeno.prm.go.ui;

import android.os.Bundle;

import com.zalbeno.prm.go.presenters.PresenterDelegate;
import com.zalbeno.prm.go.presenters.PresenterFactory;
import com.zalbeno.prm.go.presenters.PrmPresenter;
import com.zalbeno.prm.go.views.PrmView;

import timber.log.Timber;

public abstract class BasePresenterActivity<V extends PrmView, P extends PrmPresenter<V>> extends BaseActivity
        implements PrmView {

    private PresenterDelegate<V, P> mPresenterDelegate = new PresenterDelegate<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both abstract methods are called here inside super.onCreate, so their answers must not
        // depend on code a subclass runs later in its own onCreate.
        mPresenterDelegate.onCreate(savedInstanceState, getPresenterTag(), getPresenterFactory());

        Timber.d("~~Fragment %s Created~~", toString());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The unchecked cast only holds if the concrete subclass implements V.
        mPresenterDelegate.onViewCreated((V)this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenterDelegate.onResume();
    }

    public void onDestroyView() {
        mPresenterDelegate.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenterDelegate.onDestroyView();
        mPresenterDelegate.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPresenterDelegate.onSaveInstanceState(outState);
    }

    protected P getPresenter() {
        return mPresenterDelegate.getPresenter();
    }

    protected abstract PresenterFactory<P> getPresenterFactory();

    protected abstract String getPresenterTag();
}
