/*
 * Lists the editable detail fields of an activity and passes a chosen field between Android
 * components as its ordinal, stored under the enum's class name. It also sets up an EditText's
 * input mode for that field. attachTo and detachFrom must use the same kind of container, Bundle
 * or Intent, because each overload reads only its own. The stored number depends on declaration
 * order.
 */
package com.zalbeno.prm.go.model.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.widget.EditText;

public enum DetailTypes {
    TITLE,
    COMMENT,
    SUBJECT,
    DESCRIPTION,
    PROVIDER,
    PRIVATE,
    STATUS,
    PRIORITY,
    OWNER,
    AMOUNT,
    TYPE,
    ESCALATED,
    COMMENTS_INTERNAL,
    ORIGIN,
    REASON,
    DATE,
    DATE_CREATED,
    DATE_DUE,
    DATE_REMINDER,
    DATE_TIME_OPENED,
    DATE_CLOSE;

    /**
     * Both attach and detach use this single extras key, the fully qualified class name.
     */
    private static final String name = DetailTypes.class.getName();

    public void attachTo(@NonNull Bundle bundle) {
        bundle.putInt(name, ordinal());
    }

    public void attachTo(@NonNull Intent intent) {
        intent.putExtra(name, ordinal());
    }

    public static DetailTypes detachFrom(@NonNull Bundle bundle) {
        // The value -1 is the fallback when nothing was attached, and it gives null; an ordinal
        // past the last constant would throw ArrayIndexOutOfBoundsException.
        final int ordinal = bundle.getInt(name, -1);
        return ordinal >= 0 ? values()[ordinal] : null;
    }

    public static DetailTypes detachFrom(@NonNull Intent intent) {
        final int ordinal = intent.getIntExtra(name, -1);
        return ordinal >= 0 ? values()[ordinal] : null;
    }

    public void setEditTextInfo(@Nullable final EditText valueField) {
        if (valueField != null) {
            // This baseline, this input type plus single-line mode, is applied for every field;
            // only the cases below replace it, so STATUS, DATE and the other fields keep it.
            valueField.setInputType(5);
            valueField.setSingleLine(true);

            switch (this) {
                case TITLE:
                case SUBJECT:
                    valueField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    break;
                case COMMENT:
                case COMMENTS_INTERNAL:
                case DESCRIPTION:
                    // Long text fields drop the single-line mode set above and show at most 20
                    // lines.
                    valueField.setSingleLine(false);
                    valueField.setMaxLines(20);
                    valueField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    break;
            }
        }
    }
}
