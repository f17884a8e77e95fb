/*
 * String keys for the activity option categories, plus the keys for the task and issue
 * collections.
 */
package com.zalbeno.prm.go.model.activities;

public class PrmActivityOptionsType {

    public static final String STATUS = "status";
    public static final String TYPE = "type";

    public static final String REASON = "reason";
    public static final String PRIORITY = "priority";
    public static final String ORIGIN = "origin";

    public static final String KEY_TASKS = "tasks";
    public static final String KEY_ISSUES = "issues";
}
