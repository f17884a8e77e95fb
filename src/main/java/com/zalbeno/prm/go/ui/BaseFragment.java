/*
 * Base fragment tied to its host BaseActivity. It registers for back presses while attached, and
 * it sends progress, error and refresh display through the activity and an optional
 * swipe-to-refresh layout. It also shares one tagged headless ApiFragment per activity. mActivity
 * is set in onAttach and many helpers use it, so those calls need the fragment to be attached
 * first. mIsDestroyedBySystem records whether state has been saved since the last resume.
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
import com.zalbeno.prm.go.presenters.PresenterCache;
import com.zalbeno.prm.go.utils.SnackUtils;
import com.zalbeno.prm.go.views.PrmView;

import timber.log.Timber;

public class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseActivity.OnBackPressedListener, PrmView {

    /**
     * Stays null before views are injected or when the layout has no swipe_layout id;
     * setRefreshing and setupSwipeRefreshLayout both check for that.
     */
    @InjectView(R.id.swipe_layout) @Optional SwipeRefreshLayout mSwipeRefreshLayout;

    @InjectView(R.id.root) @Optional View rootView;

    /**
     * Set only in onAttach and never cleared, so it is null before the first attach and still
     * points at the old activity after detach.
     */
    protected BaseActivity mActivity;
    protected ApiFragment mHeadlessFrag;

    protected PresenterCache mPresenterCache;
    /**
     * True from onSaveInstanceState until the next onResume, that is, while the fragment's state
     * has been saved.
     */
    protected boolean mIsDestroyedBySystem;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException unless the host extends BaseActivity; this
        // registration is paired with the removal in onDetach.
        mActivity = (BaseActivity)activity;
        mActivity.addBackPressListener(this);

        Timber.d("~~Fragment %s Attached~~", toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPresenterCache = PresenterCache.getInstance();

        Timber.d("~~Fragment %s Created~~", toString());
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

        // Cleared while visible; set again when the system saves state
        mIsDestroyedBySystem = false;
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
    public void onDestroy() {
        super.onDestroy();
        Timber.d("~~Fragment %s destroyed~~", toString());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mActivity != null) {
            mActivity.removeBackPressListener(this);
        }
        Timber.d("~~Fragment %s Detached~~", toString());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mIsDestroyedBySystem = true;
    }

    /**
     * Empty hook for subclasses to override.
     */
    protected void removePresenter() {
    }

    // Override in subclasses where showing/hiding progress isn't simple or is different than other classes
    protected void showProgress(boolean show) {
        showProgress(show, false);
    }

    /**
     * The activity-wide indicator changes only when attached, and the swipe spinner follows only
     * if showRefresh is true. Example: showProgress(true) becomes showProgress(true, false), so
     * only the activity indicator appears. Before onAttach nothing happens.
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
     * Call this after views are injected, because the field is null until then. onRefresh here is
     * empty, so subclasses override it to react to a pull.
     */
    protected void setupSwipeRefreshLayout() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(R.color.ev_blue, R.color.ev_blue_dark);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    /**
     * Unlike showProgress, these helpers call mActivity without a null check, so use them only
     * while attached.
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
     * Looks up the activity-wide headless fragment by the tag ApiFragment. If none is registered,
     * it creates one for group and adds it without a view; otherwise it adds group to the existing
     * one. This way several fragments share a single instance.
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
        // Skipped when the fragment declares no options menu or is not attached yet.
        if (hasOptionsMenu() && mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Default answer to the activity's back-press callback; subclasses override it to act on the
     * press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public void showProgressIndicator(boolean show) {
        showProgress(show);
    }

    @Override
    public void displayError(@Nullable String error) {
        // With no view, for example before onCreateView or after the view is destroyed, the
        // message goes through the activity. With a view, that view is passed along with the
        // application context.
        View v = getView();
        if (v == null) {
            SnackUtils.make(mActivity).text(error).show();
        }
        else {
            SnackUtils.make(mActivity.getApplicationContext())
                    .view(v)
                    .text(error)
                    .show();
        }
    }

    /**
     * Null when the layout lacks the root id.
     */
    protected View getRootView() {
        return rootView;
    }
}
