package com.ixlato.lib.component.gcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.ixlato.lib.component.utils.DhUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Random;

/**
 * This is a conviencence classes for developers using GCM in their apps. This provides a singular
 * interface as well as an OnGcmRegisteringListener interface so that the developer only has to use
 * this class in their application.
 *
 */
abstract public class DhGcmUtils {

	/* Constants */
	public static final String TAG = "GcmUtils";

	/**
	 * This is the preferences key for the GCM registration ID.
	 */
	public static final String KEY_GCM_REGISTRATION_ID = "gcm_registration_id";

	/**
	 * This is the key for when an existing GCM Registry is up and connected on the server.
	 */
	public static final String KEY_GCM_REGISTERED_WITH_SERVER = "gcm_registered_with_server";

	/**
	 * This is the key for the expiration time of the stored registration.
	 */
	public static final String KEY_GCM_SERVER_EXPIRATION_TIME = "gcm_server_expiration_time";

	/**
	 * This is the key for the registered version.
	 */
	public static final String KEY_GCM_REGISTERED_VERSION = "gcm_registered_version";

	/**
	 * The maximum number of registration retries.
	 */
	protected static final int MAX_RETRY_ATTEMPTS = 5;

	/**
	 * Used to add a random amount to the initial backoff time.
	 */
	protected static final Random sRandom = new Random();

	/**
	 * Debug mode application wide.
	 */
	public static boolean DEBUG = false;

	/**
	 * This is the initial backoff time in milliseconds.
	 */
	public static final long BACKOFF_INIT = 2000;

    /* Variables */

	/**
	 * The preferences key for the app version.
	 */
	public static final String KEY_GCM_APP_VERSION = "gcm_app_version";

	/**
	 * The default preferences name for GCM.
	 */
	private static final String GCM_PREFS_NAME = "gcm_prefs";

	/**
	 * The shared preferences for GCM.
	 */
	private static SharedPreferences sPrefs;
	/**
	 * Static, so it is shared by all instances and set to the application context by the most
	 * recent constructor.
	 */
	protected static Context mContext;
	/**
	 * Counts retries over the life of the instance and is not reset here, so retries are limited
	 * per instance and not per register() call.
	 */
	protected int mRetryCount;
	protected boolean mPerformBackoff;
	/**
	 * 0 means no retry has happened yet. The first retry sets it to the initial backoff.
	 */
	protected long mBackoff;

	/**
	 * OnGcmRegisteringListener that is passed in to notify the developer when the backgroundGcm
	 * registration is finished.
	 */
	private OnGcmRegisteringListener mOnGcmRegisteringListener;

	/**
	 * The GCM instance we are using in the application.
	 */
	private GoogleCloudMessaging mGoogleCloudMessaging;

	public DhGcmUtils(Context ctx)  {
		this(ctx, null, false);
	}

	public DhGcmUtils(Context ctx, boolean performBackOff)  {
		this(ctx, null, performBackOff);
	}

	public DhGcmUtils(Context ctx, OnGcmRegisteringListener callback) {
		this(ctx, callback, false);
	}

	public DhGcmUtils(Context ctx, OnGcmRegisteringListener callback, boolean performBackOff) {
		// The application context is stored so that the static field does not hold an Activity.
		mContext = ctx.getApplicationContext();
		getGcmInstance();
		mOnGcmRegisteringListener = callback;
		mPerformBackoff = performBackOff;
	}

	/**
	 * This method must be implemented by any class extending this one.
	 *
	 * @return Return an array of strings that contain the sender ids that are expected to be used
	 * by the application in communication with GCM via their own handle.
	 */
	public abstract String[] getSenderIds();

	/**
	 * This is the interface that notifies the user of GCM activity in their application. It provides
	 * two methods for a user to implement in their appliction: one that is called with the
	 * registration id from the background registration and a second method that notifies the
	 * calling object when the registration is complete.
	 *
	 * @see onGcmRegisteringInBackground(String)
	 * @see onGcmRegistered(boolean)
	 *
	 */
	public interface OnGcmRegisteringListener {

		/**
		 * Called on the background thread when registering has finished without a further retry.
		 *
		 * @param regId The registration ID received, or an empty String if registering failed.
		 * @return A value for the implementor; it is not used by DhGcmUtils.
		 */
		public boolean onGcmRegisteringInBackground(String regId);

		/**
		 * Notifies the user that the GCM background process is completed.
		 *
		 * @param success result of the connection.
		 */
		public void onGcmRegistered(boolean success);

	}

	/**
	 * Method that checks if the application already has a copy of the current registration id
	 * and that it was registered against the current app version and has not expired.
	 *
	 * @param context the application context.
	 * @return registration ID, or empty String if there is no existing registration ID.
	 */
	public static String getRegistrationId(Context context) {
		// A missing stored id (null) is treated the same as an empty one.
		String registrationId = getGcmRegistrationIdFromPreferences(context);

		if (TextUtils.isEmpty(registrationId)) {
			Log.v(TAG, "No GCM Registration Id found.");

			registrationId = "";
		} else {
			// The stored version is -1 when none was saved. The current version is 0 when the
			// package lookup fails, so these two defaults never match.
			int registeredVersion = getGcmAppVersion(context);
			int currentVersion = getAppVersion(context);

			// If there's a registrationId, the registered app version matches with the
			// current app version, but the registration has expired, we should still
			// register.
			// If there's a registrationId, but the registered app version doesn't match
			// with the current app version, we should still register. (a new
			// registrationId will be obtained)
			if (registeredVersion != currentVersion || isRegistrationExpired(context)) {
				// This branch also runs when only the expiry has passed.
				Log.v(TAG, "App version changed.");
				registrationId = "";
			}
		}

		return registrationId;
	}

	/**
	 * Returns the version code of the application.
	 *
	 * @param ctx the application context.
	 *
	 * @return The version code of the app, or 0 if the package could not be found.
	 */
	private static int getAppVersion(Context ctx) {
		int version = 0;
		try {
			PackageInfo packageInfo = ctx.getPackageManager()
					.getPackageInfo(ctx.getPackageName(), 0);
			version = packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Could not get package name.", e);
		}

		return version;
	}

    /**
	 * Checks if the stored GCM registration has passed its expiration time.
	 *
	 * @param ctx the application context.
	 *
	 * @return True if the registration has expired.
     */
    private static boolean isRegistrationExpired(Context ctx) {
        // checks if the information is not stale
        long expirationTime = getGcmExpiredLong(ctx);
        // A missing expiry is read as -1, so a stored id without an expiry always counts as
        // expired.
        return System.currentTimeMillis() > expirationTime;
    }

	/**
	 * This replaces the current OnGcmRegisteringListener.
	 *
	 * @param listener The new listener, or null to remove it.
	 */
	public void setOnGcmRegisteringListener(OnGcmRegisteringListener listener) {
		mOnGcmRegisteringListener = listener;
	}

	/**
	 * Stores the registration ID, an expiration time one day from now and the app versionCode in
	 * the application's {@code SharedPreferences}.
	 *
	 * @param context Application's context.
	 * @param regId Registration ID
	 */
	public static void setRegistrationId(Context context, String regId) {
		// The three values are written in separate editor saves, not as one transaction.
		setGcmRegistrationIdIntoPreferences(context, regId);

        // For example, storing at 1,000,000 ms gives an expiry of 1,000,000 + 86,400,000 =
        // 87,400,000 ms.
        long expirationTime = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
		setGcmExpiredLong(context, expirationTime);

        // Sets the app version code of the registered registration token.
        int appVersion = getAppVersion(context);
		setGcmAppVersion(context, appVersion);
	}

	/**
	 * Registers for GCM in the background and notifies the OnGcmRegisteringListener when the
	 * registration is complete.
	 */
	public void registerInBackground() {
		// register() blocks on the network, so it runs on the AsyncTask worker thread.
		// onPostExecute() runs on the main thread.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				debugLog("Registering for GCM in background");
				return register();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A null result is reported as a failure.
				if (result == null) {
					result = false;
				}
				debugLog("Registering finished. Result: " + result);
				// Notify the listener of the result.
				if (mOnGcmRegisteringListener != null) {
					mOnGcmRegisteringListener.onGcmRegistered(result);
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Registers the application for GCM.
	 */
	public boolean register() {
		String regId = "";
		debugLog("Registering for GCM.");

		try {
			// A blocking call. On IOException regId stays empty and is handled as a failure below.
			regId = mGoogleCloudMessaging.register(getSenderIds());
			debugLog("Registration ID received: " + regId);

		} catch (IOException e) {
			Log.e(TAG, "Error getting registration ID using GCM.register(String...).", e);
		}

		boolean status = true;

        if(!TextUtils.isEmpty(regId)) {
            status = true;
        } else {
            status =  false;
        }

		// The post-increment allows retries while the count is 0 to 4, so there are at most five
		// retries after the first attempt.
		if (!status && mPerformBackoff && (mRetryCount++ < MAX_RETRY_ATTEMPTS)) {
			// Retry registration with an exponential backoff.
			if(mBackoff == 0) {
				// The first wait is 2000 to 2999 ms and doubles each time. Starting at 2500 ms,
				// the waits are 2500, 5000, 10000, 20000 and 40000 ms, which is 77.5 s in all.
				mBackoff = BACKOFF_INIT + sRandom.nextInt(1000);
			}

			try {
				debugLog("Waiting to retry. Time: " + mBackoff);
				Thread.sleep(mBackoff);
				mBackoff *= 2; // double the backoff time for the next attempt.
				// The nested call's result is returned by this call. The nested call is the one
				// that notifies onGcmRegisteringInBackground().
				return register();

			} catch (InterruptedException e) {
				// When interrupted, there is no retry, the backoff is not doubled and the listener
				// is not notified.
				Log.e(TAG, "Error waiting for backoff withing GCM registration.");
			}

			status = false;
		} else {
			if (mOnGcmRegisteringListener != null) {
				// Called on the calling thread (the AsyncTask worker when started by
				// registerInBackground()) on success, or when retrying is off or used up. regId is
				// empty on failure, and the returned value is ignored.
				mOnGcmRegisteringListener.onGcmRegisteringInBackground(regId);
			}
		}

		return status;
	}

	public GoogleCloudMessaging getGcmInstance() {
		if(mGoogleCloudMessaging == null) {
			// Created once, with the application context saved by the constructor.
			mGoogleCloudMessaging = GoogleCloudMessaging.getInstance(mContext);
		}

		return mGoogleCloudMessaging;
	}

	/**
	 * Stores the GCM Registry ID on the device.
	 *
	 * @param ctx The application Context.
	 * @param gcmRegId The GCM Registry ID to store.
	 */
	public static void setGcmRegistrationIdIntoPreferences(Context ctx, String gcmRegId) {
		buildSharedPreferences(ctx);
		DhGcmUtils.commit(sPrefs.edit().putString(KEY_GCM_REGISTRATION_ID, gcmRegId));

	}

	/**
	 * Retrieve the GCM Registry ID that is stored on the device.
	 *
	 * @param context The application Context.
	 *
	 * @return The GCM Registry Id or null if it can't be found in the preferences.
     */
	public static String getGcmRegistrationIdFromPreferences(Context context) {
		buildSharedPreferences(context);
		// Returns null when no id has been stored.
		return sPrefs.getString(KEY_GCM_REGISTRATION_ID, null);
	}

	/**
	 * Checks if the registration status with the server has been registered.
	 *
	 * @param ctx the application context.
	 *
	 * @return true if the server has successfully registered the device
	 * or false if it has not been registed or failed.
     */
	public static boolean getGcmRegisteredWithServer(Context ctx) {
		boolean status = true;
		buildSharedPreferences(ctx);
		// Returns false when nothing has been stored yet.
		status = sPrefs.getBoolean(KEY_GCM_REGISTERED_WITH_SERVER, false);

		return status;
	}

	/**
	 * Sets or saves that the registration registered returned properly and that it is up to date
	 * with the server.
	 *
	 * @param ctx the application context.
	 * @param registered Current status of the onGcmRegisterResult
     */
	public static void setGcmRegisteredWithServer(Context ctx, boolean registered) {
		buildSharedPreferences(ctx);
		DhGcmUtils.commit(sPrefs.edit().putBoolean(KEY_GCM_REGISTERED_WITH_SERVER, registered));
	}

	/**
	 * Gets the expiration time for the registration token.
	 *
	 * @param ctx the application context.
	 *
	 * @return the expiration time that was set using setGcmExpiredLong(Context, long), or -1.
     */
	public static long getGcmExpiredLong(Context ctx) {
		long time = -1;
		buildSharedPreferences(ctx);
		// Returns -1 when no expiry is stored, and isRegistrationExpired() treats that as expired.
		time = sPrefs.getLong(KEY_GCM_SERVER_EXPIRATION_TIME, -1);

		return time;
	}

	/**
	 * Set the expiration time of the stored registration.
	 *
	 * @param ctx the application context
	 * @param expireTime the expiration time that was set.
	 */
	public static void setGcmExpiredLong(Context ctx, long expireTime) {
		buildSharedPreferences(ctx);
		DhGcmUtils.commit(sPrefs.edit().putLong(KEY_GCM_SERVER_EXPIRATION_TIME, expireTime));
	}

	/**
	 * Returns the current version of the application that the registry token was registered with
	 * on GCM.
	 *
	 * @param ctx the application context.
	 *
     * @return The stored app version code, or -1 if none is stored.
     */
	public static int getGcmAppVersion(Context ctx) {
		int version = -1;
		buildSharedPreferences(ctx);
		// Returns -1 when no version is stored, so it never equals a real version code.
		version = sPrefs.getInt(KEY_GCM_APP_VERSION, -1);

		return version;
	}

	/**
	 * Sets the app version code of the registered registration token.
	 *
	 * @param ctx the application context.
	 * @param appVersion Application's version code from the {@code PackageManager}.
	 */
	public static void setGcmAppVersion(Context ctx, int appVersion) {
		buildSharedPreferences(ctx);
		DhGcmUtils.commit(sPrefs.edit().putInt(KEY_GCM_APP_VERSION, appVersion));
	}

	/**
	 * Builds the default shared Preferences Object for GCM. This is done so that reading and writing
	 * to SharedPreferences is consilidated.
	 *
	 * @param ctx A Context.
	 */
	private static void buildSharedPreferences(Context ctx) {
		if(sPrefs == null) {
			// Cached from the first Context seen. Later Context arguments are not used. Mode 0 is
			// MODE_PRIVATE.
			sPrefs = ctx.getSharedPreferences(GCM_PREFS_NAME, 0);
		}
	}

	/**
	 * Saves the editor's changes, using apply() on Gingerbread or greater and commit() otherwise.
	 *
	 * @param editor The SharedPreferences.Editor object passed in to be edited.
	 *
	 * @return True if apply() was used, otherwise the result of commit().
	 */
	@SuppressLint("NewApi")
	private static boolean commit(SharedPreferences.Editor editor) {
		boolean commited = true;
		// apply() writes asynchronously and reports no outcome, so true only means the write was
		// queued.
		if(DhUtils.isGingerBreadOrGreater()) {
			editor.apply();
		} else {
			// commit() writes synchronously and returns whether the write succeeded.
			commited = editor.commit();
		}
		return commited;
	}

	/**
	 * Prints a debug log out to the LogCat. This will only be seen if DhGcmUtils.DEBUG is true.
	 *
	 * @param msg The message to be outputted to the log.
	 */
	private void debugLog(String msg) {
		// DEBUG is read on every call, so it can be switched at runtime.
		if (DhGcmUtils.DEBUG) {
			Log.d(TAG, msg);
		}
	}

}
