/*
 * A single callback that delivers fetched provider scores to the view. The list may be null.
 */
package com.zalbeno.prm.go.views;

import android.support.annotation.Nullable;

import com.zalbeno.prm.go.model.scores.IProviderScore;

import java.util.ArrayList;

public interface PrmProviderScoreView extends PrmView {

    void onProviderScoresFetched(@Nullable ArrayList<IProviderScore> scores);

}
