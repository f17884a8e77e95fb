/*
 * Creates presenters; createPresenter is declared never to return null.
 */
package com.zalbeno.prm.go.presenters;

import android.support.annotation.NonNull;

public interface PresenterFactory<T extends PrmPresenter> {
    @NonNull T createPresenter();
}
