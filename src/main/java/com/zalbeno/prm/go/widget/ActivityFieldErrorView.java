package com.zalbeno.prm.go.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.R;

import java.util.ArrayList;

/**
 * Basic view to display a title and list of strings indicating the invalid activity fields.
 */
public class ActivityFieldErrorView extends LinearLayout {

    @InjectView(R.id.widget_activity_field_error_title)
    TextView mTvTitle;

    @InjectView(R.id.widget_activity_field_error_message)
    TextView mTvMessage;

    @Nullable
    private ArrayList<String> itemsToDisplay;

    @NonNull
    private String title;

    @Nullable
    private String message;

    /**
     * Default title for callers that have no more specific one.
     */
    public static String getDefaultTitle(Context context) {
        return context.getString(R.string.activity_field_error_state_title);
    }

    /**
     * Basic factory method to create a builder for this dialog.
     *
     * @param context        Context to use, this context can be an activity or fragment context.
     * @param itemsToDisplay Data items that should be shown in this dialog.
     * @param title          Title to use in this dialog.
     * @return A builder containing the error view.
     */
    public static AlertDialog.Builder create(Context context,
                                            @NonNull ArrayList<String> itemsToDisplay,
                                            @NonNull String title) {
        // The OK button has a null listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(context)
                .setView(new ActivityFieldErrorView(context, itemsToDisplay, title))
                .setPositiveButton(R.string.action_okay, null);
    }

    /**
     * Basic factory method to create a builder for this dialog showing a single message.
     *
     * @param context          Context to use, this context can be an activity or fragment context.
     * @param messageToDisplay Data item that should be shown in this dialog.
     * @param title            Title to use in this dialog.
     * @return A builder containing the error view.
     */
    public static AlertDialog.Builder create(Context context,
                                            @NonNull String messageToDisplay,
                                            @NonNull String title) {
        return new AlertDialog.Builder(context)
                .setView(new ActivityFieldErrorView(context, messageToDisplay, title))
                .setPositiveButton(R.string.action_okay, null);
    }

    /**
     * List form. A null list makes setup fall back to the single message, which is null here, so
     * the body shows empty text.
     */
    public ActivityFieldErrorView(Context context, @Nullable ArrayList<String> itemsToDisplay, @NonNull String title) {
        super(context);
        this.itemsToDisplay = itemsToDisplay;
        this.title = title;
        setup(context);
    }

    /**
     * Single-message form. itemsToDisplay stays null, so setup shows this message.
     */
    public ActivityFieldErrorView(Context context, @Nullable String messageToDisplay, @NonNull String title) {
        super(context);
        this.title = title;
        this.message = messageToDisplay;
        setup(context);
    }

    /**
     * Must run after the fields are assigned, because it reads title, itemsToDisplay and message.
     */
    private void setup(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_activity_field_error_view, this, true);
        // Binding needs the inflated children, so it must follow the inflate call.
        ButterKnife.inject(this);

        setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelOffset(R.dimen.abc_dialog_padding_material);
        setPadding(padding, padding, padding, padding);

        mTvTitle.setText(title);
        String message = "";
        // A list takes precedence over a single message. Items are joined with newlines and no
        // trailing one, so [a, b] gives "a\nb"; an empty list gives empty text.
        if (itemsToDisplay != null) {
            int size = itemsToDisplay.size();
            for (int i = 0; i < size; i++) {
                message += itemsToDisplay.get(i);
                if (i + 1 < size) {
                    message += "\n";
                }
            }
        } else if (!TextUtils.isEmpty(this.message)){
            // Only the single-message form overrides the layout's gravity, to start-aligned.
            mTvMessage.setGravity(GravityCompat.START);
            message  = this.message;
        }
        mTvMessage.setText(message);
    }
}
