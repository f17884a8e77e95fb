/*
 * Sends Google Analytics screen views and events through the application's shared Tracker and
 * keeps one-time tracking flags in a private SharedPreferences file. Every send depends on
 * shouldReport, which is a build-time flag. The shortcut methods pass an action constant to
 * sendEventForOrg, which uses the stored org name as the category and sends nothing when that name
 * is empty. sendEvent then leaves out of the hit any category, action or label that is empty.
 */
package com.zalbeno.prm.go.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.zalbeno.prm.go.BuildConfig;
import com.zalbeno.prm.go.ZalbenoApplication;
import com.zalbeno.prm.go.utils.PreferenceUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import timber.log.Timber;

public class AnalyticsHelper
{
	/**
	 * Prefix for the Timber debug lines, which the planted CrashReportingTree forwards to the
	 * Crashlytics log.
	 */
	private static final String TAG = "AnalyticsHelper";
	/**
	 * Holds the download_tracked and app_open_tracked booleans; both read as false until they are
	 * written.
	 */
	private static final String ANALYITCS_PREFS_NAME = "analytics_prefs.xml";
	private static final String ANALYITCS_PREFS_KEY_DOWNLOAD_TRACKED = "download_tracked";
	private static final String ANALYTICS_PREFS_KEY_APP_OPEN_TRACKED = "app_open_tracked";

	public static Tracker getTracker(Context c)
	{
		// Assumes the application context is an ZalbenoApplication. Any other Application
		// subclass fails the cast.
		return ((ZalbenoApplication) c.getApplicationContext()).getTracker();
	}

	public static void sendScreenView(Context c, String stringName)
	{
		if (shouldReport())
		{
			Tracker tracker = getTracker(c);
			// The tracker keeps this screen name, so later hits from it carry the name until it is
			// set again.
			tracker.setScreenName(stringName);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
			Timber.d("%s: Screen View Sent: %s", TAG, stringName);
		}
	}

	public static void sendScreenView(Context c, @StringRes int stringName)
	{
		if (shouldReport())
		{
			Tracker tracker = getTracker(c);
			// The resource ID is resolved to text in the context's current locale before it is
			// used as the screen name.
			String screenName = c.getString(stringName);
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
			Timber.d("%s: Screen View Sent: %s", TAG, screenName);
		}
	}

	public static void sendEvent(@NonNull Context c,
								 @Nullable String category,
								 @Nullable String action,
								 @Nullable String label)
	{
		if (shouldReport())
		{
			Tracker tracker = getTracker(c);
			HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
			// TextUtils.isEmpty treats null and "" alike, so shortcuts that pass "" send a hit
			// with no label at all.
			if (!TextUtils.isEmpty(category))
			{
				eventBuilder.setCategory(category);
			}
			if (!TextUtils.isEmpty(action))
			{
				eventBuilder.setAction(action);
			}
			if (!TextUtils.isEmpty(label))
			{
				eventBuilder.setLabel(label);
			}
			tracker.send(eventBuilder.build());
			// Logs the raw arguments, so null or empty values appear here even though they were
			// left off the hit.
			Timber.d("%s: Event Sent. Category: %s; Action: %s; Label: %s",
					TAG, category, action, label);
		}
	}

	public static boolean shouldReport()
	{
		// A compile-time constant; when it is false every send here does nothing, but the
		// preference flags can still be written.
		return BuildConfig.REPORT_ANALYTICS;
	}


	// ##################
	// BELOW ARE SHORTCUT FOR SENDING EVENTS
	// ###################

	public static void sendAppOpenEvent(@NonNull Context context)
	{
		// Every shortcut goes through sendEventForOrg, so none of them send anything until an org
		// name is stored.
		sendEventForOrg(context, Constants.Actions.APP_OPEN, "");
	}

	public static void sendLogoutEvent(@NonNull Context context)
	{
		sendEventForOrg(context, Constants.Actions.DRAWER_CLICK_LOGOUT, "");

	}

	public static void sendActivitiesSearchedEvent(@NonNull Context context, @Nullable String label)
	{
		sendEventForOrg(context, Constants.Actions.SEARCHED_ACTIVITIES, label);
	}

	public static void sendActivityFilterAppliedEvent(@NonNull Context context, @Nullable String label)
	{
		sendEventForOrg(context, Constants.Actions.ACTIVITY_FILTER_APPLIED, label);
	}

	public static void sendActivityViewedEvent(@NonNull Context context, @Nullable String label)
	{
		sendEventForOrg(context, Constants.Actions.ACTIVITY_VIEWED, label);
	}

	public static void sendActivityActionEvent(@NonNull Context context, String actionType)
	{
		// An ActivityActionType value fits here; its NONE value is "", which sends the event
		// without a label.
		sendEventForOrg(context,
				Constants.Actions.ACTIVITY_ACTION,
				actionType);
	}

	public static void sendInfiniteScrollEvent(@NonNull Context context)
	{
		sendEventForOrg(context, Constants.Actions.INFINITE_REQUEST, "");
	}

	public static void sendCallEvent(@NonNull Context context)
	{
		sendEventForOrg(context, Constants.Actions.CALL, "");
	}

	public static void sendNavigateEvent(@NonNull Context context)
	{
		sendEventForOrg(context, Constants.Actions.NAVIGATE, "");
	}

	public static void sendFabOpenEvent(@NonNull Context context)
	{
		sendEventForOrg(context, Constants.Actions.FAB_OPEN, "");
	}

	public static void sendFabClickEvent(@NonNull Context context, String label)
	{
		sendEventForOrg(context, Constants.Actions.FAB_CLICK, label);
	}

	public static void sendActivityCreatedEvent(@NonNull Context context)
	{
		sendEventForOrg(context, Constants.Actions.ACTIVITY_CREATED, "");
	}

	public static void sendActivityCancelledCreateEvent(@NonNull Context context)
	{
		sendEventForOrg(context, Constants.Actions.ACTIVITY_CANCELLED_CREATE, "");
	}

	public static void sendWebsiteViewedEvent(@NonNull Context context, @NonNull String url)
	{
		// The full URL becomes the event label.
		sendEventForOrg(context, Constants.Actions.WEB_SITE_VIEWED, url);
	}

	public static void sendPracticeParentClickedEvent(@NonNull Context context)
	{
		sendEventForOrg(context, Constants.Actions.PRACTICE_PARENT_CLICKED, "");
	}

	public static void sendPracticeAllLocationsViewedEvent(@NonNull Context context)
	{
		sendEventForOrg(context, Constants.Actions.PRACTICE_ALL_LOCATIONS_VIEWED, "");
	}

	public static void sendProviderFilterSearchedEvent(@NonNull Context context, String type)
	{
		sendEventForOrg(context, Constants.Actions.PROVIDER_FILTER_SEARCHED, type);
	}

	// ##########
	// HELPER METHODS
	// ###########

	/**
	 * Grab the current org and send the event with that as the category.
	 * If no org it does not send event.
	 */
	public static void sendEventForOrg(@NonNull Context context, String action, String label)
	{
		// Read on every call, so each event carries the org name stored at that moment.
		String org = PreferenceUtils.getOrgName(context);
		if (!TextUtils.isEmpty(org))
		{
			sendEvent(context, org, action, label);
		}
	}

	public static boolean isDownloadTracked(@NonNull Context context)
	{
		return getAnalyticsPreferences(context)
				.getBoolean(ANALYITCS_PREFS_KEY_DOWNLOAD_TRACKED, false);
	}

	public static void downloadTracked(@NonNull Context context, boolean tracked)
	{
		SharedPreferences prefs = getAnalyticsPreferences(context);
		// apply updates memory at once and writes to disk in the background, so isDownloadTracked
		// sees the new value right away.
		prefs.edit().putBoolean(ANALYITCS_PREFS_KEY_DOWNLOAD_TRACKED, tracked).apply();
	}

	public static boolean isAppOpenTracked(@NonNull Context context)
	{
		return getAnalyticsPreferences(context)
				.getBoolean(ANALYTICS_PREFS_KEY_APP_OPEN_TRACKED, false);
	}

	public static void appOpenTracked(@NonNull Context context, boolean tracked)
	{
		SharedPreferences prefs = getAnalyticsPreferences(context);
		prefs.edit().putBoolean(ANALYTICS_PREFS_KEY_APP_OPEN_TRACKED, tracked).apply();
	}

	private static SharedPreferences getAnalyticsPreferences(@NonNull Context context)
	{
		// MODE_PRIVATE limits the file to this app.
		return context.getSharedPreferences(ANALYITCS_PREFS_NAME, Context.MODE_PRIVATE);
	}

}
