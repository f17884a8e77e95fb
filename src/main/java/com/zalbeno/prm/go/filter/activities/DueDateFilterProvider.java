/*
 * Due-date filter for the activity list. The factory builds four fixed due-date choices with
 * localized labels. When filters are applied, each selected DueDateFilterItem writes its own date
 * parameters into the query map. Only one value may be picked, and state crosses a Parcel through
 * the base class's attach and detach helpers.
 */
package com.zalbeno.prm.go.filter.activities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.filter.FilterItem;

import java.util.ArrayList;
import java.util.Map;

public class DueDateFilterProvider extends BaseSortFilterProvider implements Parcelable {

    public static DueDateFilterProvider newInstance(Context context) {
        DueDateFilterProvider fp = new DueDateFilterProvider();
        ArrayList<FilterItem> items = new ArrayList<>();

        DueDateFilterItem today = DueDateFilterItem.build(context.getString(R.string.activity_filter_due_date_today), DueDateFilterItem.Types.TODAY);
        DueDateFilterItem tomorrow = DueDateFilterItem.build(context.getString(R.string.activity_filter_due_date_tomorrow), DueDateFilterItem.Types.TOMORROW);
        DueDateFilterItem next7 = DueDateFilterItem.build(context.getString(R.string.activity_filter_due_date_next_seven), DueDateFilterItem.Types.NEXT_SEVEN);
        DueDateFilterItem overdue = DueDateFilterItem.build(context.getString(R.string.activity_filter_due_date_overdue), DueDateFilterItem.Types.OVERDUE);

        items.add(today);
        items.add(tomorrow);
        items.add(next7);
        items.add(overdue);
        fp.setAllValues(items);
        // The list is fixed in code; fetchListFromService in the base sort provider does nothing,
        // so these four items are the only values.
        fp.saveAllValues(true);
        return fp;
    }

    @Override
    public String getKey() {
        // Overrides the base "sort" key. Because the base equals and hashCode compare getKey,
        // every instance of this class equals every other.
        return "dueDate";
    }

    @Override
    public void addSelectedValuesToMap(Map<String, String> queryMap) {
        for (FilterItem item : selectedValues) {
            // Items of any other type are skipped. A due-date item adds its own keys (dueDate, or
            // startDueDate and endDueDate) rather than this provider's key.
            if (item instanceof DueDateFilterItem) {
                ((DueDateFilterItem) item).appendToMap(queryMap);
            }
        }
    }

    @Override
    public String getFilterListTitle(Context context) {
        return context.getString(R.string.activity_filter_title_view);
    }

    @Override
    public boolean isUnique() {
        // true if the user can only pick a single value
        // false otherwise
        return true;
    }

    @Override
    public String getAnalyticsSuffix() {
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        attachToParcel(dest, flags);
    }

    public DueDateFilterProvider() {
        super();
    }

    private DueDateFilterProvider(Parcel in) {
        super();
        // Must mirror the attachToParcel call in writeToParcel so the base fields come back in the
        // order they were written.
        detachFromParcel(in);
    }

    public static final Parcelable.Creator<DueDateFilterProvider> CREATOR = new Parcelable.Creator<DueDateFilterProvider>() {
        @Override
        public DueDateFilterProvider createFromParcel(Parcel source) {
            return new DueDateFilterProvider(source);
        }

        @Override
        public DueDateFilterProvider[] newArray(int size) {
            return new DueDateFilterProvider[size];
        }
    };
}
