/*
 * Lets a collection fill a DetailCard's primary and other sections, and set the title of an
 * Activity.
 */
package com.zalbeno.prm.go.views.collections;

import android.app.Activity;

import com.zalbeno.prm.go.widget.DetailCard;

public interface ICollectionDetailView {

    void setPrimaryInformation(DetailCard card);
    void setOtherInformation(DetailCard card);
    void setPageTitle(Activity activity);

}
