/*
 * Maps the integer activity type codes (0 call, 1 note, 2 task, 3 issue) to URL path segments,
 * string resources and per-type abilities, and fills detail-card rows and JSON request objects for
 * an activity. Each type switch returns a fallback for codes outside 0–3: "", -1, null or false.
 * Callers must check for these fallbacks before using the result. manipulateMenu combines the
 * per-type abilities with the activity's read-only flag to decide which menu actions show. The
 * detail-card helpers share one pattern: in editable mode the field is always added as an editable
 * row, with null turned into "". In read-only mode most fields are shown only when they have a
 * value.
 */
package com.zalbeno.prm.go.model.activities;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.Practice;
import com.zalbeno.prm.go.model.PrmUser;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.model.activities.custom.PrmActivity;
import com.zalbeno.prm.go.model.permission.PrmPermissionHandler;
import com.zalbeno.prm.go.utils.DateUtils;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.widget.DetailCard;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PrmActivityUtils {

    /**
     * Only types 2 and 3 produce a segment ("Task" and "Issue"); types 0, 1 and every unknown code
     * all give "", so an empty result does not mean the type is invalid.
     */
    public static String getPrmActivityDescribesUrlPath(int prmActivityType) {

        String urlPath;

        switch (prmActivityType) {
            case 0:
                urlPath = "";
                break;
            case 1:
                urlPath = "";
                break;
            case 2:
                urlPath = "Task";
                break;
            case 3:
                urlPath = "Issue";
                break;
            default:
                urlPath = "";
        }

        return urlPath;
    }

    @Nullable
    public static IPrmCustomActivity getEmptyCustomActivityByType(int type) {

        IPrmCustomActivity prmCustomActivity;
        switch (type) {
            case 0:
                prmCustomActivity = PrmActivity.createNewActivity("Call", type);
                break;
            case 1:
                prmCustomActivity = PrmActivity.createNewActivity("Note", type);
                break;
            case 2:
                prmCustomActivity = PrmActivity.createNewActivity("Task", type);
                break;
            case 3:
                prmCustomActivity = PrmActivity.createNewActivity("Issue", type);
                break;

            default:
                prmCustomActivity = null;
        }

        return prmCustomActivity;
    }

    /**
     * Resolves the localized singular title through the given context; unknown codes give ""
     * instead of throwing, so the context must be non-null only for codes 0–3.
     */
    public static String getTitleByType(Context context, int type) {

        String title;

        switch (type) {
            case 0:
                title = context.getString(R.string.activity_title_call);
                break;
            case 1:
                title = context.getString(R.string.activity_title_note);
                break;
            case 2:
                title = context.getString(R.string.activity_title_task);
                break;
            case 3:
                title = context.getString(R.string.activity_title_issue);
                break;
            default:
                title = "";
        }

        return title;
    }

    /**
     * Same lookup as getTitleByType but with the plural string resources; unknown codes give "".
     */
    public static String getPluralTitlesByType(Context context, int type) {

        String title;

        switch (type) {
            case 0:
                title = context.getString(R.string.activity_title_plural_call);
                break;
            case 1:
                title = context.getString(R.string.activity_title_plural_notes);
                break;
            case 2:
                title = context.getString(R.string.activity_title_plural_tasks);
                break;
            case 3:
                title = context.getString(R.string.activity_title_plural_issues);
                break;
            default:
                title = "";
        }

        return title;
    }

    /**
     * The flag picks between the plural and singular segment, e.g. (2, true) gives "Tasks" and (2,
     * false) gives "Task"; an unknown code gives "" either way.
     */
    public static String getUrlPathByType(int type, boolean plural) {
        String urlPath;

        switch (type) {
            case 0:
                urlPath = plural ? "Calls" : "Call";
                break;
            case 1:
                urlPath = plural ? "Notes" : "Note";
                break;
            case 2:
                urlPath = plural ? "Tasks" : "Task";
                break;
            case 3:
                urlPath = plural ? "Issues" : "Issue";
                break;
            default:
                urlPath = "";
        }

        return urlPath;
    }

    /**
     * UserPrmActivity pairs this "my"-prefixed segment with the plural segment from
     * getUrlPathByType to reach the current user's own list, e.g. type 3 gives "myIssues".
     */
    public static String getUrlPathWithMyPrefix(int type) {
        String urlPath;

        switch (type) {
            case 0:
                urlPath = "myCalls";
                break;
            case 1:
                urlPath = "myNotes";
                break;
            case 2:
                urlPath = "myTasks";
                break;
            case 3:
                urlPath = "myIssues";
                break;
            default:
                urlPath = "";
        }

        return urlPath;
    }

    /**
     * Same result as getUrlPathByType(type, true), but the type is read from the activity, so the
     * activity must be non-null.
     */
    public static String getUrlPathForActivity(IPrmCustomActivity activity) {
        String urlPath;

        switch (activity.getPrmActivityType()) {
            case 0:
                urlPath = "Calls";
                break;
            case 1:
                urlPath = "Notes";
                break;
            case 2:
                urlPath = "Tasks";
                break;
            case 3:
                urlPath = "Issues";
                break;
            default:
                urlPath = "";
        }

        return urlPath;
    }

    /**
     * Reuses the plural title resources as the empty-state text; -1 for unknown codes is not a
     * valid resource id and must be checked before it is resolved.
     */
    @StringRes
    public static int getEmptyStateText(int activityType) {

        int stringResId;

        switch (activityType) {
            case 0:
                stringResId = R.string.activity_title_plural_call;
                break;
            case 1:
                stringResId = R.string.activity_title_plural_notes;
                break;
            case 2:
                stringResId = R.string.activity_title_plural_tasks;
                break;
            case 3:
                stringResId = R.string.activity_title_plural_issues;
                break;
            default:
                stringResId = -1;
        }

        return stringResId;
    }

    // Close Button
    public static boolean isActivityCloseable(IPrmCustomActivity activity) {

        // Only tasks (2) and issues (3) can be closed; calls, notes and unknown codes cannot.
        boolean isCloseable;

        switch (activity.getPrmActivityType()) {
            case 0:
                isCloseable = false;
                break;
            case 1:
                isCloseable = false;
                break;
            case 2:
                isCloseable = true;
                break;
            case 3:
                isCloseable = true;
                break;
            default:
                isCloseable = false;
        }

        return isCloseable;
    }

    /**
     * Only notes (1) count as deletable by type here.
     */
    public static boolean isActivityDeletable(IPrmCustomActivity activity) {

        boolean isDeletable;

        switch (activity.getPrmActivityType()) {
            case 0:
                isDeletable = false;
                break;
            case 1:
                isDeletable = true;
                break;
            case 2:
                isDeletable = false;
                break;
            case 3:
                isDeletable = false;
                break;
            default:
                isDeletable = false;
        }

        return isDeletable;
    }

    /**
     * Calls, tasks and issues can be emailed; notes and unknown codes cannot.
     */
    public static boolean canEmailActivity(IPrmCustomActivity activity) {

        boolean canEmail;

        switch (activity.getPrmActivityType()) {
            case 0:
                canEmail = true;
                break;
            case 1:
                canEmail = false;
                break;
            case 2:
                canEmail = true;
                break;
            case 3:
                canEmail = true;
                break;
            default:
                canEmail = false;
        }

        return canEmail;
    }

    /**
     * A menu may not contain every action, so each findItem result can be null;
     * setMenuItemVisibility skips missing items. Close and delete are also hidden for read-only
     * activities, while email ignores read-only. Delete visibility comes from
     * PrmPermissionHandler.isDeletable rather than from isActivityDeletable.
     */
    public static void manipulateMenu(Menu menu, IPrmCustomActivity activity, Context context) {
        MenuItem close = menu.findItem(R.id.action_activity_close);
        MenuItem delete = menu.findItem(R.id.action_activity_delete);
        MenuItem email = menu.findItem(R.id.action_activity_email);

        setMenuItemVisibility(close, !activity.isReadOnly() && PrmActivityUtils.isActivityCloseable(activity));
        setMenuItemVisibility(delete, !activity.isReadOnly() && PrmPermissionHandler.isDeletable(activity, context));
        setMenuItemVisibility(email, PrmActivityUtils.canEmailActivity(activity));
    }

    /**
     * A null item is ignored, so one menu layout can omit actions without causing a crash.
     */
    private static void setMenuItemVisibility(@Nullable MenuItem item, boolean visibility) {
        if (item != null) {
            item.setVisible(visibility);
        }
    }

    /**
     * Returns -1 for unknown codes, which is not a usable string resource.
     */
    public static int getSearchQueryHintResId(int activityType) {

        int searchHintResId;
        switch (activityType) {
            case 0:
                searchHintResId = R.string.activity_search_hint_call;
                break;
            case 1:
                searchHintResId = R.string.activity_search_hint_note;
                break;
            case 2:
                searchHintResId = R.string.activity_search_hint_task;
                break;
            case 3:
                searchHintResId = R.string.activity_search_hint_issue;
                break;
            default:
                searchHintResId = -1;
        }

        return searchHintResId;
    }

    // Detail Card population.
    public static void addCommentsToDetailCard(DetailCard.Builder builder, String comments, boolean editable) {

        // An editable row is added even when the comments are empty, so the user can fill it in;
        // null becomes "". In read-only mode an empty value adds no row at all.
        if (editable) {
            builder.addEditableItem(R.string.activity_title_comments, TextUtils.isEmpty(comments) ? "" : comments, DetailTypes.COMMENT);
        } else if (!TextUtils.isEmpty(comments)) {
            builder.addDetailItem(R.string.activity_title_comments, TextUtils.isEmpty(comments) ? "" : comments, null);
        }
    }

    public static void addInternalCommentsToDetailCard(DetailCard.Builder builder, String comments, boolean editable) {

        // Same rule as addCommentsToDetailCard, but the row is tagged COMMENTS_INTERNAL so edits
        // go to the internal comments field.
        if (editable) {
            builder.addEditableItem(R.string.activity_title_comments_internal, TextUtils.isEmpty(comments) ? "" : comments, DetailTypes.COMMENTS_INTERNAL);
        } else if (!TextUtils.isEmpty(comments)) {
            builder.addDetailItem(R.string.activity_title_comments_internal, TextUtils.isEmpty(comments) ? "" : comments, null);
        }
    }

    public static void addSubjectToDetailCard(DetailCard.Builder builder, String subject, boolean editable) {

        // Editable mode always adds the subject row tagged SUBJECT; read-only mode drops an empty
        // subject.
        if (editable) {
            builder.addEditableItem(R.string.activity_title_subject, TextUtils.isEmpty(subject) ? "" : subject, DetailTypes.SUBJECT);
        } else if (!TextUtils.isEmpty(subject)) {
            builder.addDetailItem(R.string.activity_title_subject, TextUtils.isEmpty(subject) ? "" : subject, null);
        }
    }

    public static void addStatusToDetailCard(DetailCard.Builder builder, String status, boolean editable) {

        // Unlike comments and subject, status is added in both modes whatever its value, with null
        // shown as "".
        if (editable) {
            builder.addEditableItem(R.string.activity_title_status, TextUtils.isEmpty(status) ? "" : status, DetailTypes.STATUS);
        } else {
            // Empty Status is still shown in Detail Card
            builder.addDetailItem(R.string.activity_title_status, TextUtils.isEmpty(status) ? "" : status, null);
        }
    }

    public static void addTitleToDetailCard(DetailCard.Builder builder, String title, boolean editable) {

        // Title follows the status rule: the row is present in both modes, with null turned into
        // "".
        if (editable) {
            builder.addEditableItem(R.string.activity_title_title, TextUtils.isEmpty(title) ? "" : title, DetailTypes.TITLE);
        } else {
            // Empty Title gets shown in Detail Card
            builder.addDetailItem(R.string.activity_title_title, TextUtils.isEmpty(title) ? "" : title, null);
        }
    }

    public static void addOwnerToDetailCard(DetailCard.Builder builder, PrmUser owner, @StringRes int titleRes, boolean editable) {

        // Nothing is added for a null owner. Both branches add the same plain detail row, so the
        // editable flag does not change the result; titleRes lets the caller choose the label.
        if (owner != null) {
            if (editable) {
                builder.addDetailItem(titleRes, owner.getName(), null);
            } else {
                builder.addDetailItem(titleRes, owner.getName(), null);
            }
        }
    }

    public static void addCreatedByToDetailCard(DetailCard.Builder builder, PrmUser createdBy, boolean editable) {
        // A null creator adds no row; otherwise the creator's name is shown as a plain row in
        // either mode.
        if (createdBy != null) {
            if (editable) {
                builder.addDetailItem(R.string.activity_title_creator, createdBy.getName(), null);
            } else {
                builder.addDetailItem(R.string.activity_title_creator, createdBy.getName(), null);
            }
        }
    }

    public static void addProviderToDetailCard(DetailCard.Builder builder, Provider provider, boolean editable) {
        // A null provider adds no row; otherwise the provider's name is shown as a plain row in
        // either mode.
        if (provider != null) {
            if (editable) {
                builder.addDetailItem(R.string.activity_title_provider, provider.getName(), null);
            } else {
                builder.addDetailItem(R.string.activity_title_provider, provider.getName(), null);
            }
        }
    }

    public static void addPracticeToDetailCard(DetailCard.Builder builder, Practice practice, boolean editable) {
        // A null practice adds no row; otherwise the practice's name is shown as a plain row in
        // either mode.
        if (practice != null) {
            if (editable) {
                builder.addDetailItem(R.string.activity_title_practice, practice.getName(), null);
            } else {
                builder.addDetailItem(R.string.activity_title_practice, practice.getName(), null);
            }
        }
    }

    public static void addDateToDetailCard(DetailCard.Builder builder, String dateToAdd, Context context, DateTimeFormatter formatter, DetailTypes type, int title, boolean showTime, boolean editable) {

        // The editable date row needs the support FragmentManager, so the context must be a
        // FragmentActivity. Any other context throws IllegalStateException instead of adding a
        // row.
        if (editable) {
            if (context instanceof FragmentActivity) {
                builder.addDateItem(title, dateToAdd, ((FragmentActivity) context).getSupportFragmentManager(), formatter, true, showTime, type);
            } else {
                throw new IllegalStateException("You must use a FragmentActivity when dealing with dates.");
            }
        } else {
            String date;
            // A given formatter takes priority; with a null formatter the value goes through
            // getFormattedDate. If the formatted result is empty, no row is added.
            if (formatter != null) {
                date = DateUtils.formatDate(dateToAdd, formatter);
            } else {
                date = getFormattedDate(dateToAdd);
            }
            if (!TextUtils.isEmpty(date)) {
                builder.addDetailItem(title, date, null);
            }
        }
    }

    public static void displayFormError(Context context, View viewToShake) {
        // Uses the generic all-fields-required message as the default.
        displayFormError(context, viewToShake, R.string.activity_form_all_required);
    }

    public static void displayFormError(Context context, View viewToShake, @StringRes int id) {
        // Shakes the offending view first, then shows a short toast centered on screen with the
        // given message.
        Utils.performShakeOnView(context, viewToShake);
        Toast toast = Toast.makeText(context, id, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Appends every option label to values in order and returns the label of the last option
     * marked default. e.g. options A, B(default), C(default) adds A, B, C and returns "C". It
     * returns "" when there is no default or options is null; values must be non-null.
     */
    public static String addOptionsToValues(ArrayList<DescribesItem> options, ArrayList<String> values) {
        String defaultLabel = "";
        if (options != null) {
            for (DescribesItem option : options) {
                String label = option.getLabel();
                if (option.isDefault()) {
                    defaultLabel = label;
                }
                values.add(label);
            }
        }
        return defaultLabel;
    }

    public static String getFormattedDate(String value) {
        // Empty or null input returns "" without calling DateUtils.
        if (!TextUtils.isEmpty(value)) {
            return DateUtils.formatNoteDate(value);
        }
        return "";
    }

    public static void attachProviderToJson(JsonObject postJsonObject, Provider provider) {
        // A null provider leaves the object unchanged. Otherwise a Gson built with
        // Provider.Serializer writes it under the "provider" key, replacing any existing value.
        if (provider != null) {
            Gson gson = new GsonBuilder().registerTypeAdapter(Provider.class, new Provider.Serializer()).create();
            JsonElement element = gson.toJsonTree(provider);
            postJsonObject.add("provider", element);
        }
    }

    public static void attachPracticeToJson(JsonObject putJsonObject, Practice practice) {
        // Mirrors attachProviderToJson: Practice.Serializer output is stored under "practice", and
        // a null practice changes nothing.
        if (practice != null) {
            Gson gson = new GsonBuilder().registerTypeAdapter(Practice.class, new Practice.Serializer()).create();
            JsonElement practiceElement = gson.toJsonTree(practice);
            putJsonObject.add("practice", practiceElement);
        }
    }

    public static DateTimeFormatter getDateFormatter() {
        // Builds a new month/day/four-digit-year formatter on each call.
        return DateTimeFormat.forPattern("MM/dd/yyyy");
    }

    @DrawableRes
    public static int getOwnerDrawableRes(@Nullable String parentType) {

        // "Practice" is matched as a substring, but "Provider" must match exactly, and Practice is
        // checked first. A null parentType or any other value returns -1, which is not a valid
        // drawable.
        if (parentType != null && parentType.contains("Practice")) {
            return R.drawable.practice_status_icon;
        } else if (TextUtils.equals(parentType, "Provider")) {
            return R.drawable.provider_status_icon;
        } else {
            return -1;
        }
    }

}
