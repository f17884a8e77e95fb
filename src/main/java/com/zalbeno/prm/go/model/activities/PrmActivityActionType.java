/*
 * Enumerates the kinds of action an activity screen can be opened for, and carries the chosen kind
 * between components as its ordinal under the enum's class name. detachFrom returns null when
 * nothing was attached, through the -1 default.
 */
package com.zalbeno.prm.go.model.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

public enum PrmActivityActionType {
    NORMAL,
    OPTION,
    DATE,
    CREATE,
    EDITABLE_FETCH,
    EDITABLE;

    /**
     * Stored values are ordinals, so reordering or inserting constants changes which constant a
     * stored number maps to.
     */
    private static final String name = PrmActivityActionType.class.getName();

    public void attachTo(@NonNull Bundle bundle) {
        bundle.putInt(name, ordinal());
    }

    public void attachTo(@NonNull Intent intent) {
        intent.putExtra(name, ordinal());
    }

    public static PrmActivityActionType detachFrom(@NonNull Bundle bundle) {
        final int ordinal = bundle.getInt(name, -1);
        return ordinal >= 0 ? values()[ordinal] : null;
    }

    public static PrmActivityActionType detachFrom(@NonNull Intent intent) {
        final int ordinal = intent.getIntExtra(name, -1);
        return ordinal >= 0 ? values()[ordinal] : null;
    }
}
