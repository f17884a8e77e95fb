/*
 * Binds the email field's title label and edit text to the child views with the matching ids in
 * the given source, and nulls both on reset. A missing id makes findRequiredView fail instead of
 * leaving a null field.
 */
package com.zalbeno.prm.go.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class PrmEmailEditText$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.widget.PrmEmailEditText target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.widget_detail_card_item_tv_title, "field 'mTvTitle'");
        target.mTvTitle = (TextView)view;
        view = finder.findRequiredView(source, R.id.widget_activity_field_email_edit_text, "field 'mEditText'");
        target.mEditText = (EditText)view;
    }

    public static void reset(com.zalbeno.prm.go.widget.PrmEmailEditText target) {
        target.mTvTitle = null;
        target.mEditText = null;
    }
}
