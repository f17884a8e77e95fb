/*
 * Holds one object type's name and whether it may be deleted, with both fields marked @Expose for
 * Gson.
 */
package com.zalbeno.prm.go.model.permission;

import com.google.gson.annotations.Expose;

/**
 * Permission on deleting different activities
 */
public class PrmPermission {

    @Expose
    private String objectName;

    @Expose
    private boolean isDeletable;

    public String getObjectName() {
        return objectName;
    }

    public boolean isDeletable() {
        return isDeletable;
    }

}
