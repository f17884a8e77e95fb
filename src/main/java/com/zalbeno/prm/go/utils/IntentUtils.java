/*
 * Builds and launches implicit intents for email, maps and phone calls. The send methods first ask
 * Utils.isIntentAvailable, so a missing handler returns false instead of attempting the launch.
 * The intent builders return through debugWrapIntent, which hands its argument back unchanged.
 * createDebugWrapperIntent separately nests any intent as an extra inside a DEBUG_ACTION intent.
 */
package com.zalbeno.prm.go.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ShareCompat;
import android.text.Html;
import android.text.TextUtils;

public class IntentUtils {

    public static final String DEBUG_ACTION = "com.zalbeno.prm.go.debug.intent.EXTERNAL_INTENT";
    public static final String EXTRA_BASE_INTENT = "debug_base_intent";

    private static final String URI_SCHEME_PHONE = "tel";
    private static final String URI_SCHEME_MAIL = "mailto";
    private static final String URI_SCHEME_GEO = "geo:";

    /**
     * Each extra is added only when its value is non-empty. The body is parsed from HTML into
     * styled text.
     */
    public static Intent createEmailIntent(@NonNull String email, String subject, String content) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");

        if (!TextUtils.isEmpty(email)) {
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        }

        if (!TextUtils.isEmpty(subject)) {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        }

        if (!TextUtils.isEmpty(content)) {
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(content));
        }

        return debugWrapIntent(emailIntent);
    }

    public static void createEmailIntent(@NonNull final Activity activity,
                                         @Nullable String email, @Nullable String subject,
                                         @Nullable String content, @StringRes int chooserTitle) {
        // The message/rfc822 type narrows the chooser to apps that handle email.
        final ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity)
                .setType("message/rfc822");

        if (!TextUtils.isEmpty(email)) {
            builder.addEmailTo(email);
        }

        if (!TextUtils.isEmpty(subject)) {
            builder.setSubject(subject);
        }
        if (!TextUtils.isEmpty(content)) {
            builder.setText(content);
        }
        // 0 is never a valid resource ID, so a non-positive title leaves the system's default
        // chooser title.
        if (chooserTitle > 0) {
            builder.setChooserTitle(chooserTitle);
        }

        builder.startChooser();
    }

    public static Intent createMapsIntent(@NonNull String address) {
        Intent mapsIntent = new Intent(Intent.ACTION_VIEW);

        // geo:0,0?q= asks the maps app to search for the encoded text, so "1 Main St" becomes
        // "geo:0,0?q=1%20Main%20St".
        final String template = URI_SCHEME_GEO + "0,0?q=%1$s";
        String uriStr = String.format(template, Uri.encode(address));

        Uri uri = Uri.parse(uriStr);
        mapsIntent.setData(uri);

        return debugWrapIntent(mapsIntent);
    }

    public static Intent createPhoneIntent(@NonNull String phoneNumber) {
        // ACTION_CALL places the call without a dialler confirmation and needs the CALL_PHONE
        // permission. fromParts encodes the number as the tel: URI's scheme-specific part.
        return debugWrapIntent(new Intent(Intent.ACTION_CALL, Uri.fromParts(URI_SCHEME_PHONE, phoneNumber, null)));
    }

    public static boolean sendIntent(@NonNull Activity activity, @NonNull Intent intent) {
        boolean retVal = Utils.isIntentAvailable(activity, intent);
        if (retVal) {
            activity.startActivity(intent);
        }
        return retVal;
    }

    public static boolean sendIntentWithChooser(@NonNull Context context, @NonNull Intent intent, @StringRes int titleResId) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. Availability is
        // checked on the inner intent, since a chooser intent always resolves.
        final Intent chooser = Intent.createChooser(intent, context.getString(titleResId)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        boolean retVal = Utils.isIntentAvailable(context, intent);
        if (retVal) {
            context.startActivity(chooser);
        }
        return retVal;
    }

    public static boolean sendIntent(@NonNull Context context, @NonNull Intent intent) {
        boolean retVal = Utils.isIntentAvailable(context, intent);
        if (retVal) {
            context.startActivity(intent);
        }
        return retVal;
    }

    public static void sendEmail(Context context, String subject, String content) {

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");

        // Only the action and MIME type are checked; the extras are added after the check passes.
        if (Utils.isIntentAvailable(context, emailIntent)) {
            if (!TextUtils.isEmpty(subject)) {
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }

            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));

            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the chooser.
            final Intent chooser = Intent.createChooser(emailIntent, "Email:").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }

    private static Intent debugWrapIntent(Intent intent) {
        return intent;
    }

    public static Intent createDebugWrapperIntent(Intent baseIntent) {
        final Intent intent = new Intent();
        intent.setAction(DEBUG_ACTION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The original intent travels as a Parcelable extra under EXTRA_BASE_INTENT, which is the
        // key a receiver uses to read it back.
        intent.putExtra(EXTRA_BASE_INTENT, baseIntent);
        return intent;
    }
}
