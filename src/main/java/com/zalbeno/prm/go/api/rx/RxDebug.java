/*
 * Supplies Rx map and filter functions that replace a real API result with data parsed from
 * bundled JSON assets, for debug use. Each map function ignores the value it receives and loads a
 * fixed asset through Utils. It then strips the newlines and parses the text with
 * ApiSerializationProvider. The two activity variants keep only the first parsed activity, and the
 * filter function returns a fixed answer.
 */
package com.zalbeno.prm.go.api.rx;

import android.content.Context;

import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.api.gson.CustomActivityApiResponse;
import com.zalbeno.prm.go.model.activities.PrmEmail;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.utils.Utils;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import rx.functions.Func1;

/**
 * Class that handles emitting JSON objects inside of an Rx Observable for use when in Debug mode.
 */
public class RxDebug {

    /**
     * Takes the context given into the function and loads the JSON file name. This returns a function that is
     * suitable to be used with {@code Observable#map(Func1)}.
     *
     * @param context   Context to load the file
     * @return          A new function with the Json data from the file.
     */
    public static Func1<CustomActivityApiResponse, CustomActivityApiResponse> getTestJsonFunction(final Context context) {
        // The incoming response is discarded; every emission is replaced by the asset's contents.
        return new Func1<CustomActivityApiResponse, CustomActivityApiResponse>() {
            @Override
            public CustomActivityApiResponse call(CustomActivityApiResponse customActivityApiResponse) {
                String json = Utils.loadJSONFromAsset(context, "custom_activity_with_all_fields_info_with_required.json");
                // Newlines are removed only when the asset loaded; a null string goes to the
                // serializer unchanged.
                if (json != null) {
                    json = json.replace("\n", "");
                }
                ArrayList<IPrmCustomActivity> prmCustomActivities =
                        ApiSerializationProvider.serializeCustomActivities(json);
                // Thrown inside map, this ends the stream with onError rather than emitting an
                // empty response.
                if (prmCustomActivities == null || prmCustomActivities.size() <= 0) {
                    throw new IllegalStateException("Error Serialize debug JSON. " +
                            "Ensure that the JSON is an array of Activity objects. " +
                            "It will take the first value.");
                }
                // setFieldType runs on every parsed activity, although only the first one is
                // returned.
                for (IPrmCustomActivity e : prmCustomActivities) {
                    e.setFieldType();
                }
                // Only the first activity is wrapped; for example, an asset array of three
                // activities yields a response for element 0.
                return new CustomActivityApiResponse(prmCustomActivities.get(0));
            }
        };
    }

    /**
     * Same steps as getTestJsonFunction, but it reads the dependent picklist asset and parses it
     * with performCustomSerializationOfCustomActivities.
     */
    public static Func1<CustomActivityApiResponse, CustomActivityApiResponse>
    getTestDepenentJson(final Context context) {
        return new Func1<CustomActivityApiResponse, CustomActivityApiResponse>() {
            @Override
            public CustomActivityApiResponse call(CustomActivityApiResponse customActivityApiResponse) {
                String json = Utils.loadJSONFromAsset(context, "activity_with_dependent_picklist.json");
                if (json != null) {
                    json = json.replace("\n", "");
                }
                ArrayList<IPrmCustomActivity> prmCustomActivities =
                        ApiSerializationProvider.performCustomSerializationOfCustomActivities(json);
                if (prmCustomActivities == null || prmCustomActivities.size() <= 0) {
                    throw new IllegalStateException("Error Serialize debug JSON. " +
                            "Ensure that the JSON is an array of Activity objects. " +
                            "It will take the first value.");
                }
                for (IPrmCustomActivity e : prmCustomActivities) {
                    e.setFieldType();
                }
                return new CustomActivityApiResponse(prmCustomActivities.get(0));
            }
        };
    }

    public static Func1<PrmEmail, PrmEmail> getPrmEmailTestJson(final Context context) {
        return new Func1<PrmEmail, PrmEmail>() {
            @Override
            public PrmEmail call(PrmEmail prmEmail) {
                String json = Utils.loadJSONFromAsset(context, "prm_email_test.json");
                if (json != null) {
                    json = json.replace("\n", "");
                }
                // Whatever the serializer returns, including null, is passed downstream unchanged.
                return ApiSerializationProvider.serializePrmEmail(json);
            }
        };
    }

    /**
     * Gives the same answer for every item: filter(true) lets every JsonObject through, and
     * filter(false) lets none through.
     */
    public static Func1<JsonObject, Boolean> getDebugFilter(final boolean filter) {
        return new Func1<JsonObject, Boolean>() {
            @Override
            public Boolean call(JsonObject jsonObject) {
                return filter;
            }
        };
    }
}
