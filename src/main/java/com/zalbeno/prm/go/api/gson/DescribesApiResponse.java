/*
 * Holds, for one URL path, a map from string keys to lists of DescribesItem. The nested
 * Deserializer is built with that path and looks for a member of the top-level JSON object named
 * by it. It binds that member's value into the map with a plain Gson that reads every field, not
 * only @Expose ones. An absent member gives a null result.
 */
package com.zalbeno.prm.go.api.gson;

import android.text.TextUtils;

import com.zalbeno.prm.go.model.activities.DescribesItem;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import timber.log.Timber;

public class DescribesApiResponse {

    private Map<String, ArrayList<DescribesItem>> data;

    public DescribesApiResponse(Map<String, ArrayList<DescribesItem>> options){
        data = options;
    }

    public Map<String, ArrayList<DescribesItem>> getData(){
        return data;
    }

    private class OverallItem {
        private Map<String, DescribesItem> options;

        public Map<String, DescribesItem> getOptions() {
            return options;
        }
    }

    public static class Deserializer implements JsonDeserializer<DescribesApiResponse> {
        private String urlPath;

        public Deserializer(String urlPath){
            // The path is lower-cased, so only a lower-case member name can match: path "Notes"
            // matches key "notes" but not "Notes". An empty or null path leaves urlPath null.
            if (!TextUtils.isEmpty(urlPath)) {
                this.urlPath = urlPath.toLowerCase();
            }
        }

        @Override
        public DescribesApiResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject, innerObj;
            jsonObject = json.getAsJsonObject();
            Map<String, ArrayList<DescribesItem>> result;
            DescribesApiResponse response;

            if (jsonObject.has(urlPath)) {
                innerObj = jsonObject.getAsJsonObject(urlPath);

                if (innerObj != null) {
                    Gson gson = new Gson();
                    // Each member of the inner object becomes a key whose value must be an array;
                    // two members holding two and three items, for example, give a two-entry map
                    // with lists of size two and three.
                    Type overallMapType = new TypeToken<Map<String, ArrayList<DescribesItem>>>() {}.getType();
                    result = gson.fromJson(innerObj, overallMapType);

                    Timber.d("Test");
                    response = new DescribesApiResponse(result);
                } else {
                    response = null;
                }
            } else  {
                response = null;
                Timber.d("failed.");

            }
            return response;
        }
    }
}
