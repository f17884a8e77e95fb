/*
 * Contract for one field of a custom activity: its type, label and value, the parent record it
 * links to, and its picklist options including DependentOptions. FieldsInfoHandler chooses the
 * display format from getType, shows getParentName for references, and uses getValue as the record
 * id when getParentType names a provider or practice.
 */
package com.zalbeno.prm.go.model.activities.custom;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

public interface IPrmFieldsInfo extends Parcelable {

    /**
     * When this is null, FieldsInfoHandler leaves the field off the detail card.
     */
    @Nullable
    PrmFieldTypes.Type getType();

    @Nullable
    String getValue();

    @Nullable
    String getName();

    @Nullable
    String getLabel();

    @Nullable
    String getParentType();

    @Nullable
    String getParentId();

    boolean isReadOnly();

    boolean isRequired();

    @Nullable
    String getParentName();

    @Nullable
    String getDefaultValue();

    @Nullable
    String getFieldType();

    boolean isDependentPicklist();

    DependentOptions getDependentListOptions();

    @Nullable
    ArrayList<String> getOptions();

    @Nullable
    String getParentObject();

    @NonNull
    IPrmFieldsInfo createNewWithValue(String value);

    String getControllingFieldName();

    String getControllingFieldLabel();

    void setValue(@Nullable String s);
}
