/*
 * An immutable failure record broadcast on the default EventBus when an API call fails, built
 * through the nested Builder and read through its getters. isCaller lets a subscriber keep only
 * events whose group matches its own tag. attemptToShowFromErrorList turns an attached ApiError
 * into a SnackUtils.
 */
package com.zalbeno.prm.go.bus;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.zalbeno.prm.go.api.ApiError;
import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.utils.SnackUtils;

import de.greenrobot.event.EventBus;

public class ApiFailureEvent {
    /**
     * These are the codes stored in failureResult; a failure built without calling failureResult
     * keeps 0.
     */
    public static final int FAILURE_NO_NETWORK = 1942237;
    public static final int FAILURE_CANCELLATION = 1967821;
    public static final int FAILURE_RESPONSE_CODE = 193531;
    public static final int FAILURE_RESPONSE_NULL = 190342;
    public static final int FAILURE_SERIALIZATION_ERROR = 190343;
    public static final int FAILURE_SERVER = 190344;
    private String group;
    private Exception exception;
    private int responseCode;
    private String message;
    @StringRes
    private int messageResId;
    private int failureResult;
    private ApiError apiError;

    protected ApiFailureEvent(Builder builder) {
        group = builder.group;
        exception = builder.exception;
        responseCode = builder.responseCode;
        message = builder.message;
        messageResId = builder.messageResId;
        failureResult = builder.failureResult;
        apiError = builder.apiError;
    }

    public static Builder build() {
        return new Builder();
    }

    public String getGroup() {
        return group;
    }

    public Exception getException() {
        return exception;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public int getFailureResult() {
        return failureResult;
    }

    public int getMessageResId() {
        return messageResId;
    }

    public ApiError getApiError() {
        return apiError;
    }

    /**
     * Returns null when no ApiError is attached, which is the case unless the builder was given an
     * ApiException.
     */
    public SnackUtils attemptToShowFromErrorList(Activity activity) {
        return apiError == null ? null : ApiError.getSnackFromList(apiError, activity);
    }

    /**
     * TextUtils.equals is null-safe: a null caller matches an event with no group, and a non-null
     * caller never matches a null group.
     */
    public boolean isCaller(String caller) {
        return TextUtils.equals(caller, group);
    }

    /**
     * Posts an event that is already built and returns it, so the caller can keep a reference.
     */
    public ApiFailureEvent postEvent() {
        EventBus.getDefault().post(this);
        return this;
    }

    public static final class Builder {
        private String group;
        private Exception exception;
        private int responseCode;
        private String message;
        @StringRes
        private int messageResId;
        private int failureResult;
        private ApiError apiError;

        public Builder group(String group) {
            this.group = group;
            return this;
        }

        /**
         * An ApiException is unpacked into apiError and responseCode, and the exception field
         * stays null. Any other exception, including null, is stored as is.
         */
        public Builder exception(Exception exception) {
            if (exception instanceof ApiException) {
                ApiException apiException = (ApiException) exception;
                apiError = apiException.getApiError();
                responseCode(apiException.getResponseCode());
            } else {
                this.exception = exception;
            }

            return this;
        }

        /**
         * Only positive codes are kept, so responseCode(0) or responseCode(-1) leaves the previous
         * value, which starts at 0.
         */
        public Builder responseCode(int responseCode) {
            if (responseCode > 0) {
                this.responseCode = responseCode;
            }

            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder messageResId(@StringRes int messageResId) {
            this.messageResId = messageResId;
            return this;
        }

        public Builder failureResult(int failureResult) {
            this.failureResult = failureResult;
            return this;
        }

        public ApiFailureEvent build() {
            return new ApiFailureEvent(this);
        }

        /**
         * Builds and posts in one step without returning the event; build().postEvent() does the
         * same but keeps the event.
         */
        public void post() {
            ApiFailureEvent event = build();
            EventBus.getDefault().post(event);
        }
    }
}
