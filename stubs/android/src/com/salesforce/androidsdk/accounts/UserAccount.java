/*
 * Plain stand-in for the Salesforce Mobile SDK's UserAccount (a sign-in service; not served by any
 * registry here): the signed-in user's id, org, instance URL and tokens.
 */
package com.salesforce.androidsdk.accounts;

public class UserAccount {

    private final String mUserId;
    private final String mOrgId;
    private final String mInstanceUrl;
    private final String mAuthToken;
    private final String mRefreshToken;

    public UserAccount(String userId, String orgId, String instanceUrl, String authToken, String refreshToken) {
        mUserId = userId;
        mOrgId = orgId;
        mInstanceUrl = instanceUrl;
        mAuthToken = authToken;
        mRefreshToken = refreshToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getOrgId() {
        return mOrgId;
    }

    public String getInstanceUrl() {
        return mInstanceUrl;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }
}
