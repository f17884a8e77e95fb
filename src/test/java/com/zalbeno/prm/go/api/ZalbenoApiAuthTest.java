/*
 * Covers what ZalbenoApi does when the server answers 401 after the test revokes the signed-in
 * token. If the app is marked logged out, the request fails as a cancellation and no refresh
 * happens. If the user is signed in, the token is refreshed and stored, and the request is
 * retried. If the account has no refresh token, the user is deauthorized and sent to
 * LoginActivity, with no service error for the caller.
 */
package com.zalbeno.prm.go.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.salesforce.androidsdk.accounts.UserAccount;
import com.salesforce.androidsdk.accounts.UserAccountManager;
import com.salesforce.androidsdk.ui.LoginActivity;
import com.zalbeno.prm.go.api.service.ProviderFetchService;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.AuthorizationFailureEvent;
import com.zalbeno.prm.go.host.AppTest;
import com.zalbeno.prm.go.host.Events;
import com.zalbeno.prm.go.host.OffMain;
import com.zalbeno.prm.go.utils.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The 401 path of ZalbenoApi: logged out, refreshed and retried, refresh failed. */
public class ZalbenoApiAuthTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final Events events = new Events();

    private String getProvider() throws Exception {
        final String url = ZalbenoUrlProvider.constructProviderByIdUrl(app, "pr001");
        // Requests provider pr001 under caller tag "auth" and returns the raw JSON body, or throws
        // ApiException.
        return OffMain.call(host, () -> ZalbenoApi.getJsonFromServer(app, url, "auth"));
    }

    private static UserAccount account() {
        return UserAccountManager.getInstance().getCurrentUser();
    }

    @Test
    public void a401AfterLogoutIsACancellationAndRefreshesNothing() throws Exception {
        signIn();
        String token = account().getAuthToken();
        // Revoking the current token makes the next request that uses it fail with 401.
        server.revokeToken(token);
        PreferenceUtils.setIsLoggedOut(app, true);
        try {
            getProvider();
            fail("a 401 must not succeed");
        } catch (ApiException e) {
            assertTrue(e.isCancellationEvent(false));
        }
        // The stored auth token is unchanged and no AuthorizationFailureEvent was posted, so no
        // refresh was attempted.
        assertEquals(token, account().getAuthToken());
        assertTrue(events.of(AuthorizationFailureEvent.class).isEmpty());
    }

    @Test
    public void a401WhileLoggedInRefreshesTheTokenAndRetries() throws Exception {
        signIn();
        String token = account().getAuthToken();
        server.revokeToken(token);
        assertTrue(getProvider().contains("\"pr001\""));
        // The retry succeeded with a new token, and that token was also written to preferences.
        assertNotEquals(token, account().getAuthToken());
        assertEquals(account().getAuthToken(), PreferenceUtils.getAuthToken(app));
    }

    @Test
    public void aFailedRefreshSignsOutWithoutAnErrorFromTheService() {
        signIn();
        UserAccount a = account();
        server.revokeToken(a.getAuthToken());
        // The refresh token is gone, so the sign-in service cannot mint a new auth token.
        UserAccountManager.getInstance().setCurrentUser(
                new UserAccount(a.getUserId(), a.getOrgId(), a.getInstanceUrl(), a.getAuthToken(), null));
        new ProviderFetchService.Builder().callingTag("auth").start(top());
        host.settle();
        // The failure surfaces as a deauthorization event rather than as an ApiFailureEvent for
        // the calling tag, and the login screen ends on top.
        assertTrue(events.of(AuthorizationFailureEvent.class).get(0).isDeauthorized());
        for (ApiFailureEvent failure : events.of(ApiFailureEvent.class)) {
            assertTrue(!failure.isCaller("auth"));
        }
        assertTrue(top() instanceof LoginActivity);
    }
}
