/*
 * Holds an email about an activity, with its recipients, subject, body and related
 * provider/practice details, and moves it between API JSON, Android parcels and an outgoing
 * request. Gson fills and writes only the @Expose fields. The parcel constructor must read fields
 * in exactly the order writeToParcel writes them. clone builds a copy with new recipients and
 * body, and serialize wraps the copy's JSON under a "data" key for sending.
 */
package com.zalbeno.prm.go.model.activities;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.api.gson.BaseApiResponse;
import com.zalbeno.prm.go.api.gson.GsonProvider;
import com.zalbeno.prm.go.api.rx.RxSupport;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

import timber.log.Timber;

public class PrmEmail extends BaseApiResponse implements Parcelable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("providerId")
    private String providerId;

    @Expose
    @SerializedName("practiceId")
    private String practiceId;

    @Expose
    @SerializedName("providerName")
    private String providerName;

    @Expose
    @SerializedName("objectLabel")
    private String objectLabel;

    @Expose
    @SerializedName("objectType")
    private String objectType;

    @Expose
    @SerializedName("subject")
    private String subject;

    @Expose
    @SerializedName("toAddresses")
    private ArrayList<String> toAddresses;

    @Expose
    @SerializedName("ccAddresses")
    private ArrayList<String> ccAddresses;

    @Expose
    @SerializedName("comments")
    private String comments;

    /**
     * clone uses this no-argument constructor to start from an empty email.
     */
    public PrmEmail() {

    }

    public String getId() {
        return id;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getPracticeId() {
        return practiceId;
    }

    public String getObjectLabel() {
        return objectLabel;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter this email.
     */
    public ArrayList<String> getToAddresses() {
        return toAddresses;
    }

    public ArrayList<String> getCcAddresses() {
        return ccAddresses;
    }

    public String getComments() {
        return comments;
    }

    /**
     * Reads in the same order writeToParcel writes: eight strings, with the to and cc lists read
     * in the same positions as they were written. Any change to one method must be matched in the
     * other.
     */
    protected PrmEmail(Parcel in) {
        id = in.readString();
        providerId = in.readString();
        practiceId = in.readString();
        providerName = in.readString();
        objectLabel = in.readString();
        objectType = in.readString();
        subject = in.readString();
        toAddresses = in.createStringArrayList();
        ccAddresses = in.createStringArrayList();
        comments = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(providerId);
        dest.writeString(practiceId);
        dest.writeString(providerName);
        dest.writeString(objectLabel);
        dest.writeString(objectType);
        dest.writeString(subject);
        dest.writeStringList(toAddresses);
        dest.writeStringList(ccAddresses);
        dest.writeString(comments);
    }

    public static final Creator<PrmEmail> CREATOR = new Creator<PrmEmail>() {
        @Override
        public PrmEmail createFromParcel(Parcel in) {
            return new PrmEmail(in);
        }

        @Override
        public PrmEmail[] newArray(int size) {
            return new PrmEmail[size];
        }
    };

    /**
     * Each non-null recipient list is copied into a new ArrayList, so later changes to the
     * caller's list do not reach the clone. A null argument leaves the clone's list null instead
     * of keeping this email's list. The body replaces comments, and all other fields are copied
     * from this email.
     */
    public PrmEmail clone(@Nullable List<String> toAddresses, @Nullable List<String> ccAddresses, @NonNull String body) {

        PrmEmail clone = new PrmEmail();
        if (toAddresses != null) {
            clone.toAddresses = new ArrayList<>(toAddresses);
        }

        if (ccAddresses != null) {
            clone.ccAddresses = new ArrayList<>(ccAddresses);
        }
        clone.comments = body;
        clone.providerId = providerId;
        clone.practiceId = practiceId;
        clone.providerName = providerName;
        clone.objectType = objectType;
        clone.objectLabel = objectLabel;
        clone.subject = subject;
        clone.id = id;

        return clone;
    }

    public Observable<JsonObject> serialize() {

        // Emits at most one JsonObject, built on subscription with the Expose-only Gson, in the
        // form {"data": <email fields>}.
        return Observable.just(this)
                .filter(RxSupport.filterNulled())
                .map(new Func1<PrmEmail, JsonObject>() {
                    @Override
                    public JsonObject call(PrmEmail prmEmail) {
                        JsonObject dataObject = new JsonObject();
                        Gson gson = GsonProvider.gsonWithExpose();
                        try {
                            JsonElement emailJson = gson.toJsonTree(prmEmail);

                            dataObject.add("data", emailJson);
                        } catch (JsonParseException e) {
                            Timber.e(e, "Error parsing JSON for PrmEmail. Item: %s", prmEmail.toString());
                        }

                        return dataObject;
                    }
                });
    }

    @Override
    public String toString() {
        // providerName is not included in this text, which is also what the serialize error log
        // prints.
        return "PrmEmail{" +
                "id='" + id + '\'' +
                ", providerId='" + providerId + '\'' +
                ", practiceId='" + practiceId + '\'' +
                ", objectLabel='" + objectLabel + '\'' +
                ", objectType='" + objectType + '\'' +
                ", subject='" + subject + '\'' +
                ", toAddresses=" + toAddresses +
                ", ccAddresses=" + ccAddresses +
                ", comments='" + comments + '\'' +
                '}';
    }

}
