/*
 * Value holder for one row of a DetailCard. It holds the title and detail, each as a plain string,
 * a string resource or a span, along with an icon, a click listener, options, date settings, an
 * input type and a view holder. Items are built through Builder, which copies every field, or
 * through the package-private constructors. equals and hashCode depend only on detailId. Two items
 * with the same id are therefore equal whatever else differs, and items whose ids are both null
 * are also equal.
 */
package com.zalbeno.prm.go.widget;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.view.View;

import com.zalbeno.prm.go.model.activities.DetailTypes;
import com.zalbeno.prm.go.model.activities.PrmActivityActionType;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

public class DetailItem {
    String title;
    @StringRes
    int titleRes;
    @DrawableRes
    int iconRes;
    String detail;
    @StringRes
    int detailRes;
    Spannable detailSpan;
    View.OnClickListener listener;
    PrmActivityActionType detailCardType;
    DetailTypes detailType;
    ArrayList<String> allOptions;
    String selectedOption;
    String dateToDisplay;
    DateTimeFormatter dateFormatter;
    FragmentManager fragmentManager;
    DateTime dateTime;
    boolean dateClickable;
    boolean showTime;
    String detailId;
    /**
     * Links the item to the card row that displays it. It takes no part in equality.
     */
    DetailCard.DetailCardViewHolder viewHolder;
    int inputType;

    /**
     * Shortcut for a plain text row; every other field keeps its Java default (null, 0 or false).
     */
    DetailItem(String title, String detail, View.OnClickListener listener) {
        this.title = title;
        this.detail = detail;
        this.listener = listener;
    }

    /**
     * Sets showTime to true. A Builder leaves showTime false unless showTime(true) is called, so
     * the two ways of making an item start from different defaults.
     */
    DetailItem() {
        showTime = true;
    }

    public DetailTypes getDetailType() {
        return detailType;
    }

    public DetailCard.DetailCardViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Fluent builder: each setter stores one value and returns this, so calls can be chained. Any
     * field that is not set stays null, 0 or false.
     */
    public static class Builder {
        private String title;
        @StringRes
        private int titleRes;
        @DrawableRes
        private int iconRes;
        private String detail;
        @StringRes
        private int detailRes;
        private Spannable detailSpan;
        private View.OnClickListener listener;
        private PrmActivityActionType detailCardType;
        private DetailTypes detailType;
        private ArrayList<String> allOptions;
        private String selectedOption;
        private String dateToDisplay;
        private DateTimeFormatter dateFormatter;
        private FragmentManager fragmentManager;
        private DateTime dateTime;
        private boolean dateClickable;
        private boolean showTime;
        private String detailId;
        private DetailCard.DetailCardViewHolder viewHolder;
        private int inputType;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder iconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder detail(String detail) {
            this.detail = detail;
            return this;
        }

        public Builder detailRes(int detailRes) {
            this.detailRes = detailRes;
            return this;
        }

        public Builder detailSpan(Spannable detailSpan) {
            this.detailSpan = detailSpan;
            return this;
        }

        public Builder clickListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder detailCardType(PrmActivityActionType detailCardType) {
            this.detailCardType = detailCardType;
            return this;
        }

        public Builder detailType(DetailTypes detailType) {
            this.detailType = detailType;
            return this;
        }

        public Builder allOptions(ArrayList<String> allOptions) {
            this.allOptions = allOptions;
            return this;
        }

        public Builder selectedOption(String selectedOption) {
            this.selectedOption = selectedOption;
            return this;
        }

        public Builder dateToDisplay(String dateToDisplay) {
            this.dateToDisplay = dateToDisplay;
            return this;
        }

        public Builder dateFormatter(DateTimeFormatter dateFormatter) {
            this.dateFormatter = dateFormatter;
            return this;
        }

        public Builder fragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        public Builder dateTime(DateTime dateTime) {
            this.dateTime = dateTime;
            return this;
        }

        public Builder dateClickable(boolean dateClickable) {
            this.dateClickable = dateClickable;
            return this;
        }

        public Builder showTime(boolean showTime) {
            this.showTime = showTime;
            return this;
        }

        public Builder detailId(String detailId) {
            this.detailId = detailId;
            return this;
        }

        public Builder viewHolder(DetailCard.DetailCardViewHolder viewHolder) {
            this.viewHolder = viewHolder;
            return this;
        }

        public Builder inputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        /**
         * Each call creates a new item from the builder's current values, so one builder can
         * produce several items. The allOptions list, formatter and holder are passed by
         * reference, not copied, so later changes to that list show up in every item built from
         * it.
         */
        public DetailItem build() {
            return new DetailItem(this);
        }
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance of a subclass is never equal to a plain
        // DetailItem, even when both have the same id.
        if (o == null || getClass() != o.getClass()) return false;

        DetailItem that = (DetailItem) o;

        // Null-safe comparison of the ids: two null ids count as equal, and a null id never equals
        // a non-null one. Example: two items with id "a" but different titles are equal.
        return !(detailId != null ? !detailId.equals(that.detailId) : that.detailId != null);

    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null id hashes to 0, and any other id uses its String hash. Items
        // with the same id therefore land in the same HashSet bucket.
        return detailId != null ? detailId.hashCode() : 0;
    }

    /**
     * Copies every builder field one to one, with no checks. An item may therefore carry both a
     * title string and a titleRes, or neither.
     */
    public DetailItem(Builder builder) {
        this.title = builder.title;
        this.titleRes = builder.titleRes;
        this.iconRes = builder.iconRes;
        this.detail = builder.detail;
        this.detailRes = builder.detailRes;
        this.detailSpan = builder.detailSpan;
        this.listener = builder.listener;
        this.detailCardType = builder.detailCardType;
        this.detailType = builder.detailType;
        this.allOptions = builder.allOptions;
        this.selectedOption = builder.selectedOption;
        this.dateToDisplay = builder.dateToDisplay;
        this.dateFormatter = builder.dateFormatter;
        this.fragmentManager = builder.fragmentManager;
        this.dateTime = builder.dateTime;
        this.dateClickable = builder.dateClickable;
        this.showTime = builder.showTime;
        this.detailId = builder.detailId;
        this.viewHolder = builder.viewHolder;
        this.inputType = builder.inputType;
    }
}
