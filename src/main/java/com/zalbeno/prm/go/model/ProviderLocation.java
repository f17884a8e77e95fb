/*
 * Holds one location of a provider, read through Gson from its @Expose fields and passed between
 * components as a Parcelable. Display helpers prefer an attached practice's name and the mailing
 * address. addDetailsToCard fills a detail card with name, address and phone rows plus a staff
 * button, and wires taps to the practice screen, a maps intent, the phone handler and the staff
 * screen. Equality and hashing use the id and name together.
 */
package com.zalbeno.prm.go.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.filter.FilterItem;
import com.zalbeno.prm.go.filter.PrmFilterable;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.model.locations.PrmLocation;
import com.zalbeno.prm.go.ui.ActivityPracticeDetail;
import com.zalbeno.prm.go.ui.ActivityStaff;
import com.zalbeno.prm.go.ui.BaseActivity;
import com.zalbeno.prm.go.utils.IntentUtils;
import com.zalbeno.prm.go.utils.PhoneClickHandler;
import com.zalbeno.prm.go.utils.SnackUtils;
import com.zalbeno.prm.go.widget.DetailCard;
import com.google.gson.annotations.Expose;

import timber.log.Timber;

public class ProviderLocation implements Nameable, Parcelable, PrmLocation, FilterItem {
    @Override
    public String getFilterString() {
        // Returns the raw name field rather than getName(), so filter text ignores an attached
        // practice's name.
        return name;
    }

    @Override
    public String getFilterSubtitle() {
        return "";
    }

    @Override
    public String getId() {
        return id;
    }

    public String getProviderLocationId() {
        return plid;
    }

    @Override
    public String getKey() {
        return "locationIds";
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        // When a practice is attached, its name is returned in place of this location's own name
        // field.
        return practice != null ? practice.getName() : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWebsite() {
        return website;
    }

    public String getDescription() {
        return description;
    }

    public String getFax() {
        return fax;
    }

    public String getPhone() {
        return phone;
    }

    public LocationAddress getMailingAddress() {
        return mailingAddress;
    }

    public LocationAddress getBillingAddress() {
        return billingAddress;
    }

    @Override
    public boolean isPrimary() {
        return isPrimary;
    }

    @Override
    public String getAnalyticsSuffix() {
        return  "all_locations";
    }

    public Practice getPractice() {
        return practice;
    }

    public String getEmail() {
        return email;
    }

    public boolean isTerritoryMapped() {
        return territoryMapped;
    }

    /**
     * Returns the user-friendly, one-line address of this {@link ProviderLocation}.
     * @return The mailing address, billing address, or the empty string.
     */
    @CheckResult
    public String getReadableAddress() {
        // Falls back to the billing address only when the mailing address object is null, not when
        // it yields an empty string.
        return mailingAddress != null ? mailingAddress.getStringAddress()
                : billingAddress != null ? billingAddress.getStringAddress() : "";
    }

    @Override
    public String toString() {
        return "ProviderLocation{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    /**
     * Both id and the raw name field must match, and null matches null in each. A practice's name
     * does not take part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProviderLocation that = (ProviderLocation) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return !(name != null ? !name.equals(that.name) : that.name != null);

    }

    @Override
    public int hashCode() {
        // Combines the id and name hashes with the usual factor 31, using the same two fields as
        // equals.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Expose
    private String id;
    @Expose
    private String plid;
    @Expose
    private String name;
    @Expose
    private String website;
    @Expose
    private String description;
    @Expose
    private String fax;
    @Expose
    private String phone;
    @Expose
    private String email;
    @Expose
    private LocationAddress mailingAddress;
    @Expose
    private LocationAddress billingAddress;
    @Expose
    private boolean isPrimary;
    @Expose
    private Practice practice;
    @Expose
    private boolean territoryMapped;

    public ProviderLocation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the same order the private constructor reads them, with booleans as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(plid);
        dest.writeString(name);
        dest.writeString(website);
        dest.writeString(description);
        dest.writeString(fax);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeParcelable(mailingAddress, flags);
        dest.writeParcelable(billingAddress, flags);
        dest.writeInt(isPrimary ? 1 : 0);
        dest.writeParcelable(practice, flags);
        dest.writeInt(territoryMapped ? 1 : 0);
    }

    /**
     * Flags are true only when the int read is exactly 1, which matches the 1 or 0 that
     * writeToParcel writes.
     */
    private ProviderLocation(Parcel in) {
        id = in.readString();
        plid = in.readString();
        name = in.readString();
        website = in.readString();
        description = in.readString();
        fax = in.readString();
        phone = in.readString();
        email = in.readString();
        mailingAddress = in.readParcelable(LocationAddress.class.getClassLoader());
        billingAddress = in.readParcelable(LocationAddress.class.getClassLoader());
        isPrimary = in.readInt() == 1;
        practice = in.readParcelable(Practice.class.getClassLoader());
        territoryMapped = in.readInt() == 1;
    }

    @Override
    public String getStaffUrl() {
        return null;
    }

    @Override
    public void addDetailsToCard(@NonNull final BaseActivity context, @NonNull DetailCard card, @NonNull final PhoneClickHandler phoneClickHandler, @NonNull final PrmFilterable prmFilterable) {
        // The address row uses only the mailing address, unlike getReadableAddress, which also
        // tries the billing address.
        String name = getName();
        String address = "";
        LocationAddress addressObj = getMailingAddress();
        if (addressObj != null) {
            address = addressObj.getStringAddress();
        }
        // Rows are added only for non-empty values, in the order name, address, then phone. The
        // label marks whether this is the primary location.
        if (!TextUtils.isEmpty(name)) {
            card.addDetailItem(context.getString(isPrimary ? R.string.provider_title_primary_location : R.string.provider_title_location), name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the name does nothing when no practice is attached.
                    if (practice != null) {
                        ActivityPracticeDetail.startActivity(context, practice);
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(address)) {
            // address is reassigned above, so the anonymous listener needs this final copy to
            // capture it.
            final String addressForClick = address;
            card.addDetailItem(context.getString(R.string.provider_title_address), address, R.drawable.ic_action_location, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = IntentUtils.createMapsIntent(addressForClick);
                    // The navigate analytics event is sent before launching the maps intent,
                    // whether or not an app accepts it. If sendIntent reports failure, a snackbar
                    // shows instead.
                    AnalyticsHelper.sendNavigateEvent(context);
                    if (!IntentUtils.sendIntent(context, intent)) {
                        SnackUtils.make(context)
                                .text(R.string.provider_fail_no_map)
                                .show();
                    }
                }
            });
        }
        final String phone = getPhone();
        if (!TextUtils.isEmpty(phone)) {
            card.addDetailItem(context.getString(R.string.provider_title_phone), phone, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the passed filterable to also be a PrmActivityHost, or a
                    // tap throws ClassCastException.
                    phoneClickHandler.onPhoneClicked(phone, (PrmActivityHost) prmFilterable);
                }
            });
        }

        // The staff button is always set, even when no row was added. A tap logs the practice
        // name, or a placeholder, with the id, then opens the staff screen for this location.
        card.setBottomButtonInformation(context.getString(R.string.provider_staff), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = practice != null ? practice.getName() : "(Name null)";
                String id = getId();
                Timber.d("Staff clicked. Name: %s...ID: %s", s, id);
                ActivityStaff.startActivity(context, ProviderLocation.this);
            }
        });
    }

    /**
     * Android's Parcelable contract requires this public static field; it delegates to the private
     * parcel constructor.
     */
    public static final Parcelable.Creator<ProviderLocation> CREATOR
            = new Parcelable.Creator<ProviderLocation>() {

        @Override
        public ProviderLocation createFromParcel(Parcel source) {
            return new ProviderLocation(source);
        }

        @Override
        public ProviderLocation[] newArray(int size) {
            return new ProviderLocation[size];
        }
    };
}
