/*
 * Plain stand-in for the Salesforce Mobile SDK's ClientManager (a sign-in service; not served by
 * any registry here). No OAuth and one local account: it gives the RestClient of the signed-in
 * account, and its token provider mints a new auth token for that account's refresh token.
 */
package com.salesforce.androidsdk.rest;

import android.content.Context;

import com.salesforce.androidsdk.accounts.UserAccount;
import com.salesforce.androidsdk.accounts.UserAccountManager;

public class ClientManager {

    /**
     * Where sign-in points: the Java system property "prm.instance.url" (default
     * http://localhost:8080).
     */
    public static class LoginOptions {

        public String getLoginUrl() {
            return System.getProperty("prm.instance.url", "http://localhost:8080");
        }
    }

    /**
     * The stand-in keeps a single account, so the account type, options and revoke setting do not
     * choose anything here.
     */
    public ClientManager(Context context, String accountType, LoginOptions loginOptions, boolean revokedTokenShouldLogout) {
    }

    /**
     * @return the RestClient of the signed-in account, or null when nobody is signed in.
     */
    public RestClient peekRestClient() {
        UserAccount account = UserAccountManager.getInstance().getCurrentUser();
        if (account == null) {
            return null;
        }
        return new RestClient(new RestClient.ClientInfo(account.getInstanceUrl()), account.getAuthToken());
    }

    public static class AccMgrAuthTokenProvider {

        private final String mRefreshToken;

        public AccMgrAuthTokenProvider(ClientManager clientManager, String instanceUrl, String authToken, String refreshToken) {
            mRefreshToken = refreshToken;
        }

        /**
         * @return a new auth token, stored in the signed-in account, when the refresh token is that
         * account's; null otherwise.
         */
        public String getNewAuthToken() {
            UserAccountManager manager = UserAccountManager.getInstance();
            synchronized (manager) {
                UserAccount account = manager.getCurrentUser();
                if (account == null || account.getRefreshToken() == null || !account.getRefreshToken().equals(mRefreshToken)) {
                    return null;
                }
                String authToken = manager.newToken();
                manager.setCurrentUser(new UserAccount(account.getUserId(), account.getOrgId(), account.getInstanceUrl(),
                        authToken, account.getRefreshToken()));
                return authToken;
            }
        }
    }
}
