/*
 * Fluent builder for a Snackbar: the setters only record values, and show() builds and displays
 * the bar. show() picks the parent view, resolves the text and action with CharSequence values
 * taking priority over resource ids, and sets the action color. An optional dismiss listener is
 * run by a delayed Handler post rather than by the Snackbar's own callbacks, and clicking the
 * action cancels that call by clearing the listener.
 */
package com.zalbeno.prm.go.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;

import com.zalbeno.prm.go.R;

/**
 * Class to help with creating and showing snackbars
 */
public class SnackUtils {

    /**
     * Application context; used in show() only to look up the default accent color.
     */
    private Context context;
    /**
     * Set only by make(Activity); show() uses it to find the content view when no view was given.
     */
    private Activity activity;
    private View view;
    private CharSequence textString;
    @StringRes private int textStringRes;
    private CharSequence actionString;
    @StringRes private int actionStringRes;
    private View.OnClickListener actionClickListener;
    /**
     * -1 is Snackbar.LENGTH_SHORT, so short is the default duration.
     */
    private int length = -1;
    /**
     * 0 means no color was chosen, so a color int of exactly 0 cannot be requested through this
     * field.
     */
    @ColorInt private int actionTextColor;
    private ColorStateList actionTextColorList;

    // Dismiss listener variables
    private SnackUtils.OnSnackbarDismissedListener dismissListener;
    /**
     * Created on the thread that calls dismissListener(), which therefore needs a Looper.
     */
    private Handler handler;
    /**
     * Delays before the dismiss listener fires: the short one for length -1, the long one for any
     * other length.
     */
    public static final int SHORT_DURATION_MS = 1500;
    public static final int LONG_DURATION_MS = 2750;

    public interface OnSnackbarDismissedListener{
        void onSnackbarDismissed();
    }

    // Private constructor so we can't make one of these...
    private SnackUtils(){
    }

    /**
     * Stores the application context and also keeps the activity so that show() can default to its
     * content view.
     */
    public static SnackUtils make(Activity activity){
        SnackUtils snackUtils = make(activity.getApplicationContext());
        snackUtils.activity = activity;
        return snackUtils;
    }

    public static SnackUtils make(Context context){
        SnackUtils snackUtils = new SnackUtils();
        snackUtils.context = context;
        return snackUtils;
    }

    public SnackUtils text(CharSequence text){
        textString = text;
        return this;
    }

    public SnackUtils text(@StringRes int textRes){
        textStringRes = textRes;
        return this;
    }

    public SnackUtils actionText(@StringRes int actionTextRes){
        actionStringRes = actionTextRes;
        return this;
    }
    
    public SnackUtils actionText(CharSequence actionText){
        actionString = actionText;
        return this;
    }

    public SnackUtils actionTextClickListener(View.OnClickListener actionClickListener){
        this.actionClickListener = actionClickListener;
        return this;
    }

    public SnackUtils actionTextColor(@ColorInt int actionTextColor){
        this.actionTextColor = actionTextColor;
        return this;
    }

    /**
     * Resolves the color at once, using the given context's resources.
     */
    public SnackUtils actionTextColorResId(@NonNull Context context, @ColorRes int actionTextColorRes){
        this.actionTextColor = context.getResources().getColor(actionTextColorRes);
        return this;
    }

    public SnackUtils actionTextColor(ColorStateList colorStateList){
        this.actionTextColorList = colorStateList;
        return this;
    }

    public SnackUtils view(View view){
        this.view = view;
        return this;
    }

    public SnackUtils length(int length){
        this.length = length;
        return this;
    }

    public SnackUtils dismissListener(OnSnackbarDismissedListener dismissListener){
        this.dismissListener = dismissListener;
        if(handler == null){
            handler = new Handler();
        }
        return this;
    }

    /**
     * Throws IllegalStateException when there is no view or no text. An action is only added when
     * action text is set.
     */
    public void show(){
        if(activity != null && view == null){
            // Defaults to the content layout
            view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        }

        if(view == null ){
            throw new IllegalStateException("You must set a view. Use either the #view(View)" +
                    " method or the use the create with an Activity to get the content view.");
        }

        Snackbar snackbar;

        // A non-empty CharSequence wins over a resource id; an empty string falls through to the
        // resource id.
        if(!TextUtils.isEmpty(textString)){
            // 1st prio is a passed in CharSequence for snackbar text.
            snackbar = Snackbar.make(view, textString, length);
        }else if(textStringRes != 0){
            // 2nd prio is a passed in resId for snackbar text
            snackbar = Snackbar.make(view, textStringRes, length);
        }else{
            // No snack bar text...
            throw new IllegalStateException("You must set a text object via one of the #text() " +
                    "methods (via a res id or a CharSequence");
        }

        // The action is skipped entirely when neither action text nor an action text resource is
        // set, so the click listener alone adds nothing.
        if(!TextUtils.isEmpty(actionString)){
            // 1st prio for set action text
            snackbar.setAction(actionString, getClickListenerWrapper());
            setActionTextColor(snackbar);
        }else if(actionStringRes != 0){
            // 2nd prio is set action text res
            snackbar.setAction(actionStringRes, getClickListenerWrapper());
            setActionTextColor(snackbar);
        }

        if(dismissListener != null){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The listener is cleared when the action was clicked
                    if(dismissListener != null){
                        dismissListener.onSnackbarDismissed();
                    }
                }
            }, length == -1 ? SHORT_DURATION_MS : LONG_DURATION_MS);
        }

        snackbar.show();
    }

    /**
     * Wraps the caller's listener so that a click first drops dismissListener, which keeps the
     * delayed dismiss callback from firing after the action.
     */
    private View.OnClickListener getClickListenerWrapper(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set the dismiss listener to null, so it doesn't get called
                dismissListener = null;

                // We want to call the original Click listener
                actionClickListener.onClick(v);
            }
        };
    }

    /**
     * Order of choice: the ColorStateList, then a non-zero color int, then the app's accent color.
     */
    private void setActionTextColor(Snackbar snackbar){
        if(actionTextColorList != null){
            snackbar.setActionTextColor(actionTextColorList);
        }else if(actionTextColor != 0){
            snackbar.setActionTextColor(actionTextColor);
        }else{
            snackbar.setActionTextColor(context.getResources()
                    .getColor(R.color.color_accent));
        }
    }
}
