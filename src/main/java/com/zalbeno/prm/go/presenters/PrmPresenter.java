/*
 * Lifecycle contract of a presenter: created from optional saved state, bound to and unbound from
 * a PrmView, asked to save its state, and destroyed.
 */
package com.zalbeno.prm.go.presenters;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.views.PrmView;

public interface PrmPresenter<V extends PrmView> {
    void onCreate(@Nullable Bundle savedInstanceState);

    void bindView(V view);

    void onDestroy();

    void unbindView();

    void onSaveInstanceState(@NonNull Bundle outState);
}
