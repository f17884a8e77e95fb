/*
 * Holds one error entry parsed from an API response body and turns it into a log entry or a
 * snackbar. handleApiResponse parses a successful response with ApiSerializationProvider, looks at
 * the first entry only, stamps it with the HTTP code, and logs it through an ApiException when
 * both errorCode and message are set. getSnackFromList and getMessage both prefer responseMessage
 * over message.
 */
package com.zalbeno.prm.go.api;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.utils.SnackUtils;
import com.google.gson.annotations.Expose;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Error DTO sent back when the API fails. Checked for on responses whose codes
 * are in the 2xx range.
 */

public class ApiError {


    @Expose
    private String errorCode;

    @Expose
    private String message;

    @Expose
    private int    apiResponseCode;

    @Expose
    private String responseMessage;

    /**
     * An entry counts as a real error only when both errorCode and message are non-empty;
     * TextUtils.isEmpty treats null and "" alike.
     */
    private boolean isPresent() {

        return (!TextUtils.isEmpty(errorCode) && !TextUtils.isEmpty(message));
    }

    public void log(String url, Context context) {

        String log = toString();
        // The ApiException is built only to carry a stack trace and the request context into
        // Timber; it is never thrown. The auth token from preferences appears masked in its
        // message.
        ApiException e = new ApiException(log, url, context);
        Timber.e(e, log);
    }

    public String getErrorCode() {

        return errorCode;
    }


    public String getMessage() {

        // An empty responseMessage falls back to message, as getSnackFromList does.
        return !TextUtils.isEmpty(responseMessage)?responseMessage:message;
    }

    public int getApiResponseCode() {

        return apiResponseCode;
    }

    public String getResponseMessage() {

        return responseMessage;
    }

    // HELPERS

    @Nullable
    public static SnackUtils getSnackFromList(@Nullable ApiError failure, @NonNull Activity activity) {

        SnackUtils snack = null;

        if (failure != null) {
            String message = failure.getResponseMessage();
            if (TextUtils.isEmpty(message)) {
                message = failure.message;
            }
            if (!TextUtils.isEmpty(message))
                snack = SnackUtils.make(activity)
                                  .text(message);
        }
        return snack;
    }

    private void setApiResponseCode(int apiResponseCode) {

        this.apiResponseCode = apiResponseCode;
    }

    @Override
    public String toString() {

        // responseMessage is left out, so a log shows message even when getMessage would return
        // responseMessage.
        return "ApiError[ " + "Error Code: " + errorCode + "; " + "Message: " + message + "; " + "ApiResponseCode: " + apiResponseCode + "]";
    }


    /**
     * Returns true only when the response is 2xx, has a non-empty body, parses to at least one
     * entry, and that first entry has both errorCode and message. A null response or a non-2xx
     * code returns false without parsing.
     */
    public static boolean handleApiResponse(Response<String> response, Context context) {

        boolean result = false;

        if (response != null) {

            // -1 stays when headers are missing, which fails the range check below, so such a
            // response is treated as no error.
            int responseCode = -1;

            if (response.getHeaders() != null) {

                responseCode = response.getHeaders()
                                       .code();
            }

            // For example, 200 or 204 go on to parsing; 199, 300 and 404 skip it and return false.
            if (responseCode >= 200 && responseCode < 300) {


                // An empty url is still logged when the request or its URI is missing.
                String url = "";
                if (response.getRequest() != null) {
                    if (response.getRequest()
                                .getUri() != null) {

                        url = response.getRequest()
                                      .getUri()
                                      .toString();
                    }
                }

                String json = response.getResult();
                if (!TextUtils.isEmpty(json)) {

                    ArrayList<ApiError> errors = ApiSerializationProvider.serializeApiErrorList(json);
                    // Any entries after the first are ignored.
                    if (errors != null && errors.size() > 0) {

                        ApiError error = errors.get(0);
                        // Setting the code before logging lets toString report it, since the
                        // parsed JSON does not supply it here.
                        error.setApiResponseCode(responseCode);

                        if (error.isPresent()) {
                            error.log(url, context);
                            result = true;
                        }
                    }
                }
            }


        }

        return result;

    }
}
