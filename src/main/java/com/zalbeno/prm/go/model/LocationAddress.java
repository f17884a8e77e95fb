/*
 * Holds the four parts of an address, filled by Gson through the @Expose fields or by the parcel
 * constructor, and joins them into one display line. writeToParcel and the parcel constructor use
 * the same field order, street, city, state, postal code; changing one without the other mixes the
 * fields up.
 */
package com.zalbeno.prm.go.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

/**
 * A postal address of a practice or provider location.
 */
public class LocationAddress implements Parcelable {

    @Expose
    private String street;
    @Expose
    private String city;
    @Expose
    private String state;
    @Expose
    private String postalCode;

    public LocationAddress() {
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    /**
     * One line, empty parts skipped: "1 Main St, Austin, TX 78701". Gives "" when all are empty.
     */
    public String getStringAddress() {
        StringBuilder sb = new StringBuilder();
        append(sb, street, ", ");
        append(sb, city, ", ");
        append(sb, state, ", ");
        // The postal code follows the state after a space, as in "TX 78701", but after a comma
        // when the state is empty, e.g. "Austin, 78701".
        append(sb, postalCode, TextUtils.isEmpty(state) ? ", " : " ");
        return sb.toString();
    }

    private static void append(StringBuilder sb, String part, String separator) {
        // Emptiness is tested before trimming, so a part of only spaces still adds its separator
        // followed by an empty string.
        if (!TextUtils.isEmpty(part)) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(part.trim());
        }
    }

    @Override
    public int describeContents() {
        // 0 because only strings are written, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(street);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(postalCode);
    }

    private LocationAddress(Parcel in) {
        street = in.readString();
        city = in.readString();
        state = in.readString();
        postalCode = in.readString();
    }

    public static final Parcelable.Creator<LocationAddress> CREATOR = new Parcelable.Creator<LocationAddress>() {
        public LocationAddress createFromParcel(Parcel source) {
            return new LocationAddress(source);
        }

        public LocationAddress[] newArray(int size) {
            return new LocationAddress[size];
        }
    };
}
