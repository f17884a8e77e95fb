/*
 * ButterKnife binding for ActivityFieldErrorView. inject looks up the title and message TextViews
 * by id in the source and assigns them to the target. reset sets both references back to null.
 */
package com.zalbeno.prm.go.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

@SuppressWarnings("unchecked")
public class ActivityFieldErrorView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, ActivityFieldErrorView target, Object source) {
        View view;
        // findRequiredView fails if the id is absent, and the quoted field name is used in its
        // error message.
        view = finder.findRequiredView(source, R.id.widget_activity_field_error_title, "field 'mTvTitle'");
        target.mTvTitle = (TextView)view;
        view = finder.findRequiredView(source, R.id.widget_activity_field_error_message, "field 'mTvMessage'");
        target.mTvMessage = (TextView)view;
    }

    public static void reset(ActivityFieldErrorView target) {
        target.mTvTitle = null;
        target.mTvMessage = null;
    }
}
