/*
 * Draws the navigation icon as three straight lines whose end points are interpolated between the
 * CLOSE and ARROW tables by mProgress, 0 for close and 1 for arrow. setIconState jumps straight to
 * a state, while animateIconState runs a ValueAnimator from the current progress to the target and
 * redraws on every frame. Both cancel any running animator first, so only one animator drives
 * mProgress at a time. Coordinates are fractions of a square box centred in the bounds and inset
 * by the padding on every side.
 */
package com.zalbeno.prm.go;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Toolbar navigation icon drawn from three lines: a close "X" (state 98153) or a back arrow
 * (state 98152). animateIconState morphs the lines from one shape to the other.
 */
public class MaterialMenuDrawable extends Drawable {

    /**
     * progressOf maps only ICON_ARROW to 1; any other value, ICON_CLOSE included, gives 0 and
     * draws the close shape.
     */
    private static final int ICON_ARROW = 98152;
    private static final int ICON_CLOSE = 98153;

    private static final int SIZE_DP = 24;
    private static final int PADDING_DP = 6;
    private static final long ANIM_DURATION = 300;

    /**
     * Line end points as fractions of the padded icon box: {x1, y1, x2, y2} per line.
     */
    private static final float[][] CLOSE = {{0f, 0f, 1f, 1f}, {0f, 1f, 1f, 0f}, {.5f, .5f, .5f, .5f}};
    /**
     * Lines pair with CLOSE by index: the two diagonals of the X turn into the arrow head's upper
     * and lower strokes, and the third line, a single point in CLOSE, stretches into the shaft.
     */
    private static final float[][] ARROW = {{0f, .5f, .5f, 0f}, {0f, .5f, .5f, 1f}, {0f, .5f, 1f, .5f}};

    public enum Stroke {
        THIN(2);

        private final int widthDp;

        Stroke(int widthDp) {
            this.widthDp = widthDp;
        }
    }

    private final Paint mPaint;
    private final float mDensity;
    private int mIconState = ICON_CLOSE;
    /**
     * 0 draws the close icon, 1 the arrow; values between are the morph.
     */
    private float mProgress;
    private ValueAnimator mAnimator;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mPaint.setColor(color);
        // The stroke width is given in dp and scaled by density; THIN at density 2 gives a 4 px
        // line.
        mPaint.setStrokeWidth(stroke.widthDp * mDensity);
    }

    public void setIconState(int iconState) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mIconState = iconState;
        mProgress = progressOf(iconState);
        invalidateSelf();
    }

    public int getIconState() {
        return mIconState;
    }

    public void animateIconState(int iconState) {
        // Returning early keeps a repeated request from restarting the animation.
        if (iconState == mIconState) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mIconState = iconState;
        // Starting from the current mProgress rather than the old state's end value lets a
        // reversal mid-way continue from the shape on screen, e.g. an arrow morph cancelled at 0.4
        // animates 0.4 back to 0.
        mAnimator = ValueAnimator.ofFloat(mProgress, progressOf(iconState));
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        mAnimator.start();
    }

    private static float progressOf(int iconState) {
        return iconState == ICON_ARROW ? 1f : 0f;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float padding = PADDING_DP * mDensity;
        // With 48 px bounds at density 2, padding is 12 px, so side is 48 - 24 = 24 px and left is
        // 24 - 12 = 12 px.
        float side = Math.min(bounds.width(), bounds.height()) - 2 * padding;
        float left = bounds.exactCenterX() - side / 2;
        float top = bounds.exactCenterY() - side / 2;

        for (int i = 0; i < CLOSE.length; i++) {
            float[] from = CLOSE[i];
            float[] to = ARROW[i];
            // Plain linear interpolation; for the second line at progress 0.5, x1 = 0 + (0 - 0) *
            // 0.5 = 0 and y1 = 1 + (0.5 - 1) * 0.5 = 0.75.
            float x1 = from[0] + (to[0] - from[0]) * mProgress;
            float y1 = from[1] + (to[1] - from[1]) * mProgress;
            float x2 = from[2] + (to[2] - from[2]) * mProgress;
            float y2 = from[3] + (to[3] - from[3]) * mProgress;
            // A zero-length line is skipped, so the third line draws nothing while it is still a
            // single point at progress 0.
            if (x1 != x2 || y1 != y2) {
                canvas.drawLine(left + x1 * side, top + y1 * side, left + x2 * side, top + y2 * side, mPaint);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(SIZE_DP * mDensity);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(SIZE_DP * mDensity);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because only antialiased strokes are drawn and the rest of the bounds stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
