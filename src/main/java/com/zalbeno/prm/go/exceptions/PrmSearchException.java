/*
 * Checked exception whose message records a search URL and query. throwAndCatch throws and
 * immediately catches it, so it is only logged at debug level with its stack trace and is never
 * passed on to the caller.
 */
package com.zalbeno.prm.go.exceptions;

import timber.log.Timber;

public class PrmSearchException extends Exception {

    public PrmSearchException(String url, String query) {
        super(String.format("Url: %s; Query: %s", url, query));
    }

    public static void throwAndCatch(PrmSearchException searchException) {
        try {
            throw searchException;
        } catch (PrmSearchException e) {
            Timber.d(e, "");
        }
    }

}
