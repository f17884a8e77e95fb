/*
 * Turns a custom activity's field list into a DetailCard for display, formatting each value by its
 * field type and attaching a tap handler that opens the linked provider or practice screen.
 * buildDetailCard walks the fields once in list order, handing each value to getPhoneValue or one
 * of the handle* helpers and asking getClickListener for a listener. The date and date-time
 * display formatters are created on first use and kept in fields, so later fields and later cards
 * reuse them until cleanup drops them.
 */
package com.zalbeno.prm.go.model.activities.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.Practice;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.activities.PrmActivityActionType;
import com.zalbeno.prm.go.ui.ActivityPracticeDetail;
import com.zalbeno.prm.go.ui.ActivityProviderDetail;
import com.zalbeno.prm.go.utils.DateUtils;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.widget.DetailCard;
import com.zalbeno.prm.go.widget.DetailItem;

import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class FieldsInfoHandler {

    /**
     * Filled by handleDateTime on the first non-empty value; null before that and again after
     * cleanup.
     */
    protected DateTimeFormatter dateTimeFormat = null;
    /**
     * Filled by handleDate on the first non-empty value; null before that and again after cleanup.
     */
    protected DateTimeFormatter dateFormat = null;
    /**
     * Cleared by cleanup together with the two display formatters.
     */
    protected DateTimeFormatter incomingDateFormatter;

    /**
     * Returns null only when the activity has no field list at all; an empty list still builds a
     * card, just with no items. Fields are added in list order, one item each, except fields whose
     * type is null.
     */
    @Nullable
    public DetailCard buildDetailCard(@NonNull IPrmCustomActivity activity, @NonNull Context context) {

        ArrayList<IPrmFieldsInfo> fieldsInfo = activity.getFieldsInfo();

        if (fieldsInfo == null)
            return null;

        DetailCard.Builder builder = new DetailCard.Builder();
        int length = fieldsInfo.size();

        for (int i = 0; i < length; i++) {
            IPrmFieldsInfo info = fieldsInfo.get(i);
            PrmFieldTypes.Type type = info.getType();

            // Fields whose type could not be resolved are left off the card entirely, not shown
            // with a raw value.
            if (type == null)
                continue;

            String title = info.getLabel();
            String value;

            switch (type) {
                case PHONE:
                    value = getPhoneValue(info.getValue());
                    break;
                case DATE:
                    value = handleDate(info.getValue());
                    break;
                case DATETIME:
                    value = handleDateTime(info.getValue());
                    break;
                case REFERENCE:
                    // A reference shows the referenced record's name, while its value is still
                    // used by getClickListener as the id to open.
                    value = info.getParentName();
                    break;
                case MULTI_PICKLIST:
                    value = info.getValue();
                    if (value != null) {
                        // Choices arrive separated by semicolons and are shown one per line, e.g.
                        // "A;B;C" becomes "A", "B" and "C" on three lines.
                        value = value.replaceAll(";", "\n");
                    }
                    break;
                case BOOLEAN:
                    value = handleBooleanValue(info.getValue(), context);
                    break;
                case PERCENT:
                    value = handlePercentValue(info.getValue());
                    break;
                case CURRENCY:
                    value = handleCurrencyValue(info.getValue());
                    break;
                case ENCRYPTEDSTRING:
                    // Encrypted strings get a password input type so the text is masked, and no
                    // click listener; continue skips the shared add below so the field is not
                    // added twice.
                    builder.addDetailItem(new DetailItem.Builder().title(title).detail(info.getValue()).inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD).detailCardType(PrmActivityActionType.NORMAL).build());
                    continue;
                default:
                    value = info.getValue();
                    break;
            }

            // May be null, in which case the item is added without a tap action.
            View.OnClickListener clickListener = getClickListener(context, info);
            builder.addDetailItem(title, value, clickListener);
        }

        return builder.build(context);
    }

    /**
     * Builds a handler that opens the detail screen of the record the field points to, using the
     * field's value as that record's id. Returns null for a null field, an empty value, an empty
     * parent type, or a parent type matching neither branch.
     */
    @Nullable
    public View.OnClickListener getClickListener(@NonNull final Context context, @Nullable final IPrmFieldsInfo info) {

        View.OnClickListener listener = null;

        if (info == null || TextUtils.isEmpty(info.getValue()) || TextUtils.isEmpty(info.getParentType()))
            return null;

        // Provider needs an exact match, but the practice branch accepts any parent type
        // containing "Practice", e.g. "PracticeLocation" would also open a practice screen.
        if (TextUtils.equals(info.getParentType(), IPrmCustomActivity.ParentTypes.PROVIDER)) {

            listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The provider is built from the id alone; nothing else about it is known
                    // here.
                    Provider provider = Provider.createProviderWithId(info.getValue());

                    Intent intent = ActivityProviderDetail.createLaunchIntent(context, provider);
                    // The context passed in need not be an Activity, and starting an activity from
                    // a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            };
        } else if (info.getParentType().contains(IPrmCustomActivity.ParentTypes.PRACTICE)) {

            listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Practice practice = Practice.createPracticeWithId(info.getValue());

                    Intent intent = ActivityPracticeDetail.createLaunchIntent(context, practice);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            };
        }

        return listener;
    }

    /**
     * Drops the cached formatters; handleDate and handleDateTime rebuild theirs on their next
     * non-empty value.
     */
    public void cleanup() {
        if (dateFormat != null) {
            dateFormat = null;
        }

        if (dateTimeFormat != null) {
            dateTimeFormat = null;
        }

        if (incomingDateFormatter != null) {
            incomingDateFormatter = null;
        }
    }

    /**
     * Returns "" for null input. On Lollipop and later it formats with the US as the default
     * country, older versions use the single-argument form; the two-argument form can return null
     * for input it cannot format.
     */
    @SuppressLint("NewApi") //Guarded by Utils.isLollipopOrGreater
    public static String getPhoneValue(String phoneNumber) {

        if (phoneNumber == null) {
            return "";
        }

        String phoneDisplay = Utils.isLollipopOrGreater()
                ? PhoneNumberUtils.formatNumber(phoneNumber, Locale.US.getCountry())
                : PhoneNumberUtils.formatNumber(phoneNumber);

        return phoneDisplay;
    }

    /**
     * Null or empty input gives ""; otherwise the string is parsed and reformatted by DateUtils
     * with the activity-feed date formatter, built on the first call and reused.
     */
    public String handleDate(String date) {

        String dateToReturn;

        if (TextUtils.isEmpty(date)) {
            dateToReturn = "";
        } else {

            if ( dateFormat == null)
                dateFormat = DateUtils.getActivityFeedDateDisplayFormatter();

            dateToReturn = DateUtils.formatDate(date, dateFormat);
            Timber.d("Incomming date: %s; Formatted Date: %s", date, dateToReturn);
        }

        return dateToReturn;
    }

    /**
     * Same as handleDate but with the activity-feed date-time formatter, which is cached
     * separately.
     */
    public String handleDateTime(String date) {

        String dateToReturn;

        if (TextUtils.isEmpty(date)) {
            dateToReturn = "";
        } else {

            if ( dateTimeFormat == null )
                dateTimeFormat = DateUtils.getActivityFeedDateTimeDisplayFormatter();

            dateToReturn = DateUtils.formatDate(date, dateTimeFormat);
            Timber.d("Incomming date: %s; Formatted Date: %s", date, dateToReturn);
        }

        return dateToReturn;
    }

    /**
     * Only the exact string "false" shows the off label; null, "", "FALSE", "0" or any other text
     * show the on label.
     */
    public String handleBooleanValue(String value, Context context) {
        String boolString;
        if (TextUtils.equals("false", value)) {
            boolString = context.getString(R.string.activity_field_option_off);
        } else {
            boolString = context.getString(R.string.activity_field_option_on);
        }
        return boolString;
    }

    /**
     * Appends a percent sign without parsing, e.g. "12.5" becomes "12.5%"; null or "" give "".
     */
    public String handlePercentValue(String value) {
        String percent = "";

        if (value != null && !value.isEmpty()) {
            percent = value + "%";
        }

        return percent;
    }

    /**
     * Prefixes a dollar sign without parsing or locale handling, e.g. "100" becomes "$100"; null
     * or "" give "".
     */
    public String handleCurrencyValue(String value) {
        String currency = "";

        if (value != null && !value.isEmpty()) {
            currency = "$" + value;
        }

        return currency;
    }

}
