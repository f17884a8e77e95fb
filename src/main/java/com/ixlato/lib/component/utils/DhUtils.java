package com.ixlato.lib.component.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DhUtils {

    private static final String TAG = "Utils";

    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity accepts the intent under MATCH_DEFAULT_ONLY, the same
        // filter that startActivity applies.
        return list.size() > 0;
    }
    
    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     * 
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp depending on device density
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density, so at 320 dpi the factor is 2 and 10 dp becomes 20 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
    
    /**
     * This method converts device specific pixels to density independent pixels.
     * 
     * @param px A value in px (pixels) unit. Which we need to convert into dp
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent dp equivalent to px value
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This is the inverse of convertDpToPixel: at 480 dpi the factor is 3, so 30 px becomes 10
        // dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /** Returns true if the {@code Build.VERSION} is at least GingerBread. */
    public static boolean isGingerBreadOrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
    
    /** Returns true if the {@code Build.VERSION} is at least GingerBreadMR1. */
    public static boolean isGingerBreadMr1OrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    /** Returns true if the {@code Build.VERSION} is at least Honeycomb. */
    public static boolean isHoneycombOrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Returns true if the {@code Build.VERSION} is at least HoneycombMR1. */
    public static boolean isHoneycombMr1OrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /** Returns true if the {@code Build.VERSION} is at least HoneycombMR2. */
    public static boolean isHoneycombMr2OrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }
    
    /** Returns true if the {@code Build.VERSION} is at least IceCreamSandwich. */
    public static boolean isIcsOrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** Returns true if the {@code Build.VERSION} is at least IceCreamSandwichMR1. */
    public static boolean isIcsMr1OrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    /** Returns true if the {@code Build.VERSION} is at least JellyBean. */
    public static boolean isJellyBeanOrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** Returns true if the {@code Build.VERSION} is at least JellyBeanMR1. */
    public static boolean isJellyBeanMr1OrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /** Returns true if the {@code Build.VERSION} is at least JellyBeanMR2. */
    public static boolean isJellyBeanMr2OrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** Returns true if the {@code Build.VERSION} is at least KitKat. */
    public static boolean isKitKatOrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Returns true if the {@code Build.VERSION} is at least Lollipop. */
    public static boolean isLollipopOrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Sets the view to either {@link View#VISIBLE} or {@link View#GONE} based on the `visible`
     * parameter. If `view` is null, this method will not crash.
     */
    public static void setViewVisibility(View view, boolean visible) {
        setViewVisibility(view, visible, View.GONE);
    }

    /**
     * Sets the view to either {@link View#VISIBLE} or `goneOrInvisible` based on the `visible`
     * parameter. If `view` is null, this method will not crash.
     *
     * @param goneOrInvisible Must be either {@link View#GONE} or {@link View#INVISIBLE}
     */
    public static void setViewVisibility(View view, boolean visible, int goneOrInvisible) {
        // The null check runs first, so a null view returns quietly even when goneOrInvisible is
        // VISIBLE.
        if (view == null) {
            return;
        }
        // With VISIBLE, both branches of the ternary below would show the view, so that value is
        // rejected.
        if (goneOrInvisible == View.VISIBLE) {
            throw new IllegalStateException(
                    "You must pass either View.INVISIBLE or View.GONE as the goneType. "
                            + "View.VISIBLE does nothing.");
        }
        view.setVisibility(visible ? View.VISIBLE : goneOrInvisible);
    }

    @SuppressLint("NewApi")
    public static void loadHtmlData(WebView wv, String str, String color, boolean isBold) {
        // A null or empty str leaves the WebView untouched, including its background.
        if (!TextUtils.isEmpty(str)) {
            String encodedContent = null;
            if (color != null) {
                // The color text goes between the attribute quotes exactly as given, and str is
                // inserted as HTML markup.
                encodedContent = "<font color=\"" + color + "\"";
                if (isBold) {
                    encodedContent += " style=\"font-weight:bold\">" + str + "</font>";
                } else {
                    encodedContent += ">" + str + "</font>";
                }
            }
            else {
                encodedContent = str;
            }

            // An empty base URL and an empty history URL are passed to the WebView.
            wv.loadDataWithBaseURL("", encodedContent, "text/html", "utf-8", "");
            // The background is made transparent below Honeycomb and on API levels 11 to 15; from
            // API 16 on it is left as it is.
            if (DhUtils.isHoneycombOrGreater()) {
                if ( Build.VERSION.SDK_INT < 16 ) {
                    wv.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                wv.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public static Calendar buildCalendar(int year, int month, int day) {
        // Starts from the current time, so every field not set below keeps the current value. The
        // month is zero-based, so January is 0.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar;
    }
    
    public static Calendar buildCalendar(int year, int month, int day, int hour, int minute) {
        // Seconds and milliseconds still come from the current time.
        final Calendar calendar = buildCalendar(year, month, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }

    public static Calendar buildCalendar(long timeInMillis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }
    
    /**
     * This toggles the keyboard, so calling it while the keyboard is already shown hides it.
     */
    public static void openKeyboard(Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    
    /**
     * Closes keyboard after editing
     */
    public static void closeKeyboard(EditText et, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // et must be attached to a window, because its window token identifies which window the
        // keyboard is hidden from.
        imm.hideSoftInputFromWindow(et.getWindowToken(),0);
    }
    
    @SuppressLint("DefaultLocale")
    public static String capitalizeFirstLetter(String str) {
        // str must be at least one character long, or substring throws. Only the first character
        // changes, using the default locale; "abc" becomes "Abc".
        return str.substring(0, 1).toUpperCase() + str.substring(1, str.length());
    }
    
    /**
     * Launch browser activity with given url.
     * 
     * @param context
     *            Context, activity from where need to launch browser.
     * @param url
     *            String, url or string needs to open in browser.
     * */
    public static void startBrowserActivity(Context context, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // No resolution check is made here, so startActivity throws ActivityNotFoundException when
        // no activity handles the URL.
        context.startActivity(intent);
    }
    
    /**
     * To launch Dial intent for given phone.
     * 
     * @param context
     * @param phone , String force given phone number should begin with sign.
     * @return true if intent launched successfully, otherwise false.
     */
    public static boolean launchPhoneIntent(Context context, String phone) {
        boolean result = false;
        if (phone != null) {
            // phone is appended exactly as given. The method returns false without launching when
            // phone is null or no dialer resolves the intent.
            final String url = "tel:".concat(phone);
            final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            if (DhUtils.isIntentAvailable(context, intent)) {
                context.startActivity(intent);
                result = true;
            }
        }
        return result;
    }

    public static String checkValidLink(String redirectUrl) {
        if (!redirectUrl.regionMatches(true, 0, "http://", 0, 7)
                && !redirectUrl.regionMatches(true, 0, "https://", 0, 8)) {
            redirectUrl = "http://" + redirectUrl;
        }
        return redirectUrl;
    }
    
    /**
     * Encodes a given query with {@link URLEncoder} using utf-8.
     * 
     * @param query The query to url encode
     * @return The encoded string, or the original string if something went wrong
     */
    public static final String urlEncode(String query) {
        String encodedQuery = null;
        try {
            // Spaces become "+" and reserved characters are percent-encoded, so "a b&c" becomes
            // "a+b%26c".
            encodedQuery = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // should be impossible! basic android platform must support utf8.
            Log.e(TAG, "Error encoding given query to utf-8. Query: " + query, e);
        }
        
        // If encoding failed, the caller gets the query back unencoded rather than null.
        if (encodedQuery == null) {
            encodedQuery = query;
        }
        
        return encodedQuery;
    }
    
    /**
     * Checks whether the given permission is available to the given context.
     * 
     * @param permission The permission to check
     * @param context The context to check
     * @return true if permission is available, false otherwise
     */
    public static boolean checkPermission(String permission, Context context) {
        PackageManager pm = context.getPackageManager();
        // Checks the grant for this app's own package, not the caller of the app.
        return pm.checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * Get whether a system feature is available
     * 
     * @param feature the feature to check for (see {@link PackageManager})
     * @param context the application context
     * @return true if the device has this feature
     */
    public static boolean checkSystemFeature(String feature, Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(feature);
    }
    
    public static void setEmailAccountsToField(AutoCompleteTextView autoCompleteTextView, Context context) {
        final Account[] accounts = AccountManager.get(context).getAccounts();
        // A set drops names that appear under several account types. Its iteration order, and so
        // the order of the suggestions, is unspecified.
        Set<String> emailSet = new HashSet<String>();
        
        for (Account account : accounts) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                emailSet.add(account.name);
            }
        }
        
        List<String> emails = new ArrayList<String>(emailSet);
        
        autoCompleteTextView.setAdapter(new ArrayAdapter<String>(context, 
                android.R.layout.simple_dropdown_item_1line, emails));
    }
    
    @TargetApi(14)
    public static void performShakeOnView(View view, int delta) {
        // Below API 14 the call does nothing.
        if (isIcsOrGreater()) {
            // The fractions are of the 500 ms duration, so the first swing peaks at 50 ms and the
            // rest follow every 80 ms. The view ends back at translation 0.
            PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, Keyframe.ofFloat(0f, 0), Keyframe.ofFloat(.1f, -delta),
                    Keyframe.ofFloat(.26f, delta), Keyframe.ofFloat(.42f, -delta), Keyframe.ofFloat(.58f, delta), Keyframe.ofFloat(.74f, -delta),
                    Keyframe.ofFloat(.9f, delta), Keyframe.ofFloat(1f, 0));

            ObjectAnimator.ofPropertyValuesHolder(view, pvhTranslateX).setDuration(500).start();
        }
    }
}
