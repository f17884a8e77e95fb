/*
 * Builds the request JSON for a custom activity together with the answers in its field views. Gson
 * turns the activity into a tree using only @Expose fields and the activity's own serializer, and
 * the isEscalated key is then removed. Each field view either adds its answer to a fieldsInfo
 * array or writes its own keys straight into the top-level object. The result has the shape
 * {"data": {activity fields, "fieldsInfo": [...]}, plus any keys added by specialized views}. The
 * lifecycle and view-binding methods are empty, so calls need no set order.
 */
package com.zalbeno.prm.go.presenters;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.views.PrmView;
import com.zalbeno.prm.go.widget.activities.ActivityFieldView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Custom serialization presenter for activities.
 */
public class ActivitySerializationPrsenter implements IActivitySerializationPresenter {

    @Override
    public JsonObject serializeJson(@NonNull IPrmCustomActivity activity, ArrayList<ActivityFieldView> views) {

        // The adapter is registered for the runtime class of the activity, so its own
        // JsonSerializer is used and not Gson's reflective output.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(activity.getClass(), activity.getJsonSerializer())
                .create();
        JsonElement activityElement = gson.toJsonTree(activity);

        if (activityElement != null) {

            JsonObject overallJson = new JsonObject();


            // Add the data field
            JsonArray arr;
            // getAsJsonObject throws IllegalStateException if the activity's serializer produced
            // anything other than a JSON object.
            JsonObject dataJson = activityElement.getAsJsonObject();
            // isEscalated is removed from the data object before it is sent.
            if (dataJson.has("isEscalated")) {
                dataJson.remove("isEscalated");
            }

            arr = new JsonArray();

            // views must not be null. Views are visited in list order, so fieldsInfo keeps the
            // same order as the views.
            int childCount = views.size();
            for (int i = 0; i < childCount; ++i) {
                try {
                    ActivityFieldView f = views.get(i);
                    // A specialized view writes into the top-level object beside "data", not into
                    // fieldsInfo.
                    if (f.hasSpecializedJsonAnswer()) {
                        f.handleSpecializedJson(overallJson);
                    } else {
                        JsonElement fieldJson = f.getSerializedAnswer();
                        // Null answers are skipped, so fieldsInfo can hold fewer entries than
                        // there are views.
                        if (fieldJson != null) {
                            arr.add(fieldJson);
                        }
                    }
                } catch (ClassCastException e) {
                    // a view was not an implementor of ActivityFieldView
                    Timber.e("Error: A view inside of the ActivityDetailCard did not " +
                            "implement ActivityFieldView for some reason.");
                }
            }
            dataJson.add("fieldsInfo", arr);
            // "data" is added after the specialized views have run, so it replaces any "data" key
            // a view wrote.
            overallJson.add("data", dataJson);
            return overallJson;
        } else {
            // Throw an illegal state exception
            throw new IllegalStateException("Could not serialize the Activity object.");
        }
    }

    /**
     * The presenter keeps no state, so there is nothing to bind, save or restore.
     */
    @Override
    public void bindView(PrmView view) {

    }

    @Override
    public void unbindView() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }
}
