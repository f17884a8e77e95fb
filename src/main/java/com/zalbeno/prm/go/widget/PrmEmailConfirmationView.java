/*
 * Shows a small badge that reports whether a confirmation email went out, with its text and icon
 * chosen by state. show(state) stores the state, updates the text and icon, and pops the view in
 * by animating alpha, rotation and scale together. When that animation ends, the listener gets
 * visible(state) and a delayed hide() is posted. The reverse animation of hide() then sets the
 * view GONE and reports hidden(state). The child view fields are filled on inflation and on attach
 * and nulled on detach, so state changes need the view attached.
 */
package com.zalbeno.prm.go.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PrmEmailConfirmationView extends FrameLayout {

    /**
     * Time in milliseconds that the badge stays fully shown, from the end of the show animation to
     * the start of the hide animation.
     */
    private static final long SHOW_DURATION = 1500;
    /**
     * Length in milliseconds of each show or hide animation; all four property animators share it.
     */
    private static final long ANIM_DURATION = 300;

    /**
     * Default value of mState; invalidateState has no case for it, so the text and icon stay as
     * laid out.
     */
    public static final int STATE_NOT_SET = 0;
    public static final int STATE_SUCCESS = 29481;
    public static final int STATE_FAILURE = 29482;
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_NOT_SET, STATE_SUCCESS, STATE_FAILURE})
    public @interface State {}

    @InjectView(R.id.prm_email_confirmation_icon)
    ImageView mImageIcon;
    @InjectView(R.id.prm_email_confirmation_text)
    TextView mTextView;

    /**
     * Last state set; it is passed to the listener when an animation ends, so it is the state at
     * that moment, not when the animation started.
     */
    private int mState;
    /**
     * Optional; null means no callbacks are made.
     */
    private OnVisibilityChangeListener mVisibilityChangeListener;

    public PrmEmailConfirmationView(Context context) {
        super(context);
        init(context);
    }

    public PrmEmailConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PrmEmailConfirmationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PrmEmailConfirmationView(Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The layout is inflated with this view as parent before binding, so the child fields exist
     * before any state is applied. Background and padding go on this frame, around the inflated
     * content.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_email_confirmation, this, true);
        ButterKnife.inject(this);
        int padding = getResources()
                .getDimensionPixelOffset(R.dimen.activity_email_confirmation_view_padding);
        setBackgroundResource(R.drawable.bg_prm_email_confirmation);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Stores the state and refreshes the text and icon at once, with no animation or visibility
     * change.
     */
    public void setState(@State int state) {
        mState = state;
        invalidateState();
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        mVisibilityChangeListener = listener;
    }

    /**
     * Only the success and failure states change anything; any other value, including
     * STATE_NOT_SET, leaves the last text and icon in place.
     */
    private void invalidateState() {
        switch (mState) {
            case STATE_SUCCESS:
                mTextView.setText(R.string.activity_email_confirmation_text_sent);
                mImageIcon.setImageResource(R.drawable.ic_email_confirmation_sent);
                break;
            case STATE_FAILURE:
                mTextView.setText(R.string.activity_email_confirmation_text_try_again);
                mImageIcon.setImageResource(R.drawable.ic_email_confirmation_error);
                break;
        }
    }

    /**
     * Nulls the bound fields; invalidateState cannot use them until the view is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ButterKnife.reset(this);
    }

    /**
     * Binds the fields again, so a view that was detached and then reattached still has its icon
     * and text.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ButterKnife.inject(this);
    }

    /**
     * Example: show(STATE_FAILURE) sets the try-again text and error icon, animates in over 300
     * ms, and hides itself 1500 ms after that.
     */
    public void show(@State int state) {
        setState(state);
        show(true);
    }

    /**
     * Animates from hidden, shrunk and upside down to normal: alpha and scale go from 0 to 1, and
     * rotation goes from 180 to 0 degrees. With scheduleHide false, the view stays shown until
     * hide() is called.
     */
    public void show(final boolean scheduleHide) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", new float[]{0f, 1f});
        ObjectAnimator rotation = ObjectAnimator.ofFloat(this, "rotation", new float[]{180f, 0f});
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", new float[]{0f, 1f});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", new float[]{0f, 1f});
        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made VISIBLE only here. Because alpha and scale start at 0, it does
                // not flash at full size.
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mVisibilityChangeListener != null)
                    mVisibilityChangeListener.visible(mState);
                // The hide is posted only after the show animation finishes, so the 1500 ms count
                // starts once the badge is at full size.
                if (scheduleHide)
                    scheduleHide();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.setDuration(ANIM_DURATION)
                .playTogether(alpha, rotation, scaleX, scaleY);
        set.start();
    }
    /**
     * Mirrors show(boolean): alpha and scale go from 1 to 0, while rotation goes on to -180
     * degrees.
     */
    public void hide() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", new float[]{1f, 0f});
        ObjectAnimator rotation = ObjectAnimator.ofFloat(this, "rotation", new float[]{0f, -180f});
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", new float[]{1f, 0f});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", new float[]{1f, 0f});
        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is set only after the animation, so the badge is seen shrinking before it
                // stops taking layout space.
                setVisibility(View.GONE);
                if (mVisibilityChangeListener != null)
                    mVisibilityChangeListener.hidden(mState);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.setDuration(ANIM_DURATION)
                .playTogether(alpha, rotation, scaleX, scaleY);
        set.start();
    }
    /**
     * Posted through this view, so hide runs on the UI thread. Example: after show(state) the
     * badge is fully gone at 300 + 1500 + 300 = 2100 ms.
     */
    private void scheduleHide() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, SHOW_DURATION);
    }

    /**
     * Callbacks fired at the end of the show and hide animations, each with the state held at that
     * moment.
     */
    public interface OnVisibilityChangeListener {

        void visible(@State int state);
        void hidden(@State int state);

    }

}
