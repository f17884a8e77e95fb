/*
 * Holds two alert lists, overdue tasks and open issues, as PrmActivity items bound by an
 * expose-only Gson (as serializeAlerts does). hasAlert reports whether there is anything to show.
 * The object also travels through a Parcel: writeToParcel and the private Parcel constructor
 * handle the lists in the same fixed order, and a parcelled copy never has null lists.
 */
package com.zalbeno.prm.go.api.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalbeno.prm.go.model.activities.custom.PrmActivity;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class AlertsApiResponse implements Parcelable {

    @Expose
    private ArrayList<PrmActivity> overdueTasks;

    public ArrayList<PrmActivity> getOverdueTasks() {
        return overdueTasks;
    }

    @Expose
    private ArrayList<PrmActivity> openIssues;

    public ArrayList<PrmActivity> getOpenIssues() {
        return openIssues;
    }

    public void setOpenIssues(ArrayList<PrmActivity> openIssues) {
        this.openIssues = openIssues;
    }

    public boolean hasAlert() {
        // For example, no overdue tasks and one open issue gives true, while both lists null or
        // empty gives false.
        return ((overdueTasks != null && overdueTasks.size() > 0)) ||
                ((openIssues != null && openIssues.size() > 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nulls are swapped for empty lists on this object itself, so the parcel always holds two
        // lists with overdue tasks first.
        if (overdueTasks == null) {
            overdueTasks = new ArrayList<>();
        }
        dest.writeList(overdueTasks);

        if (openIssues == null){
            openIssues = new ArrayList<>();
        }

        dest.writeList(openIssues);
    }

    public AlertsApiResponse() {
    }

    private AlertsApiResponse(Parcel in) {
        // The fields are still null here, so fresh lists are always created before readList fills
        // them in the order writeToParcel wrote them.
        if (overdueTasks == null) {
            overdueTasks = new ArrayList<>();
        }

        in.readList(overdueTasks, PrmActivity.class.getClassLoader());

        if (openIssues == null) {
            openIssues = new ArrayList<>();
        }

        in.readList(openIssues, PrmActivity.class.getClassLoader());
    }

    public static final Parcelable.Creator<AlertsApiResponse> CREATOR = new Parcelable.Creator<AlertsApiResponse>() {
        public AlertsApiResponse createFromParcel(Parcel source) {
            return new AlertsApiResponse(source);
        }

        public AlertsApiResponse[] newArray(int size) {
            return new AlertsApiResponse[size];
        }
    };
}
