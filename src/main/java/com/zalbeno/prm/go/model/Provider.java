/*
 * Holds one provider record whose @Expose fields are filled through Gson, and carries it between
 * Android components as a Parcelable. Getters combine fields for display: a first-plus-last name,
 * an address subtitle taken from the primary location's mailing address, and a phone number
 * searched across locations. As an activity and alerts host it builds v2 URLs under its own id,
 * adds that id to activity requests and JSON, and picks analytics screen names. The parcel writer
 * and the private parcel constructor must handle fields in the same order. Equality and hashing
 * depend on the id alone.
 */
package com.zalbeno.prm.go.model;

import android.content.Context;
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
import com.zalbeno.prm.go.filter.FilterUtils;
import com.zalbeno.prm.go.filter.PrmFilterable;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.model.activities.PrmActivityUtils;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.ui.BaseActivity;
import com.zalbeno.prm.go.ui.custom.FragmentPrmCustomActivityEditor;
import com.zalbeno.prm.go.utils.FabUtils;
import com.zalbeno.prm.go.utils.Utils;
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

public class Provider implements Nameable, Parcelable, PrmFilterable, PrmActivityHost, AlertsHost {
    public final static String SCORE_DETAIL_ID = "score_detail_id";
    public static final String TAG = "Provider";

    /**
     * Android's Parcelable contract requires this public static field; createFromParcel hands the
     * parcel to the private constructor, which reads the fields back in write order.
     */
    public final static Parcelable.Creator<Provider> CREATOR
            = new Parcelable.Creator<Provider>() {

        @Override
        public Provider createFromParcel(Parcel source) {
            return new Provider(source);
        }

        @Override
        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };

    /**
     * Sets only the id, yet the result still equals any fully loaded provider with the same id,
     * because equals and hashCode compare nothing else.
     */
    public static Provider createProviderWithId(@NonNull String id) {
        Provider provider = new Provider();
        provider.id = id;
        return provider;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSalutation() {
        return salutation;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getProfessionalSuffix() {
        return professionalSuffix;
    }

    public String getPrimaryAreaOfExpertise() {
        return primaryAreaOfExpertise;
    }

    public boolean isDoNotCall() {
        return doNotCall;
    }

    public boolean isEmailOptOut() {
        return emailOptOut;
    }

    public boolean isFaxOptOut() {
        return faxOptOut;
    }

    public String getDepartment() {
        return department;
    }

    public String getGender() {
        return gender;
    }

    public ProviderLocation getPrimaryLocation() {
        return primaryLocation;
    }

    public String getEmail() {
        // Reads the email from the primary location, not from this object's own email field, and
        // returns an empty string when there is no primary location.
        return primaryLocation != null ? primaryLocation.getEmail() : "";
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public String getType() {
        return type;
    }

    public String getAffiliation() {
        return affiliation;
    }

    /**
     * Joins first and last name with one space and skips empty parts: "Ana" and null give "Ana",
     * null and "Reyes" give "Reyes", and two empty parts give "". Middle name, title and suffixes
     * are left out.
     */
    public String getFormattedName() {
        String name = "";
        String fname = getFirstName();
        if (!TextUtils.isEmpty(fname)) {
            name = fname;
        }
        String lname = getLastName();
        if (!TextUtils.isEmpty(lname)) {
            name = TextUtils.isEmpty(name) ? lname : name + " " + lname;
        }
        return name;
    }

    @Override
    public String getFilterString() {
        return getName();
    }

    /**
     * Builds "street, city, state" from the primary location's mailing address, skipping empty
     * parts, so an empty street with "Reno" and "NV" gives "Reno, NV". Returns "" when the
     * location or its mailing address is null.
     */
    @Override
    public String getSubtitleString() {
        if (primaryLocation != null) {
            LocationAddress addr = primaryLocation.getMailingAddress();
            if (addr != null) {
                String address = "";
                address = buildAddressString(address, addr.getStreet());
                address = buildAddressString(address, addr.getCity());
                address = buildAddressString(address, addr.getState());
                return address;

            }
        }
        return "";
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a null or empty newValue returns oldValue
     * unchanged. The ", " separator is added only when both sides have text, so the first
     * non-empty part is never preceded by a comma.
     */
    private String buildAddressString(String oldValue, String newValue) {
        if (!TextUtils.isEmpty(newValue)) {
            if (!TextUtils.isEmpty(oldValue) && !TextUtils.isEmpty(newValue)) {
                oldValue += ", ";
            }

            oldValue += newValue;
        }
        return oldValue;
    }

    @Override
    public String getAlertsUrl(Map<String, String> queryParams, Context context) {
        // Appends the provider id and then an "Alerts" segment to the provider base path, then
        // adds the caller's query parameters.
        return ZalbenoUrlProvider.build().provider()
                .path(id)
                .path("Alerts")
                .useV2()
                .addParams(queryParams)
                .build(context);
    }

    @Override
    public void sendAnalyticsAlertsScreenView(@NonNull Context context) {
        AnalyticsHelper.sendScreenView(context, "provider_alerts");
    }

    @Override
    public int getPrmFilterType() {
        return 1984;
    }

    @Override
    public String getApiTag(@Nullable String existingTag) {
        // Adds "Provider" and this id to any existing tag through Utils.appendTags, so tags for
        // different providers differ.
        return Utils.appendTags(existingTag, "Provider", id);
    }

    @Override
    public CharSequence[] getActivityOptions(Context context) {
        return context.getResources().getStringArray(R.array.activities_provider);
    }

    @Override
    public void attachActivityOptionsToFab(BaseActivity baseActivity, FloatingActionsMenu fabMenu) {

        // Adds call, note, task and issue buttons to the menu, each bound to this provider as the
        // host.
        FabUtils.addCallButtonToFab(baseActivity, fabMenu, this, null);
        FabUtils.addNoteButtonToFab(baseActivity, fabMenu, this, null);
        FabUtils.addTaskButtonToFab(baseActivity, fabMenu, this, null);
        FabUtils.addIssueButtonToFab(baseActivity, fabMenu, this, null);
    }

    @Override
    public View createViewForDisplayList(PrmFilterable prmFilterable, LayoutInflater inflater, View convertView, ViewGroup viewGroup) {
        return FilterUtils.createDefaultViewForDisplayList(prmFilterable, inflater, convertView, viewGroup);
    }

    @Override
    public void sendAnalyticsAllLocationsScreenName(@NonNull Context context, @NonNull String analyticsSuffix) {
        AnalyticsHelper.sendScreenView(context, "provider_" + analyticsSuffix);
    }

    /**
     * Checks the primary location's phone first, then the first location in locationList with a
     * non-empty phone, then falls back to "". The provider's own phone and mobile fields are not
     * consulted here.
     */
    public String getPhoneFromAllSources() {
        if (primaryLocation != null && !TextUtils.isEmpty(primaryLocation.getPhone())) {
            return primaryLocation.getPhone();
        }

        if (locationList != null) {
            for (ProviderLocation location : locationList) {
                if (!TextUtils.isEmpty(location.getPhone())) {
                    return location.getPhone();
                }
            }
        }
        return "";
    }

    public String getFax() {
        return fax;
    }

    public Practice getPrimaryPractice() {
        return primaryPractice;
    }

    public void setPrimaryPractice(Practice practice) {
        primaryPractice = practice;
    }

    public long getAge() {
        return age;
    }

    public ArrayList<ProviderLocation> getLocationList() {
        return locationList;
    }

    public void addLocationsToList(ArrayList<ProviderLocation> location) {
        // The list is created on first use and then appended to, with no check for duplicates. A
        // null argument makes ArrayList.addAll throw.
        if (locationList == null) {
            locationList = new ArrayList<>();
        }
        locationList.addAll(location);
    }

    public ArrayList<Practice> getPracticeList() {
        return practiceList;
    }

    public void addPracticesToList(ArrayList<Practice> practices) {
        // Uses the same lazy create-then-append pattern as addLocationsToList.
        if (practiceList == null) {
            practiceList = new ArrayList<>();
        }
        practiceList.addAll(practices);
    }

    public ArrayList<Specialty> getSpecialtyList() {
        return specialtyList;
    }

    public void addSpecialtiesToList(ArrayList<Specialty> specialties) {
        // Uses the same lazy create-then-append pattern for specialties.
        if (specialtyList == null) {
            specialtyList = new ArrayList<>();
        }
        specialtyList.addAll(specialties);
    }

    public ArrayList<AreaOfExpertise> getAreasOfExpertiseList() {
        return aoeList;
    }

    public void addAreasOfExpertiseToList(ArrayList<AreaOfExpertise> areasOfExpertise) {
        // Uses the same lazy create-then-append pattern for areas of expertise.
        if (aoeList == null) {
            aoeList = new ArrayList<>();
        }
        aoeList.addAll(areasOfExpertise);
    }

    @Override
    public String toString() {
        return "Provider{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", middleName='" + middleName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                '}';
    }

    /**
     * Two providers are equal only when they have the same exact class and equal ids. Two
     * providers with null ids also count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Provider provider = (Provider) o;

        if (id != null ? !id.equals(provider.id) : provider.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, which keeps it consistent with equals; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Holds string values for the type field. PROVIDER is also written as the objectType in
     * activity JSON.
     */
    public static final class Types {
        public static final String PROVIDER = "Provider";
        public static final String OFFICE_STAFF = "Other Staff";
    }

    @Expose
    private String id;
    @Expose
    private String title;
    @Expose
    private String salutation;
    @Expose
    private String name;
    @Expose
    private String firstName;
    @Expose
    private String middleName;
    @Expose
    private String lastName;
    @Expose
    private String suffix;
    @Expose
    private String professionalSuffix;
    @Expose
    private String primaryAreaOfExpertise;
    @Expose
    private boolean doNotCall;
    @Expose
    private boolean emailOptOut;
    @Expose
    private boolean faxOptOut;
    @Expose
    private String department;
    @Expose
    private String gender;
    @Expose
    private String email;
    @Expose
    private String mobile;
    @Expose
    private String phone;
    @Expose
    private String fax;
    @Expose
    private long age;
    @Expose
    private String type;
    @Expose
    private String affiliation;
    @Expose
    private ProviderLocation primaryLocation;
    private Practice primaryPractice;
    private ArrayList<Practice> practiceList;
    private ArrayList<ProviderLocation> locationList;
    private ArrayList<Specialty> specialtyList;
    private ArrayList<AreaOfExpertise> aoeList;

    public Provider() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every value is written in a fixed order that the private constructor reads back one for one.
     * Booleans are written as 1 or 0 ints. A new field has to go into the same position in both
     * places, or every later field is read wrongly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(salutation);
        dest.writeString(name);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(suffix);
        dest.writeString(professionalSuffix);
        dest.writeString(primaryAreaOfExpertise);
        dest.writeInt(doNotCall ? 1 : 0);
        dest.writeInt(emailOptOut ? 1 : 0);
        dest.writeInt(faxOptOut ? 1 : 0);
        dest.writeString(department);
        dest.writeString(gender);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(phone);
        dest.writeString(fax);
        dest.writeLong(age);
        dest.writeString(type);
        dest.writeString(affiliation);
        dest.writeParcelable(primaryLocation, flags);
        dest.writeParcelable(primaryPractice, flags);
        // Null lists are replaced with empty ones before writing, so the reader can always call
        // readList. As a result, this instance's lists are non-null after it has been parceled.
        if (practiceList == null) {
            practiceList = new ArrayList<>();
        }
        dest.writeList(practiceList);
        if (locationList == null) {
            locationList = new ArrayList<>();
        }
        dest.writeList(locationList);
        if (specialtyList == null) {
            specialtyList = new ArrayList<>();
        }
        dest.writeList(specialtyList);
        if (aoeList == null) {
            aoeList = new ArrayList<>();
        }
        dest.writeList(aoeList);
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them. Any non-zero int becomes
     * true for the three flags.
     */
    private Provider(Parcel in) {
        id = in.readString();
        title = in.readString();
        salutation = in.readString();
        name = in.readString();
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        suffix = in.readString();
        professionalSuffix = in.readString();
        primaryAreaOfExpertise = in.readString();
        doNotCall = in.readInt() != 0;
        emailOptOut = in.readInt() != 0;
        faxOptOut = in.readInt() != 0;
        department = in.readString();
        gender = in.readString();
        email = in.readString();
        mobile = in.readString();
        phone = in.readString();
        fax = in.readString();
        age = in.readLong();
        type = in.readString();
        affiliation = in.readString();
        primaryLocation = in.readParcelable(ProviderLocation.class.getClassLoader());
        primaryPractice = in.readParcelable(Practice.class.getClassLoader());
        // A fresh object starts with null fields, so each list is created here and readList then
        // appends the parceled items into it.
        if (practiceList == null) {
            practiceList = new ArrayList<>();
        }
        in.readList(practiceList, Practice.class.getClassLoader());
        if (locationList == null) {
            locationList = new ArrayList<>();
        }
        in.readList(locationList, ProviderLocation.class.getClassLoader());
        if (specialtyList == null) {
            specialtyList = new ArrayList<>();
        }
        in.readList(specialtyList, Specialty.class.getClassLoader());
        if (aoeList == null) {
            aoeList = new ArrayList<>();
        }
        in.readList(aoeList, AreaOfExpertise.class.getClassLoader());
    }

    /**
     * Serializes only id and name, and leaves out whichever is null or empty. An id of "7" with no
     * name gives {"id":"7"}, and a provider with neither gives {}.
     */
    public static class Serializer implements JsonSerializer<Provider> {
        @Override
        public JsonElement serialize(Provider src, Type typeOfSrc, JsonSerializationContext context) {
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

    @Override
    public String constructCustomActivitiesUrl(@NonNull Context context, int type, @Nullable Map<String, String> queryMap) {
        // The path segment comes from the activity type through PrmActivityUtils. The final URL is
        // the provider base, then the id, then that segment, then the query map.
        String urlPath = PrmActivityUtils.getUrlPathByType(type, true);

        return ZalbenoUrlProvider.build().provider()
                .useV2()
                .path(id)
                .path(urlPath)
                .addParams(queryMap)
                .build(context);
    }

    @Override
    public List<PrmActivityFeedSpinnerItem> getPrmActivityOptions(@NonNull Context context) {
        // Returns four spinner items, one per activity type code, passed in the order 3, 2, 1, 0.
        ArrayList<PrmActivityFeedSpinnerItem> items = new ArrayList<>();
        items.add(new PrmActivityFeedSpinnerItem(context, 3));
        items.add(new PrmActivityFeedSpinnerItem(context, 2));
        items.add(new PrmActivityFeedSpinnerItem(context, 1));
        items.add(new PrmActivityFeedSpinnerItem(context, 0));
        return items;
    }

    @Override
    public void appendAdditionalInfoToActivityCard(@NonNull FragmentPrmCustomActivityEditor fragment, @NonNull ActivityDetailCard detailCard) {
        // no-op
    }

    /**
     * Does nothing: a provider takes no data from another host.
     */
    @Override
    public void copyData(@NonNull PrmActivityHost prmActivityHost) {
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
        // Falls back to "" when the activity has no owner, so the label is never null from this
        // branch.
        PrmUser owner = activity.getOwner();
        return owner != null ? owner.getName() : "";
    }

    @Override
    public int getEmptyStateStringResId() {
        return R.string.activity_empty_text_provider;
    }

    @Override
    public String getPresenterTagSuffix() {
        // Uses the id as the suffix, so presenters for different providers get distinct tags.
        return getId();
    }

    @Override
    public String getObjectTypeName() {
        return "provider";
    }

    @Override
    public void appendActivityParameter(ZalbenoUrlProvider.Builder urlBuilder) {
        // Adds the id as a "ProviderId" parameter on the caller's URL builder.
        urlBuilder.addToParams("ProviderId", id);
    }

    @Override
    public void appendIdToPrmActivityJson(JsonObject overallJsonObj) {
        // Writes this id as the only element of "ids" and sets objectType to "Provider", giving
        // for example {"ids":["7"],"objectType":"Provider"}.
        JsonArray arr = new JsonArray();
        arr.add(new JsonPrimitive(id));
        overallJsonObj.add("ids", arr);
        overallJsonObj.addProperty("objectType", Types.PROVIDER);
    }

    @Override
    public void sendGoogleAnalyticsActivitiesScreenView(@NonNull Context context, int activityType) {
        // screenName starts empty, so any activity type other than 0 to 3 sends no screen view.
        String screenName = "";
        switch (activityType) {
            case 0:
                screenName = "provider_activities_calls";
                break;
            case 1:
                screenName = "provider_activities_notes";
                break;
            case 2:
                screenName = "provider_activities_issues";
                break;
            case 3:
                screenName = "provider_activities_issues";
                break;
        }
        if (screenName.length() > 0) {
            AnalyticsHelper.sendScreenView(context, screenName);
        }
    }
}
