/*
 * A RecyclerView subclass with no behavior of its own: its one constructor hands the context and
 * XML attributes to RecyclerView.
 */
package com.zalbeno.prm.go.widget.recylcer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView of the activity lists (tasks_list).
 */
public class PrmRecyclerView extends RecyclerView {

    public PrmRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
