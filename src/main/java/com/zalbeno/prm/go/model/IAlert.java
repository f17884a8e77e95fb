package com.zalbeno.prm.go.model;

import android.support.annotation.Nullable;

import org.joda.time.format.DateTimeFormatter;

/**
 * Interface implemented by model objects that expose the information needed to display an alert preview
 */
public interface IAlert extends IDataModel {

    /**
     * Title to be displayed for the alert
     * @return alert title
     */
    String getAlertsTitle();

    /**
     * The formatted date that will be displayed in the UI
     * @return formatted date
     */
    String getAlertDisplayDate();

    /**
     * A {@code DateTimeFormatter} that can be used to parse the format of the incoming date.
     */
    @Nullable
    DateTimeFormatter getIncomingDateFormatter();
}
