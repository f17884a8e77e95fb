/*
 * Holds one custom activity as received from the API and carries it between Android components as
 * a Parcelable. Deserializer fills the @Expose fields with Gson and then re-parses the fieldsInfo
 * array with a Gson that knows PrmFieldsInfo; ApiCrudSerializer writes the activity back with the
 * flag and isClosed keys removed. The activity type has no @Expose and is set through
 * createNewActivity or setPrmActivityType, then travels in the parcel. The alert date formatter is
 * built lazily and never parceled. Equality and hashing depend only on the id.
 */
package com.zalbeno.prm.go.model.activities.custom;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.api.gson.GsonProvider;
import com.zalbeno.prm.go.model.IAlert;
import com.zalbeno.prm.go.model.PrmUser;
import com.zalbeno.prm.go.model.activities.PrmActivityUtils;
import com.zalbeno.prm.go.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class PrmActivity implements IPrmCustomActivity, IAlert {

    @Expose
    private PrmUser owner;
    @Expose
    private String title;
    @Expose
    private String name;
    @Expose
    private String lastModifiedDate;
    @Expose
    private PrmUser lastModifiedBy;
    @Expose
    private String label;
    @Expose
    private String id;
    @Expose
    private String createdDate;
    @Expose
    private PrmUser createdBy;
    @Expose
    private boolean flag;
    @Expose
    private boolean isEscalated;
    @Expose
    private boolean isClosed;
    @Expose
    private boolean isReadOnly;
    @Expose
    private String description;
    @Expose
    private String parentType;
    @Expose
    private String parentName;
    @Expose
    private String alertDate;
    @Expose
    private ArrayList<PrmFieldsInfo> fieldsInfo;

    /**
     * Built on the first call to getIncomingDateFormatter and then reused; not written to the
     * parcel, so a copy restored from one builds it again.
     */
    private DateTimeFormatter incomingAlertFormatter;

    private int activityType;


    @Override
    @Nullable
    public PrmUser getOwner() {
        return owner;
    }

    @Override
    @Nullable
    public String getTitle() {
        return title;
    }

    @Override
    @Nullable
    public String getName() {
        return name;
    }

    /**
     * Alerts use the description as their title.
     */
    @Override
    public String getAlertsTitle() {
        return description;
    }

    @Override
    public String getAlertDisplayDate() {
        return alertDate;
    }

    @Override
    @Nullable
    public DateTimeFormatter getIncomingDateFormatter() {
        // The pattern is chosen once, from the name at the first call: "Issue" uses a
        // month/day/year pattern with 12-hour time, AM/PM and zone, every other name uses
        // year-month-day only. Changing the name later does not change the cached formatter.
        if ( incomingAlertFormatter == null ) {
            incomingAlertFormatter = TextUtils.equals(name, "Issue") ?
                    DateTimeFormat.forPattern("MM/dd/yyyy hh:mm:ss a zzz") : //Issue objects send dates in their own format.
                    DateTimeFormat.forPattern("yyyy-MM-dd");
        }
        return incomingAlertFormatter;
    }

    @Override
    @Nullable
    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    @Override
    @Nullable
    public PrmUser getLastModifiedBy() {
        return lastModifiedBy;
    }

    @Override
    @Nullable
    public String getLabel() {
        return label;
    }

    @Override
    @Nullable
    public String getId() {
        return id;
    }

    @Override
    @Nullable
    public ArrayList<IPrmFieldsInfo> getFieldsInfo() {
        // Returns a new list on each call, so adding or removing entries does not touch this
        // activity, though the field objects are shared. The copy also lets the list be typed as
        // IPrmFieldsInfo, which the stored ArrayList of PrmFieldsInfo cannot be returned as
        // directly.
        return fieldsInfo != null ? new ArrayList<IPrmFieldsInfo>(fieldsInfo) : null;
    }

    @Override
    @Nullable
    public String getCreatedDate() {
        return createdDate;
    }

    @Override
    @Nullable
    public PrmUser getCreatedBy() {
        return createdBy;
    }

    /**
     * Inflates the activity menu, lets PrmActivityUtils adjust it, then hides edit for read-only
     * activities; this step runs last, so it overrides any visibility manipulateMenu gave the edit
     * item.
     */
    @Override
    public void populateMenu(@NonNull Context context, @NonNull PopupMenu popupMenu) {

        final Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.menu_activity_select, menu);

        PrmActivityUtils.manipulateMenu(menu, this, context);

        MenuItem editItem = menu.findItem(R.id.action_activity_edit);
        if ( editItem != null ) {
            editItem.setVisible(!isReadOnly());
        }
    }

    @Override
    public boolean isFlag() {
        return flag;
    }

    @Override
    public boolean isEscalated() {
        return isEscalated;
    }

    @Override
    public boolean isClosed() {
        return isClosed;
    }

    @Override
    public boolean isReadOnly() {
        return isReadOnly;
    }

    @Override
    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    @Nullable
    public String getParentType() {
        return parentType;
    }

    @Override
    @Nullable
    public String getParentName() {
        return parentName;
    }

    /**
     * Asks each parsed field to compute its type via setType; a null list is left as is.
     */
    @Override
    public void setFieldType() {
        if (fieldsInfo != null) {
            for (PrmFieldsInfo info : fieldsInfo) {
                info.setType();
            }
        }
    }

    @Override
    public void setPrmActivityType(int type) {
        this.activityType = type;
    }

    @Override
    public int getPrmActivityType() {
        return activityType;
    }

    @Override
    @NonNull
    public String getCrudUrl(@NonNull Context context) {
        // The URL uses the v2 API, a base path chosen for this activity by PrmActivityUtils, and
        // the id as the final path segment.
        String basePath = PrmActivityUtils.getUrlPathForActivity(this);
        return ZalbenoUrlProvider.build().useV2().basePath(basePath).path(getId()).build(context);
    }

    @Nullable
    @Override
    public JsonSerializer getJsonSerializer() {
        return new ApiCrudSerializer();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the private Parcel constructor field for field, since a Parcel is read back
     * by position; booleans go as 1 or 0. A new field has to be added at the same position in
     * both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.owner, flags);
        dest.writeString(this.title);
        dest.writeString(this.name);
        dest.writeString(this.lastModifiedDate);
        dest.writeParcelable(this.lastModifiedBy, flags);
        dest.writeString(this.label);
        dest.writeString(this.id);
        dest.writeString(this.createdDate);
        dest.writeParcelable(this.createdBy, flags);
        dest.writeInt(this.flag ? 1 : 0);
        dest.writeInt(this.isEscalated ? 1 : 0);
        dest.writeInt(this.isClosed ? 1 : 0);
        dest.writeInt(this.isReadOnly ? 1 : 0);
        dest.writeString(this.description);
        dest.writeString(this.parentType);
        dest.writeString(this.parentName);
        dest.writeInt(this.activityType);
        dest.writeString(this.alertDate);
        Utils.attachListToParcel(this.fieldsInfo, dest);
    }

    public PrmActivity() {

    }

    /**
     * Reads in exactly the order writeToParcel writes; any int other than 1 reads back as false.
     */
    private PrmActivity(Parcel in) {
        this.owner = in.readParcelable(PrmUser.class.getClassLoader());
        this.title = in.readString();
        this.name = in.readString();
        this.lastModifiedDate = in.readString();
        this.lastModifiedBy = in.readParcelable(PrmUser.class.getClassLoader());
        this.label = in.readString();
        this.id = in.readString();
        this.createdDate = in.readString();
        this.createdBy = in.readParcelable(PrmUser.class.getClassLoader());
        this.flag = in.readInt() == 1;
        this.isEscalated = in.readInt() == 1;
        this.isClosed = in.readInt() == 1;
        this.isReadOnly = in.readInt() == 1;
        this.description = in.readString();
        this.parentType = in.readString();
        this.parentName = in.readString();
        this.activityType = in.readInt();
        this.alertDate = in.readString();
        this.fieldsInfo = Utils.detachListFromParcel(null, PrmFieldsInfo.class, in);
    }

    public static final Creator<PrmActivity> CREATOR = new Creator<PrmActivity>() {
        public PrmActivity createFromParcel(Parcel source) {
            return new PrmActivity(source);
        }

        public PrmActivity[] newArray(int size) {
            return new PrmActivity[size];
        }
    };

    /**
     * Sets only the name and type, leaving the id null; because equality uses the id alone, all
     * such unsaved activities are equal to each other and hash to 0.
     */
    public static PrmActivity createNewActivity(String name, int activityType) {

        PrmActivity activity = new PrmActivity();

        activity.name = name;
        activity.activityType = activityType;

        return activity;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrmActivity that = (PrmActivity) o;

        // Equal when both ids are equal or both null; every other field is ignored, e.g. two
        // copies with the same id but different titles are equal.
        return !(id != null ? !id.equals(that.id) : that.id != null);

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Serializes through the expose-only Gson, then removes flag and isClosed from the tree so
     * those two values are not sent.
     */
    private static class ApiCrudSerializer implements JsonSerializer<PrmActivity> {

        @Override
        public JsonElement serialize(PrmActivity src, Type typeOfSrc, JsonSerializationContext context) {

            Gson gson = GsonProvider.gsonWithExpose();
            JsonObject o = (JsonObject) gson.toJsonTree(src);

            if (o.has("flag"))
                o.remove("flag");

            if (o.has("isClosed"))
                o.remove("isClosed");

            return o;
        }

    }

    /**
     * Parses in two passes: first the whole object with the given Gson, then the fieldsInfo array
     * again with a Gson that has PrmFieldsInfo.Deserializer registered, replacing the first pass's
     * list. Parse failures, bad casts and null pointers are logged and return null instead of
     * throwing.
     */
    public static class Deserializer implements JsonDeserializer<PrmActivity> {

        @NonNull
        private Gson gson;
        private Gson fiGson;
        private Type fiType;

        /**
         * A null argument falls back to the expose-only Gson from GsonProvider.
         */
        public Deserializer(@Nullable Gson gson){
            if ( gson == null )
                this.gson = GsonProvider.gsonWithExpose();
            else
                this.gson = gson;
        }

        @Override
        public PrmActivity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            try {


                PrmActivity prmActivity = gson.fromJson(json, typeOfT);

                if ( prmActivity != null ) {

                    JsonObject prmActivityObj = json.getAsJsonObject();


                    // When the key is missing or JSON null, the first pass's value for fieldsInfo
                    // is kept.
                    if ( prmActivityObj != null && prmActivityObj.has("fieldsInfo") && !prmActivityObj.get("fieldsInfo").isJsonNull()) {
                        JsonArray fiArray = prmActivityObj.getAsJsonArray("fieldsInfo");
                        if ( fiArray != null ) {
                            // The field Gson and list type are built on the first activity that
                            // has fields and reused for later calls on this Deserializer instance.
                            if ( fiGson == null) {
                                fiGson = GsonProvider.gsonWithType(PrmFieldsInfo.class, new PrmFieldsInfo.Deserializer(gson));
                            }
                            if ( fiType == null ) {
                                TypeToken fiTypeToken = new TypeToken<ArrayList<PrmFieldsInfo>>() {};
                                fiType = fiTypeToken.getType();
                            }
                            // A failure here is caught on its own, so the activity is still
                            // returned with the first pass's fieldsInfo.
                            try {
                                prmActivity.fieldsInfo = fiGson.fromJson(fiArray, fiType);
                            } catch (JsonParseException | ClassCastException e) {
                                Timber.e(e, "Error serializing PrmFieldsInfo array.");
                            }
                        }
                    }
                }

                return prmActivity;

            } catch (JsonParseException | ClassCastException | NullPointerException e) {
                Timber.e(e, "Error deserializing PRM Activity JSON.");
            }

            return null;
        }
    }

    @Override
    public String toString() {
        // Only a few identifying fields are included; dates, users and the field list are left
        // out.
        return "PrmActivity{" +
                "title='" + title + '\'' +
                ", name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", parentName='" + parentName + '\'' +
                ", activityType=" + activityType +
                '}';
    }
}
