/*
 * A bus event for fetched provider scores, tagged with the calling tag so subscribers can filter
 * with isCaller.
 */
package com.zalbeno.prm.go.bus.api;

import com.zalbeno.prm.go.bus.BaseCallingTagEvent;
import com.zalbeno.prm.go.model.scores.ProviderScore;

import java.util.ArrayList;

/**
 * Holds either a score list (providerScores) or a single score (providerScore); the unused field
 * stays null.
 */
public class ProviderScoreFetchedEvent extends BaseCallingTagEvent {
    private ArrayList<ProviderScore> providerScores;
    private ProviderScore providerScore;

    public ProviderScoreFetchedEvent(String callingTag, ArrayList<ProviderScore> providerScores) {
        super(callingTag);
        this.providerScores = providerScores;
    }

    public ProviderScoreFetchedEvent(String callingTag, ProviderScore providerScore) {
        super(callingTag);
        this.providerScore = providerScore;
    }

    /**
     * This is null for an event built from a single score, and getProviderScore is then the one to
     * read; the reverse holds for a list.
     */
    public ArrayList<ProviderScore> getProviderScores() {
        return providerScores;
    }

    public ProviderScore getProviderScore() {
        return providerScore;
    }
}
