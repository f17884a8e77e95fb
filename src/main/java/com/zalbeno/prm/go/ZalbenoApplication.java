/*
 * Sets up process-wide services when the app starts and holds shared state. onCreate sets up the
 * Salesforce SDK, Joda time zones, optional Crashlytics, a Timber tree that forwards logs to
 * Crashlytics, the default Ion HTTP client and Google Analytics, and then sends a one-time
 * download event. Static getters lazily create an activity options cache, a DateTimeFormatter
 * cache and a territory filter handler. These live until they are cleared; onLowMemory drops the
 * options cache.
 */
package com.zalbeno.prm.go;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.analytics.Constants;
import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.filter.filterprovider.territory.TerritoryFilterHandler;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.salesforce.KeyImpl;
import com.zalbeno.prm.go.ui.ActivityStart;
import com.zalbeno.prm.go.utils.TimeExpiringLruCache;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.ion.Ion;
import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.ui.LoginActivity;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class ZalbenoApplication extends Application
{
	/**
	 * Equals 1,800,000 ms and is passed as the expiry to both TimeExpiringLruCache instances.
	 */
	private static final int CACHE_EXPIRATION = 30 * 60 * 1000;  // 30 minute expiration time for caches
	/**
	 * Used only by the activity options cache; the date-time cache takes its capacity from the
	 * heap size instead.
	 */
	private static final int CACHE_SIZE = 10;

	private static final String API_LOG_TAG = "ZalbenoAPI";

	/**
	 * Static, so it outlives activities; onLowMemory sets it to null, and the next
	 * getActivityOptionsCache call builds an empty one.
	 */
	private static TimeExpiringLruCache<String, IPrmCustomActivity> mActivityOptionsCache;

	@Nullable
	private static TerritoryFilterHandler sTerritoryFilterHandler;
	private static TimeExpiringLruCache<String, DateTimeFormatter> sDateTimeCache;

	private Tracker mTracker;

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		// Installed here, before onCreate, so that classes in secondary dex files can be loaded
		// once onCreate runs.
		MultiDex.install(this);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// ActivityStart is passed to the SDK as the main activity and the SDK's own LoginActivity
		// as the login screen.
		SalesforceSDKManager.initNative(getApplicationContext(), new KeyImpl(), ActivityStart.class, LoginActivity.class);

		// Must run before any Joda date or formatter use, including the formatters kept in
		// getDateTimeCache.
		JodaTimeAndroid.init(this);

		//don't init crashlytics in staging/develop or testing
		if (BuildConfig.REPORT_CRASHES)
		{
			Fabric fabric = new Fabric.Builder(this).kits(new Crashlytics()).build();
			Fabric.with(fabric);
		}
		// Planted whether or not Fabric was set up above, so every later Timber call goes through
		// CrashReportingTree.
		Timber.plant(new CrashReportingTree());

		Ion.getDefault(this).configure().setLogging(API_LOG_TAG, Log.VERBOSE);

		// SPDY is turned off for the shared HTTP client
		Ion.getDefault(this).getHttpClient().getSSLSocketMiddleware().setSpdyEnabled(false);

		getTracker();  // call to start analytics
		// Runs after getTracker, so the tracker exists when the download event is sent.
		trackDownload();
	}

	/**
	 * @return A 30 minute expiring cache for PrmActivity object types
	 */
	public static TimeExpiringLruCache<String, IPrmCustomActivity> getActivityOptionsCache()
	{
		if (mActivityOptionsCache == null)
		{
			mActivityOptionsCache = new TimeExpiringLruCache<>(CACHE_SIZE, CACHE_EXPIRATION);
		}
		return mActivityOptionsCache;
	}

	public static TerritoryFilterHandler getTerritoryFilterHandler()
	{

		if (sTerritoryFilterHandler == null)
		{
			sTerritoryFilterHandler = new TerritoryFilterHandler();
		}
		return sTerritoryFilterHandler;
	}

	public static void clearTerritoryFilterHandler()
	{
		if (sTerritoryFilterHandler != null)
		{
			// Cancels the handler's request before dropping the reference; the next
			// getTerritoryFilterHandler call then builds a fresh handler.
			sTerritoryFilterHandler.cancelRequest();
		}
		sTerritoryFilterHandler = null;

	}

	private void trackDownload()
	{
		// The flag is stored in the analytics preferences, so the event goes out once per install
		// unless that flag is cleared.
		if (!AnalyticsHelper.isDownloadTracked(this))
		{
			// NO_ORG is passed as the category. The label is empty.
			AnalyticsHelper.sendEvent(this, Constants.Category.NO_ORG, Constants.Actions.DOWNLOAD, "");
			// Set even when shouldReport is false and sendEvent therefore sent nothing.
			AnalyticsHelper.downloadTracked(this, true);
		}
	}

	@NonNull
	public static TimeExpiringLruCache<String, DateTimeFormatter> getDateTimeCache()
	{
		if (sDateTimeCache == null)
		{
			// maxMemory is in bytes, so dividing by 1024 gives kilobytes; for example, 268,435,456
			// bytes gives 262,144, and an eighth of that, 32,768, becomes the cache capacity.
			final int memSize = (int) (Runtime.getRuntime().maxMemory() / 1024);
			final int cacheSize = memSize / 8; // use 1/8th of available memory

			sDateTimeCache = new TimeExpiringLruCache<>(cacheSize, ZalbenoApplication.CACHE_EXPIRATION);
		}
		return sDateTimeCache;
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();

		// Only this cache is dropped; the date-time cache and the territory handler are kept.
		mActivityOptionsCache = null;
	}

	public void startTracking()
	{
		if (mTracker == null)
		{
			GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
			mTracker = ga.newTracker(R.xml.ga_config);
			// In dry-run mode Google Analytics builds hits but does not send them; the mode here
			// follows IS_DEBUG.
			ga.setDryRun(BuildConfig.IS_DEBUG);
		}
	}

	public Tracker getTracker()
	{
		startTracking();
		return mTracker;
	}

	/**
	 * Sends Timber output to the Crashlytics log; the overridden levels all end in i, which
	 * formats the message with String.format first.
	 */
	private static class CrashReportingTree extends Timber.HollowTree
	{
		@Override
		public void i(String message, Object... args)
		{
			Crashlytics.log(String.format(message, args));
		}

		@Override
		public void i(Throwable t, String message, Object... args)
		{
			// The Throwable is dropped; only the formatted message reaches the log.
			i(message, args);
		}

		@Override
		public void e(String message, Object... args)
		{
			i("ERROR: " + message, args);
		}

		@Override
		public void e(Throwable t, String message, Object... args)
		{
			if (t instanceof ApiException)
			{ // log custom api error data and status code to crashlytics
				ApiException apiException = (ApiException) t;
				if (apiException.getDelegateException() != null &&
						apiException.getDelegateException() instanceof ExecutionException)
				{
					ExecutionException ee = (ExecutionException) apiException.getDelegateException();
					// This is how a cancelled request shows up; returning here also skips the
					// message and the logException call below.
					if (ee.getCause() instanceof CancellationException)
					{
						return;  // do not log cancellations on crashlytics
					}
				}
				apiException.logCrashlytics();
			}

			// For any other throwable the message is logged first and the exception is then
			// recorded as a non-fatal.
			e(message, args);
			Crashlytics.logException(t);
		}

		@Override
		public void d(String message, Object... args)
		{
			// Debug messages also go to the Crashlytics log, with no prefix.
			i(message, args);
		}
	}
}
