package com.zalbeno.prm.go.presenters;

import android.os.Bundle;

import com.zalbeno.prm.go.views.PrmView;

/**
 * Runs a presenter through its host's lifecycle. The presenter is kept in the PresenterCache under
 * its tag while the host is only being recreated (its state was saved), and destroyed otherwise.
 */
public class PresenterDelegate<V extends PrmView, P extends PrmPresenter<V>> {

    private static final String EXTRA_PRESENTER_TAG = "presenter_delegate_tag";

    private final PresenterCache mPresenterCache = PresenterCache.getInstance();
    private String mTag;
    private P mPresenter;
    /**
     * Set when the host saves its state and cleared when it resumes; the presenter is kept on
     * destroy only while it is set.
     */
    private boolean mStateSaved;

    public void onCreate(Bundle savedState, String presenterTag, PresenterFactory<P> factory) {
        // A recreated host finds its presenter under the tag it saved, even if its own tag changed.
        mTag = savedState != null && savedState.containsKey(EXTRA_PRESENTER_TAG)
                ? savedState.getString(EXTRA_PRESENTER_TAG) : presenterTag;

        if (savedState != null) {
            mPresenter = mPresenterCache.get(mTag);
        } else {
            // A new host never takes over a presenter left behind under the same tag.
            PrmPresenter stale = mPresenterCache.remove(mTag);
            if (stale != null) {
                stale.onDestroy();
            }
        }

        if (mPresenter == null) {
            mPresenter = factory.createPresenter();
            mPresenterCache.put(mTag, mPresenter);
            mPresenter.onCreate(savedState);
        }
    }

    public void onViewCreated(V view) {
        mPresenter.bindView(view);
    }

    public void onResume() {
        mStateSaved = false;
    }

    public void onDestroyView() {
        mPresenter.unbindView();
    }

    public void onDestroy() {
        if (!mStateSaved) {
            mPresenterCache.remove(mTag);
            mPresenter.onDestroy();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        mStateSaved = true;
        outState.putString(EXTRA_PRESENTER_TAG, mTag);
        mPresenter.onSaveInstanceState(outState);
    }

    public P getPresenter() {
        return mPresenter;
    }
}
