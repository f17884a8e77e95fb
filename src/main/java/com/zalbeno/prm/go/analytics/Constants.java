/*
 * Groups analytics strings: event actions, the non-org category, screen names and two @StringDef
 * annotations. The nested classes of an interface are implicitly public and static, and the
 * annotation members are implicitly public static final, so every value is reached as
 * Constants.X.Y. Action values reach Google Analytics unchanged through AnalyticsHelper, so a
 * changed value is reported as a new action.
 */
package com.zalbeno.prm.go.analytics;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Constants
{
	/**
	 * AnalyticsHelper passes these strings as the action of each event it sends.
	 */
	class Actions
	{
		// Non-org Actions
		public static final String DOWNLOAD = "download";
		// Org Actions
		public static final String DRAWER_CLICK_LOGOUT = "drawer_click_logout";
		/**
		 * The AnalyticsHelper shortcuts that use these actions send them through sendEventForOrg,
		 * so the category is the stored org name and nothing is sent when there is none.
		 */
		public static final String APP_OPEN = "app_open";
		public static final String SEARCHED_ACTIVITIES = "searched_activities";
		public static final String ACTIVITY_FILTER_APPLIED = "activity_filter_applied";

		//Provider Filters
		public static final String PROVIDER_FILTER_APPLIED = "provider_filter_applied";
		/**
		 * Sent by sendProviderFilterSearchedEvent, with the filter type as the label.
		 */
		public static final String PROVIDER_FILTER_SEARCHED = "provider_filter_searched";

		//Practices Filters
		public static final String PRACTICES_FILTER_APPLIED = "practices_filter_applied";
		public static final String PRACTICES_SEARCHED = "practices_searched";

		//Territory Filters
		public static final String TERRITORY_FILTER_APPLIED = "territory_filter_applied";
		//Search Actions
		public static final String SEARCHED_TERRITORIES = "searched_territories";
		public static final String SEARCHED_PROVIDERS = "searched_providers";

		public static final String ACTIVITY_VIEWED = "activity_viewed";
		public static final String ACTIVITY_ACTION = "activity_action";
		/**
		 * Sent with a "" label, so the hit has no label.
		 */
		public static final String INFINITE_REQUEST = "infinite_request";
		public static final String CALL = "call";
		public static final String NAVIGATE = "navigate";
		public static final String FAB_OPEN = "fab_open";
		public static final String FAB_CLICK = "fab_click";
		public static final String ACTIVITY_CREATED = "activity_created";
		public static final String ACTIVITY_CANCELLED_CREATE = "activity_cancelled_create";
		/**
		 * Its label is the visited URL.
		 */
		public static final String WEB_SITE_VIEWED = "web_site_viewed";
		public static final String PRACTICE_PARENT_CLICKED = "practice_parent_clicked";
		public static final String PRACTICE_ALL_LOCATIONS_VIEWED = "practice_all_locations_viewed";
	}

	/**
	 * NO_ORG is used for events sent before any org is known. ZalbenoApplication passes it as the
	 * category.
	 */
	class Category
	{
		/**
		 * When non-org category is needed
		 */
		public static final String NO_ORG = "no_org";
	}

	/**
	 * sendScreenView(Context, String) sets such a string as the tracker's screen name before it
	 * sends a screen view hit.
	 */
	class ScreenNames
	{
		public static final String PROVIDERS_SEARCH = "providers_search";
		public static final String PROVIDER_DETAIL = "provider_detail";
		public static final String PROVIDER_ACTIVITIES_TASKS = "provider_activities_tasks";
		public static final String PROVIDER_ACTIVITIES_ISSUES = "provider_activities_issues";
		public static final String PROVIDER_ACTIVITIES_NOTES = "provider_activities_notes";
		public static final String PROVIDER_ACTIVITIES_CALLS = "provider_activities_calls";
		public static final String PROVIDER_ALERTS = "provider_alerts";
		public static final String PROVIDER_TERRITORIES = "provider_territories";
		public static final String PROVIDER_COMMUNICATION_PREFERENCES = "provider_communication_preferences";
		public static final String PROVIDER_AREAS_OF_EXPERTISE = "provider_areas_of_expertise";
		public static final String PROVIDER_ALL_LOCATIONS = "provider_all_locations";
		public static final String PROVIDER_ALL_SPECIALTIES = "provider_all_specialties";

		public static final String PRACTICES_SEARCH = "practices_search";
		public static final String PRACTICE_DETAIL = "practice_detail";
		public static final String PRACTICE_ACTIVITIES_TASKS = "practice_activities_tasks";
		public static final String PRACTICE_ACTIVITIES_ISSUES = "practice_activities_issues";
		public static final String PRACTICE_ACTIVITIES_NOTES = "practice_activities_notes";
		public static final String PRACTICE_ACTIVITIES_CALLS = "practice_activities_calls";
		public static final String PRACTICE_ALERTS = "practice_alerts";

		public static final String TERRITORIES_SEARCH = "territories_search";
		public static final String TERRITORY_DETAIL = "territory_detail";

		public static final String MY_TASKS = "my_tasks";
		public static final String MY_ISSUES = "my_issues";
		public static final String MY_NOTES = "my_notes";
		public static final String MY_CALLS = "my_calls";
		public static final String MY_ALERTS = "my_alerts";

		public static final String ACTIVITY_DETAIL = "activity_detail";
		public static final String ACTIVITY_EDIT = "activity_edit";

		public static final String PROVIDERS_FILTER = "providers_filter";
		public static final String PROVIDERS_FILTER_PRACTICES = "providers_filter_practices";
		public static final String PROVIDERS_FILTER_ZIP = "providers_filter_zip";
		public static final String PROVIDERS_FILTER_TERRITORIES = "providers_filter_territories";
		public static final String PROVIDERS_FILTER_AREAS_OF_EXPERTISE = "providers_filter_areas_of_expertise";
		public static final String PROVIDERS_FILTER_SPECIALTIES = "providers_filter_specialties";

		public static final String PRACTICES_FILTER = "practices_filter";
		public static final String PRACTICES_FILTER_ZIP = "practices_filter_zip";

		public static final String ACTIVITY_FILTER = "activity_filter";

		public static final String REFERENCE_SELECTOR = "reference_selector";

		public static final String FEEDBACK = "feedback";

		public static final String STAFF = "staff";
	}

	/**
	 * SOURCE retention: the annotation is discarded at compile time, so only lint checks that
	 * annotated values come from this list, and nothing is checked at run time.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@StringDef({ActivityActionType.EDIT, ActivityActionType.COMPLETED_EDIT
			, ActivityActionType.CANCEL_CLOSE, ActivityActionType.CLOSE, ActivityActionType.DELETE, ActivityActionType.CANCEL_DELETE, ActivityActionType.NONE})
	public @interface ActivityActionType
	{
		String EDIT = "edit";
		String COMPLETED_EDIT = "completed_edit";
		String CANCEL_CLOSE = "cancel_close";
		String CLOSE = "close";
		String DELETE = "delete";
		String CANCEL_DELETE = "cancel_delete";
		// Empty, so when it is passed as a label, sendEvent leaves the label off the hit.
		String NONE = "";
	}

	/**
	 * The same source-only lint check as ActivityActionType, applied to this set of suffix
	 * strings.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@StringDef({AnalyticsSuffix.PRACTICE, AnalyticsSuffix.PRACTICES, AnalyticsSuffix.PROVIDER, AnalyticsSuffix.ALL_LOCATIONS
			, AnalyticsSuffix.TERRITORIES, AnalyticsSuffix.AREAS_OF_EXPERTISE, AnalyticsSuffix.SPECIALTIES, AnalyticsSuffix.ZIP, AnalyticsSuffix.NONE})
	public @interface AnalyticsSuffix
	{
		String PRACTICE = "practice";
		String PRACTICES = "practices";
		String PROVIDER = "provider";
		String ALL_LOCATIONS = "all_locations";
		String TERRITORIES = "territories";
		String AREAS_OF_EXPERTISE = "areas_of_expertise";
		String SPECIALTIES = "specialties";
		String ZIP = "zip";
		// The empty string; concatenated onto another string, it leaves that string unchanged.
		String NONE = "";
	}

}
