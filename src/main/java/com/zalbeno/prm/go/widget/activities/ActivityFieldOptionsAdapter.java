/*
 * Adapter of option strings for a dropdown, with an optional "select option" placeholder kept at
 * position 0 and drawn in its own color. getView renders each string into a plain list-item
 * layout, and getDropDownView reuses it, adding side padding only to newly made rows. getFilter
 * supplies a lazily created prefix filter: on its first run it snapshots items into
 * mOriginalValues, and each result it publishes replaces items.
 */
package com.zalbeno.prm.go.widget.activities;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixlato.lib.component.adapter.DhBaseAdapter;
import com.zalbeno.prm.go.R;

import java.util.ArrayList;
import java.util.List;

class ActivityFieldOptionsAdapter extends DhBaseAdapter<String> implements Filterable {
    private int padding;
    private boolean mIncludeDefaultText;

    @ColorInt
    private int mDefaultTextColor;
    private String mDefaultText;

    private Filter mFilter;
    private final Object mLock = new Object();
    /**
     * Snapshot of items taken on the first filter run; every later filter matches against this
     * copy, not the current items.
     */
    private ArrayList<String> mOriginalValues;

    /**
     * A null list becomes empty; otherwise the passed list itself is kept, so it receives the
     * placeholder at index 0 unless it already holds that text.
     */
    public ActivityFieldOptionsAdapter(Context context, @Nullable ArrayList<String> items, boolean includeDefaultText) {
        super(context);
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
        padding = context.getResources().getDimensionPixelSize(R.dimen.default_padding);
        mIncludeDefaultText = includeDefaultText;
        if (mIncludeDefaultText) {
            mDefaultTextColor = context.getResources().getColor(R.color.activity_field_select_option_text);
            mDefaultText = context.getResources().getText(R.string.activity_field_select_option).toString();
            if (!items.contains(mDefaultText)) {
                this.items.add(0, mDefaultText);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        if (convertView == null) {
            tv = (TextView) mInflater.inflate(R.layout.item_single_list_item, parent, false);
        } else {
            tv = (TextView) convertView;
        }

        if (mIncludeDefaultText) {
            // Colors are set only when a placeholder exists; without one, the layout's text color
            // is left as is.
            tv.setTextColor((position == 0) ? mDefaultTextColor : Color.BLACK); // all other items are shown in black
        }
        String item = items.get(position);
        tv.setText(item);

        return tv;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) getView(position, convertView, parent);

        // this padding should only be added to the dropdown but tv views already exists in Selected view
        if (convertView == null) { // no need to recreate this if its primary view already exists
            tv.setPadding(padding, tv.getPaddingTop(), padding, tv.getPaddingBottom());
        }

        return tv;
    }

    /**
     * Returns the first exact match's index, counting the placeholder: in [placeholder, "A", "B"],
     * "B" gives 2, and a missing text or empty list gives -1.
     */
    int getPositionFromText(String text) {
        if (items == null || items.size() == 0) {
            return -1;
        }
        for (int i = 0, size = items.size(); i < size; i++) {
            String item = items.get(i);
            if (TextUtils.equals(text, item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces all items in adapter with the new list and adds the default text at the top.
     * This prevents a default text to appear twice in the Adapter, since it only
     * needs to appear once at the top.
     */
    public void replaceAllAndAppendDefault(@Nullable ArrayList<String> newItems) {
        // A null list is ignored; otherwise the placeholder is added to the caller's list at index
        // 0 if absent, before it is handed to addAll.
        if (newItems != null) {
            if (mIncludeDefaultText && !newItems.contains(mDefaultText)) {
                newItems.add(0, mDefaultText);
            }
            addAll(newItems, true, true);
        }
    }

    /**
     * Returns "" when the adapter was built without a placeholder.
     */
    public String getDefaultText() {
        if (mDefaultText != null)
            return mDefaultText;
        else
            return "";
    }

    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new CustomFilter();
        }
        return mFilter;
    }

    private class CustomFilter extends Filter {
        /**
         * Runs on the Filter's worker thread; mLock guards the snapshot copies taken here.
         */
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<>(items);
                }
            }

            // An empty or null prefix restores the full snapshot, placeholder included.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<String> list;
                synchronized (mLock) {
                    list = new ArrayList<>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString();

                ArrayList<String> values;
                synchronized (mLock) {
                    values = new ArrayList<>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<String> newValues = new ArrayList<>();

                // Keeps values that begin with the prefix, so "Ca" matches "Call" but not "call"
                // or "Recall"; the placeholder is filtered like any other item.
                for (int i = 0; i < count; i++) {
                    final String value = mOriginalValues.get(i);
                    // case-sensitive prefix search instead of any match
                    if (value.startsWith(prefixString)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        /**
         * Runs on the UI thread; the filtered list becomes items, and an empty result marks the
         * data invalid instead of changed.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            items = (List<String>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
