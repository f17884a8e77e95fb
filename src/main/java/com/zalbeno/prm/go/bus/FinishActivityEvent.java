/*
 * A bus event asking an activity to finish; the no-argument form sets shouldForceHomeToFinish to
 * false, and the other form takes it from its argument.
 */
package com.zalbeno.prm.go.bus;

public class FinishActivityEvent {
    private boolean shouldForceHomeToFinish;

    public FinishActivityEvent() {
        this.shouldForceHomeToFinish = false;
    }

    public FinishActivityEvent(boolean shouldForceHomeFinish) {
        shouldForceHomeToFinish = shouldForceHomeFinish;
    }

    public boolean shouldForceHomeToFinish() {
        return shouldForceHomeToFinish;
    }
}
