/*
 * Email view callbacks: one when email data has loaded, and one after upload with a success flag
 * and an optional error message.
 */
package com.zalbeno.prm.go.views;

import android.support.annotation.Nullable;

import com.zalbeno.prm.go.model.activities.PrmEmail;

public interface PrmEmailView extends PrmView {

    void onPrmEmailDataLoaded(PrmEmail output);
    void onPrmEmailUploaded(PrmEmail output, boolean sentSuccessfully, @Nullable String errorMessage);
}
