package com.zalbeno.prm.go.model.scores;

import android.os.Parcelable;

/**
 * Parcelable so scores can travel in Bundles and Intents.
 */
public interface IProviderScore extends Parcelable{

    /**
     * @return the name to display for the score
     */
    String getDisplayName();

    /**
     * @return the referral code
     */
    String getReferralCode();
}
