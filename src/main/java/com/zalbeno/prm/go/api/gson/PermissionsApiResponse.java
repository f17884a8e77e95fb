/*
 * Wraps a map of PrmPermission values keyed by string; the map passed to the constructor is stored
 * and returned by getData without copying.
 */
package com.zalbeno.prm.go.api.gson;

import com.zalbeno.prm.go.model.permission.PrmPermission;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public class PermissionsApiResponse {
    /**
     * Same Map<String, PrmPermission> shape that ApiSerializationProvider.serializePermissions
     * returns, so its result can be passed straight to the constructor.
     */
    private Map<String, PrmPermission> data;

    public PermissionsApiResponse(Map<String, PrmPermission> options){
        data = options;
    }

    public Map<String, PrmPermission> getData(){
        return data;
    }

    private class OverallItem {
        private Map<String, PrmPermission> options;

        public Map<String, PrmPermission> getOptions() {
            return options;
        }
    }

    public static class Deserializer implements JsonDeserializer<PermissionsApiResponse> {

        @Override
        public PermissionsApiResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            json.getAsJsonObject();

            return null;
        }
    }

}
