/*
 * General helpers layered on DhUtils: log-tag truncation, string joining, parcel round-tripping of
 * nullable lists, network checks with snackbar feedback, device and thread checks, asset loading
 * and URL normalisation. The parcel helpers come in pairs: each attach method writes a null flag
 * followed by the list, and the matching detach method must be read at the same point in the
 * parcel in the same order. Network and error helpers report through SnackUtils, while cancelApi
 * posts a CancelApiEvent on the shared BusProvider bus for whatever listens for it.
 */
package com.zalbeno.prm.go.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.net.ConnectivityManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixlato.lib.component.utils.DhUtils;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.api.CancelApiEvent;
import com.zalbeno.prm.go.model.activities.PrmActivityType;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import timber.log.Timber;

public class Utils extends DhUtils {

    // Max log length = 23
    private static final int MAX_LOG_TAG_LENGTH = 23;


    /**
     * Returns "" for null; longer names are cut to their first 22 characters (MAX_LOG_TAG_LENGTH -
     * 1). For example, a 30-character name yields characters 0 to 21.
     */
    public static String getLogTag(String className) {
        String classNameFinal = "";
        if (className != null) {
            classNameFinal = className;
            if (className.length() > MAX_LOG_TAG_LENGTH) {
                classNameFinal =  className.substring(0, (MAX_LOG_TAG_LENGTH - 1));
            }
        }
        return classNameFinal;
    }

    /**
     * Same truncation as the String overload, but based on the class's simple name, which is empty
     * for anonymous classes.
     */
    public static String getLogTag(@NonNull Class clzz) {
        String tag = clzz.getSimpleName();
        if (tag.length() > MAX_LOG_TAG_LENGTH) {
            tag = tag.substring(0, (MAX_LOG_TAG_LENGTH - 1));
        }
        return tag;
    }

    /**
     * Joins the items with ';' and no trailing separator. For example, ["a", "b", "c"] gives
     * "a;b;c". A null or empty list gives "", and trim only removes whitespace at the two ends of
     * the joined result.
     */
    public static String getSemiColonSeparatedParam(ArrayList<String> options) {
        if (options == null) {
            return "";
        } else {
            String optionsToSave = "";
            int size = options.size();
            for (int i = 0; i < size; i++) {
                optionsToSave += options.get(i);
                if (i + 1 < size) {
                    optionsToSave += ";";
                }
            }
            optionsToSave = optionsToSave.trim();
            return optionsToSave;
        }
    }

    public static void performShakeOnView(Context context, View v) {
        int valuePixels = context.getResources().getDimensionPixelOffset(R.dimen.view_shake_delta);
        DhUtils.performShakeOnView(v, valuePixels);
    }

    /**
     * Returns "" when the package cannot be found; the error is logged rather than thrown.
     */
    public static String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "Failed to get app version.");
        }
        return version;
    }

    /**
     * Only posts the event; any cancellation is done by subscribers of CancelApiEvent on the bus.
     */
    public static void cancelApi(String groudId) {
        BusProvider.post(new CancelApiEvent(groudId));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True only when there is an active network and it reports itself connected; no active
        // network counts as offline.
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    /**
     * Shows the no-network snackbar when offline and returns the same result as
     * isNetworkAvailable, so callers can bail out on false.
     */
    public static boolean checkNetworkConnection(Activity activity) {
        boolean isNetworkAvailable = Utils.isNetworkAvailable(activity.getApplicationContext());
        if (!isNetworkAvailable) {
            SnackUtils.make(activity)
                    .text(R.string.no_network_connection)
                    .show();
        }
        return isNetworkAvailable;
    }

    public static void showGenericApiError(Activity activity) {
        SnackUtils.make(activity)
                .text(R.string.api_failure_message_generic)
                .show();
    }

    @Deprecated
    public static void showGenericApiError(Fragment fragment) {
        // Skipped when the fragment is null or not added, since a fragment that is not attached
        // has no activity to host the snackbar.
        if (fragment != null && fragment.isAdded()) {
            SnackUtils.make(fragment.getActivity())
                    .text(R.string.api_failure_message_generic)
                    .show();
        }
    }

    public static void throwExceptionDebug(final long recordId, final String response) {
    }

    public static boolean isLandscape(@NonNull Context context) {
        // The value comes from a boolean resource, so it follows whichever resource set the system
        // selects for the current configuration.
        return context.getResources().getBoolean(R.bool.is_landscape);
    }

    public static boolean isTablet(@NonNull Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    public static boolean isMarshmallowOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Writes 1 for a null list and 0 otherwise, then the list only when present;
     * detachListFromParcel reads this flag back in the same order.
     */
    public static void attachListToParcel(ArrayList<? extends Parcelable> list, Parcel dest) {
        boolean prmActivityIsNull = list == null;
        dest.writeInt(prmActivityIsNull ? 1 : 0);
        if (!prmActivityIsNull) {
            dest.writeList(list);
        }
    }

    public static <T extends Parcelable> ArrayList<T> detachListFromParcel(ArrayList<T> list, Class<T> clzz,
                                                        Parcel in) {
        // A non-zero flag means null was written. The list argument is always replaced, by a new
        // list or by null, never filled in place.
        boolean prmActivityIsNull = in.readInt() != 0;
        if (!prmActivityIsNull) {
            list = new ArrayList<>();
            // The class loader of clzz is used to rebuild the Parcelable items.
            in.readList(list, clzz.getClassLoader());
        } else {
            list = null;
        }
        return list;
    }


    /**
     * Same null-flag layout as attachListToParcel, but for a String list; pair it with
     * detachStringListFromParcel.
     */
    public static void attachStringListToParcel(ArrayList<String> list, Parcel dest) {
        boolean listIsNull = list == null;
        dest.writeInt(listIsNull ? 1 : 0);
        if (!listIsNull) {
            dest.writeStringList(list);
        }
    }

    public static ArrayList<String> detachStringListFromParcel(@NonNull Parcel in) {
        ArrayList<String> list = null;
        boolean listIsNull = in.readInt() != 0;
        if (!listIsNull) {
            list = new ArrayList<>();
            in.readStringList(list);
        }
        return list;
    }

    /**
     * Every String passed in is separated by '_', except for the last one
     * which will not have the '_'. If any are null or empty, they will be skipped
     * @param tags any number of values
     * @return The String of appended tags
     */
    public static String appendTags(String... tags) {
        String finalTag = "";
        int numTags = tags.length;
        for (int i = 0; i < numTags; i++) {
            String tag = tags[i];
            if (!TextUtils.isEmpty(tag)) {
                if (finalTag.length() > 0) {
                    finalTag += "_";
                }
                finalTag += tag;
            }
        }
        return finalTag;
    }

    /**
     * Threads without a Looper get null from myLooper and so return false.
     */
    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Returns null if the asset cannot be opened or read, logging the failure; the bytes are
     * decoded as UTF-8.
     */
    public static String loadJSONFromAsset(Context context, String jsonFileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(jsonFileName);
            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            Timber.e(ex, "Error serializing JSON from Asset. Json Name: %s", jsonFileName);
        }
        return json;
    }

    public static void logActivityType(IPrmCustomActivity activity) {
        // Logs both the numeric activity type and the name PrmActivityType.stringByValue gives for
        // it.
        Timber.d("ACTIVITY TYPE: %d; STRING: %s", activity.getPrmActivityType(), PrmActivityType.stringByValue(activity.getPrmActivityType()));
    }

    /**
     * Joins the items with newlines and no trailing newline. For example, ["x", "y"] gives "x\ny",
     * and an empty array gives "".
     */
    public static String convertToSingleWithNewline(@NonNull String[] answersArr) {
        String answer = "";
        int len = answersArr.length;
        for (int i = 0; i < len; i++) {
            answer += answersArr[i];
            if (i + 1 < len) {
                answer += "\n";
            }
        }
        return answer;
    }

    public static String convertToSingleWithNewline(@NonNull ArrayList<String> answersArr) {
        // Copies the list to an array and reuses the array version.
        return convertToSingleWithNewline(answersArr.toArray(new String[answersArr.size()]));
    }

    public static void closeKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window for the keyboard
        // to be hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Null or empty input becomes ""; anything else is passed through checkValidLink.
     */
    public static String ensureValidUrl(@Nullable String url) {
        if (url == null || url.length() == 0) {
            url = "";
        } else {
            url = checkValidLink(url);
        }
        return url;
    }

    /**
     * Returns null for null or empty input; otherwise the URL is normalised with ensureValidUrl
     * before being parsed.
     */
    @Nullable
    public static Uri ensureValidUri(@Nullable String url) {
        Uri uri = null;
        if (url != null && url.length() != 0) {
            url = ensureValidUrl(url);
            uri = Uri.parse(url);
        }
        return uri;
    }

    public static boolean isConnectedToWifi(Context context) {
        // The result depends only on whether the active network is metered: an unmetered network
        // returns true, whatever its transport type.
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        boolean metered = ConnectivityManagerCompat.isActiveNetworkMetered(manager);
        return !metered;

    }

}
