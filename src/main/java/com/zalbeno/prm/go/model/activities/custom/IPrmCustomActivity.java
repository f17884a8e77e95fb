/*
 * Contract for a custom activity record: its metadata, owner and creator, field list and status
 * flags, plus hooks to fill its popup menu, build its CRUD URL and supply a JSON serializer.
 * FieldsInfoHandler reads getFieldsInfo to build a detail card, and ParentTypes holds the
 * parent-type strings it compares against to pick which detail screen a field opens.
 */
package com.zalbeno.prm.go.model.activities.custom;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.PopupMenu;

import com.zalbeno.prm.go.model.PrmUser;
import com.google.gson.JsonSerializer;

import java.util.ArrayList;

public interface IPrmCustomActivity extends Parcelable {

    @Nullable
    PrmUser getOwner();

    @Nullable
    String getTitle();

    @Nullable
    String getName();

    @Nullable
    String getLastModifiedDate();

    @Nullable
    PrmUser getLastModifiedBy();

    @Nullable
    String getLabel();

    @Nullable
    String getId();

    @Nullable
    ArrayList<IPrmFieldsInfo> getFieldsInfo();

    @Nullable
    String getCreatedDate();

    @Nullable
    PrmUser getCreatedBy();

    boolean isFlag();

    boolean isEscalated();

    boolean isClosed();

    boolean isReadOnly();

    @Nullable
    String getDescription();

    @Nullable
    String getParentType();

    @Nullable
    String getParentName();

    void setFieldType();

    void populateMenu(@NonNull Context context, @NonNull PopupMenu popupMenu);

    void setPrmActivityType(int type);

    int getPrmActivityType();

    @NonNull
    String getCrudUrl(@NonNull Context context);

    @Nullable
    JsonSerializer getJsonSerializer();


    /**
     * FieldsInfoHandler matches PROVIDER exactly against a field's parent type but matches
     * PRACTICE as a substring.
     */
    class ParentTypes {
        public static final String PROVIDER = "Provider";
        public static final String PRACTICE = "Practice";
    }
}
