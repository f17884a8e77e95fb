/*
 * Holds the checkbox and two text views of one checkable list row, bound by ButterKnife from the
 * row view.
 */
package com.zalbeno.prm.go.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.R;

public class CheckableListViewHolder {
    @InjectView(R.id.item_specialty_name)
    public CheckBox checkBox;

    @InjectView(R.id.item_specialty_title)
    public TextView tvTitle;

    @InjectView(R.id.item_specialty_subtitle)
    public TextView tvSubject;

    /**
     * Binding happens here, so every field is set once the holder is constructed.
     */
    public CheckableListViewHolder(View view) {
        ButterKnife.inject(this, view);
    }
}
