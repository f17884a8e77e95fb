package com.zalbeno.prm.go.model.activities.custom;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.api.gson.GsonProvider;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Read-only holder for dependent picklist options: each key maps to the list of options shown
 * under it. Instances come only from a Parcel or from Deserializer.
 */
public class DependentOptions implements Parcelable {

    /**
     * Written in place of the size when the map is null, so a null map and an empty map (size 0)
     * stay distinct after parceling and isNull() keeps its answer.
     */
    private static final int IS_NULL = -1;

    private Map<String, ArrayList<String>> optionsMap;


    private DependentOptions(){
    }

    /**
     * Verifies that there is a dependent options map and that there is at least one item
     * in it.
     *
     * @return boolean representing if dependent options are available.
     */
    public boolean areOptionsAvailable() {
        return !isNull() && optionsMap.size() > 0;
    }

    /**
     * Returns a boolean indicating wether or not the optionsMap is null.
     *
     * @return boolean representing if the optionsMap is null.
     */
    public boolean isNull() {
        return optionsMap == null;
    }

    /**
     * Gets the ArrayList<String> value for the given key from the optionsMap.
     * Will return null if there is no value for the key or if the optionsMap is null.
     *
     * @param key the key to be used to get this value from the map.
     * @return an ArrayList<String> that represents the value for the given key from the map.
     */
    @Nullable
    public ArrayList<String> getOptionsFromKey(@NonNull String key) {
        return optionsMap != null ? optionsMap.get(key) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /*-------------------------------------------*/
    /*----------- Parcelable Methods ------------*/
    /*-------------------------------------------*/

    protected DependentOptions(Parcel in) {
        // Reads must mirror writeToParcel: a count (or IS_NULL), then for each entry a key string
        // followed by its string list.
        int size = in.readInt();

        // We'll use -1 as a nonce for a null value.
        if (size != IS_NULL) {

            optionsMap = new HashMap<>();

            for (int i = 0; i < size; i++) {
                String key = in.readString();

                ArrayList<String> value = new ArrayList<>();
                in.readStringList(value);

                optionsMap.put(key, value);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        if (optionsMap == null) {
            // We'll use -1 as a nonce for a null value.
            dest.writeInt(IS_NULL);
        } else {

            int size = optionsMap.size();

            dest.writeInt(size);

            // HashMap order is unspecified, but each key is written right before its own list, so
            // order does not matter on read.
            for (Map.Entry<String, ArrayList<String>> entrySet : optionsMap.entrySet()) {
                String key = entrySet.getKey();
                ArrayList<String> value = entrySet.getValue();
                dest.writeString(key);
                dest.writeStringList(value);
            }
        }
    }

    public static final Parcelable.Creator<DependentOptions> CREATOR = new Parcelable.Creator<DependentOptions>() {
        @Override
        public DependentOptions createFromParcel(Parcel in) {
            return new DependentOptions(in);
        }

        @Override
        public DependentOptions[] newArray(int size) {
            return new DependentOptions[size];
        }
    };

    public static class Deserializer implements JsonDeserializer<DependentOptions> {

        private DependentOptions options;
        private Gson gson;
        private Type type;

        public Deserializer() {
            this(new DependentOptions());
        }

        /**
         * The given instance is the one filled and returned, so its previous map is replaced, and
         * every call on one Deserializer returns that same object.
         */
        public Deserializer(DependentOptions preExistingOptions) {
            this.options = preExistingOptions;
            this.gson = GsonProvider.gsonWithExpose();
            this.type = new TypeToken<Map<String, ArrayList<String>>>() {
            }.getType();
        }

        @Override
        public DependentOptions deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            try {

                // A JSON null leaves the map null, so isNull() is true. If parsing throws, the
                // assignment never happens, the old map stays, and null is returned.
                this.options.optionsMap = gson.fromJson(json, type);

                Timber.d("");

                return this.options;

            } catch (JsonParseException | ClassCastException e) {
                Timber.e(e, "Error deserializing JSON.");
            }

            return null;
        }
    }
}
