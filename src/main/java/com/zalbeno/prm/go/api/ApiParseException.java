/*
 * A checked exception whose message is the JSON parser's message followed by a blank line and the
 * raw result text.
 */
package com.zalbeno.prm.go.api;

import android.text.TextUtils;

import com.google.gson.JsonParseException;

public class ApiParseException extends Exception {

    public ApiParseException(JsonParseException e, String result) {

        super(getMessageString(e, result));
    }

    private static String getMessageString(JsonParseException e, String result) {

        // A null parse exception gives an empty prefix, so the message may start with the blank
        // line.
        String message = e!=null?e.getMessage():"";

        if(!TextUtils.isEmpty(result)){
            message=message+"\n\n"+result;
        }

        return message;
    }
}
