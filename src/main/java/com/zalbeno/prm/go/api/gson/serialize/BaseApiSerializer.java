/*
 * Shared helpers for the serializers in this package: reading the body string and status code out
 * of an Ion Response with null checks, and a generic parse of the body into a requested response
 * class. Subclasses implement serialize and getSerializedClass from IPrmApiSerializer and call
 * these helpers from serialize.
 */
package com.zalbeno.prm.go.api.gson.serialize;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.api.gson.BaseApiResponse;
import com.zalbeno.prm.go.api.gson.GsonProvider;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.koushikdutta.ion.Response;

import timber.log.Timber;

/**
 * Generic serializer implementation with helper methods
 */
abstract class BaseApiSerializer<T extends BaseApiResponse> implements IPrmApiSerializer<T> {

    /**
     * Returns null when the body is missing, empty or unparseable; only JsonParseException is
     * caught and logged, so other runtime exceptions from Gson reach the caller.
     */
    protected T serializeResponse(@Nullable Response<String> apiResponse, @NonNull Class<T> clzz) {

        T result = null;

        String json = getResultFromResponse(apiResponse);
        if (json != null && json.length() != 0) {
            try {
                Gson g = GsonProvider.gsonWithExpose();
                result = g.fromJson(json, clzz);
            } catch (JsonParseException e) {
                Timber.e(e, "Error serializing the given JSON: %s", json);
            }
        } else {
            Timber.e("Cannot serialize JSON as it was null/empty: %s", json);
        }

        return result;
    }

    /**
     * A null response maps to an empty string, so callers can treat no response and an empty body
     * alike with their single null-or-empty check.
     */
    protected String getResultFromResponse(@Nullable Response<String> apiResponse) {
        return apiResponse == null ? "" : apiResponse.getResult();
    }

    protected int getResponseCodeFromResponse(@Nullable Response<String> apiResponse) {

        if (apiResponse != null && apiResponse.getHeaders() != null) {
            return apiResponse.getHeaders().code();
        }

        // -1 marks a missing response or missing headers and never matches a status check such as
        // 200.
        return -1;
    }
}
