/*
 * IntentService started through startService with a boolean refresh extra; it inherits the base
 * fetch flow and keeps a fixed OAuth revoke endpoint behind getRevokeUrl.
 */
package com.zalbeno.prm.go.api.service;

import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

/**
 * Debug service meant for revoking the OAuth token before it expires. The operation itself is currently empty.
 */
public class DebugTokenRevokeService extends BaseApiIntentService {

    public static final String TAG = DebugTokenRevokeService.class.getSimpleName();

    private static final    String EXTRA_REFRESH              = "refresh";
    private static final String URL_REVOKE = "https://login.salesforce.com/services/oauth2/revoke";

    public static void startService(Context context, boolean refresh) {
        Intent intent = new Intent(context, DebugTokenRevokeService.class);
        intent.putExtra(EXTRA_REFRESH, refresh);

        context.startService(intent);
    }

    public DebugTokenRevokeService() {
        super(TAG);
        // Retags logging with the class name, the same value the base constructor received.
        Timber.tag(TAG);
    }

    @Override
    protected void performOperation(Intent intent) {

    }

    private String getRevokeUrl() {
        return URL_REVOKE;
    }
}
