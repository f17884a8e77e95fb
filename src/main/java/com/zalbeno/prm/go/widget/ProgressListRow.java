package com.zalbeno.prm.go.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zalbeno.prm.go.R;

/**
 * List footer row showing progress while the next page loads.
 */
public class ProgressListRow extends FrameLayout {

    public ProgressListRow(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_progress, this, true);
    }
}
