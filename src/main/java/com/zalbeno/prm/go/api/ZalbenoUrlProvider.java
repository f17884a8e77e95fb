/*
 * Builds URLs and Ion HTTP requests for the mobile REST endpoints. Static construct helpers create
 * a Builder through build(), pick a base resource, append path segments and query parameters, then
 * call build(Context), which joins the instance prefix from getFullUrlPath, the slash-joined
 * resource path and an encoded query string. That prefix comes from the stored instance URL, or
 * DEBUG_INSTANCE_URL when none is stored, and ends in the v2 segment until build(Context) swaps it
 * to v1 for builders that never called useV2. buildIonRequest wraps a finished URL in an Ion
 * request with TIMEOUT and, optionally, a bearer Authorization header.
 */
package com.zalbeno.prm.go.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalbeno.prm.go.model.Territory;
import com.zalbeno.prm.go.utils.PreferenceUtils;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

import timber.log.Timber;

/**
 * Utility function to make it easier to construct custom URLs to Zalbeno's REST API.
 */
public class ZalbenoUrlProvider {
    /*
     * Session Constants
     */
    private static final String BASE_URL_PREFIX = "/services/apexrest";
    private static final String BASE_URL_SUFFIX = "/mobile/prm";
    /**
     * Joins only prefix and suffix; the URLs built in this class go through getBaseUrl instead,
     * which puts an extra segment between the two.
     */
    public static final String BASE_URL = BASE_URL_PREFIX + BASE_URL_SUFFIX;
    public static final String DEBUG_INSTANCE_URL = "https://na17.salesforce.com";
    public static final String DEBUG_PROVIDER_URL = "https://na17.salesforce.com/services/apexrest/Provider?q=J&offset=1&pageSize=20";
    /**
     * Passed to Ion's setTimeout by each buildIonRequest overload.
     */
    public static final int TIMEOUT = 30000;
    /**
     * Used by Builder.pageSize when it is given 0.
     */
    public static final int DEFAULT_PAGE_SIZE = 30;

    public static final String API_VERSION_OLD = "v1";
    public static final String API_VERSION = "v2";

    /*
     * PATHS - REST API Resource Paths
     */
    public static final String PATH_PROVIDER = "Providers";
    public static final String PATH_LOCATION = "Locations";
    public static final String PATH_PRACTICE = "Practices";
    public static final String PATH_SPECIALTIES = "Specialties";
    public static final String PATH_DESCRIBES = "Describes";
    public static final String PATH_AOE = "AreasOfExpertise";
    public static final String PATH_AOE_IDs = "aoeIds";
    public static final String PATH_ISSUES = "Issues";
    public static final String PATH_TASKS = "Tasks";
    public static final String PATH_TERRITORIES = "Territories";
    public static final String PATH_PROVIDER_LOCATIONS = "ProviderLocations";
    public static final String PATH_SERVICE_LINES = "ServiceLines";
    public static final String PATH_SUB_SERVICE_LINES = "SubServiceLines";
    public static final String PATH_EXPENSES = "Expenses";
    public static final String PATH_CALLS = "Calls";
    public static final String PATH_USERS = "Users";
    public static final String PATH_ACTIVITY_FEED = "ActivityFeed";
    public static final String PATH_FEEDBACK = "Feedback";
    public static final String PATH_NOTES = "Notes";
    public static final String PATH_NOTES_MY = "myNotes";
    public static final String PATH_ALERTS_MY = "myAlerts";
    public static final String PATH_TASKS_MY = "myTasks";
    public static final String PATH_CALLS_MY = "myCalls";
    public static final String PATH_ISSUES_MY = "myIssues";
    public static final String PATH_TERRITORIES_MY = "myTerritories";
    public static final String PATH_MY_ACTIVITY_FEED = "myActivityFeed";
    public static final String PATH_SCORE = "Scores";
    public static final String PATH_PERMISSIONS = "myPermissions";
    public static final String PATH_EMAIL_NOTIFICATION = "EmailNotification";
    public static final String PATH_REFERENCE = "Reference";
    public static final String PATH_SEARCH = "Search";
    public static final String PATH_SORT = "sort";
    public static final String PATH_SPECIALTY_IDS = "specialtyIds";
    public static final String PATH_RECENT = "myRecent";
    public static final String PATH_CALL = "Call";
    public static final String PATH_EXPENSE = "Expense";
    public static final String PATH_NOTE = "Note";
    public static final String PATH_ISSUE = "Issue";
    public static final String PATH_TASK = "Task";
    public static final String PATH_ALERTS = "Alerts";

    /*
     * GetParams - REST API GET Params
     */
    public static class GetParams {
        /**
         * Query-string keys passed to Builder.addToParams and addParams; QueryParamUtils imports
         * several of them statically.
         */
        public static final String IDs = "ids";
        public static final String QUERY = "q";
        public static final String OFFSET = "offset";
        public static final String PAGE_SIZE = "pageSize";
        public static final String SORT = "sort";
        public static final String TERRITORY_ID = "territoryId";
        public static final String LOCATION_IDS = "locationIds";
        public static final String PRACTICE_IDS = "practiceIds";
        public static final String PROVIDER_IDS = "providerIds";
        public static final String SPECIALTY_IDS = "specialtyIds";
        public static final String AOE_IDs = "aoeIds";
        public static final String TERRITORY_IDS = "territoryIds";
        public static final String ACTIVITY_DATE = "activityDate";
        public static final String CREATED_DATE = "createdDate";
        public static final String DUE_DATE = "dueDate";
        public static final String IS_CLOSED = "isClosed";
        public static final String CREATED_DATE_START = "startCreateDate";
        public static final String CREATED_DATE_END = "endCreateDate";
        public static final String DUE_DATE_START = "startDueDate";
        public static final String DUE_DATE_END = "endDueDate";
        public static final String ZIP = "zipCode";
        public static final String MAILING_CITY = "mailingCity";
        public static final String MAILING_STATE = "mailingState";
        public static final String OBJECT_NAME = "objectName";
        public static final String OBJECT_TYPE = "objectType";
        public static final String STATUS = "Status";
        public static final String PROVIDER_ID = "ProviderId";
        public static final String PRACTICE_ID = "PracticeId";
    }

    /*
     * Headers - HTTP Headers
     */
    public static class Headers {
        /**
         * addAuthHeader sends this name with AUTH_PREFIX followed by the token as the value.
         */
        public static final String AUTHORIZATION = "Authorization:";
        public static final String CONTENT_TYPE = "Content-Type";
        public static final String APP_JSON = "application/json";
        public static final String NEXT = "next";
        public static final String AUTH_PREFIX = "Bearer ";
    }

    /**
     * Get the base resource path, prefixed by the instance URL resolved during authentication.
     * If no instance URL could be resolved, use the debug instance URL.
     * @return Full resource path, prefixed by instance URL.
     */
    private static String getFullUrlPath(Context context) {
        // The result looks like "<instance>/services/apexrest/HC4M/mobile/prm/v2/" in both
        // branches, and build(Context) relies on that trailing "v2/" when it swaps versions.
        String serverUrl = PreferenceUtils.getInstanceUrl(context);

        if (TextUtils.isEmpty(serverUrl)) {
            return DEBUG_INSTANCE_URL + getBaseUrl() + "/" + API_VERSION + "/";
        } else {
            return serverUrl + getBaseUrl() + "/" + API_VERSION + "/";
        }
    }

    public static String getFullUrlPathByBuild(Context context){
        // Unlike getFullUrlPath, the fallback branch omits the version segment, so it ends at
        // ".../mobile/prm/" while the stored-URL branch ends in "/v2/".
        String serverUrl = PreferenceUtils.getInstanceUrl(context);

        if (TextUtils.isEmpty(serverUrl)) {
            return DEBUG_INSTANCE_URL + getBaseUrl() + "/";
        } else {
            return serverUrl + getBaseUrl() + "/" + API_VERSION + "/";
        }
    }

    public static String constructProviderByIdUrl(Context context, String providerId) {
        // No useV2 call, so build(Context) rewrites the prefix to v1, giving
        // ".../prm/v1/Providers/<providerId>".
        return build().provider().path(providerId).build(context);
    }

    public static String constructPracticesByProviderIdUrl(Context context, String providerId) {
        // Segments follow the order of the path calls: ".../v1/Providers/<providerId>/Practices".
        return build().provider().path(providerId).path(PATH_PRACTICE).build(context);
    }

    public static String constructLocationsByProviderIdUrl(Context context, @NonNull String providerId) {
        return build().provider().path(providerId).path(PATH_LOCATION).build(context);
    }

    public static String constructIssuesUrl(@NonNull Context context, String issueId) {
        // A null or empty id yields the collection URL ".../v1/Issues"; any other id yields
        // ".../v1/Issues/<issueId>".
        return TextUtils.isEmpty(issueId) ? build().issues().build(context) : build().issues().path(issueId).build(context);
    }

    public static String constructTasksUrl(@NonNull Context context, String taskId) {
        // Same empty-id rule as constructIssuesUrl, under the Tasks resource.
        return TextUtils.isEmpty(taskId) ? build().tasks().build(context) : build().tasks().path(taskId).build(context);
    }

    public static String constructProviderLocationsForTerritoryUrl(@NonNull Context context, @NonNull Territory t, @Nullable Map<String, String> requestParams) {
        // Adding params before the last path segment is harmless because build(Context) appends
        // the query string after all segments, e.g.
        // ".../v2/Territories/<id>/ProviderLocations?pageSize=30"; a null map adds no query
        // string.
        return build()
                .territories().useV2()
                .path(t.getId())
                .addParams(requestParams)
                .path(PATH_PROVIDER_LOCATIONS)
                .build(context);
    }

    public static String constructReferenceDataUrl(@NonNull Context context, @Nullable String objectName, @Nullable String sort, @Nullable String query) {
        // Targets ".../v2/Reference/Search"; each null or empty argument is left out, and with all
        // three empty the merged map is empty, so the URL gets no "?" at all.
        Builder request = build().basePath(PATH_REFERENCE).path(PATH_SEARCH).useV2();

        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(objectName)) {
            params.put(GetParams.OBJECT_NAME, objectName);
        }

        if (!TextUtils.isEmpty(sort)) {
            params.put(GetParams.SORT, sort);
        }

        if (!TextUtils.isEmpty(query)) {
            params.put(GetParams.QUERY, query);
        }
        return request.addParams(params).build(context);
    }

    /**
     * Checks whether a request failure was caused by a cancellation.
     * @param t throwable from the failed request.
     * @return true if the error is a cancellation exception.
     */
    public static boolean isCancellationException(Throwable t) {
        // Looks only at the throwable and its immediate cause, so a cancellation wrapped two
        // levels deep returns false; matches are logged at debug level.
        if (t != null && (t instanceof CancellationException || (t.getCause() != null && t.getCause() instanceof CancellationException))) {
            Timber.d(t, "API request cancelled.");
            return true;
        }
        return false;
    }

    /*===============================================
     * Network Request Helper Functions
     *===============================================*/

    public static Builders.Any.B addAuthHeader(Context c, Builders.Any.B request) {
        // Reads the token from preferences and adds the header without checking it for emptiness,
        // unlike the String-token buildIonRequest overloads.
        return addAuthHeader(PreferenceUtils.getAuthToken(c), request);
    }

    public static Builders.Any.B addAuthHeader(String authToken, Builders.Any.B request) {
        // buildIonRequest ignores the returned builder and keeps using its own reference to the
        // request.
        return request.addHeader(Headers.AUTHORIZATION, Headers.AUTH_PREFIX + authToken);
    }

    public static Builders.Any.B buildIonRequest(Context c, String url, boolean addAuth) {
        // Applies TIMEOUT, then adds the header only when addAuth is true, using the token stored
        // in preferences.
        Builders.Any.B request = Ion.with(c).load(url);
        request.setTimeout(TIMEOUT);
        if (addAuth) {
            addAuthHeader(c, request);
        }
        return request;
    }

    public static Builders.Any.B buildIonRequest(Context c, String url, String authToken) {
        Builders.Any.B request = Ion.with(c).load(url);
        request.setTimeout(TIMEOUT);
        // The header is skipped when the given token is null or empty.
        if (!TextUtils.isEmpty(authToken)) {
            addAuthHeader(authToken, request);
        }
        return request;
    }

    public static Builders.Any.B buildIonRequest(Context c, String url, String method, String authToken) {
        // Loads with an explicit HTTP method string; otherwise it matches the String-token
        // overload.
        Builders.Any.B request = Ion.with(c).load(method, url);
        request.setTimeout(TIMEOUT);
        if (!TextUtils.isEmpty(authToken)) {
            addAuthHeader(authToken, request);
        }
        return request;
    }

    /*
     * URL Request Builder
     */
    public static Builder build() {
        // Each call returns a new Builder, so state set for one URL does not carry into another.
        return new Builder();
    }

    /**
     * Collects a base resource, path segments, query params and a version flag; setters return
     * this for chaining and only build(Context) combines them. Base-resource setters overwrite one
     * another, so the last one called wins.
     */
    public static final class Builder {
        private String basePath; // e.g. "Locations"
        private ArrayList<String> paths; // = ["2356432", "2732764"] -> (basePath)/2356432/2732764/
        private Map<String, String> queryParams; // = ["page" = "3"] -> ?page=3
        private boolean useV2; // Toggle between api versions v1 or v2.

        public Builder useV2() {
            // Without this call build(Context) rewrites the prefix to v1; nothing in the builder
            // turns the flag back off.
            useV2 = true;
            return this;
        }

        public Builder offset(int offset) {
            // A negative offset is dropped, while 0 is sent as offset=0.
            if (offset >= 0) {
                addToParams(GetParams.OFFSET, offset);
            }
            return this;
        }

        public Builder pageSize(int pageSize) {
            // Only 0 is replaced by DEFAULT_PAGE_SIZE; negative sizes pass through as given, e.g.
            // pageSize(-5) adds pageSize=-5.
            if (pageSize == 0) {
                pageSize = DEFAULT_PAGE_SIZE;
            }
            addToParams(GetParams.PAGE_SIZE, pageSize);
            return this;
        }

        public Builder provider() {
            basePath = PATH_PROVIDER;
            return this;
        }

        public Builder locations() {
            basePath = PATH_LOCATION;
            return this;
        }

        public Builder practices() {
            basePath = PATH_PRACTICE;
            return this;
        }

        public Builder issues() {
            basePath = PATH_ISSUES;
            return this;
        }

        public Builder tasks() {
            basePath = PATH_TASKS;
            return this;
        }

        public Builder specialties() {
            basePath = PATH_SPECIALTIES;
            return this;
        }

        public Builder describes() {
            basePath = PATH_DESCRIBES;
            return this;
        }

        public Builder query(String query) {
            // Stored under "q"; a later call replaces the earlier value.
            addToParams(GetParams.QUERY, query);
            return this;
        }

        public Builder areasOfExpertise() {
            basePath = PATH_AOE;
            return this;
        }

        public Builder territories() {
            basePath = PATH_TERRITORIES;
            return this;
        }

        public Builder serviceLines() {
            basePath = PATH_SERVICE_LINES;
            return this;
        }

        public Builder subServiceLines() {
            basePath = PATH_SUB_SERVICE_LINES;
            return this;
        }

        public Builder expenses() {
            basePath = PATH_EXPENSES;
            return this;
        }

        public Builder calls() {
            basePath = PATH_CALLS;
            return this;
        }

        public Builder users() {
            basePath = PATH_USERS;
            return this;
        }

        public Builder activityFeed() {
            basePath = PATH_ACTIVITY_FEED;
            return this;
        }

        public Builder feedback() {
            basePath = PATH_FEEDBACK;
            return this;
        }

        public Builder basePath(String path) {
            // Covers resources without a dedicated setter, such as Reference in
            // constructReferenceDataUrl.
            basePath = path;
            return this;
        }

        public Builder path(String part) {
            // The list is created on first use and keeps segments in call order; buildUrl treats a
            // null list as no segments.
            if (paths == null) {
                paths = new ArrayList<>();
            }
            paths.add(part);
            return this;
        }

        public Builder recents() {
            // Appends the fixed segment after any already added, e.g. locations().recents() gives
            // "Locations/myRecent".
            if (paths == null) {
                paths = new ArrayList<>();
            }
            paths.add(PATH_RECENT);
            return this;
        }

        @Deprecated
        public String build() {
            // Ignores all builder state; only build(Context) produces a URL.
            return "";
        }

        public String build(Context context) {
            // Order is the version swap on the prefix, then the resource path, then the query string.
            // The swap touches only the trailing version segment of the prefix.
            String prefix = getFullUrlPath(context);
            if (!useV2) {
                // For example ".../prm/v2/" loses its last three characters, "v2/", and becomes
                // ".../prm/v1/".
                prefix = prefix.substring(0, prefix.length() - API_VERSION.length() - 1) + API_VERSION_OLD + "/";
            }
            return addParamsToUrl(prefix + buildUrl());
        }

        private String buildUrl() {
            // A null or empty basePath throws, so a base-resource setter or basePath must run
            // before build(Context).
            if (TextUtils.isEmpty(basePath)) {
                throw new IllegalStateException("You must set a url in order to build a full URL.");
            }
            String built = basePath;
            // Joins segments with "/" and no trailing slash: basePath "Providers" with ["42",
            // "Locations"] becomes "Providers/42/Locations".
            if (paths != null) {
                built += "/";
                int numPaths = paths.size();
                for (int i = 0; i < numPaths; ++i) {
                    built += paths.get(i);
                    if (numPaths > (i + 1)) {
                        built += "/";
                    }
                }
            }
            return built;
        }

        private String addParamsToUrl(String url) {
            // A null map leaves the URL unchanged, and a non-null empty map appends no "?" either.
            if (queryParams != null) {
                StringBuilder sb = new StringBuilder(url);
                int numParams = 0;
                if (queryParams.size() > 0) {
                    sb.append("?");
                }
                // HashMap iteration order is unspecified, so parameter order in the URL can differ
                // from insertion order; the counter puts "&" only between entries, e.g. {q="a b",
                // offset="0"} gives "q=a+b&offset=0" in some order.
                for (Map.Entry<String, String> param : queryParams.entrySet()) {
                    String value = param.getValue();
                    try {
                        value = URLEncoder.encode(value, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        // On this exception the raw value is appended unencoded.
                        Timber.e(e, "Error encoding GET Param: %s", value);
                    }

                    // Keys are appended as given; only values pass through URLEncoder.
                    sb.append(param.getKey()).append("=").append(value);
                    if (queryParams.size() > (numParams + 1)) {
                        sb.append("&");
                    }
                    ++numParams;
                }
                return sb.toString();
            }
            return url;
        }

        public Builder addToParams(String param, String value) {
            // Putting an existing key replaces its value, so calling offset or pageSize twice
            // keeps the last value.
            if (queryParams == null) {
                queryParams = new HashMap<>();
            }
            queryParams.put(param, value);
            return this;
        }

        public Builder addParams(Map<String, String> requestParams) {
            if (requestParams != null) {
                if (queryParams == null) {
                    // Copies the caller's map on first use, so later additions through the builder
                    // leave it untouched; later maps overwrite keys already present.
                    queryParams = new HashMap<>(requestParams);
                } else {
                    queryParams.putAll(requestParams);
                }
            }
            return this;
        }

        private Builder addToParams(String param, int value) {
            addToParams(param, String.valueOf(value));
            return this;
        }
    }

    public static String replaceOldVersion(String url) {
        // String.replace swaps every "v1" in the whole string, not only the version segment, so a
        // "v1" inside an id or query value changes too, e.g. ".../prm/v1/Providers" becomes
        // ".../prm/v2/Providers".
        if (url.contains(ZalbenoUrlProvider.API_VERSION_OLD)) {
            return url.replace(
                    ZalbenoUrlProvider.API_VERSION_OLD,
                    ZalbenoUrlProvider.API_VERSION);
        }
        return url;
    }

    public static String getBaseUrl() {
        StringBuilder sb = new StringBuilder(BASE_URL_PREFIX);
        // The segment is a non-empty literal, so the check always passes and the result is
        // "/services/apexrest/HC4M/mobile/prm".
        String urlVariable = "HC4M";
        if (!TextUtils.isEmpty(urlVariable)) {
            sb.append("/").append(urlVariable);
        }
        sb.append(BASE_URL_SUFFIX);
        return sb.toString();
    }
}
