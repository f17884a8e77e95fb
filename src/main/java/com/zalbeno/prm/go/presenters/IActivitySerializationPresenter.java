/*
 * Presenter contract that turns a custom activity and the field views edited for it into a JSON
 * object, bound to the base PrmView type.
 */
package com.zalbeno.prm.go.presenters;

import android.support.annotation.NonNull;

import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.views.PrmView;
import com.zalbeno.prm.go.widget.activities.ActivityFieldView;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public interface IActivitySerializationPresenter extends PrmPresenter<PrmView> {
    JsonObject serializeJson(@NonNull final IPrmCustomActivity activity,
                             final ArrayList<ActivityFieldView> fieldLayouts);
}
