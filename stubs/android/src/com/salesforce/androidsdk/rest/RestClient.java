/*
 * Plain stand-in for the Salesforce Mobile SDK's RestClient (a sign-in service; not served by any
 * registry here): the signed-in account's auth token and instance URL, as ClientManager gives them.
 */
package com.salesforce.androidsdk.rest;

public class RestClient {

    public static class ClientInfo {

        private final String mInstanceUrl;

        public ClientInfo(String instanceUrl) {
            mInstanceUrl = instanceUrl;
        }

        public String getInstanceUrlAsString() {
            return mInstanceUrl;
        }
    }

    private final ClientInfo mClientInfo;
    private final String mAuthToken;

    public RestClient(ClientInfo clientInfo, String authToken) {
        mClientInfo = clientInfo;
        mAuthToken = authToken;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public ClientInfo getClientInfo() {
        return mClientInfo;
    }
}
