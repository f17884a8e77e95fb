package com.ixlato.lib.component.otto;

import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.HeadersResponse;

/**
 * Named classes for the Otto bus for network requests. Either On[WhateverEvent],
 * or [EventYouWantToTrigger]
 */
public class DhNetworkEvent {

    /**
     * Fired when the network call returns a successful result
     */
    public static class OnSuccess {
        /**
         * All fields are public and start unset; the poster must fill each one.
         */
        public AsyncHttpRequest request;
        public String result;
        public HeadersResponse headers;
    }

    /**
     * Fired when the network call returns fails with an error
     */
    public static class OnError {
        public AsyncHttpRequest request;
        public HeadersResponse headers;
    }

    /**
     * Fired on a network exception
     */
    public static class OnException {
        /**
         * Only the exception travels with this event; no request or headers come with it.
         */
        public Exception exception;
    }

    /**
     * Cancels the API request matching the URL string. Cancels for all group(s)
     * that share the URL. Does not care about any other API requests.
     */
    public static class Cancel {
        public String url;
        public Cancel(String url) {
            this.url = url;
        }
    }

    /**
     * Carries the cancel outcome as a public, mutable flag set at construction.
     */
    public static class OnCancelled {
        public boolean cancelled;
        public OnCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
    }
}
