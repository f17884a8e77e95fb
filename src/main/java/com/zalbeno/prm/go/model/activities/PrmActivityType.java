/*
 * Maps activity kinds between integer codes and display names. IntDef and StringDef annotations
 * let lint check that callers pass only the listed values.
 */
package com.zalbeno.prm.go.model.activities;

import android.support.annotation.IntDef;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PrmActivityType {

	public static final String STR_CALL = "Call";
	public static final String STR_NOTE = "Note";
	public static final String STR_TASK = "Task";
	public static final String STR_ISSUE = "Issue";
	public static final String STR_UNKNOWN = "Unknown";

	public static final int CALL = 0;
	public static final int NOTE = 1;
	public static final int TASK = 2;
	public static final int ISSUE = 3;
	public static final int UNKNOWN = -1;

	@Deprecated public static final int FEEDBACK = 1418;

	/**
	 * Any code other than CALL through ISSUE, including UNKNOWN and FEEDBACK, gives STR_UNKNOWN;
	 * for example, 2 gives "Task" and 1418 gives "Unknown".
	 */
	public static @StringType String stringByValue(@IntType int type) {
		switch (type) {
			case CALL: return STR_CALL;
			case NOTE: return STR_NOTE;
			case TASK: return STR_TASK;
			case ISSUE: return STR_ISSUE;
			default:
				return STR_UNKNOWN;
		}
	}

	/**
	 * SOURCE retention means these annotations exist only for compile-time checks and are absent
	 * at runtime.
	 */
	@IntDef({CALL, NOTE, TASK, ISSUE, UNKNOWN})
	@Retention(RetentionPolicy.SOURCE)
	public @interface IntType {}

	@StringDef({STR_CALL, STR_NOTE, STR_TASK, STR_ISSUE, STR_UNKNOWN})
	@Retention(RetentionPolicy.SOURCE)
	public @interface StringType {}

}
