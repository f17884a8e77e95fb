/*
 * A bus event reporting an authorization failure, with a flag saying whether the user was
 * deauthorized.
 */
package com.zalbeno.prm.go.bus;

public class AuthorizationFailureEvent {
    private boolean deauthorized;

    public AuthorizationFailureEvent(boolean deauthorized) {
        this.deauthorized = deauthorized;
    }

    public boolean isDeauthorized() {
        return deauthorized;
    }
}
