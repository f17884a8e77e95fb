/*
 * Fills a right triangle in the top-left corner of the view, with the right angle at the origin.
 * Both legs are as long as the width rounded down to an even number, and the height is not used.
 * The fill is white until setColor supplies a color resource.
 */
package com.zalbeno.prm.go.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.view.View;

public class TriangleView extends View {

    private Context mContext;
    private int color;
    private Path mPath;
    private Paint mColorPaint;

    public TriangleView(Context context) {
        super(context);
        init(context);
    }

    public TriangleView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TriangleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // -1 marks that no color is set and draws white. As an ARGB int, -1 is also opaque white,
        // so both cases look the same.
        color = -1;
        mContext = context;
        mPath = new Path();
        mColorPaint = new Paint();
    }

    /**
     * Resolves the resource at once but does not invalidate, so the new color shows on the next
     * draw.
     */
    public void setColor(@ColorRes int color) {
        this.color = mContext.getResources().getColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();

        // Integer halving: width 101 gives halfWidth 50 and legs of 100 pixels, ending at (100, 0)
        // and (0, 100).
        int halfWidth = w / 2;

        mPath.reset();
        mPath.moveTo(0, 0);
        mPath.lineTo(halfWidth * 2, 0);
        mPath.lineTo(0, halfWidth * 2);
        mPath.lineTo(0, 0);
        mPath.close();

        mColorPaint.setColor((this.color == -1) ? Color.WHITE : this.color);
        canvas.drawPath(mPath, mColorPaint);
    }
}
