package com.ixlato.lib.component.otto;

/**
 * Cancels any requests matching the
 * name for the group.
 */
public class DhCancelRequestEvent {

    private String groupName;

    /**
     * groupName is stored as given; null is not rejected.
     */
    public DhCancelRequestEvent(String groupName) {
        this.groupName = groupName;
    }


    public String getGroupName() {
        return groupName;
    }
}
