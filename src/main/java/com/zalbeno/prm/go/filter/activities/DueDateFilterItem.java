/*
 * Date-range filter item for activities, made of a display label and a type constant from Types.
 * When it is applied, appendToMap turns the type into due-date query parameters formatted as
 * year-month-day strings relative to the current local time, so the same item yields different
 * values on different days. Equality and hashing use only the label. Both fields travel through a
 * Parcel in label-then-type order.
 */
package com.zalbeno.prm.go.filter.activities;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalbeno.prm.go.filter.FilterItem;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DueDateFilterItem implements FilterItem, Parcelable {
    private String label;
    private int type;

    public static DueDateFilterItem build(String label, int type) {
        DueDateFilterItem item = new DueDateFilterItem();
        item.label = label;
        item.type = type;
        return item;
    }

    public int getType() {
        return type;
    }

    /**
     * These four constants select the branch in appendToMap; any other value adds no parameters.
     */
    public static class Types {
        public static final int TODAY = 97185;
        public static final int TOMORROW = 25115;
        public static final int NEXT_SEVEN = 46372;
        public static final int OVERDUE = 1931;
    }

    public void appendToMap(Map<String, String> queryMap) {
        if (queryMap == null) {
            queryMap = new HashMap<>();
        }

        // now is read once, so every parameter written in a single call is based on the same
        // instant.
        DateTime now = DateTime.now();
        DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd");

        switch (type) {
            case Types.TODAY:{
                queryMap.put("dueDate", format.print(now));
                break;
            }
            case Types.TOMORROW: {
                DateTime tomorrow = now.plusDays(1);
                queryMap.put("dueDate", format.print(tomorrow));
                break;
            }
            case Types.NEXT_SEVEN: {
                // For NEXT_SEVEN, startDueDate is today's date and endDueDate is the date seven
                // days later, both printed as yyyy-MM-dd.
                DateTime nextWeek = now;
                nextWeek = nextWeek.plusDays(7);
                queryMap.put("startDueDate", format.print(now));
                queryMap.put("endDueDate", format.print(nextWeek));
                break;
            }
            case Types.OVERDUE:{
                // Overdue writes only an end date of yesterday and no start bound.
                DateTime overDue = now.minusDays(1);
                queryMap.put("endDueDate", format.print(overDue));
                break;
            }
            default: // nop

        }
    }

    @Override
    public String getId() {
        // Both id and key are null; the provider supplies the key, and appendToMap supplies the
        // parameter names.
        return null;
    }

    @Override
    public String getFilterString() {
        return label;
    }

    @Override
    public String getFilterSubtitle() {
        return "";
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DueDateFilterItem that = (DueDateFilterItem) o;

        // The type is ignored here, so two items with the same label but different types are
        // equal.
        return !(label != null ? !label.equals(that.label) : that.label != null);

    }

    @Override
    public int hashCode() {
        return label != null ? label.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeInt(this.type);
    }

    public DueDateFilterItem() {
    }

    /**
     * Must read in the same order writeToParcel wrote: label first, then type.
     */
    private DueDateFilterItem(Parcel in) {
        this.label = in.readString();
        this.type = in.readInt();
    }

    @Override
    public String toString() {
        return label;
    }

    public static final Parcelable.Creator<DueDateFilterItem> CREATOR = new Parcelable.Creator<DueDateFilterItem>() {
        @Override
        public DueDateFilterItem createFromParcel(Parcel source) {
            return new DueDateFilterItem(source);
        }

        @Override
        public DueDateFilterItem[] newArray(int size) {
            return new DueDateFilterItem[size];
        }
    };
}
