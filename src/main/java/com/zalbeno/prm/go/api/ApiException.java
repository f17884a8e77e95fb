/*
 * Carries the context of a failed API call (URL, HTTP method, response code, body, wrapped
 * exception, whether a token was set, org id and stored user data) as a RuntimeException. Simple
 * cases use the public constructors, which only put data into the message text. Full cases go
 * through Builder, whose build or throwException pulls values from an Ion Response and passes
 * everything to the private constructor, which builds the message with getMessageFromBuilder.
 * logCrashlytics copies the stored fields into Crashlytics keys. The classification helpers
 * compare the raw builder message with NO_AUTH or NO_NETWORK, and check the wrapped exception for
 * cancellation.
 */
package com.zalbeno.prm.go.api;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.api.ApiCancellationEvent;
import com.zalbeno.prm.go.utils.PreferenceUtils;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.Response;
import com.salesforce.androidsdk.app.SalesforceSDKManager;

/**
 * Exception used to broadcast failures.
 *
 */

public class ApiException extends RuntimeException {

    /**
     * isNoAuthEvent and isNoNetworkEvent compare NO_AUTH and NO_NETWORK with the message given to
     * the builder or a constructor, both through TextUtils.equals, so only an exact match counts.
     */
    public static final String NO_AUTH       = "no_auth";
    public static final String NO_NETWORK    = "no_network";
    public static final String RESPONSE_NULL = "Response object was null";
    public static final String SERVER_ERROR  = "Server Error";
    public static final String JSON_NULL     = "Json Result was null";


    /**
     * Only the Builder path fills url, json, httpMethod, authToken, orgId and userName. The public
     * constructors leave them null, so logCrashlytics then reports only the message and, for the
     * int constructor, the response code.
     */
    private int        responseCode;
    private String     url;
    private String     json;
    private String     httpMethod;
    private Exception  delegateException;
    private String     authToken;
    private String     orgId;
    private ApiError   apiError;
    private String     userName;
    /**
     * Keeps the raw message apart from the formatted getMessage() text so the NO_AUTH and
     * NO_NETWORK checks can match it exactly.
     */
    private String     builderMessage;

    /**
     * The url and a masked token are only formatted into the message, for example "Response Code:
     * 401; Url: /x, Auth Token: [redacted]".
     */
    public ApiException(int responseCode, String url, Context context) {

        super(String.format("An Api Exception Occurred. Response Code: %d; Url: %s, Auth Token: %s", responseCode, url, maskAuthToken(PreferenceUtils.getAuthToken(context))));
        this.responseCode = responseCode;
    }

    public ApiException(String message, String url, String authToken) {

        super(String.format("An Api Exception Occurred. Message: %s; Url: %s, Auth Token: %s", message, url, maskAuthToken(authToken)));
        this.builderMessage = message;
    }

    public ApiException(String message, String url, Context context) {

        super(String.format("An Api Exception Occurred. Message: %s; Url: %s, Auth Token: %s", message, url, maskAuthToken(PreferenceUtils.getAuthToken(context))));
        this.builderMessage = message;
    }

    public ApiException(Exception e, String url, String authToken) {

        // A null exception is written as the text "null" rather than causing a failure while the
        // message is formatted.
        super(String.format("An Api Exception Occurred. Message: %s; Url: %s, Auth Token: %s", (e == null) ? "null" : e.getMessage(), url, maskAuthToken(authToken)));
        this.delegateException = e;
    }

    public ApiException(Exception e, String url, Context context) {

        super(String.format("An Api Exception Occurred. Message: %s; Url: %s, Auth Token: %s", (e == null) ? "null" : e.getMessage(), url, maskAuthToken(PreferenceUtils.getAuthToken(context))));
        this.delegateException = e;
    }

    /**
     * Keeps the auth token itself out of messages and crash reports; only tells whether one was set.
     */
    private static String maskAuthToken(String authToken) {

        // Returns "null" for a missing or empty token and "[redacted]" otherwise.
        return TextUtils.isEmpty(authToken) ? "null" : "[redacted]";
    }


    public Exception getDelegateException() {

        return delegateException;
    }

    public boolean isNoAuthEvent() {

        return isNoAuthEvent(builderMessage);
    }


    /**
     * On a cancellation this also posts ApiCancellationEvent on the bus, when postEvent is true,
     * before returning true.
     */
    public boolean isCancellationEvent(boolean postEvent) {

        // Only the wrapped exception is checked, so exceptions made from a plain message never
        // count as cancellations.
        if (ZalbenoUrlProvider.isCancellationException(delegateException)) {
            if (postEvent) {
                BusProvider.post(new ApiCancellationEvent());
            }
            return true;
        }

        return false;
    }

    public boolean isNoNetworkEvent() {

        return isNoNetwork(builderMessage);
    }

    public int getResponseCode() {

        return responseCode;
    }


    /**
     * When json is non-empty, this replaces any apiError given to the Builder. With the public
     * constructors json is null, so nothing changes.
     */
    public void serializeJsonForError() {

        if (!TextUtils.isEmpty(json)) {
            apiError = ApiSerializationProvider.serializeApiError(json);
        }
    }

    @Nullable
    public ApiError getApiError() {

        return apiError;
    }


    public static boolean isNoNetwork(String msg) {

        return TextUtils.equals(msg, NO_NETWORK);
    }

    public static boolean isNoAuthEvent(String msg) {

        return TextUtils.equals(msg, NO_AUTH);
    }




    // BUILDER

    public static class Builder {

        private String     url;
        private String     json;
        private String     httpMethod;
        private int        responseCode;
        private Exception  delegateException;
        private String     message;
        private String     authToken;
        private Context    context;
        /**
         * When set, the build step reads the response code, body, method and URL from this
         * response, and these override values set through the matching setters.
         */
        private Response<String> apiResponse;
        private ApiError   apiError;

        public Builder(Context context) {

            this.context = context;
        }

        public Builder responseCode(int responseCode) {

            this.responseCode = responseCode;
            return this;
        }

        public Builder message(String message) {

            this.message = message;
            return this;
        }

        public Builder url(String url) {

            this.url = url;
            return this;
        }

        public Builder httpMethod(String httpMethod) {

            this.httpMethod = httpMethod;
            return this;
        }

        public Builder json(String json) {

            this.json = json;
            return this;
        }

        public Builder authToken(String authToken) {

            this.authToken = authToken;
            return this;
        }

        public Builder apiResponse(Response<String> apiResponse) {

            this.apiResponse = apiResponse;
            return this;
        }

        public Builder delegateException(Exception delegateException) {

            this.delegateException = delegateException;
            return this;
        }

        public Builder apiError(ApiError apiError) {

            this.apiError = apiError;
            return this;
        }

        /**
         * Resolves the same values as build but throws the exception instead of returning it, so
         * the method never returns normally.
         */
        public void throwException() throws ApiException {

            // A token passed to authToken wins. Preferences are read only when none was given and
            // a context exists.
            if (TextUtils.isEmpty(authToken) && context != null) {
                authToken = PreferenceUtils.getAuthToken(context);
            }

            if (apiResponse != null) {
                if (apiResponse.getHeaders() != null) {
                    responseCode = apiResponse.getHeaders()
                                              .code();
                }

                // The body is overwritten even when getResult is null, so a value from json(...)
                // is dropped whenever apiResponse is set.
                json = apiResponse.getResult();

                if (apiResponse.getRequest() != null) {
                    AsyncHttpRequest request = apiResponse.getRequest();
                    httpMethod = request.getMethod();
                    if (request.getUri() != null) {
                        url = request.getUri()
                                     .toString();
                    }
                }
            }

            // A missing body becomes "Not available", so the message always has a readable Json
            // entry.
            if (json == null) {
                json = "Not available";
            }

            throw new ApiException(this);
        }

        /**
         * Repeats the resolution in throwException step for step; a change to one should be made
         * in the other as well.
         */
        public ApiException build() {

            if (TextUtils.isEmpty(authToken) && context != null) {
                authToken = PreferenceUtils.getAuthToken(context);
            }

            if (apiResponse != null) {
                if (apiResponse.getHeaders() != null) {
                    responseCode = apiResponse.getHeaders()
                                              .code();
                }

                json = apiResponse.getResult();

                if (apiResponse.getRequest() != null) {
                    AsyncHttpRequest request = apiResponse.getRequest();
                    httpMethod = request.getMethod();
                    if (request.getUri() != null) {
                        url = request.getUri()
                                     .toString();
                    }
                }
            }

            if (json == null) {
                json = "Not available";
            }

            return new ApiException(this);
        }
    }

    /**
     * Copies the resolved Builder state. The message is built first because super must be the
     * first call.
     */
    private ApiException(Builder builder) {

        super(getMessageFromBuilder(builder));

        this.url = builder.url;
        this.json = builder.json;
        this.httpMethod = builder.httpMethod;
        this.responseCode = builder.responseCode;
        this.delegateException = builder.delegateException;
        this.authToken = builder.authToken;
        // The org id is read from the Salesforce SDK's account manager when the exception is
        // created, not when it is logged.
        this.orgId = SalesforceSDKManager.getInstance()
                                         .getUserAccountManager()
                                         .getStoredOrgId();
        this.apiError = builder.apiError;
        this.builderMessage = builder.message;
        // Without a context the user data stays null and logCrashlytics skips it.
        if (builder.context != null) {
            userName = PreferenceUtils.getUserJson(builder.context);
        }
    }

    /**
     * Each part is added only when present, with "; " between parts. For example, url "/cases",
     * method "GET", code 500 and no body give "Url: /cases; Http Method: GET; Response code: 500;
     * Json: Not available; ".
     */
    private static String getMessageFromBuilder(Builder builder) {

        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(builder.url)) {
            stringBuilder.append("Url: ")
                         .append(builder.url)
                         .append("; ");
        }
        if (!TextUtils.isEmpty(builder.httpMethod)) {
            stringBuilder.append("Http Method: ")
                         .append(builder.httpMethod)
                         .append("; ");
        }
        // The builder default of 0 means no response code, so it is left out.
        if (builder.responseCode > 0) {
            stringBuilder.append("Response code: ")
                         .append(builder.responseCode)
                         .append("; ");
        }

        stringBuilder.append("Json: ")
                     .append(builder.json)
                     .append("; ");

        if (builder.delegateException != null) {
            stringBuilder.append("Delegate Message: ")
                         .append(builder.delegateException.getMessage())
                         .append("; ");
        }

        // An apiError takes precedence over the plain message. Its Error Code part ends the entry
        // without a "; " separator.
        if (builder.apiError != null) {
            stringBuilder.append("Message: ")
                         .append(builder.apiError.getMessage())
                         .append("; ");

            stringBuilder.append("Error Code: ")
                         .append(builder.apiError.getErrorCode());
        }
        else if (!TextUtils.isEmpty(builder.message)) {
            stringBuilder.append("Message: ")
                         .append(builder.message)
                         .append("; ");
        }

        // The token itself never enters the message, only the "[redacted]" marker.
        if (!TextUtils.isEmpty(builder.authToken)) {
            stringBuilder.append("Auth Token: ")
                         .append(maskAuthToken(builder.authToken))
                         .append("; ");
        }

        return stringBuilder.toString();
    }

    /**
     * Sets Crashlytics keys only; nothing is logged or sent here. The keys attach to later
     * reports, and empty values are skipped so earlier keys are not cleared.
     */
    public void logCrashlytics() {

        if (!TextUtils.isEmpty(url)) {
            Crashlytics.setString("url", url);
        }

        if (!TextUtils.isEmpty(json)) {
            Crashlytics.setString("json", json);
        }

        if (!TextUtils.isEmpty(httpMethod)) {
            Crashlytics.setString("httpMethod", httpMethod);
        }

        if (responseCode > 0) {
            Crashlytics.setInt("responseCode", responseCode);
        }

        // This is the full formatted message from the constructor, not the raw builder message.
        String message = getMessage();
        if (!TextUtils.isEmpty(message)) {
            Crashlytics.setString("message", message);
        }

        if (!TextUtils.isEmpty(authToken)) {
            Crashlytics.setString("authToken", maskAuthToken(authToken));
        }

        if (!TextUtils.isEmpty(userName)) {
            Crashlytics.setString("Userdata", userName);
        }

        if (!TextUtils.isEmpty(orgId)) {
            Crashlytics.setString("OrgId", orgId);
        }
    }
}
