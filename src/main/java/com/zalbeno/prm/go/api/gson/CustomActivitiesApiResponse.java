/*
 * Wraps a list of custom activities with the inherited error code and message and carries them
 * through a Parcel. writeToParcel writes the list through Utils.attachListToParcel, then
 * errorCode, then message. The private Parcel constructor reads them back in exactly that order,
 * so both sides must change together. nextUrl is not part of the parcel.
 */
package com.zalbeno.prm.go.api.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.utils.Utils;

import java.util.ArrayList;

public class CustomActivitiesApiResponse extends BaseApiResponse implements Parcelable {

    private ArrayList<IPrmCustomActivity> activities;

    public CustomActivitiesApiResponse(ArrayList<IPrmCustomActivity> activities) {
        this.activities = activities;
    }

    public ArrayList<IPrmCustomActivity> getActivities() {
        return activities;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Utils.attachListToParcel(activities, dest);

        dest.writeString(errorCode);
        dest.writeString(message);
    }

    private CustomActivitiesApiResponse(Parcel in) {
        ArrayList<IPrmCustomActivity> results = Utils.detachListFromParcel(null, IPrmCustomActivity.class, in);

        // A null from detachListFromParcel leaves activities null; otherwise the result is copied
        // into a new list.
        if (results != null) {
            activities = new ArrayList<>(results);
        }

        errorCode = in.readString();
        message = in.readString();
    }

    public static final Parcelable.Creator<CustomActivitiesApiResponse> CREATOR = new Parcelable.Creator<CustomActivitiesApiResponse>() {
        public CustomActivitiesApiResponse createFromParcel(Parcel source) {
            return new CustomActivitiesApiResponse(source);
        }

        public CustomActivitiesApiResponse[] newArray(int size) {
            return new CustomActivitiesApiResponse[size];
        }
    };
}
