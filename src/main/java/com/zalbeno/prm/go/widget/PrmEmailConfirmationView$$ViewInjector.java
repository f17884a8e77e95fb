/*
 * Binds the confirmation view's icon and text fields to the child views with the matching ids in
 * the given source, and nulls both on reset. A missing id makes findRequiredView fail instead of
 * leaving a null field.
 */
package com.zalbeno.prm.go.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class PrmEmailConfirmationView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.widget.PrmEmailConfirmationView target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.prm_email_confirmation_icon, "field 'mImageIcon'");
        target.mImageIcon = (ImageView)view;
        view = finder.findRequiredView(source, R.id.prm_email_confirmation_text, "field 'mTextView'");
        target.mTextView = (TextView)view;
    }

    public static void reset(com.zalbeno.prm.go.widget.PrmEmailConfirmationView target) {
        target.mImageIcon = null;
        target.mTextView = null;
    }
}
