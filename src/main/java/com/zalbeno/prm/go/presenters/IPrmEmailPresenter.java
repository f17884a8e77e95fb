/*
 * Presenter contract for email activities that fetches email details for a custom activity and
 * submits a PrmEmail along with an activity.
 */
package com.zalbeno.prm.go.presenters;

import android.support.annotation.NonNull;

import com.zalbeno.prm.go.model.activities.PrmEmail;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.views.PrmView;

public interface IPrmEmailPresenter<V extends PrmView> extends PrmPresenter<V> {
    void getPrmEmailDetails(final @NonNull IPrmCustomActivity activity);

    void submitPrmEmail(final @NonNull PrmEmail prmEmail,
                        final @NonNull IPrmCustomActivity activity);
}
