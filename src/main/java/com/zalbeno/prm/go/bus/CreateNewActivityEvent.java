/*
 * A bus event asking for a new activity, built only through the factories: call is 0, note 1, task
 * 2 and issue 3.
 */
package com.zalbeno.prm.go.bus;

public class CreateNewActivityEvent {
    private int activityType;

    /**
     * The constructor is private, so activityType can only hold one of the four factory values.
     */
    private CreateNewActivityEvent(int activityType) {
        this.activityType = activityType;
    }

    public int getActivityType() {
        return activityType;
    }

    public static CreateNewActivityEvent createCall() {
        return new CreateNewActivityEvent(0);
    }

    public static CreateNewActivityEvent createTask() {
        return new CreateNewActivityEvent(2);
    }

    public static CreateNewActivityEvent createIssue() {
        return new CreateNewActivityEvent(3);
    }

    public static CreateNewActivityEvent createNote() {
        return new CreateNewActivityEvent(1);
    }
}
