/*
 * A bus event carrying a created Feedback together with the calling tag of the request that
 * produced it.
 */
package com.zalbeno.prm.go.bus.api;

import com.zalbeno.prm.go.bus.BaseCallingTagEvent;
import com.zalbeno.prm.go.model.activities.Feedback;

public class FeedbackCreatedEvent extends BaseCallingTagEvent {
    private Feedback feedback;

    public FeedbackCreatedEvent(String callingTag, Feedback feedback) {
        super(callingTag);
        this.feedback = feedback;
    }

    public Feedback getFeedback() {
        return feedback;
    }
}
