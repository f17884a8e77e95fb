/*
 * Models one field of a custom activity form and moves it three ways: in from server JSON, between
 * Android components as a Parcel, and back out as an answer. The nested Deserializer decodes the
 * annotated fields first and sets the option map and type afterwards. Parcelling carries every
 * field, the derived ones too, in one fixed order, and createNewWithValue reuses that round trip
 * to make copies. The nested Serializer writes back only name, field type and value.
 */
package com.zalbeno.prm.go.model.activities.custom;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * One field of a custom activity as the server describes it. The type is derived from fieldType by
 * setType(); dependentListOptions is read by the Deserializer.
 */
public class PrmFieldsInfo implements IPrmFieldsInfo {

    @Expose
    private String name;
    @Expose
    private String label;
    /**
     * Of the annotated fields, only this one has a setter; copies made by createNewWithValue also
     * replace it.
     */
    @Expose
    private String value;
    @Expose
    private String fieldType;
    @Expose
    private String defaultValue;
    @Expose
    private boolean isRequired;
    @Expose
    private boolean isReadOnly;
    @Expose
    private ArrayList<String> options;
    @Expose
    private boolean isDependentPicklist;
    @Expose
    private String controllingFieldName;
    @Expose
    private String controllingFieldLabel;
    @Expose
    private String parentType;
    @Expose
    private String parentId;
    @Expose
    private String parentName;
    @Expose
    private String parentObject;

    /**
     * Not annotated with Expose; it is set by the Deserializer from the raw JSON and kept across
     * parcelling.
     */
    private DependentOptions dependentListOptions;

    /**
     * Stays null until setType runs or the field is rebuilt from a Parcel, where it is stored as
     * an enum ordinal.
     */
    private PrmFieldTypes.Type type;

    public PrmFieldsInfo() {
    }

    /**
     * Derives the type from the server's fieldType string; an unknown string leaves it null.
     */
    public void setType() {
        type = PrmFieldTypes.Type.fromFieldType(fieldType);
    }

    @Nullable
    @Override
    public PrmFieldTypes.Type getType() {
        return type;
    }

    @Nullable
    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(@Nullable String s) {
        value = s;
    }

    @Nullable
    @Override
    public String getName() {
        return name;
    }

    @Nullable
    @Override
    public String getLabel() {
        return label;
    }

    @Nullable
    @Override
    public String getParentType() {
        return parentType;
    }

    @Nullable
    @Override
    public String getParentId() {
        return parentId;
    }

    @Override
    public boolean isReadOnly() {
        return isReadOnly;
    }

    @Override
    public boolean isRequired() {
        return isRequired;
    }

    @Nullable
    @Override
    public String getParentName() {
        return parentName;
    }

    @Nullable
    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    @Nullable
    @Override
    public String getFieldType() {
        return fieldType;
    }

    @Override
    public boolean isDependentPicklist() {
        return isDependentPicklist;
    }

    @Override
    public DependentOptions getDependentListOptions() {
        return dependentListOptions;
    }

    @Nullable
    @Override
    public ArrayList<String> getOptions() {
        return options;
    }

    @Nullable
    @Override
    public String getParentObject() {
        return parentObject;
    }

    @Override
    public String getControllingFieldName() {
        return controllingFieldName;
    }

    @Override
    public String getControllingFieldLabel() {
        return controllingFieldLabel;
    }

    /**
     * A copy of this field holding the given value.
     */
    @NonNull
    @Override
    public IPrmFieldsInfo createNewWithValue(String value) {
        // Writing this field into a Parcel and reading it back builds a separate object with every
        // field, the option map and type included.
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            // Writing leaves the data position at the end, so it is rewound before the constructor
            // reads from the start.
            parcel.setDataPosition(0);
            PrmFieldsInfo copy = new PrmFieldsInfo(parcel);
            // Set after the read so the given value, which may be null, replaces the copied one.
            copy.value = value;
            return copy;
        } finally {
            // Runs even if reading throws, so the obtained Parcel is always handed back.
            parcel.recycle();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(value);
        dest.writeString(fieldType);
        dest.writeString(defaultValue);
        // Booleans go as 1 or 0; the constructor treats only 1 as true.
        dest.writeInt(isRequired ? 1 : 0);
        dest.writeInt(isReadOnly ? 1 : 0);
        // Must stay paired with Utils.detachStringListFromParcel at the same place in the
        // constructor.
        Utils.attachStringListToParcel(options, dest);
        dest.writeInt(isDependentPicklist ? 1 : 0);
        dest.writeString(controllingFieldName);
        dest.writeString(controllingFieldLabel);
        dest.writeString(parentType);
        dest.writeString(parentId);
        dest.writeString(parentName);
        dest.writeString(parentObject);
        // A null map is written as null and read back as null.
        dest.writeParcelable(dependentListOptions, flags);
        // The type is stored by ordinal with -1 for none; the third constant writes 2 and reads
        // back as values()[2], so writer and reader need the same constant order.
        dest.writeInt(type == null ? -1 : type.ordinal());
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added to one must be added at the
     * same place in the other.
     */
    private PrmFieldsInfo(Parcel in) {
        name = in.readString();
        label = in.readString();
        value = in.readString();
        fieldType = in.readString();
        defaultValue = in.readString();
        isRequired = in.readInt() == 1;
        isReadOnly = in.readInt() == 1;
        options = Utils.detachStringListFromParcel(in);
        isDependentPicklist = in.readInt() == 1;
        controllingFieldName = in.readString();
        controllingFieldLabel = in.readString();
        parentType = in.readString();
        parentId = in.readString();
        parentName = in.readString();
        parentObject = in.readString();
        dependentListOptions = in.readParcelable(DependentOptions.class.getClassLoader());
        int ordinal = in.readInt();
        // A negative ordinal gives back the null type; any other must be a valid index into the
        // current constants.
        type = ordinal >= 0 ? PrmFieldTypes.Type.values()[ordinal] : null;
    }

    public static final Parcelable.Creator<PrmFieldsInfo> CREATOR = new Parcelable.Creator<PrmFieldsInfo>() {
        public PrmFieldsInfo createFromParcel(Parcel source) {
            return new PrmFieldsInfo(source);
        }

        public PrmFieldsInfo[] newArray(int size) {
            return new PrmFieldsInfo[size];
        }
    };

    /**
     * Decodes the exposed fields with the given Gson, which must not route PrmFieldsInfo back here,
     * then the "dependentListOptions" map, and derives the type.
     */
    public static class Deserializer implements JsonDeserializer<PrmFieldsInfo> {

        private Gson gson;

        public Deserializer(Gson gson) {
            this.gson = gson;
        }

        @Override
        public PrmFieldsInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            PrmFieldsInfo info = gson.fromJson(json, PrmFieldsInfo.class);

            if (info != null) {
                // A non-null result came from a JSON object, so this cast holds; the extra key is
                // read from the raw tree, not from the decoded object.
                JsonObject object = json.getAsJsonObject();
                JsonElement options = object.get("dependentListOptions");
                if (options != null && !options.isJsonNull()) {
                    // Called directly, not through the context, so it works whether or not
                    // DependentOptions is registered with any Gson; a missing or null key leaves
                    // the map null.
                    info.dependentListOptions = new DependentOptions.Deserializer()
                            .deserialize(options, DependentOptions.class, context);
                }
                info.setType();
            }

            return info;
        }
    }

    /**
     * Writes the answer of a field: the name the server matches it by, its type and its value.
     */
    public static class Serializer implements JsonSerializer<PrmFieldsInfo> {

        @Override
        public JsonElement serialize(PrmFieldsInfo src, Type typeOfSrc, JsonSerializationContext context) {
            // The read-only flag, options and parent data are all left out of the answer.
            JsonObject object = new JsonObject();
            object.addProperty("name", src.name);
            object.addProperty("fieldType", src.fieldType);
            // A null value still adds the property as JSON null; whether it is printed depends on
            // the writing Gson's null setting.
            object.addProperty("value", src.value);
            return object;
        }
    }
}
