/*
 * Detail-screen presenter contract that loads one activity, with a flag for opening it for
 * editing, plus batch delete and close.
 */
package com.zalbeno.prm.go.presenters;

import android.support.annotation.NonNull;

import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.views.PrmView;

public interface ICustomActivityDetailPresenter<V extends PrmView> extends PrmPresenter<V>, IActivityAlterPresenter {
    void loadActivityDetails(@NonNull final IPrmCustomActivity activity, boolean openEdit);
}
