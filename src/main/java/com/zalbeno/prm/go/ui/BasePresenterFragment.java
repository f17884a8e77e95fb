/*
 * Fragment base with the same back-press, progress, refresh and headless ApiFragment helpers as
 * BaseFragment, plus a PresenterDelegate driven by the fragment lifecycle. The delegate is created
 * in onCreate with the subclass's tag and factory. It gets this fragment as its view in
 * onViewCreated and is resumed in onResume. It is told the view is gone in onDestroyView and is
 * destroyed in onDestroy; its state is saved in onSaveInstanceState. mActivity is set in onAttach,
 * and the helpers that use it need the fragment attached.
 */
package com.zalbeno.prm.go.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.InjectView;
import butterknife.Optional;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.presenters.PresenterDelegate;
import com.zalbeno.prm.go.presenters.PresenterFactory;
import com.zalbeno.prm.go.presenters.PrmPresenter;
import com.zalbeno.prm.go.utils.SnackUtils;
import com.zalbeno.prm.go.views.PrmView;

import timber.log.Timber;

public abstract class BasePresenterFragment<V extends PrmView, P extends PrmPresenter<V>> extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, BaseActivity.OnBackPressedListener, PrmView {

    /**
     * Null when the layout has no swipe_layout id; setRefreshing and setupSwipeRefreshLayout check
     * for that.
     */
    @InjectView(R.id.swipe_layout) @Optional SwipeRefreshLayout mSwipeRefreshLayout;

    protected BaseActivity mActivity;
    protected ApiFragment mHeadlessFrag;

    /**
     * One delegate per fragment instance, created when the fragment is constructed.
     */
    private PresenterDelegate<V, P> mPresenterDelegate = new PresenterDelegate<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException unless the host extends BaseActivity; onDetach
        // removes this registration.
        mActivity = (BaseActivity)activity;
        mActivity.addBackPressListener(this);

        Timber.d("~~Fragment %s Attached~~", toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getPresenterTag and getPresenterFactory are called here, before any view exists, so
        // their results must not depend on the view.
        mPresenterDelegate.onCreate(savedInstanceState, getPresenterTag(), getPresenterFactory());

        Timber.d("~~Fragment %s Created~~", toString());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The unchecked cast only holds if the concrete subclass implements V; the delegate
        // receives the view only once it exists.
        mPresenterDelegate.onViewCreated((V)this);

        Timber.d("~~Fragment %s View Created~~", toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("~~Fragment %s Started~~", toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("~~Fragment %s Resumed~~", toString());

        // The delegate is resumed after the view was already handed over in onViewCreated.
        mPresenterDelegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Timber.d("~~Fragment %s Paused~~", toString());
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.d("~~Fragment %s Stopped~~", toString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view can be destroyed without the fragment being destroyed, for example when it goes
        // to the back stack. So the delegate is told here, separately from onDestroy.
        mPresenterDelegate.onDestroyView();

        Timber.d("~~Fragment %s View Destroyed~~", toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Timber.d("~~Fragment %s destroyed~~", toString());
        mPresenterDelegate.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach.
        mActivity.removeBackPressListener(this);
        Timber.d("~~Fragment %s Detached~~", toString());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPresenterDelegate.onSaveInstanceState(outState);

        Timber.d("~~Fragment %s Save Instance State~~", toString());
    }

    // Override in subclasses where showing/hiding progress isn't simple or is different than other classes
    protected void showProgress(boolean show) {
        showProgress(show, false);
    }

    /**
     * Example: showProgress(true) becomes showProgress(true, false), so only the activity
     * indicator changes. The swipe spinner follows only when showRefresh is true, and nothing
     * happens before onAttach.
     */
    protected void showProgress(boolean show, boolean showRefresh) {
        if (mActivity != null) {
            mActivity.showProgress(show);
            if (showRefresh) {
                setRefreshing(show);
            }
        }
    }

    protected void setRefreshing(boolean refreshing) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * Call this after views are injected, since the field is null until then; subclasses override
     * onRefresh to react to a pull.
     */
    protected void setupSwipeRefreshLayout() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(R.color.ev_blue, R.color.ev_blue_dark);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    /**
     * These helpers call mActivity without a null check, so use them only while attached.
     */
    protected void addBackPressedListener(BaseActivity.OnBackPressedListener listener) {
        mActivity.addBackPressListener(listener);
    }

    protected void removeBackPressedListener(BaseActivity.OnBackPressedListener listener) {
        mActivity.removeBackPressListener(listener);
    }

    protected int getCurrentDrawerPosition() {
        return mActivity.getCurrentDrawerPosition();
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Reuses the activity-wide headless fragment tagged ApiFragment, adding group to it, or
     * creates and adds one for group when none is registered.
     */
    protected void addHeadlessFragment(String group) {
        mHeadlessFrag = (ApiFragment)mActivity.getSupportFragmentManager().findFragmentByTag("ApiFragment");

        if (mHeadlessFrag == null) {
            mHeadlessFrag = ApiFragment.newInstance(group);
            mActivity.getSupportFragmentManager().beginTransaction().add(mHeadlessFrag, "ApiFragment").commit();
        }
        else {
            mHeadlessFrag.addGroup(group);
        }
    }

    protected void invalidateOptionsMenu() {
        if (hasOptionsMenu() && mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public Context getContext() {
        // Returns the host activity, so it is null before onAttach.
        return mActivity;
    }

    @Override
    public void showProgressIndicator(boolean show) {
        showProgress(show);
    }

    @Override
    public void displayError(@Nullable String error) {
        // Always goes through the activity; unlike BaseFragment, the fragment's view is never
        // passed along.
        SnackUtils.make(mActivity)
                .text(error)
                .show();
    }

    protected abstract PresenterFactory<P> getPresenterFactory();

    protected abstract String getPresenterTag();

    /**
     * Returns whatever the delegate holds after its setup in onCreate.
     */
    protected P getPresenter() {
        return mPresenterDelegate.getPresenter();
    }
}
