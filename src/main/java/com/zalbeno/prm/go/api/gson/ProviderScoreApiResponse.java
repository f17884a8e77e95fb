/*
 * Pairs a final list of provider scores with the base response fields; the reference cannot change
 * after construction, though the list contents can.
 */
package com.zalbeno.prm.go.api.gson;

import com.zalbeno.prm.go.model.scores.ProviderScore;

import java.util.ArrayList;

public class ProviderScoreApiResponse extends BaseApiResponse {
    private final ArrayList<ProviderScore> providerScores;

    public ProviderScoreApiResponse(ArrayList<ProviderScore> providerScores) {
        this.providerScores = providerScores;
    }

    public ArrayList<ProviderScore> getProviderScores() {
        return providerScores;
    }
}
