/*
 * Pairs an activity type with its plural title, which the constructor looks up once through
 * PrmActivityUtils using the given Context.
 */
package com.zalbeno.prm.go;

import android.content.Context;

import com.zalbeno.prm.go.model.activities.PrmActivityUtils;

public class PrmActivityFeedSpinnerItem
{

	public String title;
	public int activityType;

	public PrmActivityFeedSpinnerItem(Context c, int type)
	{
		activityType = type;
		title = PrmActivityUtils.getPluralTitlesByType(c, activityType);
	}
}
