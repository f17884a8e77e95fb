/*
 * Fills a DetailCard from a list of areas of expertise. It adds one item for the primary area and
 * one item that joins the names of the remaining areas with newlines. The constructor finds the
 * primary once and caches it in mPrimary. setPrimaryInformation and setOtherInformation both read
 * that cached value, so they agree on which entry is primary.
 */
package com.zalbeno.prm.go.views.collections;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.AreaOfExpertise;
import com.zalbeno.prm.go.widget.DetailCard;

import java.util.ArrayList;

public class AreaOfExpertiseDetailView implements ICollectionDetailView {


    private ArrayList<AreaOfExpertise> mAreasOfExpertise;
    private AreaOfExpertise mPrimary;
    private Context mContext;

    public AreaOfExpertiseDetailView(Context context, @NonNull ArrayList<AreaOfExpertise> areasOfExpertise) {
        mAreasOfExpertise = areasOfExpertise;
        mContext = context;
        getPrimaryAoe();

    }

    private void getPrimaryAoe() {
        if(mAreasOfExpertise != null) {
            for (AreaOfExpertise aoe : mAreasOfExpertise) {
                // There is no break, so when several entries are marked primary, the last one in
                // the list is kept.
                if (aoe.isPrimary()) {
                    mPrimary = aoe;
                }
            }
        }
    }


    @Override
    public void setPrimaryInformation(DetailCard card) {

        // With no primary found, no primary item is added at all; the other section then carries
        // every area.
        if(mAreasOfExpertise != null && mPrimary != null) {
            card.addDetailItem(mContext.getString(R.string.provider_title_primary_aoe), mPrimary.getName(), null);
        }

    }

    @Override
    public void setOtherInformation(DetailCard card) {
        if(mAreasOfExpertise != null) {
            String detailString = "";
            for (AreaOfExpertise aoe : mAreasOfExpertise) {
                if (!aoe.isPrimary()) {
                    detailString += aoe.getName() + "\n";
                }
            }
            // The title depends on whether a primary exists: without one, the item is titled as
            // all areas of expertise. Example: A (primary), B, C builds "B\nC\n", and trim drops
            // the final newline.
            card.addDetailItem(mContext.getString(mPrimary == null ? R.string.provider_title_aoe : R.string.provider_title_other_aoe), detailString.trim(), null);
        }
    }

    @Override
    public void setPageTitle(Activity activity) {
        activity.setTitle(R.string.provider_title_aoe);
    }


}
