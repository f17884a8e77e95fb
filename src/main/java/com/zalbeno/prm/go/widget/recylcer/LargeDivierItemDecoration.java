package com.zalbeno.prm.go.widget.recylcer;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Separates the card rows of the activity lists by a large gap (8dp) above every row but the
 * first, through which the list background shows.
 */
public class LargeDivierItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_DP = 8;

    private final int mDividerHeight;

    public LargeDivierItemDecoration(Context context) {
        mDividerHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DIVIDER_DP,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, position > 0 ? mDividerHeight : 0, 0, 0);
    }
}
