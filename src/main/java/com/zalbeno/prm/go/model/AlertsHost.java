package com.zalbeno.prm.go.model;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.Map;

/**
 * Allows a class to be the host for a set of alerts
 */
public interface AlertsHost extends Parcelable {

    /**
     * Gets the URL for the alerts endpoint
     * @param queryParams any params that should be attached to the URL.
     * @param context used to build the URL.
     * @return the alerts endpoint
     */
    String getAlertsUrl(Map<String, String> queryParams, Context context);

    /**
     * Sends an analytics screen view for when the Alerts list is being shown.
     * @param context used to send the event.
     */
    void sendAnalyticsAlertsScreenView(@NonNull Context context);
}
