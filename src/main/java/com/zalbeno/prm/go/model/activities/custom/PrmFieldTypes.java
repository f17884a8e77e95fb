/*
 * Turns the server's field type string into a Type with fromFieldType, then getViewByType picks
 * the editor widget for that Type. Ten of the sixteen types share ActivityFieldEditText and differ
 * only in the input Type passed to it, while dates, booleans, picklists and references each have
 * their own view class. A new server type needs both an enum constant with its lowercase string
 * and a case in the switch; without the case getViewByType returns null.
 */
package com.zalbeno.prm.go.model.activities.custom;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.widget.activities.ActivityFieldBoolean;
import com.zalbeno.prm.go.widget.activities.ActivityFieldDateView;
import com.zalbeno.prm.go.widget.activities.ActivityFieldEditText;
import com.zalbeno.prm.go.widget.activities.ActivityFieldMultiPicklist;
import com.zalbeno.prm.go.widget.activities.ActivityFieldPicklist;
import com.zalbeno.prm.go.widget.activities.ActivityFieldReference;
import com.zalbeno.prm.go.widget.activities.BaseActivityFieldView;

import java.util.Locale;

/**
 * The field types of a custom activity, keyed by the "fieldType" string the server sends, and the
 * editor widget for each.
 */
public class PrmFieldTypes {

    public enum Type {
        STRING("string"),
        TEXTAREA("textarea"),
        PICKLIST("picklist"),
        MULTI_PICKLIST("multipicklist"),
        REFERENCE("reference"),
        DATE("date"),
        DATETIME("datetime"),
        BOOLEAN("boolean"),
        PHONE("phone"),
        EMAIL("email"),
        URL("url"),
        CURRENCY("currency"),
        PERCENT("percent"),
        DOUBLE("double"),
        INTEGER("integer"),
        ENCRYPTEDSTRING("encryptedstring");

        /**
         * fromFieldType compares lowercased input against this value, so each string here must
         * itself be lowercase to ever match.
         */
        private final String fieldType;

        Type(String fieldType) {
            this.fieldType = fieldType;
        }

        /**
         * Matches the server string case-insensitively; an unknown or null string gives null.
         */
        @Nullable
        static Type fromFieldType(@Nullable String fieldType) {
            if (fieldType != null) {
                // Trimming and lowercasing with Locale.US make " DateTime " match DATETIME on any
                // device; under a Turkish default locale "INTEGER" would lowercase to a dotless i
                // and fail to match.
                String lower = fieldType.trim().toLowerCase(Locale.US);
                // values() builds a new array on each call; the scan stops at the first match and
                // falls through to null when none matches.
                for (Type type : values()) {
                    if (type.fieldType.equals(lower)) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Builds the editor widget for a field of the given type, or null when the type has none.
     */
    @Nullable
    public static BaseActivityFieldView getViewByType(@Nullable Type type, @NonNull Context context, @NonNull IPrmFieldsInfo info) {
        // A null type, which is what fromFieldType gives for an unknown string, yields no widget.
        if (type == null) {
            return null;
        }

        switch (type) {
            // TEXTAREA falls through to STRING, so both get the same DEFAULT editor.
            case STRING:
            case TEXTAREA:
                return new ActivityFieldEditText(context, info, ActivityFieldEditText.Type.DEFAULT);
            case INTEGER:
                return new ActivityFieldEditText(context, info, ActivityFieldEditText.Type.NUMBER_SIGNED);
            case DOUBLE:
                return new ActivityFieldEditText(context, info, ActivityFieldEditText.Type.NUMBER_DECIMAL);
            case EMAIL:
                return new ActivityFieldEditText(context, info, ActivityFieldEditText.Type.EMAIL);
            case ENCRYPTEDSTRING:
                return new ActivityFieldEditText(context, info, ActivityFieldEditText.Type.ENCRYPTED);
            case PHONE:
                return new ActivityFieldEditText(context, info, ActivityFieldEditText.Type.PHONE);
            case PERCENT:
                return new ActivityFieldEditText(context, info, ActivityFieldEditText.Type.PERCENT);
            case CURRENCY:
                return new ActivityFieldEditText(context, info, ActivityFieldEditText.Type.CURRENCY);
            case URL:
                return new ActivityFieldEditText(context, info, ActivityFieldEditText.Type.URL);
            case DATE:
                // The boolean tells the date view whether to take a time as well: false for DATE,
                // true for DATETIME.
                return new ActivityFieldDateView(context, info, false);
            case DATETIME:
                return new ActivityFieldDateView(context, info, true);
            case BOOLEAN:
                return new ActivityFieldBoolean(context, info);
            case PICKLIST:
                return new ActivityFieldPicklist(context, info);
            case MULTI_PICKLIST:
                return new ActivityFieldMultiPicklist(context, info);
            case REFERENCE:
                return new ActivityFieldReference(context, info);
            // Every current constant has its own case, so this branch is reached only by a
            // constant added later without one.
            default:
                return null;
        }
    }
}
