/*
 * Reads the theme's list divider once at construction and uses it in the two passes RecyclerView
 * makes over decorations: getItemOffsets reserves a gap after each row, at the bottom for VERTICAL
 * and at the right otherwise, and onDraw paints the divider into that gap for every attached
 * child. Both passes take the thickness from getSize, so the reserved space and the painted band
 * always match. Any orientation value other than VERTICAL is handled as horizontal.
 */
package com.ixlato.lib.component.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider (android:listDivider) after each item of a linear list: below
 * items for LinearLayoutManager.VERTICAL, to their right for HORIZONTAL.
 */
public class DhDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mOrientation;

    public DhDividerItemDecoration(Context context, int orientation) {
        // The TypedArray must be recycled once the drawable is read; a theme without listDivider
        // yields null, which turns off drawing and makes every offset zero.
        final TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Adding the bottom margin and the rounded translation keeps the divider on the
                // row's laid-out edge and lets it move with the row during item animations.
                final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                mDivider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + getSize());
            } else {
                final int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                mDivider.setBounds(left, parent.getPaddingTop(),
                        left + getSize(), parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Only the trailing side gets space, so the last row also receives a divider below it
            // (or to its right).
            outRect.set(0, 0, 0, getSize());
        } else {
            outRect.set(0, 0, getSize(), 0);
        }
    }

    private int getSize() {
        if (mDivider == null) {
            return 0;
        }
        // A colour drawable has no intrinsic size; it is then drawn one pixel thick.
        int size = mOrientation == LinearLayoutManager.VERTICAL
                ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth();
        // A drawable reporting no intrinsic size, such as -1 from a colour drawable, is clamped to
        // a 1 px band.
        return size > 0 ? size : 1;
    }
}
