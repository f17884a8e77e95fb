/*
 * List presenter contract implemented by CustomActivityPrmPresenter: load activities of one type
 * with query parameters, load with defaults, and delete or close batches.
 */
package com.zalbeno.prm.go.presenters;

import android.support.annotation.NonNull;

import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.views.PrmView;

import java.util.Map;

public interface ICustomActivityPresenter<V extends PrmView> extends PrmPresenter<V>,
        IActivityAlterPresenter {
    void loadActivitiesByType(final @NonNull PrmActivityHost activityHost,
                              final @NonNull Map<String, String> queryMap,
                              final int prmActivityType);

    void loadActivities(final @NonNull PrmActivityHost activityHost);
}
