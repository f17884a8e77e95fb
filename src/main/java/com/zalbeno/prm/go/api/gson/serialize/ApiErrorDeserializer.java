/*
 * Turns a PRM API error body, which arrives as a JSON array, into a single BaseApiResponse. The
 * static deserialize(String) builds a Gson with this class registered for BaseApiResponse, so Gson
 * hands the parsed tree to the instance method, which keeps only the first array element and
 * parses it with the expose-filtered Gson from GsonProvider.
 */
package com.zalbeno.prm.go.api.gson.serialize;

import com.zalbeno.prm.go.api.gson.BaseApiResponse;
import com.zalbeno.prm.go.api.gson.GsonProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import timber.log.Timber;

/**
 * The error message from the PRM API is always an array.
 * This deserializer reads the first element of that array as the response.
 */
public class ApiErrorDeserializer implements JsonDeserializer<BaseApiResponse> {
    @Override
    public BaseApiResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonArray throws if the body is a JSON object or primitive rather than an array.
        JsonArray overallArray = json.getAsJsonArray();
        if (overallArray != null && overallArray.size() > 0) {

            // Later elements are ignored: for [{...}, {...}] only the first object becomes the
            // response. A first element that is not an object throws here.
            JsonObject object = overallArray.get(0).getAsJsonObject();
            if (object != null) {

                Gson g = GsonProvider.gsonWithExpose();
                return g.fromJson(object, BaseApiResponse.class);
            }
        }
        return null;
    }

    /**
     * Any exception, including a non-array body, is logged with the raw JSON and turned into null,
     * so an unparseable body and an empty array look the same to the caller.
     */
    public static BaseApiResponse deserialize(String json) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(BaseApiResponse.class, new ApiErrorDeserializer())
                .excludeFieldsWithoutExposeAnnotation();

        Gson mGson = builder.create();

        try {
            return mGson.fromJson(json, BaseApiResponse.class);
        } catch (Exception e) {
            Timber.e(e, "Error occurred serializing JSON: %s", json);
        }

        return null;
    }
}
