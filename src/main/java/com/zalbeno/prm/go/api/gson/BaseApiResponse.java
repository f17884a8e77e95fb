package com.zalbeno.prm.go.api.gson;

import com.google.gson.annotations.Expose;

import timber.log.Timber;

public class BaseApiResponse {

    @Expose
    protected String errorCode;

    public String getErrorCode() {
        return errorCode;
    }

    @Expose
    protected String message;

    public String getMessage() {
        return message;
    }

    public void log(){
        Timber.d("Error Code: %s; Error Message: %s", errorCode, message);
    }

    /**
     * The next entries link; not filled in by the Gson deserializer since it has no @Expose
     */
    protected String nextUrl;

    public void setNextUrl(String nextUrl){
        this.nextUrl = nextUrl;
    }

    public String getNextUrl(){
        return nextUrl;
    }

}
