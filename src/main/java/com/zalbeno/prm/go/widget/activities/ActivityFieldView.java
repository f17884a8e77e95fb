package com.zalbeno.prm.go.widget.activities;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Interface for the custom activity field views.
 *
 * @see com.zalbeno.prm.go.widget.activities.BaseActivityFieldView
 */
public interface ActivityFieldView {

    /**
     * Gives the view the fragment it is added to, so that it can be used in the views' callbacks.
     *
     * @param fragment which the view will be added to.
     */
    public void setFragment(Fragment fragment);

    public String getLabel();


    /**
     * To be called when receiving results from the implementing fragment.
     *
     * @param requestCode from {@link Fragment#onActivityResult(int, int, android.content.Intent)}
     * @param resultCode from {@link Fragment#onActivityResult(int, int, android.content.Intent)}
     * @param data from {@link Fragment#onActivityResult(int, int, android.content.Intent)}
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

    /**
     * @return the answer of the field.
     */
    public String getAnswer();

    /**
     * @return the serialized answer of the implementing field, or null.
     */
    @Nullable JsonElement getSerializedAnswer();

    /**
     * Optional method for modifying the json that's to be sent.
     * Note that this will modify what is already in the {@link JsonObject}.
     *
     * @param json the base json to modify
     */
    public void handleSpecializedJson(JsonObject json);

    /**
     * @return if the view handles specialized JSON through
     * {@link ActivityFieldView#handleSpecializedJson(com.google.gson.JsonObject)}.
     */
    public boolean hasSpecializedJsonAnswer();

    /**
     * Method which determines if the custom field is able to be posted.
     *
     * @return true if it's okay, false otherwise
     */
    public boolean isValid();

}
