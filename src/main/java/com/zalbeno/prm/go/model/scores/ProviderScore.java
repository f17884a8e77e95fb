/*
 * Holds a provider's referral scores as a Gson-mapped record, with each field marked @Expose, and
 * lets it move between Android components through a Parcel. The display name comes from the nested
 * service line's name and falls back to the record's own name when there is no service line. The
 * referral code joins the volume and loyalty scores. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order.
 */
package com.zalbeno.prm.go.model.scores;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalbeno.prm.go.model.IDataModel;
import com.google.gson.annotations.Expose;

/**
 * Class representing the volume scores of a provider
 */
public class ProviderScore implements IDataModel, Parcelable, IProviderScore {

    @Expose
    private String id;

    @Expose
    private String name;

    @Expose
    private String direction;

    @Expose
    private double referralCalculatedCount;

    @Expose
    private double referralClaimCount;

    @Expose
    private String referralLoyaltyScore;

    @Expose
    private String referralVolumeScore;

    @Expose
    private ServiceLine serviceLine;

    /**
     * Leaves every field at its default: null for references and 0.0 for the counts.
     */
    public ProviderScore(){}

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Always returns an empty string, whatever the fields hold.
     */
    public String getCode() {
        return "";
    }

    public String getDirection() {
        return direction;
    }

    public double getReferralCalculatedCount() {
        return referralCalculatedCount;
    }

    public double getReferralClaimCount() {
        return referralClaimCount;
    }

    public String getReferralLoyaltyScore() {
        return referralLoyaltyScore;
    }

    public String getReferralVolumeScore() {
        return referralVolumeScore;
    }

    @Override
    public String getDisplayName() {
        return getServiceLineName();
    }

    @Override
    public String getReferralCode() {
        // Volume score first, then loyalty score: for example, "H" and "L" give "HL"; a null field
        // is appended as the text null.
        return referralVolumeScore + referralLoyaltyScore;
    }

    public ServiceLine getServiceLine() {
        return serviceLine;
    }

    public String getServiceLineName() {
        // Example: with serviceLine null and name "Cardiology", both this and getDisplayName
        // return "Cardiology".
        return serviceLine != null ? serviceLine.getName() : name;
    }

    /**
     * Sets only id and name, so serviceLine stays null and getServiceLineName returns name.
     */
    public ProviderScore(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor, or values land
        // in the wrong fields.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.direction);
        dest.writeDouble(this.referralCalculatedCount);
        dest.writeDouble(this.referralClaimCount);
        dest.writeString(this.referralLoyaltyScore);
        dest.writeString(this.referralVolumeScore);
        // writeParcelable also records the class name, so a null serviceLine is written and read
        // back as null.
        dest.writeParcelable(this.serviceLine, flags);
    }

    private ProviderScore(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.direction = in.readString();
        this.referralCalculatedCount = in.readDouble();
        this.referralClaimCount = in.readDouble();
        this.referralLoyaltyScore = in.readString();
        this.referralVolumeScore = in.readString();
        // ServiceLine's class loader is used to resolve the class name that writeParcelable
        // stored.
        this.serviceLine = in.readParcelable(ServiceLine.class.getClassLoader());
    }

    /**
     * The Android Parcelable framework needs this CREATOR to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<ProviderScore> CREATOR = new Parcelable.Creator<ProviderScore>() {
        public ProviderScore createFromParcel(Parcel source) {
            return new ProviderScore(source);
        }

        public ProviderScore[] newArray(int size) {
            return new ProviderScore[size];
        }
    };
}
