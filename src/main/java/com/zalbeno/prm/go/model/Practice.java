/*
 * Models a practice read by Gson from its @Expose fields, acting at once as filter item, location
 * shown on a detail card, host of calls, notes and tasks, and host of alerts. Alert and activity
 * URLs are built from the practice id with ZalbenoUrlProvider, so most behavior needs id set
 * first. The object moves between screens as a Parcelable, with writeToParcel and the Parcel
 * constructor kept in matching field order. Identity is the id alone, and the nested Serializer
 * writes only id and name to JSON.
 */
package com.zalbeno.prm.go.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalbeno.prm.go.PrmActivityFeedSpinnerItem;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.filter.FilterItem;
import com.zalbeno.prm.go.filter.FilterUtils;
import com.zalbeno.prm.go.filter.PrmFilterable;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.model.activities.PrmActivityUtils;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.model.locations.PrmLocation;
import com.zalbeno.prm.go.ui.ActivityPracticeDetail;
import com.zalbeno.prm.go.ui.ActivityStaff;
import com.zalbeno.prm.go.ui.BaseActivity;
import com.zalbeno.prm.go.ui.custom.FragmentPrmCustomActivityEditor;
import com.zalbeno.prm.go.utils.FabUtils;
import com.zalbeno.prm.go.utils.IntentUtils;
import com.zalbeno.prm.go.utils.PhoneClickHandler;
import com.zalbeno.prm.go.utils.SnackUtils;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.widget.DetailCard;
import com.zalbeno.prm.go.widget.activities.ActivityDetailCard;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Practice implements Nameable, FilterItem, PrmFilterable, PrmLocation, PrmActivityHost, AlertsHost {
    public static final String TAG = "Practice";

    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private LocationAddress mailingAddress;
    @Expose
    private String phone;
    @Expose
    private String affiliation;
    @Expose
    private boolean isInNetwork;
    @Expose
    private boolean doNotUpdateFromPrimaryLocation;
    @Expose
    private ProviderLocation primaryLocation;
    @Expose
    private String website;
    @Expose
    private String type;
    @Expose
    private Practice parentPractice;

    private boolean isPrimary;

    /**
     * Starts null and is created only by addLocationsToList or by parceling, so callers of
     * getLocationList must allow for null.
     */
    private ArrayList<ProviderLocation> locationList;

    /**
     * Builds a practice holding only an id, which is enough for equals, hashCode and the id-based
     * URL builders; every other field stays null or false.
     */
    public static Practice createPracticeWithId(@NonNull String id) {
        Practice practice = new Practice();
        practice.id = id;
        return practice;
    }

    @Override
    public String getFilterString() {
        return name;
    }

    @Override
    public String getSubtitleString() {
        return "";
    }

    @Override
    public String getFilterSubtitle() {
        return "";
    }

    @Override
    public String getAlertsUrl(Map<String, String> queryParams, Context context) {
        // The practice id becomes a path segment ahead of the Alerts segment, the v2 API is
        // selected, and queryParams are added before the context resolves the final URL.
        return ZalbenoUrlProvider.build()
                .practices()
                .path(id)
                .path("Alerts")
                .useV2()
                .addParams(queryParams)
                .build(context);
    }

    @Override
    public void sendAnalyticsAlertsScreenView(@NonNull Context context) {
        AnalyticsHelper.sendScreenView(context, "practice_alerts");
    }

    @Override
    public int getPrmFilterType() {
        // Fixed type code for a practice; checkIsPrimary compares against a different code to
        // recognise a provider.
        return 1989;
    }

    @Override
    public String getApiTag(@Nullable String existingTag) {
        return Utils.appendTags(existingTag, "Practice", id);
    }

    @Override
    public CharSequence[] getActivityOptions(Context context) {
        // Option labels come from the activities_practice string array resource.
        return context.getResources().getStringArray(R.array.activities_practice);
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocationAddress getMailingAddress() {
        return mailingAddress;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public boolean isInNetwork() {
        return isInNetwork;
    }

    @Override
    public boolean isPrimary() {
        return isPrimary;
    }

    @Override
    public String getAnalyticsSuffix() {
        return "practice";
    }

    public void setPrimary(boolean primary) {
        isPrimary = primary;
    }

    public boolean isDoNotUpdateFromPrimaryLocation() {
        return doNotUpdateFromPrimaryLocation;
    }

    public void setDoNotUpdateFromPrimaryLocation(boolean doNotUpdateFromPrimaryLocation) {
        this.doNotUpdateFromPrimaryLocation = doNotUpdateFromPrimaryLocation;
    }

    public ProviderLocation getPrimaryLocation() {
        return primaryLocation;
    }

    public void setPrimaryLocation(ProviderLocation primaryLocation) {
        this.primaryLocation = primaryLocation;
    }

    public String getWebsite() {
        return website;
    }

    public String getType() {
        return type;
    }

    public Practice getParentPractice() {
        return parentPractice;
    }

    public ArrayList<ProviderLocation> getLocationList() {
        return locationList;
    }

    public void addLocationsToList(ArrayList<ProviderLocation> location) {
        // Created lazily so the first call works on a practice built from JSON without locations;
        // the argument must not be null, since addAll reads it. Locations are appended, so passing
        // the same list twice duplicates its entries.
        if (locationList == null) {
            locationList = new ArrayList<>();
        }
        locationList.addAll(location);
    }

    @Override
    public String getKey() {
        return "practiceIds";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Practice practice = (Practice) o;

        // Equality ignores every field but id, so a practice made by createPracticeWithId equals a
        // fully loaded one with the same id.
        return id != null ? id.equals(practice.id) : practice.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public static final Parcelable.Creator<Practice> CREATOR = new Parcelable.Creator<Practice>() {
        public Practice createFromParcel(Parcel source) {
            return new Practice(source);
        }

        public Practice[] newArray(int size) {
            return new Practice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor field for field; nested objects are written
        // through their own Parcelable implementations.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeParcelable(this.mailingAddress, flags);
        dest.writeString(this.phone);
        dest.writeString(this.affiliation);
        dest.writeInt(this.isInNetwork ? 1 : 0);
        dest.writeInt(this.doNotUpdateFromPrimaryLocation ? 1 : 0);
        dest.writeParcelable(this.primaryLocation, flags);
        dest.writeString(this.website);
        dest.writeString(this.type);
        // parentPractice is itself a Practice, so writing it runs this method again for the
        // parent, and so on up the chain.
        dest.writeParcelable(this.parentPractice, flags);
        dest.writeInt(isPrimary ? 1 : 0);
        // A null list is replaced with an empty one before writing, so after a Parcel round trip
        // locationList is non-null on both sides.
        if (this.locationList == null) {
            this.locationList = new ArrayList<>();
        }
        dest.writeList(this.locationList);
    }

    public Practice() {
    }

    private Practice(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.mailingAddress = in.readParcelable(LocationAddress.class.getClassLoader());
        this.phone = in.readString();
        this.affiliation = in.readString();
        this.isInNetwork = in.readInt() != 0;
        this.doNotUpdateFromPrimaryLocation = in.readInt() != 0;
        this.primaryLocation = in.readParcelable(ProviderLocation.class.getClassLoader());
        this.website = in.readString();
        this.type = in.readString();
        this.parentPractice = in.readParcelable(Practice.class.getClassLoader());
        // Written as 1 or 0, so comparing with 1 reads it back the same way as the != 0 checks
        // above.
        this.isPrimary = in.readInt() == 1;
        // readList fills an existing list rather than creating one, so the list must exist before
        // the call.
        if (this.locationList == null) {
            this.locationList = new ArrayList<>();
        }
        in.readList(this.locationList, ProviderLocation.class.getClassLoader());
    }

    /**
     * Fills a detail card for this practice as seen from prmObject: up to three rows, name,
     * mailing address and phone, each added only when its text is non-empty, then the staff
     * button, which is always set. prmObject decides the name row's title and receives phone
     * clicks.
     */
    @Override
    public void addDetailsToCard(@NonNull final BaseActivity context,
                                 @NonNull DetailCard card,
                                 @NonNull final PhoneClickHandler phoneClickHandler,
                                 @NonNull final PrmFilterable prmObject) {
        String name = getName();
        final boolean isPrimary;
        // Stays empty when there is no mailing address, which suppresses the address row below.
        String address = "";

        LocationAddress addressObj = getMailingAddress();
        if (addressObj != null) {
            address = addressObj.getStringAddress();
        }

        if (!TextUtils.isEmpty(name)) {
            // The title reads primary location only when prmObject is a provider whose primary
            // practice has this practice's id.
            isPrimary = checkIsPrimary(prmObject, this);
            card.addDetailItem(context.getString(isPrimary ? R.string.provider_title_primary_location : R.string.provider_title_location),
                    name, R.drawable.ic_caret_right, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityPracticeDetail.startActivity(context, Practice.this);
                        }
                    });
        }

        if (!TextUtils.isEmpty(address)) {
            // address is reassigned above, so it is copied to a final local that the anonymous
            // listener can capture.
            final String addressForClick = address;

            card.addDetailItem(
                    context.getString(R.string.provider_title_address),
                    address,
                    R.drawable.ic_action_location,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = IntentUtils.createMapsIntent(addressForClick);

                            // The navigate event is sent before the intent is attempted, so it is
                            // recorded even when no map opens.
                            AnalyticsHelper.sendNavigateEvent(context);

                            // When sendIntent reports failure, a snackbar shows the
                            // provider_fail_no_map message instead.
                            if (!IntentUtils.sendIntent(context, intent)) {
                                SnackUtils.make(context)
                                        .text(R.string.provider_fail_no_map)
                                        .show();
                            }
                        }
                    }
            );
        }

        final String phone = getPhone();
        if (!TextUtils.isEmpty(phone)) {
            card.addDetailItem(
                    context.getString(R.string.provider_title_phone),
                    phone,
                    R.drawable.ic_action_phone,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // prmObject must also be a PrmActivityHost here, or the cast throws
                            // when the phone row is tapped.
                            phoneClickHandler.onPhoneClicked(phone, (PrmActivityHost) prmObject);
                        }
                    }
            );
        }

        // Set unconditionally, so every practice card offers the staff screen for this practice.
        card.setBottomButtonInformation(
                context.getString(R.string.provider_staff),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityStaff.startActivity(context, Practice.this);
                    }
                }
        );
    }

    /**
     * Returns true only when prmObject has filter type 1984, which this code casts to Provider,
     * and that provider's primary practice has the same id as practice; TextUtils.equals also
     * counts two null ids as equal. Any other type, or a missing primary practice, gives false.
     */
    private boolean checkIsPrimary(PrmFilterable prmObject, Practice practice) {
        boolean isPrimary = false;

        // only a provider has a primary practice
        if (prmObject.getPrmFilterType() == 1984) {
            Practice primaryPractice = ((Provider) prmObject).getPrimaryPractice();

            if (primaryPractice != null) {
                if (TextUtils.equals(primaryPractice.getId(), practice.getId())) {
                    isPrimary = true;
                }
            }
        }
        return isPrimary;
    }

    @Override
    public String getStaffUrl() {
        // No staff URL is supplied for a practice, so callers receive null.
        return null;
    }

    @Override
    public void attachActivityOptionsToFab(BaseActivity baseActivity, FloatingActionsMenu fabMenu) {
        FabUtils.addCallButtonToFab(baseActivity, fabMenu, this, null);
        FabUtils.addNoteButtonToFab(baseActivity, fabMenu, this, null);
        FabUtils.addTaskButtonToFab(baseActivity, fabMenu, this, null);
    }

    @Override
    public View createViewForDisplayList(PrmFilterable provider, LayoutInflater inflater, View convertView, ViewGroup viewGroup) {
        return FilterUtils.createDefaultViewForDisplayList(provider, inflater, convertView, viewGroup);
    }

    @Override
    public void sendAnalyticsAllLocationsScreenName(@NonNull Context context, @NonNull String analyticsSuffix) {
        // Example: the suffix "map" sends the screen name practice_map.
        AnalyticsHelper.sendScreenView(context, "practice_" + analyticsSuffix);
    }

    @Override
    public String constructCustomActivitiesUrl(@NonNull Context context, int type, @Nullable Map<String, String> queryMap) {
        // The path segment for type comes from PrmActivityUtils and is placed after the practice
        // id, with queryMap added as parameters.
        String urlPath = PrmActivityUtils.getUrlPathByType(type, true);

        return ZalbenoUrlProvider.build()
                .practices()
                .useV2()
                .path(id)
                .path(urlPath)
                .addParams(queryMap)
                .build(context);
    }

    @Override
    public List<PrmActivityFeedSpinnerItem> getPrmActivityOptions(@NonNull Context context) {
        ArrayList<PrmActivityFeedSpinnerItem> items = new ArrayList<>();
        // Codes 2, 1 and 0 are the ones sendGoogleAnalyticsActivitiesScreenView maps to tasks,
        // notes and calls, so the spinner lists them in that order.
        items.add(new PrmActivityFeedSpinnerItem(context, 2));
        items.add(new PrmActivityFeedSpinnerItem(context, 1));
        items.add(new PrmActivityFeedSpinnerItem(context, 0));
        return items;
    }

    @Override
    public void appendAdditionalInfoToActivityCard(@NonNull FragmentPrmCustomActivityEditor fragment, @NonNull ActivityDetailCard detailCard) {
        // do nothing since Practice requires no additional details
    }

    @Override
    public void copyData(@NonNull PrmActivityHost prmActivityHost) {
        // do nothing since Practice has no data to copy
    }

    @Override
    public boolean hasMultipleOwners() {
        return false;
    }

    @Override
    public int getOwnerDrawableResourceId(@NonNull IPrmCustomActivity activity) {
        return R.drawable.owner_status_icon;
    }

    @Override
    public String getOwnerName(@NonNull IPrmCustomActivity activity) {
        PrmUser owner = activity.getOwner();
        // An activity without an owner shows an empty name rather than null.
        return owner != null ? owner.getName() : "";
    }

    @Override
    public int getEmptyStateStringResId() {
        return R.string.activity_empty_text_practice;
    }

    @Override
    public String getPresenterTagSuffix() {
        // Using the id as the suffix gives each practice its own presenter tag.
        return getId();
    }

    @Override
    public String getObjectTypeName() {
        return "practice";
    }

    @Override
    public void appendActivityParameter(ZalbenoUrlProvider.Builder urlBuilder) {
        // Mutates the caller's builder instead of returning a URL.
        urlBuilder.addToParams("PracticeId", id);
    }

    @Override
    public void appendIdToPrmActivityJson(JsonObject overallJsonObj) {
        // Example: id "42" adds "ids": ["42"] and "objectType": "Practice" to overallJsonObj,
        // replacing any members already stored under those names.
        JsonArray arr = new JsonArray();
        arr.add(new JsonPrimitive(id));
        overallJsonObj.add("ids", arr);
        overallJsonObj.addProperty("objectType", "Practice");
    }

    @Override
    public void sendGoogleAnalyticsActivitiesScreenView(@NonNull Context context, int activityType) {
        // An unknown activity type leaves the name empty, and the length check below then sends no
        // screen view.
        String screenName = "";
        switch (activityType) {
            case 2:
                screenName = "practice_activities_tasks";
                break;

            case 1:
                screenName = "practice_activities_notes";
                break;

            case 0:
                screenName = "practice_activities_calls";
                break;
        }

        if (screenName.length() > 0) {
            AnalyticsHelper.sendScreenView(context, screenName);
        }
    }

    /**
     * Writes a minimal JSON reference: id and name each appear only when non-empty, so a practice
     * with id "42" and no name serializes to {"id":"42"}, and every other field is left out.
     */
    public static class Serializer implements JsonSerializer<Practice> {

        @Override
        public JsonElement serialize(Practice src, Type typeOfSrc, JsonSerializationContext context) {

            JsonObject o = new JsonObject();

            if (!TextUtils.isEmpty(src.getId())) {
                o.addProperty("id", src.getId());
            }

            if (!TextUtils.isEmpty(src.getName())) {
                o.addProperty("name", src.getName());
            }

            return o;
        }
    }
}
