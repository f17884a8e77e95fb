package com.zalbeno.prm.go.model.locations;

import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.zalbeno.prm.go.filter.PrmFilterable;
import com.zalbeno.prm.go.ui.BaseActivity;
import com.zalbeno.prm.go.utils.PhoneClickHandler;
import com.zalbeno.prm.go.widget.DetailCard;

/**
 * Represents a json location.
 */
public interface PrmLocation extends Parcelable {

    /**
     * @return name of location
     */
    public String getName();

    /**
     * @return whether location is flagged as primary
     */
    public boolean isPrimary();

    /**
     * @return url for endpoint that retrieves location staff
     */
    public String getStaffUrl();

    /**
     * Adds details of implementing location to a location card
     * @param activity Activity to display in
     * @param locationCard card to load location content to
     * @param phoneClickHandler used to handle click of any returned phone fields
     * @param filterable filterable passed along with the details
     */
    void addDetailsToCard(@NonNull BaseActivity activity, @NonNull DetailCard locationCard,
                          @NonNull PhoneClickHandler phoneClickHandler,
                          @NonNull PrmFilterable filterable);

    /**
     * @return the analytics suffix for the location
     */
    String getAnalyticsSuffix();
}
