package com.zalbeno.prm.go.bus.api;

import com.zalbeno.prm.go.bus.BaseCallingTagEvent;
import com.zalbeno.prm.go.model.scores.ProviderScore;

import java.util.ArrayList;

/**
 * Holds either a score list (providerScoress) or a single score (providerScores); the unused field
 * stays null.
 */
public class ProviderScoreFetchedEvent extends BaseCallingTagEvent {
    private ArrayList<ProviderScore> providerScoress;
    private ProviderScore providerScores;

    public ProviderScoreFetchedEvent(String callingTag, ArrayList<ProviderScore> providerScoress) {
        super(callingTag);
        this.providerScoress = providerScoress;
    }

    public ProviderScoreFetchedEvent(String callingTag, ProviderScore providerScores) {
        super(callingTag);
        this.providerScores = providerScores;
    }

    public ArrayList<ProviderScore> getProviderScores() {
        return providerScoress;
    }

    public ProviderScore getProviderScore() {
        return providerScores;
    }
}
