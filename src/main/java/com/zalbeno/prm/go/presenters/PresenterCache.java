package com.zalbeno.prm.go.presenters;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide store of presenters by tag, so a presenter outlives the configuration changes of
 * the screen that owns it.
 */
public class PresenterCache {

    private static PresenterCache sInstance;

    private final Map<String, PrmPresenter> mPresenters = new HashMap<>();

    private PresenterCache() {
    }

    public static synchronized PresenterCache getInstance() {
        if (sInstance == null) {
            sInstance = new PresenterCache();
        }
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public synchronized <P extends PrmPresenter> P get(String tag) {
        return (P) mPresenters.get(tag);
    }

    public synchronized void put(String tag, PrmPresenter presenter) {
        mPresenters.put(tag, presenter);
    }

    public synchronized PrmPresenter remove(String tag) {
        return mPresenters.remove(tag);
    }
}
