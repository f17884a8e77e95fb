/*
 * Converts JSON response text into model objects, lists and maps through Gson instances from
 * GsonProvider, which bind only @Expose fields. Each method builds a fresh Gson and supplies the
 * target type, either a Class or a TypeToken where the type is generic. Each method catches
 * JsonParseException, logs it through Timber (mostly wrapped in ApiParseException together with
 * the raw JSON) and returns null rather than throwing. Callers therefore see null both for
 * malformed input and whenever Gson itself returns null. Custom activities are parsed either by
 * plain field binding or through a registered PrmActivity.Deserializer, and the interface-typed
 * parsers copy the concrete list into a list of the interface type.
 */
package com.zalbeno.prm.go.api.gson;

import com.zalbeno.prm.go.api.ApiError;
import com.zalbeno.prm.go.api.ApiParseException;
import com.zalbeno.prm.go.model.AreaOfExpertise;
import com.zalbeno.prm.go.model.IPrmReference;
import com.zalbeno.prm.go.model.Practice;
import com.zalbeno.prm.go.model.PrmReference;
import com.zalbeno.prm.go.model.PrmUser;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.ProviderLocation;
import com.zalbeno.prm.go.model.Specialty;
import com.zalbeno.prm.go.model.Territory;
import com.zalbeno.prm.go.model.activities.Feedback;
import com.zalbeno.prm.go.model.activities.PrmEmail;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.model.activities.custom.PrmActivity;
import com.zalbeno.prm.go.model.permission.PrmPermission;
import com.zalbeno.prm.go.model.scores.ProviderScore;
import com.zalbeno.prm.go.model.scores.ServiceLine;
import com.zalbeno.prm.go.model.scores.SubServiceLine;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import timber.log.Timber;

public class ApiSerializationProvider {

    /**
     * Template for the list parsers that follow: the anonymous TypeToken subclass keeps
     * ArrayList<Provider> at runtime, so Gson builds Provider elements, whereas a bare
     * ArrayList.class would leave the elements as Gson's generic maps.
     */
    public static ArrayList<Provider> serializeProviders(String theJson) {
        ArrayList<Provider> results;
        Gson gson = GsonProvider.gsonWithExpose();

        try {
            Type typeObj = new TypeToken<ArrayList<Provider>>() {}.getType();
            results = gson.fromJson(theJson, typeObj);
        } catch (JsonParseException e){
            Timber.e(new ApiParseException(e, theJson), "Error parsing json response.");
            results = null;
        }

        return results;
    }

    /**
     * Same scheme for an array of ApiError objects; serializeApiError uses this same list shape as
     * its fallback.
     */
    public static ArrayList<ApiError> serializeApiErrorList(String theJson) {
        ArrayList<ApiError> results;
        Gson gson = GsonProvider.gsonWithExpose();

        try {
            Type typeObj = new TypeToken<ArrayList<ApiError>>() {}.getType();
            results = gson.fromJson(theJson, typeObj);
        } catch (JsonParseException e){
            Timber.e(new ApiParseException(e, theJson), "Error parsing json response.");
            results = null;
        }

        return results;
    }

    /**
     * Accepts either a single error object or an array of them. For an array it returns only the
     * first element and drops the rest, and an empty array returns null with nothing logged.
     * Something is logged only when both attempts fail, and the exception attached is the one from
     * the single-object attempt, not from the list attempt.
     */
    public static ApiError serializeApiError(String theJson) {
        ArrayList<ApiError> errorArray;
        // Starts as null so that the empty-array and null-array paths fall through to a null
        // return.
        ApiError result = null;
        Gson gson = GsonProvider.gsonWithExpose();

        try {
            // Binding an array such as [{...},{...}] as one object throws a JsonSyntaxException,
            // which is a JsonParseException, and that sends control into the list retry below.
            result = gson.fromJson(theJson, ApiError.class);
        } catch (JsonParseException getError){
            Type typeObj = new TypeToken<ArrayList<ApiError>>() {}.getType();
            try {
                errorArray = gson.fromJson(theJson, typeObj);
                if (errorArray != null && errorArray.size() > 0) {
                    result = errorArray.get(0);
                }
            } catch (JsonParseException e) {
                Timber.e(new ApiParseException(getError, theJson), "Error parsing json response.");
                result = null;
            }
        }

        return result;
    }

    public static ArrayList<ProviderLocation> serializeProviderLocations(String theJson) {
        ArrayList<ProviderLocation> results;
        Gson gson = GsonProvider.gsonWithExpose();

        try {
            Type typeObj = new TypeToken<ArrayList<ProviderLocation>>() {}.getType();
            results = gson.fromJson(theJson, typeObj);
        } catch (JsonParseException e) {
            Timber.e(new ApiParseException(e, theJson), "Error parsing json response.");
            results = null;
        }

        return results;
    }

    public static ArrayList<Practice> serializePractices(String theJson) {
        ArrayList<Practice> results;
        Gson gson = GsonProvider.gsonWithExpose();

        try {
            Type typeObj = new TypeToken<ArrayList<Practice>>() {}.getType();
            results = gson.fromJson(theJson, typeObj);
        } catch (JsonParseException e) {
            Timber.e(new ApiParseException(e, theJson), "Error parsing json response.");
            results = null;
        }

        return results;
    }

    public static ArrayList<Specialty> serializeSpecialties(String theJson) {
        ArrayList<Specialty> results;
        Gson gson = GsonProvider.gsonWithExpose();

        try {
            Type typeObj = new TypeToken<ArrayList<Specialty>>() {}.getType();
            results = gson.fromJson(theJson, typeObj);
        } catch (JsonParseException e) {
            Timber.e(new ApiParseException(e, theJson), "Error parsing json response.");
            results = null;
        }

        return results;
    }

    public static ArrayList<AreaOfExpertise> serializeAreasOfExpertise(String theJson) {
        ArrayList<AreaOfExpertise> results;
        Gson gson = GsonProvider.gsonWithExpose();

        try {
            Type typeObj = new TypeToken<ArrayList<AreaOfExpertise>>() {}.getType();
            results = gson.fromJson(theJson, typeObj);
        } catch (JsonParseException e) {
            Timber.e(new ApiParseException(e, theJson), "Error parsing json response.");
            results = null;
        }

        return results;
    }

    public static ArrayList<Territory> serializeTerritories(String theJson) {
        ArrayList<Territory> results;
        Gson gson = GsonProvider.gsonWithExpose();

        try {
            Type typeObj = new TypeToken<ArrayList<Territory>>() {}.getType();
            results = gson.fromJson(theJson, typeObj);
        } catch (JsonParseException e) {
            Timber.e(new ApiParseException(e, theJson), "Error parsing json response.");
            results = null;
        }

        return results;
    }

    public static ArrayList<ServiceLine> serializeServiceLines(String theJson) {
        ArrayList<ServiceLine> results;
        Gson gson = GsonProvider.gsonWithExpose();

        try {
            Type typeObj = new TypeToken<ArrayList<ServiceLine>>() {}.getType();
            results = gson.fromJson(theJson, typeObj);
        } catch (JsonParseException e) {
            Timber.e(new ApiParseException(e, theJson), "Error parsing json response.");
            results = null;
        }

        return results;
    }

    /**
     * Same scheme, but the log entry carries only the Gson exception, without the JSON text
     * wrapped in ApiParseException.
     */
    public static ArrayList<SubServiceLine> serializeSubServiceLines(String theJson) {
        ArrayList<SubServiceLine> results;
        Gson gson = GsonProvider.gsonWithExpose();

        try {
            Type typeObj = new TypeToken<ArrayList<SubServiceLine>>() {}.getType();
            results = gson.fromJson(theJson, typeObj);
        } catch (JsonParseException e) {
            Timber.e(e, "Error parsing json response.");
            results = null;
        }

        return results;
    }

    public static ArrayList<ProviderScore> serializeProviderScore(String theJson) {
        ArrayList<ProviderScore> results;
        Gson gson = GsonProvider.gsonWithExpose();

        try {
            Type typeObj = new TypeToken<ArrayList<ProviderScore>>() {}.getType();
            results = gson.fromJson(theJson, typeObj);
        } catch (JsonParseException e) {
            Timber.e(new ApiParseException(e, theJson), "Error parsing json response.");
            results = null;
        }

        return results;
    }

    /**
     * Binds concrete PrmActivity objects by reflection, then copies them into a new list of the
     * interface type, since an ArrayList<PrmActivity> is not assignable to
     * ArrayList<IPrmCustomActivity>. A null from Gson and a parse failure both end in the final
     * null return.
     */
    public static ArrayList<IPrmCustomActivity> serializeCustomActivities(String theJson){
        ArrayList<PrmActivity> results;
        Gson gson = GsonProvider.gsonWithExpose();

        try {
            Type typeObj = new TypeToken<ArrayList<PrmActivity>>() {}.getType();
            results = gson.fromJson(theJson, typeObj);

            if (results != null) {
                return new ArrayList<>(results);
            }

        }catch (JsonParseException ex) {
            Timber.e(new ApiParseException(ex, theJson), "Error parsing json response");
        }

        return null;
    }

    /**
     * Like serializeCustomActivities, but the Gson has PrmActivity.Deserializer registered for
     * PrmActivity, so each array element is built by that deserializer instead of by plain field
     * binding.
     */
    public static ArrayList<IPrmCustomActivity> performCustomSerializationOfCustomActivities(String theJson) {
        ArrayList<PrmActivity> results;
        // The deserializer is given its own expose-only Gson, separate from the instance it is
        // registered in.
        Gson gson = GsonProvider.gsonWithType(PrmActivity.class, new PrmActivity.Deserializer(GsonProvider.gsonWithExpose()));

        try {
            Type type = new TypeToken<ArrayList<PrmActivity>>(){}.getType();
            results = gson.fromJson(theJson, type);

            if (results != null) {
                return new ArrayList<>(results);
            }

        } catch (JsonParseException ex) {
            Timber.e(new ApiParseException(ex, theJson), "Error parsing json response");
        }

        return null;
    }

    /**
     * Same copy-to-interface step as serializeCustomActivities, here turning PrmReference elements
     * into a list of IPrmReference.
     */
    public static ArrayList<IPrmReference> serializePrmReference(String theJson) {
        ArrayList<PrmReference> results;
        Gson gson = GsonProvider.gsonWithExpose();

        try {
            Type typeObj = new TypeToken<ArrayList<PrmReference>>() {}.getType();
            results = gson.fromJson(theJson, typeObj);

            if (results != null) {
                return new ArrayList<>(results);
            }

        }catch (JsonParseException ex) {
            Timber.e(new ApiParseException(ex, theJson), "Error parsing json response");
        }

        return null;
    }

    /**
     * Single-object counterpart of performCustomSerializationOfCustomActivities, routed through
     * the registered PrmActivity.Deserializer; serializeCustomActivity below binds the same class
     * without it.
     */
    public static IPrmCustomActivity performCustomSerializationOfCustomActivity(String theJson) {
        IPrmCustomActivity result;
        Gson gson = GsonProvider.gsonWithType(PrmActivity.class, new PrmActivity.Deserializer(GsonProvider.gsonWithExpose()));

        try {
            result = gson.fromJson(theJson, PrmActivity.class);
        } catch (JsonParseException ex) {
            result = null;
            Timber.e(new ApiParseException(ex, theJson), "Error parsing json response");
        }

        return result;
    }

    public static IPrmCustomActivity serializeCustomActivity(String theJson) {
        IPrmCustomActivity result;
        Gson gson = GsonProvider.gsonWithExpose();

        try {
            result = gson.fromJson(theJson, PrmActivity.class);
        } catch (JsonParseException ex) {
            result = null;
            Timber.e(new ApiParseException(ex, theJson), "Error parsing json response");

        }

        return result;
    }

    public static AlertsApiResponse serializeAlerts(String theJson) {
        AlertsApiResponse result;
        Gson gson = GsonProvider.gsonWithExpose();

        try {
            result = gson.fromJson(theJson, AlertsApiResponse.class);
        } catch (JsonParseException e) {
            result = null;
            Timber.e(new ApiParseException(e, theJson), "Error parsing json response.");
        }

        return result;
    }

    public static PrmEmail serializePrmEmail(String theJson){
        PrmEmail result;
        Gson gson = GsonProvider.gsonWithExpose();

        try {
            result = gson.fromJson(theJson, PrmEmail.class);
        } catch (JsonParseException e) {
            result = null;
            Timber.e(new ApiParseException(e, theJson), "Error parsing json response.");
        }

        return result;
    }

    /**
     * Expects a top-level JSON object whose member names become the map keys, each value bound to
     * PrmPermission; an object with three members, for example, yields a three-entry map.
     */
    public static Map<String, PrmPermission> serializePermissions(String theJson){
        Map<String, PrmPermission> results;
        Gson gson = GsonProvider.gsonWithExpose();

        try {
            Type overallMapType = new TypeToken<Map<String, PrmPermission>>() {}.getType();
            // The cast is unchecked; the TypeToken is what makes Gson build a Map<String,
            // PrmPermission>.
            results = (Map<String, PrmPermission>) GsonProvider.gsonWithExpose().fromJson(theJson, overallMapType);

        } catch (JsonParseException e) {
            results = null;
            Timber.e(new ApiParseException(e, theJson), "Error parsing json response.");

        }
        return results;
    }

    /**
     * Delegates to serializeObject, which is enough because PrmUser is not a generic type.
     */
    public static PrmUser serializeUser(String theJson){
        return serializeObject(theJson, PrmUser.class);
    }

    public static Feedback serializeFeedback(String theJson){
        return serializeObject(theJson, Feedback.class);
    }

    /**
     * List form of serializeUser, with PrmUser elements bound by the expose-only Gson.
     */
    public static ArrayList<PrmUser> serializeUsers(String theJson){
        ArrayList<PrmUser> results;
        Gson gson = GsonProvider.gsonWithExpose();

        try {
            Type typeObj = new TypeToken<ArrayList<PrmUser>>() {}.getType();
            results = gson.fromJson(theJson, typeObj);
        } catch (JsonParseException e) {
            Timber.e(new ApiParseException(e, theJson), "Error parsing json response.");
            results = null;
        }

        return results;
    }

    /**
     * Generic single-object parser. A Class<T> cannot express a parameterised type such as
     * ArrayList<PrmUser>, which is why the list methods build their own TypeToken instead of
     * calling this.
     */
    public static <T> T serializeObject(String theJson, Class<T> objectType) {
        T result;
        Gson gson = GsonProvider.gsonWithExpose();

        try {
            result = gson.fromJson(theJson, objectType);
        } catch (JsonParseException e) {
            Timber.e(new ApiParseException(e, theJson), "Error parsing json response.");
            result = null;
        }
        return result;
    }
}
