/*
 * Fills a DetailCard from provider locations. Each primary location becomes its own item, and the
 * names of all non-primary locations are joined with newlines into a single item. Nothing is
 * cached between calls, so every location marked primary gets a separate item.
 */
package com.zalbeno.prm.go.views.collections;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.ProviderLocation;
import com.zalbeno.prm.go.widget.DetailCard;

import java.util.ArrayList;

public class LocationsDetailView implements ICollectionDetailView{


    private ArrayList<ProviderLocation> mLocations;
    private Context mContext;

    public LocationsDetailView(Context context, @NonNull ArrayList<ProviderLocation> providerLocations) {
        mLocations = providerLocations;
        mContext = context;
    }

    @Override
    public void setPrimaryInformation(DetailCard card) {
        if(mLocations != null) {
            for (ProviderLocation s : mLocations) {
                if (s.isPrimary()) {
                    card.addDetailItem(mContext.getString(R.string.provider_title_primary_specialty), s.getName(), null);
                }
            }
        }
    }

    @Override
    public void setOtherInformation(DetailCard card) {
        if(mLocations != null) {
            String detailString = "";
            for (ProviderLocation s : mLocations) {
                if (!s.isPrimary()) {
                    detailString += s.getName() + "\n";
                }
            }
            // This item is added even when every location is primary, in which case it holds an
            // empty string. Example: X (primary), Y gives "Y\n", which trims to "Y".
            card.addDetailItem(mContext.getString(R.string.provider_btn_other_locations), detailString.trim(), null);
        }
    }

    @Override
    public void setPageTitle(Activity activity) {
        activity.setTitle(R.string.provider_btn_locations);
    }



}
