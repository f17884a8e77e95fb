/*
 * Editor presenter contract implemented by CustomActivityEditPresenter: load an activity for an
 * action type, upload JSON built by the view, and replace the current activity.
 */
package com.zalbeno.prm.go.presenters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.model.activities.PrmActivityActionType;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.views.PrmView;
import com.google.gson.JsonObject;

import rx.Observable;

public interface ICustomActivityEditorPresenter<V extends PrmView> extends PrmPresenter<V> {
    void loadActivityDetails(@NonNull final IPrmCustomActivity activity,
                             @Nullable final PrmActivityActionType actionType);
    /**
     * In CustomActivityEditPresenter, each emitted JSON object becomes the request body, and
     * actionType picks creation or update.
     */
    void uploadActivity(final Observable<JsonObject> jsonObjectObservable,
                        final PrmActivityActionType actionType);
    void overrideActivity(@Nullable IPrmCustomActivity activity);
}
